/*
 * Holds the regular-expression table for entity extraction on top of the shared NLP settings. The
 * table is read from a UTF-8 file in the system table directory into a map from semantic type name
 * to its list of patterns. loadNLPTables must fill the map before an extractor looks patterns up,
 * and clone gives each copy its own map.
 */
package com.cylatra.tm.enex.reg;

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

public class RegularExpressionNLPSetting extends NLPSetting implements Cloneable
{
	protected final String	regtable		= "REG_EXP.regx";
	protected Boolean		alreadyLoad		= new Boolean(false);
    
    protected HashMap<String,List<String>>	reg_exp	= new HashMap<String,List<String>>();

	public RegularExpressionNLPSetting(String iniFilePath) throws Exception
	{
		super(iniFilePath);
	}

	public RegularExpressionNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception
	{
		super(config);
	}

	public boolean loadNLPTables()
	{
		boolean result = true;
		try
		{
			// Loading appends to reg_exp, so calling loadNLPTables twice on one instance lists
			// every pattern twice.
			synchronized (alreadyLoad)
			{
				 // 正規表示法
                cons(systablepath + regtable, reg_exp);
				
				alreadyLoad = new Boolean(true);
			}
		}
		catch (Exception e)
		{
			// Only exceptions that escape cons land here. cons catches its own read and parse
			// errors, so a missing table still returns true with an empty map.
			result = false; // Load failed
		}

		return result;
	}

	/**
	 * Each non-comment line reads name:::Type#pattern, so a line "r1:::Unified_Number#\d{8}" adds
	 * \d{8} under Unified_Number. Text after a second ':::' or a second '#' is dropped. A line
	 * lacking either separator throws and ends the read, but lines already loaded are kept.
	 */
	protected void cons(String file_path, HashMap<String,List<String>> mp) {
        try {
			File f = new File(file_path);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf8"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				
				String[] temp = line.split(":::");
				String[] type = temp[1].split("#");
				if (mp.get(type[0]) == null) {
					List<String> regs = new ArrayList<String>();
					regs.add(type[1]);
					mp.put(type[0], regs);
				} else {
					List<String> regs = mp.get(type[0]);
					regs.add(type[1]);
					mp.put(type[0], regs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("[ERROR] " + "failed to parse " + file_path);
		}
	}

	/**
	 * Reads comma-separated lines and skips blank and '#' lines. Type 1 maps the trimmed,
	 * lowercased first field to true, and type 2 maps it to the integer in the second field. Other
	 * types store nothing, and every failure is logged and then rethrown.
	 */
	protected void consHtPlain(String file_path, Hashtable ht, int type) throws Exception
	{
		try
		{
			File f = new File(file_path);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf8"));
			String line;
			String term = "";
			int score = 0;
			while ((line = br.readLine()) != null)
			{
				if (line.trim().startsWith("#"))
					continue;
				if (line.trim().equals(""))
					continue;
				StringTokenizer st = new StringTokenizer(line, ",");
				if (type == 1 || type == 2)
				{
					term = st.nextToken();
					term = term.trim().toLowerCase();
				}
				if (type == 2)
				{
					score = Integer.parseInt(st.nextToken());
				}

				if (debugMode)
				{
					System.out.println("[" + file_path + "] Loading entry -[" + term + "][" + score + "]");
				}

				if (type == 1)
				{
					ht.put(term, new Boolean(true));

				}
				if (type == 2)
				{
					ht.put(term, new Integer(score));
				}
			}
		}
		catch (FileNotFoundException fnfe)
		{
			System.err.println("[ERROR] " + file_path + " not found");
			throw fnfe;
		}
		catch (IOException ioe)
		{
			System.err.println("[ERROR] " + "failed to read " + file_path);
			throw ioe;
		}
		catch (Exception e)
		{
			System.err.println("[ERROR] " + "failed to parse " + file_path);
			throw e;
		}
	}
	
	@Override
	public RegularExpressionNLPSetting clone() throws CloneNotSupportedException
	{
		RegularExpressionNLPSetting setting = (RegularExpressionNLPSetting) super.clone();
		// HashMap.clone copies only the map, so both settings share each pattern list, and adding
		// a pattern to an existing list shows in both.
		setting.reg_exp = (HashMap<String,List<String>>) this.reg_exp.clone();

		return setting;
	}

}
