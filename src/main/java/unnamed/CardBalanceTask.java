/*
 * Queries a card's balance through the shared state's serverSync on a worker thread and shows the
 * outcome in a dialog. onPreExecute shows a non-cancelable progress dialog, fetchBalance stores
 * the balance text and three error flags in fields, and onPostExecute reads those fields on the UI
 * thread to choose the message.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import renroro.guidejet.com.ApplicationState;
import renroro.guidejet.com.CardActivity;
import renroro.guidejet.com.R;

public final class CardBalanceTask extends AsyncTask {
	private CardActivity activity;
	private Activity context;
	private ProgressDialog progressDialog;
	private String cardNumber;
	private String balanceText;
	private boolean passwordError;
	private boolean cardNotRegistered;
	private boolean cardListed;
	private Resources resources;

	public CardBalanceTask(CardActivity cardActivity, Activity activity,
			String cardNumber) {
		this.balanceText = "";
		this.passwordError = false;
		this.cardNotRegistered = false;
		this.cardListed = false;
		this.activity = cardActivity;
		this.context = activity;
		this.cardNumber = cardNumber;
		this.resources = this.context.getResources();
		this.progressDialog = new ProgressDialog(this.context,
				R.style.ProgressDialog);
	}

	private Boolean fetchBalance() {
		Boolean ok;

		try {
			this.balanceText = CardActivity.getAppState(this.activity).serverSync
					.checkBalance(ApplicationState.cityName,
							this.cardNumber);

			// The reply must parse as a number; other text or a null reply throws and ends as the
			// generic load error with every flag false.
			Float balance = Float.valueOf(this.balanceText);

			// negative values are error codes from the service
			if (balance.intValue() < 0) {
				this.balanceText = "";
				// A negative code other than -92, -71 or -55 leaves all flags false and shows the
				// generic error. intValue truncates toward zero, so a reply of -0.5 gives 0,
				// counts as success and is shown as the balance.
				this.passwordError = balance.intValue() == -92;
				this.cardNotRegistered = balance.intValue() == -71;
				this.cardListed = balance.intValue() == -55;

				ok = false;
			} else {
				ok = true;
			}
		} catch (Exception ex) {
			this.balanceText = "";

			ok = false;
		}

		return ok;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.fetchBalance();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean ok = (Boolean) result;

		try {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// The balance is wrapped in bold coloured HTML, inserted into balance_sum and parsed
			// by Html.fromHtml, so the reply text is read as markup.
			if (ok) {
				String title = this.resources.getString(R.string.app_title);
				Spanned messageText = Html.fromHtml(resources.getString(
						R.string.balance_sum,
						"<b><font color='#f87d3a'>" + this.balanceText
								+ "</font></b>"));

				ApplicationState.showInfoDialog(this.activity, title,
						messageText);
			} else if (this.passwordError) {
				ApplicationState.showMessageDialog(this.activity,
						R.string.error, R.string.pass_not_registered_error);
			} else if (this.cardNotRegistered) {
				ApplicationState.showMessageDialog(this.activity,
						R.string.error, R.string.card_not_registered_error);
			} else if (this.cardListed) {
				ApplicationState.showMessageDialog(this.activity,
						R.string.error, R.string.card_in_stop_list);
			} else {
				ApplicationState.showMessageDialog(this.activity,
						R.string.error, R.string.card_info_load_error);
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
