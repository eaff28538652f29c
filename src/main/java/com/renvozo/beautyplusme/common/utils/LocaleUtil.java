package com.renvozo.beautyplusme.common.utils;

import android.content.Context;

import com.renvozo.beautyplusme.settings.SettingsStore;

import java.util.Locale;

public class LocaleUtil {

	public static String INDIAN_LANGUAGES = "en,hi,as,bn,gu,kn,ml,mr,or,pa,ta,te,ur";
	//"or" is the ISO-639 code for oriya
	
	/**
	 * 获取系统语言，若不在APP支持范围内取英文
	 */
	public static String getSupportedLanguage() {

		String outputLanguage = Locale.getDefault().getLanguage();

		if (INDIAN_LANGUAGES.contains(outputLanguage)) {

		} else {
			outputLanguage = "en";
		}

		return outputLanguage;
	}

	/**
	 *	获取App语言配置，默认使用系统语言，若不在APP支持范围内取英文
	 * @return 当前语言代码
	 */
	public static String getAppLanguageCode(Context appContext){

		String localeCode = Locale.ENGLISH.getLanguage();

		switch (SettingsStore.getLocaleLanguage(appContext)){
			case 0:
				localeCode = Locale.getDefault().getLanguage();
				break;
			case 1:
				localeCode  = Locale.ENGLISH.getLanguage();
				break;
			case 2:
				localeCode  = new Locale("hi").getLanguage();
				break;
			case 3:
				localeCode  = new Locale("as").getLanguage();
				break;
			case 4:
				localeCode  = new Locale("bn").getLanguage();
				break;
			case 5:
				localeCode  = new Locale("gu").getLanguage();
				break;
			case 6:
				localeCode  = new Locale("kn").getLanguage();
				break;
			case 7:
				localeCode  = new Locale("ml").getLanguage();
				break;
			case 8:
				localeCode  = new Locale("mr").getLanguage();
				break;
			case 9:
				localeCode  = new Locale("or").getLanguage();
				break;
			case 10:
				localeCode  = new Locale("pa").getLanguage();
				break;
			case 11:
				localeCode  = new Locale("ta").getLanguage();
				break;
			case 12:
				localeCode  = new Locale("te").getLanguage();
				break;
			case 13:
				localeCode  = new Locale("ur").getLanguage();
				break;
		}
		// A system language outside the supported list also falls back to English.
		if (localeCode.equals(Locale.ENGLISH.getLanguage())
				|| localeCode.equals(new Locale("hi").getLanguage())
				|| localeCode.equals(new Locale("as").getLanguage())
				|| localeCode.equals(new Locale("bn").getLanguage())
				|| localeCode.equals(new Locale("gu").getLanguage())
				|| localeCode.equals(new Locale("kn").getLanguage())
				|| localeCode.equals(new Locale("ml").getLanguage())
				|| localeCode.equals(new Locale("mr").getLanguage())
				|| localeCode.equals(new Locale("or").getLanguage())
				|| localeCode.equals(new Locale("pa").getLanguage())
				|| localeCode.equals(new Locale("ta").getLanguage())
				|| localeCode.equals(new Locale("te").getLanguage())
				|| localeCode.equals(new Locale("ur").getLanguage())) {

		} else {
			localeCode = Locale.ENGLISH.getLanguage();
		}
		return localeCode;
	}

	/**
	 * 获取应用当前语言
	 */
	public static Locale getAppLocale(Context appContext){
		Locale  locale  = new Locale(getAppLanguageCode(appContext));
		switch (SettingsStore.getLocaleLanguage(appContext)){
			case 1:
				locale = Locale.ENGLISH;
				break;
			case 2:
				locale = new Locale("hi");
				break;
			case 3:
				locale = new Locale("as");
				break;
			case 4:
				locale = new Locale("bn");
				break;
			case 5:
				locale = new Locale("gu");
				break;
			case 6:
				locale = new Locale("kn");
				break;
			case 7:
				locale = new Locale("ml");
				break;
			case 8:
				locale = new Locale("mr");
				break;
			case 9:
				locale = new Locale("or");
				break;
			case 10:
				locale = new Locale("pa");
				break;
			case 11:
				locale = new Locale("ta");
				break;
			case 12:
				locale = new Locale("te");
				break;
			case 13:
				locale = new Locale("ur");
				break;
		}
		return locale;
	}



}
