/*
 * Robolectric tests of home's drawer items: the transaction history list, voucher entry and help.
 * Each test signs in the rider from driverAndRider, opens home, picks a drawer item and then
 * checks the fragment, dialog, toast or backend credit that results.
 */
package com.bellelin;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bellelin.activities.HomeActivity;
import com.bellelin.fragments.TransactionHistoryFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J37 transaction history, J38 claiming a voucher, J39 help: the drawer items of home. */
public class DrawerTest extends Harness {

	private static String title(RecyclerView list, int position) {
		return text(row(list, position), R.id.tvTitle);
	}

	@Test
	public void historyListsTheTransactionsNewestFirst() throws Exception {
		// One booking three days ahead; the history is then expected to hold exactly three rows,
		// with the payment first, the booking second and a claimed voucher of 10 third.
		Account rider = driverAndRider()[1];
		book(rider, 3, "HOME");
		HomeActivity home = openHome(rider);

		drawer(home, R.id.nav_history);

		TransactionHistoryFragment history = fragment(home, TransactionHistoryFragment.class);
		RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.rvTripHistory);
		// Waits until the list has an adapter and exactly three child rows.
		waitFor("history rows", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertTrue(title(list, 0), title(list, 0).matches("Ride with Dora paid: .+"));
		assertEquals(string(R.string.transaction_you_made_a_booking), title(list, 1));
		assertTrue(title(list, 2), title(list, 2).matches("Voucher of .*10.* claimed"));
		assertEquals(View.GONE, history.getView().findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void historyWithoutTransactionsShowsTheEmptyText() throws Exception {
		HomeActivity home = openHome(driverAndRider()[1]);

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

	@Test
	public void aVoucherCodeIsClaimedFromTheDrawer() throws Exception {
		Account rider = driverAndRider()[1];
		HomeActivity home = openHome(rider);

		// The code is entered in lower case and is still expected to be claimed.
		AlertDialog entry = enterVoucher(home, "welcome10");

		waitFor("answer", () -> latestDialog() != entry);
		assertEquals(string(R.string.msg_enter_voucher_claim_success), dialogMessage());
		// The backend's AVAILABLE answer must report 10.0 in voucher credit.
		assertEquals(10.0, call("booking", "{'operation':'AVAILABLE','identityId':'" + rider.identityId + "'}")
				.getAsJsonObject().get("voucherCredit").getAsDouble(), 1e-9);
	}

	@Test
	public void aBlankVoucherCodeIsRefusedOnTheDevice() throws Exception {
		HomeActivity home = openHome(driverAndRider()[1]);

		// Two spaces count as blank: a toast is shown and the entry dialog stays open.
		AlertDialog entry = enterVoucher(home, "  ");

		assertEquals(string(R.string.err_invalid_voucher_code), latestToast());
		assertTrue(entry.isShowing());
	}

	@Test
	public void helpShowsTheSupportScreen() throws Exception {
		HomeActivity home = openHome(driverAndRider()[1]);
		// Kept so the test can prove that Help opened a new dialog with a non-empty message.
		Dialog before = latestDialog();

		drawer(home, R.id.nav_help);

		assertTrue(latestDialog() != before);
		assertFalse(dialogMessage().isEmpty());
	}
}
