/*
 * Finds every occurrence of a fixed set of terms in a document and reports each distinct term once
 * as a SemanticEntity, with its type, its match count as score and its start offsets joined by
 * semicolons. Terms and their types are stored in a concurrent inverted radix tree that scans the
 * document for contained keys, and InputWrapper records the last character the tree read so that
 * each match's position can be worked out. inputDocument must run before extract; call wraps a
 * license check and extract and returns an empty list on any failure.
 */
package com.cylatra.tm.enex;

import com.googlecode.concurrenttrees.common.KeyValuePair;
import com.googlecode.concurrenttrees.radix.node.concrete.SmartArrayBasedNodeFactory;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class SpecificTermExtractor implements EntityExtractor.SubExtractor {
	/**
	 * Records the absolute delegate index on every charAt, and subsequences share the same
	 * AtomicInteger, so a read through any view updates one last-read index. The length field
	 * holds the absolute end index, so length() is end minus offset; subSequence(2, 5) on the root
	 * gives offset 2, end 5 and length 3.
	 */
	public static class InputWrapper implements CharSequence
	{
	    final CharSequence delegate;
	    final int offset, length;
	    final AtomicInteger lastIndexAccessed;

	    InputWrapper(final CharSequence delegate) {
	        this.delegate = delegate;
	        offset = 0;
	        length = delegate.length();
	        lastIndexAccessed = new AtomicInteger(-1);
	    }

	    InputWrapper(final CharSequence delegate,
	                 final int offset,
	                 final int length,
	                 final AtomicInteger lastIndexAccessed) {
	        this.delegate = delegate;
	        this.offset = offset;
	        this.length = length;
	        this.lastIndexAccessed = lastIndexAccessed;
	    }

	    @Override
	    public int length() {
	        return length - offset;
	    }

	    @Override
	    public char charAt(int index) {
	        lastIndexAccessed.set(offset + index);
	        return delegate.charAt(offset + index);
	    }

	    @Override
	    public CharSequence subSequence(int offset, int length) {
	        return new InputWrapper(delegate,
	                                this.offset + offset,
	                                this.offset + length,
	                                lastIndexAccessed);
	    }

	    /**
	     * Returns the absolute index of the latest charAt on this wrapper or any of its
	     * subsequences, and throws IllegalStateException if nothing has been read yet.
	     */
	    public int getLastIndexAccessed() {
	        if (lastIndexAccessed.get() < 0) {
	            // Not consumed any input, or searched in a zero-length string...
	            throw new IllegalStateException();
	        }
	        return lastIndexAccessed.get();
	    }
	} 
	
	/**
	 * Always true, so call always checks the license before extracting.
	 */
	final boolean isCheckLicense = true;
	protected LicenseReader licenseReader = null;
	
	@Override
	public Vector<SemanticEntity> getWeightList() {
		return weightList;
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader = licReader;
	}

	/**
	 * Checks in order that a reader is set, that its license check passes and that the
	 * Nlp/EntityExtractor module check passes; the first check that fails throws
	 * LicenseReaderException.
	 */
	protected void checkLicense() throws LicenseReaderException {
		if(licenseReader == null)
			throw new LicenseReaderException(
					"No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");

		if(!licenseReader.checkLicense())
			throw new LicenseReaderException("模組沒有正確的授權 : " + getClass().getName());

		boolean ok = licenseReader.checkModule("Nlp/EntityExtractor");

		if(!ok) throw new LicenseReaderException("模組沒有正確的授權 : Nlp/EntityExtractor");
	}
	
	
	
	private EntityNLPSetting setting;
	private ConcurrentInvertedRadixTree<SemanticType> termTypeTree;
	private String document;
	/**
	 * This vector is reused across runs: extract clears it and getWeightList returns this same
	 * object, so a caller holding an earlier result sees it change on the next run.
	 */
	private Vector<SemanticEntity> weightList = new Vector<SemanticEntity>();
	
	public SpecificTermExtractor() {
		termTypeTree = new ConcurrentInvertedRadixTree<SemanticType>(
				new SmartArrayBasedNodeFactory());
	}
	
	/**
	 * Each map value must exactly name a SemanticType constant, because enum valueOf throws
	 * IllegalArgumentException for any other string; the map key is stored as the term.
	 */
	public SpecificTermExtractor(Map<String, String> termTypeMap) {
		super();
		termTypeTree = new ConcurrentInvertedRadixTree<SemanticType>(
				new SmartArrayBasedNodeFactory());
		for(Map.Entry<String, String> termTypeEntry : termTypeMap.entrySet()) {
			SemanticType type = (SemanticType.valueOf(termTypeEntry.getValue()) != null)?
					SemanticType.valueOf(termTypeEntry.getValue()) : SemanticType.Term;
			termTypeTree.put(termTypeEntry.getKey(), type);
		}
	}
	
	public void clearContent() {
		document = "";		
	}	
	
	/**
	 * The stored text is what extract wraps; with no document set, the wrapper constructor fails
	 * when it calls length() on null.
	 */
	@Override
	public void inputDocument(String doc){
		clearContent();
		document = doc;
	}
	
	@Override
	public void extract() {
		weightList.clear();
		
		// Keyed by term text in order of first match, so repeated matches update a single entity.
		LinkedHashMap<String, SemanticEntity> termEntityMap = new LinkedHashMap<String, SemanticEntity>();
		InputWrapper inputWrapper = new InputWrapper(document);
		for (KeyValuePair<SemanticType> termTypePair : termTypeTree.getKeyValuePairsForKeysContainedIn(inputWrapper)) {
			// The end is taken as one past the last character the tree read when it yielded this
			// key, and the start as the end minus the key length. For a three-character term at
			// the start of the text, the last index read is 2, so the end is 3 and the start is 0.
			int endIndex = inputWrapper.getLastIndexAccessed() + 1;
			int startIndex = endIndex - termTypePair.getKey().length();
			SemanticEntity entity = null;
			if (!termEntityMap.containsKey(termTypePair.getKey())) {
				
				entity = new SemanticEntity(termTypePair.getKey().toString(), 0, termTypePair.getValue());
				entity.index_Position = String.valueOf(startIndex);
			} else {
				entity = termEntityMap.get(termTypePair.getKey());
				entity.index_Position = entity.index_Position + ";" + startIndex;
			}
			// New entities start at score 0, so the score equals the number of matches; a term
			// found at 0 and at 14 ends with score 2 and index "0;14".
			entity.score += 1.0f;
			termEntityMap.put(termTypePair.getKey().toString(), entity);
		}
		weightList.addAll(termEntityMap.values());
	}

	@Override
	public Vector<SemanticEntity> call() throws Exception {
		// Any exception, from the license check or from extraction, is printed and clears the
		// results, and an empty list is returned instead of the exception being thrown.
		try {
			if(isCheckLicense)
				checkLicense();
			extract();
		} catch (Exception e) {
			System.err.println("["+getClass().getName()+"] Error:" + e.getMessage());
			weightList.clear();
		}

		return getWeightList();
	}
	
	/**
	 * Demo run: each of the two Name terms is printed once with score 1.0, the first at index 0
	 * and the second at index 14.
	 */
	public static void main(String[] args){
		String content = "小叮噹幫我實現 所有的願望 大雄幫我實現 所有的願望";
		HashMap<String, String> termTypeMap = new HashMap<String, String>();
		termTypeMap.put("小叮噹", "Name");
		termTypeMap.put("大雄", "Name");
		
		SpecificTermExtractor extractor = new SpecificTermExtractor(termTypeMap);
		
		extractor.inputDocument(content);
		extractor.extract();
		
		for(SemanticEntity entity : extractor.getWeightList()){
			System.out.println("(" +entity.type.name() + ":" + entity.content + "|score:"+entity.score+"|index:"+entity.index_Position+")");
		}
	}

}
