/*
 * Builds the count tables for chi-square scoring and returns the scored category terms. The caller
 * supplies t_c_matrix, keyed by the category string directly followed by the term, along with the
 * vocabulary and category sets. calculateMatrix sums those weights into per-term, per-category and
 * grand totals. ChiSquare then scores the pairs. The vocabulary set is held by reference, so terms
 * dropped by the support filter also vanish from the caller's set.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.group.classifier.util.CategoryTerm;
import com.cylatra.tm.group.classifier.util.FeatureSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FeatureExtraction {
	HashSet<String> vocabulary = new HashSet<String>();
	HashSet<String> categories = new HashSet<String>();
	HashMap<String, Float> t_c_matrix=new HashMap<String, Float>();
	HashMap<String, Float> t_matrix=new HashMap<String, Float>();
	HashMap<String, Float> c_matrix=new HashMap<String, Float>();
	float N=0;
	int supp;
	ArrayList<CategoryTerm> features;
	public void setSupp(int supp)
	{
		this.supp = supp;
	}
	public FeatureExtraction(HashMap<String, Float> t_c_matrix,HashSet<String> vocabulary, HashSet<String> categories)
	{
		this.t_c_matrix = t_c_matrix;
		this.vocabulary = vocabulary;
		this.categories = categories;
		
	}
	/**
	 * calculateMatrix has to run first because ChiSquare receives N as a float value, along with
	 * the filled maps. The totals are never reset, so a second call adds every weight again.
	 */
	public void weightingFeature(String type){
		calculateMatrix();
		FeatureSelection ig = new ChiSquare(vocabulary, categories, t_c_matrix, t_matrix, c_matrix, N);
		ig.initialize();
		features=ig.getFeatures(type);
	}
	public ArrayList<CategoryTerm> getFeatures(){
		return features;
	}
	private void calculateMatrix(){
		Iterator<String> it = vocabulary.iterator();
		while(it.hasNext()){
			String term = it.next();
			Iterator<String> it1 = categories.iterator();
			while(it1.hasNext()){
				String cat = it1.next();
				// Keys with an explicit 0 still pass this check. That gives every term a t_matrix
				// entry and every category a c_matrix entry when the caller pads missing pairs
				// with 0.
				if(t_c_matrix.get(cat+term)!=null)
				{
					float fre = t_c_matrix.get(cat+term);
					N+=fre;

					
					if(c_matrix.get(cat)!=null)				
						c_matrix.put(cat,fre+c_matrix.get(cat));
					else
						c_matrix.put(cat,fre);
					if(t_matrix.get(term)!=null)
						t_matrix.put(term, fre+t_matrix.get(term));
					else
						t_matrix.put(term, fre);
				}
			}
		}
		
		// The filter runs only for supp of 2 or more. For example, with supp 3 a term whose
		// weights total 2.5 is removed from the vocabulary, but its entries stay in t_matrix.
		if(supp>1)
		{
			for(String term:t_matrix.keySet())
			{
				if(t_matrix.get(term)<supp)
				{
					vocabulary.remove(term);
					System.out.println("remove "+term);
				}	
			}
			
		}
		
		
	}
	
	
}
