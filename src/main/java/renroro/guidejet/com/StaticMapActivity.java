/*
 * Shows the selected route from the shared ApplicationState on a Google map and lets the user step
 * through its stops. drawRoute draws the shape of the current direction as a polyline and adds a
 * marker and a ground overlay for each stop of that direction, then fits the camera to the stops.
 * stopMarkers and stopOverlays are filled in stop order, so the single index selectedIndex
 * addresses a stop, its marker and its overlay; nextStop, prevStop and onMarkerClick move that
 * index. Location updates start in onResume and stop in onPause, and each fix places or moves one
 * separate location marker. flipDirection and changeDir() flip the direction, clear the map and
 * draw again.
 */
package renroro.guidejet.com;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.PopupCloseListener;
import unnamed.RouteChangeCallback;
import unnamed.ShapePoint;
import unnamed.Stop;
import unnamed.StaticMapCloseListener;
import unnamed.TwoButtonDialog;

public class StaticMapActivity extends BaseActivity implements RouteChangeCallback, OnCameraChangeListener, OnMarkerClickListener
{
	private GoogleMap map = null;
	private ApplicationState appState = null;
	/**
	 * minZoom is the floor checked by zoomOut; overlayWidth is the starting overlay width in
	 * metres; lastZoom holds the last zoom seen by onCameraChange, so overlays are resized only
	 * when the zoom changes.
	 */
	private float minZoom = 10.0f, overlayWidth = 50.0f, lastZoom = 0;
	/**
	 * Index into stopMarkers, stopOverlays and the current direction's stop list; -1 means nothing
	 * is chosen yet, and drawRoute then picks a stop.
	 */
	private int selectedIndex = -1;
	/**
	 * Stays null until the first location fix, and again after changeDir clears the map.
	 */
	private Marker myLocationMarker = null;
	/**
	 * Parallel to stopOverlays: entry i of each belongs to stop i of the drawn direction.
	 */
	private ArrayList stopMarkers = new ArrayList();
	private ArrayList stopOverlays = new ArrayList();
	/**
	 * Grows stop by stop in drawRoute and is used to fit the camera.
	 */
	private LatLngBounds routeBounds = null;

