/*
 * Finds where each entity's text occurs in a document and stores the start offsets on the entity
 * as a ';'-separated string. getPositionInfo puts every entity text into a lookup map.
 * caculatePosition then tests every substring, up to the longest text length, at every offset. The
 * offsets are written back to the entities with matching text. refinedPosition and expandTerm keep
 * only the offsets whose surrounding alphanumeric word has the same Stemmer form as the term.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PowerIndexer {

	/**
	 * Offsets refer to doc after each pair of spaces has been replaced by one. Example: entity
	 * "ab" in "xabab" gets "1;3". Overlapping matches all count, because every start offset is
	 * checked, and entities with equal text receive equal strings.
	 */
	public static void getPositionInfo(Vector<SemanticEntity> v, String doc) {
		doc = doc.replaceAll("  ", " ");
		HashMap<Term, String> terms = new HashMap<Term, String>();
		if (v != null && v.size() > 0) {
			int WINDOW_SIZE = 0;
			/**
			 * 相同的詞彙內容會在HashMap的Key被覆蓋重疊 所以先把對應關係記錄在SemanticEntity，再將有位置的資訊重新賦值給SemanticEntity
			 */
			for (SemanticEntity s : v) {
				terms.put(new Term(s.content, 0), new String(s.content));
				WINDOW_SIZE = Math.max(s.content.length(), WINDOW_SIZE);
			}
			HashMap<String, ArrayList<Integer>> term_indexPosition = caculatePosition(terms, doc, WINDOW_SIZE);
			for (SemanticEntity s : v) {
				ArrayList<Integer> indice = term_indexPosition.get(s.content);
				if (indice != null) {
					String position = "";
					for (int i = 0; i < indice.size(); i++) {
						position += indice.get(i);
						if (i != indice.size() - 1)
							position += ";";
					}
					s.index_Position = position;
				}
			}

			// The caller's vector is changed here: entities that were never found are removed, so
			// it can end up empty.
			Iterator<SemanticEntity> it = v.iterator();

			while (it.hasNext()) {
				SemanticEntity s = it.next();
				if (s.index_Position == null || s.index_Position.equals("")) {
					it.remove();
				}
			}
		}
	}

	private static HashMap<String, ArrayList<Integer>> caculatePosition(HashMap<Term, String> terms,
			String charsequence, int WINDOW_SIZE) {
		HashMap<String, ArrayList<Integer>> index_positionOfTerm = new HashMap<String, ArrayList<Integer>>();
		// Costs document length × WINDOW_SIZE lookups, and each offset list comes out in ascending
		// order. A WINDOW_SIZE of 0 finds nothing.
		for (int pi = 0; pi < charsequence.length(); pi++) {
			boolean runflag = true;
			for (int pj = 1; (pj <= WINDOW_SIZE) && (pi + pj <= charsequence.length()); pj++) {
				String kw = new String(charsequence.substring(pi, pj + pi));
				if (terms.get(new Term(kw, 0)) != null) {
					if (index_positionOfTerm.get(kw) == null) {
						ArrayList<Integer> indice = new ArrayList<Integer>();
						indice.add(pi);
						index_positionOfTerm.put(kw, indice);
					} else {
						ArrayList<Integer> indice = index_positionOfTerm.get(kw);
						indice.add(pi);
						index_positionOfTerm.put(kw, indice);
					}
				}
			}

		}
		return index_positionOfTerm;
	}



	/**
	 * Keeps the offsets whose expanded word has the same Stemmer output as term and rejoins them
	 * with ';'. Null or blank input gives an empty string.
	 */
	private static String refinedPosition(String term, String position, String doc) {
		String new_positions = "";
		if (position == null || position.trim().equals("")) {
			return new_positions;
		}
		String[] positions = position.split(";");
		ArrayList<String> okIndex = new ArrayList<String>();
		for (String p : positions) {
			int pos = Integer.valueOf(p);
			String expanded_term = expandTerm(term, pos, doc);
			if (new Stemmer(term).toString().equals(new Stemmer(expanded_term).toString())) {
				okIndex.add(p);
			}
		}
		for (int i = 0; i < okIndex.size(); i++) {
			new_positions += okIndex.get(i);
			if (i != okIndex.size() - 1) {
				new_positions += ";";
			}
		}
		return new_positions;
	}

	/**
	 * Widens the span starting at index to the left and right while the neighbouring characters
	 * are letters or digits, and returns that part of doc.
	 */
	private static String expandTerm(String term, int index, String doc) {
		char[] docarray = doc.toCharArray();
		int f_offset = index;
		int b_offset = index + term.toCharArray().length;
		if (f_offset != 0) {
			do {
				if (doc.substring(f_offset - 1, f_offset).matches("[^A-Za-z0-9]"))
					break;
				f_offset--;
			} while (f_offset - 1 > 0);
		}
		if ((b_offset != docarray.length - 1)) {
			do {
				if (doc.substring(b_offset, b_offset + 1).matches("[^A-Za-z0-9]"))
					break;
				b_offset++;
			} while (b_offset + 1 < docarray.length - 1);
		}
		return doc.substring(f_offset, b_offset);
	}

}
