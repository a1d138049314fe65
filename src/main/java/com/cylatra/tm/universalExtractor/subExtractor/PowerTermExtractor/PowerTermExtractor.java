/*
 * Extracts scored key terms from text. extract cuts the document given to inputDocument into
 * blocks of ns.blockSize characters and runs extractTerm on each block. extractTerm cleans up the
 * block, runs every configured PowerTermModule on its own thread, merges their lists, applies the
 * user phrase table ns.phrs_u as a blacklist and whitelist, and drops low scores. The block
 * results are summed per term, and deleteTermVector resolves terms nested inside other terms.
 * getWeightList turns the result into positioned SemanticEntity objects; addDocument repeats all
 * of this per document while summing scores into voc, and getDocTerms can recount the stored
 * documents against voc.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticEntityComparator;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.enex.pt.PowerIndexer;
import com.cylatra.tm.enex.pt.PowerTermModule;
import com.cylatra.tm.enex.pt.PowerTermModuleFactory;
import com.cylatra.tm.enex.pt.PowerTermModuleType;
import com.cylatra.tm.enex.pt.SegReturn;
import com.cylatra.tm.enex.pt.Stemmer;
import com.cylatra.tm.enex.pt.Tokenizer;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.universalExtractor.ExtractorController;
import com.cylatra.tm.universalExtractor.UniversalExtractor;
import com.cylatra.tm.util.TermSeparater;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * Each extract overwrites the per-document fields (doc, Chinese_doc, weight_list, usr_list), while
 * voc, documents and documet_vector grow across addDocument calls on the same instance.
 */
public class PowerTermExtractor implements UniversalExtractor.SubExtractor
{
	/**
	 * Settings shared with the module factory; addDocument also writes ns.stemEnglish into it.
	 */
	protected PowerTermNLPSetting ns;
	protected String doc;
	/**
	 * Text built by parseContent from the current block; modules whose isCHISegment is true
	 * receive it instead of the block.
	 */
	protected String Chinese_doc;
	/**
	 * Holds Term objects, which is valid because Term is a SemanticEntity subtype (getDocTerms
	 * adds Terms to a Vector<SemanticEntity>). Each extractTerm rebuilds it for one block, and
	 * extract then replaces it with the list merged over all blocks.
	 */
	protected Vector<SemanticEntity> weight_list;
	/**
	 * Every entry of ns.phrs_u as a Term, zero-score blacklist entries included; it is rebuilt for
	 * every block.
	 */
	protected Vector<SemanticEntity> usr_list;

	/**
	 * Summed score per term text over all addDocument calls. A term scored 2 in one document and 3
	 * in another ends at 5, and getDocTerms uses the keys as its dictionary.
	 */
	protected HashMap<String,Float> voc = new HashMap<String,Float>();
	private HashMap<String,String> voc_stem = new HashMap<String,String>();
	
	/**
	 * Raw texts, added only in weak-term mode.
	 */
	protected ArrayList<String> documents= new ArrayList<String>();
	/**
	 * One entity vector per addDocument that completes; in weak-term mode getDocTerms discards
	 * these and rebuilds the list from documents.
	 */
	protected ArrayList<Vector<SemanticEntity>> documet_vector= new ArrayList<Vector<SemanticEntity>>();
	
	final boolean isCheckLicense = false;
	/**
	 * Handed to every module in extractTerm before the modules run.
	 */
	protected LicenseReader licenseReader = null;
	
	/**
	 * Set only by the settings constructor.
	 */
	private PowerTermModuleFactory ptmf;
	private PowerTermModule[] ptm;
	
	// for n-gram
	private HashMap<String, Integer> NgramVector = new HashMap<String, Integer>();
	private HashMap<String,ArrayList<Term>> stemMap = new HashMap<String, ArrayList<Term>>();
	
	/**
	 * Empty Constructor
	 * This method will not initialize the NLPSetting properly.
	 * However, in some cases, we have alternative approach to initialize
	 */
	public PowerTermExtractor()
	{
			
	}
	
	
	/**
	 * Initialize a PowerTermExtractor with the NLPSetting from PowerTermNLPSetting Object.
	 * @param ns PowerTermNLPSetting Object, which will contain the setting to run the Term Extractor.
	 */
	public PowerTermExtractor(PowerTermNLPSetting ns)
	{
		this.ns=ns;
		ptmf = new PowerTermModuleFactory(this.ns);
	}
	
	
	/**
	 * Run the Extraction, must be called after the document is indicated by inputDocument()
	 */
	public void extract() throws Exception
	{
		checkLicense();
		
		// Maps term text to the first Term object added to v. When a later block yields the same
		// text, its score is added to that object, so v keeps one entry per text: "x" scoring 2 in
		// block one and 3 in block two becomes a single "x" with 5.
		Hashtable<String,Term> tmp = new Hashtable<String,Term>();
		Vector v = new Vector();
		
		int pos1=0;
		// doc must have been set, because a null doc throws here. An empty doc still runs the loop
		// body once, with an empty block.
		int len=doc.length();
		
		do
		{
			// Each block is [pos1, pos1+blockSize), clamped to len. With len 2500 and blockSize
			// 1000 the blocks are 0-1000, 1000-2000 and 2000-2500. blockSize must be positive for
			// pos1 to advance.
			int pos2=pos1+ns.blockSize;
			if(pos2>len) pos2=len;
			String sub_content=doc.substring(pos1,pos2);
			if(ns.debugMode) 
				System.out.println("debug: blockSize="+ns.blockSize+" pos1="+pos1+" pos2="+pos2+" sub_content=["+sub_content+"]");
			// extractTerm replaces weight_list with this block's terms, which the loop below reads
			// at once.
			extractTerm(sub_content);
			for(int i=0;i<weight_list.size();i++)
			{
				Term t = (Term)weight_list.elementAt(i);
					
				if(tmp.containsKey(t.term))
				{
					Term ot = tmp.get(t.term);
					ot.score+=t.score;
					if(ns.debugMode) System.out.println("debug: extractTerm by block - term=["+t.term+"]["+t.score+"] duplicate -> add score to the former");
				}else
				{
					v.addElement(t);
					tmp.put(t.term,t);
					if(ns.debugMode) System.out.println("debug: extractTerm by block - term=["+t.term+"]["+t.score+"] added");
				}
			}
			pos1=pos2;
		}while(pos1<len);
		
		// perform duplicate filtering for v
		v = deleteTermVector(v,ns.keepLongTerm,ns.debugMode);
		
		// Sorting comes after deduplication. The merged list across all blocks becomes
		// weight_list, which getWeightList reads.
		Collections.sort(v,new TermComparator());
		weight_list = v;
	}
	
