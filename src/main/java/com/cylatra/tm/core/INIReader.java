/*
 * Parses a line-based INI file into a two-level Hashtable and answers lookups from it. The outer
 * table maps a section name to an inner table of parameter names and values. The constructors
 * either parse a path through load() or wrap a supplied table, and reload() clears the table and
 * parses the stored path again. Parsing keeps the current section in the sectionName field, which
 * starts empty, so keys that appear before any header go into the section named by the empty
 * string.
 */
package com.cylatra.tm.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class INIReader implements Cloneable {
	private String sectionName;
	/**
	 * Outer key is the section name and each inner table maps a parameter name to its trimmed
	 * value; getConfig and setConfig share this table by reference.
	 */
	private Hashtable<String, Hashtable<String, String>> config;
	private String iniFilePath;

	public INIReader(String iniFilePath) {
		this.sectionName = "";
		this.iniFilePath = "";
		this.config = new Hashtable<String, Hashtable<String, String>>();
		this.iniFilePath = iniFilePath;
		load(iniFilePath);
	}

	public INIReader(Hashtable<String, Hashtable<String, String>> config) {
		this.sectionName = "";
		this.iniFilePath = "";
		this.config = config;
	}

	public void reload() {
		this.sectionName = "";
		this.config = new Hashtable<String, Hashtable<String, String>>();
		// With the table constructor the stored path is empty, so no file is found and the table
		// stays empty.
		load(iniFilePath);
	}

	/**
	 * 以完整路徑loading INIFile
	 * 
	 * @param iniFilePath
	 * @return
	 */
	private Hashtable<String, Hashtable<String, String>> load(
			String iniFilePath) {

		Hashtable<String, String> sectionParam = new Hashtable<String, String>();

		File file = new File(iniFilePath);
		if (file.exists()) {// 檔案存在
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				// Bytes are decoded with the platform default charset.
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(fileInputStream));
				String line;
				boolean storeFlag = false;
				while ((line = bufferedReader.readLine()) != null) {
					// Trimming first means indented comments and headers are recognised and blank
					// lines fall through every check below.
					line = line.trim();

					if (line.startsWith("#") || line.startsWith("//")) {// 註解，略過
						continue;
					}

					if (line.startsWith("[") && line.endsWith("]")) {
						// storeFlag is always false at this point, so each header files the table
						// gathered so far under the previous section name. A section name that
						// appears twice replaces the earlier table.
						if (!storeFlag) {
							this.config.put(this.sectionName, sectionParam);
							sectionParam = new Hashtable<String, String>();
							storeFlag = true;
						}
						this.sectionName = line.substring(line.indexOf("[") + 1,
								line.indexOf("]"));
						storeFlag = false;
					}

					// Header lines also reach this check, so a header containing '=' is also
					// stored as a parameter. A line with neither a header nor '=' is ignored.
					int equalsIndex = line.indexOf('=');
					if (equalsIndex != -1) {
						String paramName = line.substring(0, equalsIndex).trim();
						String paramValue = "";
						try {
							// For a line such as "key=" the value stays empty rather than null.
							if (equalsIndex + 1 < line.length())
								paramValue = line.substring(equalsIndex + 1,
										line.length()).trim();
							// A second occurrence of a key in the same section goes to the generic
							// catch below. For example, two "a=" lines under [s] print the
							// duplicate message and exit the process with status 0.
							if (sectionParam.get(paramName) == null)
								sectionParam.put(paramName, paramValue);
							else
								throw new Exception();
						} catch (StringIndexOutOfBoundsException e) {
							System.err.println(e.getMessage());
						} catch (NullPointerException e) {
							System.err.println(e.getMessage());
						} catch (Exception e) {
							System.out.println("Duplicated parameter \""
									+ paramName + "\" in Section: "
									+ this.sectionName);
							System.exit(0);
						}
					}
				}
				// Files the last section, which no later header would store.
				if (!storeFlag) {
					this.config.put(this.sectionName, sectionParam);
					sectionParam = null;
				}
				fileInputStream.close();
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		} else //file is not exist
			System.out.println("File not Exist " + file.getPath());
		return this.config;
	}

	/**
	 * getParam
	 * 
	 * @param sectionName
	 * @param parameterName
	 * @return
	 * @throws Exception
	 */
	public String getValue(String sectionName, String parameterName)
			throws Exception {
		String value = null;
		if ((sectionName != null) && (parameterName != null)) {
			if (config != null) {
				Hashtable<String, String> sectionTable = config.get(sectionName);
				// For a section that does not exist this table is null, so the line throws
				// NullPointerException; NLPSetting relies on catching that. A missing key in an
				// existing section returns null.
				value = sectionTable.get(parameterName);
			}
		}

		return value;
	}

	/**
	 * @return the config
	 */
	public Hashtable<String, Hashtable<String, String>> getConfig() {
		return this.config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(Hashtable<String, Hashtable<String, String>> config) {
		this.config = config;
	}

	/**
	 * 傳回設定檔路徑
	 * 
	 * @return
	 */
	public String getPath() {
		return this.iniFilePath;
	}

	/**
	 * get lastModified
	 * 
	 * @return
	 */
	public long getlastModified() {
		// File.lastModified returns 0 when the file does not exist.
		return (new File(this.iniFilePath)).lastModified();
	}

	@Override
	public INIReader clone() throws CloneNotSupportedException {
		INIReader iniReader = (INIReader) super.clone();
		// Hashtable.clone copies only the outer table. The clone can add or drop sections on its
		// own, but it shares the per-section tables with the original.
		iniReader.setConfig((Hashtable<String, Hashtable<String, String>>) this.config
				.clone());
		return iniReader;
	}
}
