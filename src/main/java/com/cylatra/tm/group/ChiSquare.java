package com.cylatra.tm.group;

import com.cylatra.tm.group.classifier.util.FeatureSelection;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Chi-square score of a term for one category, using the counts held by FeatureSelection. Cells
 * are a00 (term in cat), a10, a01 and a11.
 */
public class ChiSquare extends FeatureSelection{
	public ChiSquare(HashSet<String> vocabulary, HashSet<String> categories, HashMap<String,Float> t_c_matrix,
			HashMap<String,Float> t_matrix,HashMap<String,Float> c_matrix,float N) {
		super(vocabulary, categories, t_c_matrix, t_matrix, c_matrix, N);
	}
	
	@Override
	public float calculateCHI(String term, String cat) {
		// Unboxing throws NullPointerException if the term or the cat+term key has no entry in its
		// map.
		float c=t_matrix.get(term);
		float d=N-c;
		double result = 0;
		float a = c_matrix.get(cat);	
		float a00 = t_c_matrix.get(cat+term);
		float a10 = a-a00;
		float b = N-a;
		float a01 = c-a00;
		float a11 = b-a01;
		// a11, b and d are floored at 1 so none drops to zero or below; b and d are also factors
		// of the denominator (d is 0 when the term holds every count).
		if(a11<=0)
			a11 = 1;
		if(b<=0)
			b = 1;
		if(d<=0)
			d = 1;
		double child = a00*a11-a10*a01;		
		result = Math.pow(child, 2)/(a*b*c*d);
		return this.mappingfunction(result);
	}

	// compresses the raw chi-square value into a flatter score range
	private float mappingfunction(double a)
	{
		return (float)Math.pow(a,0.15);
	}
	
}
