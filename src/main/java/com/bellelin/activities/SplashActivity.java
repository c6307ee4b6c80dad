/*
 * Launcher screen that puts SplashFragment in its container on a fresh start, then acts on that
 * fragment's OnSplashInteraction calls by opening the home screen or StartupActivity.
 */
package com.bellelin.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bellelin.R;
import com.bellelin.fragments.SplashFragment;
import com.bellelin.interfaces.OnSplashInteraction;

/**
 * Launcher: hosts SplashFragment, which routes to startup, home or the signup funnel and then
 * finishes this activity.
 */
public class SplashActivity extends BaseActivity implements OnSplashInteraction {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Only on a fresh start: after recreation the fragment manager restores SplashFragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null)
			addFragment(getFragmentContainerId(), SplashFragment.newInstance(), false);
	}

	@Override
	public int getFragmentContainerId() {
		return R.id.splash_container;
	}

	@Override
	public void openHomeActivity() {
		startActivity(new Intent(this, HomeActivity.class));
	}

	@Override
	public void openStartupActivity(boolean skipToHome) {
		Intent intent = new Intent(this, StartupActivity.class);
		intent.putExtra(StartupActivity.BUNDLEKEY_SKIP_TO_HOME, skipToHome);
		startActivity(intent);
	}

	@Override
	public void openStartupActivity(int stage) {
		Intent intent = new Intent(this, StartupActivity.class);
		// Each of the two StartupActivity overloads sets just one extra: this one the stage, the
		// other the skip-to-home flag.
		intent.putExtra(StartupActivity.BUNDLE_KEY_STAGE, stage);
		startActivity(intent);
	}
}
