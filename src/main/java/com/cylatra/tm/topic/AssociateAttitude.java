/*
 * Scores how positive and how negative a text is toward subject terms, using the subject-attitude
 * matrix held by an AssociateAttitudeManager. parseContent splits the text into paragraphs. Each
 * paragraph has its interrogative negations masked, is cut into sentences, and each sentence is
 * tagged character by character with greedy longest-match subject ("D") and attitude ("A") term
 * indices. For each subject run, calScore picks the nearby attitude with the largest absolute
 * matrix score and flips its sign after a preceding negation; each paragraph sums positives and
 * negatives separately. A matrix must be loaded before parseContent, the score getters need
 * parseContent first, and showParseInfo turns on a per-character trace.
 */
package com.cylatra.tm.topic;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AssociateAttitude {

    /**
     * Trace output target; while it is null, tagging and calScore print nothing.
     */
    private PrintWriter InfoWriter = null;
    private AssociateAttitudeManager AssAttMgr;    
    /**
     * calScore considers an attitude run that starts at most this many positions before the
     * subject's first character.
     */
    private int AttSearchRange_Pre = 3;
    /**
     * calScore considers an attitude run that starts at most this many positions plus one past the
     * end of the subject run.
     */
    private int AttSearchRange_Post = 20;
    /**
     * Stays null until parseContent runs, which is what the two getters test.
     */
    private Score ResultScore;

    /**
     * Holds summed scores; negative is a sum of values below zero, so it is zero or less.
     */
    class Score {       
        double positive;       
        double negative;

        public Score(double positive, double negative) {
            this.positive = positive;
            this.negative = negative;
        }
    }

    /**
     * Holds the per-character tags of one sentence: each entry is empty or "D"/"A" followed by a
     * term index, and both lists have the sentence's length.
     */
    class TagMarker {

        List<String> Dimension;
        List<String> Attitude;

        public TagMarker(List<String> Dimension, List<String> Attitude) {
            this.Dimension = Dimension;
            this.Attitude = Attitude;
        }
    }

    public AssociateAttitude() {
        AssAttMgr = new AssociateAttitudeManager();
    }

    /**
     * Load built-in associate-attitude object files.
     */
    public void loadDefaultAssAttituteMatrix() {
        AssAttMgr.loadDefaultAssAttituteMatrix();
    }

    /**
     * Load Associate-Attitude Matrix objects
     *
     * @param associateAttitudeObjsFolder folder holding the matrix and index object files
     */
    public void loadAssAttitudeMatrix(String associateAttitudeObjsFolder) {
        AssAttMgr.loadAssAttitudeMatrix(associateAttitudeObjsFolder);
    }

    /**
     * Splits on each CR or LF on its own, so a CRLF pair leaves an empty piece that the isEmpty
     * check drops; the new total replaces any earlier result.
     */
    public void parseContent(String context) throws Exception {
        double s_pos = 0, s_neg = 0;
        String[] paragraphs = context.split("(\n)|(\r)");
        for (String para : paragraphs) {
            String text = para.trim();
            if (!text.isEmpty()) {
                Score s = parseParagraph(text);
                s_pos += s.positive;
                s_neg += s.negative;
            }
        }
        ResultScore = new Score(s_pos, s_neg);
    }

    public double getPositiveScore() throws Exception {
        if (ResultScore == null) {
            throw new Exception("AssociateAttitude.ResultScore is null  ,   please  AssociateAttitude.parseContent() first !!!");

        }
        return ResultScore.positive;
    }

    /**
     * Returns a value of zero or below, because parseParagraph only adds scores under zero into
     * the negative total.
     */
    public double getNegativeScore() throws Exception {
        if (ResultScore == null) {
            throw new Exception("AssociateAttitude.ResultScore is null  ,   please  AssociateAttitude.parseContent() first !!!");
        }

        return ResultScore.negative;
    }

    /**
     * Opens the named file as a PrintWriter; every later tagging and scoring call writes its trace
     * there and flushes after each block.
     */
    public void showParseInfo(String infoFileName) throws FileNotFoundException {
        InfoWriter = new PrintWriter(infoFileName);

    }

    public void setPostRangeOfAttitude(int attSearchRange_Post) {
        this.AttSearchRange_Post = attSearchRange_Post;
    }

    public void setPreRangeOfAttitude(int attSearchRange_Pre) {
        this.AttSearchRange_Pre = attSearchRange_Pre;
    }

    private Score parseParagraph(String content) throws Exception {

        //遮蔽疑問句
        content = maskInterrogation(content);
        ArrayList<String> sentence = TextUtil.toSentences(content, 7, 30);
        // Tags of all sentences are concatenated, and calScore reads the masked paragraph content
        // at these same list positions.
        ArrayList<String> resultMark_sub = new ArrayList<>();
        ArrayList<String> resultMark_att = new ArrayList<>();

        for (String sent : sentence) {
            TagMarker mark = tagging(sent);
            resultMark_sub.addAll(mark.Dimension);
            resultMark_att.addAll(mark.Attitude);
        }
        double score_pos = 0, score_neg = 0;
        // subject 與 attitude 標記分開 (詞彙多重定位會造成“無法對齊”)
        String pre = "";
        for (int i = 0; i < resultMark_sub.size(); i++) {
            String sub = resultMark_sub.get(i);
            // A multi-character subject fills consecutive positions with one tag, so only its
            // first position is scored; two adjacent occurrences of the same term merge into one.
            if (sub.contentEquals(pre)) {
                continue;
            }
            pre = sub;
            if (sub.isEmpty() || !sub.contains("D")) {
                continue;
            }
            //  score_pos  --     Dimension + Attitude 
            double s = calScore(content, resultMark_sub, resultMark_att, i, AttSearchRange_Pre, AttSearchRange_Post);
            // A zero result adds to neither total.
            if (s > 0) {
                score_pos += s;
            }
            if (s < 0) {
                score_neg += s;
            }
        }

        return new Score(score_pos, score_neg);
    }

    /**
     * Returns the nonzero matrix score of largest magnitude between the subject run starting at
     * subjectPos and any attitude run in range, sign-flipped after a negation, or 0 when none is
     * found.
     */
    private double calScore(String sentence, ArrayList<String> mark_sub, ArrayList<String> mark_att, int subjectPos, int preRange, int postRange) throws Exception {
        String sub = mark_sub.get(subjectPos);
        // A tag such as "D12" yields matrix row 12.
        int subjectIdx = Integer.parseInt(sub.substring(1));
        double maxScore = 0;
        int maxIndex = -1;

        //找出結束的 subject 標記
        int postStartIdx = subjectPos + 1;
        // postStartIdx ends one past the last position of this subject run; a run at 4..5 gives 6.
        while (postStartIdx < mark_sub.size() && mark_sub.get(postStartIdx).contentEquals(sub)) {
            postStartIdx++;
            if (postStartIdx == mark_sub.size()) {
                break;
            }
        }

        //決定要屏蔽的標記範圍 (與 subject 重疊的 attitude 標記)
        boolean[] mask = new boolean[mark_att.size()];
        int mask_start;
        // Attitude runs overlapping the subject span are masked. When an attitude tag covers the
        // subject's first character, the mask starts where that attitude run begins.
        if (mark_att.get(subjectPos).isEmpty() == false) {
            String t_pre = mark_att.get(subjectPos);
            int nextIdx = subjectPos - 1;
            while (true) {
                if (nextIdx < 0) {
                    nextIdx = 0;
                    break;
                }
                if (mark_att.get(nextIdx).contentEquals(t_pre)) {
                    nextIdx--;
                    continue;
                }
                nextIdx++;
                break;
            }
            mask_start = nextIdx;
        } else {
            mask_start = subjectPos;
        }
        // Likewise the mask ends where an attitude run covering the last subject character ends; a
        // subject at 4..5 with A7 at 3..4 and nothing at 5 masks 3..5.
        int startidx = postStartIdx - 1;
        int mask_end;
        if (mark_att.get(startidx).isEmpty() == false) {
            String t_pre = mark_att.get(startidx);
            int nextIdx = startidx + 1;
            while (true) {
                if (nextIdx >= mark_att.size()) {
                    nextIdx = mark_att.size() - 1;
                    break;
                }
                if (mark_att.get(nextIdx).contentEquals(t_pre)) {
                    nextIdx++;
                    continue;
                }
                nextIdx--;
                break;
            }
            mask_end = nextIdx;
        } else {
            mask_end = startidx;
        }

        for (int i = 0; i < mask.length; i++) {
            if (i < mask_start || i > mask_end) {
                mask[i] = false;
            } else {
                mask[i] = true;
            }
        }

        //情感分析                     規則 : 在搜尋範圍內尋得絕對值最大的分數
        String preMark = "";
        // Only the first position of each attitude run is examined; masked runs still update
        // preMark, so their later positions are skipped too.
        for (int i = 0; i < mark_att.size(); i++) {
            String mark = mark_att.get(i);
            if (mark.contentEquals(preMark)) {
                continue;
            }
            preMark = mark;
            if (mask[i]) {
                continue;
            }
            // Before the subject, a run qualifies when subjectPos minus its start is at most
            // preRange; with 3 and subjectPos 10, starts 7..9 qualify.
            if (i < subjectPos) {
                if (subjectPos - i > preRange) {
                    continue;
                }
            } else {
                // After the subject, with postStartIdx 10 and postRange 20, a run at 31 is checked
                // (31-10-1=20) and one at 32 ends the scan.
                if (i - postStartIdx - 1 > postRange) {
                    break;
                }
            }
            if (!mark.contains("A")) {
                continue;
            }
            int attIdx = Integer.parseInt(mark.substring(1));
            double s = AssAttMgr.getScore(subjectIdx, attIdx);
            // Compares by absolute value, so a strong negative beats a weak positive; strict
            // comparison keeps the earliest of equal magnitudes.
            if (Math.abs(s) > Math.abs(maxScore) && s != 0) {
                maxScore = s;
                maxIndex = i;
            }
        }
        boolean reverse = false;
        // Checks the three characters before the chosen attitude, e.g. maxIndex 5 inspects content
        // positions 2..4; for maxIndex 2 or less, including -1 when nothing was found, no check is
        // made.
        if (maxIndex > 2) {
            String chStr = sentence.substring(maxIndex - 3, maxIndex);
            if (chStr.contains("不") || chStr.contains("沒有")) {
                maxScore *= -1;
                reverse = true;
            }
        }

        //-------------------------
        // Info Show
        //-------------------------
        if (InfoWriter != null) {

            // Takes the subject's text from its run length.
            int subLen = postStartIdx - subjectPos;
            String subStr = sentence.substring(subjectPos, subjectPos + subLen);
                       
            if (maxScore != 0) {
                                
                // Measures the chosen attitude's run by counting following positions with the same
                // tag, stopping at the list end.
                int attLen = 1;
                String tmpAtt = mark_att.get(maxIndex);
                while (true) {
                    if (maxIndex + attLen == mark_att.size()) {
                        break;
                    }
                    if (mark_att.get(maxIndex + attLen).contentEquals(tmpAtt)) {
                        attLen++;
                        if (maxIndex + attLen == mark_att.size()) {
                            break;
                        }
                        continue;
                    }
                    break;
                }
                String attStr = sentence.substring(maxIndex, maxIndex + attLen);
                // The printed context runs from whichever of subject or attitude comes first; a
                // flipped score also shows its three-character negation window in parentheses.
                if (subjectPos < maxIndex) {
                    String sent = sentence.substring(subjectPos, maxIndex + attLen);
                    if (reverse) {
                        int idxs = Math.max(maxIndex - 3, 0);
                        InfoWriter.println("[" + subjectPos + "]  " + subStr + " > (" + sentence.substring(idxs, maxIndex) + ") " + attStr + "  " + maxScore + " : " + sent);
                    } else {
                        InfoWriter.println("[" + subjectPos + "]  " + subStr + " > " + attStr + "  " + maxScore + " : " + sent);
                    }
                } else {
                    if (reverse) {
                        int idxs = Math.max(maxIndex - 3, 0);
                        String sent = sentence.substring(idxs, subjectPos + subLen);
                        InfoWriter.println("[" + subjectPos + "]  " + subStr + " > (" + sentence.substring(idxs, maxIndex) + ") " + attStr + "  " + maxScore + " : " + sent);
                    } else {
                        String sent = sentence.substring(maxIndex, subjectPos + subLen);
                        InfoWriter.println("[" + subjectPos + "]  " + subStr + " > " + attStr + "  " + maxScore + " : " + sent);
                    }
                }
            }
            InfoWriter.flush();
        }

        return maxScore;

    }

    /**
     * Does greedy longest-first matching: window sizes go from min(sentence length, longest known
     * term) down to 1, and a window is looked up only if none of its characters is tagged yet, so
     * longer and then leftmost terms win. Subject and attitude tags are filled independently, so
     * one character can carry both. With subject terms ABC and CD, "ABCD" tags positions 0..2 as
     * ABC, and CD is rejected because position 2 is taken.
     */
    private TagMarker tagging(String sentence) throws Exception {
        // Because of the uppercasing, Latin letters match only index keys stored in upper case.
        sentence = sentence.toUpperCase();
        int maxWindow = 0;
        if (sentence.length() > AssAttMgr.getMaxTermLen()) {
            maxWindow = AssAttMgr.getMaxTermLen();
        } else {
            maxWindow = sentence.length();
        }

        //3-1 : --------  subject -------------- 
        String[] tagMark_sub = new String[sentence.length()];
        for (int i = 0; i < tagMark_sub.length; i++) {
            tagMark_sub[i] = "";
        }
        //  start  from  max_window  to 1
        for (int window = maxWindow; window > 0; window--) {
            for (int start = 0; start < sentence.length(); start++) {
                int end = start + window;
                if (end > sentence.length()) {
                    break;
                }
                String substr = sentence.substring(start, end);
                boolean isTagging = false;
                for (int i = start; i < end; i++) {
                    if (tagMark_sub[i].isEmpty() == false) {
                        isTagging = true;
                        break;
                    }
                }
                if (isTagging) {
                    continue;
                }
                Integer subTermIdx = AssAttMgr.getSubjectTermIndex(substr);
                if (subTermIdx == null) {
                    continue;
                } else {
                    for (int i = start; i < end; i++) {
                        tagMark_sub[i] = "D" + subTermIdx;
                    }
                    // Jumps past the tagged window; the loop's own increment supplies the final
                    // step.
                    start += window - 1;
                }
            }
        }
        //3-2 : --------  attitude -------------- 
        String[] tagMark_att = new String[sentence.length()];
        for (int i = 0; i < tagMark_att.length; i++) {
            tagMark_att[i] = "";
        }
        //  start  from  max_window  to 1
        for (int window = maxWindow; window > 0; window--) {
            for (int start = 0; start < sentence.length(); start++) {
                int end = start + window;
                if (end > sentence.length()) {
                    break;
                }
                String substr = sentence.substring(start, end);
                boolean isTagging = false;
                for (int i = start; i < end; i++) {
                    if (tagMark_att[i].isEmpty() == false) {
                        isTagging = true;
                        break;
                    }
                }
                if (isTagging) {
                    continue;
                }
                Integer attTermIdx = AssAttMgr.getAttitudeTermIndex(substr);
                if (attTermIdx == null) {
                    continue;
                } else {
                    for (int i = start; i < end; i++) {
                        tagMark_att[i] = "A" + attTermIdx;
                    }
                    start += window - 1;
                }
            }
        }

        // Prints each character beside its subject tag, then beside its attitude tag.
        if (InfoWriter != null) {
            //print test info......
            InfoWriter.println("\n\n----------------------- Tag : Subject --");
            int i = 0;
            for (String string : tagMark_sub) {
                InfoWriter.println("> " + sentence.charAt(i) + "  " + string);
                i++;
            }

            InfoWriter.println("----------------------- Tag : Attitude --");
            i = 0;
            for (String string : tagMark_att) {
                InfoWriter.println("> " + sentence.charAt(i) + "  " + string);
                i++;
            }
            InfoWriter.println("");
            InfoWriter.flush();
        }
        // Arrays.asList gives fixed-size lists backed by the arrays; parseParagraph only copies
        // from them.
        return new TagMarker(Arrays.asList(tagMark_sub), Arrays.asList(tagMark_att));
    }

    /**
     * 把疑問句 (如 "會不會"、"好不好") 中的 "不" or "沒" 遮蔽
     */
    private String maskInterrogation(String s) {
        // Records the position of each 不 or 沒; a match is a single character, so end()-1 is its
        // index.
        LinkedList<Integer> list = new LinkedList<>();
        Matcher matcher = Pattern.compile("不|沒").matcher(s);
        while (matcher.find()) {
            list.add(matcher.end() - 1);
        }

        HashSet<String> replaceList = new HashSet<>();
        for (Integer index : list) {
            // A two-character echo around the negation, XY不XY, marks five characters; otherwise a
            // one-character echo, X不X, marks three. The bounds keep both sides inside the string.
            if (index > 1 && index < s.length() - 2 && s.substring(index - 2, index).contentEquals(s.substring(index + 1, index + 3))) {
                replaceList.add(s.substring(index - 2, index + 3));
            } else if (index > 0 && index < s.length() - 1 && s.substring(index - 1, index).contentEquals(s.substring(index + 1, index + 2))) {
                replaceList.add(s.substring(index - 1, index + 2));
            }
        }
        // Each collected span is replaced everywhere by as many # signs, so length and later
        // positions are unchanged; the set holds each span once.
        String result = s;
        for (String rep : replaceList) {
            StringBuilder marker = new StringBuilder(rep.length());
            for (int i = 0; i < rep.length(); i++) {
                marker.append("#");
            }
            result = result.replace(rep, marker.toString());
        }
        return result;
    }
}
