/*
 * Decides whether a candidate term string should be dropped as noise, and answers lookups for
 * frequent terms and verbs. match runs a fixed sequence of affix checks through checkingRule,
 * first the b-arrays and then the general arrays, and stops at the first one that hits. If none
 * hits, it falls back to membership in ns.phrs_m. The other two checks are plain key lookups in
 * tables held by the shared setting.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

/**
 * filter out noisy text segments.
 */
public class Filter {

    protected static final String[] bPrefix = {};
    protected static final String[] bPostfix = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
    protected static final String[] bBothfix = {};
    protected static final String[] prefix = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "這", "那", "已",
            "在", "今", "明", "昨", "你", "我", "他"};
    protected static final String[] postfix = {"百", "千", "萬", "元", "分", "了", "以", "天", "上", "下", "到", "開"};
    protected static final String[] bothfix = {"的", "之", "不", "有", "是", "於", "且", "或", "為"};
    /**
     * Shared setting whose phrs_m, phrs_f and phrs_v tables back the dictionary lookups.
     */
    protected PowerTermNLPSetting ns;
    private boolean debugMode = false;

    public Filter(PowerTermNLPSetting ns) {
        this.ns = ns;
    }

    /**
     * 濾除不是詞的字串
     *
     * @param str term
     * @return Boolean 該字串是否符合過濾規則(不是詞)
     */
    public boolean match(String str) {
        boolean result = false;
        if (!result) {
            // Each check runs only while result is still false, so the order decides which rule
            // fires first but not the final answer. An empty rule array such as bPrefix always
            // yields false.
            result = checkingRule(str, bPrefix, 1);
        }
        if (!result) {
            result = checkingRule(str, bPostfix, 2);
        }
        if (!result) {
            result = checkingRule(str, bBothfix, 3);
        }
        //一般的前後字配對
        if (!result) {
            result = checkingRule(str, prefix, 1);
        }
        if (!result) {
            result = checkingRule(str, postfix, 2);
        }
        if (!result) {
            result = checkingRule(str, bothfix, 3);
        }
        if (!result) {
            result = ns.phrs_m.containsKey(str);
        }

        return result;
    }

    /**
     * 取出較重要的詞彙字串
     *
     * @param str term
     * @return Boolean 該字串是否為較重要詞彙
     */
    public boolean matchFrequentTerm(String str) {
        boolean result = false;
        if (!result) {
            result = ns.phrs_f.containsKey(str);
        }

        return result;
    }

    /**
     * 動詞過濾規則
     */
    public boolean matchVerb(String str) {
        boolean result = false;
        if (!result) {
            result = ns.phrs_v.containsKey(str);
        }

        return result;
    }

    /**
     * 樣板字過濾規則
     *
     * @param str  樣板字
     * @param rule 規則
     * @param mode 1:front check , 2:back check , 3:front and back check
     * @return Boolean
     */
    private boolean checkingRule(String str, String[] rule, int mode) {
        // Mode 1 tests prefixes, 2 tests suffixes and 3 tests either end; any other mode tests
        // nothing and returns false. Example: with bothfix in mode 3, a string ending in 的 hits
        // through endsWith even though its start matches nothing.
        boolean result = false;

        for (int i = 0; i < rule.length; i++) {
            if (mode == 1 || mode == 3) {
                if (str.startsWith(rule[i])) {
                    result = true;
                    break;
                }
            }
            if (mode == 2 || mode == 3) {
                if (str.endsWith(rule[i])) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


}
