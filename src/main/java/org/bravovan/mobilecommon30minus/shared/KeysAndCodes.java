/*
 * Extends the shared key constants with a process-wide screen lookup table and three cache keys
 * used only in this app variant.
 */
package org.bravovan.mobilecommon30minus.shared;

import java.util.Map;

public class KeysAndCodes extends org.bravovan.mobilecommon.shared.KeysAndCodes {

	/**
	 * Set by BaseView and BaseListView during start-up, so it is null, and lookups through it
	 * throw, until one of them has run.
	 */
	public static Map<String, Class> ActivityClasses;
	
	public class CacheKeys extends org.bravovan.mobilecommon.shared.KeysAndCodes.CacheKeys {
		
		public static final String PopUp = "mobilecommon30minusPopupData";
		public static final String Promotions = "mobilecommon30minusPromotionData";
		public static final String MainMenuItems = "mobilecommon30minusMainMenuItems";

	}

}
