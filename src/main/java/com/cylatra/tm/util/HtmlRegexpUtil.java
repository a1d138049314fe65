package com.cylatra.tm.util;

import java.util.regex.Pattern;

/**
 * Removes HTML tags from a text.
 */
public class HtmlRegexpUtil {
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("</?[A-Za-z!][^>]*>");

    public static String filterHtml(String str) {
        return HTML_TAG_PATTERN.matcher(str).replaceAll("");
    }
}
