package com.cylatra.tm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is dedicated to split a term into groups for further character
 * check.
 * discrete_char: the term, with characters other than letters, digits, '-' and space replaced by
 * spaces, split by one or more spaces, e.g: "Abc D" is split into "Abc", "D"
 * sequence_char: the same text split by two or more spaces, e.g: "Abc  D-E" is split into "Abc", "D-E"
 * continue_char: the term with all runs of letters, digits and dots removed
 */
public class TermSeparater {
    public String continue_char = "";
    public ArrayList<String> discrete_char = new ArrayList<String>();
    public ArrayList<String> sequence_char = new ArrayList<String>();
    String p = "[.0-9A-Za-z]+";
    String p1 = "[^0-9A-Za-z- ]+";
    Pattern pattern = Pattern.compile(p);
    Matcher matcher;

    /**
     * For example, "Abc-中文1.2" gives continue_char "-中文". Input that starts with a separator, such
     * as " Abc" or "中Abc", yields an empty first element in both lists, because split keeps
     * leading empty strings.
     */
    public TermSeparater(String input) {
        String engtemp = input;
        engtemp = engtemp.replaceAll(p1, " ");
        matcher = pattern.matcher(input);
        sequence_char = new ArrayList<String>();
        discrete_char = new ArrayList<String>();
        continue_char = input.replaceAll(p, "");
        sequence_char = new ArrayList<String>(Arrays.asList(engtemp.split(" {2,}")));
        discrete_char = new ArrayList<String>(Arrays.asList(engtemp.split(" +")));
    }
}
