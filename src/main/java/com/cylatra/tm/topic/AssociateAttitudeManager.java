/*
 * Holds subject-attitude association data: two term-to-index maps and a score matrix with a row
 * per subject index and a column per attitude index, where 0 means no association. The maps and
 * matrix are loaded from classpath resources or from a folder, and AssociateAttitude reads them
 * through the package-private lookups. addTermPair writes into the matrix when both terms are
 * indexed and otherwise queues the pair. rebuildMatrix, run by the dump and export methods, folds
 * the queued pairs and all nonzero entries into freshly indexed maps and a new matrix.
 */
package com.cylatra.tm.topic;

import com.cylatra.tm.util.ObjectIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class AssociateAttitudeManager {

    /**
     * Both load methods and the export use these file names, so an exported folder can be loaded
     * back.
     */
    public static final String IDX_SUB = "IdxSub.obj";
    public static final String IDX_ATT = "IdxAtt.obj";
    public static final String MATRIX = "AssAttMatrix.obj";
    double[][] Matrix;
    /**
     * Holds the length of the longest key in either map and caps the tagging window. It is not
     * reset on reload, so it keeps the largest value seen.
     */
    private int MaxTermLen = 0;
    HashMap<String, Integer> SubIdx;
    HashMap<String, Integer> AttIdx;
    /**
     * Holds pairs waiting for rebuildMatrix because a term had no index or no matrix was loaded.
     */
    LinkedList<TermPair> TempList = new LinkedList<>();

    class TermPair {

        String Subject;
        String Attitude;
        double Score;

        public TermPair(String Subject, String Attitude, double Score) {
            this.Subject = Subject;
            this.Attitude = Attitude;
            this.Score = Score;
        }
    }

    int getMaxTermLen() {
        return MaxTermLen;
    }

    /**
     * Returns null for an unknown term and throws only when no index is loaded;
     * getSubjectTermIndex works the same way.
     */
    Integer getAttitudeTermIndex(String attTerm) throws Exception {
        if (AttIdx == null) {
            throw new Exception("AssociateAttitudeManager.AttIdx is null !!");
        }
        return AttIdx.get(attTerm);
    }

    Integer getSubjectTermIndex(String subTerm) throws Exception {
        if (SubIdx == null) {
            throw new Exception("AssociateAttitudeManager.SubIdx is null !!");
        }
        return SubIdx.get(subTerm);
    }

    /**
     * Indices must come from the maps loaded with this matrix.
     */
    double getScore(int subjectIndex, int attitudeIndex) throws Exception {
        if (Matrix == null) {
            throw new Exception("AssociateAttitudeManager.Matrix is null !!");
        }
        return Matrix[subjectIndex][attitudeIndex];
    }

    /**
     * Lists "term,score" for each nonzero entry in the subject's row, in map iteration order, such
     * as "term,0.8"; returns null when the subject is unknown.
     */
    public ArrayList<String> getAttitudeTerms(String subject) throws Exception {       
        if (Matrix==null || SubIdx==null || AttIdx==null) {
            throw new Exception("Matrix Objects are Null !!");
       } 
        
        Integer idx = SubIdx.get(subject);
        if( idx == null )
            return null;
        
        ArrayList<String> result = new ArrayList<>();
        for (String att : AttIdx.keySet()) {
            double s = Matrix[idx][ AttIdx.get(att) ];
            if (s != 0) {
                String r = att + "," + s;
                result.add(r);               
            }
         }
        return result;

    }
    
    /**
     * Reads the three objects from the classpath, then recomputes MaxTermLen. On IOException only
     * a message is printed, and any map already read stays assigned.
     */
    public void loadDefaultAssAttituteMatrix() {
        try {
            ObjectIO<HashMap<String, Integer>> io = new ObjectIO<>();
            AttIdx = io.readObjectFromInputStream(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/" + IDX_ATT));
            SubIdx = io.readObjectFromInputStream(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/" + IDX_SUB));
            ObjectIO<Object> io2 = new ObjectIO<>();
            Matrix = (double[][]) io2.readObjectFromInputStream(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/" + MATRIX));
            for (String str : AttIdx.keySet()) {
                if (str.length() > MaxTermLen) {
                    MaxTermLen = (str.length());
                }
            }
            for (String str : SubIdx.keySet()) {
                if (str.length() > MaxTermLen) {
                    MaxTermLen = (str.length());
                }
            }
        } catch (IOException ex) {
            System.out.println("Load Associated Attitude Objects Failed");
        }

    }

    /**
     * Reads the same three files from the given folder, with the same length scan and failure
     * handling as the classpath load.
     */
    public void loadAssAttitudeMatrix(String associateAttitudeObjsFolder) {
        try {
            ObjectIO<HashMap<String, Integer>> io1 = new ObjectIO<>(associateAttitudeObjsFolder + File.separator + IDX_ATT);
            AttIdx = io1.readObjectFromFile();
            ObjectIO<HashMap<String, Integer>> io2 = new ObjectIO<>(associateAttitudeObjsFolder + File.separator + IDX_SUB);
            SubIdx = io2.readObjectFromFile();
            ObjectIO<Object> io3 = new ObjectIO<>(associateAttitudeObjsFolder + File.separator + MATRIX);
            Matrix = (double[][]) io3.readObjectFromFile();
            for (String str : AttIdx.keySet()) {
                if (str.length() > MaxTermLen) {
                    MaxTermLen = (str.length());
                }
            }
            for (String str : SubIdx.keySet()) {
                if (str.length() > MaxTermLen) {
                    MaxTermLen = (str.length());
                }
            }
        } catch (IOException ex) {
            System.out.println("Load Associated Attitude Objects Failed");
        }

    }

    /**
     * The sign comes only from isPositive: score -0.8 with isPositive true stores 0.8.
     */
    public void addTermPair(String subject, String attitude, double score, boolean isPositive) {
        //帶入正負號(負面詞彙)
        double s = 0;
        if (isPositive) {
            s = Math.abs(score);
        } else {
            s = -1 * Math.abs(score);
        }

        //  檢查存不存在  (若存在：直接存值、若不存在：暫存，rebuildMatrix()時存入)
        if ( Matrix==null || SubIdx==null || AttIdx==null ) {           
            TempList.add(new TermPair(subject, attitude, s));          
        } else {
            Integer iSub = SubIdx.get(subject);
            Integer iAtt = AttIdx.get(attitude);
            // A pair with an unknown term waits in TempList and stays invisible to getScore until
            // rebuildMatrix runs.
            if (iSub == null || iAtt == null) {
                TempList.add(new TermPair(subject, attitude, s));
            } else {
                Matrix[iSub][iAtt] = s;
            }
        }
    }

    public void delTermPair(String subject, String attitude) throws Exception {
        if (Matrix==null || SubIdx==null || AttIdx==null) {
            throw new Exception("Matrix Objects are Null !!");
       } 
      
        Integer subIdx = SubIdx.get(subject);
        Integer attIdx = AttIdx.get(attitude);
        if( subIdx ==null || attIdx==null )
            return;
        
        // Zero is the "no association" value that every reader skips.
        Matrix[subIdx][attIdx] = 0;
    }

    public void delTerm(String subject) throws Exception{
        if (Matrix==null || SubIdx==null || AttIdx==null) {
            throw new Exception("Matrix Objects are Null !!");
       } 
       
        Integer idx = SubIdx.get(subject);
        if( idx == null )
            return;
        
        // Clears the subject's row; its index entry stays until rebuildMatrix drops it for having
        // no nonzero entry.
        for( int i = 0 ; i<Matrix[idx].length ;i++)
             Matrix[idx][i] = 0;
    }

    /**
     * Needs loaded maps and matrix, which its callers check. Zero entries are dropped, and so is
     * any term left with no nonzero pair.
     */
    void rebuildMatrix() {
        HashSet<String> sub = new HashSet<>();
        HashSet<String> att = new HashSet<>();
        for (TermPair termPair : TempList) {
            sub.add(termPair.Subject);
            att.add(termPair.Attitude);
        }

        // Existing nonzero entries are appended after the pending pairs, so TempList then holds
        // the full set to write.
        for (String subStr : SubIdx.keySet()) {
            int iSub = SubIdx.get(subStr);
            for (String attStr : AttIdx.keySet()) {
                int iAtt = AttIdx.get(attStr);
                double s = Matrix[iSub][iAtt];
                if (s != 0) {
                    sub.add(subStr);
                    att.add(attStr);
                    TempList.add(new TermPair(subStr, attStr, s));
                }
            }
        }

        HashMap<String, Integer> subMap = new HashMap<>();
        HashMap<String, Integer> attMap = new HashMap<>();

        // Indices are assigned 0..n-1 in set iteration order, so a term's index can change after a
        // rebuild.
        for (String string : sub) {
            subMap.put(string, subMap.size());
        }
        for (String string : att) {
            attMap.put(string, attMap.size());
        }

        double[][] matrix = new double[subMap.size()][attMap.size()];
        // Among duplicate pairs, the later one in the list wins.
        for (TermPair termPair : TempList) {
            matrix[subMap.get(termPair.Subject)][attMap.get(termPair.Attitude)] = termPair.Score;
        }

        // Clears the queue and replaces all three structures together so the maps and matrix stay
        // matched.
        TempList.clear();
        SubIdx = subMap;
        AttIdx = attMap;
        Matrix = matrix;
    }

    public void dumpAssociateAttituteMatrixInfo(String filename) throws UnsupportedEncodingException, FileNotFoundException, IOException, Exception {
        if (Matrix==null || SubIdx==null || AttIdx==null) {
            throw new Exception("Null object can't dump !!");          
        } 
        
        if (!TempList.isEmpty()) {
            rebuildMatrix();
        }
        // Pads counters to four digits, e.g. 7 becomes 0007.
        DecimalFormat df = new DecimalFormat("0000");
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
        LinkedList<String> print = new LinkedList<>(SubIdx.keySet());
        Collections.sort(print);
        writer.write("= Subject Terms =====================\n\n");
        int i = 0;
        // These numbers are sorted positions, not matrix indices.
        for (String string : print) {
            writer.write("SUB_" + df.format(i) + "  " + string + "\n");
            i++;
        }
        print.clear();

        print.addAll(AttIdx.keySet());
        Collections.sort(print);

        writer.write("\n\n\n= Attitude Terms =====================\n\n");
        i = 0;
        for (String string : print) {
            writer.write("ATT_" + df.format(i) + "  " + string + "\n");
            i++;
        }
        writer.write("\n\n\n= Associate-Attitude Matrix =====================\n\n");

        i = 0;
        // Rows follow map iteration order with their own counter and list only nonzero entries.
        for (String sub : SubIdx.keySet()) {
            writer.write(df.format(i) + "  [ " + sub + " ]   ");
            int iSub = SubIdx.get(sub);
            for (String att : AttIdx.keySet()) {
                int iAtt = AttIdx.get(att);
                double s = Matrix[iSub][iAtt];
                if (s == 0) {
                    continue;
                }
                writer.write(att + "(" + s + ")    ");
            }
            writer.write("\n");
            i++;
        }
        writer.flush();
        writer.close();
    }

    public void exportAssociateAttituteMatrix2Files(String folder) throws IOException,Exception {
        if (Matrix==null || SubIdx==null || AttIdx==null) {
            throw new Exception("Null object can't export !!");          
        } 
        
        if (!TempList.isEmpty()) {
            rebuildMatrix();
        }
        // Writes under the file names the folder loader reads, after pending pairs are folded in.
        ObjectIO<Object> io = new ObjectIO<>(folder + File.separator + MATRIX);
        ObjectIO<HashMap<String, Integer>> io1 = new ObjectIO<>(folder + File.separator + IDX_SUB);
        ObjectIO<HashMap<String, Integer>> io2 = new ObjectIO<>(folder + File.separator + IDX_ATT);
        io.writeObjectToFile(Matrix);       
        io1.writeObjectToFile(SubIdx);        
        io2.writeObjectToFile(AttIdx);
    }

    public void transferOpviewTagFiles(String dstFolders) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        // Delegates output of the association objects to OpViewTagFileTransfer, with the
        // destination passed through.
        OpViewTagFileTransfer transfer = new OpViewTagFileTransfer();
        transfer.outputAssociateAttitudeObjects(dstFolders);
    }
}
