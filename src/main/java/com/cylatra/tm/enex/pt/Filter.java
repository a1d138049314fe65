/*
 * Tests a string against fixed lists of leading and trailing characters and against phrase tables
 * held by a PowerTermNLPSetting.
 */
package com.cylatra.tm.enex.pt;

public class Filter{

	protected static final String bPrefix[] = {};
	protected static final String bPostfix[] = {"一","二","三","四","五","六","七","八","九"};
	protected static final String bBothfix[] = {};

	protected static final String prefix[] = {"一","二","三","四","五","六","七","八","九","十","這","那","已","在","今","明","昨","你","我","他"};
	protected static final String postfix[] = {"百","千","萬","元","分","了","以","天","上","下","到","開"};
	protected static final String bothfix[] = {"的","之","不","有","是","於","且","或","為"};

	protected PowerTermNLPSetting ns;
	private boolean debugMode = false;

    public Filter(PowerTermNLPSetting ns) {
    	this.ns = ns;
    }

    /**
     * True if any rule hits: a prefix or bothfix entry at the start, a bPostfix, postfix or
     * bothfix entry at the end, or the string being a key of phrs_m. Once a check is true, the
     * later ones are skipped. Example: 三天 starts with a prefix entry, and 第二 ends with a bPostfix
     * entry. The empty bPrefix and bBothfix arrays never match.
     */
    public boolean match(String str){
    	boolean result = false;
    	if(!result) result = checkingRule(str, bPrefix, 1);
    	if(!result) result = checkingRule(str, bPostfix, 2);
    	if(!result) result = checkingRule(str, bBothfix, 3);
    	if(!result) result = checkingRule(str, prefix, 1);
    	if(!result) result = checkingRule(str, postfix, 2);
    	if(!result) result = checkingRule(str, bothfix, 3);
    	if(!result) result = ns.phrs_m.containsKey(str);
    	return result;
    }
    public boolean matchFrequentTerm(String str){
    	boolean result = false;
    	if(!result) result = ns.phrs_f.containsKey(str);
    	return result;
    }
    
    public boolean matchVerb(String str){
    	boolean result = false;
    	if(!result) result = ns.phrs_v.containsKey(str);
    	return result;
    }
    
    /**
     * Mode 1 tests starts, mode 2 tests ends and mode 3 tests both; an empty rule array returns
     * false.
     */
    private boolean checkingRule(String str, String[] rule, int mode){
    	boolean result = false;
		for(int i = 0 ; i < rule.length; i++){
			if(mode == 1 || mode == 3) if(str.startsWith(rule[i])) {result = true; break;}
			if(mode == 2 || mode == 3) if(str.endsWith(rule[i])) {result = true; break;}
		}
    	return result;
    }
}
