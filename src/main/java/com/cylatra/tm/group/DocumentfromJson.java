package com.cylatra.tm.group;

/**
 * Gson binding target of one document in documentlist: no, dockey, type (the category), title,
 * content and score.
 */
public class DocumentfromJson {
	private int no;
	private String dockey;
	private String type;
	private String title;
	private String content;
	private float score;

	public int getNo() {
		return no;
	}
	public String getDockey() {
		return dockey;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public float getScore() {
		return score;
	}
}
