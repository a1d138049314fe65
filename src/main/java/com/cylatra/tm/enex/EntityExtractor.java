/*
 * Extracts typed entities from a document by running sub-extractors on a thread pool, then
 * reconciles their results. extract picks the requested types (Term if setType was never called),
 * gathers each task's entities, and resolves overlaps between names, addresses, education,
 * organizations and locations by priority. It then merges duplicates, applies the per-type black
 * and white lists from the setting, sorts, and truncates the result. The license reader set
 * beforehand is passed to every sub-extractor and to SpeedCheck, which sets a minimum run time for
 * each call.
 */
package com.cylatra.tm.enex;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticEntityComparator;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class EntityExtractor implements Cloneable {
	/**
	 * Each task receives the document and the license reader before it is submitted. The pool then
	 * runs call, and the returned vector is collected.
	 */
	public interface SubExtractor extends Callable<Vector<SemanticEntity>> {
		public void inputDocument(String doc);

		public void extract() throws Exception;

		public Vector<SemanticEntity> getWeightList();

		public void setLicenseReader(LicenseReader licenseReader);
	}

	/**
	 * Stays null until setType runs or extract first runs, at which point it defaults to Term
	 * alone.
	 */
	protected HashSet<SemanticType> inputTypes;
	protected EntityNLPSetting us;
	protected ExtractorFactory factory;
	protected com.cylatra.tm.license.LicenseReader licenseReader = null;

	protected ArrayList<String> documents = new ArrayList<String>();
	private ExecutorService executor;

	public EntityExtractor(EntityNLPSetting us) {
		this.us = us;
		factory = new ExtractorFactory(us);
	}

	/**
	 * Resets the factory before rebuilding the type set. Requesting Location also adds
	 * Location_Extend.
	 */
	public void setType(SemanticType... semanticTypes) throws Exception {
		factory.reset();
		inputTypes = new HashSet<SemanticType>();
		for (SemanticType s : semanticTypes) {
			inputTypes.add(s);
			if (s == SemanticType.Location) {
				inputTypes.add(SemanticType.Location_Extend);
			}
		}
	}

	public void setLicenseReader(LicenseReader licReader) {
		licenseReader = licReader;
	}

	/**
	 * Sorts with SemanticEntityComparator before truncating, so only the highest-scoring entities
	 * survive.
	 */
	public Vector<SemanticEntity> extract(String doc) {
		long startTime = System.currentTimeMillis();// 起始時間
		if (inputTypes == null) {
			inputTypes = new HashSet<SemanticType>();
			inputTypes.add(SemanticType.Term);
		}

		Vector<SemanticEntity> v = extractMultiThread(doc);
		v = postProcess(doc, v);
		Collections.sort(v, new SemanticEntityComparator());

		Vector<SemanticEntity> result = new Vector<SemanticEntity>();
		// A value of -1 means no limit. A value of 5, for example, keeps the top five entities.
		if (us.max_entityextractor_count != -1) {
			for (int i = 0; i < v.size() && i < us.max_entityextractor_count; i++) {
				result.add(v.get(i));
			}
		} else {
			result.addAll(v);
		}

		long endTime = System.currentTimeMillis();// 結束時間
		double totalTime = (endTime - startTime) / 1000.0;
		// Pads the call up to the minimum time from SpeedCheck. For example, with a speed time of
		// 0.5 s and 0.2 s elapsed, it sleeps for 300 ms. If the sleep is interrupted, the trace is
		// printed and the result is still returned.
		double speedTime = SpeedCheck.SpeedTime(this.getClass(), licenseReader, doc.length());
		if (totalTime < speedTime) {
			long restTime = (long) ((speedTime - totalTime) * 1000);
			try {
				Thread.sleep(restTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	private Vector<SemanticEntity> extractMultiThread(String doc)
	{
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		// Creates a new pool of 10 threads on every call and stores it in the executor field.
		executor = Executors.newFixedThreadPool(10);
		LinkedHashSet<Future<Vector<SemanticEntity>>> out = new LinkedHashSet<Future<Vector<SemanticEntity>>>();
		
		boolean nerTag = false;
		boolean laeTag = false;
		boolean whiteListTag = false;
		SubExtractor nerExtractor = null;
		SubExtractor laeExtractor = null;
		SubExtractor whiteListExtractor = null;
		
		// multi-thread
		for (SemanticType type : inputTypes) {
			// Name, Organization and Location share one variable, as do Location_Extend, Address
			// and Education. Each group is submitted once after the loop, so a single task runs
			// per group: the extractor fetched last for it in the set's iteration order.
			if (type == SemanticType.Name || type == SemanticType.Organization || type == SemanticType.Location) {
				nerTag = true;
				nerExtractor = factory.getExtractor(type);
				nerExtractor.inputDocument(doc);
				nerExtractor.setLicenseReader(licenseReader);
			} 
			else if (type == SemanticType.Location_Extend || type == SemanticType.Address || type == SemanticType.Education) 
			{
				laeTag = true;
				laeExtractor = factory.getExtractor(type);
				laeExtractor.inputDocument(doc);
				laeExtractor.setLicenseReader(licenseReader);
			}
			else 
			{
				// Each of the other types gets its own task, submitted straight away.
				SubExtractor e = factory.getExtractor(type);
				e.inputDocument(doc);
				e.setLicenseReader(licenseReader);
				Future<Vector<SemanticEntity>> future = executor.submit(e);
				out.add(future);
			}
		}
		if (us.getBwList().size() > 0)
		{
			HashMap<String, String> termTypeMap = new HashMap<String, String>();
			LinkedHashMap<String, LinkedHashMap<String, Integer>> typeBwListMap = us.getBwList();
			for (Map.Entry<String, LinkedHashMap<String, Integer>> typeBwListEntry : typeBwListMap.entrySet())
			{
				// Term lists, in any case as EntityNLPSetting takes them, are skipped. Another list
				// key that is not a SemanticType name makes valueOf throw IllegalArgumentException.
				if (!typeBwListEntry.getKey().equalsIgnoreCase("Term") && inputTypes.contains(SemanticType.valueOf(typeBwListEntry.getKey())))
				{
					for (Map.Entry<String, Integer> bwList : typeBwListEntry.getValue().entrySet())
					{
						// Only entries with a positive weight become white-list terms. A weight of
						// 0 marks a black-list entry, which postProcess removes. For example,
						// {"Name": {"A":2, "B":0}} with Name requested maps "A" to "Name".
						if (bwList.getValue() > 0)
						{
							termTypeMap.put(bwList.getKey(), typeBwListEntry.getKey());
						}
					}
				}
			}
			if (termTypeMap.size() > 0)
			{
				whiteListTag = true;
				whiteListExtractor = new SpecificTermExtractor(termTypeMap);
				whiteListExtractor.inputDocument(doc);
				whiteListExtractor.setLicenseReader(licenseReader);
			}
		}
		if (nerTag) {
			Future<Vector<SemanticEntity>> future = executor.submit(nerExtractor);
			out.add(future);
		}
		if (laeTag) {
			Future<Vector<SemanticEntity>> future = executor.submit(laeExtractor);
			out.add(future);
		}
		if (whiteListTag)
		{
			Future<Vector<SemanticEntity>> future = executor.submit(whiteListExtractor);
			out.add(future);
		}
		// After shutdown, polls every millisecond until all tasks finish. An interrupt is printed,
		// and the futures are still read below.
		executor.shutdown();
		boolean loop = true;
		try {
			do {
				loop = !executor.awaitTermination(1, TimeUnit.MILLISECONDS);
			} while (loop);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Futures are read in submission order, and single-character entities are dropped. A
		// failed task is printed and skipped; the later futures are still read.
		for (Future<Vector<SemanticEntity>> future : out) {
			try {
				Vector<SemanticEntity> weightList = future.get();
				for (int i = 0; i < weightList.size(); i++) {
					if (weightList.get(i).content.length() > 1) { 
						v.add(weightList.get(i));
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	private Vector<SemanticEntity> postProcess(String doc, Vector<SemanticEntity> v)
	{
		if (inputTypes.contains(SemanticType.Name) || inputTypes.contains(SemanticType.Address) || inputTypes.contains(SemanticType.Education)
				|| inputTypes.contains(SemanticType.Organization) || inputTypes.contains(SemanticType.Location) || inputTypes.contains(SemanticType.Location_Extend)) 
		{

			// The keys are inserted from '6' down to '1', and LinkedHashMap keeps that order.
			// Painting therefore runs from '6' to '1', and lower digits overwrite higher ones:
			// Name ('1') wins any shared character.
			LinkedHashMap<Character, Vector<SemanticEntity>> sePriorityMap = new LinkedHashMap<Character, Vector<SemanticEntity>>();
			sePriorityMap.put('6', new Vector<SemanticEntity>());
			sePriorityMap.put('5', new Vector<SemanticEntity>());
			sePriorityMap.put('4', new Vector<SemanticEntity>());
			sePriorityMap.put('3', new Vector<SemanticEntity>());
			sePriorityMap.put('2', new Vector<SemanticEntity>());
			sePriorityMap.put('1', new Vector<SemanticEntity>());
			for (SemanticEntity se : v) {
				switch (se.type) {
				case Name:
					sePriorityMap.get('1').add(se);
					break;
				case Address:
					sePriorityMap.get('2').add(se);
					break;
				case Education:
					sePriorityMap.get('3').add(se);
					break;
				case Organization:
					sePriorityMap.get('4').add(se);
					break;
				case Location:
					sePriorityMap.get('5').add(se);
					break;
				case Location_Extend:
					sePriorityMap.get('6').add(se);
					break;
				default:
					break;
				}
			}
			// Organizations and locations are taken out and re-added below only for occurrences
			// that no higher-priority entity overlaps. Name, Address and Education stay in the
			// list as they are.
			v.removeAll(sePriorityMap.get('4')); // 移除組織
			v.removeAll(sePriorityMap.get('5')); // 移除地點
			v.removeAll(sePriorityMap.get('6')); // 移除延伸地點

			// Uses one slot per document character, with 'X' meaning unclaimed. Every offset in
			// index_Position plus the content length must lie within doc. Example: a Name "ab" at
			// 3 and a Location "abc" at 3 leave slots 3 and 4 as '1' and slot 5 as '5'.
			char[] tagMask = new char[doc.length()];
			Arrays.fill(tagMask, 'X');
			for (Character tag : sePriorityMap.keySet()) {
				for (SemanticEntity se : sePriorityMap.get(tag)) {
					int len = se.content.length();
					for (String index : se.index_Position.split(";")) {
						int end = Integer.valueOf(index) + len;
						for (int idx = Integer.valueOf(index); idx < end; idx++)
							tagMask[idx] = tag;
					}
				}
			}
			Vector<SemanticEntity> appendVector = new Vector<SemanticEntity>();
			for (Map.Entry<Character, Vector<SemanticEntity>> entry : sePriorityMap.entrySet()) {
				// Name, Address and Education only claim characters and are never re-added here.
				if (entry.getKey() == '1' || entry.getKey() == '2' || entry.getKey() == '3')
					continue;

				for (SemanticEntity se : entry.getValue()) {
					int len = se.content.length();
					for (String index : se.index_Position.split(";")) {
						// An occurrence survives only if every character it covers still holds its
						// own tag. In the example above, the Location at 3 fails.
						boolean completeTag = true; // 是否未被優先度較高的實體覆蓋

						int end = Integer.valueOf(index) + len;
						for (int idx = Integer.valueOf(index); idx < end; idx++) {
							if (tagMask[idx] != entry.getKey()) {
								completeTag = false;
								break;
							}
						}
						if (completeTag) {
							// Each surviving occurrence becomes a new entity with score 1 and a
							// single index. Location_Extend is reported as Location.
							SemanticType type = (se.type == SemanticType.Location_Extend ? SemanticType.Location : se.type);
							SemanticEntity appendSe = new SemanticEntity(se.content, 1, type);
							appendSe.index_Position = index;
							appendVector.add(appendSe);
						}
					}
				}
			}
			v.addAll(appendVector);
		}
		// Merging and duplicate removal run before the list weights are applied.
		v = IndexMerger.mergeIndexRemoveDuplicate(v);
		LinkedHashMap<String, LinkedHashMap<String, Integer>> typeBwList = us.getBwList();
		for (int i = 0; i < v.size(); i++) 
		{
			String term = v.get(i).content;
			String type = v.get(i).type.name();
			float score = v.get(i).score;
			
			// Term entities are skipped. List keys must match the type's exact enum name here,
			// with no case folding.
			if(!type.equalsIgnoreCase("Term"))
			{
				if (typeBwList.containsKey(type)) 
				{
					if (typeBwList.get(type).containsKey(term)) 
					{
						int weight = typeBwList.get(type).get(term);
						// weight如果為0，他就是黑名單
						if (weight == 0) {
							// Steps back after removing an entity so the loop does not skip the
							// element that moved into this slot.
							v.remove(i);
							i--;
						} else {
							// Scales the entity's score by its list weight. For example, a score
							// of 0.5 with weight 3 becomes 1.5.
							v.get(i).score = score * weight;
						}
					}
				}
			}

		}
		return v;
	}

	/**
	 * The copy gets a cloned setting and a new factory, but no chosen types or license reader, so
	 * setType and setLicenseReader must be called on it again.
	 */
	public EntityExtractor clone() throws CloneNotSupportedException {
		return new EntityExtractor(us.clone());
	}
}
