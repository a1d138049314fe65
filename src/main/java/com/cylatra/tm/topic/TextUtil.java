/*
 * Splits text into sentences and finds sentiment terms together with the reverse and degree words
 * in front of them. A static initialiser loads three word lists (degree, reverse and exclusive
 * reverse) into radix trees from serialized resources, and the add...BwList methods later edit
 * those trees. toSentences cuts a paragraph at punctuation within length bounds.
 * countSentimentTermOccurrence finds a caller's terms in the text, masks the text before each hit
 * with removeReverseNoiseTerm, and groups hits by whether an odd or even number of reverse words
 * precede them. taggedDocument extends per-character P/N/X tags over whole sentiment words.
 */
package com.cylatra.tm.topic;

import com.googlecode.concurrenttrees.radix.node.concrete.SmartArrayBasedNodeFactory;
import com.googlecode.concurrenttrees.radix.node.concrete.voidvalue.VoidValue;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.cylatra.tm.util.ObjectIO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {


    /**
     * Marks used by toSentences: CUT_POINT ends a sentence and WORD is ordinary text. SYMBOL marks
     * a cut that was merged away, and its value -1 is also reused as the count of a Site absorbed
     * into its neighbour.
     */
    final static short CharCode_SYMBOL = -1;
    final static short CharCode_CUT_POINT = 0;
    final static short CharCode_WORD = 1;
    /**
     * CutChar always ends a sentence, while optCutChar ends one only when the current length lies
     * strictly between the caller's minimum and maximum.
     */
    final static HashSet<Character> CutChar = new HashSet<Character>();
    final static HashSet<Character> optCutChar = new HashSet<Character>();
    final static int REVERSE_SIZE = 6;
    /**
     * taggedDocument tries windows of up to WINDOW_SIZE-1 characters and pads the list by
     * WINDOW_SIZE so those windows stay in range.
     */
    final static int WINDOW_SIZE = 10;

    static ConcurrentInvertedRadixTree<VoidValue> degreeWordRadixTree;
    static ConcurrentInvertedRadixTree<VoidValue> reverseWordRadixTree;
    static ConcurrentInvertedRadixTree<VoidValue> exclusiveReverseWordRadixTree;
    /**
     * Clause separators: removeReverseNoiseTerm masks everything up to the last one, so reverse
     * words in an earlier clause are not counted.
     */
    static Pattern separatorPattern = Pattern.compile("！|？|。|；|!|\\?|;|～|，|,|~");

    static {

        CutChar.add('。');
        CutChar.add('!');
        CutChar.add('！');
        CutChar.add(';');
        CutChar.add('；');
        CutChar.add('?');
        CutChar.add('？');
        CutChar.add('\u3000');

        optCutChar.add(',');
        optCutChar.add('，');
        optCutChar.add('-');
        optCutChar.add('~');
        optCutChar.add('?');
        optCutChar.add(' ');
        optCutChar.add('.');

        // On a read failure only a message is printed, and the trees keep whatever entries were
        // added before it.
        try {
            degreeWordRadixTree = new ConcurrentInvertedRadixTree<VoidValue>(new SmartArrayBasedNodeFactory());
            reverseWordRadixTree = new ConcurrentInvertedRadixTree<VoidValue>(new SmartArrayBasedNodeFactory());
            exclusiveReverseWordRadixTree = new ConcurrentInvertedRadixTree<VoidValue>(new SmartArrayBasedNodeFactory());
            ObjectIO<LinkedHashSet<String>> io = new ObjectIO<LinkedHashSet<String>>();
            LinkedHashSet<String> termSet = io.readObjectFromInputStream(TextUtil.class.getResourceAsStream("/com/cylatra/tm/topic/obj/SentimentDegree.obj"));
            for (String word : termSet) {
                degreeWordRadixTree.put(word, VoidValue.SINGLETON);
            }
            termSet = io.readObjectFromInputStream(TextUtil.class.getResourceAsStream("/com/cylatra/tm/topic/obj/SentimentReverse.obj"));
            for (String word : termSet) {
                reverseWordRadixTree.put(word, VoidValue.SINGLETON);
            }
            termSet = io.readObjectFromInputStream(TextUtil.class.getResourceAsStream("/com/cylatra/tm/topic/obj/SentimentExclusiveReverse.obj"));
            for (String word : termSet) {
                exclusiveReverseWordRadixTree.put(word, VoidValue.SINGLETON);
            }

        }catch(IOException ex){
            System.out.println("Load Topic Reverse-Object, ExclusiveReverse-Object, Degree-Object Failed");
        }
    }

    static class Site{
        /**
         * Index of the segment's last character and the segment's length, so the segment spans
         * index-count+1 through index.
         */
        int index;
        int count;
        double score_Cov;
        double score_Hit;

        public Site(int index, int count){
            this.index = index;
            this.count = count;
        }

        public Site(int index, int count, double score_Cov, double score_Hit){
            this.index = index;
            this.count = count;
            this.score_Cov = score_Cov;
            this.score_Hit = score_Hit;
        }
    }


    /**
     * A value of 0 removes the word from the tree and any other value adds it; the two methods
     * below apply the same rule to their own trees.
     */
    public static void addDegreeWordBwList(Map<String,Integer> bwList){
        for(Map.Entry<String,Integer> entry:bwList.entrySet()){
            if(entry.getValue() == 0){
                degreeWordRadixTree.remove(entry.getKey());
            }else{
                degreeWordRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
            }
        }

    }

    public static void addReverseWordBwList(Map<String,Integer> bwList){
        for(Map.Entry<String,Integer> entry:bwList.entrySet()){
            if(entry.getValue() == 0){
                reverseWordRadixTree.remove(entry.getKey());
            }else{
                reverseWordRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
            }
        }
    }

    public static void addExclusiveReverseWordBwList(Map<String,Integer> bwList){
        for(Map.Entry<String,Integer> entry:bwList.entrySet()){
            if(entry.getValue() == 0){
                exclusiveReverseWordRadixTree.remove(entry.getKey());
            }else{
                exclusiveReverseWordRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
            }
        }

    }


    /**
     * True only if every character is an ASCII letter, space, hyphen or period, so an empty string
     * also passes.
     */
    public static boolean isEnglishTerm(String word){
        char[] chars = word.toCharArray();
        for(int i=0;i<chars.length;i++){
            char c = chars[i];
            if((c<97||c>122)&&(c<65||c>90)&&(c!=' ')&&(c!='-')&&(c!='.')){
                return false;
            }
        }
        return true;
    }

    public static boolean isContainTerm(String term, String content){
        // English terms are compiled as a regular expression and matched ignoring case; other
        // terms need an exact substring match.
        if(isEnglishTerm(term)) {
            return Pattern.compile(term, Pattern.CASE_INSENSITIVE).matcher(content).find();
        }
        else{
            return content.contains(term);
        }
    }

    /**
     * Example with min 2 and max 10: in "你好，今天。" the comma arrives at length 3 and cuts, then the
     * full stop cuts again, giving "你好，" and "今天。". Text left after the last cut becomes its own
     * sentence.
     */
    public static ArrayList<String> toSentences(String paragraph, int minSentenceLength, int maxSentenceLength){
        char[] chars = paragraph.toCharArray();
        short[] mark = new short[chars.length];
        LinkedList<Site> SiteInfo = new LinkedList<Site>();
        int i, count = 0;
        for(i=0;i<chars.length;i++){
            char c = chars[i];
            count++;
            if(CutChar.contains(c)){
                //merge with a cut point directly before this one
                if(i > 0 && mark[i-1] == CharCode_CUT_POINT){
                    Site pre = SiteInfo.removeLast();
                    mark[i-1] = CharCode_SYMBOL;
                    count += pre.count;
                }
                mark[i] = CharCode_CUT_POINT;
                SiteInfo.add(new Site(i,count));
                count = 0;
            }else if(optCutChar.contains(c)&&count>minSentenceLength&&count<maxSentenceLength){
                // An optional cut character whose neighbours form an English-like three-character
                // string, such as "e.g", stays inside the sentence.
                if(i>0&&i<chars.length-1&&isEnglishTerm(String.copyValueOf(chars,i-1,3))){
                    mark[i] = CharCode_WORD;
                }else {
                    mark[i] = CharCode_CUT_POINT;
                    SiteInfo.add(new Site(i, count));
                    count = 0;
                }
            }else if(count>=maxSentenceLength){
                mark[i] = CharCode_CUT_POINT;
                SiteInfo.add(new Site(i,count));
                count = 0;
            }else{
                mark[i] = CharCode_WORD;
            }
        }
        if(count>0){
            SiteInfo.add(new Site(chars.length-1,count));
        }
        // Two adjacent sites both shorter than the minimum merge into the later one, and the
        // earlier one gets count -1 so the output loop skips it. Because the merged count carries
        // forward, a run of short pieces keeps chaining until it reaches the minimum.
        for(i=1;i<SiteInfo.size();i++){
            if(SiteInfo.get(i).count<minSentenceLength&&SiteInfo.get(i-1).count<minSentenceLength){
                mark[SiteInfo.get(i-1).index] = CharCode_SYMBOL;
                SiteInfo.get(i).count += SiteInfo.get(i-1).count;
                SiteInfo.get(i-1).count = CharCode_SYMBOL;
            }
        }
        ArrayList<String> sentList = new ArrayList<String>();
        for(Site site:SiteInfo){
            if(site.count<0){
                continue;
            }
            String sent = new String(Arrays.copyOfRange(chars,site.index-site.count+1,site.index+1));
            sentList.add(sent);
        }
        return sentList;
    }

    /**
     * Returns two maps keyed by the prefix text, a tab, then the term. Index 0 holds hits preceded
     * by an even number of reverse words (including none), and index 1 those with an odd number.
     * termSet ensures each distinct term is scanned across the content only once.
     */
    public static ArrayList<HashMap<String,SentimentEntity>>  countSentimentTermOccurrence(ConcurrentInvertedRadixTree<VoidValue> termRadixTree , ConcurrentInvertedRadixTree<VoidValue> anotherTermRadixTree , String content){
        HashSet<String> termSet = new HashSet<String>();
        ArrayList<HashMap<String,SentimentEntity>> sentimentTermOccurrence = new ArrayList<HashMap<String, SentimentEntity>>();
        for(int i = 0;i<2;i++){
            HashMap<String,SentimentEntity> sentimentMap = new HashMap<String, SentimentEntity>();
            sentimentTermOccurrence.add(sentimentMap);
        }
        for (CharSequence term : termRadixTree.getKeysContainedIn(content)) {
            if (!termSet.contains(term.toString())) {
                termSet.add(term.toString());
                Pattern sentimentWordPattern = Pattern.compile(term.toString());
                Matcher sentimentWordMatcher = sentimentWordPattern.matcher(content);
                while (sentimentWordMatcher.find()) {
                    SentimentEntity entity = new SentimentEntity();
                    entity.setSentimentTerm(term.toString());
                    int termStartIndex = sentimentWordMatcher.start();

                    // The look-back window covers up to REVERSE_SIZE characters ending just before
                    // the term, and preRawContent keeps an unmasked copy for building reverseTerm.
                    int startIndex = sentimentWordMatcher.start() - REVERSE_SIZE >= 0 ? sentimentWordMatcher.start() - REVERSE_SIZE : 0;
                    int endIndex = sentimentWordMatcher.start() >= 0 ? sentimentWordMatcher.start() : 0;
                    String preContent = content.substring(startIndex, endIndex);
                    String preRawContent = content.substring(startIndex, endIndex);

                    // Masking substitutes underscores of equal length, so positions in preContent
                    // still line up with preRawContent and content.
                    preContent = removeReverseNoiseTerm(preContent,termRadixTree,anotherTermRadixTree,entity);
                    int countReverse = 0;
                    String reverseTerm = "";
                    TreeSet<CharSequence> reverseTermSet = new TreeSet<CharSequence>(lengthComparator());

                    // lengthComparator puts longer reverse words first, so the joined alternation
                    // prefers the longer word when several start at the same position.
                    reverseTermSet.addAll(com.googlecode.concurrenttrees.common.Iterables.toSet(reverseWordRadixTree.getKeysContainedIn(preContent)));
                    if(reverseTermSet.size()!=0){
                            Pattern pattern = Pattern.compile(reverseTermSet.toString().replace("[", "").replace("]", "").replace(", ", "|"));
                            Matcher matcher = pattern.matcher(preContent);
                            while (matcher.find()) {
                                countReverse++;

                                // Matches arrive left to right, so only the leftmost one passes
                                // this test. reverseTerm becomes the raw text from that match up
                                // to the term, and termStartIndex moves back to it. Every match
                                // still counts and is recorded.
                                if (preRawContent.length() - matcher.start() > reverseTerm.length()) {
                                    termStartIndex = sentimentWordMatcher.start() - (preRawContent.length() - matcher.start());
                                    reverseTerm = preRawContent.substring(matcher.start(), preRawContent.length());
                                }
                                entity.addAdditionalTerm(SentimentEntity.Type.Reverse,matcher.group());
                            }
                        }
                    boolean isDegreeMatch;
                    // keep absorbing degree words directly in front of the term
                    do{
                        isDegreeMatch = false;
                            // Looks at up to 4 characters before the current start, and a degree
                            // word counts only if it ends exactly there. The loop repeats, so
                            // stacked degree words are absorbed one at a time. Example: if 不
                            // matched in 非常不好 and 非常 is a degree word, the start moves to 0 and
                            // the key 非常不\t好 lands in the odd map.
                            int degreeStartIndex = termStartIndex - 4 >= 0 ? termStartIndex - 4 : 0;
                            for (CharSequence degreeWord : degreeWordRadixTree.getKeysContainedIn(content.substring(degreeStartIndex, termStartIndex))) {
                                if (degreeWord.equals(content.substring(termStartIndex - degreeWord.length(), termStartIndex))) {
                                    isDegreeMatch = true;
                                    termStartIndex -= degreeWord.length();
                                    reverseTerm = degreeWord.toString() + reverseTerm;
                                    entity.addAdditionalTerm(SentimentEntity.Type.Degree,degreeWord.toString());
                                    break;
                                }
                            }
                    }while(isDegreeMatch);
                    HashMap<String, SentimentEntity> sentimentMap;
                    if (countReverse % 2 == 0) {
                        sentimentMap = sentimentTermOccurrence.get(0);
                    } else {
                        sentimentMap = sentimentTermOccurrence.get(1);
                    }
                    // On a repeated key, only the count and the new hit's exclusive reverse words
                    // are merged into the stored entity.
                    if (sentimentMap.containsKey(reverseTerm + "\t" + term)) {
                        SentimentEntity combineEntity = sentimentMap.get(reverseTerm + "\t" + term);
                        combineEntity.setCount(combineEntity.getCount() + 1);

                            if (entity.getAdditionalTermSet(SentimentEntity.Type.ExclusiveReverse) != null) {
                                combineEntity.addAdditionalTermSet(SentimentEntity.Type.ExclusiveReverse, entity.getAdditionalTermSet(SentimentEntity.Type.ExclusiveReverse));
                            }

                    } else {
                        entity.setCount(1);
                        sentimentMap.put(reverseTerm + "\t" + term, entity);
                    }
                }
            }
        }

        return sentimentTermOccurrence;
    }

    /**
     * Masks, in order, everything up to and including each separator, then terms from both trees,
     * then exclusive reverse words, which are also recorded on entity. Example: "不错，没有" becomes
     * "___没有" after the first step.
     */
    private static String removeReverseNoiseTerm(String preContent, ConcurrentInvertedRadixTree<VoidValue> termRadixTree, ConcurrentInvertedRadixTree<VoidValue> anotherTermRadixTree, SentimentEntity entity) {
        Matcher separatorMatcher = separatorPattern.matcher(preContent);
        while(separatorMatcher.find()){
            char[] replaceSentence = new char[separatorMatcher.end()];
            Arrays.fill(replaceSentence, '_');
            preContent = preContent.replace(preContent.substring(0,separatorMatcher.end()),new String(replaceSentence));
        }
        for(CharSequence preTerm:termRadixTree.getKeysContainedIn(preContent)){
            char[] replacement = new char[preTerm.length()];
            Arrays.fill(replacement, '_');
            preContent =preContent.replaceAll(preTerm.toString(), new String(replacement));
        }
        for(CharSequence preTerm:anotherTermRadixTree.getKeysContainedIn(preContent)){
            char[] replacement = new char[preTerm.length()];
            Arrays.fill(replacement, '_');
            preContent =preContent.replaceAll(preTerm.toString(), new String(replacement));
        }
        for(CharSequence exclusiveTerm : exclusiveReverseWordRadixTree.getKeysContainedIn(preContent)){
            char[] replacement = new char[exclusiveTerm.length()];
            Arrays.fill(replacement, '_');
            preContent=preContent.replace(exclusiveTerm.toString(),new String(replacement));
            entity.addAdditionalTerm(SentimentEntity.Type.ExclusiveReverse,exclusiveTerm.toString());
        }
        return preContent;
    }
    /**
     * Each entry of charSequence is "character\ttag" with tag P, N or X, as getTaggedTerm
     * produces. The list is changed in place and returned.
     */
    protected static ArrayList<String> taggedDocument(LinkedHashSet<String> sentimentWord, ArrayList<String> charSequence, String tag){
        for(int i=0;i<WINDOW_SIZE;i++) charSequence.add(" ");
        for(int pi=0;pi<charSequence.size()-WINDOW_SIZE;pi++){
            for(int pj=WINDOW_SIZE-1;pj>0;pj--){
                // isLabeled turns false at an X character, but a character already carrying tag
                // sets it back to true and stops building kw. As a result, only windows that
                // contain an X and no character with tag are relabelled, from 9 characters down to
                // 1.
                boolean isLabeled = true;
                String kw = "";
                for(int k=pi;k<pi+pj;k++){
                    kw+=charSequence.get(k).replaceAll("\t[PNX]", "");
                    if(charSequence.get(k).contains("\tX")){
                        isLabeled = false;
                    }else if(charSequence.get(k).contains("\t"+tag)){
                        isLabeled = true;
                        break;
                    }
                }
                if(sentimentWord.contains(kw) && !isLabeled){
                    for(int l=pi+pj-1;l>=pi;l--){
                        String token = charSequence.get(l);
                        token = token.replaceAll("[X|N|P]",tag);
                        charSequence.set(l,token);
                    }
                }
            }
        }
        for(int i=0;i<WINDOW_SIZE;i++) charSequence.remove(charSequence.size()-1);
        return charSequence;
    }
    /**
     * Orders longer sequences first, and equal lengths in reverse lexicographic order, because the
     * parameters are named in swapped order. A TreeSet using this comparator keeps only one copy
     * of equal strings.
     */
    public static Comparator lengthComparator() {
        return new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence s2, CharSequence s1) {
                if (s1.length() != s2.length()) {
                    return Integer.valueOf(s1.length()).compareTo(s2.length());
                } else {
                    return s1.toString().compareTo(s2.toString());
                }
            }
        };
    }
}
