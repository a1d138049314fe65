/*
 * Cleans text by blanking out entity types such as digits, English words, symbols, tags, links and
 * emoji, each found by a regex, a per-character Unicode category test or an emoji radix tree.
 * filter removes tags and links first, then applies the remaining types in list order, passing
 * each result to the next step. The regex and symbol filters replace a match with an equal-length
 * run of the replacement character, while each emoji is collapsed to a single one. The emoji tree
 * is deserialized lazily from a classpath resource on first use and shared by all callers.
 */
package com.cylatra.tm.util;

import com.googlecode.concurrenttrees.radix.node.concrete.voidvalue.VoidValue;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class can only deal with text without tokens.
 */
public class TextPreprocessor {
    private static Logger logger = Logger.getLogger(TextPreprocessor.class);
    /**
     * HtmlTag and HyperLink are handled only ahead of the per-type loop in filter.
     */
    public enum FilterEntityType {
            /**
             * Digits: continuous Arabic numerals, optionally with separators between them
             */
            Digit,
            /**
             * English words, names or abbreviations
             */
            English,
            /**
             * Symbols: punctuations and mathematical symbols
             */
            Symbol,
            /**
             * HTML Tags: not only HTML tags but also any kinds of tags, regardless whether it is
             * matching.
             */
            HtmlTag,
            /**
             * Hyperlink: the prefix keyword has been used in order to improve the precision.
             */
            HyperLink,
            /**
             * Emoji expressions: this one can cause wrong results.
             */
            Emoji;
        }

    /**
     * Matches digit runs, half or full width, joined by '.', ',', '。' or '，', so "1,234.5" is one
     * match.
     */
    private static final Pattern DIGIT_PATTERN = Pattern.compile("(([0-9０-９]+[\\.,。，])+)?[0-9０-９]+");
    /**
     * Matches letter runs, half or full width, joined by hyphens or apostrophes, so "don't" and
     * "co-op" are one match each.
     */
    private static final Pattern ENGLISH_PATTERN = Pattern.compile("(([A-Za-zＡ-Ｚａ-ｚ]+[\\-'－’])+)?[A-Za-zＡ-Ｚａ-ｚ]+");
    /**
     * A tag must begin with a letter or '!' after "<" or "</", so "<div>", "</p>" and "<!DOCTYPE
     * html>" match but "< 3" does not.
     */
    static final Pattern HTML_TAG_PATTERN = Pattern.compile("</?[A-Za-z!][^>]*>");
    private static final Pattern HYPERLINK_PATTERN = Pattern.compile("(((http|ftp|https):\\/\\/)|www\\.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#!]*[\\w\\-\\@?^=%&/~\\+#])?");
    /**
     * Stays null until loadObject succeeds.
     */
    private static ConcurrentInvertedRadixTree<VoidValue> emojiRadixTree = null;

    public static String getChineseText(String text) {
        FilterEntityType[] types = {FilterEntityType.English, FilterEntityType.Digit, FilterEntityType.Symbol};
        // In "你好, world 123" the word becomes five spaces, the number three and the comma one,
        // leaving "你好" after the trim.
        String preprocessedText = filter(text, types, ' ');
        // Runs of two or more spaces become exactly two, while single spaces stay.
        return preprocessedText.replaceAll("  +", "  ").trim();
    }

    public static String getWordText(String text) {
        FilterEntityType[] types = {FilterEntityType.Symbol};
        String preprocessedText = filter(text, types, ' ');
        return preprocessedText.replaceAll("  +", "  ").trim();
    }

