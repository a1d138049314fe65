/*
 * Builds per-category term statistics from space-separated token lists and writes ranked terms and
 * clusters out through an SQL template. Each add call counts the category in CT and sums
 * single-term weights into PT and pair scores into BPT, all under both the given category and
 * "ALL". Later, dump ranks one table per category and writes the top entries. For BPT it also
 * groups overlapping pairs with clusterBPT, which reads CT and PT. So every add call must come
 * before dump.
 */
package com.cylatra.tm;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;

import freemarker.template.SimpleHash;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CategoryMap {
    private static final String all = "ALL";

    /**
     * Maps a category to its own Hashtable of term to summed Float weight; clusterBPT reads it to
     * decide which words join a cluster.
     */
    public Hashtable PT;  // phrase table
    /**
     * add stores an inner Hashtable per category here, keyed by "a-b" pair strings, with summed
     * Float scores.
     */
    public Hashtable<String, Float> BPT; // binary word table
    /**
     * Counts add calls per category; dump uses this count as df to pick the cluster threshold.
     */
    public Hashtable<String, Integer> CT;  // category table
    public boolean debug = false;

    public TextMiner tm = null;
    /**
     * A fixed cluster threshold; 0 makes dump derive one from df via getThreshold. tthre is the
     * minimum PT weight a word needs to be appended to a cluster.
     */
    public int pthre = 0;
    public int tthre = 0;

    public CategoryMap(TextMiner tm, int pthre, int tthre) {
	this.tm = tm;
	this.PT = new Hashtable();
	this.BPT = new Hashtable();
	this.CT = new Hashtable();
	this.pthre = pthre;
	this.tthre = tthre;
    }

    /**
     * Tokens are "term" or "term|weight". Once a weighted token has been seen, cnt is no longer
     * reset, so a later plain token carries the cnt left by the token before it.
     */
    public void add(String cat, String tlist, boolean needAll) {
	add(CT, cat);
	add(CT, all); // for ALL category

	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer(tlist, " ");
	float cnt = 1f;
	boolean isWeighted = false;
	while (st.hasMoreTokens()) {
	    String t = st.nextToken();
	    if (!isWeighted) cnt = 1f; // an unweighted token counts once
	    // drop the tm_terms not in the seg_dict
	    try {
		// The split is on a literal '|', so "abc|3" gives term abc with cnt 3. If the weight fails
		// to parse, t is already cut to its prefix and cnt keeps its previous value.
		if (t.indexOf("|") != -1) {
		    String[] sa = t.split("[|]");
		    t = sa[0];
		    cnt = Integer.parseInt(sa[1]);
		    isWeighted = true;
		}
	    } catch (Exception e) {
		e.printStackTrace(System.out);
	    }
	    // Terms scored 0 in phrs_u are dropped; absent or nonzero entries are kept.
	    Integer score = (Integer) tm.ns.phrs_u.get(t);
	    if (score != null && score.intValue() == 0) {
		continue;
	    }
	    // A two-char term is left as is. Otherwise the boost fires only when the byte count in the
	    // default charset differs from the char count. For example, a multi-byte term of weight 3
	    // becomes 4.2, while an ASCII term is unchanged.
	    if (t.length() == 2) {
		cnt *= 1.0f;
	    } else if (t.length() != t.getBytes().length) {  // CJK
		cnt *= 1.4f;
	    }
	    v.add(new Term(t, cnt));

	    add(PT, cat, t, cnt);
	    if (needAll) {
		add(PT, all, t, cnt);
	    }
	} // for each token

	// bi-gram terms
	for (int i = 0; i < v.size(); i++) {
	    for (int j = i + 1; j < v.size(); j++) { // mirror copy
		Term t1 = (Term) v.elementAt(i);
		Term t2 = (Term) v.elementAt(j);
		String t = t1.term + "-" + t2.term;
		if (t1.term.compareTo(t2.term) > 0) {
		    t = t2.term + "-" + t1.term;
		}
		cnt = (float) (1.0d +
			       Math.log(t1.score) +
			       Math.log(t2.score));
		add(BPT, cat, t, cnt);
		if (needAll) {
		    add(BPT, all, t, cnt);
		}
	    }
	}
    } 

    /**
     * Increments a per-key Integer count, starting new keys at 1.
     */
    public void add(Hashtable h, String cat) {
	if (h.containsKey(cat)) {
	    int df = ((Integer) h.get(cat)).intValue();
	    h.remove(cat);
	    h.put(cat, new Integer(df + 1));
	} else {
	    h.put(cat, new Integer(1));
	}
    }

    /**
     * add a new word into category table.
     *
     */
    public void add(Hashtable h, String cat, String t, float n) {
	// merge to existing phrase
	if (h.containsKey(cat)) {
	    Hashtable sh = (Hashtable) h.get(cat);
	    if (sh.containsKey(t)) { // existing
		float tf = ((Float) sh.get(t)).floatValue();
		sh.remove(t);
		sh.put(t, new Float(tf + n)); // merge
	    } else {  // new phrase
		sh.put(t, new Float(n));
	    }
	} else { // new category
	    Hashtable sh = new Hashtable();
	    sh.put(t, new Float(n));
	    h.put(cat, sh);
	}
    }

    /**
     * type 1 is used for term rows ("T") with substring removal, and type 2 for pair rows ("P")
     * plus clusters ("C"). At most max ranked entries per category are written. An exception in
     * one category is printed and the loop moves on.
     */
    public void dump(int type, Hashtable h, String oname, int max) {
	Enumeration e = h.keys();
	while (e.hasMoreElements()) {
	    String cat = (String) e.nextElement();
	    Hashtable sh = (Hashtable) h.get(cat);
	    try {
		Vector v = new Vector();
		Enumeration f = sh.keys();
		while (f.hasMoreElements()) {
		    String t = (String) f.nextElement();
		    float tf = ((Float) sh.get(t)).floatValue();
		    v.add(new Term(t, tf));
		}

		// de-duplicate short term in long phrase
		if (debug) System.out.println("\n** de-duplicate short term in category [" + cat + "]");
		if (debug) printVector(v);
		// A term contained in another is removed when the longer one scores over half of it. For
		// example, "abc"=3 removes "ab"=5 since 3 > 2.5. The index fixes keep i on the same
		// element after a removal.
		if (type == 1) {
		    for (int i = 0; i < v.size(); i++) {
			Term ti = (Term) v.elementAt(i);
			for (int j = 0; j < v.size(); j++) { // slow
			    if (i != j) {
				Term tj = (Term) v.elementAt(j);
				if (ti.term.indexOf(tj.term) != -1 &&
				    ti.score > tj.score / 2) {
				    v.removeElementAt(j);
				    if (j < i) i--; // keep pointer in sync
				    j--; // no need to check again
				}
			    }
			}
		    }
		}
		if (debug) printVector(v);

		Collections.sort(v, new TermComparator());
		// print
		Vector result = new Vector();
		for (int i = 0; i < v.size() && i < max; i++) {
		    Term t = (Term) v.elementAt(i);
		    if (debug) System.out.println("term=" + t.term + " tf=" + t.score);
		    result.add(t);
		    // Rows are only written when t_statement1 is set. The score is truncated to int, and
		    // rank is 1-based within the sorted list.
		    if (!tm.t_statement1.equals("")) {
			SimpleHash modelRoot = new SimpleHash();
			// Quotes are doubled, as for the rows, because the template pastes the values
			// straight into the statement text.
			modelRoot.put("cat", cat.replace("'", "''"));
			if (type == 1) {
			    modelRoot.put("type", "T");
			} else if (type == 2) {
			    modelRoot.put("type", "P");
			}
			modelRoot.put("text", t.term.replace("'", "''"));
			modelRoot.put("score", Integer.toString((int) t.score));
			modelRoot.put("rank", Integer.toString(i + 1));
			tm.executeSQLTemplate(tm.con2, tm.t_statement1, modelRoot, debug);
		    }
		}

		// only do this for BPT
		if (type == 2) {
		    // Every BPT category was also counted in CT by the same add call, so df is present
		    // here.
		    int df = ((Integer) CT.get(cat)).intValue();
		    int thres = pthre;
		    if (pthre == 0) {
			thres = getThreshold(df);
		    }
		    System.out.println("  building clusters cat[" + cat + "] df=" + df + " thres=" + thres + "");
		    // Clustering only sees the first max pairs kept above, and the clusters replace them
		    // as the written rows.
		    result = clusterBPT(cat, result, thres);

		    try {
			for (int i = 0; i < result.size(); i++) {
			    Term t = (Term) result.elementAt(i);
			    if (debug) System.out.println("cluster=" + t.term);
			    if (!tm.t_statement1.equals("")) {
				SimpleHash modelRoot = new SimpleHash();
				modelRoot.put("cat", cat.replace("'", "''"));
				modelRoot.put("type", "C");
				modelRoot.put("text", t.term.replace("'", "''"));
				modelRoot.put("score", Integer.toString((int) t.score));
				modelRoot.put("rank", Integer.toString(i + 1));
				tm.executeSQLTemplate(tm.con2, tm.t_statement1, modelRoot, debug);
			    }
			}
		    } catch (Exception ioe) {
			ioe.printStackTrace(System.out);
		    }
		}
	    } catch (Exception ioe) {
		ioe.printStackTrace(System.out);
	    }
	}
    }

    /**
     * Threshold is 4 up to df 500 and 8 from 2000, and grows linearly in integer steps between.
     * For example, df 1250 gives 750*4/1500 + 4 = 6.
     */
    private int getThreshold(int df) {
	int thres = 1;
	if (df <= 500) {
	    thres = 4;
	} else if (df >= 2000) {
	    thres = 8;
	} else {
	    thres = (df - 500) * 4 / 1500 + 4;
	}
	return thres;
    }

    /**
     * Folds each pair into the first earlier entry that shares a word, provided both scores are at
     * least thres. Earlier entries absorb later ones, so input order decides the clusters. Scores
     * are summed.
     */
    public Vector clusterBPT(String cat, Vector v, int thres) {
	for (int i = 0; i < v.size(); i++) {
	    Term x = (Term) v.elementAt(i);
	    String[] sx = x.term.split("-");
	    boolean isContained = false;
	    // Only earlier entries are scanned, and the first one sharing any word with x wins.
	    for (int j = 0; j < i && !isContained; j++) {
		Term y = (Term) v.elementAt(j);
		String[] sy = y.term.split("-");
		for (int l = 0; l < sy.length && !isContained; l++) {
		    for (int m = 0; m < sx.length && !isContained; m++) {
			if (sy[l].equals(sx[m]) && x.score >= thres && y.score >= thres) {
			    isContained = true;
			}
		    }
		}
		if (isContained) {
		    // cluster two terms into one
		    if (debug) System.out.println("  overlap between " + x.term + "[" + x.score + "] and " + y.term + "[" + y.score + "]");
		    // merge the terms of x that are not in y into cluster j
		    String new_t = y.term;
		    for (int m = 0; m < sx.length; m++) {
			boolean flag = true;
			for (int l = 0; l < sy.length && flag; l++) {
			    if (sy[l].equals(sx[m])) {
				flag = false;
			    }
			}
			if (flag) {
			    Hashtable sh = (Hashtable) PT.get(cat);
			    Float f = (Float) sh.get(sx[m]);
			    if (debug) System.out.println("debug " + cat + " sx[m]=" + sx[m] + " f=" + f + " sh=" + sh);
			    // consolidate phrase information
			    if (f != null) {
				float cnt = f.floatValue();
				if (cnt >= tthre) {
				    if (debug) System.out.println("    merge   " + sx[m] + "[" + cnt + "] to " + new_t);
				    new_t += "-" + sx[m];
				} else {
				    if (debug) System.out.println("    discard " + sx[m] + "[" + cnt + "] to " + new_t);
				    // filter out the individual term
				}
			    }
			}
		    }
		    // Removing x and stepping i back makes the element that shifted into position i get
		    // examined next.
		    v.setElementAt(new Term(new_t, x.score + y.score), j);
		    v.remove(i);
		    i--; // previous step
		}
	    }
	} // for x

	Collections.sort(v, new TermComparator());
	return v;
    }

    /**
     * Prints index, term and truncated score for each entry, four to a line.
     */
    private void printVector(Vector v) {
	System.out.println("** size=" + v.size() + "");
	for (int i = 0; i < v.size(); i++) {
	    Term t = (Term) v.elementAt(i);
	    System.out.print("   " + i + "th [" + t.term + " " + (int) t.score + "]");
	    if ((i + 1) % 4 == 0) System.out.println("");
	}
	System.out.println("");
    }
}
