/*
 * Splits a document's text into Sentence objects, scores the document from them and reports that
 * score. setNLPSetting must be called before splitIntoSentences, because splitting reads the
 * minimum and maximum sentence lengths from the setting. splitIntoSentences fills sentence_vector,
 * and calculateScore and getScore both read that vector, so they only work after a split.
 * calculateScore adds up the scores already held by the sentences, and getScore returns that total
 * either as it is or divided by the sentence count.
 */
package com.cylatra.tm.document;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.util.TextPreprocessor;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Document extends SemanticEntity {
	protected NLPSetting ns;
	/**
	 * The default "|"-separated list of sentence-ending marks: ASCII and full-width ?, ! and ;,
	 * plus newline and carriage return. A period is handled separately and ends a sentence only
	 * when a space follows it.
	 */
	public static String sentence_delimiters = "?|!|;|。|？|！|；|\n|\r";
	/**
	 * Holds the deduplicated sentences from the last splitIntoSentences call and is read by
	 * calculateScore and getScore.
	 */
	public Vector sentence_vector;

	public Document(String content) {
		this.content = content;
	}

	public void setNLPSetting(NLPSetting ns) {
		this.ns = ns;
	}

	/**
	 * When normalizing, divides by the sentence count. For example, a score of 6 over 3 sentences
	 * gives 2. A NaN result, such as 0/0 from an empty vector, is returned as 0.
	 */
	public float getScore(boolean isnormalize) {
		if (isnormalize)
			return Float.isNaN(score / sentence_vector.size()) ? 0 : score / sentence_vector.size();
		else
			return Float.isNaN(score) ? 0 : score;
	}

	/**
	 * Replaces the document score with the sum of the current Sentence scores, so those sentence
	 * scores must be set first.
	 */
	public void calculateScore() {
		float score = 0;
		for (int i = 0; i < sentence_vector.size(); i++)
			score += ((Sentence) sentence_vector.get(i)).score;
		this.score = score;
	}

	public Vector splitIntoSentences() {
		return splitIntoSentences(sentence_delimiters);
	}

	/**
	 * delimiters is a "|"-separated list. Each piece ends a sentence only when no bracket or quote
	 * is open. A closing mark with none open is ignored, and any left open close with the sentence.
	 */
	public Vector splitIntoSentences(String delimiters) {
		// Holds the delimiter pieces as a lookup set. StringTokenizer skips empty pieces, so "||"
		// adds no empty delimiter.
		Hashtable DT = new Hashtable();
		StringTokenizer st = new StringTokenizer(delimiters, "|");

		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			DT.put(s, new Boolean(true));
		}

		int endIndex = 0;
		int startIndex = 0, wordCount = 0;
		int bracketCounter = 0;
		String token;
		Vector result = new Vector();
		StringBuffer sb = new StringBuffer();

		String[] tokenArray = TextPreprocessor.tokenize(content);
		for (int i = 0; i < tokenArray.length; i++) {
			token = tokenArray[i];
			startIndex = endIndex;
			// endIndex finds where the token ends in content, searching on from the previous end.
			// The append below can then copy the original text between the two tokens.
			endIndex += content.substring(endIndex).indexOf(token) + token.length();
			// The && binds tighter than ||, so the bracket check only limits delimiter tokens.
			// Example: in "Hi. There", the "." ends at offset 3, where a space follows, so the
			// sentence breaks. Breaks also happen at a listed delimiter while no bracket is open,
			// or once wordCount passes max_sentence_len.
			if (((endIndex < content.length() - 1) && token.equals(".") && content.substring(endIndex, endIndex + 1).equals(" ")) || DT.containsKey(token) && bracketCounter == 0 || wordCount > ns.max_sentence_len) {

				String s = sb.toString().trim();
				// Fragments shorter than min_sentence_len words are dropped, but the buffer is
				// still reset. The ending mark is kept on the sentence unless it is a line break
				// or a tab.
				if (wordCount >= ns.min_sentence_len) {
					if (!token.equals("\r") && !token.equals("\n") && !token.equals("\t"))
						s += token;

					Sentence se = new Sentence(s);
					se.ID = this.ID;
					result.addElement(se);
				}

				sb = new StringBuffer();
				wordCount = 0;
				bracketCounter = 0;
			} else {
				if (token.equals("（") || token.equals("(") || token.equals("「") || token.equals("“") || token.equals("『") || token.equals("【"))
					bracketCounter++;

				if (bracketCounter > 0 && (token.equals("）") || token.equals(")") || token.equals("」") || token.equals("”") || token.equals("』") || token.equals("】")))
					bracketCounter--;

				// Each whitespace token adds a space and counts as one word, until the buffer ends
				// in two spaces.
				if (token.equals("\r") || (token.equals("\n")) || token.equals("\t") || token.equals(" ")) {
					if (!sb.toString().endsWith("  ")) {
						sb.append(" ");
						wordCount++;
					}
				} else {
					// Copies the original text from the previous token's end up to this token's
					// end, so any characters the tokenizer dropped between the two tokens are
					// kept.
					sb.append(content.substring(startIndex, endIndex));
					wordCount++;
				}
			}
		}

		// This check on the leftover tail compares its character length, not its word count, with
		// min_sentence_len, and the tail is not trimmed.
		if (sb.length() >= ns.min_sentence_len) {
			Sentence se = new Sentence(sb.toString());
			se.ID = this.ID;
			result.addElement(se);
		}
		// Keeps only the first sentence with each content. If nothing was collected, the whole
		// content becomes a single sentence.
		HashSet<String> hs = new HashSet<String>();
		Vector<Sentence> v = new Vector<Sentence>();
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Sentence s = (Sentence) result.get(i);
				if (hs.contains(s.content) == false) {
					v.add(s);
					hs.add(s.content);
				}
			}
		} else {
			Sentence s = new Sentence(content);
			v.add(s);
			hs.add(s.content);
		}
		sentence_vector = v;
		return v;
	}

}
