/*
 * Chooses the highest-weighted terms for each category, at most MaxTerms each, and gives every
 * term to one category only. Callers add (category, term, weight) triples with addTerm, run
 * process once to sort them by weight and distribute them, then read the per-category lists from
 * getTopicTerm.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.group.classifier.util.CategoryTerm;
import com.cylatra.tm.group.classifier.util.TermComparator3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

class TopicTermFilter {

	ArrayList<CategoryTerm> topicterms = new ArrayList<CategoryTerm>();
	HashSet<String> cats = new HashSet<String>();
	private HashMap<String, Vector<Term>> termLists = new HashMap<String, Vector<Term>>();
	private HashMap<String, Integer> tmpTermLists = new HashMap<String, Integer>();
	/**
	 * A value of -1 removes the per-category cap.
	 */
	private int MaxTerms = 10;

	public TopicTermFilter() {

	}

	public void setMaxTerm(int max) {
		this.MaxTerms = max;
	}

	public void addTerm(String cat, String term, float weight) {
		CategoryTerm t = new CategoryTerm(term, 0, 0, 0, 0, 0);
		t.cat = cat;
		t.ig = weight;
		topicterms.add(t);
		cats.add(cat);
	}

	public void process() {
		// Sorting by descending weight first means a term listed under two categories goes to its
		// heavier one: weights 0.9 under A and 0.4 under B put it in A, and tmpTermLists then
		// makes B skip it.
		Collections.sort(topicterms, new TermComparator3());
		for (int i = 0; i < topicterms.size(); i++) {
			CategoryTerm t = topicterms.get(i);
			// Stops once every category named in addTerm holds MaxTerms terms.
			if (checkEndCondition()) {
				break;
			}
			// skip terms whose category is full or that were already taken by another category
			if ((termLists.get(t.cat) != null && termLists.get(t.cat).size() >= MaxTerms && MaxTerms != -1) || tmpTermLists.get(t.key) != null) {

			} else {
				{
					if (tmpTermLists.get(t.key) == null) {
						tmpTermLists.put(t.key, 1);
					}
					if (termLists.get(t.cat) == null) {
						Vector<Term> terms = new Vector<Term>();
						Term term = new Term(t.key, t.ig);
						terms.add(term);
						termLists.put(t.cat, terms);
					} else {
						Vector<Term> terms = termLists.get(t.cat);
						Term term = new Term(t.key, t.ig);
						terms.add(term);
						termLists.put(t.cat, terms);
					}
				}
			}

		}
	}

	public HashMap<String, Vector<Term>> getTopicTerm() {
		return this.termLists;
	}

	private boolean checkEndCondition() {
		// No list yet means not done, and a cap of -1 keeps flag false, so the loop then visits
		// every term.
		boolean flag = true;
		if(this.termLists.keySet().size() == 0){
			return false;
		}
		for (String cat : this.cats) {
			if (this.termLists.get(cat) == null || this.termLists.get(cat).size() < MaxTerms) {
				flag = false;
			}
			if (MaxTerms == -1) {
				flag = false;
			}
		}
		return flag;
	}

	private boolean isExist(String term, HashMap<String, Vector<Term>> topicterms) {
		boolean flag = false;
		for (String cat : topicterms.keySet()) {
			Vector<Term> terms = topicterms.get(cat);
			for (Term t : terms) {
				if (t.term.equals(term)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

}
