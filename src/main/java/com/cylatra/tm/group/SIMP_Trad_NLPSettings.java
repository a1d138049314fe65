/*
 * Replaces the parent's dictionary loader so that it reads compressed word lists. Each file is
 * inflated as a zlib stream, decoded as UTF-8 and split into whitespace-separated columns. The
 * type argument picks which columns are read and what goes into the caller's table: type 1 maps
 * the term to true, type 2 maps it to the second column, and type 3 maps it to the third column.
 * Read and parse failures are logged to standard error and then rethrown.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor.PowerTermNLPSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

/**
 * 自然語言處理的專用設定檔案。<br>
 * 存放Universal Extractor中自然語言處理的相關程式碼。<br>
 *
 */
public class SIMP_Trad_NLPSettings extends PowerTermNLPSetting{

	public SIMP_Trad_NLPSettings(String iniFilePath) throws Exception{
		super(iniFilePath);
	}
	
	protected void consHt(String file_path, Hashtable ht, int type) throws Exception{

		try{
			File f=new File(file_path);

			// InflaterInputStream expects zlib-compressed data, so a plain text file fails on its
			// first read with a ZipException, which is an IOException.
			BufferedReader br =new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(f)),"utf8"));

			String line = "";
			
			// These are declared outside the loop, so with type 2 the third column stays empty,
			// and a type outside 1 to 3 stores nothing.
			String term="";
			String count="";
			String ta="";
			
				
			while((line = br.readLine())!=null){

				StringTokenizer st = new StringTokenizer(line);
				//[TYPE:1] 名試欄
				if( type == 1 || type == 2 || type == 3 ){
					// A blank line has no token, so nextToken throws NoSuchElementException, which
					// reaches the generic catch below.
					term = st.nextToken();
					
					// Uses the inherited flag; when it is set, a term such as "GDP" is stored as
					// "gdp".
					if( convertEnglishToLowerCase ){
						term = term.trim().toLowerCase();
					}
					
				}
				
				//[TYPE:2] 詞類欄
				if( type == 2 || type == 3 ){
					count = st.nextToken();
				}
				
				//	[TYPE:3] 法人欄
				if( type == 3 ){
					ta = st.nextToken();
				}
				
				if(debugMode)System.out.println("["+file_path+"] Loading entry -["+term+"]["+count+"]["+ta+"]");
				
				
				if( type == 1 ){

					ht.put(term,new Boolean(true));

				}
				if( type == 2 ){

					ht.put(term,count);

				}
				if( type == 3 ){

					ht.put(term,ta);

				}
			}
			
		}
		catch(FileNotFoundException fnfe){
			System.err.println("[ERROR] "+file_path +" not found");
			throw fnfe;
		}
		catch(IOException ioe){
			System.err.println("[ERROR] failed to read "+file_path);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
			
			throw ioe;
		}
		catch(Exception e){
			System.err.println("[ERROR] failed to parse "+file_path);
			throw e;
		}
	}	
}
