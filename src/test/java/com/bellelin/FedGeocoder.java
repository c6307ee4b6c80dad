package com.bellelin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, answering every position with {@link #answer} (Robolectric's own shadow
 * keeps its answer per Geocoder object, and the app makes a new one for each check). Tests use it
 * with {@code @Config(shadows = FedGeocoder.class)} and set the answer before the app asks.
 */
@Implements(Geocoder.class)
public class FedGeocoder {
	static List<Address> answer = new ArrayList<>();

	/** Every position resolves to an address in the given country and street (null: none). */
	static void finds(String countryCode, String street) {
		Address address = new Address(Locale.GERMANY);
		address.setCountryCode(countryCode);
		address.setThoroughfare(street);
		address.setLatitude(52.5096);
		address.setLongitude(13.3760);
		answer = new ArrayList<>();
		answer.add(address);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return answer;
	}
}
