/*
 * Creates the modules named in the setting's moduletype list, all built from the same
 * PowerTermNLPSetting, and returns them by type. Every module is created in the constructor, and
 * getModule never creates one. A type missing from moduletype when the factory was built therefore
 * comes back as null. A type listed twice still gets a single instance, because of the null
 * checks.
 */
package com.cylatra.tm.enex.pt;

public class PowerTermModuleFactory {
	private PowerTermNLPSetting ns;
	private engparse engparseObject;
	private bigram bigramObject;
	private parse parseObject;
	private crfseg crfsegObject;
	private essayseg essaysegObject;
	private bigram_japan bigramJapanObject;
	private bigram_korea bigramKoreaObject;
	private ngram ngramObject;

	public PowerTermModuleFactory(PowerTermNLPSetting ns) {
		this.ns = ns;
		initializeModule();
	}

	private void initializeModule() {
		for (PowerTermModuleType type : ns.moduletype) {
			switch (type) {
			case engparse:
				if (engparseObject == null) {
					engparseObject = new engparse(ns);
				}
				break;
			case bigram:
				if (bigramObject == null) {
					bigramObject = new bigram(ns);
				}
				break;
			case parse:
				if (parseObject == null) {
					parseObject = new parse(ns);
				}
				break;
			case crfseg:
				if (crfsegObject == null) {
					crfsegObject = new crfseg(ns);
				}
				break;
			case essayseg:
				if (essaysegObject == null) {
					essaysegObject = new essayseg(ns);
				}
				break;
			case bigram_japan:
				if (bigramJapanObject == null) {
					bigramJapanObject = new bigram_japan(ns);
				}
				break;
			case bigram_korea:
				if (bigramKoreaObject == null) {
					bigramKoreaObject = new bigram_korea(ns);
				}
				break;
			case ngram:
				if (ngramObject == null) {
					ngramObject = new ngram(ns);
				}
				break;

			default:
				break;
			}
		}
	}

	public PowerTermModule getModule(PowerTermModuleType type) {
		switch (type) {
		case engparse:
			return engparseObject;
		case bigram:
			return bigramObject;
		case parse:
			return parseObject;
		case crfseg:
			return crfsegObject;
		case essayseg:
			return essaysegObject;
		case bigram_japan:
			return bigramJapanObject;
		case bigram_korea:
			return bigramKoreaObject;
		case ngram:
			return ngramObject;

		default:
			// Each current enum constant has its own case, so a non-null type never reaches this
			// branch. A null type makes the switch throw NullPointerException.
			return parseObject;
		}
	}
}
