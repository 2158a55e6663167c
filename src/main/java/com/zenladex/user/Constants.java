/*
 * Holds app-wide constants: the server base addresses, integer codes for eight push message kinds,
 * an Android platform code, a storage folder name, a broadcast action name, and string tokens
 * paired with two Android package names.
 */
package com.zenladex.user;

public interface Constants {

	boolean IS_TEST = true;

	/**
	 * Base URLs
	 */
	String SERVER_URL = "http://api.example/User/index.php";
	String WEB_URL = "http://api.example/User/";

	/**
	 * Push kind codes run from 1 through 8, and each is distinct.
	 */
	int PUSH_TYPE_BUY = 1;
	int PUSH_TYPE_SEND = 2;
	int PUSH_TYPE_CANCEL = 3;
	int PUSH_TYPE_CANCEL_AGREE = 4;
	int PUSH_TYPE_CANCEL_DISAGREE  = 5;
	int PUSH_TYPE_POINT  = 6;
	int PUSH_TYPE_LIKE = 7;
	int PUSH_TYPE_COMMENT = 8;

	int ANDROID = 1;

	public final static String SDCARD_FOLDER = "ZENLADEX";
	/**
	 * BROADCAST
	 */
	public final static String BROADCAST_EVENT_SET_PUSH_TOKEN = "BROADCAST_EVENT_SET_PUSH_TOKEN";

	String HYUNDAI_APPCARD = "hdcardappcardansimclick";
	String KB_APPCARD = "kb-acp";
	String LOTTE_APPCARD = "lotteappcard";
	String NH_APPCARD ="nhappcardansimclick";
	String MOBIPAY = "cloudpay";
	String SAMSUNG_APPCARD =  "mpocket.online.ansimclick";
	String ISP = "ispmobile";
	String BANKPAY = "kftc-bankpay";



	/**
	 * Package names as Android identifies installed apps.
	 */
	String PACKAGE_ISP = "kvp.jjy.MispAndroid320";
	String PACKAGE_BANKPAY = "com.kftc.bankpay.android";
}
