package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.Stemmer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PowerIndexer {


    /**
     * 從檔案來的索引位置資訊,不能100%代表文章中字詞的位置(容易有誤差)
     * 文章中的字詞索引位置,需要自行再計算一次,當出現位置有所誤差時,
     * 則把該term的索引位置資訊丟棄
     */
    public static void getPositionInfo(Vector<SemanticEntity> entities, String doc) {
        //先把文章內的符號連續空白變成一個空白
        doc = doc.replaceAll("  ", " ");
        // Positions index the reduced, lowercased text, not the input: each pair of spaces became
        // one, so three or four spaces become two.
        HashMap<Term, String> terms = new HashMap<Term, String>();
        // The longest entity content of this call, the longest substring tried at each offset.
        int WINDOW_SIZE = 0;


        // Null or empty entities return with no change. Keys are the lowercased Term(content, 0.0F),
        // and the String values are not read.
        if (entities != null && entities.size() > 0) {
            for (SemanticEntity s : entities) {
                terms.put(new Term(s.content.toLowerCase(), 0.0F), new String(s.content));
                WINDOW_SIZE = Math.max(s.content.length(), WINDOW_SIZE);
            }
        } else {
            return;
        }

        //將所有term從文章中找出來並紀錄位置
        HashMap<String, ArrayList<Integer>> term_indexPosition = caculatePosition(terms, doc.toLowerCase(), WINDOW_SIZE);

        //設定term的index_string
        for (SemanticEntity s : entities) {
            // Hits come from the lowercased text, so content matches whatever its case. Positions
            // join with ';' in ascending order, e.g. "3;17".
            ArrayList<Integer> indice = term_indexPosition.get(s.content.toLowerCase());
            if (indice != null) {
                String position = "";
                for (int i = 0; i < indice.size(); i++) {
                    position += indice.get(i);
                    if (i != indice.size() - 1) {
                        position += ";";
                    }
                }
                s.index_Position = position;
            }
        }

        //把沒有索引位置特質的term去除
        for (Iterator<SemanticEntity> it = entities.iterator(); it.hasNext(); ) {
            // Removes from the caller's vector every entity left without positions.
            SemanticEntity s = it.next();
            if (s.index_Position == null || s.index_Position.equals("")) {
                it.remove();
            }
        }
    }

    /**
     * 計算term的Positional index
     *
     * @param terms 所有term
     * @param text  文章字串
     */
    private static HashMap<String, ArrayList<Integer>> caculatePosition(HashMap<Term, String> terms, String text, int WINDOW_SIZE) {
        HashMap<String, ArrayList<Integer>> index_positionOfTerm = new HashMap<String, ArrayList<Integer>>();

        // Every start offset is tried, and near the end only the substrings that fit in the text.
        // Overlapping occurrences are all kept.
        for (int pi = 0; pi < text.length(); pi++) {
            boolean runflag = true;

            for (int pj = 1; pj <= WINDOW_SIZE && pi + pj <= text.length(); pj++) {
                //將要計算位置的字母,個別取out,如果通過了searching就記錄下來
                String kw = null;
                if (runflag) {
                    kw = new String(text.substring(pi, pj + pi));
                    //對每一個term確認是否屬於這一段句子的子串
                    if (terms.get(new Term(kw, 0.0F)) != null) {

                        if (index_positionOfTerm.get(kw) == null) {
                            ArrayList<Integer> indice = new ArrayList<Integer>();
                            indice.add(pi);
                            //有開頭字初次出現則紀錄到index_posiitonOfTerm
                            index_positionOfTerm.put(kw, indice);
                        } else {
                            ArrayList<Integer> indice = index_positionOfTerm.get(kw);
                            indice.add(pi);
                            index_positionOfTerm.put(kw, indice);
                        }
                    }
                }
            }
        }

        return index_positionOfTerm;
    }


    /**
     * 以term為單位,去做"只取完整term上的index position"的動作:
     * 例如"資訊文章"有一term字串 "文章",那他的index position是5,它位在中文字符"章"的中間,應該把
     * 這一個資訊捨棄掉或是修正掉
     */
    private static String refinedPosition(String term, String position, String doc) {
        // Keeps a position only when the term and its expansion at that offset give equal Stemmer
        // strings. Null or blank input gives an empty string.
        if (position == null || position.trim().equals("")) {
            return "";
        } else {
            String[] positions = position.split(";");
            ArrayList<String> okIndex = new ArrayList<String>();
            for (String p : positions) {
                int pos = Integer.valueOf(p);
                //將位置調至精準位置向前和向後包含前後空白或標點符號,前後有其中一個是標點，則都會延伸到空白或標點
                String expanded_term = expandTerm(term, pos, doc);
                if (new Stemmer(term).toString().equals(new Stemmer(expanded_term).toString()))
                    okIndex.add(p);
            }

            String new_positions = "";
            for (int i = 0; i < okIndex.size(); i++) {
                new_positions += okIndex.get(i);
                if (i != okIndex.size() - 1) {
                    new_positions += ";";
                }
            }
            return new_positions;
        }
    }

    /**
     * 將term調整成精準位置,如"資訊檢索"為"訊檢",將它擴充為完整字詞,如"訊息檢索",以空白或標點為延伸界線
     *
     * @param term  字元
     * @param index 起始位置
     * @param doc   文章
     */
    private static String expandTerm(String term, int index, String doc) {
        // Widens over ASCII letters and digits only, and any other char, CJK included, stops it.
        // For example, 'ex' at 3 in 'a text b' expands to 'text'.
        char[] docarray = doc.toCharArray();
        int f_offset = index; //起始
        int b_offset = index + term.toCharArray().length; //結束

        //向前延伸起始位置
        if (f_offset != 0) {
            do {
                //向前延伸擴展字元直到遇到空白或標點符號
                if (doc.substring(f_offset - 1, f_offset).matches("[^A-Za-z0-9]")) {
                    break;
                }
                f_offset--;
            } while (f_offset - 1 > 0);
        }

        //向後延伸結束位置
        if (b_offset != docarray.length - 1) {
            do {
                //向後延伸擴展字元直到遇到空白或標點符號
                if (doc.substring(b_offset, b_offset + 1).matches("[^A-Za-z0-9]")) {
                    break;
                }
                b_offset++;
            } while (b_offset + 1 < docarray.length - 1);
        }
        return doc.substring(f_offset, b_offset);
    }


}
