/*
 * Names the six module kinds the factory can build. Each constant's toString returns its own name,
 * so the string form matches what valueOf accepts.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

public enum PowerTermModuleType {
    engparse {
        @Override
        public String toString() {
            return "engparse";
        }
    },
    bigram {
        @Override
        public String toString() {
            return "bigram";
        }
    },
    parse {
        @Override
        public String toString() {
            return "parse";
        }
    },
    crfseg {
        @Override
        public String toString() {
            return "crfseg";
        }
    },
    bigram_japan {
        @Override
        public String toString() {
            return "bigram_japan";
        }
    },
    bigram_korea {
        @Override
        public String toString() {
            return "bigram_korea";
        }
    }

}
