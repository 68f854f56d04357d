/*
 * Converts a Locale's language into the code the service expects. Chinese becomes "cn" for China
 * and "tw" for any other country, Indonesian's legacy "in" becomes "id", and other languages pass
 * through unchanged.
 */
package com.fc2.net;

import java.util.Locale;

public class LocaleProvider {
	
	// 言語コード
	public static final String LANGUAGE_JAPAN = "ja";
	/**
	 * Java reports Indonesian as the legacy code "in", not "id".
	 */
	public static final String LANGUAGE_INDONESIA = "in";
	
	// 国コード
	public static final String COUNTRY_CHINA = "cn";
	public static final String COUNTRY_TAIWAN = "tw";
	public static final String COUNTRY_INDONESIA = "id";

	/**
	 * For example, zh_CN gives "cn", while zh_HK or plain zh with an empty country gives "tw",
	 * in_ID gives "id", and ja_JP gives "ja".
	 */
	public static final String getFc2LanguageCode(Locale locale) {
		String lang = locale.getLanguage();
		if (lang.equals(Locale.CHINESE.getLanguage())) { // zh
			String country = locale.getCountry();
			if (country.equals(Locale.CHINA.getCountry())) { // CN
				lang = COUNTRY_CHINA; // cn
			} else {
				lang = COUNTRY_TAIWAN; // tw
			}
		} else if (lang.equals(LANGUAGE_INDONESIA)) { // in
			lang = COUNTRY_INDONESIA; // id
		}
		
		return lang;
	}
	
}