	/**
	 * Run the Extraction to exact the keywords from the content param
	 * @param content
	 */
	private void extractTerm(String content) throws Exception
	{
		checkLicense();
			
		// Line breaks and tabs become spaces here. So in parseContent the "\n" and "\r" tests
		// never match, and only commas, full stops or "<br>" send the text to the tokenizer.
		content = content.replace('\r',' ');
		content = content.replace('\n',' ');
		content = content.replace('\t',' ');
		
		if(ns.convertFullCaseToHalfCase) content = NLPUtil.convertFullCaseToHalfCase(content);
	
		// Trimming happens only together with lowercasing.
		if(ns.convertEnglishToLowerCase) content = content.trim().toLowerCase();
		//Set 內部Environment
		parseContent(content);
		// Modules are collected in a HashSet, so their lists are merged in hash iteration order,
		// not in the order of ns.moduletype.
		HashSet<PowerTermModule> extractors = new HashSet<PowerTermModule>();
		ArrayList<Thread> threads = new ArrayList<Thread>();
		
		for ( PowerTermModuleType type:ns.moduletype)
		{
			// One module per configured type. Segmenting modules get Chinese_doc; the others get
			// the normalized block.
			PowerTermModule ptm = ptmf.getModule(type);
			if (ptm.isCHISegment())
				ptm.inputDocument(Chinese_doc);
			else
				ptm.inputDocument(content);
			ptm.setLicenseReader(licenseReader);
			extractors.add(ptm);
		}


		for (PowerTermModule ptm:extractors)
			threads.add(new Thread(new FutureTask<SegReturn>(ptm),ptm.getClass().getName()));

		try {
			// If execute throws its TimeoutException, only the message is printed. Merging then
			// continues with whatever each module reports.
			ExtractorController.execute(threads, 30000L);
		} catch (ExtractorController.TimeoutException t) {
			System.err.println(t.getMessage());
		}

		Hashtable tmp = new Hashtable();
		Vector tmpv = new Vector();
		Vector v = new Vector();

		
		for(PowerTermModule e:extractors)
		{
			Vector<Term> weightList=e.getWeightList();
			// Modules that report a null or empty list add nothing.
			if (weightList==null||weightList.size()==0)
				continue;
			for (int i=0;i<weightList.size();i++)
			{
				Term tm = weightList.elementAt(i);
				// The copy keeps the score changes made in deleteTermVector and the whitelist step
				// away from the module's own Term objects.
				tm=new Term(tm.term,tm.score);
				
				// Terms from keep-long-term modules go to v and are deduplicated with
				// keepLongTermMode true. The other terms, in tmpv, are appended unfiltered, so the
				// same text may appear twice.
				if (e.isKeepLongTerm())
				{
					v.addElement(tm);
				}
				else
				{
					tmpv.addElement(tm);
				}
			}
		}
		
		// perform duplicate filtering for v
		v = deleteTermVector(v,true,ns.debugMode);
		v.addAll(tmpv);
		
		
		tmp = new Hashtable();
		
		// check and remove blacklist term
		for(int i=0;i<v.size();i++)
		{
			Term t = (Term)v.elementAt(i);
			
			// phrs_u maps a phrase to an Integer score, where 0 marks a blacklisted term. Values
			// must be Integers or the cast fails.
			Integer score = (Integer)ns.phrs_u.get(t.term);
			
			if(score!=null&&score.intValue()==0)
			{
				if(ns.debugMode) System.out.println("debug: remove blacklist term=["+t.term+"]");
				// Removal shifts the next element into slot i, so i-- makes the loop check that
				// slot again. tmp.put still runs for the removed term, but the whitelist loop only
				// looks up non-zero entries.
				v.removeElementAt(i);
				i--;
			}
			
			// If the same text occurs twice in v, tmp keeps the last occurrence, and only that one
			// can be rescored below.
			tmp.put(t.term,t);
		}
		
		
		Enumeration enu = ns.phrs_u.keys();
		usr_list = new Vector<SemanticEntity>();
		while(enu.hasMoreElements())
		{
			String wt = (String)enu.nextElement();
			int ws = ((Integer)ns.phrs_u.get(wt)).intValue();
			// A non-zero phrase that occurs in the normalized block overrides the score of a
			// matching extracted term, or is added with its own score. Phrase "ab" with 50 turns
			// an extracted "ab" scoring 3 into 50, or adds Term("ab",50) if "ab" was not
			// extracted. With lowercasing on, a key that contains uppercase letters never matches.
			if(ws!=0 && content.indexOf(wt)!=-1)
			{
				if(tmp.containsKey(wt))
				{
					Term t = (Term)tmp.get(wt);
					t.score = ws;
					if(ns.debugMode) System.out.println("debug: adjust whitelist term=["+wt+"]");
				}else
				{
					v.addElement(new Term(wt,ws));
					if(ns.debugMode) System.out.println("debug: add whitelist term=["+wt+"]");
				}
				
			}
			// usr_list gets every phrase, whether or not it matched.
			usr_list.addElement(new Term(wt,ws));
				
		}
		
		// Terms scoring below ns.min_keyword_score are dropped after sorting, whitelisted ones
		// included. With a minimum of 2, a score of 1.5 goes and 2 stays; i-- again rechecks the
		// shifted slot.
		Collections.sort(v,new TermComparator());
		for(int i=0;i<v.size();i++)
		{
			Term t = (Term)v.elementAt(i);
			if(t.score<ns.min_keyword_score)
			{
				v.removeElementAt(i);
				i--;
			}
		}
		
		// weight_list now holds only this block's terms; extract merges them.
		weight_list = v;
	}
	
	
	// merges equal terms and, for nested terms, keeps either the longer or the shorter one
	private Vector deleteTermVector(Vector term,boolean keepLongTermMode,boolean verboseMode)
	{
		Vector r1,r2;
		Vector result = new Vector();
		// The clone is shallow: the Term objects stay shared with the caller's vector, so the
		// score additions below change those objects. r2 is the same vector as r1, so a blank
		// written through either one is seen by both loops.
		r1 = (Vector)term.clone();
		r2 = r1;
		
		// Every ordered pair with i≠j is compared. A Term with empty text marks a deleted slot and
		// is skipped by the length test, and t1 is reread on each pass, so once slot i is blanked
		// it takes no further part.
		for(int i=0;i<r1.size();i++)
			for(int j=0;j<r2.size();j++)
			{
				Term t1 = (Term)r1.elementAt(i);
				Term t2 = (Term)r2.elementAt(j);
				String a = t1.term; //then main term
				String b = t2.term;
				
				
				
				if(i!=j&&a.length()>0&&b.length()>0)
				{
					// For equal texts, t1's score moves into t2 and slot i is blanked. ["ab" 2,
					// "ab" 3] leaves one "ab" with 5.
					if(a.equals(b))
					{
						t2.score+=t1.score;
						r1.setElementAt(new Term("",0.0F),i);
					}
					else if( ((a.length()>b.length() &&
								a.startsWith(b) || a.endsWith(b) || a.indexOf(b)!=-1) ))
					{
						
						
						// && binds before ||, so the branch above fires whenever b occurs inside
						// a; equal texts were taken by the first branch, so a is the longer one.
						// In keep-long mode b is blanked without passing on its score: ["abc" 3,
						// "bc" 2] gives "abc" 3. Otherwise a's score goes to b and a is blanked,
						// giving "bc" 5.
						if(keepLongTermMode)
						{
							if(verboseMode) System.out.println(a+" > "+b+" -> delete "+b);
							r2.setElementAt(new Term("",0.0F),j);
						}else
						{
							if(verboseMode) System.out.println(a+" > "+b+" -> delete "+a);
							t2.score+=t1.score;
							r1.setElementAt(new Term("",0.0F),i);
						}
							
					}else if( (a.length()<b.length() && 
							(b.startsWith(a) || b.endsWith(a) || b.indexOf(a)!=-1) ) )
					{
						
						
						// This mirrors the case above with a inside b. Keep-long mode blanks the
						// shorter a; otherwise a takes b's score and b is blanked.
						if(keepLongTermMode)
						{
							if(verboseMode) System.out.println(a+" < "+b+" -> delete "+a);
							r1.setElementAt(new Term("",0.0F),i);
						}else
						{
							if(verboseMode) System.out.println(a+" < "+b+" -> delete "+b);
							t1.score+=t2.score;
							r2.setElementAt(new Term("",0.0F),j);
						}
							
					}
				}
				
			}
		
		// The survivors keep their input order. Terms whose text was already empty on input are
		// dropped too.
		for(int i=0;i<r1.size();i++)
		{
			String a = ((Term)r1.elementAt(i)).term;
			if(!a.equals("")) 
			{
				result.addElement(r1.elementAt(i));
			}
		}
		return result;
	}
	
