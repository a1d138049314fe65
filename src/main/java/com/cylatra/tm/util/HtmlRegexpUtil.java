package com.cylatra.tm.util;

/**
 * Removes HTML tags from a text, with TextPreprocessor's tag pattern.
 */
public class HtmlRegexpUtil {
    public static String filterHtml(String str) {
        return TextPreprocessor.HTML_TAG_PATTERN.matcher(str).replaceAll("");
    }
}
