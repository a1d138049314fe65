/*
 * Strips text that matches regular expressions read from a file. readPatternsfromFile must run
 * before getContent, since patterns_list is null until then. getContent applies the patterns in
 * file order with replaceAll, so an earlier removal can change what a later pattern matches. A
 * line that is not a valid regex makes replaceAll throw.
 */
package com.cylatra.tm.group;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NoisyRemover {
	public static void main(String[] argv)
	{
		String content = "\n"+
				"101.5这家海鲜为主，特别好吃的是清蒸海蟹，蟹肉非常非常饱满，蟹切成四分之一只。不过牛排弄得不怎么样，跟服务员说5分熟，结果10分熟了。";
		NoisyRemover n = new NoisyRemover("D:/NLP/PowerTermAPII/WebContent/patternList.txt");
		n.readPatternsfromFile();
		System.out.println(n.getContent(content));
	}
	String pattern_path;
	String[] patterns = {
			"([0-1]?[0-9]|2[0-3]):([0-5][0-9])",		//時間
			"(1[0-2]|0?[1-9])[-./](0?[1-9]|[12])",		//日期
			"^(-?\\d+)(\\.\\d+)?$", 					//單純數字
			"((http|ftp)://)?(((([d]+.)+){3}[d]+(/[w./]+)?)|([a-z]w*((.w+)+){2,})([/][w.~]*)*)",		//網址
			"w+@((w+[.]?)+)", //email
			"^[A-Za-z0-9]+$" //只有字母以及數字的字串
	};
	public ArrayList<String> patterns_list;
	public NoisyRemover(String path)
	{
		this.pattern_path = path;
	}
	/**
	 * Lines that start with # after trimming, and blank lines, are skipped. Other lines are kept
	 * untrimmed as patterns. On an I/O error the stack trace is printed and the lines read so far
	 * remain in use.
	 */
	public void readPatternsfromFile()
	{
		BufferedReader br = null;
		patterns_list = new ArrayList<String>();
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(pattern_path),"utf8"));
			String line;
			while((line=br.readLine())!=null)
			{
				if(line.trim().startsWith("#"))
					continue;				
				if(line.trim().equals(""))
					continue;
				patterns_list.add(line);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public String getContent(String str)
	{
		for(String p:patterns_list)
		{
			str = str.replaceAll(p, "");
		}
		return str;
	}
}