	public void inputDocument(String doc)
	{
		// Only doc is replaced; weight_list keeps the previous result until extract runs.
		this.doc=doc;
	}
	
	public void run()
	{
		try{
			// An exception is printed and not rethrown, so weight_list then holds whatever the
			// last completed step left.
			extract();
		}catch(Exception e)
		{
			System.err.println("["+getClass().getName()+"] Error:"+e.getMessage());
		}
	}
	
	/**
	 * Text without any of these separators is used as is. Otherwise tokens of type TT_CTEXT are
	 * concatenated, and any other token that follows a run of them adds one space, so the runs are
	 * joined by single spaces. lastType starts at -2 so the first token never adds a space.
	 */
	public void parseContent(String content){
		// The "<br>" test is case-sensitive, so "<BR>" sends text to the tokenizer only after
		// lowercasing in extractTerm.
		if(content.indexOf(",")==-1
				&& content.indexOf("，")==-1
				&& content.indexOf("。")==-1
				&& content.indexOf("<br>")==-1
				&& content.indexOf("\n")==-1
				&& content.indexOf("\r")==-1
				){
				Chinese_doc=content;
		}else{
		StringBuffer cStrBuf = new StringBuffer(200);
		Tokenizer tok = new Tokenizer(new StringReader(content));
		int lastType = -2;
		int lastPos = 0;
		try{
			// Tokens X (TT_CTEXT), ",", ";" and then Y (TT_CTEXT) give "X Y". A trailing "," after
			// Y would leave "X Y " with a trailing space.
			while( tok.nextToken() != Tokenizer.TT_EOF ){
				int ttype = tok.getTokenType();
				
				String s = tok.getToken();
				if( ttype == Tokenizer.TT_CTEXT){	
					cStrBuf.append(s);
				}
				else if(lastType ==Tokenizer.TT_CTEXT){	
					cStrBuf.append(" ");
				}
				lastType = ttype;
				lastPos = tok.getpos();
			}
		}catch (Exception e)
		{
			System.err.println("["+getClass().getName()+"] parse Content Error:"+e.getMessage());
		}
		// If the tokenizer throws, the text built up to that point still becomes Chinese_doc.
		Chinese_doc=cStrBuf.toString();
		}
	}
	
