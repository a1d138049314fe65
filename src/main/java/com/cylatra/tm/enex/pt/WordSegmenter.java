/*
 * Splits a document into words with a trained conditional random field from the MALLET library and
 * writes the words separated by spaces. inputDocument keeps the raw text and a normalized copy;
 * segment feeds the normalized copy to the model one character per line, then rebuilds the output
 * from the raw characters, adding a space after each character whose label marks a word end.
 * segment checks a license first, so setLicenseReader must be called before it, and inputDocument
 * must be called before segment.
 */
package com.cylatra.tm.enex.pt;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class WordSegmenter {
    private static Logger logger = Logger.getLogger(WordSegmenter.class);
    final boolean isCheckLicense = true;
    protected LicenseReader licenseReader = null;
    private String doc; //處理過的document
    private String rawDoc; //未處理過的document
    private String segmentedText;
    /**
     * Model and its input pipe, taken from the shared setting; the pipe turns the
     * one-line-per-character text into the sequence crf.transduce reads.
     */
    private CRF crf;
    private Pipe pipe;
    private PowerTermNLPSetting setting;


    /**
     * Takes the CRF held by the setting and stops its data alphabet from growing, so features not
     * seen in training are not added while documents are processed. Each construction also
     * reconfigures log4j from the file named by the NLP_Index LogPropertiesFile entry.
     */
    public WordSegmenter(PowerTermNLPSetting setting) {
        this.setting = setting;
        this.crf = setting.crf;
        this.pipe = crf.getInputPipe();
        pipe.getDataAlphabet().stopGrowth();
        PropertyConfigurator.configure(this.setting.getConfig().get("NLP_Index").get("LogPropertiesFile"));
    }

    public String getSegmentedText() {
        return this.segmentedText;
    }

    public void setLicenseReader(LicenseReader licReader) {
        licenseReader = licReader;
    }

    /**
     * Three checks in turn, each throwing LicenseReaderException on failure: a reader must be set,
     * its general license must pass, and the Nlp/TextMinerCore module must be enabled.
     */
    protected void checkLicense() throws LicenseReaderException {
        if (licenseReader == null)
            throw new LicenseReaderException(
                    "No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
        else if (!licenseReader.checkLicense())
            throw new LicenseReaderException("模組沒有正確的授權 : " + getClass().getName());
        boolean ok = licenseReader.checkModule("Nlp/TextMinerCore");
        if (!ok)
            throw new LicenseReaderException("模組沒有正確的授權 : " + "Nlp/TextMinerCore");

    }

    /**
     * Sets both inputs segment needs: rawDoc supplies the characters of the output, doc the
     * characters the model sees.
     */
    public void inputDocument(String doc) {
        this.rawDoc = doc;
        parseContent(doc);
    }

    /**
     * Normalizes width with NLPUtil.convertFullCaseToHalfCase, then swaps each tab, CR, LF and
     * space for '_' one for one. segment indexes doc by positions in rawDoc, so the result must be
     * at least as long as the raw text; calling this alone updates doc but not rawDoc.
     */
    public void parseContent(String content) {
        String preprocessedInput = NLPUtil.convertFullCaseToHalfCase(content);
        preprocessedInput = preprocessedInput.replaceAll("\t|\r|\n| ", "_");
        this.doc = preprocessedInput;
    }

    public void segment() throws Exception {
        checkLicense();
        // A document of only spaces, tabs or newlines is all '_' by now and does not take this
        // path; it goes through the model.
        if (doc.trim().equals("")) {
            segmentedText = "";
            return;
        }

        InstanceList testInstanceList = new InstanceList(pipe);
        StringBuilder builder = new StringBuilder();
        ArrayList<String> characterList = new ArrayList<String>();
        ArrayList<String> sentenceList = new ArrayList<String>();
        HashMap<String, Integer> sentenceMapping = new HashMap<String, Integer>();

        char[] rawCharArray = rawDoc.toCharArray();
        char[] preprocessedCharArray = doc.toCharArray();
        // One line per character, as "char O", every character getting the same label O since the
        // real labels come from the model; the raw text "a b" gives "a O", "_ O" and "b O".
        for (int i = 0; i < rawCharArray.length; i++) {
            characterList.add(String.valueOf(rawCharArray[i]));
            builder.append(preprocessedCharArray[i] + " O" + "\n");
        }
        // The whole document becomes a single sentence and so a single instance.
        sentenceList.add(builder.toString());
        testInstanceList.addThruPipe(new ArrayIterator(sentenceList));
        builder = new StringBuilder();
        String character, label;
        for (int instanceCount = 0; instanceCount < testInstanceList
                .size(); instanceCount++) {
            Instance tmpSentence = testInstanceList
                    .get(instanceCount);
            Sequence input = (Sequence) tmpSentence.getData();

            Sequence output = crf.transduce(input);
            // characterCount indexes characterList directly, which works because the list holds
            // exactly one instance and output carries one label per input line.
            for (int characterCount = 0; characterCount < output.size(); characterCount++) {
                character = characterList.get(characterCount);
                label = output.get(characterCount).toString();
                // a word ends after an "S" or "E" label
                if (label.startsWith("S") || label.startsWith("E")) {
                    // The raw character is written, so spaces and line breaks come back in place
                    // of '_'; labels B, E, S on "abc" give "ab c ", trailing space included.
                    builder.append(character + " ");
                } else {
                    builder.append(character);
                }
            }
        }

        segmentedText = builder.toString();
    }

}
