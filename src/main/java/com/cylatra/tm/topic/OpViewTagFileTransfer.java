/*
 * Builds a subject-by-attitude score matrix from paired tag files in a folder picked through a
 * Swing dialog. The .txt files are grouped by the name part before the first '_', and a group
 * needs a file whose name contains "dimension" and one containing "attitude". Each file's
 * key=term,term lines become TagInfo entries. Dimension and attitude entries with equal names pair
 * every term of one with every term of the other, scored by the product of their polarities. The
 * terms get dense indices, and the matrix and both index maps are serialized through ObjectIO into
 * dstFolder.
 */
package com.cylatra.tm.topic;

import com.cylatra.tm.util.ObjectIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JFileChooser;

class OpViewTagFileTransfer {

	/**
	 * One subject/attitude term pair with its score; one is made per term combination, so the same
	 * pair can occur several times.
	 */
	class AssociateAttitudeTerm {
		public String Subject;
		public String Attitude;
		public int Score;

		@Override
		public String toString() {
			return this.Subject + " -> " + Attitude + "   " + Score;
		}
	}

	class FilePair {

		File DimFile;
		File AttFile;

		public LinkedList<TagInfo> DimInfo = null;
		public LinkedList<TagInfo> AttInfo = null;

		public FilePair() {

		}

		public FilePair(File DimFile, File AttFile) {
			this.DimFile = DimFile;
			this.AttFile = AttFile;
		}
	}

	/**
	 * One parsed line: tag name, polarity (1, -1 or 0) and its upper-cased terms.
	 */
	class TagInfo {
		String name;
		int polor;
		HashSet<String> termSet;

		public TagInfo(String name, int polor, HashSet<String> termSet) {
			this.name = name;
			this.polor = polor;
			this.termSet = termSet;
		}
	}

	File TargetFolder;

	/**
	 * Opens a folder dialog. If it is cancelled, TargetFolder stays null and
	 * outputAssociateAttitudeObjects writes nothing.
	 */
	public OpViewTagFileTransfer() throws UnsupportedEncodingException, FileNotFoundException, IOException {

		TargetFolder = chooseFolder(".");

	}

	public void outputAssociateAttitudeObjects(String dstFolder) throws UnsupportedEncodingException, FileNotFoundException, IOException {

		if (TargetFolder == null)
			return;
		File[] files = checkFileList(TargetFolder.listFiles(), "txt");

		HashMap<String, FilePair> file_pairs = new HashMap<String, FilePair>();

		for (File file : files) {

			// The group key is the text before the first '_'; a name with no '_' is its own key,
			// extension included.
			String[] tokens = file.getName().split("_");
			
			String tag = tokens[0].trim();

			FilePair pair = file_pairs.get(tag);
			if(pair==null){
				pair=new FilePair();
				file_pairs.put(tag, pair);
			}
			
			// The checks are independent, so a later file of the same group replaces an earlier
			// one, and a name containing both words fills both slots.
			if (file.getName().contains("dimension")) {
				
				pair.DimFile = file;
			}
			if (file.getName().contains("attitude")) {
				
				pair.AttFile = file;
			}

			
		}


		for(String str: file_pairs.keySet()){
			
			FilePair pair = file_pairs.get(str);
			
			if(pair.AttFile==null || pair.DimFile==null){
				System.err.println(str+" ==>  the file-pair is not complete  !!");
			}else{
				System.out.println(str+"   ok !!");
				
				pair.AttInfo = parseFile(pair.AttFile);
				pair.DimInfo = parseFile(pair.DimFile);
			}
			
		}
		
		
		int k = 0;
		// output
		LinkedList<AssociateAttitudeTerm> resultList = new LinkedList<AssociateAttitudeTerm>(); 
		
		HashMap<String, Integer> dimMap = new HashMap<String, Integer>();
		HashMap<String, Integer> attMap = new HashMap<String, Integer>();
		
		
		// Keys come from a HashMap, so the order in which terms receive indices follows its
		// unspecified iteration order.
		for(String str: file_pairs.keySet()){
			
			FilePair pair = file_pairs.get(str);
			
			if(pair.AttFile==null || pair.DimFile==null || pair.AttInfo==null || pair.DimInfo==null){
				System.err.println(str+" ==>  the tag-info is not complete  !!");
			}else{
				
				
				
				for(TagInfo dimInfo: pair.DimInfo){
					for(TagInfo attInfo: pair.AttInfo){
						
						if(dimInfo.name.contentEquals(attInfo.name)==false){
							continue;
						}
						
						// A negative dimension with a positive attitude scores -1, two negatives
						// score 1, and any 0 polarity gives 0.
						int score = dimInfo.polor*attInfo.polor;
						
						for(String dimTerm: dimInfo.termSet){
							for(String attTerm: attInfo.termSet){
								
								AssociateAttitudeTerm info = new AssociateAttitudeTerm();
								
								info.Subject = dimTerm;
								info.Attitude = attTerm;
								info.Score = score;
								
								resultList.add(info);
								System.out.println(k+"   "+info);
								k++;
								
								
								// The map's current size is the next index, so indices run 0, 1,
								// 2… in order of first appearance.
								if(!dimMap.containsKey(info.Subject)){
									dimMap.put(info.Subject, dimMap.size());
								}
								
								if(!attMap.containsKey(info.Attitude)){
									attMap.put(info.Attitude, attMap.size());
								}
								
								
							}
						}
						
					}
				}
				
			}
			
		}
		
		

		System.out.println("Dim = " + dimMap.size());
		System.out.println("Att = " + attMap.size());

		// Cells with no pair stay 0.0; when a subject/attitude pair repeats, the last record in
		// resultList sets the cell.
		double[][] matrix = new double[dimMap.size()][attMap.size()];
		for (AssociateAttitudeTerm term : resultList) {

			int idxSub = dimMap.get(term.Subject);
			int idxAtt = attMap.get(term.Attitude);

			matrix[idxSub][idxAtt] = term.Score;

		}

		String outfile = dstFolder + File.separator + AssociateAttitudeManager.MATRIX;
		System.out.println("output obj-file : " + outfile);
		ObjectIO<Object> io_matrix = new ObjectIO<Object>(outfile);
		
		outfile = dstFolder + File.separator + AssociateAttitudeManager.IDX_SUB;
		System.out.println("output obj-file : " + outfile);
		ObjectIO<HashMap<String, Integer>> io_iDim = new ObjectIO<HashMap<String, Integer>>(outfile);
		
		outfile = dstFolder + File.separator + AssociateAttitudeManager.IDX_ATT;
		System.out.println("output obj-file : " + outfile);
		ObjectIO<HashMap<String, Integer>> io_iAtt = new ObjectIO<HashMap<String, Integer>>(outfile);

		io_matrix.writeObjectToFile(matrix);
		io_iDim.writeObjectToFile(dimMap);
		io_iAtt.writeObjectToFile(attMap);
		
	}

