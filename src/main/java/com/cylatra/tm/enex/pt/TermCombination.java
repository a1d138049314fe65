/*
 * Merges scored terms that share trailing characters into combined terms. Each disassemble method
 * threads every non-empty input term, last character first, into a tree of WordLinker maps, marks
 * the node of the term's first character with the term's score, and sums the scores of duplicates.
 * A recursive walk then visits that tree depth first. It uses stringBuilder as the current path
 * and the instance fields as state that spans recursion levels, and it appends results to outs,
 * which the caller receives. The Term and SemanticEntity variants differ only in the element type
 * they read and emit.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.WordLinker;
import com.cylatra.tm.document.WordObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Walk state lives in instance fields, and the disassemble methods reset only outs, so the other
 * fields keep whatever values the previous walk left in them.
 */
public class TermCombination {

	/**
	 * Holds the results of the latest walk. Each of the four walks replaces it before building.
	 */
	private Vector outs = new Vector();
	/**
	 * Holds the characters of the current tree path, root side first, so text built from it lists
	 * an input term's characters from last to first: input "ab" comes out as "ba".
	 */
	private StringBuilder stringBuilder = new StringBuilder();
	/**
	 * Zero means no short term is pending; the walk sets this to the depth of the first scored
	 * node on a path and clears it when that node's subtree is finished.
	 */
	private int  shortTermLevel = INT_ZERO ;          // level  zero 
	/**
	 * Records the depth of the last stored node or of the short term just closed; together with
	 * combineFlag it decides whether the builder is trimmed before the next sibling is appended.
	 */
	private int  preStoreLevel =  INT_ZERO;           // level not store  zero   
	/**
	 * Empty means no short term is pending, and the walk branches on that test throughout.
	 */
	private String tmpShortTerm = STRING_EMPTY ;       // string short   ''
	/**
	 * Holds the keep-long candidate, which is emitted when a new non-substring candidate replaces
	 * it or when the short term closes.
	 */
	private String tmpLongTerm  = STRING_EMPTY ;       // string long    ''
	private float  tmpShortTermScore = 0.0f  ;         // short score   0.0
	/**
	 * Holds the short term's score as first recorded; at close, comparing it with
	 * tmpShortTermScore shows whether any score was added since.
	 */
	private float  shortTermScore  ;                   // short score 
	private float  tmpLongTermScore  = 0.0f  ;         // long score   0.0
	/**
	 * Set only in short-term mode, when the short term's node has children that may absorb it.
	 */
	private boolean combineFlag = false ;              // flag for combine set false
    /**
     * In keep-long mode this is true when the current scored node has exactly one child; such a
     * node replaces the long candidate without emitting the old one.
     */
    private boolean isSubString = false;
    /**
     * Cleared when a longer term absorbed the short term's score, so the close step can skip
     * emitting the short term alone; reset to true after each close.
     */
    private boolean isStoreShort = true; 
	
	
	private static final int INT_ZERO = 0;
	private static final int INT_ONE = 1;
	private static final String STRING_EMPTY = "";


