/*
 * Lists the module kinds that the factory and the setting switch on. Each constant's toString
 * returns the constant's own name, so toString() and name() give the same text, and loadNLPTables
 * relies on this when it compares them.
 */
package com.cylatra.tm.enex.pt;

public enum PowerTermModuleType {
	engparse {
		public String toString() {
			return "engparse";
		}
	},
	bigram {
		public String toString() {
			return "bigram";
		}
	},
	parse {
		public String toString() {
			return "parse";
		}
	},
	crfseg {
		public String toString() {
			return "crfseg";
		}
	},
	bigram_japan {
		public String toString() {
			return "bigram_japan";
		}
	},
	bigram_korea {
		public String toString() {
			return "bigram_korea";
		}
	},
	essayseg {
		public String toString() {
			return "essayseg";
		}
	},
	ngram {
		public String toString() {
			return "ngram";
		}
	},
	
}
