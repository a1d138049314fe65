/*
 * Holds a JSON payload made of a term list, a keyword and a list of documents, which Gson fills by
 * matching JSON keys to field names. main parses a sample string and prints each document's
 * content, score and title.
 */
package com.cylatra.tm.group;

import com.google.gson.Gson;

import java.util.List;

public class DocumentList_fromJson {
	private List<String> white_term_list;
	private List<DocumentfromJson> documentlist;
	/**
	 * Starts as an empty string, so a payload with no keyword key leaves "" rather than null,
	 * because Gson runs field initialisers through the implicit no-arg constructor.
	 */
	private String keyword = "";

	public List<DocumentfromJson> getDocumentlist() {
		return documentlist;
	}
	public void setDocumentlist(List<DocumentfromJson> documentlist) {
		this.documentlist = documentlist;
	}
	public List<String> getWhite_term_list() {
		return white_term_list;
	}
	public void setWhite_term_list(List<String> white_term_list) {
		this.white_term_list = white_term_list;
	}
	
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public static void main(String[] argv) {
		// The sample leaves keys like documentlist and no unquoted, which Gson's lenient parsing
		// in fromJson(String) accepts.
		String text = "{\"white_term_list\":[\"GOOD\",\"BAD\"],documentlist:[\n" +
		  "{no: 1, dockey: \"001\", type: \"cat1\", title: \"證所稅化繁為簡 衝過頭關\"," +
		  "\n" +
		  "content: \"開徵證所稅第一關闖關成功，立法院財政委員會昨（4）日挑燈夜戰初審通\n" +
		  "過證所稅修法方案，在三黨黨鞭達成「化繁為簡」的共識下，各黨派整合出5大版本，\n" +
		  "併案送院會進行朝野協商。其中，國民黨力推的「立委修正動議版」將是最可能出線的\n" +
		  "版本。\", score: 20}," +
		  "\n" +
		  "{no: 2, dockey: \"002\", type: \"cat1\", title: \"這篇文章的標題\", content: \"這篇\n" +
		  "文章的內文\", score: 1}\n" +
		  "],\"keyword\":\"好棒\"}";
		Gson gson = new Gson();
		DocumentList_fromJson jo = gson.fromJson(text, DocumentList_fromJson.class);
		List<DocumentfromJson> list = jo.getDocumentlist();
		for (DocumentfromJson o: list) {
			System.out.println(o.getContent());
			System.out.println(o.getScore());
			System.out.println(o.getTitle());
			System.out.println("****");
		}
	}
}
