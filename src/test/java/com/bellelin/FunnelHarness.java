package com.bellelin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellelin.activities.SignupFunnelActivity;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the funnel tests share: a new user started from the launcher at a funnel stage. */
public abstract class FunnelHarness extends Harness {

	/** The funnel shows its stage this long after it starts. */
	private static final long SHOW_STAGE_DELAY = 200;

	protected Account account;

	/** A new e-mail user at the given funnel stage, started from the launcher. */
	protected SignupFunnelActivity funnelAt(int stage) throws Exception {
		account = signUp("Anna Lind", "anna@example.com");
		return startAt(stage);
	}

	/** Starts the app from the launcher with {@link #account} signed in at the given stage. */
	protected SignupFunnelActivity startAt(int stage) {
		signedInOnDevice(account, stage);
		SignupFunnelActivity funnel = (SignupFunnelActivity) startFromLauncher();
		pass(SHOW_STAGE_DELAY);
		return funnel;
	}

	/**
	 * Waits until the stage's screen shows and has what it asks the backend for as it opens (car
	 * setup: the catalogue; price: the car's price): its progress bar is gone.
	 */
	protected static View loaded(SignupFunnelActivity funnel, Class<? extends Fragment> stage) {
		return loaded(fragment(funnel, stage)).getView();
	}

	/** Waits until the activity has started the given one and is finishing. */
	protected static void opens(Activity from, Class<? extends Activity> next) {
		assertEquals(next.getName(), started(from).getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	protected JsonObject storedTripSetup() {
		return tripSetup(account).getAsJsonObject();
	}

	protected JsonObject storedCar() {
		return carSetup(account);
	}
}
