package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds what NameEntityExtractor_Ner.stat() reads from the ner.exe output, where each entity is
 * marked "[entity]" followed by one of the 4-character TAG strings, e.g. "[陳大文]/PER". list[i]
 * holds the Terms (with their counts) of TAG[i] and TYPE[i]; positions maps each TAG to the
 * offsets of its entities in the original document.
 */
class NERSet{
	public String[] TAG = {"/PER", "/LOC", "/ORG"};
	public SemanticType[] TYPE = {SemanticType.Name, SemanticType.Location, SemanticType.Organization};
	public Vector[] list = new Vector[3];
	public HashMap<String, Hashtable<String, ArrayList<Integer>>> positions;

	/**
	 * The entities of the given types, scored by their count, with index_Position the offsets
	 * joined by ";".
	 */
	public Vector<SemanticEntity> dump(HashSet<SemanticType> types){
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		for(int i=0;i<TAG.length;i++){
			if(!types.contains(TYPE[i]) || list[i]==null)
				continue;
			for(Object o:list[i]){
				Term t = (Term)o;
				SemanticEntity e = new SemanticEntity(t.term, t.score, TYPE[i]);
				String index = "";
				for(Integer p:positions.get(TAG[i]).get(t.term)){
					if(index.length()>0)
						index += ";";
					index += p;
				}
				e.index_Position = index;
				v.add(e);
			}
		}
		return v;
	}
}
