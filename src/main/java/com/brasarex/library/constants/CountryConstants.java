/*
 * Maps two-letter country codes to numeric country IDs through a fixed, read-only table. Lookups
 * ignore case, so "fr" becomes "FR" and yields 67, while any unlisted code yields 0.
 */
package com.brasarex.library.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CountryConstants {

	private static final Map<String, Integer> COUNTRY_MAP;
	static {
		final Map<String, Integer> aMap = new HashMap<>();

		aMap.put("ES", 1);
		aMap.put("AD", 5);
		aMap.put("FR", 67);

		COUNTRY_MAP = Collections.unmodifiableMap(aMap);
	}

	private CountryConstants() {
	}

	public static final int getCountryId(final String countryCode) {
		// A null code throws NullPointerException from toUpperCase.
		if (COUNTRY_MAP.containsKey(countryCode.toUpperCase(Locale.US))) {
			return COUNTRY_MAP.get(countryCode.toUpperCase(Locale.US));
		} else {
			return 0;
		}
	}

}
