package com.cylatra.tm.enex.pt;

import org.tartarus.snowball.ext.porterStemmer;

/**
 * The Porter stem of one word: new Stemmer("connected").toString() is "connect".
 */
public class Stemmer {
	private String stem;

	public Stemmer(String word) {
		porterStemmer stemmer = new porterStemmer();
		stemmer.setCurrent(word);
		stemmer.stem();
		stem = stemmer.getCurrent();
	}

	public String toString() {
		return stem;
	}
}
