/*
 * Single lazily created helper that publishes JSON messages to a PubNub channel: a location with
 * segment order, a segment-order change, or an offset under "eto". Each message nests its fields
 * under "data". The location and segment messages also carry "date_created", the current epoch
 * milliseconds as a string. Every successful publish records the current time in WRSharedPrefs.
 */
package com.bellelin.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PubnubHelper {

	private volatile static PubnubHelper instance = null;
	private Pubnub mPubnub;
	private Callback mSubscribeCallback = new Callback() {
		@Override
		public void connectCallback(String channel, Object message) {
			super.connectCallback(channel, message);
		}

		@Override
		public void errorCallback(String channel, PubnubError error) {
			super.errorCallback(channel, error);
		}
	};
	private Callback mPublishMsgCallback = new Callback() {
		@Override
		public void successCallback(String channel, Object message) {
			super.successCallback(channel, message);

			// All three publish methods share this callback, so a successful segment or offset
			// publish also updates this timestamp.
			sharedPrefs.putLong("pref_last_loc_publish_time", System.currentTimeMillis());
		}

		@Override
		public void errorCallback(String channel, PubnubError pubnubError) {
			super.errorCallback(channel, pubnubError);

			Log.e("PUBNUB", "PUBLISH : ERROR on channel " + channel + " : " + pubnubError.toString());
		}
	};
	Context context;
	private WRSharedPrefs sharedPrefs;

	/**
	 * Builds a new client on each call; the constructor calls it once for the singleton.
	 */
	public static Pubnub init() {
		return new Pubnub("YOUR_PUBNUB_PUBLISH_KEY",
				"YOUR_PUBNUB_SUBSCRIBE_KEY",
				"");
	}

	private PubnubHelper(Context con) {
		context = con;

		sharedPrefs = WRSharedPrefs.getInstance(con);
		mPubnub = init();
	}

	/**
	 * Double-checked locking on a volatile field. The Context from the first call is kept, and
	 * later contexts are ignored.
	 */
	public static PubnubHelper getInstance(Context con) {
		if (instance == null) {
			synchronized (PubnubHelper.class) {
				if (instance == null) {
					instance = new PubnubHelper(con);
				}
			}
		}

		return instance;
	}

	public void publishLatLng(String channel, Location loc, int segmentOrder) {

		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Example payload: {"data":{"lat":..,"lng":..,"s":2},"date_created":"<millis>"}.
			data.put("lat", loc.getLatitude());
			data.put("lng", loc.getLongitude());
			data.put("s", segmentOrder);

			obj.put("data", data);

			// getTimeInMillis gives epoch milliseconds whatever the zone, so GMT does not change
			// the value.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			long time = cal.getTimeInMillis();
			obj.put("date_created", time + "");

			mPubnub.publish(channel, obj, mPublishMsgCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void publishSegmentChange(String channel, int segmentOrder) {
		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("s", segmentOrder);

			obj.put("data", data);

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			long time = cal.getTimeInMillis();
			obj.put("date_created", time + "");

			mPubnub.publish(channel, obj, mPublishMsgCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other two messages, this one has no "date_created" field.
	 */
	public void publishETOffset(String channel, int offset) {
		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("eto", offset);

			obj.put("data", data);

			mPubnub.publish(channel, obj, mPublishMsgCallback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
