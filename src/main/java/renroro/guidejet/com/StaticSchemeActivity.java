/*
 * Shows the selected route as a vertical scheme of stop labels joined by segment views, and lets
 * the user rename, bookmark or pick the focused stop, flip direction or open StaticMapActivity.
 * Each stop label carries the stop id plus 10000 as its view id, and findFocusedStop turns the
 * focused label back into appState.selectedStop before the menu is prepared and before any action
 * that uses the stop. Starting with a "mode" extra turns on pick mode: the next button and pick
 * item show, the map item hides, and next() returns RESULT_OK when a stop is focused. renameStop
 * writes a new name into the route, the stop-name map and a server report, then saves.
 */
package renroro.guidejet.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.EditTextDialog;
import unnamed.LanguageReloadActivity;
import unnamed.MapPoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import unnamed.RouteDetails;
import unnamed.SchemeDialogCloseListener;
import unnamed.SegmentToggleView;
import unnamed.StaticSchemeSaveListener;
import unnamed.StopLabelView;
import unnamed.Stop;

public class StaticSchemeActivity extends LanguageReloadActivity
{
	private ApplicationState appState = null;
	/**
	 * True in pick mode, that is, when the launching intent has a "mode" extra.
	 */
	private boolean showNextButton = false;

	/**
	 * Renames the selected stop, copies the name into the stored route (if the route is tracked)
	 * and the stop name map, reports it, saves, then redraws. Empty or null names are ignored.
	 */
	public static void renameStop(StaticSchemeActivity wnd, String name)
	{
		try
		{
			if(name != null && name.length() > 0 && wnd.appState.selectedStop != null)
			{
				wnd.appState.selectedStop.name = name;

				// The stored copy in routes is updated only when its key exists. It is searched by
				// stop id in the current direction only, and only the first match is renamed.
				if(wnd.appState.selectedRoute != null &&
				   wnd.appState.routes.indexOfKey(wnd.appState.selectedRoute.routeId) >= 0)
				{
					RouteDetails route = (RouteDetails)wnd.appState.routes.get(wnd.appState.selectedRoute.routeId);
					if(wnd.appState.selectedRoute.forward)
					{
						for(int i = 0; i < route.forwardStops.size(); i++)
						{
							if(((Stop)route.forwardStops.get(i)).id == wnd.appState.selectedStop.id)
							{
								((Stop)((RouteDetails)wnd.appState.routes.get(wnd.appState.selectedRoute.routeId)).forwardStops.get(i)).name = name;
								break;
							}
						}
					}
					else
					{
						for(int i = 0; i < route.reverseStops.size(); i++)
						{
							if(((Stop)route.reverseStops.get(i)).id == wnd.appState.selectedStop.id)
							{
								((Stop)((RouteDetails)wnd.appState.routes.get(wnd.appState.selectedRoute.routeId)).reverseStops.get(i)).name = name;
								break;
							}
						}
					}
				}

				// The new name is recorded even when the route is not stored.
				wnd.appState.stopNames.put(wnd.appState.selectedStop.id, wnd.appState.selectedStop.name);
				wnd.appState.serverSync.sendReport(
						ApplicationState.cityName,
						wnd.appState.selectedStop.id,
						wnd.appState.selectedStop.name
				);
				wnd.appState.saveRoutes();
				wnd.appState.saveSettings();

				// Redraws from appState.selectedRoute so the labels show the change.
				wnd.refreshRoute();
			}
		}
		catch(Exception e)
		{
			e.toString();
			wnd.handleError();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.static_scheme);
		appState = (ApplicationState)getApplicationContext();

		Intent intent = getIntent();
		// Only the presence of the extra matters; its value is never read.
		showNextButton = intent.hasExtra("mode");

		// With no route or no forward stops, the method returns early. The scheme then stays empty
		// and the next button keeps its layout default.
		if(appState.selectedRoute == null || appState.selectedRoute.forwardStops.isEmpty())
			return;

		try
		{
			setRequestedOrientation(appState.screenOrientation);

			refreshRoute();

			View titleBarMenu = findViewById(R.id.titleBarMenu);
			titleBarMenu.setVisibility(View.VISIBLE);

			Button nextBtn = (Button)findViewById(R.id.nextBtn);
			if(showNextButton) nextBtn.setVisibility(View.VISIBLE);
			else nextBtn.setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.static_scheme_menu, menu);
		return true;
	}

