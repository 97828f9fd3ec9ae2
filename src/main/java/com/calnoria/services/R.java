package com.calnoria.services;

/** 
 * Resource ids used inside the com.calnoria.services package.
 */
public final class R {
	public static final class string {
		public static final int articles = 2131623940;
		public static final int imbo_private_key = 2131623997;
	};
	
	public static final class drawable {
		public static final int icon_dummy_subscriptionpage = 2130837602;
	};
	
	public static final class bool {
		public static final int isTablet = 2131165186;
	};
}
