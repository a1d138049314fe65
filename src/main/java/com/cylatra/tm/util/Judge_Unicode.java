/*
 * Measures what share of a string falls in Unicode ranges read from a text file, using a start/end
 * binary-search lookup over two parallel arrays. loadTable must run first, since both arrays stay
 * null until it assigns them. judgeString then checks each character through judgeChar and prints
 * every character that misses.
 */
package com.cylatra.tm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

@Deprecated
public class Judge_Unicode {
    protected static Integer[] start_unicode;
    protected static Integer[] end_unicode;

    public static boolean judgeChar(char c) {
        int code = c;
        boolean flag = false;
        // start_unicode must be sorted ascending for this search; loadTable keeps the file's
        // order, so the file must list ranges by increasing start.
        int start = Arrays.binarySearch(start_unicode, code);
        if (start >= 0) {
            if (code <= end_unicode[start]) {
                flag = true;
            }
        } else {
            // not a range start: check the range preceding the insertion point
            start = Math.abs(start) - 2;
            if (start >= 0) {
                if (code <= end_unicode[start]) {
                    flag = true;
                }
            }

        }
        return flag;
    }

    public static double judgeString(String input) {
        char[] in = input.toCharArray();
        int contain = 0;
        for (int i = 0; i < in.length; i++) {
            // Unlike the table lookup, a space always counts as a match here.
            if (in[i] == Integer.parseInt("0020", 16)) {
                contain++;
                continue;
            }
            boolean flag = judgeChar(in[i]);

            if (flag) {
                contain++;
            } else {
                // Every non-matching character is printed on its own line, which helps show what
                // the table lacks.
                System.out.println(in[i]);
            }
        }
        // Empty input gives 0.0/0, which is NaN.
        return (double) contain / in.length;
    }

    /**
     * Each non-comment line must look like "label:START-END" with hex bounds after the colon; a
     * blank line or one without ':' or '-' throws and stops the reading.
     */
    public static void loadTable(String Path) {
        ArrayList<Integer> tmp_start = new ArrayList<Integer>();
        ArrayList<Integer> tmp_end = new ArrayList<Integer>();
        try {
            File f = new File(Path);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf8"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] temp = line.split(":");
                String[] type = temp[1].split("-");
                tmp_start.add(Integer.parseInt(type[0], 16));
                tmp_end.add(Integer.parseInt(type[1], 16));
            }
            br.close();
            f = null;

        } catch (Exception e) {
            // After a failure the ranges parsed before the bad line are still stored below, so the
            // table can be partial.
            e.printStackTrace();
            System.err.println("[ERROR] failed to parse " + Path);
        }

        start_unicode = Arrays.copyOf(tmp_start.toArray(), tmp_start.toArray().length, Integer[].class);
        end_unicode = Arrays.copyOf(tmp_end.toArray(), tmp_end.toArray().length, Integer[].class);

    }

    public static void main(String[] args) {
        String input = "土豪作为2013年流行于中国大陆的网络用语，本指的是非理性消费之游戏玩家。起因是购买游戏装备等花费并非必要，因此无理性消费的玩家被讽刺为“钱多”且“喜爱炫耀”。";
        loadTable("./systable/UnicodeTable");
        System.out.println(judgeString(input));

    }


}