	public Vector<SemanticEntity> getWeightList()
	{
		
		// extract must have run first. Each Term becomes a new SemanticEntity of type Term with
		// the same text and score; weight_list itself is left unchanged.
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();

		for(Object o:weight_list)
		{
			Term t=(Term) o;
			v.add(new SemanticEntity(t.term,t.score,SemanticType.Term));
		}
		// Positions are looked up against the lowercased full document, and the lookup is skipped
		// when the list is empty.
		if (v.size()>0)
			PowerIndexer.getPositionInfo(v, doc.toLowerCase());//to get indexList;
		
		//----增加EngCompoundTerm
		if(ns.enableEngCompoundTermMode){
			
		// Compound terms come from the whole document, not from blocks, using the length and
		// frequency limits from ns. The list is re-sorted with SemanticEntityComparator only when
		// some were found; otherwise it keeps the TermComparator order from extract.
		EngCompoundTermExtractor e = new EngCompoundTermExtractor(ns);
		e.parse(doc, ns.EngCompoundTermLength);//長度
		Vector<SemanticEntity> vect=e.getEngCompoundTerm_Fre(ns.EngCompoundTermFrequency);
		
		if (vect.size()>0){
			PowerIndexer.getPositionInfo(vect, doc.toLowerCase());
			v.addAll(vect);
			Collections.sort(v, new SemanticEntityComparator());
			}
		}
		//--------
		// addDocument keeps the documents of weak-term mode for getDocTerms
		if(!ns.enableWeakTermMode)
			documents=new  ArrayList<String> ();
		
		// Outside weak-term mode, every call also replaces documents with a new empty list.
		return v;
	}
	public void setLicenseReader(LicenseReader licReader) {
		// Takes effect on the next extractTerm, which passes the reader to each module.
		this.licenseReader=licReader;
	}
	
