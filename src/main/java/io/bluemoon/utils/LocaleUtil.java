/*
 * Holds the app Context given to init and a cached language choice that the other methods share.
 * init must run first, since preferences, telephony and resources all go through that context. The
 * language is read from shared preferences under "languageCode" and falls back to the system
 * locale; setLanguageCode(LanguageCode) saves a new choice and applies it to the app's resources.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import io.bluemoon.values.Values;

import java.util.Locale;

public class LocaleUtil {
	private static Context context;
	public static LanguageCode DEFAULT_LANGUAGE_CODE = LanguageCode.ko;
	private static LanguageCode languageCode = null;
	
	public static void init(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Tries the SIM country, then the network country, both upper-cased; empty results or any
	 * exception, such as a null context before init, give "KR".
	 */
	public static String getSimCountryIso() {
		String ret = null;
		try {
			TelephonyManager tpm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tpm.getSimCountryIso().toUpperCase();
			if(StringUtil.isEmpty(ret)) {
				ret = tpm.getNetworkCountryIso().toUpperCase();		
			}
			if(StringUtil.isEmpty(ret)) {
				ret = "KR";
			}
		} catch(Exception e) {
			ret = "KR";
		}
		return ret;		
	}
	
	public static boolean isKoreaBySim() {
		return getSimCountryIso().equals("KR");
	}
	
	public static boolean isChinaStoreBuild() {
		boolean isChina;
		switch(Values.STORE_TYPE) {
			case BAIDU:
			case HUAWEI:
			case WANDOUJIA:
			case XIAOMI:
			case _360:
			case QQ:
				isChina = true;
				break;
			default:
				isChina = false;
				break;
		}
		return isChina;
	}
	
	public static void setLanguageCode(LanguageCode languageCode) {
		LocaleUtil.languageCode = languageCode;
		CommonUtil.setSharedPreferences(context, "languageCode", LocaleUtil.languageCode.name());
		setAppicationLanguage();
	}
	
	private static void setLanguageCode() {
		setLanguageCode(false);
	}
	
	public static void setLanguageCode(boolean isReset) {
		// Reloads only on reset or when nothing is cached; the "invalidLanguageCode" default means
		// no choice was saved, so the system language is used.
		if (isReset || languageCode == null) {
			String languageCdStr = CommonUtil.getSharedPreferences(context, "languageCode", "invalidLanguageCode");
			if ("invalidLanguageCode".equals(languageCdStr)) {
				languageCode = getLanguageCodeFromSystem();
			}
			else {
				languageCode = LanguageCode.strToEnum(languageCdStr);
			}
		}
	}
	
	public static LanguageCode getLanguageCodeFromSystem() {
		String languageCdStr = Locale.getDefault().getLanguage();
		// An empty system language maps to en.
		return StringUtil.isEmpty(languageCdStr) ? LanguageCode.en : LanguageCode.strToEnum(languageCdStr);
	}
	
	public static LanguageCode getLanguageCode() {
		if (languageCode == null) {
			setLanguageCode();
		}
		
		return languageCode;
	}

	/**
	 * Updates the resources with a new configuration that sets only the chosen locale; any failure
	 * is ignored.
	 */
	public static void setAppicationLanguage() {
		LanguageCode languageCode = getLanguageCode();
		try {
			Configuration config = new Configuration();
			config.locale = languageCode.getLocale();
			
			Resources resources = context.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} catch (Throwable th) {

		}
	}
}