	/**
	 * Reads UTF-8 lines of the form key=term,term, skipping blank lines, '#' lines and lines with
	 * no value. A key with '_' gets +1 if it contains "_P", else -1 if it contains "_N", else 0,
	 * and its name is the trimmed text before '_' with case kept. A key without '_' is upper-cased
	 * with polarity 1; e.g. "PRICE_N = cheap, Low" gives PRICE, -1, {CHEAP, LOW}. On an exception
	 * it logs and returns the entries read so far.
	 */
	private LinkedList<TagInfo> parseFile(File file) {

		LinkedList<TagInfo> filepairs = new LinkedList<TagInfo>();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf8"));
			String content = null;

			while ((content = reader.readLine()) != null) {
				if (content.isEmpty() || content.startsWith("#"))
					continue;

				String[] tokens = content.split("=");
				if (tokens.length < 2 || tokens[1].isEmpty())
					continue;
				
				
				int polor = 0;
				String tag = "";
				
				if(tokens[0].contains("_")){
					
					if(tokens[0].contains("_P")){
						polor = 1;
					}else if(tokens[0].contains("_N")){
						polor = -1;
					}
					tag =tokens[0].substring(0, tokens[0].indexOf("_")).trim();
				}else{
					
					tag =tokens[0].trim().toUpperCase();
					polor = 1;
				}
				
				

				HashSet<String> set = new HashSet<String>();

				tokens = tokens[1].split(",");
				for (String string : tokens) {

					String tmp = string.trim().toUpperCase();
					if (tmp.isEmpty())
						continue;

					set.add(tmp);

				}

				filepairs.add(new TagInfo(tag, polor, set));

			}

		} catch (Exception e) {
			System.err.println("parse file failed : " + file.getName());
		}

		return filepairs;

	}

	/**
	 * A null path starts the dialog in the parent directory; cancelling returns null.
	 */
	private File chooseFolder(String path) {

		// Create a file chooser
		JFileChooser fc;

		if (path == null)
			fc = new JFileChooser("../");
		else
			fc = new JFileChooser(path);

		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = fc.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		} else {
			return null;
		}

	}

	private File[] checkFileList(File[] fl, String extension) {

		LinkedList<File> list = new LinkedList<>();
		for (int i = 0; i < fl.length; i++) {
			File file = fl[i];

			if (checkExtension(file, extension)) {
				list.add(file);
			}

		}

		File[] nl = new File[list.size()];
		list.toArray(nl);
		return nl;
	}

	/**
	 * The extension is everything after the first '.', so "a.b.txt" yields "b.txt" and fails,
	 * while a name with no dot is compared whole.
	 */
	private boolean checkExtension(File file, String ext) {
		int j = file.getName().indexOf('.');
		String fext = file.getName().substring(j + 1);
		if (ext.contentEquals(fext))
			return true;
		return false;
	}

}
