/*
 * Finds person, location and organization names in text with a character-level CRF tagger and
 * returns them as scored entities with character offsets. inputDocument normalizes the text one
 * character for one character, splits it at "。", and stores each sentence twice: as a string in
 * docSet and as one-character-per-line CRF input in newDocSet. extract first checks the license,
 * then tags each sentence through the shared pipe and CRF. getResult and convertHash2Vector turn
 * the tagged runs into entities with absolute offsets, which are merged per type, de-duplicated
 * and folded by filterResult into longer entities that contain them. Results land in weightList,
 * which getWeightList and call expose. setLicenseReader and inputDocument must come before
 * extract, and extract consumes the input.
 */
package com.cylatra.tm.enex.nol;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.EntityExtractor;
import com.cylatra.tm.enex.IndexMerger;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * For name entity recognition
 * 
 * It is required a pre-trained model file to initialize an instance
 * 
 */
public class NameEntityExtractor implements EntityExtractor.SubExtractor {
    
    /**
     * Constant true, so extract always calls checkLicense before any tagging.
     */
    final boolean isCheckLicense = true;
    
    /**
     * Must be set through setLicenseReader before extract, or checkLicense throws.
     */
    protected LicenseReader licenseReader = null;

    /**
     * inputDocument writes this in place of removed or masked characters, so sentence strings keep
     * the original length and offsets stay aligned with document.
     */
    private static final char STOP_CHAR = '_'; // replacement for characters that are not part of a word

    /**
     * When true, getResult and filterResult print per-character labels and merge details to
     * standard output.
     */
    boolean debug = false;

    /**
     * Taken from the setting object, so every extractor built from the same setting shares this
     * model and its pipe.
     */
    private CRF crf;
    private Pipe pipe;
    private InstanceList instanceList;

    /**
     * Raw text from inputDocument; filterResult cuts windows from it by absolute offset, which
     * only works because docSet keeps the same character positions.
     */
    private String document;
    /**
     * Normalized sentences whose lengths, summed in order, give each sentence's start offset in
     * document.
     */
    ArrayList<String> docSet = new ArrayList<String>();
    /**
     * CRF input for each sentence, kept at the same index as its docSet entry.
     */
    ArrayList<String> newDocSet = new ArrayList<String>();

    /**
     * Types the caller asked for; getResult skips labels of other types, so an empty set yields no
     * entities at all.
     */
    private HashSet<SemanticType> types = new HashSet<SemanticType>();
    /**
     * extract clears and refills this same object, so a reference returned by getWeightList
     * changes on the next extract.
     */
    private Vector<SemanticEntity> weightList = new Vector<SemanticEntity>();

    private NameEntityExtractorNLPSetting nameEntityExtractorNLPSetting;

    public NameEntityExtractor(NameEntityExtractorNLPSetting ne) {
        nameEntityExtractorNLPSetting = ne;
        crf = ne.crf;
        pipe = crf.getInputPipe();
        // Target processing lets the pipe read the dummy "O" label column written by
        // inputDocument; stopGrowth keeps features unseen in training out of the data alphabet.
        pipe.setTargetProcessing(true);
        pipe.getDataAlphabet().stopGrowth();
    }

    /**
     * Adds to the type filter; duplicates collapse in the set.
     */
    public void addType(SemanticType... semanticTypes) {
        for (SemanticType s : semanticTypes)
            types.add(s);
    }

    /**
     * After this, getResult skips every name, location and organization label until types are
     * added again.
     */
    public void resetType() {
        types.clear();
    }

