/*
 * Static string helpers: full-width to half-width conversion, Levenshtein edit distance and a
 * similarity score built on it, and a longest-common-subsequence count with a score relative to
 * the second string.
 */
package com.cylatra.tm.enex.pt;

public class NLPUtil {
	/**
	 * Turns the full-width space into a space and shifts each char from U+FF01 to U+FF5E down by
	 * 65248 to ASCII 33 to 126. For example, full-width A (65313) becomes A (65); other chars pass
	 * through unchanged.
	 */
	public static String convertFullCaseToHalfCase(String s){
		StringBuffer result = new StringBuffer();
		s = s.replaceAll("　"," ");
		char c;
	    for (int i = 0; i < s.length(); i++) {
	        c = s.charAt(i);
	        if (c > 65280 && c < 65375) {
	           c = (char) (c - 65248);
	           result.append(c);
	        }else
	        	result.append(c);
	        }
	    return result.toString();
	}
    /**
     * One minus distance over the longer length. For example, kitten and sitting have distance 3
     * and maxLen 7, giving about 0.571; two empty strings give 1.
     */
    public static float getEditScore(String s1, String s2){
    	float result = 1f;
    	float dis = getEditDistance(s1,s2);
    	float maxLen = s1.length();
    	float s2Len = s2.length();
            if(maxLen < s2Len)
                    maxLen = s2Len;
            if(maxLen == 0f)
                    result = 1f;
            else
                    result = 1f - dis / maxLen;
            return result;
    }
    
    public static int getEditDistance(String s1, String s2)
    {
    	int result = 0;
        // distance 是一个二维数组，int[n+1][m+1]
    	int n = s1.length();
    	int m = s2.length();
    	// distance[i][j] holds the edit distance between the first i chars of s1 and the first j
    	// chars of s2. The first row and column count pure insertions or deletions, so the final
    	// corner also covers an empty string.
    	int[][] distance = new int[n+1][m+1];   
        int cost = 0;
        if (n == 0) {     //当n为0时
        	result = m;
        }
        if (m == 0) {			//当m为0时
        	result = n;
        }
        
        for (int i=0;i<=n;distance[i][0]=i++);
        for (int j=0;j<=m;distance[0][j]=j++);
        
        for (int i=1;i<=n;i++){
        	for(int j=1;j<=m;j++){
        		cost = s2.substring(j-1, j).equals(s1.substring(i-1,i)) ? 0:1;
        		
        		distance[i][j] = getMin(distance[i-1][j]+1,       // c (insertions) 插入　
        								distance[i][j-1]+1,         // d (deletions)
        								distance[i-1][j-1] + cost); // s (substitutions)
        	}
        }
    	result = distance[n][m];
        return result;
    }
    
    /**
     * abcde against ace gives 3/3 = 1. An empty t gives 0/0, which is NaN in float arithmetic.
     */
    public static float getContainScore(String s, String t) {
    	return (float)getContainDegree(s,t)/t.length();
    }
    /**
     * Counts the longest common subsequence of s and t, comparing characters from the ends.
     * row_max and col_max[j] hold the largest values so far in the current row and in column j,
     * taking the place of the left and upper neighbours. Example: abcde and ace give 3.
     */
    public static int getContainDegree(String s, String t) {

            int tlen = t.length();
            int slen = s.length();

            int score[][] = new int[tlen + 1][slen + 1];
            for (int i = 0; i <= tlen; i++)
                    for (int j = 0; j <= slen; j++)
                            score[i][j] = 0;

            int col_max[] = new int[slen + 1];
            for (int j=0; j<=slen; j++)
                    col_max[j] = 0;
            for (int i=1; i<= tlen; i++){
                    int row_max = 0;
                    for (int j=1; j<=slen; j++){
                            if (t.substring(tlen-i,tlen-i+1).equals(s.substring(slen-j,slen-j+1)))
                                    score[i][j] = 1 + score[i-1][j-1];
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
    private static int getMin(int a, int b, int c){
        return Math.min(Math.min(a, b), c);
    }
}
