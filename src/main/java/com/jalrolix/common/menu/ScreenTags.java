/*
 * Adds string keys that name fragments and their tabs to the keys inherited from ParamKeys. Most
 * screens have a FRAGMENT_ and TAB_ pair, such as GeneralStatistic with GeneralStatisticTab.
 */
package com.jalrolix.common.menu;

public class ScreenTags extends com.jalrolix.common.config.ParamKeys {
	public final static String FRAGMENT_ORDER = "Order";
	public final static String TAB_CUSTOMER_LIST = "CustomerListTab";
	public final static String TAB_CUSTOMER_INFO = "CustomerInfoTab";
	
	public final static String FRAGMENT_GENERAL_STATISTIC = "GeneralStatistic";
	public final static String TAB_GENERAL_STATISTIC = "GeneralStatisticTab";
	
	public final static String FRAGMENT_ROUTED = "Routed";
	public final static String TAB_ROUTED = "RoutedTab";
	
	public static final String FRAGMENT_CUSTOMER_LIST = "CustomerList";
	
}
