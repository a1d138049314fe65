/*
 * Text helpers for term matching: fullwidth-to-halfwidth conversion and two string-similarity
 * measures, an edit-distance ratio and a containment ratio, each built on a dynamic-programming
 * table.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

public class NLPUtil {

    //判斷字串中英文字母的全半形態狀，進行轉換成半形

    public static String convertFullCaseToHalfCase(String s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Chars 65281..65374, the fullwidth forms of printable ASCII, shift down by 65248 into
            // 33..126, e.g. 'Ａ' (65313) becomes 'A' (65). Everything else, including the
            // ideographic space, is copied unchanged.
            if (c > 65280 && c < '｟') {
                c -= 65248;
                result.append(c);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    //計算兩個字串的符合程度,by edit distance

    public static float getEditScore(String s1, String s2) {
        // Scales the distance by the longer length, giving 1 for identical strings and 0 when
        // every position differs. Example: "kitten" vs "sitting" scores 1 - 3/7 ≈ 0.571. Two empty
        // strings score 1.
        float result = 1.0F;

        float dis = getEditDistance(s1, s2);
        float maxLen = s1.length();
        float s2Len = s2.length();
        if (maxLen < s2Len) {
            maxLen = s2Len;
        }

        if (maxLen == 0) {
            result = 1.0F;
        } else {
            //dis越大則,兩字串差距越大
            result = 1 - dis / maxLen;
        }
        return result;
    }

    public static int getEditDistance(String s1, String s2) {
        int result = 0;
        int n = s1.length();
        int m = s2.length();

        if (n == 0) {
            result = m;
        }

        if (m == 0) {
            result = n;
        }

        // Levenshtein table: distance[i][j] is the fewest single-char inserts, deletes or
        // substitutions turning the first i chars of s1 into the first j of s2. The edge rows also
        // cover empty inputs, giving the other string's length.
        int[][] distance = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            distance[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            distance[0][j] = j;
        }

        int cost = 0;
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                if (s2.substring(j - 1, j).equals(s1.substring(i - 1, i)))
                    cost = 0;
                else {
                    cost = 1;
                }
                distance[i][j] = getMin(distance[i - 1][j] + 1, distance[i][j - 1] + 1, distance[i - 1][j - 1] + cost);
            }

        }

        result = distance[n][m];
        return result;
    }

    public static float getContainScore(String s, String t) {
        // Fraction of t's characters covered by the common subsequence. Example: s "abcde" and t
        // "ace" give 3/3 = 1.0. An empty t gives 0/0, which in float is NaN.
        return (float) getContainDegree(s, t) / t.length();
    }

    public static int getContainDegree(String s, String t) {
        int tlen = t.length();
        int slen = s.length();
        //以動態規劃方式找出最相近似的substring
        int[][] score = new int[tlen + 1][slen + 1];
        //將初始值設定為0,避免有舊的分數殘留值
        for (int i = 0; i <= tlen; i++) {
            for (int j = 0; j <= slen; j++) {
                score[i][j] = 0;
            }
        }
        int[] col_max = new int[slen + 1];
        for (int j = 0; j <= slen; j++) {
            col_max[j] = 0;
        }
        // Same recurrence as longest common subsequence, read from the string ends. Because the
        // table never falls along a row or column, row_max and col_max[j] equal the left and upper
        // cells, so score[tlen][slen] is the LCS length.
        for (int i = 1; i <= tlen; i++) {
            int row_max = 0;
            for (int j = 1; j <= slen; j++) {
                //取子字串比較時,都是有規則的由t字串尾及s字串尾之字元開始比較,註:j-1:s位移,j為s字串長度為了取後面的字元
                // 註:i-1:t位移,i為t字串長度為了取後面的字元
                if (t.substring(tlen - i, tlen - i + 1).equals(s.substring(slen - j, slen - j + 1)))
                    score[i][j] = 1 + score[i - 1][j - 1];
                else
                    score[i][j] = Math.max(row_max, col_max[j]);

                if (score[i][j] > row_max)
                    row_max = score[i][j];
                if (score[i][j] > col_max[j])
                    col_max[j] = score[i][j];
            }
        }

        return score[tlen][slen];
    }

    private static int getMin(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }
}
