/*
 * Post-processes extracted entities whose index_Position holds start positions separated by
 * semicolons. Both methods gather the positions of all entities that share a key, sort them, write
 * the joined list back and, for types other than Term, set score to the number of distinct
 * positions. mergeIndex keys on content alone and keeps every entry, while
 * mergeIndexRemoveDuplicate keys on type plus content and returns only the first entity for each
 * key.
 */
package com.cylatra.tm.enex;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class IndexMerger {
	public static Vector<SemanticEntity> mergeIndex(Vector<SemanticEntity> v) {
		HashMap<String, HashSet<Integer>> map = new HashMap<String, HashSet<Integer>>();
		
		for(SemanticEntity s : v) {
			// Each part must parse as an int; an empty or non-numeric part makes Integer.valueOf
			// throw NumberFormatException.
			String[] indice = s.index_Position.split(";");
			
			// Grouping is by content only, so a Name and a Term with the same text share one
			// position set; for example "5;2" and "2;9" for the same content merge into {2,5,9}.
			if(map.get(s.content) == null) {
				HashSet<Integer> set = new HashSet<Integer>();
				for(String index : indice) {
					set.add(Integer.valueOf(index));
				}
				map.put(s.content, set);
			} else {
				HashSet<Integer> set = map.get(s.content); 
				for(String index : indice) {
					set.add(Integer.valueOf(index));
				}
				map.put(s.content, set);
			}
		}
		
		HashMap<String, String> indexMap = new HashMap<String, String>();
		
		for(String key : map.keySet()) {
			HashSet<Integer> hashSet = map.get(key);
			int[] array = new int[hashSet.size()];
			int c = 0;
			
			for(int num : hashSet) {
				array[c++] = num;
			}
			
			Arrays.sort(array);
			
			String index = "";
			for(int i = 0; i < array.length; i++) {
				index = index + array[i];
				if(i != array.length-1) {
					index = index + ";";
				}
			}
			indexMap.put(key, index);
		}
		
		// Every entity is updated in place, duplicates included, and the returned vector is the
		// input itself; with the set {2,5,9}, entries that are not Term get index "2;5;9" and
		// score 3.
		for(SemanticEntity s : v) {
			s.index_Position = indexMap.get(s.content);
			if(s.type != SemanticType.Term) {
				s.score = map.get(s.content).size();
			} else {
				// Term scores are kept as they are
				s.score = s.score;
			}
		}
		
		return v;
	}
	
	public static Vector<SemanticEntity> mergeIndexRemoveDuplicate(Vector<SemanticEntity> v) {
		HashMap<String, HashSet<Integer>> map = new HashMap<String, HashSet<Integer>>();
		
		for(SemanticEntity s : v) {
			String[] indice = s.index_Position.split(";");
			
			HashSet<Integer> indexSet = map.containsKey(s.type+"_"+s.content) ? map.get(s.type+"_"+s.content) : new HashSet<Integer>();
			for(String index : indice) {
				indexSet.add(Integer.valueOf(index));
			}
			map.put(s.type+"_"+s.content, indexSet);
		}
		
		HashMap<String, String> indexMap = new HashMap<String, String>();
		  
		for(String key : map.keySet()) {
			HashSet<Integer> indexSet = map.get(key);
				 
			Integer[] array = indexSet.toArray(new Integer[indexSet.size()]);
			
			Arrays.sort(array);
			
			StringBuilder sb = new StringBuilder();
			
			for(Integer index : array) {
				sb.append(";" + index);
			}
			
			// substring(1) drops the leading ";" that each append adds; the set always has at
			// least one element, because split returns at least one part and any part that fails
			// to parse throws.
			indexMap.put(key, sb.toString().substring(1));
		}
		
		HashSet<String> checkDuplicate = new HashSet<String>();
		Vector<SemanticEntity> result = new Vector<SemanticEntity>();
		// Entities are visited in input order, so the first entity for each type and content keeps
		// its object and the later ones are dropped.
		for(SemanticEntity s : v) {
			if(checkDuplicate.contains(s.type+"_"+s.content)) continue;
			
			s.index_Position = indexMap.get(s.type+"_"+s.content);
			if(s.type != SemanticType.Term) {
				s.score = map.get(s.type+"_"+s.content).size();
			}
			result.add(s);
			checkDuplicate.add(s.type+"_"+s.content);
		}
		
		return result;
	}
}
