package renroro.guidejet.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import unnamed.AddCardTask;
import unnamed.CardAdapter;
import unnamed.CardBalanceTask;
import unnamed.CardDeleteListener;
import unnamed.DialogCloseListener;
import unnamed.LanguageReloadActivity;
import unnamed.TwoButtonDialog;

/**
 * Lists the saved transport cards: a tap checks the balance, a scan adds a card, and a card can be
 * deleted.
 */
public class CardActivity extends LanguageReloadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ApplicationState appState = null;
    private CardAdapter adapter;

    // accessors used by the card tasks and the delete listener
    public static ApplicationState getAppState(CardActivity activity) {
        return activity.appState;
    }

    /**
     * Returns the adapter typed as a plain ArrayAdapter, so code outside the activity can refresh
     * the list.
     */
    public static ArrayAdapter getAdapter(CardActivity activity) {
        return activity.adapter;
    }

    public static void removeCard(CardActivity activity, int pos) {
        // The list may have changed while the confirmation dialog was open.
        if (pos >= 0 && pos < activity.appState.cards.size()) {
            activity.appState.cards.remove(pos);
            activity.appState.saveCards();
            activity.adapter.notifyDataSetChanged();
        }
    }

    public static void triggerError(CardActivity activity) {
        ApplicationState.placeholder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned number is kept in the settings until AddCardTask has added it.
        if (resultCode == Activity.RESULT_OK) {
            appState.pendingCardNumber = data.getStringExtra("number");
            appState.saveSettings();
            new AddCardTask(this, this).execute();
        }
    }

    // listener for card delete buttons
    @Override
    public void onClick(View v) {
        // Each delete button carries its list position as its view id.
        int pos = v.getId();
        if (pos >= 0 && pos < appState.cards.size()) {
            TwoButtonDialog dlg = new TwoButtonDialog(this);
            Resources r = getResources();
            dlg.setTitle(r.getString(R.string.deleting));
            // The card is named in the question by its toString text.
            dlg.setMessage(r.getString(R.string.del_card_query, appState.cards.get(pos).toString()));
            // The position is fixed when the dialog opens; removeCard checks it again on confirm.
            dlg.setYes(r.getString(R.string.yes), new CardDeleteListener(this, pos, dlg));
            dlg.setNo(r.getString(R.string.no), new DialogCloseListener(dlg));
            dlg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cards);
        // The application object holds the shared card list and settings used by all screens.
        appState = (ApplicationState) getApplicationContext();
        this.setRequestedOrientation(appState.screenOrientation);
        try {
            ListView cardList = (ListView) findViewById(R.id.cardList);
            // The activity is passed as the listener for each row's delete button.
            adapter = new CardAdapter(this, appState.cards, this);
            cardList.setAdapter(adapter);
            cardList.setOnItemClickListener(this);
        } catch (Exception e) {
            e.toString();
            ApplicationState.placeholder();
        }
    }

    // a tap on a card asks the server for its balance
    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        if (pos >= 0 && pos < appState.cards.size()) {
            // The balance is looked up by the card's number, not its list position.
            new CardBalanceTask(this, this, appState.cards.get(pos).number).execute();
        }
    }

    public void scanCard(View v) {
        // Request code 0; onActivityResult reads the "number" extra from the returned intent.
        startActivityForResult(new Intent(this, ScanBarcodeActivity.class), 0);
    }
}
