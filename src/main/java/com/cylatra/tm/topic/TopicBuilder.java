/*
 * Builds a term-to-IDF table for one topic from a fixed term list and a set of training documents.
 * initial clears earlier state and loads the terms, each lowercased and given a document count of
 * zero. The feedTrainDocument overloads count the documents fed and raise a term's count once for
 * each document that contains it. calculateIDF then turns those counts into IDF weights, and
 * exportTermIDFMap serializes them to a file named after the topic. The calls must run in that
 * order, because the IDF map stays empty until calculateIDF runs.
 */
package com.cylatra.tm.topic;

import com.cylatra.tm.util.ObjectIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TopicBuilder {

    private String TopicName;
    private HashMap<String, Double> TermIDFMap;
    /**
     * Maps each term to the number of fed documents containing it; its key set is fixed by
     * initial, so feeding never adds terms.
     */
    private HashMap<String, Integer> TermDocNumMap;
    private int DocCounter = 0;

    public void initial(String topicName, String termListFilePath, String fileEncoding) {
        this.TopicName = topicName;
        reset();
        File file = new File(termListFilePath);
        // If the file is missing or fails to load, the term map stays empty after reset, so later
        // feeding and IDF steps have nothing to work on.
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), fileEncoding));
                String txt = br.readLine();
                while (txt != null) {
                    // Trimmed and lowercased, so lines that differ only in case or surrounding
                    // whitespace share one entry.
                    this.TermDocNumMap.put(txt.trim().toLowerCase(), 0);
                    txt = br.readLine();
                }
                br.close();
            } catch (IOException ex) {
                System.out.println("Load file failed : " + termListFilePath);
            }
        } else {
            System.out.println("File doesn't exist : " + termListFilePath);
        }
    }

    public void feedTrainDocument(String docContent) {
        this.DocCounter++;
        // --- count
        for (String term : this.TermDocNumMap.keySet()) {
            // Counts presence, not frequency: a term found five times in one document still adds
            // one.
            if (TextUtil.isContainTerm(term, docContent)) {
                this.TermDocNumMap.put(term, this.TermDocNumMap.get(term) + 1);
            }
        }
    }

    public void feedTrainDocument(String docFolderPath, String fileEncoding) {
        System.out.println("[ Feed Training Documents ]");
        File folder = new File(docFolderPath);
        if (folder.isDirectory()) {
            File[] docs = folder.listFiles();
            System.out.println("    Open folder : " + docFolderPath + "     ( " + docs.length + " files )");
            System.out.print("        >>  feed data : ");
            int i = 0;
            int pre = 0;
            for (File docfile : docs) {
                try {
                    String docContent = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(docfile), fileEncoding));
                    String txt = br.readLine();
                    while (txt != null) {
                        // Lines are joined with no separator, so line breaks vanish from the text
                        // passed on.
                        docContent += txt;
                        txt = br.readLine();
                    }
                    br.close();
                    // Do fed document
                    feedTrainDocument(docContent);
                    // Uses the index before it is incremented, so with 20 files the second file
                    // prints 5% and the last prints 95%, and 100% is printed after the loop. A
                    // value is printed only after it rises at least 5 points since the last print.
                    int percentage = (i * 100 / docs.length);
                    if (percentage >= pre + 5) {
                        System.out.print(percentage + "%  ");
                        pre = percentage;
                    }
                } catch (IOException ex) {
                    System.out.println("feedTrainDoc()  >>  Load file failed : " + docfile.getPath());
                }
                // Advances even when a file fails to load, so progress is measured against all
                // listed files, though failed files add nothing to DocCounter.
                i++;
            }
            System.out.println("100%     >>  finish");
        } else {
            System.out.println("Folder is invalid : " + docFolderPath);
        }
    }

    public void calculateIDF() {
        for (String term : this.TermDocNumMap.keySet()) {
            int nTerm = this.TermDocNumMap.get(term);
            // With 10 documents, a term found in 2 gets ln(8.5/2.5) ≈ 1.22 and one found in 8 gets
            // ln(2.5/8.5) ≈ -1.22. The 0.5 terms keep zero counts finite, and terms found in more
            // than half the documents get negative weights.
            double idf = Math.log((this.DocCounter - nTerm + 0.5) / (nTerm + 0.5));
            TermIDFMap.put(term, idf);
        }
    }

    public String exportTermIDFMap() {
        // Relative path, so the file is written to the working directory; the name is returned
        // even when writing failed and was only logged.
        String filename = TopicName + ".obj";
        try {
            ObjectIO<HashMap<String, Double>> io = new ObjectIO<>(filename);
            io.writeObjectToFile(this.TermIDFMap);
        } catch (IOException ex) {
            Logger.getLogger(TopicBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return filename;
    }

    public HashMap<String, Double> getTermIDFMap() {
        return TermIDFMap;
    }

    /**
     * Called at the start of initial, so reinitializing drops earlier counts, IDF values and the
     * document total.
     */
    private void reset() {
        this.DocCounter = 0;
        this.TermDocNumMap = new HashMap<>();
        this.TermIDFMap = new HashMap<>();
    }
}
