package com.bellelin;

import org.junit.rules.ExternalResource;

import java.util.TimeZone;

/**
 * The device's time zone for each test: set (or left as it is, for tests that set their own) before
 * the test, and the zone from before put back after it.
 */
public class DefaultZone extends ExternalResource {

	private final TimeZone zone;
	private TimeZone before;

	private DefaultZone(TimeZone zone) {
		this.zone = zone;
	}

	/** UTC while the test runs: local days are then the backend's days. */
	static DefaultZone utc() {
		return new DefaultZone(TimeZone.getTimeZone("UTC"));
	}

	/** The zone as it is; whatever the test sets is undone afterwards. */
	static DefaultZone kept() {
		return new DefaultZone(null);
	}

	@Override
	protected void before() {
		before = TimeZone.getDefault();
		if (zone != null)
			TimeZone.setDefault(zone);
	}

	@Override
	protected void after() {
		TimeZone.setDefault(before);
	}
}
