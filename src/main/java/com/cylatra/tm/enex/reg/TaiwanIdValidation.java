/*
 * Validates a Taiwanese national ID: a leading letter, mapped to a two-digit code, followed by
 * nine digits. The weighted sum's distance up to the next multiple of 10 must equal the last
 * digit.
 */
package com.cylatra.tm.enex.reg;

import com.cylatra.tm.enex.pt.NLPUtil;

public class TaiwanIdValidation {
    public boolean identificationNumberCheck(String number) {
        int check_num = 0;
        int j = 8;
        number = NLPUtil.convertFullCaseToHalfCase(number);

        int[] index = new int[] {10 , 11 , 12 , 13 , 14 , 15 , 16 , 17 , 34 ,18 , 19 , 20 , 21 
                ,22 , 35 , 23 , 24 , 25 , 26 , 27 , 28 , 29 , 32 , 30 , 31 , 33 };
        // The first character is uppercased and indexed by its offset from 'A'. Anything outside
        // 'A' to 'Z' throws ArrayIndexOutOfBoundsException.
        int eng = index[number.toUpperCase().charAt(0) - 'A'];
        // The code's units digit gets weight 9 and its tens digit weight 1, so code 10 adds 0 * 9
        // + 1 = 1.
        check_num += ((eng % 10) * 9 + eng / 10);

        for (int i = 1; i <= 8; i++) {
            String c = Character.toString(number.charAt(i));
            check_num += (Integer.parseInt(c) * j);
            j--;
        }

        // A sum of 137 becomes 7 and then 3, and a sum of 130 stays 0.
        check_num %= 10;
        if (check_num != 0)
            check_num = 10 - check_num;

        // Everything from index 9 onward is parsed, so only a ten-character input can compare
        // equal to a one-digit check value.
        if (Integer.parseInt(number.substring(9)) == check_num)
            return true;
        else
            return false;

    }

}
