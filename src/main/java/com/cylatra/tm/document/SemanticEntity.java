/*
 * Holds the common fields of a scored piece of text: its content, score, semantic type, topic and
 * index_Position. index_Position is a ";"-separated list of start offsets that the comparators and
 * EntityExtractor split. Both toString forms print the type, content, score and index, and the
 * second form also includes the topic.
 */
package com.cylatra.tm.document;

public class SemanticEntity {
	public String ID;
	public String content;
	public SemanticType type;
	public float score;
	public String index_Position;
	public String topicType;

	public SemanticEntity(String content, float score, SemanticType type) {
		this.content = content;
		this.score = score;
		this.type = type;
	}

	public SemanticEntity(String content, float score, SemanticType type, String topicType) {
		this.content = content;
		this.score = score;
		this.type = type;
		this.topicType = topicType;
	}

	public SemanticEntity() {

	}

	public String toString() {
		return "(" + type + ":" + content + "|" + "score:" + score + "|" + "index:" + index_Position + ")";
	}

	public String toStringWithToic() {
		return "(" + type + ":" + content + "|topic:" + topicType + "|" + "score:" + score + "|" + "index:" + index_Position + ")";
	}
}
