/*
 * Builds a new extraction module for a requested type, passing each the setting stored by the
 * constructor.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

public class PowerTermModuleFactory {

    /**
     * Static, so each construction replaces the setting for all later getModule calls; calling
     * getModule before any construction passes null.
     */
    static PowerTermNLPSetting ns;

    public PowerTermModuleFactory(PowerTermNLPSetting ns) {
        PowerTermModuleFactory.ns = ns;
    }

    /**
     * @param t module type
     * @return module
     */
    public static PowerTermModule getModule(PowerTermModuleType t) {

        PowerTermModule engparser;

        switch (t) {
            case engparse:
                engparser = new engparse(ns);
                return engparser;

            case bigram:
                engparser = new bigram(ns);
                return engparser;

            case parse:
                engparser = new parse(ns);
                return engparser;

            case crfseg:
                engparser = new crfseg(ns);
                return engparser;

            case bigram_japan:
                engparser = new bigram_japan(ns);
                return engparser;


            case bigram_korea:
                engparser = new bigram_korea(ns);
                return engparser;


        }

        // Reached only by a constant without a case above, which then gets an engparse module. A
        // null type throws NullPointerException at the switch.
        engparser = new engparse(ns);
        return engparser;
    }
}
