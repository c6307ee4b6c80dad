package com.bellelin;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.activities.HomeActivity;
import com.bellelin.fragments.TransactionHistoryFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J37 transaction history, J38 claiming a voucher, J39 help: the drawer items of home. */
public class DrawerTest extends Harness {

	/** Signs the account in on the device as a returning e-mail sign-in leaves it and opens home from the launcher. */
	static HomeActivity openHome(Harness test, Account account) throws Exception {
		test.signedInOnDevice(account, -1);
		test.prefs().putString("pref_trip_setting_response",
				test.call("tripsetup", "{'operation':'GET','identityId':'" + account.identityId + "'}").toString());
		return (HomeActivity) test.startFromLauncher();
	}

	private HomeActivity home(Account account) throws Exception {
		return openHome(this, account);
	}

	/** Taps a drawer item. */
	static void drawer(HomeActivity home, int item) {
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		nav.getMenu().performIdentifierAction(item, 0);
		idle();
	}

	/** Books the rider on the driver's first trip home two or more days ahead (through the backend). */
	private void bookTrip(Account rider, Account driver) throws Exception {
		JsonObject spots = call("booking", "{'operation':'AVAILABLE','identityId':'" + rider.identityId
				+ "','payload':{'forUserId':'" + driver.identityId + "'}}").getAsJsonObject().getAsJsonObject("availableSpots");
		long after = System.currentTimeMillis() + 2 * 86400000L;
		for (Map.Entry<String, JsonElement> week : spots.entrySet())
			for (Map.Entry<String, JsonElement> day : week.getValue().getAsJsonObject().entrySet()) {
				long date = Long.parseLong(week.getKey()) + Integer.parseInt(day.getKey()) * 86400000L;
				JsonElement trip = day.getValue().getAsJsonObject().get("toHome");
				if (date > after && trip != null && !trip.isJsonNull()) {
					call("booking", "{'operation':'PUT','identityId':'" + rider.identityId + "','payload':[{'tripDescriptionId':'"
							+ trip.getAsString() + "','date':" + date / 1000 + "}]}");
					return;
				}
			}
		fail("no trip to book");
	}

	private static String row(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void historyListsTheTransactionsNewestFirst() throws Exception {
		Account[] ab = driverAndRider();
		call("voucher", "{'operation':'CLAIM','identityId':'" + ab[1].identityId + "','payload':{'code':'WELCOME10'}}");
		bookTrip(ab[1], ab[0]);
		HomeActivity home = home(ab[1]);

		drawer(home, R.id.nav_history);

		TransactionHistoryFragment history = fragment(home, TransactionHistoryFragment.class);
		RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.rvTripHistory);
		waitFor("history rows", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertTrue(row(list, 0), row(list, 0).matches("Ride with Dora paid: .+"));
		assertEquals(string(R.string.transaction_you_made_a_booking), row(list, 1));
		assertTrue(row(list, 2), row(list, 2).matches("Voucher of .*10.* claimed"));
		assertEquals(View.GONE, history.getView().findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void historyWithoutTransactionsShowsTheEmptyText() throws Exception {
		HomeActivity home = home(driverAndRider()[1]);

		drawer(home, R.id.nav_history);

		TransactionHistoryFragment history = fragment(home, TransactionHistoryFragment.class);
		View empty = history.getView().findViewById(R.id.tvEmpty);
		waitFor("empty text", () -> empty.getVisibility() == View.VISIBLE);
	}

	/** Opens the voucher dialog from the drawer, enters the code and taps Enter. */
	private AlertDialog enterVoucher(HomeActivity home, String code) {
		drawer(home, R.id.nav_voucher);
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) dialog.findViewById(R.id.etInput)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void aVoucherCodeIsClaimedFromTheDrawer() throws Exception {
		Account rider = driverAndRider()[1];
		HomeActivity home = home(rider);

		AlertDialog entry = enterVoucher(home, "welcome10");

		waitFor("answer", () -> latestDialog() != entry);
		assertEquals(string(R.string.msg_enter_voucher_claim_success), message(latestDialog()));
		assertEquals(10.0, call("booking", "{'operation':'AVAILABLE','identityId':'" + rider.identityId + "'}")
				.getAsJsonObject().get("voucherCredit").getAsDouble(), 1e-9);
	}

	@Test
	public void aBlankVoucherCodeIsRefusedOnTheDevice() throws Exception {
		HomeActivity home = home(driverAndRider()[1]);

		AlertDialog entry = enterVoucher(home, "  ");

		assertEquals(string(R.string.err_invalid_voucher_code), latestToast());
		assertTrue(entry.isShowing());
	}

	@Test
	public void anUnknownVoucherCodeShowsTheBackendsError() throws Exception {
		HomeActivity home = home(driverAndRider()[1]);

		AlertDialog entry = enterVoucher(home, "NOSUCHCODE");

		waitFor("answer", () -> latestDialog() != entry);
		assertEquals("This voucher code is not valid.", message(latestDialog()));
		assertFalse(entry.isShowing());
	}

	@Test
	public void helpOpensTheSupportScreen() throws Exception {
		HomeActivity home = home(driverAndRider()[1]);

		drawer(home, R.id.nav_help);

		Intent support = shadowOf(home).getNextStartedActivity();
		assertEquals("standin.mobihelp.SUPPORT", support.getAction());
	}
}
