/*
 * Merges the position lists of entities with the same content text, so that every entity with that
 * text ends up holding the sorted union of all their positions.
 */
package com.cylatra.tm.universalExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class IndexMerger {

	/**
	 * Positions are integers separated by semicolons, and a piece that is not a number throws
	 * NumberFormatException. For example, entities "5;2" and "2;9" with the same text both become
	 * "2;5;9", and if they are not Term entities their score becomes 3, the count of distinct
	 * positions. Term entities keep their score. Entities are changed in place, and the same
	 * vector comes back with duplicates kept.
	 */
	public static Vector<SemanticEntity> mergeIndex(Vector<SemanticEntity> v) {

		HashMap<String, HashSet<Integer>> map = new HashMap<String, HashSet<Integer>>();
		for (SemanticEntity s : v) {
			String[] indice = s.index_Position.split(";");
			if (map.get(s.content) == null) {
				HashSet<Integer> set = new HashSet<Integer>();
				for (String index : indice) {
					set.add(Integer.valueOf(index));
				}
				map.put(s.content, set);
			} else {
				HashSet<Integer> set = map.get(s.content);
				for (String index : indice) {
					set.add(Integer.valueOf(index));
				}
				map.put(s.content, set);
			}
		}

		HashMap<String, String> indexMap = new HashMap<String, String>();
		for(String key:map.keySet()){
			HashSet<Integer> hashSet = map.get(key);
			int[] array = new int[hashSet.size()];
			int c = 0;
			for (int num: hashSet){
				array[c++] = num;
			}
			// Sorting as numbers places 10 after 9, where sorting as strings would not.
			Arrays.sort(array);
			String index="";
			for(int i = 0;i<array.length;i++){
				index +=array[i];
				if(i != array.length-1){
					index +=";";
				}
			}
			indexMap.put(key, index);
		}
		
		for(SemanticEntity s:v){
			s.index_Position = indexMap.get(s.content);
			if(s.type != SemanticType.Term){
				s.score = map.get(s.content).size();
			}else{
				s.score = s.score;
			}
		}
		
		return v;
	}

}
