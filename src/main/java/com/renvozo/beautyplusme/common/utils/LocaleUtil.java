/*
 * Works out the language the app should use from a stored choice and the system locale, falling
 * back to English for anything outside thirteen supported codes. getAppLanguageCode maps the
 * stored LanguageDialog ID to a code, with 0 meaning the system language, then filters it against
 * the list. getAppLocale builds on that code and turns it into a Locale. getSupportedLanguage
 * applies a similar fallback to the system language alone, ignoring the stored setting.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;

import com.renvozo.beautyplusme.common.widget.LanguageDialog;
import com.renvozo.beautyplusme.settings.SettingsStore;

import java.util.Locale;

public class LocaleUtil {

	/**
	 * Comma-joined supported codes, read only by getSupportedLanguage; getAppLanguageCode checks
	 * its own copy of the same thirteen codes.
	 */
	public static String INDIAN_LANGUAGES = "en,hi,as,bn,gu,kn,ml,mr,or,pa,ta,te,ur";
	//"or" is the ISO-639 code for oriya
	
	/**
	 * 获取系统语言，若不在APP支持范围内取英文
	 */
	public static String getSupportedLanguage() {

		String outputLanguage = Locale.getDefault().getLanguage();

		// contains searches the joined text, so a system code such as hi is kept and fr becomes
		// en.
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

		// English stays the result for any stored ID that no case below matches.
		String localeCode = Locale.ENGLISH.getLanguage();

		switch (SettingsStore.getLocaleLanguage(appContext)){
			case 0:
				// The system language is taken as is here and is checked only by the filter after
				// the switch.
				localeCode = Locale.getDefault().getLanguage();
				break;
			case LanguageDialog.ENGLISH_ID:
				localeCode  = Locale.ENGLISH.getLanguage();
				break;
			case LanguageDialog.HINDI_ID:
				localeCode  = new Locale("hi").getLanguage();
				break;
			case LanguageDialog.ASAMIYA_ID:
				localeCode  = new Locale("as").getLanguage();
				break;
			case LanguageDialog.BENGALI_ID:
				localeCode  = new Locale("bn").getLanguage();
				break;
			case LanguageDialog.GUJARATI_ID:
				localeCode  = new Locale("gu").getLanguage();
				break;
			case LanguageDialog.KANNADA_ID:
				localeCode  = new Locale("kn").getLanguage();
				break;
			case LanguageDialog.MALAYALAM_ID:
				localeCode  = new Locale("ml").getLanguage();
				break;
			case LanguageDialog.MARATHI_ID:
				localeCode  = new Locale("mr").getLanguage();
				break;
			case LanguageDialog.ORIYA_ID:
				localeCode  = new Locale("or").getLanguage();
				break;
			case LanguageDialog.PUNJABI_ID:
				localeCode  = new Locale("pa").getLanguage();
				break;
			case LanguageDialog.TAMIL_ID:
				localeCode  = new Locale("ta").getLanguage();
				break;
			case LanguageDialog.TELUGU_ID:
				localeCode  = new Locale("te").getLanguage();
				break;
			case LanguageDialog.URDU_ID:
				localeCode  = new Locale("ur").getLanguage();
				break;
		}
		// Only the system-language path can produce a code outside the list; for example, a system
		// set to fr with setting 0 returns en.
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
		// For setting 0 no case below matches, so the Locale holds only the filtered system
		// language code, with no country; explicit choices replace it with the matching Locale.
		Locale  locale  = new Locale(getAppLanguageCode(appContext));
		switch (SettingsStore.getLocaleLanguage(appContext)){
			case LanguageDialog.ENGLISH_ID:
				locale = Locale.ENGLISH;
				break;
			case LanguageDialog.HINDI_ID:
				locale = new Locale("hi");
				break;
			case LanguageDialog.ASAMIYA_ID:
				locale = new Locale("as");
				break;
			case LanguageDialog.BENGALI_ID:
				locale = new Locale("bn");
				break;
			case LanguageDialog.GUJARATI_ID:
				locale = new Locale("gu");
				break;
			case LanguageDialog.KANNADA_ID:
				locale = new Locale("kn");
				break;
			case LanguageDialog.MALAYALAM_ID:
				locale = new Locale("ml");
				break;
			case LanguageDialog.MARATHI_ID:
				locale = new Locale("mr");
				break;
			case LanguageDialog.ORIYA_ID:
				locale = new Locale("or");
				break;
			case LanguageDialog.PUNJABI_ID:
				locale = new Locale("pa");
				break;
			case LanguageDialog.TAMIL_ID:
				locale = new Locale("ta");
				break;
			case LanguageDialog.TELUGU_ID:
				locale = new Locale("te");
				break;
			case LanguageDialog.URDU_ID:
				locale = new Locale("ur");
				break;
		}
		return locale;
	}



}
