/*
 * Tags each character of a text as positive (P), negative (N) or other using a conditional random
 * field model from MALLET, and marks the tagged runs with HTML. The constructor calls initial(),
 * which reads the serialized CRF from a classpath resource into the static crf and keeps its input
 * pipe in p. extract() splits the text into sentences and writes each character as one pipe line.
 * classify() then runs those lines through p and crf.transduce to get one label per character.
 * extract() walks the labels to count P and N characters and wrap each run in begin and end tags.
 * The per-character pairs from the latest extract() stay available through getTaggedSequence(),
 * and extract() also needs a non-null ns.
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

class CRFClassifierMallet {
    
/**
 * Demo entry point: reads settings from ./conf/tmu.ini, relative to the working directory, tags a
 * fixed sample text and prints the marked text and the P and N shares.
 */
public static void main(String[] argv) throws Exception {
        NLPSetting ns = new NLPSetting("./conf/tmu.ini");
        CRFClassifierMallet s=new CRFClassifierMallet(ns);

        // The sample is a multi-line text written as Unicode escapes; it is only used as input to
        // extract.
        String content="\u6545\u5bae\u5bbf\u820d3\u9593\u9055\u5efa \u81ea\u627f\u4f4f\u5bbf\u820d \u9662\u9577\ufe30\u6c92\u9055\u6cd5\n" +
"-\u5b57\n" +
"+\u5b57\n" +
"\u81ea\u7531\u6642\u5831 \u2013 2012\u5e7411\u67081\u65e5 \u4e0a\u53484:30\n" +
"\u3014\u81ea\u7531\u6642\u5831\u8a18\u8005\u51cc\u7f8e\u96ea\u3001\u9ec3\u5176\u8c6a\uff0f\u7d9c\u5408\u5831\u5c0e\u3015\u6545\u5bae\u5169\u5074\u5c71\u5761\u53ca\u6eaa\u8c37\u65c1\u84cb\u4e86\u4e0d\u5c11\u54e1\u5de5\u5bbf\u820d\uff0c\u591a\u6578\u90fd\u662f\u4e09\u3001\u56db\u5341\u5e74\u7684\u8001\u623f\u5b50\uff0c\u591a\u5e74\u4f86\u6642\u5e38\u88ab\u8209\u5831\u6709\u4e0d\u5c11\u5bbf\u820d\u5916\u63a8\u6216\u52a0\u84cb\u9055\u5efa\uff0c\u6216\u6d89\u53ca\u5c71\u5761\u5730\u6c34\u4fdd\u5b89\u5168\u7b49\u554f\u984c\u3002\u5317\u5e02\u90fd\u767c\u5c40\u5df2\u8a8d\u5b9a\uff0c\u756b\u5bb6\u695a\u6208\u6545\u5c45\u662f\u9055\u5efa\uff0c\u8981\u6c42\u62c6\u9664\u3002\n" +
"\n" +
"\n" +
"\n" +
"\u99ae\u660e\u73e0\ufe3081\u5e74\u642c\u9032 \u53ea\u4fee\u6f0f\u6c34\n" +
"\u6628\u5929\u7acb\u6cd5\u9662\u5be9\u67e5\u6545\u5bae\u4e00\u25cb\u4e8c\u5e74\u5ea6\u9810\u7b97\u6642\uff0c\u7acb\u59d4\u912d\u9e97\u541b\u62ff\u8457\u5bbf\u820d\u4fef\u62cd\u7167\u554f\u6545\u5bae\u9662\u9577\u99ae\u660e\u73e0\uff0c\u662f\u4e0d\u662f\u4f4f\u5728\u88e1\u9762\uff1f\u99ae\u660e\u73e0\u5766\u627f\u662f\u4f4f\u5728\u88e1\u9762\u3002\u912d\u9e97\u541b\u8aaa\uff0c\u53f0\u5317\u5e02\u653f\u5e9c\u5df2\u767c\u51fd\u8981\u6c42\u6545\u5bae\u62c6\u9664\u76f8\u95dc\u9055\u5efa\uff0c\u912d\u9e97\u541b\u9032\u4e00\u6b65\u8ffd\u554f\u99ae\u660e\u73e0\u6240\u4f4f\u7684\u5bbf\u820d\u662f\u4e0d\u662f\u9055\u5efa\uff1f\u99ae\u660e\u73e0\u5247\u8868\u793a\uff0c\u5979\u662f\u65bc\u516b\u5341\u4e00\u5e74\u642c\u9032\u8a72\u5bbf\u820d\uff0c\u8fc4\u4eca\u53ea\u91dd\u5c0d\u6f0f\u6c34\u7b49\u554f\u984c\u9032\u884c\u6574\u4fee\uff0c\u5979\u8a8d\u70ba\u81ea\u5df1\u6240\u4f4f\u7684\u5bbf\u820d\u5b8c\u5168\u6c92\u6709\u9055\u6cd5\u3002\n" +
"\u5317\u5e02\u8a8d\u5b9a\u695a\u6208\u6545\u5c45\u9055\u5efa \u8981\u62c6\u9664\n" +
"\u6545\u5bae\u516c\u5171\u4e8b\u52d9\u5ba4\u8868\u793a\uff0c\u6545\u5bae\u5bbf\u820d\u8d77\u5efa\u65bc\u4e94\u5341\u56db\u5e74\uff0c\u6d89\u53ca\u9055\u5efa\u7bc4\u570d\u5c6c\u4e19\u7a2e\u5bbf\u820d\uff0c\u96d6\u7136\u6b63\u597d\u662f\u9662\u9577\u6240\u4f4f\u7684\u5340\u57df\uff0c\u4f46\u65e9\u5e74\u5165\u4f4f\u54e1\u5de5\u5bb6\u6236\u4eba\u53e3\u8d85\u904e\u516d\u53e3\u8005\uff0c\u7d93\u300c\u9662\u65b9\u300d\u6838\u51c6\u589e\u5efa\uff0c\u7686\u70ba\u516b\u5341\u56db\u5e74\u5317\u5e02\u9055\u7ae0\u67e5\u5831\u4f5c\u696d\u516c\u5e03\u4e4b\u524d\uff0c\u4ea6\u5373\u76ee\u524d\u6c92\u6709\u9055\u6cd5\u7684\u554f\u984c\u3002\n" +
"\u64da\u4e86\u89e3\uff0c\u5317\u5e02\u90fd\u767c\u5c40\u6240\u6307\u7684\u9055\u5efa\uff0c\u662f\u9662\u9577\u5bbf\u820d\u6240\u5728\u90a3\u4e00\u6574\u6392\u4e2d\uff0c\u5730\u5740\u300c\u4e94\u865f\u300d\u7684\u7b2c\u4e8c\u5c64\u6574\u5efa\u7269\uff0c\u70ba\u5df2\u6545\u9000\u4f11\u6545\u5bae\u4eba\u695a\u6208\u7684\u6545\u5c45\uff0c\u56e0\u5e74\u4e45\u5931\u4fee\uff0c\u5176\u59bb\u6700\u8fd1\u52a0\u4ee5\u6574\u5efa\uff0c\u4f46\u5317\u5e02\u5e9c\u8a8d\u70ba\u5176\u6574\u5efa\u5f8c\u7684\u5f8c\u65b9\u7b2c\u4e8c\u5c64\u5df2\u9055\u53cd\u5efa\u7bc9\u6cd5\u7b2c\u4e8c\u5341\u4e94\u689d\u53ca\u7b2c\u516b\u5341\u516d\u689d\u898f\u5b9a\uff0c\u8996\u70ba\u300c\u65b0\u9055\u5efa\u300d\uff0c\u8981\u6c42\u62c6\u9664\u3002\u6545\u5bae\u8868\u793a\uff0c\u5c07\u914d\u5408\u5317\u5e02\u5e9c\u90fd\u767c\u5c40\u67e5\u5bdf\u8fa6\u7406\u3002\n" +
"\u5317\u5e02\ufe30\u8209\u58318\u9593 \u6bd4\u5c0d\u5f8c3\u9593\u9055\u5efa\n" +
"\u53f0\u5317\u5e02\u5efa\u7ba1\u8655\u526f\u7e3d\u5de5\u7a0b\u53f8\u90b1\u82f1\u54f2\u8868\u793a\uff0c\u5efa\u7ba1\u8655\u63a5\u7372\u8209\u5831\u6545\u5bae\u7522\u6b0a\u6709\u516b\u9593\u9055\u5efa\uff0c\u5230\u73fe\u5834\u52d8\u67e5\uff0c\u518d\u6bd4\u5c0d\u516b\u5341\u4e09\u5e74\u4ee5\u524d\u7684\u822a\u7167\u5716\uff0c\u767c\u73fe\u5176\u4e2d\u6709\u4e09\u9593\u9055\u5efa\u64f4\u5927\uff0c\u5df2\u62cd\u4e0b\u9055\u5efa\u6a23\u614b\u3001\u5bc4\u9055\u7ae0\u62c6\u9664\u901a\u77e5\u7d66\u623f\u5c4b\u6240\u6709\u6b0a\u4eba\u6545\u5bae\u535a\u7269\u9662\uff0c\u9650\u671f\u5341\u4e00\u6708\u5341\u56db\u65e5\u4e4b\u524d\u6062\u5fa9\u5efa\u7269\u539f\u8c8c\u3002\n" +
"\u6545\u5bae\u65b9\u9762\u6709\u4f86\u96fb\u8a62\u554f\u5982\u4f55\u6539\u5584\u624d\u80fd\u7b26\u5408\u5efa\u7ba1\u898f\u5b9a\u3002\u90b1\u82f1\u54f2\u8aaa\uff0c\u516b\u5341\u4e09\u5e74\u4e4b\u524d\u7684\u9055\u5efa\u5c6c\u65bc\u820a\u9055\u5efa\uff0c\u5982\u679c\u5937\u70ba\u5e73\u5730\u518d\u84cb\u65b0\u5c4b\u5373\u300c\u91cd\u5efa\u300d\uff0c\u5c31\u4e0d\u7b97\u662f\u820a\u9055\u5efa\uff0c\u5fc5\u9808\u62c6\u9664\uff1b\u6b64\u5916\uff0c\u300c\u4fee\u7e55\u300d\u5fc5\u9808\u7dad\u6301\u539f\u898f\u6a21\u5c40\u90e8\u6574\u4fee\u7dad\u8b77\uff0c\u4e14\u4e0d\u80fd\u4f7f\u7528\u6c38\u4e45\u6027\u6750\u8cea\uff0c\u539f\u672c\u662f\u9435\u76ae\u6750\u8cea\u53ef\u63db\u65b0\u9435\u76ae\uff0c\u4f46\u4e0d\u80fd\u6539\u70ba\u78da\u9020\u6216\u92fc\u7b4b\u6df7\u51dd\u571f\u3002";
    				
        SPRSet r= s.extract(content);
        System.out.println("plainContent="+r.plainContent);
        System.out.println("markedContent="+r.markedContent);
        // The float cast avoids integer division; when totCharcount is 0 the printed ratio is NaN.
        System.out.println("POS="+r.posCharCount+"/"+r.totCharcount+"="+(float)r.posCharCount/r.totCharcount);
        System.out.println("NEG="+r.negCharCount+"/"+r.totCharcount+"="+(float)r.negCharCount/r.totCharcount);
    }
    
    /**
     * A run of consecutive P characters is wrapped in posBeginTag and posEndTag, and a run of N
     * characters in negBeginTag and negEndTag; other tags get no markup.
     */
    public String posBeginTag="<font color=green><b>";
    public String negBeginTag="<font color=red><b>";
    public String posEndTag="</b></font>";
    public String negEndTag="</b></font>";
    /**
     * Static and used by check(), so changing it affects every instance; it is itself in check's
     * blacklist, so it maps to itself.
     */
    public static char stopChar='_';
    /**
     * Passed unchanged to Document.splitIntoSentences in extract().
     */
    public String delimiters="。|.|!|?";
    
    public final String encoding="BIG5";
    
    public NLPSetting ns;
    /**
     * Shared by all instances; each constructor reloads the model and replaces this reference.
     */
    static  CRF crf;
    /**
     * Holds "char<TAB>tag" entries from the latest extract() call only, because extract() starts a
     * new list.
     */
    private ArrayList<String> taggedSequence=new ArrayList<String>();

    Pipe p;
    /**
     * ns is assigned only when initial() returns normally; a failed load only prints the message
     * to stderr and does not rethrow.
     */
    public CRFClassifierMallet(NLPSetting ns){
        try {
            initial();
            this.ns=ns;
            
        } catch (IOException e) {
                System.err.print(e.getMessage());
        }
        catch (ClassNotFoundException  e) {
                System.err.print(e.getMessage());
        }
    }
    public void initial() throws IOException, ClassNotFoundException{
        ObjectInputStream ois = new ObjectInputStream(CRFClassifierMallet.class
                    .getResourceAsStream("/com/cylatra/tm/topic/obj/SentiModel.obj"));
            crf = (CRF) ois.readObject();
            p=crf.getInputPipe();
            // The pipe lines carry an "O" label after each character, and target processing makes
            // the pipe handle that label field along with the data.
            p.setTargetProcessing(true);
    }
    SPRSet extract(String content) throws Exception
    {
        SPRSet result=new SPRSet();
        taggedSequence=new ArrayList<String>();
        // plainContent keeps the input exactly as given, while markedContent is rebuilt from the
        // characters after check() has mapped them.
        result.plainContent=content;
        Document d=new Document(content);
        // These writes change the NLPSetting object passed to the constructor, which the Document
        // then reads.
        ns.min_sentence_len=1;
        ns.max_sentence_len=500;
        d.setNLPSetting(ns);
        d.splitIntoSentences(delimiters);
        String[] sentence=new String[d.sentence_vector.size()];
        for (int i=0; i<d.sentence_vector.size(); ++i)
            sentence[i]=((Sentence) d.sentence_vector.get(i)).content;
        
        // One "char O" line per character, the input format of the CRF pipe
        String[] data=new String[sentence.length];
        // Example: the sentence "a1" plus one non-ASCII character becomes "_ O\n_ O\n" followed by
        // that character and " O\n", one line each.
        for(int i=0;i<sentence.length;i++)
        {
                StringBuffer stringBuffer = new StringBuffer();
                
                for(int j=0;j<sentence[i].length();j++){
                    stringBuffer.append(check(sentence[i].charAt(j))+" O");
                    if (j != sentence[i].length() - 1) {
                    }
                    stringBuffer.append("\n");
                }
                data[i] = stringBuffer.toString();
        }
        // classify returns one "char tag" string per character, for all sentences in their
        // original order.
        ArrayList<String> classifyData=classify(data);
        StringBuffer buf=new StringBuffer();
        // "X" matches neither P nor N, so the first character never emits an end tag and opens a
        // run only if its own tag is P or N.
        String lastTag="X";
        int TOT=0,NEG=0,POS=0;
        for (int i=0; i<classifyData.size(); ++i)
        {
            String line=classifyData.get(i);
            StringTokenizer st=new StringTokenizer(line," ");
            String chr="";
            String tag="";
            // If a line has fewer than two space-separated tokens, a warning is printed and tag
            // stays empty; the position still counts toward TOT but not toward P or N, and no
            // taggedSequence entry is added.
            try {
                chr=st.nextToken();
                tag=st.nextToken();
                taggedSequence.add(chr+"\t"+tag);
            } catch (NoSuchElementException ne)
            {
                System.err.println("  WARNING");
            }
            TOT++;
            if (tag.equals("P"))
                POS++;
                
            if (tag.equals("N"))
                NEG++;
                
            // A tag change closes the previous run and opens the next one. Trace for tags O,P,P,N
            // over chars a,b,c,d: "a", then posBeginTag, "bc", then posEndTag, negBeginTag and
            // "d", and the closing step after the loop appends negEndTag.
            if (lastTag.equals(tag)==false) 
            {
                if (lastTag.equals("P"))
                    buf.append(posEndTag);
                    
                if (lastTag.equals("N"))
                    buf.append(negEndTag);
                
                if (tag.equals("P"))
                    buf.append(posBeginTag);
                    
                if (tag.equals("N"))
                    buf.append(negBeginTag);
            }
            
            // chr is the character after check(), so ASCII input appears here as stopChar.
            buf.append(chr);
            lastTag=tag;
        }
        
        // Closes the run still open at the end of the text; an empty text leaves lastTag as "X"
        // and adds nothing.
        if (lastTag.equals("P"))
            buf.append(posEndTag);
            
        if (lastTag.equals("N"))
            buf.append(negEndTag);
            
        result.markedContent=buf.toString();
        result.totCharcount=TOT;
        result.posCharCount=POS;
        result.negCharCount=NEG;
        
        return result;
    
    }
    /**
     * Returns the list itself, not a copy; the next extract() call replaces it rather than
     * clearing it.
     */
    ArrayList<String> getTaggedSequence(){
        return taggedSequence;
    }
    // Replaces ASCII letters, digits, punctuation and whitespace with stopChar
    public static char check(char c) {

        // Scanned in order, and the first match replaces c. For example, 'A' and '\n' both become
        // '_', while any non-ASCII character is returned unchanged.
        String blacklist =
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+
                "1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+\n\r\t ";
        for(int i=0;i<blacklist.length();i++)
            if (c == blacklist.charAt(i)){
                c= stopChar;
                break;
            }
        return c;

    }

    /**
     * Each element of doc must hold one "char O\n" line per character, as built in extract(), so
     * that label j lines up with character j.
     */
    public ArrayList<String> classify(String[] doc) throws FileNotFoundException,
			UnsupportedEncodingException {
		InstanceList test = new InstanceList(p);
                // Feeding instances through the pipe is done under a lock on p, so concurrent
                // calls that share this pipe run this step one at a time.
                synchronized(p){
                    test.addThruPipe(new ArrayIterator(doc));
                }

		ArrayList<String> data = new ArrayList<String>();

		for (int i = 0; i < test.size(); i++) {
			Instance instance = test.get(i);
			Sequence input = (Sequence) instance.getData();

			// transduce yields one output label per input line. Removing every " O\n" leaves only
			// the characters, so "_ O\nx O\n" becomes "_x", and index j matches predOutput.get(j).
			// On OutOfMemoryError the message is printed and that sentence adds no lines, so its
			// characters are missing from the result.
			try {
				Sequence predOutput = crf.transduce(input);
				String text = doc[i];
				text = text.replaceAll(" O\n", "");
				for (int j = 0; j < text.length(); j++)
					data.add(String.valueOf(text.charAt(j)) + " "
							+ predOutput.get(j).toString());
			} catch (OutOfMemoryError outOfMemoryError) {
				System.out.println("Out Of Memory Error. Set score to 0");
			}

		}
		return data;
	}

}
