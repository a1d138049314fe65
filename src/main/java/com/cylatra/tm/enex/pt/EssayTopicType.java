/*
 * Lists essay topic categories. Each constant overrides toString to give a Chinese display label,
 * while name() keeps the identifier. Because of these overrides, each constant is its own
 * anonymous subclass.
 */
package com.cylatra.tm.enex.pt;

/**
 * valueOf accepts the identifier, such as politics, not the label returned by toString, so turning
 * a label back into a constant needs a search over values(). Ordinals follow declaration order, so
 * inserting or reordering constants changes any stored ordinal.
 */
public enum EssayTopicType {
	/**
	 * politics has ordinal 0. getClass() on a constant returns its anonymous subclass, so
	 * getDeclaringClass() is the call that yields EssayTopicType.
	 */
	politics{
		@Override
		public String toString() {
			return "政治";
		}
	},
	social_news{
		@Override
		public String toString() {
			return "社會新聞";
		}
	},
	world_news{
		@Override
		public String toString() {
			return "國際要聞";
		}
	},
	stocks{
		@Override
		public String toString() {
			return "股票";
		}
	},
	
	gourmet{
		@Override
		public String toString() {
			return "美食";
		}
	},
	
	travel{
		@Override
		public String toString() {
			return "旅遊";
		}
	},
    
    automobile{
		@Override
		public String toString() {
			return "汽車";
		}
	},
    /**
     * The cellphone and tablet labels both start with 3C( and differ only inside the parentheses.
     */
    cellphone{
		@Override
		public String toString() {
			return "3C(手機)";
		}
	},
    
    scooter{
		@Override
		public String toString() {
			return "機車";
		}
	},
    game{
		@Override
		public String toString() {
			return "遊戲";
		}
	},
    tablet{
		@Override
		public String toString() {
			return "3C(平板)";
		}
	},
	real_estate{
		@Override
		public String toString() {
			return "房地產";
		}
	},
	computer_hardware{
		@Override
		public String toString() {
			return "電腦硬體";
		}
	},
	
	
	camera{
    	@Override
    	public String toString() {
    		return "相機";
    	}
    },
	bicycle{
    	@Override
    	public String toString() {
    		return "自行車";
    	}
    },
	education{
    	@Override
    	public String toString() {
    		return "教育(學習)";
    	}
    },
	software{
    	@Override
    	public String toString() {
    		return "軟體";
    	}
    },
	
	
	apple{
    	@Override
    	public String toString() {
    		return "蘋果";
    	}
    },	
	pet{
    	@Override
    	public String toString() {
    		return "寵物";
    	}
    },
	/**
	 * The basketball and baseball labels both start with 運動(, while other_sports uses a label
	 * without parentheses.
	 */
	basketball{
    	@Override
    	public String toString() {
    		return "運動(籃球)";
    	}
    },
	traffic{
    	@Override
    	public String toString() {
    		return "交通";
    	}
    },
	
	
	car_accessories{
		@Override
		public String toString() {
			return "行車配件";
		}
	},
	baseball{
		@Override
		public String toString() {
			return "運動(棒球)";
		}
	},
	television{
		@Override
		public String toString() {
			return "影視";
		}
	},
	other_sports{
		@Override
		public String toString() {
			return "其他運動";
		}
	},
	
	
	theater{
    	@Override
    	public String toString() {
    		return "影劇";
    	}
    },
	fashion{
    	@Override
    	public String toString() {
    		return "流行服飾";
    	}
    },
	medicine{
    	@Override
    	public String toString() {
    		return "醫藥";
    	}
    },
	beauty_care{
    	@Override
    	public String toString() {
    		return "美妝&保養";
    	}
    },
	
	notebook{
        @Override
        public String toString() {
            return "筆電";
        }
    },
	aesthetic_medicine{
		@Override
	    public String toString() {
	        return "醫美";
	    }
    },
	paternity{
		@Override
	    public String toString() {
	        return "親子";
	    }
    },
	music{
    	@Override
        public String toString() {
            return "音樂";
        }
    },
	
	
	meteorology{
    	@Override
    	public String toString() {
    		return "氣象";
    	}	
    },
	tennis{
    	@Override
    	public String toString() {
    		return "網球";
    	}
    }	,
	swim{
    	@Override
    	public String toString() {
    		return "游泳";
    	}
    },
	golf{
    	@Override
    	public String toString() {
    		// golf is declared last, so it has the highest ordinal and is the last element of
    		// values().
    		return "高爾夫";
    	}
    };
	
}
