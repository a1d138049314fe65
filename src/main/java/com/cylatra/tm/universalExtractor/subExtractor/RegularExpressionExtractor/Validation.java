/*
 * Tests an identification number with a weighted checksum over its leading letter and digits, so
 * the extractor can drop matches that fail.
 */
package com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor;

import com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor.NLPUtil;

class Validation {
	
	/**
	 * 檢查是否為正確的身分證字號
	 * @param number 欲檢查身分證字號
	 * @return true若為正確的身分證字號
	 */
	public boolean identificationNumberCheck(String number) {
		//身分證字號以全形字元出現的一律轉為半形字元
		number = NLPUtil.convertFullCaseToHalfCase(number);
		
		int[] index = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21, 22, 35, 23, 24,
			      25, 26, 27, 28, 29, 32, 30, 31, 33};
		int check_num = 0;
		int j = 8;
		
		// The letter picks a two-digit value from index; its tens digit counts once and its units
		// digit nine times, and digits 1–8 get weights 8 down to 1. For "A123456789": 1 + 120 =
		// 121, 121 % 10 = 1, 10 − 1 = 9, which equals the last digit, so the result is true.
		int eng = index[number.toUpperCase().charAt(0)-'A'];
		check_num += eng % 10 * 9 + eng / 10;
		
		for(int i=1; i<=8; i++){
			String c = Character.toString(number.charAt(i));
		    check_num += Integer.parseInt(c) * j;
		    j--;
		}
		check_num = check_num % 10;
		if(check_num != 0) check_num = 10 - check_num;
		if(Integer.parseInt(number.substring(9)) == check_num)
		    return true;
		return false;
	}

}
