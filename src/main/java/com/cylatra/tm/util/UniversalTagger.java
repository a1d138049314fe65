/*
 * Produces an HTML string from a document in which each character covered by a semantic entity's
 * occurrences is wrapped in a yellow highlight span. tag first records one "<char>\t<tag>" entry
 * per character, all tagged "_". It then retags as "powerTerm" the ranges given by each entity's
 * start offsets and content length. reformat walks these entries in order, escapes each character
 * and opens or closes the span wherever the tag changes. Characters outside every entity keep
 * their original case.
 */
package com.cylatra.tm.util;

import com.cylatra.tm.document.SemanticEntity;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings({"unused", "JavaDoc", "unchecked"})
@Deprecated
public class UniversalTagger {

    // Opening markup written before each run of consecutive highlighted characters; p_end closes
    // that run.
    String p_start = "<span style=\"background-color:#ffff00;\">";
    String p_end = "</span>";

    public String tag(Vector<SemanticEntity> semanticEntities, String doc) {

        // each character is stored as "<char>\t<tag>"
        char[] seq = doc.toCharArray();
        ArrayList<String> Seq = new ArrayList<String>();
        for (char c : seq) {
            Seq.add(c + "\t" + "_");
        }

        for (SemanticEntity s : semanticEntities) {
            // index_Position holds semicolon-separated start offsets. Each covers content.length()
            // characters, so "3;10" with content "gene" marks 3–6 and 10–13.
            if (s.index_Position != null && !s.index_Position.equals("")) {
                String[] positions = s.index_Position.split(";");
                if (positions.length > 0) {
                    for (String p : positions) {
                        // A non-numeric offset makes parseInt throw. A range running past the
                        // document end makes Seq.get throw IndexOutOfBoundsException.
                        int q = Integer.parseInt(p);
                        int maxindex = q + s.content.length();
                        for (; q < maxindex; q++) {
                            // Overlapping occurrences simply retag the same entries, so one
                            // highlighted run is still produced.
                            String token = Seq.get(q).substring(0, 1) + "\t" + "powerTerm";
                            Seq.set(q, token);
                        }

                    }
                }


            }
        }

        return reformat(Seq, doc.toLowerCase().toCharArray());
    }


    private String reformat(ArrayList<String> content, char[] raw_content) {

        // The start value matches neither real tag, so the first character always counts as a
        // change without closing a span.
        String lasttag = "X";

        StringBuffer buf = new StringBuffer();
        StringBuffer data = new StringBuffer();

        for (int i = 0; i < content.size(); i++) {
            String chr = null;
            String tag = null;


            String lin = content.get(i);
            // The tokenizer splits only on tabs. For a tab character in the text, fewer than two
            // tokens come back, the warning is printed and the missing value stays empty.
            StringTokenizer st = new StringTokenizer(lin, "\t");


            chr = "";
            tag = "";


            try {
                chr = st.nextToken();
                tag = st.nextToken();
            } catch (NoSuchElementException ne) {
                System.err.println("  WARNING");
            }

            if (chr.equals("_")) {
                chr = String.valueOf(raw_content[i]);
            }

            // Trace for "ab" with only b tagged: a emits nothing extra, b opens the span, and the
            // final check closes it, giving a<span …>b</span>.
            if (!lasttag.equals(tag)) {
                if (lasttag.equals("powerTerm")) {
                    buf.append(p_end);
                }

                if (tag.equals("powerTerm")) {

                    buf.append(p_start);
                }

            }

            buf.append(escapeHtml(chr));
            lasttag = tag;
        }

        // Closes a span still open when the highlighted run reaches the last character.
        if (lasttag.equals("powerTerm")) {
            buf.append(p_end);
        }
        data.append(buf);
        return data.toString();
    }

    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }


}
