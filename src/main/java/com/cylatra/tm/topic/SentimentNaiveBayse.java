/*
 * Scores text against a serialized naive Bayes model and marks which characters carry positive or
 * negative sentiment. loadModel must run first, because it fills the table that every other method
 * reads. That table maps category, then term, then presence flag (true for present, false for
 * absent) to a probability, and loadModel also precomputes each category's all-absent product.
 * getScore uses that product to score a text from its 1- to 3-character substrings. getTaggedTerm
 * uses the "pos" and "neg" tables to tag 2- and 3-character terms, resolving overlaps through
 * sortByComparator's order.
 */
package com.cylatra.tm.topic;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentimentNaiveBayse {

    private boolean debug = false;

    private HashMap<String, HashMap<String, HashMap<Boolean,Double>>> featureProbability;
    /**
     * Per category, the product of P(absent) over all model terms, so getScore only has to correct
     * for the terms that actually appear.
     */
    private HashMap<String,Double> totalFalseProb;

    public void loadModel() throws ClassNotFoundException, IOException {
        ObjectInputStream ois=null;
        try {
            ois = new ObjectInputStream(new BufferedInputStream(getClass().getResourceAsStream("/com/cylatra/tm/topic/obj/SentimentNaiveBayse.obj")));
            featureProbability = (HashMap<String, HashMap<String, HashMap<Boolean, Double>>>) ois.readObject();
            ois.close();
        }catch(ClassNotFoundException e){
            // Both failure kinds reach the caller as IOException and differ only in the message.
            throw new IOException("Missing NB Model");
        }catch(IOException e){
            throw new IOException("NB Model I/O Error");
        }
        //Init totalFalseProb
        totalFalseProb = new HashMap<String, Double>();
        for(String category:featureProbability.keySet()){
            double prob = 1.0;
            for(String term:featureProbability.get(category).keySet()){
                prob *= featureProbability.get(category).get(term).get(false);
            }
            totalFalseProb.put(category,prob);
        }
    }

    protected ArrayList<String> getTaggedTerm(String content){
        int[] ngram = {2,3};
        Set<String> contentTermSet = segmantion(ngram, content);
        // Only terms present in the "pos" table are considered, and each of them is then also
        // looked up in "neg".
        Set<String> modelTermSet = featureProbability.get("pos").keySet();

        HashMap<String, Character> termCat = new HashMap<String, Character>();
        HashMap<String, Double> termScore = new HashMap<String, Double>();

        for(String term : contentTermSet){
            if(modelTermSet.contains(term)){
                double posScore = featureProbability.get("pos").get(term).get(true);
                double negScore = featureProbability.get("neg").get(term).get(true);
                // Normalises the two presence probabilities into shares of 1. For example, 0.03
                // and 0.01 give 0.75 and 0.25, so the term is tagged P with score 0.75. If the
                // larger share is 0.51 or less, the term stays untagged.
                double divider = posScore + negScore;
                posScore = posScore / divider;
                negScore = negScore / divider;
                if(posScore > 0.51) {
                    termCat.put(term, 'P');
                    termScore.put(term, posScore);
                }
                else if(negScore > 0.51) {
                    termCat.put(term, 'N');
                    termScore.put(term, negScore);
                }
            }
        }
        // Longest terms come first, so a 3-gram claims its span before the 2-grams inside it can.
        // Within one length, the higher share of the term's own polarity goes first.
        Map<String, Double> sortedTerm = sortByComparator(termScore);
        char[] tagSequence = new char[content.length()];
        for(int i=0;i< tagSequence.length;i++){
            tagSequence[i] = 'X';
        }
        for(String term: sortedTerm.keySet()){
            char currentTag = termCat.get(term);
            // Quoting makes regex metacharacters in the term match literally, and find() visits
            // its non-overlapping occurrences from left to right.
            Pattern p = Pattern.compile(Pattern.quote(term));
            Matcher m = p.matcher(content);
            // skip a match that overlaps an already tagged span
            findex:
            while(m.find()){
                int index = m.start();
                for(int i=index;i< index +term.length();i++){
                    if(tagSequence[i] != 'X'){
                        continue findex;
                    }
                }
                for(int i=index;i< index +term.length();i++){
                    tagSequence[i] = currentTag;
                }
            }
        }
        // Output holds one entry per character: the character, a tab, then its tag, which is P, N
        // or X.
        ArrayList<String> taggedTerm=new ArrayList<String>();
        for(int i=0;i< content.length();i++){
            taggedTerm.add(content.charAt(i)+"\t"+tagSequence[i]);
        }
        return taggedTerm;
    }

    /**
     * Each category's score is divided by the sum over all categories, so the results add up to 1.
     * If every score is zero, the division yields NaN.
     */
    protected Map<String, Double> getScore(String content){
        int[] ngram = {1,2,3};
        Set<String> termSet =segmantion(ngram, content);
        HashMap<String, Double> result = new HashMap<String, Double>();
        for(String category : featureProbability.keySet()){
            // Starting from 10^200 times the all-absent product, each term found in the text swaps
            // its absent factor for its present one. The 10^200 factor keeps the long product
            // representable as a double. Example: 10^200·0.5 with one present term where
            // P(true)=0.2 and P(false)=0.8 becomes 10^200·0.125.
            double score = Math.pow(10,200) * totalFalseProb.get(category);
            for(String term : featureProbability.get(category).keySet()){
                if(termSet.contains(term)) {
                    score = score * featureProbability.get(category).get(term).get(true) / featureProbability.get(category).get(term).get(false);
                }
            }
            if(debug) {
                if (score == 0) {
                    System.out.println("P = ZERO!");
                }
            }
            result.put(category,score);
        }
        double divisor = 0.0;
        for(String cat : result.keySet()){
            divisor += result.get(cat);
        }
        for(String cat : result.keySet()){
            result.put(cat, result.get(cat)/divisor);
        }
        return result;
    }

    /**
     * Collects every substring of each listed length at each start position, skipping lengths that
     * would run past the end. Repeats collapse in the set, and empty content yields an empty set.
     * For "abc" with {1,2}, the result is a, b, c, ab and bc.
     */
    private Set segmantion(int[] ngram, String content){
        HashSet<String> term = new HashSet<String>();
        for(int i=0;i< content.length();i++){
            for(int j=0;j< ngram.length;j++){
                if(i+ ngram[j]<=content.length()){
                    term.add(content.substring(i,i+ ngram[j]));
                }

            }
        }
        return term;
    }

    private static Map<String, Double> sortByComparator(Map<String, Double> unsortMap)
    {

        // Convert Map to List
        List<Map.Entry<String, Double>> list =
                new LinkedList<Map.Entry<String, Double>>(unsortMap.entrySet());

        // Sort by key length descending, then by value descending
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> o1,
                               Map.Entry<String, Double> o2) {
                if(o1.getKey().length() == o2.getKey().length()){
                    // Collections.sort is stable, so entries equal in both length and value keep
                    // the map's original iteration order.
                    return (o2.getValue()).compareTo(o1.getValue());
                }else {
                    return (o2.getKey().length() - o1.getKey().length());
                }
            }
        });

        // Copy sorted entries into an insertion-ordered map
        Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for (Iterator<Map.Entry<String, Double>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, Double> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

}
