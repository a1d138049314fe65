package com.cylatra.tm.group.classifier.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Scores each term of the vocabulary in each category where it occurs. Keys of t_c_matrix are
 * cat+term; t_matrix and c_matrix hold the term and category totals, N the grand total.
 */
public abstract class FeatureSelection {
	protected HashSet<String> vocabulary;
	protected HashSet<String> categories;
	protected HashMap<String, Float> t_c_matrix;
	protected HashMap<String, Float> t_matrix;
	protected HashMap<String, Float> c_matrix;
	protected float N;
	protected ArrayList<CategoryTerm> features;

	public FeatureSelection(HashSet<String> vocabulary, HashSet<String> categories, HashMap<String,Float> t_c_matrix,
			HashMap<String,Float> t_matrix,HashMap<String,Float> c_matrix,float N) {
		this.vocabulary = vocabulary;
		this.categories = categories;
		this.t_c_matrix = t_c_matrix;
		this.t_matrix = t_matrix;
		this.c_matrix = c_matrix;
		this.N = N;
	}

	public abstract float calculateCHI(String term, String cat);

	/**
	 * One CategoryTerm for each term and category in which the term occurs.
	 */
	public void initialize() {
		features = new ArrayList<CategoryTerm>();
		for (String term : vocabulary) {
			for (String cat : categories) {
				Float count = t_c_matrix.get(cat + term);
				if (count != null && count > 0) {
					CategoryTerm t = new CategoryTerm(term, 0, 0, 0, 0, 0);
					t.cat = cat;
					t.t_count = count;
					features.add(t);
				}
			}
		}
	}

	/**
	 * With "CHI", each term's ig is its chi-square score; the list is sorted highest first.
	 */
	public ArrayList<CategoryTerm> getFeatures(String type) {
		if (type.equals("CHI")) {
			for (CategoryTerm t : features)
				t.ig = calculateCHI(t.key, t.cat);
			Collections.sort(features, new TermComparator3());
		}
		return features;
	}
}
