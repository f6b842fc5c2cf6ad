/*
 * On click, removes the card at the index fixed when this listener was built, through
 * CardActivity.removeCard, and then dismisses the given two-button dialog.
 */
package unnamed;

import android.view.View;

import renroro.guidejet.com.CardActivity;

public final class CardDeleteListener implements View.OnClickListener {
	private final int index;
	private final TwoButtonDialog dialog;
	private CardActivity activity;

	public CardDeleteListener(CardActivity cardActivity, int index,
			TwoButtonDialog dialog) {
		this.activity = cardActivity;
		this.index = index;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		CardActivity.removeCard(this.activity, this.index);
		this.dialog.dismiss();
	}
}
