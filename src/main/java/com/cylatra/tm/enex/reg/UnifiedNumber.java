/*
 * Validates an 8-digit Taiwanese company unified number. Each digit is multiplied by a fixed
 * weight, the digits of each product are added, and the number is valid when the total is
 * divisible by 10, with a special case for a 7 in the seventh position.
 */
package com.cylatra.tm.enex.reg;

public class UnifiedNumber {
    // 統一編號各位數對應的乘數
    private static int[] COMPANY_ID_LOGIC_MULTIPLIER = { 1, 2, 1, 2, 1, 2, 4, 1 };
    private static final String MAGIC_NUMBER = "7";

    public static boolean checkCompanyId(String aCompanyId) {
        try {
            int aSum = 0;
            for (int i = 0; i < COMPANY_ID_LOGIC_MULTIPLIER.length; i++) {
                // 各位數乘上對應的乘數
                int aMultiply = Integer.parseInt(aCompanyId.substring(i, i + 1)) * COMPANY_ID_LOGIC_MULTIPLIER[i];

                // 取出十位與個位值的相加
                int aAddition = (aMultiply / 10) + (aMultiply % 10);

                // 若相加出來數為10的狀況設定為1算回計算公式
                aSum += aAddition == 10 ? 1 : aAddition;
            }
            // 第七碼為7且總數個位數為1時，視為有效
            if (aCompanyId.substring(6, 7).equals(MAGIC_NUMBER) && aSum % 10 == 1) {
                // A 7 in the seventh position gives 7 * 4 = 28, whose digits add to 10 and are
                // counted as 1. A total ending in 1 here means counting that 10 as 0 would give a
                // multiple of 10, so both readings pass.
                aSum = 10;
            }
            // 總數可被10整除即為有效的統一編號
            return ((aSum % 10) == 0);
        } catch (Throwable t) {
            // Any failure, such as a non-digit or fewer than eight characters, counts as invalid.
            // Characters after the eighth are never read.
            return false;
        }
    }

}
