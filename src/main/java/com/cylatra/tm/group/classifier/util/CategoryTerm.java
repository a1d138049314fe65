/*
 * Mutable holder of a term's per-category counts; the constructor fills key and five counts, while
 * callers set ig and cat directly.
 */
package com.cylatra.tm.group.classifier.util;

public class CategoryTerm {
	public String key = "";
	public int citf;
	public int cidf;
	public int aci;
	public int acidf;
	public int ac;
	public float t_count;
	public float ig;
	public String cat;
	
	public CategoryTerm(String s, int citf , int cidf , int aci , int acidf , int ac) {
		this.key=s;
		this.citf = citf;
		this.cidf = cidf;
		this.aci = aci;
		this.acidf = acidf;
		this.ac = ac;
		t_count = 0;
	}
}
