/*
 * Checks which screen the launcher opens for a given stored session, and that a splash-screen pin
 * stores a location. Each test prepares the device through Harness helpers. signUp creates an
 * account, and signedInOnDevice stores its session together with a funnel stage, where -1 leads to
 * HomeActivity. startFromLauncher then returns the screen the launcher ends on.
 */
package com.bellelin;

import android.app.Activity;
import android.view.View;

import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.SignupFunnelActivity;
import com.bellelin.activities.SplashActivity;
import com.bellelin.activities.StartupActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J01: the launcher routes by the stored session; J52: the splash screen's test pins. */
public class StartTest extends Harness {

	@Test
	public void freshInstallOpensStartupWithItsSignInControls() {
		Activity startup = startFromLauncher();

		assertTrue(startup instanceof StartupActivity);
		// The buttons may appear only after the first layout, so the test waits for one before
		// checking all four.
		waitFor("startup controls", () -> startup.findViewById(R.id.btnLoginFacebook) != null);
		for (int id : new int[] {R.id.btnLoginFacebook, R.id.btnLoginGoogle, R.id.btnSignupMail, R.id.tvSignin})
			assertEquals(View.VISIBLE, startup.findViewById(id).getVisibility());
	}

	@Test
	public void emailSessionWithFinishedFunnelOpensHome() throws Exception {
		// The second argument is the funnel stage kept on the device; -1 is the value that leads
		// to home.
		signedInOnDevice(signUp("Anna", "anna@example.com"), -1);

		assertTrue(startFromLauncher() instanceof HomeActivity);
	}

	@Test
	public void emailSessionInTheFunnelOpensTheFunnelAtItsStage() throws Exception {
		signedInOnDevice(signUp("Anna", "anna@example.com"), 2);

		Activity funnel = startFromLauncher();

		assertTrue(funnel instanceof SignupFunnelActivity);
		// The default of 0 makes a missing "stage" extra fail instead of passing by chance.
		assertEquals(2, funnel.getIntent().getIntExtra("stage", 0));
	}

	@Test
	public void testPinsStoreTheirPoint() {
		SplashActivity splash = launch(SplashActivity.class, null);

		click(splash.getWindow().getDecorView(), R.id.btn3);

		// The 1e-5 tolerance absorbs float rounding of the stored coordinates.
		assertEquals(52.49911f, prefs().getFloat("mylat"), 1e-5);
		assertEquals(13.426836f, prefs().getFloat("mylng"), 1e-5);
	}
}