	/**
	 * Rebuilds the scheme from scratch for the route's current direction and sets the end names
	 * and the direction arrow.
	 */
	private void displayRoute(RouteDetails route)
	{
		try
		{
			TextView routeNum = (TextView)findViewById(R.id.routeName);
			TextView endStopName1 = (TextView)findViewById(R.id.endStopName1);
			TextView endStopName2 = (TextView)findViewById(R.id.endStopName2);

			routeNum.setText(route.routeName);

			LinearLayout layout = (LinearLayout)findViewById(R.id.scheme);
			if(layout != null)
			{
				layout.removeAllViews();
				// Stop labels get id 10000 + stop id and segments get 20000 + stop id, which
				// findFocusedStop relies on.
				if(route.forward)
				{
					ArrayList<Stop> stops = route.forwardStops;
					if(stops.size() > 0)
					{
						endStopName2.setText(((Stop)stops.get(0)).name);
						endStopName1.setText(((Stop)stops.get(stops.size()-1)).name);
						for(int i = 0; i < stops.size(); i++)
						{
							Stop s = (Stop)stops.get(i);
							// Inserting at index 0 reverses the order. For forward stops A, B, C,
							// the views from top to bottom are C, segment A... no wait, they are
							// C, segment B, B, segment A, A.
							layout.addView(new StopLabelView(this, 10000+s.id, s.name, 0), 0);
							if(i < stops.size()-1)
								layout.addView(new SegmentToggleView(this, 20000+s.id, 0), 0);
						}
					}
				}
				else
				{
					ArrayList<Stop> stops = route.reverseStops;
					if(stops.size() > 0)
					{
						endStopName2.setText(((Stop)stops.get(0)).name);
						endStopName1.setText(((Stop)stops.get(stops.size()-1)).name);
						// Appending from the last stop down gives the same layout, with the last
						// stop on top: for X, Y, Z the order is Z, segment Z, Y, segment Y, X.
						for(int i = stops.size()-1; i >= 0; i--)
						{
							Stop s = (Stop)stops.get(i);
							layout.addView(new StopLabelView(this, 10000+s.id, s.name, 0));
							if(i > 0) layout.addView(new SegmentToggleView(this, 20000+s.id, 0));
						}
					}
				}

				// Variant 1 and 2 have their own arrows and any other value uses the bus arrow; up
				// is used for forward and down for reverse.
				final ImageView arrImg = (ImageView)findViewById(R.id.arrImg);
				if(arrImg != null)
				{
					if(route.forward)
					{
						if(route.variant == 1)
							arrImg.setImageResource(R.drawable.trl_up);
						else if(route.variant == 2)
							arrImg.setImageResource(R.drawable.trm_up);
						else
							arrImg.setImageResource(R.drawable.bus_up);
					}
					else
					{
						if(route.variant == 1)
							arrImg.setImageResource(R.drawable.trl_dn);
						else if(route.variant == 2)
							arrImg.setImageResource(R.drawable.trm_dn);
						else
							arrImg.setImageResource(R.drawable.bus_dn);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	/**
	 * Does nothing when no route is selected.
	 */
	private void refreshRoute()
	{
		if(appState.selectedRoute != null)
			displayRoute(appState.selectedRoute);
	}

	/**
	 * Clears appState.selectedStop first, so it stays null when nothing is focused or the focus is
	 * on a segment. For example, focused id 10042 looks up stop 42 in the current direction. Only
	 * positive stop ids are looked up.
	 */
	private void findFocusedStop()
	{
		if(appState.selectedRoute == null)
			return;

		appState.selectedStop = null;
		LinearLayout layout = (LinearLayout)findViewById(R.id.scheme);
		View focView = layout.findFocus();
		if(focView != null && focView instanceof StopLabelView)
		{
			int n = focView.getId()-10000;
			if(n > 0)
			{
				if(appState.selectedRoute.forward)
				{
					for(int i = 0; i < appState.selectedRoute.forwardStops.size(); i++)
						if(((Stop)appState.selectedRoute.forwardStops.get(i)).id == n)
						{
							appState.selectedStop = (Stop)appState.selectedRoute.forwardStops.get(i);
							break;
						}
				}
				else
				{
					for(int i = 0; i < appState.selectedRoute.reverseStops.size(); i++)
						if(((Stop)appState.selectedRoute.reverseStops.get(i)).id == n)
						{
							appState.selectedStop = (Stop)appState.selectedRoute.reverseStops.get(i);
							break;
						}
				}
			}
		}
	}

	private void handleError()
	{
		ApplicationState.placeholder();
	}

	/**
	 * When Play services are available, the focused stop is stored first, so StaticMapActivity's
	 * drawRoute can select it. Otherwise the Play services error dialog is shown, or a plain
	 * message if none is offered.
	 */
	private void displayMap()
	{
		int ok = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if(ok == ConnectionResult.SUCCESS)
		{
			findFocusedStop();

			Intent mapIntent = new Intent(this, StaticMapActivity.class);
			startActivity(mapIntent);
		}
		else
		{
			Dialog alert = GooglePlayServicesUtil.getErrorDialog(ok, this);
			if(alert != null)
				alert.show();
			else
				ApplicationState.showMessageDialog(this, R.string.error, R.string.no_google_play_services);
		}
	}

	/**
	 * The title bar button opens the same options menu.
	 */
	public void callOptionsMenu(View button)
	{
		openOptionsMenu();
	}

	/**
	 * The flag is shared, so a map opened later draws the same direction.
	 */
	public void changeDir(View button)
	{
		if(appState.selectedRoute != null)
		{
			appState.selectedRoute.forward = !appState.selectedRoute.forward;
			displayRoute(appState.selectedRoute);
		}
	}

	/**
	 * Without a focused stop, the activity finishes with the default result, RESULT_CANCELED.
	 */
	public void next(View button)
	{
		findFocusedStop();
		if(appState.selectedStop != null)
			setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.write_name:
			{
				EditTextDialog dialog = new EditTextDialog(this);
				dialog.setTitle(getResources().getString(R.string.stop_name));
				// The save listener gets this activity and the dialog.
				dialog.setYesListener(new StaticSchemeSaveListener(this, dialog));
				dialog.setNoListener(new SchemeDialogCloseListener(dialog));
				dialog.show();
			}
			return true;

		case R.id.chg_dir:
			// The button handlers do not read their View, so null is passed.
			changeDir(null);
			return true;

		case R.id.add_bkm:
			// Focus may have moved since the menu was prepared, so it is read again.
			findFocusedStop();
			if(appState.selectedStop != null)
				appState.showBookmarkDialog(this, new MapPoint(
						appState.selectedStop.name,
						appState.selectedStop.latitude,
						appState.selectedStop.longitude,
						appState.selectedStop.id
				));
			return true;

		case R.id.view_map:
			displayMap();
			return true;

		case R.id.pick_stp:
			next(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu opens, so item visibility follows the current focus.
		findFocusedStop();

		MenuItem miName = menu.findItem(R.id.write_name);
		if(miName != null)
		{
			if(appState.selectedRoute != null && appState.selectedStop != null)
				miName.setVisible(appState.selectedStop.name.equals(getResources().getString(R.string.unknown_stop)));
			else miName.setVisible(false);
		}

		MenuItem miAddBkm = menu.findItem(R.id.add_bkm);
		if(miAddBkm != null)
		{
			if(appState.selectedStop != null)
				miAddBkm.setVisible(appState.compareBookmark(new MapPoint(
						appState.selectedStop.name,
						appState.selectedStop.latitude,
						appState.selectedStop.longitude,
						appState.selectedStop.id
				)) == 0);
			else miAddBkm.setVisible(false);
		}

		MenuItem miMap = menu.findItem(R.id.view_map);
		if(miMap != null)
			miMap.setVisible(!showNextButton);

		MenuItem miStop = menu.findItem(R.id.pick_stp);
		if(miStop != null)
		{
			if(appState.selectedStop != null)
				miStop.setVisible(showNextButton);
			else miStop.setVisible(false);
		}

		return true;
	}
}
