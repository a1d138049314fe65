/*
 * Loads the regular-expression table used by RegularExpressionExtractor into reg_exp, which maps a
 * type name to its list of patterns. It also offers a second loader that reads comma-separated
 * term lists into a Hashtable. loadNLPTables reads the file named by regtable under systablepath
 * and reports failure by returning false instead of throwing.
 */
package com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor;

import com.cylatra.tm.core.NLPSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class RegularExpressionNLPSetting extends NLPSetting  {
	/******************
	 * 讀入 ini 設定與 regular expression 表格
	 */

	//regular expression 表格檔名
	protected final String regtable="REG_EXP.regx";
	
	protected Boolean alreadyLoad = new Boolean(false);
	
	//儲存 regular expression，依類型分組
	protected HashMap< String , List<String> > reg_exp = new HashMap< String , List<String> >();
	
	public RegularExpressionNLPSetting(String iniFilePath) throws Exception{
		super(iniFilePath);
		
	}
	
	public RegularExpressionNLPSetting( Hashtable<String,Hashtable<String,String>>  config) throws Exception{
		super(config);
	}
	
	public boolean loadNLPTables(){
		boolean result=true;
		try{
			 synchronized(alreadyLoad){
			     // cons appends to lists already in reg_exp, so calling this a second time adds
			     // every pattern again.
			     cons( systablepath+regtable , reg_exp );
			     alreadyLoad = new Boolean(true);
			 }
		}catch(Exception e){
			// A table that is missing or has a malformed line makes this return false.
			result=false;
		}
		return result;
	}
	

	protected void cons( String file_path , HashMap< String, List<String> > map  ) throws Exception{
		File f = null;
		BufferedReader br= null;
		
		try {
			f = new File(file_path);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"utf8"));
			String line ="";
			String temp[] ;
			
			while ((line = br.readLine()) != null) {
				if(!line.startsWith("#")){
					
					// Each line not starting with '#' is split on ':::', and its second piece on
					// '#'. The line "x:::DateTime#\d+" files "\d+" under "DateTime". Only the text
					// between the first and second '#' is kept, and a blank line throws, as does a
					// line without ':::' or '#'.
					temp = line.split(":::");
					
					String[] type = temp[1].split("#"); 
					
					
					if( map.get(type[0])==null ){
						List<String>  regs = new ArrayList<String>(); 
						regs.add(type[1]);
						
						map.put(type[0], regs);
					}else{
						List<String> regs = map.get(type[0]);
						regs.add(type[1]);
						
						map.put(type[0], regs);
					}		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("[ERROR] failed to parse "+file_path);
			throw e;
		}

	}

	/**
	 * Reads a comma-separated list, skipping blank lines and lines that start with '#' after
	 * trimming. With type 1, the trimmed, lowercased first token maps to true. With type 2, the
	 * second token is parsed as an int score: "Apple,5" stores "apple" → 5, while "Apple, 5"
	 * throws because that token keeps its space. Any other type stores nothing.
	 */
	protected void consHtPlain(String file_path , Hashtable table , int type) throws Exception{
		File f = null;
		BufferedReader br= null;
		
		try {
			f = new File(file_path);
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"utf8"));
			String line ="";
			String term ="";
			int score = 0; 
			while ((line = br.readLine()) != null) {
				if(line.trim().startsWith("#")) continue;
				if(line.trim().equals("")) continue;
				
				StringTokenizer st = new StringTokenizer(line,",");
				if( type==1 || type==2){
					term = st.nextToken();
					term = term.trim();
					term = term.toLowerCase();
				}
				if( type==2 ) score = Integer.parseInt(st.nextToken());
				
				if(debugMode) System.out.println("["+file_path+"] Loading entry -["+term+"]["+score+"]");
				
				if( type==1 ) table.put(term , new Boolean(true));
				if( type==2 ) table.put(term , new Integer(score));	
			}				
		} catch( FileNotFoundException fnfe ){
			System.err.println("[ERROR] "+file_path+" not found");
			throw fnfe;	
		} catch( IOException ioe){
			System.err.println("[ERROR] failed to read "+file_path);
			throw ioe;
		} catch (Exception e) {
			System.err.println("[ERROR] failed to parse "+file_path);
			throw e;
		} 
	}
	
}