    @Override
    public void extract() throws Exception {
        // Cleared before the license check, so a failed check leaves an empty result.
        weightList.clear();
        
        // This sits outside the try block, so a LicenseReaderException reaches the caller instead
        // of being printed.
        if(isCheckLicense)
            checkLicense();
        
        // A fresh list per call; each sentence is added, read at index 0 and removed, so the list
        // never holds more than one instance.
        this.instanceList = new InstanceList(pipe);
        int index = 0;
        Vector<SemanticEntity> v = new Vector<SemanticEntity>();
        try {
            for (int number = 0; number < newDocSet.size(); number++) {
                instanceList.addThruPipe(new ArrayIterator(new String[] { newDocSet.get(number) }));
                Instance instance = instanceList.get(0);
                instanceList.remove(0);
                Sequence input = (Sequence) instance.getData();
                Sequence predOutput = crf.transduce(input);
                // index becomes the absolute start of this sentence, the sum of the lengths of
                // earlier docSet entries. Example: sentences of length 12 and 8 start at 0, 12 and
                // 20.
                if (number > 0)
                    index += docSet.get(number - 1).length();
                Vector<SemanticEntity> vector = getResult(predOutput, docSet.get(number), index);
                v.addAll(vector);
            }
            // Only name, location and organization entities survive this step, grouped in that
            // order.
            v = mergeTypeIndex(v);
            // De-duplicates by toString text and keeps the first occurrence in order.
            HashSet<String> set = new HashSet<String>();
            for (SemanticEntity se : v) {
                if (!set.contains(se.toString())) {
                    set.add(se.toString());
                    weightList.add(se);
                }
            }
            weightList = filterResult(weightList);
            // The input is consumed here; another extract without a new inputDocument tags nothing
            // and leaves weightList empty.
            clearContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits entities by type, passes each group to IndexMerger.mergeIndex, then refills the same
     * vector with the name, location and organization results in that order.
     */
    private Vector<SemanticEntity> mergeTypeIndex(Vector<SemanticEntity> v) {
        Vector<SemanticEntity> v_name = new Vector<SemanticEntity>();
        Vector<SemanticEntity> v_loc = new Vector<SemanticEntity>();
        Vector<SemanticEntity> v_org = new Vector<SemanticEntity>();
        for (SemanticEntity se : v) {
            if (se.type.equals(SemanticType.Name))
                v_name.add(se);
            else if (se.type.equals(SemanticType.Location))
                v_loc.add(se);
            else if (se.type.equals(SemanticType.Organization))
                v_org.add(se);
        }
        v.clear();
        v.addAll(IndexMerger.mergeIndex(v_name));
        v.addAll(IndexMerger.mergeIndex(v_loc));
        v.addAll(IndexMerger.mergeIndex(v_org));
        return v;
    }

    /**
     * Runs two passes. The first keeps, among contents that are substrings of one another, the
     * longest one seen. The second moves each occurrence of a shorter entity that actually lies
     * inside a longer kept entity in document onto that longer entity. Comparisons ignore the
     * entity type.
     */
    private Vector<SemanticEntity> filterResult(Vector<SemanticEntity> v) {
        // Maps kept content to its index in v. Example: "AB" then "ABC" leaves only "ABC"; "ABC"
        // then "AB" also leaves "ABC", because the existing key already contains the candidate.
        HashMap<String, Integer> Ner = new HashMap<String, Integer>();
        for (int i = 0; i < v.size(); i++) {
            int tag = 0;
            String tmp = "";
            Set<Map.Entry<String, Integer>> EntrySet = Ner.entrySet();
            for (Map.Entry<String, Integer> Entry1 : EntrySet) {
                // if the former already contains the candidate, do not replace it
                if (Entry1.getKey().indexOf(v.get(i).content) != -1) {
                    tag = 1;
                    break;
                }
                // if the candidate contains the former, replace the short one
                else if (v.get(i).content.indexOf(Entry1.getKey()) != -1) {
                    // Only the first matching key is handled because of the break, so one
                    // candidate replaces at most one shorter key.
                    tag = 2;
                    tmp = Entry1.getKey();
                    break;
                }
            }
            if (tag == 1) {
            } else if (tag == 2) {
                Ner.remove(tmp);
                Ner.put(v.get(i).content, i);
            } else
                Ner.put(v.get(i).content, i);
        }
        if (debug)
            System.out.println("********************************");
        // Pass two checks each entity against every kept key that contains it; an entity whose own
        // content is the key gets sublength 0 and is left unchanged.
        Set<Map.Entry<String, Integer>> EntrySet = Ner.entrySet();
        for (int i = 0; i < v.size(); i++) {
            for (Map.Entry<String, Integer> Entry1 : EntrySet) {
                if (Entry1.getKey().indexOf(v.get(i).content) != -1) {
                    String[] or_index = v.get(i).index_Position.split(";");
                    HashSet<String> replace = new HashSet<String>();
                    Vector<Integer> update = new Vector<Integer>();
                    for (String index : or_index) {
                        // The window reaches sublength characters on both sides and is clipped to
                        // document. Example: "AB" at 5 with key "ABC" gives sublength 1 and window
                        // [4, 8); if "ABC" starts at window offset 1, then 5 is recorded as the
                        // long entity's position.
                        int sublength = (Entry1.getKey().length() - v.get(i).content.length());
                        int l = Integer.parseInt(index) - sublength;
                        if (l < 0)
                            l = 0;
                        int r = Integer.parseInt(index) + v.get(i).content.length() + sublength;
                        if (r > document.length())
                            r = document.length();
                        String target = document.substring(l, r);
                        // if term which is replaced exists, change everything to long string signature
                        if (target.indexOf(Entry1.getKey()) != -1 && sublength > 0) {
                            if (debug)
                                System.out.println(target);
                            replace.add(index);
                            update.add(l + target.indexOf(Entry1.getKey()));
                        }
                    }
                    // Every occurrence of the short entity lies inside the long one, so the short
                    // entity is dropped and all positions go to the long entity.
                    if (replace.size() == or_index.length && replace.size() > 0) {
                        if (debug)
                            System.out.println(v.get(i).content + " " + v.get(i).type + " " + v.get(i).index_Position);
                        SemanticEntity shortEntity = v.get(i);
                        // Empty content marks the entity for the removal loop below; it stays in v
                        // until then so the indexes stored in Ner still point at the right
                        // entities.
                        shortEntity.content = "";
                        SemanticEntity longEntity = v.get(Entry1.getValue());
                        String index = longEntity.index_Position + ";";
                        for (int j = 0; j < update.size(); j++) {
                            index += update.get(j);
                            if (j + 1 < update.size())
                                index += ";";
                        }
                        longEntity.index_Position = index;
                        // score counts occurrences, so it grows by the number of moved positions.
                        longEntity.score = longEntity.score + update.size();
                    } else if (replace.size() != or_index.length && replace.size() > 0) {
                        if (debug)
                            System.out.println(v.get(i).content + " " + v.get(i).type + " " + v.get(i).index_Position);
                        String[] indexPosition = v.get(i).index_Position.split(";");
                        String index = "";
                        StringBuffer remove = new StringBuffer();
                        for (String position : indexPosition) {
                            boolean flag = false;
                            for (String s : replace) {
                                if (position.equals(s))
                                    flag = true;
                            }
                            if (flag) {
                            } else {
                                remove.append(position + ";");
                            }
                        }
                        // Drops the trailing ";" left by the append loop.
                        remove.deleteCharAt(remove.length() - 1);
                        index = remove.toString();
                        SemanticEntity shortEntity = v.get(i);
                        shortEntity.index_Position = index;
                        shortEntity.score = shortEntity.score - replace.size();
                        SemanticEntity longEntity = v.get(Entry1.getValue());
                        index = longEntity.index_Position + ";";
                        for (int j = 0; j < update.size(); j++) {
                            index += update.get(j);
                            if (j + 1 < update.size())
                                index += ";";
                        }
                        longEntity.index_Position = index;
                        longEntity.score = longEntity.score + update.size();
                    }
                }
            }
        }
        // Removes the entities emptied above; i-- keeps the element that shifts into slot i from
        // being skipped.
        for (int i = 0; i < v.size(); i++) {
            SemanticEntity s = v.get(i);
            if (s.content.equals("")) {
                v.remove(i);
                i--;
            }
        }
        IndexMerger.mergeIndex(v);
        return v;
    }

    /**
     * Maps any character in the list (half- and full-width Latin letters, digits, ASCII
     * punctuation, whitespace and the ideographic space) to STOP_CHAR and returns every other
     * character unchanged.
     */
    public static char check(char c) {
        String blackList = "ａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+\u3000\n\r\t ";

        for (int i = 0; i < blackList.length(); i++)
            if (c == blackList.charAt(i)) {
                c = STOP_CHAR;
                break;
            }

        return c;
    }

    @Override
    public void inputDocument(String doc) {

        // Clears earlier sentences; weightList is left alone until the next extract.
        clearContent();
        document = doc;

        // Each alternative and character class matches a single character and is replaced by a
        // single character, so the normalized text keeps the length of document and offsets carry
        // over.
        doc = doc.replaceAll(" |　| ", String.valueOf(STOP_CHAR)).replaceAll("[(|)]", "、")
                .replaceAll(
                        "[\\x4e00-\\x9fa5]|[\\x00-\\xff]|[ａ-ｚＡ-Ｚ０-９]|[：；！？／▲]",
                        String.valueOf(STOP_CHAR));

        int counter = 0;
        String splitWord = "。";
        // The "。" separators are removed here and put back below as STOP_CHAR.
        String[] temp = doc.split(splitWord);
        for (String t : temp) {
            counter++;
            String content = "";
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                content += String.valueOf(c);
            }
            // Every piece but the last gets STOP_CHAR for its lost "。". Example: "AB。C" gives
            // "AB_" and "C", so C starts at offset 3, as in the original.
            if (counter != temp.length)
                content += STOP_CHAR;
            docSet.add(content);
            // One character per line, each followed by " O". Example: "ab" becomes "a O\nb O\n".
            StringBuilder sv = new StringBuilder();
            for (int i = 0; i < content.length(); i++) {
                sv.append(content.charAt(i));
                sv.append(" O\n");
            }
            newDocSet.add(sv.toString());
        }
    }

    /**
     * Walks the predicted labels alongside the characters. The text before "_" in a label names
     * the type, and its last letter marks B (begin), E (end) or S (single). "X" characters are not
     * appended, and each finished run is recorded as word and absolute start offset.
     */
    private Vector<SemanticEntity> getResult(Sequence pre_out, String content, int temp_index) {
        String predTempWord = "", predTempLabel = "";
        HashMap<String, String> queryResult = new HashMap<String, String>();
        int index = 0;
        char[] tt = content.toCharArray();
        for (int i = 0; i < tt.length; i++) {
            String word = String.valueOf(tt[i]);
            // Assumes the predicted sequence has one label per character of content.
            String preLabel = pre_out.get(i).toString();
            if (debug)
                System.out.println("index : " + (i + temp_index) + "\t" + "word : " + word + "\t" + "preLabel : "
                        + preLabel);
            // if type is specified, only these selected types will be searched
            if ((preLabel.contains("name") && !types.contains(SemanticType.Name))
                    || (preLabel.contains("location") && !types.contains(SemanticType.Location))
                    || (preLabel.contains("organization") && !types.contains(SemanticType.Organization)))
                continue;
            // A filtered-out label reaches continue above before this point, so it neither starts
            // nor ends a run.
            Boolean stopCondition = false;
            // B or S records the run's absolute start offset.
            if (preLabel.endsWith("S") || preLabel.endsWith("B"))
                index = i + temp_index;
            if (!preLabel.equals("X")) {
                predTempWord += word;
                if (preLabel.endsWith("E") || preLabel.endsWith("S")) {
                    // Takes the type before the first "_", for example "location_E" gives
                    // "location".
                    predTempLabel = preLabel.substring(0, preLabel.indexOf("_"));
                    stopCondition = true;
                }
            }
            if (stopCondition) {// 標記E或S結束
                // Runs of one type are joined as "word,offset|word,offset". Example: A and B
                // labelled name_B and name_E at i 0 and 1 with temp_index 10 give "name" mapped to
                // "AB,10".
                if (queryResult.containsKey(predTempLabel)) {
                    queryResult.put(predTempLabel, queryResult.get(predTempLabel) + "|" + predTempWord + "," + index);
                } else
                    queryResult.put(predTempLabel, predTempWord + "," + index);
                predTempWord = "";
                predTempLabel = "";
            }
        }
        return convertHash2Vector(queryResult);
    }

    /**
     * Turns each type's "word,offset|..." string into one entity per distinct word. Example:
     * "AB,10|AB,40|C,50" gives "AB" with score 2 and positions "10;40", and drops "C".
     */
    Vector<SemanticEntity> convertHash2Vector(HashMap<String, String> map) {
        Vector<SemanticEntity> v = new Vector<SemanticEntity>();
        for (String key : map.keySet()) {
            SemanticType type = null;
            if (key.equals("name"))
                type = SemanticType.Name;
            if (key.equals("location"))
                type = SemanticType.Location;
            if (key.equals("organization"))
                type = SemanticType.Organization;
            String[] word_index = map.get(key).split("\\|");
            HashMap<String, String> tmp = new HashMap<String, String>();
            for (String aWord_index : word_index) {
                String[] temp = aWord_index.split(",");
                String word = temp[0];
                String index = temp[1];
                // Single-character words are discarded.
                if (word.length() >= 2) {
                    if (!tmp.containsKey(word))
                        tmp.put(word, index);
                    else
                        tmp.put(word, tmp.get(word) + ";" + index);
                }
            }
            for (String term : tmp.keySet()) {
                // Keys other than name, location and organization have no type and produce no
                // entity.
                if (type == null)
                    continue;
                // Score is the number of offsets found for the word.
                SemanticEntity semanticEntity = new SemanticEntity(term, tmp.get(term).split(";").length, type);
                semanticEntity.index_Position = tmp.get(term);
                v.add(semanticEntity);
            }
        }
        return v;
    }

    // clear input document
    private void clearContent() {
        // Empties both sentence lists so the next inputDocument starts fresh.
        docSet.clear();
        newDocSet.clear();
    }

    @Override
    public Vector<SemanticEntity> getWeightList() {
        // Returns the live vector, not a copy.
        return weightList;
    }

    public void run() {
        try {
            // The result stays in weightList; errors, including license failures, only go to
            // standard error.
            extract();
        }
        catch (Exception e) {
            System.err.print("[" + getClass().getName() + "] Error:" + e.getMessage());
        }
    }

    @Override
    public Vector<SemanticEntity> call() throws Exception {
        try {
            // Errors are printed and the current weightList is still returned, which is empty
            // after a license failure.
            extract();
        }
        catch (Exception e) {
            System.err.println("[" + getClass().getName() + "] Error:" + e.getMessage());
        }
    
        return getWeightList();
    }

    @Override
    public int hashCode() {
        // Every instance has this same hash code.
        return 1234;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object whose hashCode is 1234 counts as equal, so all NameEntityExtractor instances
        // equal one another and a hash set holds at most one.
        if (obj.hashCode() == hashCode())
            return true;
        else return false;
    }
    
    /**
     *   (non-Javadoc)
     * @see com.cylatra.tm.enex.EntityExtractor.SubExtractor#setLicenseReader(com.cylatra.tm.license.LicenseReader)
     * 
     * Link to LicenseReader instance
     */
    @Override
    public void setLicenseReader(LicenseReader licReader){
        // Read only when extract runs, so it may be set after inputDocument.
        licenseReader = licReader;
    }
    
    /**
     * Connect to LicenseReader for getting license authorization
     * 
     */
    protected void checkLicense() throws LicenseReaderException{
        // The checks run in order: a reader must be present, the license must be valid, then the
        // entity-extractor module must be enabled; each failure throws LicenseReaderException.
        if(licenseReader == null){
            throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
        }        
        if(!licenseReader.checkLicense()){
            throw new LicenseReaderException("模組沒有正確的授權 : " + getClass().getName());
        }
        boolean ok = licenseReader.checkModule("Nlp/EntityExtractor");
        if(!ok){
            throw new LicenseReaderException("模組沒有正確的授權 : Nlp/EntityExtractor");
        }
    }
    

    /**
     * test method
     * 
     * @param argv
     */
    public static void main(String[] argv) throws Exception {
        // Demo: loads the model, tags a sample text with all three types, and prints the entities
        // and the elapsed time.
        Date stime = new Date();
        // Since model loading will spend much time, it's better to load data only once.
        NameEntityExtractor ne = new NameEntityExtractor(new NameEntityExtractorNLPSetting("./conf/TextMiner.ini"));
        // Elapsed time in whole seconds, because integer division truncates.
        System.out.println("[Loading NameEntity Model] " + (new Date().getTime() - stime.getTime()) / 1000 + " sec.");

        // All three types are requested, so no label is filtered in getResult.
        ne.addType(SemanticType.Name);
        ne.addType(SemanticType.Location);
        ne.addType(SemanticType.Organization);

        String text = "\u5468\u6e1d\u6c11\uff08\u4ed4\u4ed4\uff09\u61c9\u9080\u70ba\u65e5\u672c\u7b2c\u4e00\u54c1\u724c\u723d\u5065\u7f8e\u8336\u300c\u9ed1\u89ba\u9192\u70cf\u9f8d\u8907\u5408\u8336\u300d\u5728\u53f0\u4e0a\u5e02\u4ee3\u8a00\u3002\uff08\u8a18\u8005\u738b\u5c0f\u660e\u2571\u651d\u5f71\uff09 \u8a18\u8005\u9673\u5927\u6587\u2571\u53f0\u5317\u5831\u5c0e<BR>\u4e9e\u6d32\u5de8\u661f\u5468\u6e1d\u6c11\uff08\u4ed4\u4ed4\uff09\u79c1\u5e95\u4e0b\u76f8\u7576\u4f4e\u8abf\uff0c\u5c31\u9023\u73a9\u7dda\u4e0a\u904a\u6232\u8981\u8207\u4eba\u4ea4\u8ac7\uff0c\u90fd\u9078\u64c7\u7528\u8b8a\u8072\u5668\u4f86\u626e\u7537\u626e\u5973\u3002\u4e0d\u904e\u95dc\u65bc\u7dcb\u805e\u7684\u554f\u984c\u4ed6\u986f\u5f97\u6709\u4e9b\u56f0\u60d1\uff0c\u900f\u9732\u81ea\u5df1\u5e73\u5e38\u662f\u4e0d\u770b\u516b\u5366\u7684\uff0c\u4f46\u4ed6\u4e5f\u5766\u8a00\u81ea\u5df1\u662f\u500b\u300c\u6e34\u671b\u6200\u611b\u611f\u89ba\u7684\u4eba\u300d\u3002<BR>\u4ed4\u4ed4\u6628\uff0831\u65e5\uff09\u70ba\u4ee3\u8a00\u65b0\u7684\u70cf\u9f8d\u8907\u5408\u8336\u51fa\u5e2d\u8a18\u8005\u6703\uff0c\u9019\u6b21\u70ba\u4e86\u5448\u73fe\u66f4Man\u7684\u5473\u9053\u4ed6\u4e5f\u958b\u59cb\u52e4\u7df4\u808c\uff0c\u7b11\u8aaa\u81ea\u5df1\u80f8\u570d\u5927\u4e86\u5169\u540b\u3002\u4e0d\u904e\u7576\u88ab\u554f\u5230\u8fd1\u671f\u95dc\u65bc\u4ed6\u548c\u963f\u5bf6\uff08\u66fe\u5bf6\u5100\uff09\u5949\u5b50\u6210\u5a5a\u7684\u6d88\u606f\uff0c\u8b93\u4ed6\u986f\u5f97\u4e00\u982d\u9727\u6c34\uff0c\u56e0\u70ba\u81ea\u5df1\u5e73\u5e38\u4e0d\u770b\u5a1b\u6a02\u7248\u9762\uff0c\u516c\u53f8\u7684\u4eba\u89ba\u5f97\u592a\u8a87\u5f35\u4e5f\u4e7e\u8106\u76f4\u63a5\u5ffd\u7565\uff0c\u800c\u4e14\u5169\u4eba\u9996\u6b21\u898b\u9762\u662f\u5728\u300a\u6bba\u624b\u6b50\u967d\u76c6\u683d\u300b\u524d\u88fd\u671f\uff0c\u4e4b\u5f8c\u6839\u672c\u5f88\u5c11\u898b\u9762\uff01<BR>\u25b2\u4ed4\u4ed4\u4ee3\u8a00\u8907\u5408\u8336\u98f2\uff0cMan\u5473\u5341\u8db3\u3002\uff08\u8a18\u8005\u738b\u5c0f\u660e\u2571\u651d\u5f71\uff09<BR>\u81f3\u65bc\u5148\u524d\u548c\u55bb\u8679\u6df5\u7684\u7dcb\u805e\uff0c\u4ed6\u5247\u8aaa\u300c\u5c0f\u6df5\u662f\u5f88\u597d\u7684\u597d\u670b\u53cb\u300d\uff0c\u5176\u5be6\u6709\u516b\u5366\u8981\u50b3\u6642\uff0c\u300c\u670b\u53cb\u300d\u90fd\u6703\u5148\u6253\u4f86\u7d66\u4ed6\uff0c\u610f\u6307\u4e8b\u767c\u524d\u55bb\u8679\u6df5\u5df2\u6709\u5148\u544a\u8a34\u4ed6\u4e86\uff0c\u4e0d\u904e\u5169\u4eba\u90fd\u89ba\u5f97\u9019\u500b\u516b\u5366\u300c\u5f88\u778e\u300d\u3002\u4ed4\u4ed4\u4e5f\u8aaa\u77e5\u9053\u300c\u7576\u4e8b\u4eba\u300d\u662f\u8ab0\uff0c\u53ea\u662f\u5c0d\u65b9\u8ddf\u4ed6\u6709\u5f88\u591a\u76f8\u4f3c\uff0c\u8ddf\u4ed6\u4e00\u6a23\u662f30\u6b72\u3001\u4e00\u6a23\u662f\u96d9\u5b50\u5ea7\u3001\u525b\u597d\u4e5f\u6709\u4e00\u53f0\u300c\u85cd\u5bf6\u5805\u5c3c\u300d\u3002<BR>\u5c0d\u65bc\u7dcb\u805e\u6216\u662f\u6709\u4ea4\u5f80\u5c0d\u8c61\uff0c\u4ed4\u4ed4\u8aaa\u82e5\u6709\u7684\u8a71\u4e5f\u5f88\u60f3\u516c\u958b\uff0c\u4f46\u53c8\u89ba\u5f97\u82e5\u662f\u627f\u8a8d\u6709\uff0c\u53c8\u6703\u5728\u610f\u662f\u5426\u9577\u4e45\uff0c\u6240\u4ee5\u4ed6\u5be7\u53ef\u4e0d\u591a\u63d0\u3002\u4e0d\u904e\u4ed6\u4e5f\u8aaa\u5230\uff0c\u4e0b\u6b21\u516c\u958b\u6642\uff0c\u61c9\u8a72\u5c31\u662f\u8981\u7d50\u5a5a\u7684\u5c0d\u8c61\u4e86\uff0c\u56e0\u70ba\u4ed6\u5176\u5be6\u4e5f\u662f\u500b\u300c\u6e34\u671b\u6709\u6200\u611b\u611f\u89ba\u300d\u7684\u4eba\u3002<BR>\u25b2\u4ed4\u4ed4\u8aaa\u4e0b\u6b21\u516c\u958b\u6200\u60c5\u6642\uff0c\u61c9\u8a72\u5c31\u662f\u8981\u7d50\u5a5a\u7684\u5c0d\u8c61\u4e86\u3002\uff08\u8a18\u8005\u738b\u5c0f\u660e\u2571\u651d\u5f71\uff09<BR>\u79c1\u5e95\u4e0b\u559c\u6b61\u4eab\u53d7\u81ea\u5df1\u7a7a\u9593\u7684\u4ed4\u4ed4\uff0c\u900f\u9732\u81ea\u5df1\u5c31\u9023\u624b\u6a5f\u90fd\u4e0d\u611b\u78b0\uff0c\u9802\u591a\u770b\u5230\u672a\u63a5\u4f86\u96fb\u6642\u518d\u56de\u8986\uff0c\u82e5\u662f\u4ed6\u6c92\u63a5\u96fb\u8a71\uff0c\u4ed6\u4e5f\u6bd4\u8f03\u559c\u6b61\u6536\u7c21\u8a0a\uff0c\u800c\u4e0d\u611bAPP\uff0c\u539f\u56e0\u662f\u300c\u9019\u6a23\u770bAPP\u7684\u8a71\u6703\u7559\u4e0b\u4e0a\u7dda\u6642\u9593\u300d\u3002\u4f4e\u8abf\u7684\u4ed6\u5c31\u9023\u73a9\u7dda\u4e0a\u904a\u6232\u8981\u8207\u4eba\u5c0d\u8a71\uff0c\u90fd\u8cb7\u500b\u300c\u8b8a\u8072\u5668\u300d\u4f86\u548c\u5225\u4eba\u6e9d\u901a\u3002\u9762\u5c0d\u5373\u5c07\u5230\u4f86\u7684\u751f\u65e5\uff0c\u4ed6\u9084\u662f\u4ee5\u4e00\u8cab\u7684\u614b\u5ea6\u4f86\u9762\u5c0d\u751f\u6d3b\uff0c\u4f46\u8a00\u8ac7\u4e4b\u9593\u4e0d\u96e3\u770b\u51fa\uff0c\u73fe\u5728\u7684\u4ed6\u5728\u5fc3\u5883\u4e0a\u4e5f\u6709\u4e86\u4e0d\u5c11\u6539\u8b8a\u3002 \u95dc\u9375\u5b57: \u4ed4\u4ed4 \u5468\u6e1d\u6c11 \u66fe\u5bf6\u5100 \u55bb\u8679\u6df5 \u723d\u5065\u7f8e\u8336 \u9ed1\u89ba\u9192 \u203b\u3010NOW\u5a1b\u6a02\u3011\u7c89\u7d72\u9801\u6210\u7acb\u56c9\uff01\u5feb\u4f86\u6309\u8b9a\u52a0\u5165\u7c89\u7d72\u5718\uff0c\u6bcf\u5929\u7d66\u4f60\u6700\u5feb\u6700\u6709\u8da3\u7684\u661f\u9bae\u4e8b\u3002";

        System.out.println("文章字數: " + text.length());
        // Input is given before the license reader is set, which works because the license is
        // checked only in extract.
        ne.inputDocument(text);
        
        LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
        ne.setLicenseReader(lic);
        ne.extract();

        // Return Entity List
        Vector<SemanticEntity> v = ne.getWeightList();

        System.out.println(text);
        for (SemanticEntity s : v)
            System.out.println(s);

        // The total includes model loading, since stime is taken before the constructor.
        System.out.println("[extractor NameEntity] " + (new Date().getTime() - stime.getTime()) / 1000 + " sec.");
    }
}
