/*
 * Checks a Hong Kong identity number with a weighted checksum: each character gets a value and a
 * weight that counts down from 9 to 1, and the number passes when the weighted sum is divisible by
 * 11. Letters are valued by their offset from 'A' plus 10, and digits by themselves. An
 * 8-character number gets a fixed padding term in place of a second prefix letter, so both lengths
 * use the same nine weights.
 */
package com.cylatra.tm.enex.reg;

/**
 * a letter up to two letters representing the first letter of the romanised name
 * 6 digits identifiers (AAnnnnnn)
 * 7 digits identifiers (Annnnnnn)
 * a check digit
 * 
 */
public class HongKongIDValidation {
    private static final int BASE_INT = 10;
    /**
     * This is both the length that marks a two-letter prefix and the first weight, and it is not
     * final, so changing it changes both.
     */
    private static int startWeight = 9;
    private static final int MAGIC_NUMBER = 11;
    private static final int BASE_ASCII = 65;
    private static final int SPACE_WEIGHT = 58;
    private static final String CHECK_CHAR = "A";

    public static void main(String[] args) {
        String hongKongId = "X697634A";
        System.out.println(verifyId(hongKongId));
    }

    /**
     * Letters are valued by their ASCII code, so lowercase letters come out 32 higher than
     * uppercase. A non-digit inside the digit run makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean verifyId(String hongKongId) {
        int sum = 0;
        int startIndex = 0;
        int weight = startWeight;
        if (hongKongId.length() == weight) {
            char firstChar = hongKongId.charAt(startIndex);
            if (Character.isDigit(firstChar)) {
                sum += Integer.parseInt(hongKongId.substring(startIndex,
                        startIndex + 1)) * weight;
            } else if (Character.isLetter(firstChar)) {
                int charToInt = (((firstChar - BASE_ASCII)) + BASE_INT);
                sum += charToInt * weight;
            } else {
                System.out.println("HK ID Verify Error [First Char]");
            }
            startIndex++;
        } else if (hongKongId.length() == (weight - 1)) {
            // A one-letter number puts weight 9 on the padding value (58 * 9 = 522), so its single
            // letter then takes weight 8, like the second letter of a two-letter number.
            sum += SPACE_WEIGHT * weight;
        }

        weight--;

        char secondChar = hongKongId.charAt(startIndex);
        int charToInt = (((secondChar - BASE_ASCII)) + BASE_INT);
        sum += charToInt * weight;

        weight--;

        // The loop stops before the last character. For an 8-character number it covers indexes 1
        // to 6 with weights 7 down to 2, which leaves weight 1 for the check character.
        for (int i = startIndex + 1; i < hongKongId.length() - 1; i++) {
            sum += Integer.parseInt(hongKongId.substring(i, i + 1)) * weight;
            weight--;
        }
        
        char lastChar = hongKongId.charAt(hongKongId.length() - 1);
        if (Character.isDigit(lastChar)) {
            sum += Integer.parseInt(hongKongId.substring(hongKongId.length() - 1,
                    hongKongId.length())) * weight;
        } else if ((Character.isLetter(lastChar)) && hongKongId.substring(hongKongId.length() - 1,
                hongKongId.length()).equals(CHECK_CHAR)) {
            // A check character of 'A' counts as 10 at weight 1. Any other letter adds nothing.
            sum += BASE_INT;
        }
        
        if (sum % MAGIC_NUMBER == 0) {
            return true;
        } else {
            return false;
        }
    }
}