    /**
     * Synchronized so concurrent first uses load the tree once; on failure the error is logged,
     * the tree stays null and the next call tries again.
     */
    public static synchronized void loadObject() {
        if (emojiRadixTree == null) {
            ObjectIO<ConcurrentInvertedRadixTree<VoidValue>> emojiObjectIO = new ObjectIO<>();
            try {
                emojiRadixTree = emojiObjectIO.readObjectFromInputStream(TextPreprocessor.class.getResourceAsStream("/com/cylatra/tm/topic/obj/Emoji.obj"));
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    public static String[] tokenize(String text) {
        // splits text into single non-alphanumeric characters and runs of ASCII letters and digits
        String wordSplitText = text;
        wordSplitText = text.replaceAll(" +", " ");
        wordSplitText = wordSplitText.replaceAll("([^A-Za-z0-9])", "$1 ");
        wordSplitText = wordSplitText.replaceAll("([A-Za-z0-9]+)", "$1 ");
        wordSplitText = wordSplitText.replaceAll("(?<=[A-Za-z0-9\\W]) +([A-Za-z0-9]+)", " $1");
        wordSplitText = wordSplitText.replaceAll("(?<=[\\W]) +([\\W]+)", " $1");
        wordSplitText = wordSplitText.replaceAll("(?<=[A-Za-z0-9]) +([\\W]+)", " $1");

        // For "ab,c d" the steps build "ab , c d ", which splits into "ab", ",", "c" and "d"; the
        // original space does not survive as a token.
        return wordSplitText.split(" ");
    }

    /**
     * Note that because it employs string replacement technology, the result string can get length
     * change compared with input string. Therefore, if self-replacement character is not invoked,
     * streaming output is unsupported currently.
     *
     * @param text Input text.
     * @param filterEntityTypeList Entity Types to be filtered.
     * @param replacementCharacter Replacement for filtered characters.
     * @return Filtered text.
     */
    public static String filter(String text, List<FilterEntityType> filterEntityTypeList, char replacementCharacter) {
        String preprocessedText = text;
        // firstly remove tags and links, since their "<", "/" and other characters would otherwise
        // be filtered as symbols.
        if (filterEntityTypeList.contains(FilterEntityType.HtmlTag)) {
            preprocessedText = filterRegexEntity(preprocessedText, HTML_TAG_PATTERN, replacementCharacter);
        }
        if (filterEntityTypeList.contains(FilterEntityType.HyperLink)) {
            preprocessedText = filterRegexEntity(preprocessedText, HYPERLINK_PATTERN, replacementCharacter);
        }
        // Types apply in list order and a repeated type is applied again; HtmlTag and HyperLink
        // match no case here.
        for (FilterEntityType type : filterEntityTypeList) {
            switch (type) {
                case Digit:
                    preprocessedText = filterRegexEntity(preprocessedText, DIGIT_PATTERN, replacementCharacter);
                    break;
                case English:
                    preprocessedText = filterRegexEntity(preprocessedText, ENGLISH_PATTERN, replacementCharacter);
                    break;
                case Symbol:
                    preprocessedText = filterEncodingEntity(preprocessedText, replacementCharacter);
                    break;
                case Emoji:
                    // Loads the tree on first use before scanning.
                    loadObject();
                    preprocessedText = filterRadixTreeEntity(preprocessedText, emojiRadixTree, replacementCharacter);
                    break;
            }
        }
        return preprocessedText;
    }

    public static String filter(String text, FilterEntityType[] filterEntityTypes, char replacementCharacter) {
        return filter(text, Arrays.asList(filterEntityTypes), replacementCharacter);
    }

    /**
     * The matcher scans the unmodified input while replacements go into a new string; each
     * distinct match is replaced everywhere at once, and the set skips matches already handled.
     */
    private static String filterRegexEntity(String text, Pattern pattern, char replacementCharacter) {
        HashSet<String> occurredEntitySet = new HashSet<>();
        String preprocessedText = text;
        Matcher matcher = pattern.matcher(preprocessedText);
        while (matcher.find()) {
            if (!occurredEntitySet.contains(matcher.group())) {
                // A same-length replacement keeps every other character at its original offset.
                char[] replacement = new char[matcher.group().length()];
                Arrays.fill(replacement, replacementCharacter);
                preprocessedText = preprocessedText.replace(matcher.group(), new String(replacement));
                occurredEntitySet.add(matcher.group());
            }
        }
        return preprocessedText;
    }

    /**
     * Each char is tested alone, so the two halves of a surrogate pair have type SURROGATE and are
     * never treated as symbols.
     */
    private static String filterEncodingEntity(String text, char replacementCharacter) {
        StringBuilder builder = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (isSymbol(character)) {
                builder.append(replacementCharacter);
            } else {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    private static String filterRadixTreeEntity(String text, ConcurrentInvertedRadixTree<VoidValue>
            radixTree, char replacementCharacter) {
        HashSet<String> occurredEntitySet = new HashSet<>();
        String preprocessedText = text;
        String replacement = String.valueOf(replacementCharacter);
        // Each tree key found in the text is replaced in all its occurrences by one replacement
        // character, so the text can get shorter.
        for (CharSequence entity : radixTree.getKeysContainedIn(preprocessedText)) {
            if (!occurredEntitySet.contains(entity.toString())) {
                preprocessedText = preprocessedText.replace(entity, replacement);
                occurredEntitySet.add(entity.toString());
            }
        }
        return preprocessedText;
    }

    /**
     * Letters, digits, whitespace and control characters fall outside these categories and are
     * kept.
     */
    private static boolean isSymbol(char character) {
        int type = Character.getType(character);
        return type == Character.MATH_SYMBOL
                || type == Character.DASH_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION
                || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.END_PUNCTUATION
                || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_SYMBOL
                || type == Character.MODIFIER_SYMBOL
                || type == Character.CURRENCY_SYMBOL
                || type == Character.ENCLOSING_MARK
                || type == Character.START_PUNCTUATION
                || type == Character.COMBINING_SPACING_MARK
                || type == Character.NON_SPACING_MARK
                || type == Character.COMBINING_SPACING_MARK;
    }
}
