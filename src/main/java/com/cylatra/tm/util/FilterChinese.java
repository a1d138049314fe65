/*
 * Estimates how much of a string is CJK ideographic text by counting characters that fall in a
 * fixed set of Unicode ranges. A static initializer fills two parallel arrays of range starts and
 * ends, and each character is located with a binary search over the starts. Compute returns the
 * ratio of matching characters to the full length of the input.
 */
package com.cylatra.tm.util;

import java.util.ArrayList;
import java.util.Arrays;

@Deprecated
public class FilterChinese  {
    protected static Integer[] startUnicode;
    protected static Integer[] endUnicode;

    static {
        // Runs once when the class loads, so the range arrays are filled before any Compute call.
        loadTable();
    }

    private static boolean DetermineChar(char c) {
        int code = c;
        boolean flag = false;
        // binarySearch returns the index of an exact range start, otherwise -(insertion point) -
        // 1. With starts 0x2E80 and 0x31A0 and code 0x3000, it returns -2.
        int start = Arrays.binarySearch(startUnicode, code);
        if (start >= 0) {
            if (code <= endUnicode[start]) {
                flag = true;
            }
        } else {
            // not a range start: check the range preceding the insertion point
            start = Math.abs(start) - 2;
            // A code below the first start, such as 0x41, gets -1 from binarySearch and becomes -1
            // here, so no range is checked.
            if (start >= 0) {
                if (code <= endUnicode[start]) {
                    flag = true;
                }
            }

        }
        return flag;
    }

    public static double Compute(String input) {
        char[] in = input.toCharArray();
        int contain = 0;
        for (int i = 0; i < in.length; i++) {
            // Spaces (0x20) are never counted as matches but still count toward the divisor, so "中
            // a" gives 1/3.
            if (in[i] != Integer.parseInt("0020", 16)) {
                boolean flag = DetermineChar(in[i]);

                if (flag) {
                    contain++;
                }
            }
        }
        // An empty string yields 0.0/0, which is NaN.
        return (double) contain / in.length;
    }

    /**
     * Starts must be added in ascending order and ranges must not overlap, because the lookup
     * relies on Arrays.binarySearch and on the range just before the insertion point.
     */
    public static void loadTable() {
        ArrayList<Integer> tmpStart = new ArrayList<Integer>();
        ArrayList<Integer> tmpEnd = new ArrayList<Integer>();

        tmpStart.add(Integer.parseInt("2E80", 16));
        tmpEnd.add(Integer.parseInt("2FDF", 16));
        tmpStart.add(Integer.parseInt("31A0", 16));
        tmpEnd.add(Integer.parseInt("31BF", 16));
        tmpStart.add(Integer.parseInt("3400", 16));
        tmpEnd.add(Integer.parseInt("4DBF", 16));
        tmpStart.add(Integer.parseInt("4E00", 16));
        tmpEnd.add(Integer.parseInt("9FFF", 16));
        tmpStart.add(Integer.parseInt("F900", 16));
        tmpEnd.add(Integer.parseInt("FAFF", 16));


        // toArray gives Object[]; copyOf with Integer[].class produces the typed arrays the binary
        // search runs on.
        startUnicode = Arrays.copyOf(tmpStart.toArray(), tmpStart.toArray().length, Integer[].class);
        endUnicode = Arrays.copyOf(tmpEnd.toArray(), tmpEnd.toArray().length, Integer[].class);

    }

    public static void main(String[] args) {
        String input="He said the 47 senators made an \"unusual coalition\" with Iran's hard-line religious\n" +
                " leaders.The letter reminds Iran that any deal is just an executive agreement unless it gets congressional approval.Talks on Iran's nuclear programme are at a critical stage, with an outline agreement due on 31 March.Last week Israel's Prime Minister Benjamin Netanyahu told Congress the deal currently being negotiated could \"pave Iran's path to the bomb\".Separately, officials confirmed that US Secretary of State John Kerry would meet his Iranian counterpart, Mohammad Javad Zarif, on Sunday in Switzerland, as part of the process.The P5+1 group of major powers - the US, UK, France, Russia and China plus Germany - is seeking to persuade Iran to curb its nuclear programme in exchange for an easing of UN sanctions.They are trying to address concerns that Iran is seeking nuclear weapons technology, something Tehran denies.";
        System.out.println(Compute(input));
    }


}