	/**
	 * Empty here. extract calls it once and extractTerm once per block, so an override that throws
	 * LicenseReaderException stops extraction before any module runs.
	 */
	protected void checkLicense() throws LicenseReaderException
	{
	}
	public void addDocument(String content) {
		try {
			// In weak-term mode the text is stored before extraction. If extract then throws,
			// getDocTerms still counts the text, but no vector is added to documet_vector.
			if(ns.enableWeakTermMode)
				documents.add(content);
			
			inputDocument(content);
			extract();
			
			Vector<SemanticEntity> vec=getWeightList();
			Vector<SemanticEntity> vec2 = new Vector<SemanticEntity>();
			for(int j=0;j<vec.size();j++){
				SemanticEntity t=vec.get(j);
				// Lowercasing edits the entity's content in place, and that same entity is stored
				// in vec2.
				if(ns.convertEnglishToLowerCase)
					t.content=t.content.toLowerCase();
				
				vec2.add(t);
				// This assignment makes the check below always pass. Because ns is shared, it also
				// leaves stemEnglish on for getDocTerms once any document has been added.
				ns.stemEnglish=true;
				if(ns.stemEnglish)
				{
					voc_stem.put(t.content, new Stemmer(t.content).toString());
				}
				
				
				// Scores add up across documents; an exception part way through this loop leaves
				// voc with the entries already added.
				if(voc.containsKey(t.content))
				{
					voc.put(t.content, voc.get(t.content)+t.score);
				}else
				{
					voc.put(t.content, t.score);
				}	
			}
			documet_vector.add(vec2);
			vec=null;
			vec2=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ArrayList<Vector<SemanticEntity>> getDocTerms()
	{
		
		// Weak-term mode rebuilds every vector from the stored texts. Otherwise the list filled by
		// addDocument is returned as it stands.
		if(ns.enableWeakTermMode)
		{
						
			documet_vector=null;
			//document count a token as a term
			documet_vector = new ArrayList<Vector<SemanticEntity>>();
			for (int i = 0; i<documents.size(); i++) 
			{
					
					
					String content = documents.get(i);
					// The continue_char string is scanned against voc with the window below, and
					// the discrete_char list is counted token by token.
					TermSeparater sp = new TermSeparater(content);
					String continue_char = sp.continue_char;
					ArrayList<String> doc_terms = sp.discrete_char;
					
					Vector<Term> vw = new Vector<Term>();

					int WINDOW_SIZE = 30;
					HashMap<String,Integer> docvec = new HashMap<String,Integer>();
					// Window scan: at each start, the shortest prefix of up to 30 characters found
					// in voc is counted, then the scan jumps past it. If "ab" matches at 0, the
					// scan resumes at 2. Every start is tried, and near the end only the prefixes
					// that fit in the text.
					for(int pi=0;pi<continue_char.length();pi++)
					{
						for(int pj=1;pj<=WINDOW_SIZE&&pi+pj<=continue_char.length();pj++)
						{
							String s = continue_char.substring(pi,pi+pj);
							if(voc.containsKey(s))
							{
								if(docvec.get(s)==null)
									docvec.put(s, 1);
								else
									docvec.put(s, docvec.get(s)+1);
								// Adding pj-1 and then the loop's own pi++ moves the next start to
								// just past the match.
								pi+=pj-1;
								break;
							}
						}
					}
					sp = null;
					continue_char = null;
					
					for(String key:docvec.keySet())
					{
						// The window counts become the term scores.
						Term t = new Term(key,docvec.get(key));
						vw.add(t);
					}
					
					
					// Each distinct token (lowercased when that setting is on) is looked up once
					// in voc. Its frequency is then summed over all tokens of the document.
					HashSet<String> distinct_terms = new HashSet<String>();

					for(int j=0;j<doc_terms.size();j++)
					{
						String term = doc_terms.get(j);
						if(ns.convertEnglishToLowerCase)
							term=term.toLowerCase();
						
						distinct_terms.add(term);
					}
					Iterator<String> it = distinct_terms.iterator();
					while(it.hasNext())
					{
						String distinctterm = it.next();
						if(voc.containsKey(distinctterm))
						{
							int fre=0;
						for (String doc_term : doc_terms) {
								if(ns.convertEnglishToLowerCase)
									doc_term=doc_term.toLowerCase();
						
								if(ns.convertEnglishToLowerCase)
									distinctterm=distinctterm.toLowerCase();
								
								String MatchingTerm=distinctterm; // 要比對的 term
								String termbeMatched=doc_term;  //被比對的 term
									
									//要將兩者轉小寫或stemming
								if(ns.stemEnglish)
								{
									MatchingTerm = new Stemmer(distinctterm).toString();
									termbeMatched = new Stemmer(doc_term).toString();
								}
								// getWordCount counts substring occurrences, so a token "xy" also
								// adds to the count of "x". Both sides are stemmed first when
								// stemEnglish is set. A term found by both the window scan and
								// this token pass appears twice in vw.
								fre += getWordCount(termbeMatched,MatchingTerm);
						}
							
							Term t = new Term(distinctterm,fre);
							
							vw.add(t);
						}
					}
					
					// The sorted Terms are copied into a Vector<SemanticEntity> without
					// conversion, since Term is a SemanticEntity subtype.
					Collections.sort(vw,new TermComparator());

					content = null;
					Vector<SemanticEntity> vw2 = new Vector<SemanticEntity>();
					for(int j=0;j<vw.size();j++)
					{
						Term t=vw.get(j);
							vw2.add(t);
					}
					vw=null;
						documet_vector.add(vw2);
		}
	}
		
		return documet_vector;
	}
	
	/**
	 * Counts occurrences of s in str, ignoring case. Restarting one position past each match also
	 * counts overlapping matches: "aaa" with "aa" gives 2. An empty s gives str.length()+1,
	 * because indexOf("", k) returns k for every k up to the length.
	 */
	protected int getWordCount(String str, String s)
	{
		str = str.toLowerCase();
		s=s.toLowerCase();
		int pos=0,lastpos=0;
		int count=0;
		
		while( (pos=str.indexOf(s,lastpos))!=-1 )
		{
			lastpos=pos+1;
			count++;
		}
		return count;
	}
	/**
	 * Demonstration run: it loads settings and NLP tables from paths relative to the working
	 * directory and selects the bigram, engparse and parse modules. It then times one extract on
	 * content2 and prints each entity returned by getWeightList.
	 */
	public static void main(String[] args) throws Exception
	{
		PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		ns.moduletype = new PowerTermModuleType[]{PowerTermModuleType.bigram,PowerTermModuleType.engparse	, PowerTermModuleType.parse};
		ns.loadNLPTables();
		PowerTermExtractor ke = new PowerTermExtractor(ns);
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		ke.setLicenseReader(lic);
		String content2 = "\u6436\u653b\u9678\u5e02\u8afe\u57fa\u4e9e\u63a8\u5e73\u50f9\u667a\u6167\u6a5f\uff0c\u6436\u653b\u9678\u5e02\u8afe\u57fa\u4e9e\u63a8\u5e73\u50f9\u667a\u6167\u6a5f \u8afe\u57fa\u4e9e\u516c\u53f8\uff08Nokia\uff09\u63a8\u51faLumia\u667a\u6167\u578b\u624b\u6a5f\u7cfb\u5217\u4e2d\u8f03\u5ec9\u50f9\u7684\u6a5f\u578b\uff0c\u8a66\u5716\u5728\u4e2d\u570b\u5927\u9678\u7b49\u65b0\u8208\u5e02\u5834\u91cd\u8fd4\u9f8d\u982d\u5730\u4f4d\u3002\u9019\u6b3e\u624b\u6a5f\u642d\u8f09\u5fae\u8edf\uff08Microsoft\uff09\u7684Windows\u624b\u6a5f\u8edf\u9ad4\u3002\u7f8e\u806f\u793e\u5831\u5c0e\uff0c\u9019\u5bb6\u82ac\u862d\u624b\u6a5f\u88fd\u9020\u5546\u8aaa\uff0c\u5728\u624b\u6a5f\u516c\u53f8\u88dc\u52a9\u524d\uff0c\u65b0Lumia 520\u624b\u6a5f\u8d77\u50f9\u70ba139\u6b50\u5143\uff0c\u76f8\u7576\u65bc183\u7f8e\u5143\u3002\u76f8\u8f03\u4e4b\u4e0b\uff0c\u860b\u679c\u516c\u53f8\uff08Apple\uff09\u63a8\u51fa\u5169\u5e74\u7684iPhone 4\uff0c\u88dc\u8cbc\u524d\u50f9\u683c\u70ba450\u7f8e\u5143\u3002\u8afe\u57fa\u4e9e\u76f4\u5230\u6700\u8fd1\u90fd\u662f\u5168\u7403\u6700\u5927\u624b\u6a5f\u88fd\u9020\u5546\u3002\u8afe\u57fa\u4e9e\u8aaa\uff0c\u4e0d\u4e45\u5f8c\u5c07\u5728\u4e9e\u6d32\u3001\u6b50\u6d32\u3001\u62c9\u4e01\u7f8e\u6d32\u8207\u975e\u6d32\u958b\u59cb\u8ca9\u552eLumia 520\u3002\u8afe\u57fa\u4e9e\u4e5f\u8aaa\uff0c\u624b\u6a5f\u71df\u904b\u5546T-Mobile USA\u5c07\u92b7\u552e\u9019\u6b3e\u624b\u6a5f\uff0c\u4f46\u6c92\u6709\u900f\u9732\u958b\u8ce3\u6642\u9593\u3002\u5728\u4eca\u5929\u7684\u5df4\u585e\u9686\u7d0d\u6d3b\u52d5\u4e0a\uff0c\u8afe\u57fa\u4e9e\u57f7\u884c\u9577\u57c3\u6d1b\u666e\uff08Stephen Elop\uff09\u8aaa\uff0c\u8afe\u57fa\u4e9e\u8a8d\u70ba\uff0c\u300c\u5728\u9019\u7a2e\u50f9\u683c\u7684\u667a\u6167\u578b\u624b\u6a5f\u4e2d\u300d\uff0c\u9019\u6b3e\u624b\u6a5f\u300c\u6027\u80fd\u6700\u4f73\u300d\u30021020225";
		String content3 = "1\u9593\u6838\u56db\u5916\u5305\u5546\u6797\u59d3\u54e1\u5de5(58\u6b72)\uff0c\u64d4\u4efb\u300c\u6838\u56db\u8a08\u756b\u7b2c\u4e00\u3001\u4e8c\u865f\u6a5f\u91cd\u642c\u904b\u53ca\u540a\u639b\u5de5\u7a0b\u300d\u4e4b\u73fe\u5834\u540a\u88dd\u696d\u52d9\uff0c\u548c\u9ec3\u59d3\u6a5f\u68b0\u5de5\u7a0b\u5e2b(49\u6b72)\u3001\u8cf4\u59d3\u54c1\u7ba1\u5de5\u7a0b\u5e2b(49\u6b72)\uff0c\u65bc1998\u5e748\u670811\u65e5\u6642\uff0c\u4e26\u672a\u5230\u5834\u5be6\u969b\u67e5\u9a57\u300c\u88dd\u904b\u3001\u540a\u5378\u8d77\u91cd\u5668\u6750\u300d\u7684\u54c1\u7ba1\u9805\u76ee\uff0c\u537b\u5206\u5225\u5728\u6aa2\u67e5\u8868\u4e0a\u84cb\u7ae0\u3002\u57fa\u9686\u5730\u6aa2\u7f72\u4e88\u4ee5\u7de9\u8d77\u8a341\u5e74\uff0c\u4f463\u4eba\u9700\u5411\u516c\u76ca\u5718\u9ad4\u5404\u652f\u4ed8\u65b0\u53f0\u5e632\u842c\u5143\u6574\u3002\u6aa2\u65b9\u8abf\u67e5\uff0c3\u4eba\u8ca0\u8cac\u67e5\u9a57\u5de5\u7a0b\u6a5f\u5177\u5668\u6750\u4ee5\u78ba\u4fdd\u5de5\u7a0b\u65bd\u4f5c\u5b89\u5168\u7121\u865e\uff0c\u7adf\u5716\u4e00\u6642\u65b9\u4fbf\uff0c\u672a\u524d\u5f80\u73fe\u5834\u67e5\u9a57\uff0c\u4f7f\u5f97\u65bd\u5de5\u55ae\u4f4d\u81ea\u6211\u5b89\u5168\u6aa2\u67e5\u5236\u5ea6\u5f62\u540c\u865b\u8a2d\uff0c\u539f\u61c9\u4e88\u91cd\u8cac\uff0c\u7136\u672c\u5de5\u7a0b\u5df2\u65bd\u5de5\u5b8c\u7562\uff0c\u4e26\u672a\u767c\u751f\u4efb\u4f55\u5b89\u5168\u554f\u984c\uff0c\u800c3\u540d\u88ab\u544a\u53c8\u5766\u627f\u72af\u884c\uff0c\u7576\u5834\u7acb\u4e0b\u6094\u904e\u66f8\uff0c\u56e0\u6b64\u4e88\u4ee5\u7de9\u8d77\u8a34\u8655\u5206\u3002";
		String content = "\u697d\u3057\u305d\u3046\u306b\u30d4\u30e8\u30d4\u30e8\u9cf4\u3044\u3066\u3044\u308b\u3053\u3068\u3082\u3042\u308c\u3070\u3001\u7a81\u7136\u5927\u58f0\u3067\u9cf4\u304d\u3060\u3057\u305f\u308a\u3059\u308b\u30a4\u30f3\u30b3\u3002\u4e00\u4f53\u30a4\u30f3\u30b3\u306f\u58f0\u3067\u3001\u3069\u3093\u306a\u3053\u3068\u3092\u4f1d\u3048\u3088\u3046\u3068\u3057\u3066\u3044\u308b\u306e\u3067\u3057\u3087\u3046\u304b\u3002\u9cf4\u304d\u58f0\u306e\u7a2e\u985e\u3068\u3001\u4e3b\u306a\u610f\u5473\u306a\u3069\u3092\u30c1\u30a7\u30c3\u30af\u3057\u3066\u307f\u307e\u3057\u305f\u3002<BR>\u25a0\u30a4\u30f3\u30b3\u304c\u9cf4\u304f\u7406\u7531<BR>\u30a4\u30f3\u30b3\u304c\u9cf4\u304f\u306e\u306f\u3001\u7528\u4e8b\u304c\u3042\u3063\u305f\u308a\u8981\u6c42\u304c\u3042\u3063\u305f\u308a\u3059\u308b\u6642\u3060\u3051\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002\u30a4\u30f3\u30b3\u306f\u7fa4\u308c\u3067\u66ae\u3089\u3059\u751f\u304d\u7269\u3002\u305d\u306e\u305f\u3081\u9cf4\u304d\u58f0\u3067\u5c45\u5834\u6240\u3092\u77e5\u3089\u305b\u305f\u308a\u3001\u6c17\u6301\u3061\u3092\u4f1d\u3048\u305f\u308a\u3001\u76f8\u624b\u3092\u78ba\u8a8d\u3059\u308b\u7fd2\u6027\u3092\u6301\u3063\u3066\u3044\u308b\u306e\u3067\u3059\u3002<BR>\u25a0\u30a4\u30f3\u30b3\u306e\u9cf4\u304d\u65b9\u306e\u5927\u307e\u304b\u306a\u9055\u3044<BR>\u30a4\u30f3\u30b3\u306f\u7528\u4e8b\u3092\u8a00\u3044\u3064\u3051\u305f\u308a\u3001\u8981\u6c42\u3092\u4f1d\u3048\u305f\u308a\u3059\u308b\u6642\u306b\u306f\u5927\u304d\u3081\u306e\u58f0\u3067\u3001\u307e\u305f\u306f\u4eba\u9593\u306b\u3082\u4f1d\u308f\u308b\u3001\u610f\u5473\u306e\u3042\u308b\u8a00\u8449\u3092\u4f7f\u3044\u307e\u3059\u3002\u305d\u3046\u3067\u306a\u3044\u5834\u5408\u306f\u5c0f\u3055\u3081\u3001\u307e\u305f\u306f\u77ed\u3044\u9cf4\u304d\u58f0\u3067\u9cf4\u304d\u307e\u3059\u3002\u305f\u3060\u3057\u5c0f\u3055\u306a\u58f0\u3067\u3082\u7121\u8996\u3057\u7d9a\u3051\u3066\u3044\u308b\u3068\u3001\u3060\u3093\u3060\u3093\u58f0\u304c\u5927\u304d\u304f\u306a\u308b\u3053\u3068\u3082\u3002<BR>\u25a0\u9ce5\u672c\u6765\u306e\u77ed\u3044\u300c\u30d4\u30c3\u300d\u3068\u3044\u3046\u5730\u9cf4\u304d(\u3058\u306a\u304d)<BR>\u9ce5\u672c\u6765\u306e\u77ed\u3044\u300c\u30d4\u30c3\u300d\u3068\u3044\u3046\u9cf4\u304d\u58f0\u306f\u5730\u9cf4\u304d(\u3058\u306a\u304d)\u3068\u547c\u3070\u308c\u307e\u3059\u3002\u77ed\u3044\u9cf4\u304d\u58f0\u3067\u3001\u4ef2\u9593\u306b\u81ea\u5206\u306e\u4f4d\u7f6e\u3092\u77e5\u3089\u305b\u305f\u308a\u3001\u30d2\u30ca\u304c\u89aa\u3092\u63a2\u3057\u305f\u308a\u3059\u308b\u6642\u306b\u51fa\u3059\u58f0\u3067\u3059\u3002\u4ef2\u9593\u3084\u5bb6\u65cf\u306b\u5371\u967a\u3092\u77e5\u3089\u305b\u3001\u30d2\u30ca\u304c\u304a\u306a\u304b\u304c\u7a7a\u3044\u305f\u6642\u306b\u3082\u5730\u9cf4\u304d(\u3058\u306a\u304d)\u3057\u307e\u3059\u3002\u98fc\u3044\u4e3b\u306b\u5bfe\u3057\u3066\u3082\u540c\u3058\u3088\u3046\u306b\u3001\u300c\u305d\u3053\u306b\u3044\u308b?\u300d\u3001\u300c\u79c1\u306f\u3053\u3053\u3060\u3088!\u300d\u3001\u300c\u304a\u306a\u304b\u304c\u3059\u3044\u305f!\u300d\u306a\u3069\u3068\u77e5\u3089\u305b\u3066\u3044\u307e\u3059\u3002<BR>\u25a0\u6c42\u611b\u3092\u77e5\u3089\u305b\u308b\u300c\u3055\u3048\u305a\u308a\u300d<BR>\u9ce5\u304c\u3055\u3048\u305a\u308b\u306e\u306f\u3001\u30aa\u30b9\u304c\u6c42\u611b\u3059\u308b\u305f\u3081\u306b\u30e1\u30b9\u3092\u547c\u3093\u3067\u3044\u308b\u304b\u3089\u3067\u3059\u3002\u30e1\u30b9\u306f\u3088\u308a\u7f8e\u3057\u3044\u58f0\u306e\u30aa\u30b9\u3092\u30d1\u30fc\u30c8\u30ca\u30fc\u306b\u9078\u3076\u7fd2\u6027\u304c\u3042\u308b\u305f\u3081\u3001\u3055\u3048\u305a\u308b\u30a4\u30f3\u30b3\u306b\u3082\u529b\u304c\u5165\u308a\u307e\u3059\u3002\u7df4\u7fd2\u3082\u3044\u3063\u3071\u3044\u3057\u3066\u3001\u307e\u308b\u3067\u97f3\u697d\u306e\u3088\u3046\u306a\u7f8e\u3057\u3044\u9cf4\u304d\u58f0\u3067\u3055\u3048\u305a\u308a\u307e\u3059\u3002\u307e\u305f\u3055\u3048\u305a\u308a\u306b\u306f\u3001\u5b50\u80b2\u3066\u306e\u305f\u3081\u306e\u7e04\u5f35\u308a\u3092\u78ba\u4fdd\u3059\u308b\u3068\u3044\u3046\u76ee\u7684\u304c\u3042\u308b\u5834\u5408\u3082\u3002<BR>\u25a0\u300c\u30aa\u30a4!\u300d\u3001\u300c\u306d\u30fc!\u300d\u306a\u3069\u306e\u77ed\u3044\u4eba\u9593\u306e\u8a00\u8449<BR>\u30a4\u30f3\u30b3\u304c\u77ed\u3044\u4eba\u9593\u306e\u8a00\u8449\u3092\u4f7f\u3046\u5834\u5408\u3001\u98fc\u3044\u4e3b\u3055\u3093\u306e\u53cd\u5fdc\u3092\u898b\u305f\u308a\u3001\u5c45\u5834\u6240\u3092\u78ba\u8a8d\u3057\u305f\u308a\u3059\u308b\u305f\u3081\u3067\u3042\u308b\u3053\u3068\u304c\u591a\u3044\u3067\u3059\u3002\u305d\u306e\u305f\u3081\u8fd4\u4e8b\u3092\u3057\u3066\u3042\u3052\u308b\u3068\u9759\u304b\u306b\u306a\u308a\u307e\u3059\u3002<BR>\u25a0\u610f\u5473\u306e\u3042\u308b\u3001\u4eba\u9593\u306e\u8a00\u8449\u300c\u304b\u308f\u3044\u3044\u306d\u30fc!\u300d\u3001\u300c\u904a\u307c\u3046!\u300d\u3001\u300c\u3070\u3093\u3056\u30fc\u3044!\u300d<BR>\u610f\u5473\u306e\u3042\u308b\u8a00\u8449\u306f\u3001\u98fc\u3044\u4e3b\u306b\u4f55\u304b\u8981\u6c42\u304c\u3042\u308b\u304b\u3001\u4f55\u304b\u7528\u4e8b\u3092\u304a\u9858\u3044\u3057\u305f\u3044\u3068\u3044\u3046\u6642\u306b\u4f7f\u3044\u307e\u3059\u3002\u7518\u3048\u305f\u3044\u3001\u304b\u308f\u3044\u304c\u3063\u3066\u307b\u3057\u3044\u3001\u307b\u3081\u3066\u307b\u3057\u3044\u3001\u904a\u3093\u3067\u307b\u3057\u3044\u306a\u3069\u610f\u5473\u306f\u3044\u308d\u3044\u308d\u3067\u3059\u304c\u3001\u30a4\u30f3\u30b3\u3068\u30b3\u30df\u30e5\u30cb\u30b1\u30fc\u30b7\u30e7\u30f3\u304c\u3068\u308c\u308b\u6642\u9593\u3067\u3042\u308b\u305f\u3081\u3001\u6642\u9593\u304c\u8a31\u3059\u306e\u3067\u3042\u308c\u3070\u304a\u8fd4\u4e8b\u3057\u3066\u3042\u3052\u308b\u3068\u826f\u3044\u3067\u3057\u3087\u3046\u3002<BR>\u25a0\u5927\u58f0\u3067\u53eb\u3076<BR>\u30a4\u30f3\u30b3\u304c\u5927\u58f0\u3092\u3042\u3052\u308b\u306e\u306f\u3001\u4f55\u304b\u7dca\u6025\u6027\u306e\u9ad8\u3044\u8981\u6c42\u304c\u3042\u308b\u3068\u3044\u3046\u3053\u3068\u3067\u3059\u3002\u4e0d\u5b89\u3060\u3068\u3044\u3046\u3053\u3068\u3092\u8a34\u3048\u3066\u3044\u305f\u308a\u3001\u5bc2\u3057\u3044\u3068\u8a00\u3063\u3066\u3044\u305f\u308a\u3001\u30b9\u30c8\u30ec\u30b9\u304c\u305f\u307e\u3063\u3066\u3044\u305f\u308a\u3001\u7406\u7531\u306f\u3044\u308d\u3044\u308d\u306a\u3088\u3046\u3067\u3059\u3002\u300c\u3053\u3063\u3061\u306b\u6765\u3066!\u300d\u3001\u300c\u306a\u3093\u3067\u6c17\u3065\u3044\u3066\u304f\u308c\u306a\u3044\u306e!\u300d\u3068\u3044\u3046\u610f\u5473\u306e\u3053\u3068\u304c\u591a\u304f\u3001\u307e\u305f\u300c\u30a4\u30e4\u3060!\u300d\u3068\u3044\u3046\u62d2\u5426\u3092\u4f1d\u3048\u308b\u6642\u3082\u5927\u58f0\u3092\u4f7f\u3044\u307e\u3059\u3002<BR>(\u30d5\u30a1\u30ca\u30c6\u30a3\u30c3\u30af)";
		
		
		content2.split("========================================================================");
		ke.inputDocument(content2);
	
		Date start_time_2 = new Date();
		ke.extract();
		Date end_time_2 = new Date();
		
		System.out.println("Finished Extract, Time: " + (end_time_2.getTime()-start_time_2.getTime()));
		
		Vector<SemanticEntity> vw = ke.getWeightList();
		System.out.println("*******************************************");
		
		for(int i=0;i<vw.size();i++){
			SemanticEntity t=vw.elementAt(i);
			System.out.println(t.toString());
		}
	}
	
	

}
