/*
 * Holds which dimensions to score and loads one lexicon per chosen dimension from classpath
 * resources. setType picks the dimensions, then loadModel reads each chosen resource line by line
 * into its map. DimensionAnalysis reads the maps and the type set directly. Calling setType after
 * loadModel with a new type leaves that type's map empty, so its extractor finds no lexicon terms.
 */
package com.cylatra.tm.topic.dimension;

import com.cylatra.tm.core.NLPSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * <p>
 * Title: Dimension NLP Setting
 */

public class DimensionNLPSetting extends NLPSetting{
	/**
	 * Null until setType or loadModel runs; as a set, it collapses duplicate types passed to
	 * setType into one.
	 */
	protected HashSet<DimensionModuleType> inputTypes;
	/**
	 * Lexicon per dimension, keyed by resource line with value 1; extractors use only the keys.
	 * Each map stays empty unless its type is loaded.
	 */
	protected HashMap<String, Integer> bowPrice = new HashMap<String, Integer>();
	protected HashMap<String, Integer> bowQuality = new HashMap<String, Integer>();
	protected HashMap<String, Integer> bowService = new HashMap<String, Integer>();
	protected HashMap<String, Integer> bowDesire = new HashMap<String, Integer>();
	protected HashMap<String, Integer> bowAdvertisement = new HashMap<String, Integer>();

	public DimensionNLPSetting(String iniFilePath) throws Exception {
		super(iniFilePath);
	}
	
	public DimensionNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
		super(config);
	}
	
	//設定欲取用的維度
	public void setType(DimensionModuleType... dimensionModuleType) {
		// Replaces any earlier selection rather than adding to it.
		inputTypes = new HashSet<DimensionModuleType>();
		for(DimensionModuleType ds:dimensionModuleType){
			inputTypes.add(ds);
		}
	}
	
	//取回欲取用的維度
	protected HashSet<DimensionModuleType> getType() {
		return inputTypes;
	}

	public void loadModel() throws UnsupportedEncodingException {	
		// With no selection, all five dimensions are selected and loaded.
		if(inputTypes == null){
			inputTypes = new HashSet<DimensionModuleType>();
			inputTypes.add(DimensionModuleType.Price);
			inputTypes.add(DimensionModuleType.Quality);
			inputTypes.add(DimensionModuleType.Service);
			inputTypes.add(DimensionModuleType.Desire);
			inputTypes.add(DimensionModuleType.Advertisement);
		}
		
		// Repeated calls put the same keys again, so maps for unchanged resources stay as they
		// were.
		for (DimensionModuleType dtype : inputTypes) {
			ClassLoader classLoader;
			InputStreamReader inputStreamReader;
			switch (dtype) {
			case Price:
				classLoader = getClass().getClassLoader();
				// getResourceAsStream returns null for a missing resource, which makes the
				// InputStreamReader constructor throw NullPointerException instead of an
				// IOException.
				inputStreamReader = new InputStreamReader(classLoader.getResourceAsStream("com/cylatra/tm/topic/obj/price_corpus"), "UTF-8");
				try {
					BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
					String stringInput;
					// Lines are stored untrimmed; an empty line adds the key "", which the forward
					// scan never looks up because its substrings have at least one character.
					while ((stringInput = bufferedreader.readLine()) != null) {
						this.bowPrice.put(stringInput, 1);
					}
					inputStreamReader.close();
					bufferedreader.close();
				} catch (IOException _ex) {
					System.err.println(_ex.getMessage());
				}
				break;
			case Quality:
				classLoader = getClass().getClassLoader();
				inputStreamReader = new InputStreamReader(classLoader.getResourceAsStream("com/cylatra/tm/topic/obj/quality_corpus"), "UTF-8");
				try {
					BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
					String stringInput;
					while ((stringInput = bufferedreader.readLine()) != null) {
						this.bowQuality.put(stringInput, 1);
					}
					inputStreamReader.close();
					bufferedreader.close();
				} catch (IOException _ex) {
					System.err.println(_ex.getMessage());
				}
				break;
			case Service:
				classLoader = getClass().getClassLoader();
				inputStreamReader = new InputStreamReader(classLoader.getResourceAsStream("com/cylatra/tm/topic/obj/service_corpus"), "UTF-8");
				try {
					BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
					String stringInput;
					while ((stringInput = bufferedreader.readLine()) != null) {
						this.bowService.put(stringInput, 1);
					}
					inputStreamReader.close();
					bufferedreader.close();
				} catch (IOException _ex) {
					System.err.println(_ex.getMessage());
				}
				break;
			case Desire:
				classLoader = getClass().getClassLoader();
				inputStreamReader = new InputStreamReader(classLoader.getResourceAsStream("com/cylatra/tm/topic/obj/desire_corpus"), "UTF-8");
				try {
					BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
					String stringInput;
					while ((stringInput = bufferedreader.readLine()) != null) {
						this.bowDesire.put(stringInput, 1);
					}
					inputStreamReader.close();
					bufferedreader.close();
				} catch (IOException _ex) {
					System.err.println(_ex.getMessage());
				}
				break;
			case Advertisement:
				classLoader = getClass().getClassLoader();
				inputStreamReader = new InputStreamReader(classLoader.getResourceAsStream("com/cylatra/tm/topic/obj/adv_corpus"), "UTF-8");
				try {
					BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
					String stringInput;
					while ((stringInput = bufferedreader.readLine()) != null) {
						this.bowAdvertisement.put(stringInput, 1);
					}
					inputStreamReader.close();
					bufferedreader.close();
				} catch (IOException _ex) {
					System.err.println(_ex.getMessage());
				}
				break;
			default:
				break;
			}
		}
	}
}
