/*
 * Maps a locale's country code to one of four shared instances that hold no data and are told
 * apart only by identity.
 */
package com.bellelin.utils;

import java.util.Locale;

public class UnitLocale {
	public static UnitLocale Miles = new UnitLocale();
	public static UnitLocale Km = new UnitLocale();

	public static UnitLocale Euro = new UnitLocale();
	public static UnitLocale Pound = new UnitLocale();

	public UnitLocale() {
	}

	public static UnitLocale getDefaultCurrencyUnit() {
		return getCurrencyFrom(Locale.getDefault());
	}

	public static UnitLocale getDefaultDistanceUnit() {
		return getDistanceFrom(Locale.getDefault());
	}

	/**
	 * Only "GB" returns Pound; "DE" and every other country return Euro.
	 */
	public static UnitLocale getCurrencyFrom(Locale locale) {
		String countryCode = locale.getCountry();

		// Europe Countries
		if ("DE".equals(countryCode)) {
			return Euro;
		}
		if ("GB".equals(countryCode)) {
			return Pound;
		}

		return Euro;
	}

	/**
	 * Only "DE" returns Km; "GB" and every other country return Miles.
	 */
	public static UnitLocale getDistanceFrom(Locale locale) {
		String countryCode = locale.getCountry();

		// Europe Countries
		if ("DE".equals(countryCode)) {
			return Km;
		}
		if ("GB".equals(countryCode)) {
			return Miles;
		}

		return Miles;
	}
}
