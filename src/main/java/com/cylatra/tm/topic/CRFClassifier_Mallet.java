/*
 * Tags each character of a text with a serialized Mallet CRF sentiment model, then reports which
 * runs of characters are positive or negative. The constructor loads the model from the classpath
 * into a static field and keeps its input pipe. extract splits the text into sentences and turns
 * each one into a "char O" line per character. It runs classify on those lines, then walks the
 * per-character tags to wrap "P" runs and "N" runs in the begin and end tag strings while counting
 * characters. The char and tag pairs from the last extract stay readable through getTaggedSequence
 * until the next call.
 */
package com.cylatra.tm.topic;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.Sentence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CRFClassifier_Mallet {
    
    /**
     * Demo entry point: it loads settings from a fixed ini path, classifies a sample article and
     * prints the marked text and the share of positive and negative characters.
     */
    public static void main(String[] args) throws Exception {
        NLPSetting ns = new NLPSetting("./conf/tmu.ini");
        CRFClassifier_Mallet s = new CRFClassifier_Mallet(ns);
        String content = "故宮宿舍3間違建 自承住宿舍 院長︰沒違法\n-字\n+字\n"
                + "自由時報 – 2012年11月1日 上午4:30\n"
                + "〔自由時報記者凌美雪、黃其豪／綜合報導〕故宮兩側山坡及溪谷旁蓋了不少員工宿舍，多數都是三、四十年的老房子，多年來時常被舉報有不少宿舍外推或加蓋違建，或涉及山坡地水保安全等問題。北市都發局已認定，畫家楚戈故居是違建，要求拆除。\n\n\n\n馮明珠︰81年搬進 只修漏水\n昨天立法院審查故宮一○二年度預算時，立委鄭麗君拿著宿舍俯拍照問故宮院長馮明珠，是不是住在裡面？馮明珠坦承是住在裡面。鄭麗君說，台北市政府已發函要求故宮拆除相關違建，鄭麗君進一步追問馮明珠所住的宿舍是不是違建？馮明珠則表示，她是於八十一年搬進該宿舍，迄今只針對漏水等問題進行整修，她認為自己所住的宿舍完全沒有違法。\n北市認定楚戈故居違建 要拆除\n故宮公共事務室表示，故宮宿舍起建於五十四年，涉及違建範圍屬丙種宿舍，雖然正好是院長所住的區域，但早年入住員工家戶人口超過六口者，經「院方」核准增建，皆為八十四年北市違章查報作業公布之前，亦即目前沒有違法的問題。\n據了解，北市都發局所指的違建，是院長宿舍所在那一整排中，地址「五號」的第二層整建物，為已故退休故宮人楚戈的故居，因年久失修，其妻最近加以整建，但北市府認為其整建後的後方第二層已違反建築法第二十五條及第八十六條規定，視為「新違建」，要求拆除。故宮表示，將配合北市府都發局查察辦理。\n北市︰舉報8間 比對後3間違建\n台北市建管處副總工程司邱英哲表示，建管處接獲舉報故宮產權有八間違建，到現場勘查，再比對八十三年以前的航照圖，發現其中有三間違建擴大，已拍下違建樣態、寄違章拆除通知給房屋所有權人故宮博物院，限期十一月十四日之前恢復建物原貌。\n故宮方面有來電詢問如何改善才能符合建管規定。邱英哲說，八十三年之前的違建屬於舊違建，如果夷為平地再蓋新屋即「重建」，就不算是舊違建，必須拆除；此外，「修繕」必須維持原規模局部整修維護，且不能使用永久性材質，原本是鐵皮材質可換新鐵皮，但不能改為磚造或鋼筋混凝土。";
        SPRSet r = s.extract(content);
        System.out.println("plainContent=" + r.plainContent);
        System.out.println("markedContent=" + r.markedContent);
        // The float cast avoids integer division; with zero characters, 0/0 in float prints NaN.
        System.out.println("POS=" + r.posCharCount + "/" + r.totCharcount + "=" + (float) r.posCharCount / r.totCharcount);
        System.out.println("NEG=" + r.negCharCount + "/" + r.totCharcount + "=" + (float) r.negCharCount / r.totCharcount);
    }
    public String posBeginTag = "<font color=green><b>";
    public String negBeginTag = "<font color=red><b>";
    public String posEndTag = "</b></font>";
    public String negEndTag = "</b></font>";
    /**
     * check puts this character in place of every character on its list, so it appears in
     * markedContent and the tagged sequence instead of the original ASCII character.
     */
    public static char stopChar = '_';
    public String delemiters = "。|.|!|?";
    public final String encoding = "BIG5";
    public NLPSetting ns;
    /**
     * This field is static, so each constructor call reloads the model and replaces it for every
     * instance, while p stays per instance.
     */
    static CRF crf;
    private ArrayList<String> taggedSequence = new ArrayList<String>();
    Pipe p;

    public static void main() {
    }

    /**
     * Load failures are printed to stderr, not thrown, and ns is assigned only after initial
     * returns normally.
     */
    public CRFClassifier_Mallet(NLPSetting ns) {
        try {
            initial();
            this.ns = ns;
        } catch (IOException e) {
            System.err.print(e.getMessage());
        } catch (ClassNotFoundException e) {
            System.err.print(e.getMessage());
        }
    }

    /**
     * Reads the CRF from a classpath resource and keeps its input pipe with target processing on,
     * because the lines sent to classify carry a label column.
     */
    public void initial() throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(CRFClassifier_Mallet.class.getResourceAsStream("/com/cylatra/tm/topic/obj/SentiModel.obj"));
        crf = (CRF) ois.readObject();
        p = crf.getInputPipe();
        p.setTargetProcessing(true);
    }

    SPRSet extract(String content) throws Exception {
        SPRSet result = new SPRSet();
        // Reset on each call, so getTaggedSequence only reflects the latest extract.
        taggedSequence = new ArrayList<String>();
        result.plainContent = content;
        Document d = new Document(content);
        // These writes change the shared NLPSetting object, so the new sentence length bounds
        // persist for anyone else holding ns.
        ns.min_sentence_len = 1;
        ns.max_sentence_len = 100;
        d.setNLPSetting(ns);
        d.splitIntoSentences(delemiters);
        String[] sents = new String[d.sentence_vector.size()];
        for (int i = 0; i < d.sentence_vector.size(); i++) {
            sents[i] = ((Sentence) d.sentence_vector.get(i)).content;
        }
        String[] data = new String[sents.length];
        for (int i = 0; i < sents.length; i++) {
            StringBuffer sv = new StringBuffer();
            // Each character becomes one line "c O". check keeps spaces, tabs and newlines out of
            // the character column, so each line holds exactly one character before the dummy
            // label.
            for (int j = 0; j < sents[i].length(); j++) {
                sv.append(check(sents[i].charAt(j)) + " O");
                if (j != sents[i].length() - 1) {
                }
                sv.append("\n");
            }
            data[i] = sv.toString();
        }
        // Yields one "char\ttag" entry per character, with the sentences concatenated in order.
        ArrayList<String> classifieData = classify(data);

        StringBuffer buf = new StringBuffer();

        // "X" matches neither label, so a first character tagged P or N still opens a span.
        String lasttag = "X";
        int TOT = 0;
        int NEG = 0;
        int POS = 0;
        // For tags O,P,P,N on a,b,c,d the buffer becomes a + posBeginTag + bc + posEndTag +
        // negBeginTag + d, and the step after the loop appends negEndTag.
        for (int i = 0; i < classifieData.size(); i++) {
            String line = classifieData.get(i);

            StringTokenizer st = new StringTokenizer(line, "\t");
            String chr = "";
            String tag = "";
            try {
                chr = st.nextToken();
                tag = st.nextToken();
                taggedSequence.add(chr + "\t" + tag);
            } catch (NoSuchElementException ne) {
                System.err.println("  WARNING");
            }

            TOT++;
            if (tag.equals("P")) {
                POS++;
            }
            if (tag.equals("N")) {
                NEG++;
            }
            if (!lasttag.equals(tag)) {
                if (lasttag.equals("P")) {
                    buf.append(posEndTag);
                }
                if (lasttag.equals("N")) {
                    buf.append(negEndTag);
                }
                if (tag.equals("P")) {
                    buf.append(posBeginTag);
                }
                if (tag.equals("N")) {
                    buf.append(negBeginTag);
                }
            }
            buf.append(chr);
            lasttag = tag;
        }

        // Closes the span that is still open when the text ends on a P or N character.
        if (lasttag.equals("P")) {
            buf.append(posEndTag);
        }
        if (lasttag.equals("N")) {
            buf.append(negEndTag);
        }
        result.markedContent = buf.toString();
        result.totCharcount = TOT;
        result.posCharCount = POS;
        result.negCharCount = NEG;
        return result;
    }

    ArrayList<String> getTaggedSequence() {
        return taggedSequence;
    }

    /*
     * Replaces ASCII letters, digits, punctuation and whitespace with stopChar.
     */
    public static char check(char c) {
        String blacklist = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+\n\r\t ";
        for (int i = 0; i < blacklist.length(); i++) {
            if (c == blacklist.charAt(i)) {
                c = stopChar;
                break;
            }
        }
        return c;
    }

    /*
     * Tags every character of the given documents with the CRF model,
     * one "char\ttag" entry per character.
     */
    public ArrayList<String> classify(String[] doc) throws FileNotFoundException, UnsupportedEncodingException {

        // Uses the model's own input pipe, as prepared in initial, to turn each text into a
        // feature sequence.
        InstanceList test = new InstanceList(p);

        test.addThruPipe(new ArrayIterator(doc));

        ArrayList<String> data = new ArrayList<String>();

        for (int i = 0; i < test.size(); i++) {
            Instance instance = test.get(i);
            Sequence input = (Sequence) instance.getData();
            Sequence predOutput = crf.transduce(input);

            // Removing every " O\n" turns "a O\nb O\n" back into "ab", so position j in the text
            // lines up with position j of the predicted sequence, one label per input line.
            String text = doc[i];
            text = text.replaceAll(" O\n", "");

            for (int j = 0; j < text.length(); j++) {
                data.add(text.charAt(j) + "" + "\t" + predOutput.get(j).toString());
            }
        }
        return data;
    }
}
