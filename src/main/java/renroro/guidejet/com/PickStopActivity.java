/*
 * Lists the saved bookmarks and leads from a chosen stop to the schedule screen. A bookmark with a
 * nonzero id is copied into appState.selectedStop and ScheduleActivity starts at once. A bookmark
 * with id 0 becomes appState.currentLocation and opens the stop map, so a stop near it can be
 * chosen. A RESULT_OK from the stop map or the route scheme flow also opens the schedule. Delete
 * buttons ask for confirmation in a two-button dialog whose yes button gets a
 * PickStopSelectListener holding the position.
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
import unnamed.PickStopDialogCloseListener;
import unnamed.LanguageReloadActivity;
import unnamed.MapPoint;
import unnamed.PickStopSelectListener;
import unnamed.Stop;
import unnamed.TwoButtonDialog;

public class PickStopActivity extends LanguageReloadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ApplicationState appState = null;
    private BookmarkAdapter adapter;

    // removes the bookmark confirmed in the delete dialog
    public static void deleteBookmark(PickStopActivity activity, int pos) {
        try {
            // Positions outside the current list are ignored. After a removal the list is saved
            // and the adapter notified, so the row disappears from the screen.
            if (pos >= 0 && pos < activity.appState.bookmarks.size()) {
                activity.appState.bookmarks.remove(pos);
                activity.appState.saveBookmarks();
                activity.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.toString();
            activity.resetState();
        }
    }

    private void resetState() {
        ApplicationState.placeholder();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, since pickFromMap and pickFromScheme both use 0.
        // PickStopMapActivity sets appState.selectedStop before it returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(PickStopActivity.this, ScheduleActivity.class));
        }
    }

    // listener for bookmarks delete buttons
    @Override
    public void onClick(View v) {
        // The delete button's view id is used as the bookmark's index; ids outside the list are
        // ignored.
        int pos = v.getId();
        if (pos >= 0 && pos < appState.bookmarks.size()) {
            String bname = ((MapPoint) appState.bookmarks.get(pos)).name;
            TwoButtonDialog dlg = new TwoButtonDialog(PickStopActivity.this);
            Resources r = getResources();
            dlg.setTitle(r.getString(R.string.deleting));
            dlg.setMessage(r.getString(R.string.del_bm_query, bname));
            dlg.setYes(r.getString(R.string.yes), new PickStopSelectListener(this, pos, dlg));
            dlg.setNo(r.getString(R.string.no), new PickStopDialogCloseListener(dlg));
            dlg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_panel_stop);
        appState = (ApplicationState) getApplicationContext();
        this.setRequestedOrientation(appState.screenOrientation);
        try {
            ListView busesList = (ListView) findViewById(R.id.bkmList);
            adapter = new BookmarkAdapter(this, appState.bookmarks, this);
            busesList.setAdapter(adapter);
            busesList.setOnItemClickListener(this);
        } catch (Exception e) {
            e.toString();
            resetState();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
        if (pos >= 0 && pos < appState.bookmarks.size()) {
            MapPoint bm = (MapPoint) appState.bookmarks.get(pos);
            // Id 0 marks a bookmark that is not a stop. It becomes currentLocation, and the stop
            // map opened by pickFromMap centers on it and loads stops around it. Any other id is
            // copied field by field into a new Stop, which the schedule screen reads from
            // selectedStop.
            if (bm.id == 0) {
                appState.currentLocation = bm;
                pickFromMap(null);
            } else {
                appState.selectedStop = new Stop();
                appState.selectedStop.id = bm.id;
                appState.selectedStop.name = bm.name;
                appState.selectedStop.longitude = bm.longitude;
                appState.selectedStop.latitude = bm.latitude;
                startActivity(new Intent(PickStopActivity.this, ScheduleActivity.class));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates restart on every resume; the stop map stops them once it has a
        // location.
        appState.startLocationUpdates();
    }

    public void pickFromMap(View v) {
        Intent launcher = new Intent(this, PickStopMapActivity.class);
        startActivityForResult(launcher, 0);
    }
    
    public void pickFromScheme(View v) {
        Intent launcher = new Intent(this, RoutesActivity.class);
        // MODE_PICK_STOP makes a tap on a route open its scheme instead of adding the route.
        launcher.putExtra("mode", ApplicationState.MODE_PICK_STOP);
        startActivityForResult(launcher, 0);
    }
}