	/**
	 * Static entry so an object holding this activity can reach the private changeDir.
	 */
	public static void flipDirection(StaticMapActivity wnd) { wnd.changeDir(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.static_map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		appState = (ApplicationState)getApplicationContext();
		setRequestedOrientation(appState.screenOrientation);

		drawRoute();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops updates only if they are running, so none arrive while the activity is hidden.
		if(appState.locationUpdatesActive)
			appState.stopLocationUpdates();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts updates only when none are running and the user allows location; if the device
		// provider is off, a dialog asks for it.
		if(!appState.locationUpdatesActive && appState.useLocation)
		{
			appState.setUpdateListener(this);
			appState.startLocationUpdates();
			if(!appState.isLocationEnabled())
				ApplicationState.showLocationQueryDialog(this);
		}
	}

	/**
	 * Gets the map once and draws the current direction on it. It adds to whatever is already on
	 * the map, so changeDir clears the map first. Nothing is drawn unless both shapes are
	 * non-empty, and a null map finishes the activity.
	 */
	private void drawRoute()
	{
		try
		{
			if(map == null)
				map = ((SupportMapFragment)fragmentManager.findFragmentById(R.id.map)).getMap();

			if(map != null)
			{
				map.getUiSettings().applyDefaults();
				map.setOnMarkerClickListener(this);
				map.setOnCameraChangeListener(this);

				if(appState.selectedRoute != null &&
				   !appState.selectedRoute.forwardShape.isEmpty() &&
				   !appState.selectedRoute.reverseShape.isEmpty())
				{
					TextView routeName = (TextView)findViewById(R.id.routeName);
					if(routeName != null)
					{
						String head = "";
						// Variants 0 and 1 have their own prefix; any other value falls through to
						// the tram prefix.
						if(appState.selectedRoute.variant == 0)
							head = getResources().getString(R.string.bus_number);
						else if(appState.selectedRoute.variant == 1)
							head = getResources().getString(R.string.trol_number);
						else
							head = getResources().getString(R.string.tram_number);
						routeName.setText(head+appState.selectedRoute.routeName);
					}

					TextView routeDir = (TextView)findViewById(R.id.direction);
					if(routeDir != null)
					{
						// The reverse direction swaps the end names, so the label always reads
						// from where travel starts.
						if(appState.selectedRoute.forward)
							routeDir.setText(appState.selectedRoute.startStopName+" - "+appState.selectedRoute.endStopName);
						else
							routeDir.setText(appState.selectedRoute.endStopName+" - "+appState.selectedRoute.startStopName);
					}

					try
					{
						// Emptied so that list indices restart at 0 and match the stop list being
						// drawn.
						stopMarkers.clear();
						stopOverlays.clear();

						// Determine the stop around which to bound the whole route
						Stop fs = (Stop)appState.selectedRoute.forwardStops.get(appState.selectedRoute.forwardStops.size()-1);
						LatLng ll = new LatLng(fs.latitude, fs.longitude);
						// The bounds start as a zero-size box on the last forward stop, whichever
						// direction is drawn. If forwardStops is empty, get(-1) throws and the
						// catch below handles it.
						routeBounds = new LatLngBounds(ll, ll);

						if(appState.selectedRoute.forward)
						{
							PolylineOptions polyLineOptions = new PolylineOptions();
							for(int i = 0; i < appState.selectedRoute.forwardShape.size(); i++)
							{
								ShapePoint p = (ShapePoint)appState.selectedRoute.forwardShape.get(i);
								// LatLng takes latitude first, so pointY is passed as the latitude
								// and pointX as the longitude.
								polyLineOptions.add(new LatLng(p.pointY, p.pointX));
							}

							map.addPolyline(polyLineOptions.a_3().color(getResources().getColor(R.color.blue)));

							for(int i = 0; i < appState.selectedRoute.forwardStops.size(); i++)
							{
								Stop s = (Stop)appState.selectedRoute.forwardStops.get(i);
								LatLng stopLL = new LatLng(s.latitude, s.longitude);
								// including returns a new bounds object, so the result must be
								// assigned back.
								routeBounds = routeBounds.including(stopLL);

								Marker marker = map.addMarker(new MarkerOptions()
										.position(stopLL).title(s.name).a_6().icon(BitmapDescriptorFactory.fromResource(R.drawable.st_t)));

								GroundOverlay overlay = null;
								// Only the direction's control stop gets the st_c image; every
								// other stop gets st_n. All markers share one icon.
								if(s.id == appState.selectedRoute.forwardControlStopId)
									overlay = map.addGroundOverlay(new GroundOverlayOptions()
											.position(stopLL, overlayWidth).a_5().b_2().image(BitmapDescriptorFactory.fromResource(R.drawable.st_c)));
								else
									overlay = map.addGroundOverlay(new GroundOverlayOptions()
											.position(stopLL, overlayWidth).a_5().b_2().image(BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
								// Both lists are appended together so they stay parallel to the
								// stop index i.
								stopOverlays.add(overlay);
								stopMarkers.add(marker);

								// Only the first matching stop is taken, and only while no index
								// is set yet, so an index kept by changeDir wins over
								// appState.selectedStop.
								if(selectedIndex < 0 && appState.selectedStop != null && appState.selectedStop.id == s.id)
									selectedIndex = i;
							}
						}
						else
						{
							PolylineOptions polyLineOptions = new PolylineOptions();
							for(int i = 0; i < appState.selectedRoute.reverseShape.size(); i++)
							{
								ShapePoint p = (ShapePoint)appState.selectedRoute.reverseShape.get(i);
								polyLineOptions.add(new LatLng(p.pointY, p.pointX));
							}

							map.addPolyline(polyLineOptions.a_3().color(getResources().getColor(R.color.blue)));

							for(int i = 0; i < appState.selectedRoute.reverseStops.size(); i++)
							{
								Stop s = (Stop)appState.selectedRoute.reverseStops.get(i);
								LatLng stopLL = new LatLng(s.latitude, s.longitude);
								routeBounds = routeBounds.including(stopLL);

								Marker marker = map.addMarker(new MarkerOptions()
										.position(stopLL).title(s.name).a_6().icon(BitmapDescriptorFactory.fromResource(R.drawable.st_t)));

								GroundOverlay overlay = null;
								if(s.id == appState.selectedRoute.reverseControlStopId)
									overlay = map.addGroundOverlay(new GroundOverlayOptions()
											.position(stopLL, overlayWidth).a_5().b_2().image(BitmapDescriptorFactory.fromResource(R.drawable.st_c)));
								else
									overlay = map.addGroundOverlay(new GroundOverlayOptions()
											.position(stopLL, overlayWidth).a_5().b_2().image(BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
								stopOverlays.add(overlay);
								stopMarkers.add(marker);

								if(selectedIndex < 0 && appState.selectedStop != null && appState.selectedStop.id == s.id)
									selectedIndex = i;
							}
						}
					}
					catch(Exception e)
					{
						// Catching here still lets the code below set the selected stop and move
						// the camera.
						e.toString();
						handleError();
					}

					if(appState.selectedRoute.forward)
					{
						// The default is the first stop when going forward and the last stop of
						// reverseStops when going in reverse.
						if(selectedIndex < 0)
							selectedIndex = 0;
						appState.selectedStop = appState.selectedRoute.forwardStops.get(selectedIndex);
					}
					else
					{
						if(selectedIndex < 0)
							selectedIndex = appState.selectedRoute.reverseStops.size()-1;
						appState.selectedStop = appState.selectedRoute.reverseStops.get(selectedIndex);
					}

					// Now make sure the route's geometry is visible as a whole
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds,
							appState.getScreenWidth(), appState.getScreenHeight()-100));

					((Marker)stopMarkers.get(selectedIndex)).showInfoWindow();
				}
			}
			else finish();
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	/**
	 * Flips the shared direction flag and relabels the header. Because selectedIndex is then
	 * usually non-negative, drawRoute keeps it instead of matching appState.selectedStop.
	 */
	private void changeDir()
	{
		try
		{
			appState.selectedRoute.forward = !appState.selectedRoute.forward;
			ArrayList<Stop> stops = null;

			if(appState.selectedRoute.forward)
				stops = appState.selectedRoute.forwardStops;
			else stops = appState.selectedRoute.reverseStops;

			TextView routeDir = (TextView)findViewById(R.id.direction);
			if(routeDir != null)
			{
				if(appState.selectedRoute.forward)
					routeDir.setText(appState.selectedRoute.startStopName+" -> "+appState.selectedRoute.endStopName);
				else
					routeDir.setText(appState.selectedRoute.endStopName+" -> "+appState.selectedRoute.startStopName);
			}

			// Clamps the index into the new list. For example, index 7 with a 5-stop list becomes
			// 4.
			if(selectedIndex < 0)
				selectedIndex = 0;
			else if(selectedIndex >= stops.size())
				selectedIndex = stops.size()-1;

			// Clearing removes the old polyline, markers and overlays before drawRoute adds the
			// new ones; the location marker goes too, so the next fix adds it again.
			map.clear();
			myLocationMarker = null;
			drawRoute();
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	/**
	 * Every catch block in this class ends here.
	 */
	private void handleError()
	{
		ApplicationState.placeholder();
	}

	/**
	 * Adds the marker on the first fix and then only moves it, so there is never more than one
	 * location marker. Updates are ignored until both the map and the location exist.
	 */
	@Override
	public final void onLocationUpdated()
	{
		if(map != null && appState.currentLocation != null)
		{
			if(myLocationMarker == null)
				myLocationMarker = map.addMarker(new MarkerOptions()
						.position(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude))
						.a_6().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_mylocation_3))
						.title(getResources().getString(R.string.curr_location)));
			else
				myLocationMarker.setPosition(
						new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude));
		}
	}

	/**
	 * Reacts only to changes in zoom; pans with the same zoom leave the overlays alone.
	 */
	@Override
	public final void onCameraChange(CameraPosition pos)
	{
		if(lastZoom != pos.zoom)
		{
			lastZoom = pos.zoom;
			// A zoom of 0 is skipped.
			if(lastZoom > 0)
			{
				VisibleRegion region = map.getProjection().getVisibleRegion();
				float f[] = new float[1];
				// Measures the distance in metres between two points of the visible region.
				Location.distanceBetween(
						region.a_2.latitude, region.a_2.longitude,
						region.b.latitude, region.b.longitude, f);
				// Each overlay width is one twentieth of that distance. For example, 4000 m gives
				// 200 m, so the overlays cover about the same share of the screen at any zoom.
				float pix = f[0]/20.0f;

				for(int i = 0; i < stopOverlays.size(); i++)
					((GroundOverlay)stopOverlays.get(i)).setDimensions(pix);
			}
		}
	}

	@Override
	public final boolean onMarkerClick(Marker m)
	{
		// The location marker is not in stopMarkers, so indexOf returns -1 and the selection stays
		// as it is.
		int n = stopMarkers.indexOf(m);
		if(n >= 0) selectedIndex = n;
		// Returning false keeps the map's default click handling, which shows the info window.
		return false;
	}

	/**
	 * Asks for confirmation before a direction change. The yes listener gets this activity and the
	 * dialog; the no listener gets only the dialog.
	 */
	public void changeDir(View button)
	{
		try
		{
			TwoButtonDialog dialog = new TwoButtonDialog(this);
			Resources res = getResources();
			dialog.setTitle(res.getString(R.string.change_dir));
			dialog.setMessage(res.getString(R.string.change_dir_query));
			dialog.setYes(res.getString(R.string.yes), new StaticMapCloseListener(this, dialog));
			dialog.setNo(res.getString(R.string.no), new PopupCloseListener(dialog));
			dialog.show();
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	/**
	 * Going forward, the index moves up and wraps to 0. In reverse it moves down and wraps to the
	 * last stop: with 5 stops, index 0 becomes 4.
	 */
	public void nextStop(View button)
	{
		try
		{
			ArrayList<Stop> stops = null;
			if(appState.selectedRoute.forward)
			{
				stops = appState.selectedRoute.forwardStops;
				if(++selectedIndex >= stops.size())
					selectedIndex = 0;
			}
			else
			{
				stops = appState.selectedRoute.reverseStops;
				if(--selectedIndex < 0)
					selectedIndex = stops.size()-1;
			}

			// Both lists are indexed the same way, so the stop and its marker match.
			Stop s = stops.get(selectedIndex);
			map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(s.latitude, s.longitude)));
			((Marker)stopMarkers.get(selectedIndex)).showInfoWindow();
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	/**
	 * Mirror of nextStop: going forward moves down and wraps to the last stop, and in reverse
	 * moves up and wraps to 0.
	 */
	public void prevStop(View button)
	{
		try
		{
			ArrayList<Stop> stops = null;
			if(appState.selectedRoute.forward)
			{
				stops = appState.selectedRoute.forwardStops;
				if(--selectedIndex < 0)
					selectedIndex = stops.size()-1;
			}
			else
			{
				stops = appState.selectedRoute.reverseStops;
				if(++selectedIndex >= stops.size())
					selectedIndex = 0;
			}

			Stop s = stops.get(selectedIndex);
			map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(s.latitude, s.longitude)));
			((Marker)stopMarkers.get(selectedIndex)).showInfoWindow();
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	public void zoomIn(View button)
	{
		try
		{
			// There is no upper limit here.
			map.moveCamera(CameraUpdateFactory.zoomIn());
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}

	public void zoomOut(View button)
	{
		try
		{
			// The check runs before the step. For example, zoom 10.5 is allowed down to 9.5, after
			// which zoomOut does nothing.
			if(map.getCameraPosition().zoom > minZoom)
				map.moveCamera(CameraUpdateFactory.zoomOut());
		}
		catch(Exception e)
		{
			e.toString();
			handleError();
		}
	}
}
