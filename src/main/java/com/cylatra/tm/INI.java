package com.cylatra.tm;

import com.cylatra.tm.core.INIReader;

import java.util.Hashtable;

/**
 * A flat settings file of name=value lines, such as TextMiner's (Source.DriverName, MaxRecNum ...).
 */
public class INI {
	private String path;

	public INI(String path) {
		this.path = path;
	}

	/**
	 * The names and values given before any [section] line; empty when the file does not exist.
	 */
	public Hashtable<String, String> load() {
		Hashtable<String, String> values = new INIReader(path).getConfig().get("");
		return values == null ? new Hashtable<String, String>() : values;
	}
}
