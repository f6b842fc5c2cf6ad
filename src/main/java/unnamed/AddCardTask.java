/*
 * Adds the pending card number to the saved cards on a worker thread while a non-cancelable
 * progress dialog is shown. onPreExecute shows the dialog, doInBackground runs addCard, and
 * onPostExecute dismisses the dialog and, on success, has the CardActivity's card adapter redraw.
 * The state from CardActivity.getAppState is shared with the activity, so its card list, pending
 * number and settings are changed off the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.CardActivity;
import renroro.guidejet.com.R;

/**
 * Moves the pending number from pendingCardNumber into the saved card list, then refreshes the card
 * adapter.
 */
public final class AddCardTask extends AsyncTask {
	private CardActivity activity;
	private Activity context;
	private ProgressDialog progressDialog;

	public AddCardTask(CardActivity cardActivity, Activity activity) {
		this.activity = cardActivity;
		this.context = activity;
		this.progressDialog = new ProgressDialog(this.context,
				R.style.ProgressDialog);
	}

	/**
	 * Cards are loaded first so the duplicate check and the append act on the stored list; false
	 * is returned only when a step throws.
	 */
	private Boolean addCard() {
		Boolean ok;

		try {
			CardActivity.getAppState(this.activity).loadCards();

			// Only a 19-character number is added, and only once; any other value is left in
			// pendingCardNumber and the task still reports success.
			if (CardActivity.getAppState(this.activity).pendingCardNumber != null
					&& CardActivity.getAppState(this.activity).pendingCardNumber
							.length() == 19) {
				// The entry gets an empty name, so the list shows its raw number.
				CardEntry card = new CardEntry("", CardActivity.getAppState(this.activity).pendingCardNumber);
				if (!CardActivity.getAppState(this.activity).isCardDuplicate(card)) {
					CardActivity.getAppState(this.activity).cards.add(card);
					CardActivity.getAppState(this.activity).saveCards();
				}

				// The pending number is cleared for a duplicate too, before saveSettings runs.
				CardActivity.getAppState(this.activity).pendingCardNumber = "";

				CardActivity.getAppState(this.activity).saveSettings();
			}

			ok = true;
		} catch (Exception ex) {
			ApplicationState.placeholder();
			ok = false;
		}

		return ok;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.addCard();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean ok = (Boolean) result;

		try {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			if (ok) {
				CardActivity.getAdapter(this.activity).notifyDataSetChanged();
			}
		} catch (Exception ex) {
			CardActivity.triggerError(this.activity);
		}
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.setCancelable(false);
		this.progressDialog.setIndeterminateDrawable(this.context
				.getResources().getDrawable(R.drawable.progress));
		this.progressDialog.setMessage(this.context.getResources().getString(
				R.string.loading));
		this.progressDialog.show();
	}
}