	/**
	 * Builds a suffix tree of the input terms and combines them into a new term vector.
	 * 
	 * @param vector
	 * @param isKeepLongTerm
	 * @param combineThreshold
	 */
	public Vector<Term> disassembleVector(Vector<Term> vector, boolean isKeepLongTerm, double combineThreshold) {
		// Only the result vector is replaced here; the other walk fields are not reset.
		outs = new Vector();
		WordLinker wordLinker;
		
		// Root map whose keys are the last characters of the input terms.
		HashMap<Character, WordLinker> wordMap = new HashMap<Character, WordLinker>();
		HashMap<Character, WordLinker> nextWordPointer;
		// iterating inputs
		for (Term t : vector) {
            String term = t.content;
            float score = t.score;
			
			
			// Empty content gives an empty array, so such a term adds no node.
			char[] charArray = term.toCharArray();
			nextWordPointer = wordMap;

			// loop from last char to the first char
			for (int i = charArray.length - 1; i >= 0; i--) {
				// get the WordLinker in wordMap
				WordLinker thisWordLinker = nextWordPointer.get(charArray[i]);

				// Every character except the first only extends the path, with score 0 on new
				// nodes; an existing node keeps its score, so a shorter term that ends there stays
				// marked.
				if (i > 0) {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], 0);
						wordLinker = new WordLinker(wordObject);

						// A new linker gets an empty child map, so the descent just below always
						// finds a map.
						if (wordLinker.getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							wordLinker.addNextWord(nextWord);
						}
						nextWordPointer.put(charArray[i], wordLinker);
					}
					nextWordPointer = nextWordPointer.get(charArray[i]).getNextWord();
				} else {
					// The first character ends the reversed path, so its node carries the term's
					// score.
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], score);
						wordLinker = new WordLinker(wordObject);

						nextWordPointer.put(charArray[i], wordLinker);

						// Terminal nodes also get a child map, so a longer term sharing this
						// suffix can pass through them later and the walk can call size() on them.
						if (nextWordPointer.get(charArray[i]).getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							nextWordPointer.get(charArray[i]).addNextWord(nextWord);
						}
					} else {
						// The node already exists, either from a duplicate or as an inner node of
						// a longer term. For example, "xab" leaves 'a' at score 0; a later "ab"
						// scored 2 raises it to 2, and a second "ab" scored 3 raises it to 5.
						WordObject wordObject = nextWordPointer
								.get(charArray[i])
								.getThisWord();
						wordObject.addScore(score);
					}
				}
			}
		}

		// start combining
		combineWordMap(wordMap, INT_ONE, isKeepLongTerm, combineThreshold);

		return outs;
	}

	/**
	 * Performs the same tree build and the same walk as disassembleVector, character for
	 * character.
	 */
	public Vector<Term> reverseDisassembleVector(Vector<Term> vector,
			boolean isKeepLongTerm, double combineThreshold) {
		outs = new Vector();
		WordLinker wordLinker;
		HashMap<Character, WordLinker> wordMap = new HashMap<Character, WordLinker>();
		HashMap<Character, WordLinker> nextWordPointer;
		// iterating inputs
		for (Term t : vector) {

            String term = t.content;
            float score = t.score;

			char[] charArray = term.toCharArray();
			nextWordPointer = wordMap;

			// loop from last char to the first char
			for (int i = charArray.length - 1; i >= 0; i--) {
				// get the WordLinker in wordMap
				WordLinker thisWordLinker = nextWordPointer.get(charArray[i]);

				if (i > 0) {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], 0);
						wordLinker = new WordLinker(wordObject);

						if (wordLinker.getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							wordLinker.addNextWord(nextWord);
						}
						nextWordPointer.put(charArray[i], wordLinker);
					}
					nextWordPointer = nextWordPointer.get(charArray[i])
							.getNextWord();
				} else {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i],
								score);
						wordLinker = new WordLinker(wordObject);

						nextWordPointer.put(charArray[i], wordLinker);

						if (nextWordPointer.get(charArray[i]).getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							nextWordPointer.get(charArray[i]).addNextWord(
									nextWord);
						}
					} else {
						WordObject wordObject = nextWordPointer
								.get(charArray[i]).getThisWord();
						wordObject.addScore(score);
					}
				}
			}
		}

		// start combining
		combineWordMap(wordMap, INT_ONE, isKeepLongTerm, combineThreshold);

		return outs;
	}

	/**
	 * 
	 * @param wordMap
	 * @param level
	 *            depth of the whole map; shortest levelled number always one
	 */
	private void combineWordMap(HashMap<Character, WordLinker> wordMap,
			int level, boolean isKeepLongTerm, double combineThreshold) {

		// HashMap iteration order is unspecified, so the order of siblings, and with it the order
		// of emitted terms, follows the hashing of the characters.
		Set<Map.Entry<Character, WordLinker>> set = wordMap.entrySet();
		Iterator<Map.Entry<Character, WordLinker>> iterator = set.iterator();

		while (iterator.hasNext()) {
			Map.Entry<Character, WordLinker> entry = iterator
					.next();
			WordLinker wordLinker = entry.getValue();
				//if canbe combined
			if (level <= shortTermLevel && shortTermLevel > INT_ZERO && combineFlag) {
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
				  shortTermLevel = INT_ZERO;
				  combineFlag = false;
			}else if(level <  preStoreLevel && ! combineFlag || tmpShortTerm.equals(STRING_EMPTY)){
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
				  preStoreLevel = shortTermLevel; 
				  if(! isKeepLongTerm) {
				   shortTermLevel = INT_ZERO ;
				  }
				  combineFlag = false; 
			}else if(! tmpShortTerm.equals(STRING_EMPTY) && stringBuilder.length() >= level) {
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
			}
			// The builder now ends with this node's character.
			stringBuilder.append(wordLinker.getThisWord().getWord());
			
			// this word should be in current term
			if (wordLinker.getThisWord().getScore() > 0) {
				//set isSubstring
				if(isKeepLongTerm){
				// Reached only for nodes with a positive score, where an input term ends; this
				// also keeps every divisor below positive.
				if (wordLinker.getNextWord().size() == 1) {
					isSubString = true;
                }else {
                 	isSubString = false;
                }
			   }
			   //if not shortterm
				if (tmpShortTerm.equals(STRING_EMPTY) && level != shortTermLevel && shortTermLevel == INT_ZERO){
					shortTermLevel =  level; 
					tmpShortTerm = stringBuilder.toString();
					tmpShortTermScore = wordLinker.getThisWord().getScore();
					shortTermScore = wordLinker.getThisWord().getScore();
					if(wordLinker.getNextWord().size() > 0 && !isKeepLongTerm)
					combineFlag = true;
				}else if (tmpShortTerm.equals(STRING_EMPTY) && shortTermLevel > 0) {
					outs.add(new Term(stringBuilder.toString(), wordLinker.getThisWord().getScore()));
					preStoreLevel = level;	
				}else if(! tmpShortTerm.equals(STRING_EMPTY) && ! isKeepLongTerm){
					// The ratio lies in [threshold, 1] only when the longer term scores at least
					// as much as the short one. For example, with short score 2, threshold 0.5 and
					// long score 4, the ratio is 0.5, so the long text is stored with 6. With long
					// score 1 the ratio is 2, so the short term's score rises to 3 instead.
					if (tmpShortTermScore/wordLinker.getThisWord().getScore() >= combineThreshold && tmpShortTermScore/wordLinker.getThisWord().getScore() <= 1) {
	                       outs.add(new Term(stringBuilder.toString(), wordLinker.getThisWord().getScore() + tmpShortTermScore));
		                    isStoreShort = false;
						 }else { tmpShortTermScore = tmpShortTermScore + wordLinker.getThisWord().getScore();
						 }
					preStoreLevel = level;
				}else if(!tmpShortTerm.equals(STRING_EMPTY) && isKeepLongTerm ){
		    		// Keep-long mode: a deeper term scoring at least the short term may become the
		    		// long candidate.
		    		if (wordLinker.getThisWord().getScore() >= tmpShortTermScore) {
		    			if(!isSubString){
		    				// A ratio of 0 means no candidate exists yet. For example, with
		    				// threshold 0.5 and candidate score 3, a node scoring 4 gives 0.75, so
		    				// the old candidate is stored with 3 and the new one takes its place.
		    				// A node scoring 3 gives a ratio of 1 and is stored directly.
		    				if ((tmpLongTermScore/wordLinker.getThisWord().getScore() >= combineThreshold || tmpLongTermScore/wordLinker.getThisWord().getScore() == 0) && tmpLongTermScore/wordLinker.getThisWord().getScore() < 1) {
		                        if(tmpLongTerm.length() > 0) {
		                     	 outs.add(new Term(tmpLongTerm, tmpLongTermScore));
			                    tmpLongTermScore = wordLinker.getThisWord().getScore();
		    					tmpLongTerm =stringBuilder.toString();         
				                         
		    				 }else{
		    					 tmpLongTermScore = wordLinker.getThisWord().getScore();
		    					 tmpLongTerm = stringBuilder.toString();
		    				  }
		    				 }else {
		                         outs.add(new Term(stringBuilder.toString(), wordLinker.getThisWord().getScore()));
		                         }
		    				preStoreLevel = level;
		    			}else{
		    				  // A single-child node replaces the candidate without emitting the
		    				  // old one, since the path continues through it.
		    				  tmpLongTerm = stringBuilder.toString();
	    					  tmpLongTermScore = wordLinker.getThisWord().getScore();
		    			}
		    		}else { //score less word
		                // A term scoring below the short term is stored on its own.
		                outs.add(new Term(stringBuilder.toString(), wordLinker.getThisWord().getScore()));
		                preStoreLevel = level;
		               }
				}
			}

			// go to next level
			if (wordLinker.getNextWord().size() > INT_ZERO) {
				// The recursion shares every state field, so what a subtree leaves in them is what
				// the next sibling sees.
				combineWordMap(wordLinker.getNextWord(), level + INT_ONE,
						isKeepLongTerm, combineThreshold);
			} else {
				// delete the last char
				if (stringBuilder.length() > level - INT_ONE) {
					stringBuilder.deleteCharAt(level - INT_ONE);
				}
			}
	
			//end of short term
			if(level == shortTermLevel && !  tmpShortTerm.equals(STRING_EMPTY) ){
				if(isKeepLongTerm  && tmpLongTermScore !=   0.0f) {
		    		// The candidate text is stored with the short and candidate scores summed, and
		    		// the short term itself is not stored: short 2 with candidate 5 yields the
		    		// candidate with 7.
		    		tmpShortTermScore += tmpLongTermScore;
		    		outs.add(new Term(tmpLongTerm, tmpShortTermScore));
				        
		    		tmpLongTermScore = 0.0f;
		    		tmpLongTerm = STRING_EMPTY;
		    	}else if(!isStoreShort &&  shortTermScore == tmpShortTermScore){
		    		isStoreShort = true;
		    	}else{
		                   // Stores the short term with its accumulated score, for example 2 plus
		                   // a rejected 1 giving 3.
		                   outs.add(new Term(tmpShortTerm, tmpShortTermScore));
		       }
		    	// The builder is trimmed and the short-term state cleared, so the next path starts
		    	// fresh.
		    	while(stringBuilder.length() >= level) {
		               stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		           }
				tmpShortTerm = STRING_EMPTY;
			    tmpShortTermScore = 0.0f;
				preStoreLevel = level;
				shortTermLevel = INT_ZERO;
				isStoreShort = true;
			}
				
		}
	}

	/**
	 * Builds the same reversed-character tree as disassembleVector, reading the content and score
	 * of each SemanticEntity.
	 */
	public Vector<SemanticEntity> disassembleSemanticEntityVector(Vector<SemanticEntity> vector, boolean isKeepLongTerm, double combineThreshold) {
		outs = new Vector();
		WordLinker wordLinker;
		
		HashMap<Character, WordLinker> wordMap = new HashMap<Character, WordLinker>();
		HashMap<Character, WordLinker> nextWordPointer;
		// iterating inputs
		for (SemanticEntity t : vector) {
            String term = t.content;
            float score = t.score;
			
			
			char[] charArray = term.toCharArray();
			nextWordPointer = wordMap;

			// loop from last char to the first char
			for (int i = charArray.length - 1; i >= 0; i--) {
				// get the WordLinker in wordMap
				WordLinker thisWordLinker = nextWordPointer.get(charArray[i]);

				if (i > 0) {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], 0);
						wordLinker = new WordLinker(wordObject);

						if (wordLinker.getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							wordLinker.addNextWord(nextWord);
						}
						nextWordPointer.put(charArray[i], wordLinker);
					}
					nextWordPointer = nextWordPointer.get(charArray[i]).getNextWord();
				} else {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], score);
						wordLinker = new WordLinker(wordObject);

						nextWordPointer.put(charArray[i], wordLinker);

						if (nextWordPointer.get(charArray[i]).getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							nextWordPointer.get(charArray[i]).addNextWord(nextWord);
						}
					} else {
						WordObject wordObject = nextWordPointer
								.get(charArray[i])
								.getThisWord();
						wordObject.addScore(score);
					}
				}
			}
		}

		// start combining
		combineSemanticEntityWordMap(wordMap, INT_ONE, isKeepLongTerm, combineThreshold);

		return outs;
	}

	/**
	 * Performs the same tree build and walk as disassembleSemanticEntityVector.
	 */
	public Vector<SemanticEntity> reversedisassembleSemanticEntityVector(Vector<SemanticEntity> vector,
			boolean isKeepLongTerm, double combineThreshold) {
		outs = new Vector();
		WordLinker wordLinker;
		HashMap<Character, WordLinker> wordMap = new HashMap<Character, WordLinker>();
		HashMap<Character, WordLinker> nextWordPointer;
		// iterating inputs
		for (SemanticEntity t : vector) {

            String term = t.content;
            float score = t.score;

			char[] charArray = term.toCharArray();
			nextWordPointer = wordMap;

			// loop from last char to the first char
			for (int i = charArray.length - 1; i >= 0; i--) {
				// get the WordLinker in wordMap
				WordLinker thisWordLinker = nextWordPointer.get(charArray[i]);

				if (i > 0) {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i], 0);
						wordLinker = new WordLinker(wordObject);

						if (wordLinker.getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							wordLinker.addNextWord(nextWord);
						}
						nextWordPointer.put(charArray[i], wordLinker);
					}
					nextWordPointer = nextWordPointer.get(charArray[i])
							.getNextWord();
				} else {
					if (thisWordLinker == null) {
						WordObject wordObject = new WordObject(charArray[i],
								score);
						wordLinker = new WordLinker(wordObject);

						nextWordPointer.put(charArray[i], wordLinker);

						if (nextWordPointer.get(charArray[i]).getNextWord() == null) {
							HashMap<Character, WordLinker> nextWord = new HashMap<Character, WordLinker>();
							nextWordPointer.get(charArray[i]).addNextWord(
									nextWord);
						}
					} else {
						WordObject wordObject = nextWordPointer
								.get(charArray[i]).getThisWord();
						wordObject.addScore(score);
					}
				}
			}
		}

		// start combining
		combineSemanticEntityWordMap(wordMap, INT_ONE, isKeepLongTerm, combineThreshold);

		return outs;
	}

	/**
	 * 
	 * @param wordMap
	 * @param level
	 *            depth of the whole map; shortest levelled number always one
	 */
	private void combineSemanticEntityWordMap(HashMap<Character, WordLinker> wordMap,
			int level, boolean isKeepLongTerm, double combineThreshold) {

		// Follows the same walk as combineWordMap over the same shared fields, but emits
		// SemanticEntity values typed SemanticType.Term.
		Set<Map.Entry<Character, WordLinker>> set = wordMap.entrySet();
		Iterator<Map.Entry<Character, WordLinker>> iterator = set.iterator();

		while (iterator.hasNext()) {
			Map.Entry<Character, WordLinker> entry = iterator
					.next();
			WordLinker wordLinker = entry.getValue();
				//if canbe combined
			if (level <= shortTermLevel && shortTermLevel > INT_ZERO && combineFlag) {
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
				  shortTermLevel = INT_ZERO;
				  combineFlag = false;
			}else if(level <  preStoreLevel && ! combineFlag || tmpShortTerm.equals(STRING_EMPTY)){
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
				  preStoreLevel = shortTermLevel; 
				  if(! isKeepLongTerm) {
				   shortTermLevel = INT_ZERO ;
				  }
				  combineFlag = false; 
			}else if(! tmpShortTerm.equals(STRING_EMPTY) && stringBuilder.length() >= level) {
				  while(stringBuilder.length() >= level) {
					  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				  }
			}
			stringBuilder.append(wordLinker.getThisWord().getWord());
			
			// this word should be in current term
			if (wordLinker.getThisWord().getScore() > 0) {
				//set isSubstring
				if(isKeepLongTerm){
				if (wordLinker.getNextWord().size() == 1) {
					isSubString = true;
                }else {
                 	isSubString = false;
                }
			   }
			   //if not shortterm
				if (tmpShortTerm.equals(STRING_EMPTY) && level != shortTermLevel && shortTermLevel == INT_ZERO){
					shortTermLevel =  level; 
					tmpShortTerm = stringBuilder.toString();
					tmpShortTermScore = wordLinker.getThisWord().getScore();
					shortTermScore = wordLinker.getThisWord().getScore();
					if(wordLinker.getNextWord().size() > 0 && !isKeepLongTerm)
					combineFlag = true;
				}else if (tmpShortTerm.equals(STRING_EMPTY) && shortTermLevel > 0) {
					// Mirrors the direct-store branch of combineWordMap.
					outs.add(new SemanticEntity(stringBuilder.toString(), wordLinker.getThisWord().getScore(), SemanticType.Term));
					preStoreLevel = level;	
				}else if(! tmpShortTerm.equals(STRING_EMPTY) && ! isKeepLongTerm){
					// The same ratio test as in combineWordMap: a longer term scoring at least the
					// short one absorbs it when the ratio reaches the threshold.
					if (tmpShortTermScore/wordLinker.getThisWord().getScore() >= combineThreshold && tmpShortTermScore/wordLinker.getThisWord().getScore() <= 1) {
	                       outs.add(new SemanticEntity(stringBuilder.toString(), wordLinker.getThisWord().getScore() + tmpShortTermScore, SemanticType.Term));
		                    isStoreShort = false;
						 }else { tmpShortTermScore = tmpShortTermScore + wordLinker.getThisWord().getScore();
						 }
					preStoreLevel = level;
				}else if(!tmpShortTerm.equals(STRING_EMPTY) && isKeepLongTerm ){
		    		if (wordLinker.getThisWord().getScore() >= tmpShortTermScore) {
		    			if(!isSubString){
		    				// A ratio of 0 means no long candidate exists yet; the previous
		    				// candidate is stored only when one exists.
		    				if ((tmpLongTermScore/wordLinker.getThisWord().getScore() >= combineThreshold || tmpLongTermScore/wordLinker.getThisWord().getScore() == 0) && tmpLongTermScore/wordLinker.getThisWord().getScore() < 1) {
		                        if(tmpLongTerm.length() > 0) {
		                     	 outs.add(new SemanticEntity(tmpLongTerm, tmpLongTermScore, SemanticType.Term));
			                    tmpLongTermScore = wordLinker.getThisWord().getScore();
		    					tmpLongTerm =stringBuilder.toString();         
				                         
		    				 }else{
		    					 tmpLongTermScore = wordLinker.getThisWord().getScore();
		    					 tmpLongTerm = stringBuilder.toString();
		    				  }
		    				 }else {
		                         outs.add(new SemanticEntity(stringBuilder.toString(), wordLinker.getThisWord().getScore(), SemanticType.Term));
		                         }
		    				preStoreLevel = level;
		    			}else{
		    				  tmpLongTerm = stringBuilder.toString();
	    					  tmpLongTermScore = wordLinker.getThisWord().getScore();
		    			}
		    		}else { //score less word
		                outs.add(new SemanticEntity(stringBuilder.toString(), wordLinker.getThisWord().getScore(), SemanticType.Term));
		                preStoreLevel = level;
		               }
				}
			}

			// go to next level
			if (wordLinker.getNextWord().size() > INT_ZERO) {
				combineSemanticEntityWordMap(wordLinker.getNextWord(), level + INT_ONE,
						isKeepLongTerm, combineThreshold);
			} else {
				// delete the last char
				if (stringBuilder.length() > level - INT_ONE) {
					stringBuilder.deleteCharAt(level - INT_ONE);
				}
			}
	
			//end of short term
			if(level == shortTermLevel && !  tmpShortTerm.equals(STRING_EMPTY) ){
				// The keep-long close stores the candidate with both scores summed instead of the
				// short term.
				if(isKeepLongTerm  && tmpLongTermScore !=   0.0f) {
		    		tmpShortTermScore += tmpLongTermScore;
		    		outs.add(new SemanticEntity(tmpLongTerm, tmpShortTermScore, SemanticType.Term));
				        
		    		tmpLongTermScore = 0.0f;
		    		tmpLongTerm = STRING_EMPTY;
		    	}else if(!isStoreShort &&  shortTermScore == tmpShortTermScore){
		    		isStoreShort = true;
		    	}else{
		                   outs.add(new SemanticEntity(tmpShortTerm, tmpShortTermScore, SemanticType.Term));
		       }
		    	while(stringBuilder.length() >= level) {
		               stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		           }
				tmpShortTerm = STRING_EMPTY;
			    tmpShortTermScore = 0.0f;
				preStoreLevel = level;
				shortTermLevel = INT_ZERO;
				isStoreShort = true;
			}
				
		}
	}




	/**
	 * Folds entries whose text equals or contains another's into one entry, moving the dropped
	 * entry's score onto the survivor; keepLongTermMode decides whether the longer or the shorter
	 * text survives, and verboseMode prints each deletion.
	 */
	private Vector deleteTermVector(Vector term, boolean keepLongTermMode , boolean verboseMode ){
	      Vector result = new Vector();
	      // Vector.clone copies only element references, so score updates reach the caller's
	      // entities, while blanking slots leaves the caller's vector unchanged.
	      Vector r1 = (Vector)term.clone();
	      // Both names refer to one vector, so blanking through either one is seen by both loops.
	      Vector r2 = r1;
	      SemanticEntity t1,t2;
	      String a,b;
	      
	      int i,j;
	      
	      for (i = 0; i < r1.size(); i++)
	         for (j = 0; j < r2.size(); j++)
	         {
	            // Elements are re-read on each inner pass, so once slot i is blanked its empty
	            // content makes the length check skip every remaining pair for it.
	            t1 = (SemanticEntity)r1.elementAt(i);
	            t2 = (SemanticEntity)r2.elementAt(j);
	            a = t1.content;
	            b = t2.content;
	            // Blanked slots hold empty text and are never merged again.
	            if ((i != j) && (a.length() > 0) && (b.length() > 0))
	            {
	               // Equal texts keep the j entry; for example two "ab" entries scored 1 and 2
	               // leave one with 3.
	               if (a.equals(b))
	               {
	                  t2.score += t1.score;
	                  r1.setElementAt(new Term("",0),i);
	               }
	               else
	                  if (((a.length() > b.length()) &&
	                      (a.startsWith(b) || a.endsWith(b) || a.indexOf(b) != -1)))
	                  {
	                     // Here a contains b. In keep-long mode the shorter b is dropped, so "abc"
	                     // absorbs "ab"; otherwise "ab" absorbs "abc".
	                     if (keepLongTermMode)
	                     {
	                        if (verboseMode)
	                        System.out.println(a+" > "+b+" -> delete "+ b);
	                        t1.score += t2.score;
	                        r2.setElementAt(new Term ("",0),j);
	                     }
	                     else
	                     {
	                        if (verboseMode)
	                        System.out.println(a+" > "+b+" -> delete "+ a);
	                        t2.score += t1.score;
	                        r1.setElementAt(new Term ("",0),i);
	                     }
	                  }
	                  else
	                     if (((a.length() < b.length()) &&
	                         (b.startsWith(a) || b.endsWith(a) || b.indexOf(a) != -1)))
	                     {
	                     	// Here b contains a, the mirror case: in keep-long mode a is dropped
	                     	// into b, otherwise b is dropped into a.
	                     	if (keepLongTermMode)
	                        {
	                           if (verboseMode) 
	                           System.out.println(a+" < "+b+" -> delete "+a);
	                           t2.score += t1.score;
	                           r1.setElementAt(new Term("",0),i);
	                        }
	                        else
	                        {
	                           if (verboseMode)
	                           System.out.println(a+" < "+b+" -> delete "+b);
	                           t1.score += t2.score;
	                           r2.setElementAt(new Term("",0),j);
	                        }                                              
	                     }
	            }
	         }
	         // Only entries with non-empty text are copied to the result.
	         for (i = 0; i < r1.size(); i++)
	         {
	            a = ((SemanticEntity)r1.elementAt(i)).content;
	            if (!a.equals(""))
	            result.addElement(r1.elementAt(i));
	         }
	       
	      return result;
	   }

}
