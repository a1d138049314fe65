/*
 * Collects documents as inner Document records in the public list sds. Each record keeps its term
 * vector, counts, source and length. Only the seven-argument inputDocument fills cat and adds it
 * to the categories set. Documents added through the six-argument form keep a null cat and add
 * nothing to categories.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.document.Term;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class DocumentPool {
	public ArrayList<Document> sds = new ArrayList<Document>();
	public HashSet<String> categories = new HashSet<String>();
	/**
	 * A non-static inner class, so each instance is tied to the DocumentPool that creates it.
	 */
	public class Document {
		public float hitnum;
		public float pos;
		public float neg;
		public Vector<Term> terms;
		public String source;
		public int documentlength;
		public String cat;

		public Document(Vector<Term> terms, float hitnum, float pos, float neg,
				String source, int documentlength) {
			this.terms = terms;
			this.hitnum = hitnum;
			this.pos = pos;
			this.neg = neg;
			this.source = source;
			this.documentlength = documentlength;

		}

		public Document(Vector<Term> terms, float hitnum, float pos, float neg,
				String source, int documentlength, String cat) {
			this.terms = terms;
			this.hitnum = hitnum;
			this.pos = pos;
			this.neg = neg;
			this.source = source;
			this.documentlength = documentlength;
			this.cat = cat;
		}
	}

	public void inputDocument(Vector<Term> terms, float hitnum, float pos,
			float neg, String source, int documentlength) {
		sds.add(new Document(terms, hitnum, pos, neg, source, documentlength));

	}

	/**
	 * categories is a set, so repeated categories are stored once. A null cat is added as a null
	 * element.
	 */
	public void inputDocument(Vector<Term> terms, float hitnum, float pos,
			float neg, String source, int documentlength, String cat) {
		sds.add(new Document(terms, hitnum, pos, neg, source, documentlength,
				cat));
		categories.add(cat);
	}

}
