/*
 * Shows the shared bookmark list so the user can pick an entry or delete entries. A row tap sends
 * back the bookmark's name and coordinates as RESULT_OK data and closes the screen. The delete
 * buttons and the clear button each open a yes/no dialog first. removeBookmark and clearBookmarks
 * take the screen as an argument, change the list held by the application state, save it and
 * refresh the adapter. onCreate must run before any of them, because it sets appState and the
 * adapter.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.BookmarkAdapter;
import unnamed.BookmarkDeleteListener;
import unnamed.ClearBookmarksListener;
import unnamed.DialogCloseListener;
import unnamed.LanguageReloadActivity;
import unnamed.MapPoint;
import unnamed.TwoButtonDialog;

/**
 * Lists the saved bookmarks to pick a trip point from; one bookmark or all of them can be deleted.
 */
public class BookmarksActivity extends LanguageReloadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and null before it.
     */
    private ApplicationState appState = null;
    /**
     * Built over appState.bookmarks in onCreate; notifyDataSetChanged after each change redraws
     * the rows.
     */
    private BookmarkAdapter adapter;

    /**
     * Empties the shared list, writes it out and redraws the rows; an already empty list is still
     * saved.
     */
    public static void clearBookmarks(BookmarksActivity activity) {
        activity.appState.bookmarks.clear();
        activity.appState.saveBookmarks();
        activity.adapter.notifyDataSetChanged();
    }

    // removes the bookmark confirmed in the delete dialog
    public static void removeBookmark(BookmarksActivity activity, int pos) {
        // The list may have changed while the confirmation dialog was open.
        if (pos >= 0 && pos < activity.appState.bookmarks.size()) {
            activity.appState.bookmarks.remove(pos);
            activity.appState.saveBookmarks();
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The tapped view is not used; the No button only closes the dialog.
     */
    public void clearAll(View v) {
        TwoButtonDialog dlg = new TwoButtonDialog(this);
        Resources r = getResources();
        dlg.setTitle(r.getString(R.string.deleting));
        dlg.setMessage(r.getString(R.string.del_all_bm_query));
        dlg.setYes(r.getString(R.string.yes), new ClearBookmarksListener(this, dlg));
        dlg.setNo(r.getString(R.string.no), new DialogCloseListener(dlg));
        dlg.show();
    }

    // listener for bookmarks delete buttons
    @Override
    public void onClick(View v) {
        // The row position comes from the delete button's id; the range check drops any id that is
        // not a current row.
        int pos = v.getId();
        if (pos >= 0 && pos < appState.bookmarks.size()) {
            TwoButtonDialog dlg = new TwoButtonDialog(this);
            Resources r = getResources();
            dlg.setTitle(r.getString(R.string.deleting));
            dlg.setMessage(r.getString(R.string.del_bm_query, appState.bookmarks.get(pos).name));
            // The position is fixed when the dialog opens, which is why removeBookmark checks it
            // again.
            dlg.setYes(r.getString(R.string.yes), new BookmarkDeleteListener(this, pos, dlg));
            dlg.setNo(r.getString(R.string.no), new DialogCloseListener(dlg));
            dlg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        // The application object is the shared state that holds the bookmarks.
        appState = (ApplicationState) getApplicationContext();
        this.setRequestedOrientation(appState.screenOrientation);
        try {
            ListView bookmarksList = (ListView) findViewById(R.id.bkmList);
            adapter = new BookmarkAdapter(this, appState.bookmarks, this);
            bookmarksList.setAdapter(adapter);
            // Row taps go to onItemClick; the adapter also receives this screen as a listener.
            bookmarksList.setOnItemClickListener(this);
        } catch (Exception e) {
            e.toString();
            ApplicationState.placeholder();
        }
    }

    // returns the tapped bookmark as the chosen place
    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        if (pos >= 0 && pos < appState.bookmarks.size()) {
            MapPoint bm = appState.bookmarks.get(pos);
            Intent result = new Intent();
            // The caller reads the extras "name", "lat" and "lon"; for example, a Home bookmark at
            // 43.25, 76.95 returns those two doubles.
            result.putExtra("name", bm.name);
            result.putExtra("lat", bm.latitude);
            result.putExtra("lon", bm.longitude);
            // The result is set before finish so that it reaches the caller's onActivityResult.
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
