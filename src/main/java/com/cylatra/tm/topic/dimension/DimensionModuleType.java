/*
 * The five scoring dimensions; each toString returns the constant's own name, so it matches name()
 * in the type-string comparisons elsewhere.
 */
package com.cylatra.tm.topic.dimension;

/**
 * <p>
 * Title: Type of Dimension Polarity
 */
public enum DimensionModuleType {
	
	Price {
		@Override
		public String toString() {
			return "Price";
		}
	}, 
	Quality {
		@Override
		public String toString() {
			return "Quality";
		}
	}, 
	Service {
		@Override
		public String toString() {
			return "Service";
		}
	},
	Desire {
		@Override
		public String toString() {
			return "Desire";
		}
	},
	Advertisement {
		@Override
		public String toString() {
			return "Advertisement";
		}
	},

}
