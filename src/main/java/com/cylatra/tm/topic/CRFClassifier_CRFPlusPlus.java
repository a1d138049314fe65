/*
 * Marks positive and negative passages in text by running an external tagger executable through a
 * Windows batch file. extract writes one character per line to a timestamped temp file, runs the
 * batch, and waits by draining the process output. It then reads back character and tag pairs,
 * counts P and N tags, and wraps each run of them in HTML tags. The pairs from a call stay in a
 * field that getTaggedSequence returns, so it reflects only the latest extract call. main runs
 * either a built-in sample or the file named by its single argument.
 */
package com.cylatra.tm.topic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CRFClassifier_CRFPlusPlus{


	public static void main(String[] argv) throws Exception{
		CRFClassifier_CRFPlusPlus s=new CRFClassifier_CRFPlusPlus();
		
		// Here a missing folder, executable or model ends main with an exception before any input
		// is written.
		s.checkFileExist();
		
		if (argv.length == 0){
				String content="梁文傑：老蔣和毛澤東都不敢自稱皇帝，輪得到你周杰倫？\n" +
				" \n" +
				"NOWnews.com 今日新聞網\n" +
				"2012年4月2日 12:39\n" +
				"\n" +
				"分享\n" +
				"79\n" +
				"\n" +
				"周杰倫改口35歲不急婚，心智未成熟，有待規劃。\n" +
				"政治中心／綜合報導\n" +
				"\n" +
				"周杰倫跟狗仔之間的衝突向來是媒體焦點，最近他在網路上放上了自製的《凍新聞》，其中一段「全名是你叫的嗎？古時候叫皇帝的全名是要砍頭的」引發熱議，網友更是群起攻之，連台北市議員梁文傑也說，這樣的說法「讓我笑不出來」、「老蔣和毛澤東都不敢自稱皇帝，輪得到你周杰倫？」\n" +
				"\n" +
				"梁文傑在個人臉書上寫道，他是周杰倫的歌迷，有朋友寄給他這支周杰倫自製的反狗仔偷拍mv，他說，本也覺得有趣，但看到其中一段「周董的全名是你叫的嗎？古時候叫皇帝的全名是要砍頭的」，「讓我笑不出來」。\n" +
				"\n" +
				"梁文傑說，知道周杰倫身邊有一票兄弟靠他吃飯，對他們來說，周董當然是要阿諛奉承的皇帝，長久下來，周杰倫也可能自以為是皇帝，但對社會大眾來説並非如此。\n" +
				"\n" +
				"梁文傑指出，我們政治人物常講「一張票一世情」，藝人也應該是「一張CD、一張門票一世票」，怎可人家因為人家支持你，就把自己捧上了天？他說，從小做劉德華的影迷到現在，還是見他彬彬有禮，這才令人讚賞。\n" +
				"\n" +
				"梁文傑歎道，「老蔣和毛澤東都不敢自稱皇帝，輪得到你周杰倫？」";
				
				SPRSet r = s.extract(content);
				System.out.println("plainContent="+r.plainContent);
				System.out.println("markedContent="+r.markedContent);
				
				System.out.println("POS="+r.posCharCount+"/"+r.totCharcount+"="+((float)r.posCharCount/r.totCharcount));
				System.out.println("NEG="+r.negCharCount+"/"+r.totCharcount+"="+((float)r.negCharCount/r.totCharcount));
				
				ArrayList<String> data = s.getTaggedSequence();
				
				for(String ss:data){
					
					System.out.println(ss);
					
				}
				
		} 
		else if (argv.length ==1){
			
			
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(argv[0])));
				StringBuffer buf = new StringBuffer();
				String line;
				while((line =br.readLine())!=null){
				
					// Lines are joined with a space, which check later turns into the stop
					// character.
					buf.append(line+" ");
					
				}
				br.close();
				
				
				SPRSet r = s.extract(buf.toString());
				
				System.out.println("plainContent="+r.plainContent);
				System.out.println("markedContent="+r.markedContent);
				
				// If the output had no tag lines, totCharcount is 0 and the float division prints
				// NaN.
				System.out.println("POS="+r.posCharCount+"/"+r.totCharcount+"="+((float)r.posCharCount/r.totCharcount));
				System.out.println("NEG="+r.negCharCount+"/"+r.totCharcount+"="+((float)r.negCharCount/r.totCharcount));
						
		}
		
	}
	
	/**
	 * Wrapped around each run of P-tagged characters in markedContent; the N pair works the same
	 * way.
	 */
	public String posBeginTag="<font color=green><b>";
	public String negBeginTag="<font color=red><b>";
	
	public String posEndTag="</b></font>";
	public String negEndTag="</b></font>";
	
	/**
	 * check puts this in place of letters, digits, punctuation and whitespace before tagging, so
	 * "a1 " becomes "___".
	 */
	public static char stopChar='_';
	

	
	/**
	 * Uses Windows separators; this folder must hold dllName and modelName, which checkFileExist
	 * verifies.
	 */
	public final String dll_path=System.getProperty("user.dir")+"\\model\\spr\\";
	public final String temp_path=System.getProperty("user.dir")+"\\temp\\";
	/**
	 * Used both for the input file written for the tagger and for the output file read back.
	 */
	public final String encoding="BIG5";
	
	public final String modelName="op.sample1.model";
	public final String dllName="spr.exe";
	
	/**
	 * Replaced at the start of each extract call.
	 */
	private ArrayList<String> taggedSequence = new ArrayList<String>();
	
	public CRFClassifier_CRFPlusPlus(){
		
	}

	SPRSet extract(String content) throws IOException{
		
		try {
			checkFileExist();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SPRSet result = new SPRSet();
		taggedSequence=new ArrayList<String>();
		
		result.plainContent=content;
		
		BufferedReader br;
		PrintWriter pw;
		
		// The millisecond value gives all three temp files one prefix, for example
		// tmp_<ms>_input.txt, tmp_<ms>_output.txt and tmp_<ms>.bat.
		String ms=Long.toString(new Date().getTime());
	
		String tmp_path = temp_path ;
		
		String in_fname =  tmp_path + "tmp_" + ms + "_input.txt";
		String out_fname = tmp_path + "tmp_"  + ms + "_output.txt";
		String batch_fname = tmp_path + "tmp_" + ms + ".bat";

		pw = new PrintWriter(new OutputStreamWriter( new FileOutputStream(in_fname),encoding),true);
		
		// Writes one character per line; because check maps newline to the stop character, content
		// cannot break this layout.
		for(int i=0;i<content.length();i++){

			pw.println(check(content.charAt(i)));
	        
		}
		
		pw.close();
		
		
		// The batch changes into the model folder, runs the executable with -m on the model and
		// the input file, and redirects its standard output into the output file.
		pw = new PrintWriter(new OutputStreamWriter( new FileOutputStream(batch_fname),encoding),true);
		
		pw.println("cd \""+dll_path+"\"");
		pw.println(dllName+" -m \""+dll_path+modelName+"\" \""+in_fname+"\" > \""+out_fname+"\"");
		pw.println("exit");
		
		pw.close();

		// Passing the .bat path alone to exec relies on Windows to run batch files.
		Process p = Runtime.getRuntime().exec(new String[] { batch_fname });
 
		br = new BufferedReader(new InputStreamReader(p.getInputStream()));

		String line;

		// drain the batch output until the tagger has finished
		while((line =br.readLine())!=null){
		}
		br.close();
		

		br =new BufferedReader(new InputStreamReader(new FileInputStream(new File(out_fname)),encoding));
		
		StringBuffer buf = new StringBuffer();		
		StringBuffer htm = new StringBuffer();
		
		// "X" matches neither P nor N, so the first character opens a tag only when it is tagged P
		// or N.
		String lasttag="X";
		
		int TOT=0;
		int NEG=0;
		int POS=0;

		while((line =br.readLine())!=null){
			
			// A blank line moves the buffer into htm but keeps lasttag, so a run that continues
			// past it is not opened again.
			if(line.trim().equals("")){
				
				htm.append(buf);
				buf=new StringBuffer();
				continue;
			}
					   
			StringTokenizer st = new StringTokenizer(line,"\t");
		
			String chr="";
			String tag="";

			// A line with one field keeps chr but leaves tag empty; it is left out of
			// taggedSequence but still counted in TOT.
			try{
			  chr=st.nextToken();		
			  tag=st.nextToken();
			  taggedSequence.add(chr+"\t"+tag);
			}
			catch(NoSuchElementException ne){
				System.err.println("  WARNING");
			}
	  		
			TOT++;
			if(tag.equals("P"))POS++;
			if(tag.equals("N"))NEG++;
			
			// When the tag changes, the old run is closed before the new one opens; for tags
			// P,P,N,O on "abcd" the result is posBegin a b posEnd negBegin c negEnd d.
			if(!lasttag.equals(tag)){
					
				if(lasttag.equals("P"))buf.append(posEndTag);
				if(lasttag.equals("N"))buf.append(negEndTag);
				
				if(tag.equals("P"))buf.append(posBeginTag);
				if(tag.equals("N"))buf.append(negBeginTag);
				
			}
					

			buf.append(chr);
			
			lasttag=tag;
				
		}
		
		
		htm.append(buf);
		
		br.close();
		
		new File(in_fname).delete();
		new File(out_fname).delete();
		new File(batch_fname).delete();
		
		result.markedContent=htm.toString();
		
		result.totCharcount=TOT;
		result.posCharCount=POS;
		result.negCharCount=NEG;
		
		return result;
	}
	
	ArrayList<String> getTaggedSequence(){
		return taggedSequence;
	}
	
	/**
	 * Returns stopChar when c appears in the blacklist and returns c itself otherwise, so Chinese
	 * characters pass through unchanged.
	 */
	public static char check(char c){
		
		String blacklist="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+\n\r\t ";
		
		for(int i=0;i<blacklist.length();i++){
			
			if(c==blacklist.charAt(i)){
				
				c=stopChar;
				break;
			}
		}
	
		return c;
	}
	
	/**
	 * Deletes only the direct entries of dir; dir itself stays, and so does any subfolder that is
	 * not empty.
	 */
	private void deleteDir(File dir){
		
		for(File f:dir.listFiles()){
		    
		    f.delete();
		    
		}
		
	}
	
	/**
	 * Checks the temp folder, then the executable, then the model, and throws on the first one
	 * that is missing.
	 */
	private void checkFileExist() throws Exception{
		
		File f1 = new File(temp_path);
		
		if(!f1.exists()){
			throw new Exception("[嚴重錯誤]:"+temp_path+" Not Exist");
		}
		
		File f2 = new File(dll_path+dllName);
		
		if(!f2.exists()){
			throw new Exception("[嚴重錯誤]:"+dll_path+dllName+" Not Exist");
		}
		
		File f3 = new File(dll_path+modelName);
		
		if(!f3.exists()){
			throw new Exception("[嚴重錯誤]:"+dll_path+modelName+" Not Exist");
		}
	}
	
	
}
