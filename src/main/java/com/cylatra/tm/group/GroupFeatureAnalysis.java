/*
 * Gathers extracted terms per category and then chooses the characteristic terms of each category.
 * inputDocument adds each entity's score times the document weight to the category-plus-term
 * table. When TF-IDF mode is set, it also counts entities, index positions and documents.
 * startFeatureSelection zero-fills missing pairs, scores them with chi-square, and can rescore
 * them with TF-IDF. It then keeps the top terms per category, either directly or through
 * TopicTermFilter. The getters read the features made by that step. They need
 * startFeatureSelection to have run, because features stays null until then.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.group.classifier.util.CategoryTerm;
import com.cylatra.tm.group.classifier.util.TermComparator3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class GroupFeatureAnalysis {
	HashSet<String> voc = new HashSet<String>();
	HashMap<String, Float> t_c_matrix=new HashMap<String, Float>();
	HashSet<String> categories = new HashSet<String>();
	protected PowerTermNLPSetting ns = null;
	ArrayList<CategoryTerm> features;
	HashMap<String, Vector<Term>> extractedfeatures = new HashMap<String, Vector<Term>>();
	
	HashMap<String, HashMap<Term,Integer>> IDF_matrix = new HashMap<String, HashMap<Term,Integer>>();
	HashMap<String, HashMap<Term,Integer>> TF_matrix = new HashMap<String, HashMap<Term,Integer>>();
	HashMap<String, Integer> CAT_IDF_matrix = new HashMap<String, Integer>();
	
	/**
	 * Cap on terms per category and for getAllFeatures. -1 means no cap. The default is 0.
	 */
	int MAXTerms;
	int supp = 0;
	public GroupFeatureAnalysis(PowerTermNLPSetting ns)
	{
		this.ns = ns;
	}
	public void inputDocument(Vector<SemanticEntity> terms,float weight,String category) throws Exception
	{
		if(terms==null)
			return ;
		// A category is recorded only when a document brings at least one term. An empty vector
		// leaves every table unchanged.
		if(terms.size()>0)
		{
			for(int i=0;i<terms.size();i++)
			{
				SemanticEntity term = terms.get(i);				
				voc.add(term.content);
				categories.add(category);
				
				if(t_c_matrix.get(category+term.content)==null)
					t_c_matrix.put(category+term.content, term.score*weight);
				else
					t_c_matrix.put(category+term.content, t_c_matrix.get(category+term.content)+term.score*weight);
				
				if(ns.groupkeywordextractor_TFIDF)
				{
					if(IDF_matrix.get(category)==null)
					{
						HashMap<Term,Integer> tmp_matrix = new HashMap<Term, Integer>();
						tmp_matrix.put(new Term(term.content,0),1);
						IDF_matrix.put(category, tmp_matrix);
					}
					else
					{
						HashMap<Term,Integer> tmp_matrix = IDF_matrix.get(category);
						if(tmp_matrix.get(new Term(term.content,0))==null)
							tmp_matrix.put(new Term(term.content,0),1);
						else
							tmp_matrix.put(new Term(term.content,0),tmp_matrix.get(new Term(term.content,0))+1);
						IDF_matrix.put(category, tmp_matrix);
					}
					// Each entity adds the number of ';'-separated positions to the term
					// frequency. For example, "3;17;42" adds 3.
					String[] indice = term.index_Position.split(";");
					if(TF_matrix.get(category)==null)
					{
						HashMap<Term,Integer> storeterm = new HashMap<Term,Integer>();
						storeterm.put(new Term(term.content,0f),indice.length);
						TF_matrix.put(category, storeterm);
					}
					else
					{
						HashMap<Term,Integer> storeterm = TF_matrix.get(category);
						if(storeterm.get(new Term(term.content,0f))==null)
							storeterm.put(new Term(term.content,0f),indice.length);
						else
							storeterm.put(new Term(term.content,0f), storeterm.get(new Term(term.content,0f))+indice.length);
						TF_matrix.put(category, storeterm);
					}
				}
			}
			// Counts one document per call for the category. This count is the numerator of the
			// IDF ratio.
			if(ns.groupkeywordextractor_TFIDF)
			{
				if(CAT_IDF_matrix.get(category)==null)
					CAT_IDF_matrix.put(category, 1);
				else
					CAT_IDF_matrix.put(category, CAT_IDF_matrix.get(category)+1);
			}

		}			
	}
	public void setNum_Features(int K){
		this.MAXTerms = K;
		
	}
	public void setSupp_Features(int supp)
	{
		this.supp = supp;
	}
	public void startFeatureSelection(boolean isdifferential){
		
		// ChiSquare unboxes t_c_matrix.get(cat+term) into a float. Every vocabulary and category
		// pair therefore needs an entry, or a NullPointerException results.
		Iterator<String> it = voc.iterator();
		while(it.hasNext()){
			String term = it.next();
			Iterator<String> it1 = categories.iterator();
			while(it1.hasNext()){
				String cat = it1.next();
				if(t_c_matrix.get(cat+term)==null)
					t_c_matrix.put(cat+term,0f);
			}
		}
		FeatureExtraction d = new FeatureExtraction(t_c_matrix,voc,categories);
		d.setSupp(supp);
		d.weightingFeature("CHI");
		features=d.getFeatures();
		
		if(ns.groupkeywordextractor_TFIDF)
		{
			for(CategoryTerm t:features)
			{
				HashMap<Term,Integer> tmp_matrix = IDF_matrix.get(t.cat);
				
				int cat_totalterm = tmp_matrix.get(new Term(t.key,0));
				
				int cat_totaldoc = CAT_IDF_matrix.get(t.cat);
				
				// Replaces the chi-square score with TF-IDF. The idf is log10 of the category's
				// document count over the term's entity count in that category. The tf is the
				// term's position total over the number of distinct terms in the category. For
				// example, 10 documents and 2 entities give log10(5) ≈ 0.699. With 6 positions
				// among 30 distinct terms, the score is 0.2 × 0.699 ≈ 0.14.
				float idf = Float.parseFloat(String.valueOf(Math.log10((double)cat_totaldoc/cat_totalterm)));
				
				HashMap<Term,Integer> total_matrix = TF_matrix.get(t.cat);
				
				float totalterm = 0;
				
				totalterm = total_matrix.size();
				
				
				
				t.ig = (total_matrix.get(new Term(t.key,0))/totalterm)*idf;
			}
			Collections.sort(features, new TermComparator3());
		}
		
		
		if(isdifferential==false)
		{
		
			// Terms are taken in list order, up to MAXTerms per category. The null check always
			// admits a category's first term, so with the default MAXTerms of 0 each category
			// still receives exactly one term.
			for(CategoryTerm t:features)
			{
				if((extractedfeatures.get(t.cat)==null || MAXTerms == -1)|| extractedfeatures.get(t.cat).size()<MAXTerms){
					if(extractedfeatures.get(t.cat)==null){
						Vector<Term> v = new Vector<Term>();
						v.add(new Term(t.key,t.ig));
						extractedfeatures.put(t.cat, v);
					}
					else{
						Vector<Term> v = extractedfeatures.get(t.cat);
						v.add(new Term(t.key,t.ig));
						extractedfeatures.put(t.cat, v);
					}
				}
			}
		}
		else if(isdifferential==true)
		{
			
			TopicTermFilter tp = new TopicTermFilter();
			tp.setMaxTerm(MAXTerms);
			for(int i=0;i<features.size();i++)
			{
				CategoryTerm t = features.get(i);
				tp.addTerm(t.cat,t.key,t.ig);
			}
			tp.process();
			extractedfeatures = tp.getTopicTerm();
		}
		
		
	}
	/**
	 * "all" matches in any letter case. An unknown category makes get return null, and sorting
	 * that throws; the catch turns this into an empty vector. A known category's stored vector is
	 * sorted in place.
	 */
	public Vector<Term> getFeatures(String cat){
		if(cat.equalsIgnoreCase("all")){
			return getAllFeatures();
		}
		else{
			Vector<Term> features;
			try{
			 features = extractedfeatures.get(cat);
			Collections.sort(features,new TermComparator());
			}catch(Exception e)
			{
				features = new Vector<Term>();
			}
			return features;
		}
		
	}
	/**
	 * Merges the terms across categories and keeps each term's highest score. For example, x with
	 * 0.3 in A and 0.5 in B becomes a single x with 0.5. The result is then sorted and capped at
	 * MAXTerms unless MAXTerms is -1.
	 */
	public Vector<Term> getAllFeatures(){
		HashMap<String,Float> data = new HashMap<String,Float>();
		for(int i=0;i<features.size();i++){
			
			CategoryTerm t = features.get(i);			
			if(data.get(t.key)==null){
				data.put(t.key, t.ig);
			}
			else{
				float oldvalue = data.get(t.key);
				if(t.ig>oldvalue)
					data.put(t.key, t.ig);
			}
			
		}
		
		Vector<Term> temp = new Vector<Term>();
		for(String term:data.keySet()){
			temp.add(new Term(term,data.get(term)));
		}
		Collections.sort(temp, new TermComparator());
		Vector<Term> v = new Vector<Term>();
		if(MAXTerms!=-1)
		{
			for(int i=0;i<temp.size()&&i<MAXTerms;i++){
				v.add(temp.get(i));
			}
		}
		else
			v.addAll(temp);
		return v;
	}
	
	/**
	 * Same merge as getAllFeatures, but capped at max_num with no special value. A max_num of 0 or
	 * less returns an empty vector.
	 */
	public Vector<Term> getAllFeatures(int max_num){
		HashMap<String,Float> data = new HashMap<String,Float>();
		for(int i=0;i<features.size();i++){
			
			CategoryTerm t = features.get(i);			
			if(data.get(t.key)==null){
				data.put(t.key, t.ig);
			}
			else{
				float oldvalue = data.get(t.key);
				if(t.ig>oldvalue)
					data.put(t.key, t.ig);
			}
			
		}
		
		Vector<Term> temp = new Vector<Term>();
		for(String term:data.keySet()){
			temp.add(new Term(term,data.get(term)));
		}
		Collections.sort(temp, new TermComparator());
		Vector<Term> v = new Vector<Term>();
		for(int i=0;i<temp.size()&&i<max_num;i++){
			v.add(temp.get(i));
		}
		return v;
	}
	
	/**
	 * Removes overlapping keys. r2 refers to the same list as r1, so a blank written through
	 * either one is seen by both loops. Blanked entries have empty keys, are skipped by the length
	 * check and are dropped at the end. With equal keys, the earlier entry is blanked. When one
	 * key occurs inside another, keepLongTermMode drops the shorter key and the other mode drops
	 * the longer. For example, "ab" and "abc" in keepLongTermMode leave "abc".
	 */
	private ArrayList<CategoryTerm> deleteTermVector(ArrayList term,boolean keepLongTermMode,boolean verboseMode)
	{
		ArrayList result = new ArrayList();
	
		ArrayList r1 = (ArrayList)term.clone();
		ArrayList r2 = r1;
	
		for(int i=0;i<r1.size();i++)
		{
			for(int j=0;j<r2.size();j++)
			{
				CategoryTerm t1 = (CategoryTerm)r1.get(i);
				CategoryTerm t2 = (CategoryTerm)r2.get(j);
				String a = t1.key;             
				String b = t2.key;
				if(i==j){
					continue;
				}
				if(a.length()<=0 || b.length()<=0){
					continue;
				}
				if(a.equals(b)){
					CategoryTerm t = new CategoryTerm("",0,0,0,0,0);
					t.ig = 0;
					r1.set(i, t);
				}else if(a.length()>b.length() && a.startsWith(b) || a.endsWith(b) || a.indexOf(b)!=-1 ){
					if(keepLongTermMode){
						if(verboseMode){
							System.out.println(a+" > "+b+" -> delete "+b);
						}
						CategoryTerm t = new CategoryTerm("",0,0,0,0,0);
						t.ig = 0;
						r2.set(j, t);
					}else{
						if(verboseMode){
							System.out.println(a+" > "+b+" -> delete "+a);
						}
						CategoryTerm t = new CategoryTerm("",0,0,0,0,0);
						t.ig = 0;
						r1.set(i, t);
					}
				}else if(a.length()<b.length() && b.startsWith(a) || b.endsWith(a) || b.indexOf(a)!=-1){
					if(keepLongTermMode){
						if(verboseMode){
							System.out.println(a+" < "+b+" -> delete "+a);
						}
						CategoryTerm t = new CategoryTerm("",0,0,0,0,0);
						t.ig = 0;
						r1.set(i, t);
					}else{
						if(verboseMode){
							System.out.println(a+" < "+b+" -> delete "+b);
						}
						CategoryTerm t = new CategoryTerm("",0,0,0,0,0);
						t.ig = 0;
						r2.set(j, t);
					}
				}
			}
		}
	
		for(int i=0;i<r1.size();i++)
		{
			String a = ((CategoryTerm)r1.get(i)).key;
		
			if(a.equals("")==false){
				result.add(r1.get(i));
			}
		}
	
		return result;
	}
}
