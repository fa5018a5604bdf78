/*
 * Collects static, mutable strings for store and web links, a referral query suffix, a service
 * domain and a support address.
 */
package app.util;

public class MarketLinks {
	public static String marketUrl = "market://details?id=com.netqin.mobileguard";
	public static String domain = "service.example";
	public static String webMarketUrl = "http://market.android.com/details?id=com.netqin.mobileguard";
	public static String boosterMarketUrl = "market://details?id=com.cxzh.antivirus&referrer=utm_source%3DBooster%26utm_medium%3DButton";
	/**
	 * The same query tail that ends boosterMarketUrl.
	 */
	public static String referrerSuffix = "&referrer=utm_source%3DBooster%26utm_medium%3DButton";

	public static String supportEmail = "support@mail.example";
}
