/*
 * Holds the server endpoints. The build flag chooses the production or QA base URL, and each
 * service path is appended to it.
 */
package com.prilano.argus;

public class AppZoneConfig {
	public static final boolean PRODUCTION_BUILD = true;

	// PROD settings
	public static final String PROD_URL = "http://api.appzone.example/argus/api/v1/";
	
	// QA settings
	public static final String QA_URL = "http://qa.appzone.example:8001/argus/api/v1/";
	public static final String ITEM_PATH = "itemservice/YOUR_APP_KEY/items/";
	public static final String ANALYTICS_PATH = "analyticsservice/YOUR_APP_KEY/record/";	

	/**
	 * For example, with the flag true, ITEMS_DATA_URL is PROD_URL followed by ITEM_PATH.
	 */
	public static final String ITEMS_DATA_URL = PRODUCTION_BUILD ? PROD_URL+ITEM_PATH : QA_URL+ITEM_PATH;
	public static final String ANALYTICS_URL = PRODUCTION_BUILD ? PROD_URL+ANALYTICS_PATH : QA_URL+ANALYTICS_PATH;	
}
