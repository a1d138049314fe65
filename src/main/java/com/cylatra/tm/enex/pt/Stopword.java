package com.cylatra.tm.enex.pt;

/**
 * <p>Stopword checker.
 * </p>
 * 
 */
public class Stopword{

	protected PowerTermNLPSetting ns; 
	  
	  /**
	   * <p>
	   * Construct Stopword object.
	   * 
	   * <p/>
	   *
	   * @param ns {@link PowerTermNLPSetting}
	   */
	  public Stopword(PowerTermNLPSetting ns) {
	    this.ns = ns;
	  }
	  
	  /**
	   * <p>
	   * Check word if valid stopword.
	   * 
	   * <p/>
	   *
	   * @param s {@link String}
	   */
	public boolean isStopword(String s) {
		// The key is normalized the same way consHtPlain built the stopword table, so the case
		// setting must match that load.
		if (ns.convertEnglishToLowerCase) {
			s = s.trim().toLowerCase();
		}
		return ns.stopword.containsKey(s);
	}
	
}
