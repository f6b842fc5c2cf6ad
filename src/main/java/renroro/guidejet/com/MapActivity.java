/*
 * Shows the stored transit routes on a Google map and keeps vehicle positions on it current. Route
 * data, the selected route and stop, and the vehicle cache are kept in the shared
 * ApplicationState. populateRouteRadios turns the routes into a radio group whose view ids are
 * route ids plus 200. Checking a radio leads to drawRoutes, which draws one polyline per route
 * plus stop markers and ground overlays for the selected route's current direction. A JSON
 * response given to checkToken updates vehicleCache, and refreshMarkers turns that cache into
 * vehicle icons drawn relative to the map bearing. onCreate loads bitmaps and draws the first
 * view; onResume starts the receiver, timers, location updates and a SchemeLoadTask; onPause stops
 * them and saves changed routes.
 */
package renroro.guidejet.com;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MessageReceiver;
import unnamed.AddAllConfirmListener;
import unnamed.AddAllCancelListener;
import unnamed.WriteNameConfirmListener;
import unnamed.WriteNameCancelListener;
import unnamed.ClearMapDialogListener;
import unnamed.DismissMapDialogListener;
import unnamed.StoreRouteListener;
import unnamed.DiscardRouteListener;
import unnamed.ChangeAllConfirmListener;
import unnamed.ChangeAllCancelListener;
import unnamed.RemoveAllConfirmListener;
import unnamed.RemoveAllCancelListener;
import unnamed.SchemeLoadTask;
import unnamed.VehicleInfo;
import unnamed.TwoButtonDialog;
import unnamed.EditTextDialog;
import unnamed.RouteChangeCallback;
import unnamed.TokenProvider;
import unnamed.MapPoint;
import unnamed.NearbyStopResult;
import unnamed.ShapePoint;
import unnamed.RouteDetails;
import unnamed.Stop;
import unnamed.BaseActivity;

public class MapActivity extends BaseActivity 
	implements RadioGroup.OnCheckedChangeListener, RouteChangeCallback, TokenProvider, 
			   OnCameraChangeListener, OnMarkerClickListener
{
    /**
     * Fetched lazily by drawRoutes from the map fragment; if the fragment yields no map it stays
     * null and drawRoutes finishes the activity.
     */
    private GoogleMap googleMap = null;
    /**
     * The application context cast to ApplicationState in onCreate; it holds the routes, the
     * selections and vehicleCache that this screen reads and changes.
     */
    private ApplicationState appState = null;
    /**
     * zoomOut only steps out while the camera zoom is above this value, so the view never zooms
     * out below about level 9.
     */
    private float zoomLimit = 10.0f;
    /**
     * Width passed to the ground overlay of the control stop, which keeps the image's aspect
     * ratio; ordinary stops use the square stopOverlaySize instead.
     */
    private float stopIconSize = 50.0f;
    /**
     * Last camera zoom and bearing seen by onCameraChange, so overlay resizing and marker
     * rebuilding run only when the value really changes.
     */
    private float lastZoom = 0.0f;
    private float lastBearing = 0.0f;
    /**
     * Index into the current direction's stop list and into stopMarkers; -1 until drawRoutes or
     * onMarkerClick sets it.
     */
    private int selectedStopIndex = -1;
    /**
     * Set to null whenever the map is cleared, so onLocationUpdated knows it has to add a new
     * marker instead of moving a removed one.
     */
    private Marker myLocationMarker = null;
    /**
     * Stop markers of the selected route in stop-list order, with null for stops that have no
     * coordinates.
     */
    private ArrayList<Marker> stopMarkers = new ArrayList<Marker>();
    /**
     * Ground overlays of the located stops only, so unlike stopMarkers this list is not
     * index-aligned with the stop list.
     */
    private ArrayList<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
    /**
     * Vehicle markers currently on the map; refreshMarkers removes and rebuilds all of them.
     */
    private ArrayList<Marker> markerList = new ArrayList<Marker>();
    /**
     * Scratch slot that buildVehicleIcon sets to the bus, trolleybus or tram bitmap for the
     * vehicle being drawn.
     */
    private Bitmap currentIcon = null;
    private Bitmap busIcon = null;
    private Bitmap tramIcon = null;
    private Bitmap trolleybusIcon = null;
    private Bitmap[] directionBackgrounds = null;
    private Bitmap[] directionArrows = null;
    /**
     * Gray paint with a matching lighting filter, used for routes without their own paint and for
     * the arrow of a vehicle that is not moving.
     */
    private Paint defaultPaint = null;
    /**
     * Fills the rectangle behind a vehicle's name label.
     */
    private Paint whitePaint = null;
    private float density = 1.0f;
    /**
     * Icon sizes and offsets in pixels; these defaults match a density of 1 and onCreate rescales
     * them by the real density.
     */
    private int iconWidth = 60;
    private int iconHeight = 60;
    private int iconOffsetX = 21;
    private int iconOffsetY = 17;
    private int stopOverlaySize = 60;
    /**
     * Grown stop by stop only when drawRoutes runs with focus, then used to fit the camera to the
     * selected route.
     */
    private LatLngBounds routeBounds = null;
    /**
     * Route ids joined by underscores, built by populateRouteRadios and returned by getToken; for
     * example routes 3, 5 and 9 with route 5 flagged as selectedRouteId give "3_9_5".
     */
    private String routeIds = "";
    /**
     * Whether stop overlays are currently shown, so hiding them on zoom-out runs once per crossing
     * of the zoom threshold.
     */
    private boolean overlaysVisible = true;
    /**
     * Set when routes or stops change; onPause saves the routes and clears it, and the store_route
     * menu item clears it after saving.
     */
    private boolean routeDirty = false;
    /**
     * While true, the Back key is passed to the base class instead of being handled here; the
     * dialog listeners reset it through clearDialogFlag.
     */
    private boolean dialogShowing = false;
    /**
     * Set when resource loading or drawing throws; onResume then shows an error and switches to
     * the scheme view instead of starting updates.
     */
    private boolean loadFailed = false;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across resume and pause.
     */
    private boolean receiverRegistered = false;
    
    /**
     * Marker icon for stops, overlay image for ordinary stops and overlay image for the control
     * stop, all loaded in onCreate.
     */
    private BitmapDescriptor stopIconDescriptor = null;
    private BitmapDescriptor stopDescriptor = null;
    private BitmapDescriptor schemeDescriptor = null;

    /**
     * Registered in onResume for the "renroro.guidejet.com.message" action and unregistered in
     * onPause.
     */
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);

    /**
     * Builds one radio button for a route; its id is routeId + 200, the offset that
     * onCheckedChanged subtracts and rg.check adds, so route 7 gets view id 207.
     */
    private RadioButton createRadioButton(RouteDetails route)
    {
    	Resources res = getResources();
    	RadioButton rb = new RadioButton(this);

    	if (route.paint != null)
    	{
            // MULTIPLY multiplies the drawable's pixels by the route colour, tinting the button
            // image in that colour.
            Drawable d = res.getDrawable(R.drawable.radiobutton2);

	    	d.setColorFilter(route.paint.getColor(), PorterDuff.Mode.MULTIPLY);
	        
	        rb.setButtonDrawable(d);
	        rb.setBackgroundColor(res.getColor(R.color.transparent));
    	}

        rb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rb.setTextSize(18);	        
        rb.setTextColor(res.getColor(R.color.text));
        rb.setText(route.routeName + "  ");
        rb.setId(route.routeId + 200);
        
        // Below API 17 the left padding is set from the compound padding minus 10 when that
        // padding is above 10, so 42 becomes 32 while 8 stays 8.
        if (Build.VERSION.SDK_INT < 17)
        {
        	int pad = rb.getCompoundPaddingLeft();
        	
        	if (pad > 10)
        	{
        		pad -= 10;
        	}
        	
        	rb.setPadding(pad, 0, 0, 0);
        }
        
    	return rb;
    }
    
	/**
	 * Returns the underscore-joined ids built by populateRouteRadios; it is an empty string until
	 * that method has run.
	 */
	@Override
	public final String getToken()
	{
		return routeIds;
	}
	
	/**
	 * Composes one vehicle bitmap: a direction background and arrow chosen from the heading
	 * relative to the map bearing, the vehicle-type icon drawn with the route paint, and an
	 * optional name label at the bottom. It returns null when the vehicle's route is not in
	 * appState.routes or when drawing throws.
	 */
	private BitmapDescriptor buildVehicleIcon(VehicleInfo vehicle, int mapBearing)
    {
		try 
		{	
        	// Heading relative to the map: heading 30 on a map turned to bearing 90 gives -60,
        	// which the next step turns into 300.
        	int bearing = vehicle.heading - mapBearing;
        	Paint paint = null;
        	
        	if (bearing < 0) bearing = 360 + bearing;
        	
    		RouteDetails route = appState.routes.get(vehicle.routeId);
        	
        	if (route != null)
        	{
    			// Variant 0 gets the bus icon, 1 the trolleybus icon and any other value the tram
    			// icon.
    			if (route.variant == 0)
                {
                	currentIcon = busIcon;
                }
                else if (route.variant == 1)
                {
                	currentIcon = trolleybusIcon;
                }
                else
                {
                	currentIcon = tramIcon;
                }
    			
    			if (route.paint != null)
    			{
    				paint = route.paint;
    			}
    			else
    			{
    				paint = defaultPaint;
    			}
    			
    			// The direction arrow keeps the route colour only while the vehicle moves
    			Paint arrowPaint = paint;
    			
        		if (vehicle.speed <= 0)
        		{
        			arrowPaint = defaultPaint;
        		}
        		
        		int w = iconWidth;
        		int h = iconHeight;
        		Rect bounds = null;
        		
        		// The label is measured with the route paint, centred when narrower than the icon
        		// and placed in a strip from h - th - 1 to h + 2; with w = 60 and text width 20,
        		// left becomes 20 and right moves 20 pixels further.
        		if (vehicle.name != null && vehicle.name.length() > 0)
        		{
        			bounds = new Rect();
        			
        			paint.getTextBounds(vehicle.name, 0, vehicle.name.length(), bounds);
        			
        			int th = bounds.height();
        			
        			if (bounds.width() < w)
        			{
        				bounds.left = (w - bounds.width()) / 2;
        				bounds.right += bounds.left;
        			}
        			
        			bounds.bottom = h + 2;
        			bounds.top = h - th - 1;
        		}
        		
                Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                
                // A vehicle with no heading and no positive speed gets the plain centre
                // background (slot 8) with no arrow.
                if (vehicle.heading > 0 || vehicle.speed > 0)
                {
                	// Rounds the bearing to one of eight 45-degree sectors: 300 / 45 = 6.67 rounds
                	// to 7 (NW), and 350 / 45 = 7.78 rounds to 8, which % 8 turns into 0 (N).
                	int index = Math.round((float)bearing / (360f/8f)) % 8;

                	// An index outside 0..7 falls back to the plain centre background with no
                	// arrow.
                	if (index >= 0 && index < 8)
                	{
	                	canvas.drawBitmap(directionBackgrounds[index], 0f, 0f, null);
	                	canvas.drawBitmap(directionArrows[index], 0f, 0f, arrowPaint);
                	}
                	else
                	{
                		String m = "getRotatedDescriptor: wrong index! " + String.valueOf(index);
                		reportError();
	                	canvas.drawBitmap(directionBackgrounds[8], 0f, 0f, null);
                	}
                }
                else
                {
                	canvas.drawBitmap(directionBackgrounds[8], 0f, 0f, null);
                }
                	
                // The type icon sits at the scaled offset over the background, drawn with the
                // route paint so its colour filter, if any, applies.
                canvas.drawBitmap(currentIcon, iconOffsetX, iconOffsetY, paint);
                
                if (bounds != null)
                {
                	canvas.drawRect(bounds, whitePaint);
                	// The text baseline is the bitmap's bottom edge, so the label sits on the
                	// white strip drawn just before it.
                	canvas.drawText(vehicle.name, bounds.left, h, paint);
                }

                return BitmapDescriptorFactory.fromBitmap(icon);
        	}
        }
		catch (Exception ex)
		{
		    String m = "getRotatedDescriptor: " + ex.toString();
		    reportError();
		}
		
    	return null;
    }
	
	/**
	 * Removes every vehicle marker and adds one per cached vehicle that has a position, with icons
	 * built for the given map bearing. Called when the camera bearing changes and from clear().
	 */
	private void refreshMarkers(int bearing)
	{
		try 
		{	
    		int n = 0;
    		
    		for (n = 0; n < markerList.size(); n++)
    		{
    			markerList.get(n).remove();
    		}
    		
    		markerList.clear();
    		
    		for(VehicleInfo vehicle: appState.vehicleCache.values())
    		{
    			// A zero latitude or longitude counts as no position, so that vehicle gets no
    			// marker.
    			if (vehicle.latitude != 0 && vehicle.longitude != 0)
    			{
					Marker marker = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(vehicle.latitude, vehicle.longitude))
							.a_6()
							.icon(buildVehicleIcon(vehicle, bearing)));
					
					markerList.add(marker);
    			}
    		}
		}
		catch (Exception ex)
		{
			reportError();
		}
	}

	/**
	 * Rebuilds route graphics from appState: gets the map if needed, removes the previous stop
	 * markers and overlays, adds a polyline per route, then stop markers and overlays for the
	 * selected route, and picks the stop to highlight. With focus it also moves the camera to fit
	 * the selected route's stops. Polylines are not removed here; changeDir, onActivityResult and
	 * clearMapFor clear the whole map before calling it.
	 */
	private void drawRoutes(boolean focus)
	{
		try 
		{
			if (googleMap == null)
			{
		        googleMap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMap();
		        
		        if (googleMap != null)
		        {
		            googleMap.getUiSettings().apply();
		            googleMap.setOnMarkerClickListener(this);
		            googleMap.setOnCameraChangeListener(this);
		        }
			}
			
			if (googleMap == null)
			{
				// Without a map nothing can be drawn, so the activity closes.
				finish();

				return;
			}

			int color = getResources().getColor(R.color.blue);
			RouteDetails route = null;
			ArrayList<Stop> stopList = null;
			ArrayList<ShapePoint> shape = null;
			ShapePoint shp = null;
			Stop stop = null;
			LatLng coordinate = null;
			int stopId = 0;
			PolylineOptions polyLineOptions = null;
			GroundOverlay overlay = null;
			boolean expanded = false;

			// Reset so the selected stop and the bounds are worked out again from the current stop
			// list.
			selectedStopIndex = -1;
			routeBounds = null;
			
			for (int i = 0; i < stopMarkers.size(); i++)
			{
				if (stopMarkers.get(i) != null)
					stopMarkers.get(i).remove();
			}

			int index = 0;

			// The index only advances after a successful remove; a RemoteException is rethrown and
			// reaches the outer catch, which sets loadFailed.
			while (index < overlays.size())
			{
				overlay = overlays.get(index);
				
				try 
				{
					overlay.delegate.remove();
					index++;
				} 
				catch(RemoteException e) 
				{
				    throw new RuntimeRemoteException(e);
				}
			}

			stopMarkers.clear();
			overlays.clear();

	        for (int i = 0; i < appState.routes.size(); i++)
	        {
	        	route = appState.routes.valueAt(i);
	        	// The selected route and the other routes pass different values to a on their
	        	// polyline options.
	        	expanded = (appState.selectedRoute != null && appState.selectedRoute.routeId == route.routeId);
	        	
	        	if (route.paint != null)
	        	{
	        		// A route without paint keeps the colour of the route drawn before it, or blue
	        		// for the first route.
	        		color = route.paint.getColor();
	        	}
	        	
	        	if (route.forward)
	        	{
	        		shape = route.forwardShape;
	        	}
	        	else
	        	{
	        		shape = route.reverseShape;
	        	}
	        	
           		polyLineOptions = new PolylineOptions();

           		if (expanded)
            	{
           			polyLineOptions.a(0.5f);
            	}
            	else
            	{
           			polyLineOptions.a(0.0f);
            	}
	        	
	        	for (int p = 0; p < shape.size(); p++)
	        	{
            		shp = shape.get(p);

	        		// Shape points store longitude in pointX and latitude in pointY.
	        		polyLineOptions.add(new LatLng(shp.pointY, shp.pointX));
	        	}
	        		
	        	googleMap.addPolyline(polyLineOptions.a_3().color(color));
	        }
	        
	        // The direction label reads start - end when forward and end - start when reversed.
	        if (appState.selectedRoute != null)
	        {
	        	TextView tv = (TextView) findViewById(R.id.direction);
	        	
	        	if (appState.selectedRoute.paint != null)
	        	{
	        		color = appState.selectedRoute.paint.getColor();
	        	}
	        	else
	        	{
	        		color = defaultPaint.getColor();
	        	}
	        	
	        	if (appState.selectedRoute.forward)
	        	{
	        		stopList = appState.selectedRoute.forwardStops;
	        		stopId = appState.selectedRoute.forwardControlStopId;
	        		
	        		tv.setText(appState.selectedRoute.startStopName + " - " + appState.selectedRoute.endStopName);
	        	}
	        	else
	        	{
	        		stopList = appState.selectedRoute.reverseStops;
	        		stopId = appState.selectedRoute.reverseControlStopId;
	        		
	        		tv.setText(appState.selectedRoute.endStopName + " - " + appState.selectedRoute.startStopName);
	        	}
	        	
	        	for (int i = 0; i < stopList.size(); i++)
        		{
	        		stop = stopList.get(i);
	        		
	            	// Only stops with coordinates get a marker and an overlay; a stop without them
	            	// holds a null in stopMarkers, so its indexes always match stopList indexes.
	            	if (stop.longitude != 0 && stop.latitude != 0)
	            	{
		        		// The first located stop starts degenerate bounds at one point, and each
		        		// later stop widens them.
		        		coordinate = new LatLng(stop.latitude, stop.longitude);
		        		
		        		if (focus)
		        		{
				        	if (routeBounds != null)
				        	{
				        		routeBounds = routeBounds.including(coordinate);
				        	}
				        	else
				        	{
				        		routeBounds = new LatLngBounds(coordinate, coordinate);
				        	}
		        		}
		        		
		        		Marker marker = googleMap.addMarker(new MarkerOptions()
		                    .position(coordinate)
		                    .title(stop.name)
		                    .a_6()
		                    .icon(stopIconDescriptor));
		            	
		                // The control stop for this direction gets the larger overlay sized by
		                // stopIconSize; every other located stop gets a square of stopOverlaySize.
		                if (stop.id == stopId)
		                {
		                	overlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
			                	.position(coordinate, stopIconSize)
				                .a_5()
				                .b_2()
				                .image(schemeDescriptor));
		                }
		                else
		                {
		                	overlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
			                	.position(coordinate, stopOverlaySize, stopOverlaySize)
				                .a_5()
				                .b_2()
				                .image(stopDescriptor));
		                }
		                
		                overlays.add(overlay);	
		            	stopMarkers.add(marker);
		            	
		            	// The first stop matching appState.selectedStop by id becomes the
		            	// highlighted one.
		            	if (selectedStopIndex < 0 && 
		            		appState.selectedStop != null && 
		            		appState.selectedStop.id == stop.id)
		            	{
		            		selectedStopIndex = i;
		            	}
	            	}
	            	else
	            	{
	            		stopMarkers.add(null);
	            	}
	        	}
	        	
	        	// With no match, the highlight falls to the start of travel: index 0 when forward,
	        	// the last index when reversed, so 12 reversed stops give 11.
	        	if (selectedStopIndex < 0 || selectedStopIndex >= stopList.size())
	        	{
	        		if (appState.selectedRoute.forward)
	        		{
	        			selectedStopIndex = 0;
	        		}
	        		else
	        		{
	        			selectedStopIndex = stopList.size() - 1;
	        		}
	        	}
	        }
	        
	        if (focus)
	        {
	        	if (routeBounds != null)
	        	{
		        	// The fit uses the screen width and the screen height minus 100 pixels.
		        	googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 
		        		appState.getScreenWidth(), (appState.getScreenHeight() - 100)));
	        	}
	        }
	        
	        // The info window opens only if the chosen stop has a marker; a stop without
	        // coordinates has a null entry.
	        if (selectedStopIndex >= 0)
	        {
	        	Marker vm = stopMarkers.get(selectedStopIndex);
	        	
	        	if (vm != null)
	        	{
	        		vm.showInfoWindow();
	        	}
	        }
		}
		catch (Exception ex)
		{
			// Any failure while drawing marks the load as failed, which onResume turns into an
			// error dialog and the scheme view.
			loadFailed = true;
			
			reportError();
		}
	}

	/**
	 * Click handler for a layout view that opens the options menu.
	 */
	public void callOptionsMenu(View view)
	{
		openOptionsMenu();
	}

	/**
	 * Route id 0 drops every cached vehicle; any other id drops only that route's vehicles before
	 * appState.changeDir flips the direction. The map is then cleared and redrawn without moving
	 * the camera, the routes are marked for saving and the periodic timer is restarted when an
	 * interval is set.
	 */
	private void changeDir(int routeId)
	{
		try 
		{
			if (routeId == 0)
			{
				appState.vehicleCache.clear();
			}
			else
			{
				for(String sourceId: appState.vehicleCache.keySet())
				{
					VehicleInfo vehicle = appState.vehicleCache.get(sourceId);
					
					if (vehicle.routeId == routeId)
					{
						appState.vehicleCache.remove(sourceId);
					}
				}
			}

			appState.changeDir(routeId);

			if (googleMap != null)
			{
				// clear() also removes the location marker, so the reference is dropped and
				// onLocationUpdated adds a new one.
				googleMap.clear();
				myLocationMarker = null;
			}

			drawRoutes(false);

			routeDirty = true;

			// Restarting the timer makes the next poll run for the new direction.
			appState.stopTimer();

			if (appState.refreshInterval != 0)
			{
				appState.startPeriodicTimer(this);                    
			}
		} 
		catch (Exception ex) 
		{
			reportError();
		}
	}

	/**
	 * With more than one route the user is asked through a dialog whose listeners make the choice;
	 * with a single route its direction is changed directly. The menu calls this with a null view,
	 * which is not used.
	 */
	public void changeDir(View view)
	{
		try 
		{
			if (appState.selectedRoute == null)
			{
				return;
			}
			
			if (appState.routes.size() > 1)
			{
				try 
				{
					TwoButtonDialog dlg = new TwoButtonDialog(this);
					Resources res = getResources();

					dlg.setTitle(res.getString(R.string.change_dir));
					dlg.setMessage(res.getString(R.string.chg_all_query));

					dlg.setYes(res.getString(R.string.yes), new ChangeAllConfirmListener(this, dlg));
					dlg.setNo(res.getString(R.string.no), new ChangeAllCancelListener(this, dlg));

					dialogShowing = true;
					dlg.show();
				} 
				catch (Exception ex) 
				{
					reportError();
				}
			}
			else
			{
				changeDir(appState.selectedRoute.routeId);
			}
		}
		catch (Exception ex)
		{
			reportError();
		}
	}

	/**
	 * Moves the highlight one stop along the direction of travel: up the forward list, wrapping to
	 * 0 after the end, or down the reverse list, wrapping to the end below 0; 5 reversed stops go
	 * from index 0 to 4.
	 */
	public void nextStop(View view)
	{
		try 
		{
			ArrayList<Stop> stops = null;
			
    		if (appState.selectedRoute.forward)
    		{
    			stops = appState.selectedRoute.forwardStops;
    			selectedStopIndex++;
    			
    			if (selectedStopIndex >= stops.size())
    			{
    				selectedStopIndex = 0;
    			}
    		}
    		else
    		{
    			stops = appState.selectedRoute.reverseStops;
    			selectedStopIndex--;
    			
    			if (selectedStopIndex < 0)
    			{
    				selectedStopIndex = stops.size() - 1;
    			}
    		}

        	// The camera moves to the stop's stored coordinates even when the stop has no marker.
        	appState.selectedStop = stops.get(selectedStopIndex);
			
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
				appState.selectedStop.latitude, appState.selectedStop.longitude)));
			
        	Marker vm = stopMarkers.get(selectedStopIndex);
        	
        	if (vm != null)
        	{
        		vm.showInfoWindow();
        	}
		}
		catch (Exception ex)
		{
			reportError();
		}
	}
	
	/**
	 * Mirror of nextStop: steps against the direction of travel with the same wrap-around.
	 */
	public void prevStop(View view)
	{
		try 
		{
			ArrayList<Stop> stops = null;
			
    		if (appState.selectedRoute.forward)
    		{
    			stops = appState.selectedRoute.forwardStops;

    			selectedStopIndex--;
    			
    			if (selectedStopIndex < 0)
    			{
    				selectedStopIndex = stops.size() - 1;
    			}
    		}
    		else
    		{
    			stops = appState.selectedRoute.reverseStops;
    			selectedStopIndex++;
    			
    			if (selectedStopIndex >= stops.size())
    			{
    				selectedStopIndex = 0;
    			}
    		}

        	appState.selectedStop = stops.get(selectedStopIndex);
			
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
				appState.selectedStop.latitude, appState.selectedStop.longitude)));
			
        	Marker vm = stopMarkers.get(selectedStopIndex);
        	
        	if (vm != null)
        	{
        		vm.showInfoWindow();
        	}
		}
		catch (Exception ex)
		{
			reportError();
		}
	}
	
	public void zoomIn(View view)
	{
		try 
		{
			// zoomIn has no upper limit here, unlike zoomOut.
			googleMap.moveCamera(CameraUpdateFactory.zoomIn());
		} 
		catch (Exception ex) 
		{
			reportError();
		}
	}
	
	public void zoomOut(View view)
	{
		try 
		{
			CameraPosition pos = googleMap.getCameraPosition();
			
			// CameraUpdateFactory.zoomOut lowers the zoom by one level, so from 10.5 it goes to
			// 9.5 and any further tap is ignored.
			if (pos.zoom > zoomLimit)
			{
				googleMap.moveCamera(CameraUpdateFactory.zoomOut());
			}
		}
		catch (Exception ex) 
		{
			reportError();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) 
	{
		// Subtracts the offset added in createRadioButton, then redraws without moving the camera.
		appState.selectedRoute = appState.routes.get(checkedId - 200);

		drawRoutes(false);
	}

	/**
	 * Clears the stop's control slot and redraws; called from the menu or through removeStopFor by
	 * the dialog listeners.
	 */
	private void removeStopChange(int routeId, int stopId)
	{
		try 
		{
	        appState.clearStopSlot(routeId, stopId);
			
			drawRoutes(false);
		}
		catch (Exception ex)
		{
			reportError();
		}
	}
	
	/**
	 * Sets the stop's control slot and redraws; called from the menu or through applyStopChangeFor
	 * by the dialog listeners.
	 */
	private void applyStopChange(int routeId, int stopId)
	{
		try 
		{
			appState.setStopSlot(routeId, stopId);

			drawRoutes(false);
		}
		catch (Exception ex)
		{
			reportError();
		}
	}
	
	private void openMainScreen()
	{
    	Intent i = new Intent(this, MainActivity.class);
    	
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
        // activities above it, this one included.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        startActivity(i);
	}

	private void openSchemeView()
	{
		// trackingView is set to 0 before leaving, so the onPause that follows skips
		// recordElapsedStats.
		appState.trackingView = 0;
		appState.saveSettings();
		appState.setStatsEnabled(false);

    	startActivity(new Intent(this, SchemeActivity.class));
	}

	/**
	 * Static so the dialog listener classes can act on this activity's private state.
	 */
	public static void clearMapFor(MapActivity that)
	{
		// Deleting removes the selected route from both routeDetails and routes. The activity
		// finishes when no routes remain and rebuilds the radios otherwise.
		try 
		{
			if (that.appState.selectedRoute != null)
			{
				if (that.appState.routeDetails.indexOfKey(that.appState.selectedRoute.routeId) >= 0)
				{
					that.appState.routeDetails.remove(that.appState.selectedRoute.routeId);
				}
				
				if (that.appState.routes.indexOfKey(that.appState.selectedRoute.routeId) >= 0)
				{
					that.appState.routes.remove(that.appState.selectedRoute.routeId);
					that.appState.selectedRoute = null;
					that.routeDirty = true;

					if (that.googleMap != null)
					{
						that.googleMap.clear();
						that.myLocationMarker = null;
					}
				}
			}
			
			// Radios are rebuilt from the remaining routes even when no route was removed.
			if (that.appState.routes.size() > 0)
			{
				that.populateRouteRadios();
			}
			else
			{
				that.finish();
			}
		}
		catch (Exception ex)
		{
			that.reportError();
		}
	}

	/**
	 * Catch blocks in this class end here, directly or through reportErrorFor.
	 */
	private void reportError()
	{
		ApplicationState.placeholder();
	}

	/**
	 * Rebuilds the route radio group and routeIds. Routes other than selectedRouteId come first,
	 * in routes order; the selectedRouteId route, when present, is added last, so routes 3, 5 and
	 * 9 with 5 flagged give radios 3, 9, 5. Vehicles of routes no longer listed are dropped from
	 * the cache.
	 */
	private void populateRouteRadios()
	{
		try 
		{
			RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
			RadioButton rb = null;
			int ri = 0;
			
			rg.removeAllViews();
			// The listener is set before any rg.check, so checking a radio here runs
			// onCheckedChanged and redraws the map.
			rg.setOnCheckedChangeListener(this);
			
			this.routeIds = "";
			ArrayList<Integer> ids = new ArrayList<Integer>();
						
			for (int i = 0; i < appState.routes.size(); i++)
			{
				RouteDetails route = appState.routes.valueAt(i);
				
				if (route.routeId != appState.selectedRouteId)
				{
					rb = createRadioButton(route);
					
					rg.addView(rb);
				}
				
				// After the loop this holds the last route's id, the fallback selection below.
				ri = route.routeId;
				
				ids.add(route.routeId);
		    	
				if (route.routeId != appState.selectedRouteId)
				{
		        if (this.routeIds.length() > 0)
		        {
		        	this.routeIds = this.routeIds + "_" + String.valueOf(route.routeId);
		        }
		        else
		        {
		        	this.routeIds = String.valueOf(route.routeId);
		        }
				}
			}

			// Every route id is passed, including the selectedRouteId route, so only vehicles of
			// removed routes are pruned.
			removeStaleLocations(ids);
	        
	        if (appState.selectedRouteId > 0 && 
	        	appState.routes.indexOfKey(appState.selectedRouteId) >= 0)
	        {
	        	appState.selectedRoute = appState.routes.get(appState.selectedRouteId);
	        	
	        	rb = createRadioButton(appState.selectedRoute);
	        	rg.addView(rb);
	        	rg.check(appState.selectedRouteId + 200);
	        	
	        	if (this.routeIds.length() > 0)
	        	{
	        		this.routeIds = this.routeIds + "_" + String.valueOf(appState.selectedRoute.routeId);
	        	}
	        	else
	        	{
	        		this.routeIds = String.valueOf(appState.selectedRoute.routeId);
	        	}
	        }
	        else 
	        {
	        	// An existing selection is kept; otherwise the last route listed is selected.
	        	if (appState.selectedRoute == null)
	        	{
	        		appState.selectedRoute = appState.routes.get(ri);
	        	}
	        	
	        	if (appState.selectedRoute != null)
	        	{
	        		rg.check(appState.selectedRoute.routeId + 200);
	        	}
	        }
		} 
		catch (Exception ex) 
		{
            reportError();
		}
	}
	
	/**
	 * Removes cached vehicles whose route id is not in ids; entries with a null value are skipped.
	 */
	private void removeStaleLocations(ArrayList<Integer> ids)
	{
		for (Iterator<String> i = appState.vehicleCache.keySet().iterator(); i.hasNext();)
		{
			String k = i.next();
			VehicleInfo vehicle = appState.vehicleCache.get(k);
			
			if (vehicle == null) continue;
			
			if (!ids.contains(vehicle.routeId))
			{
				appState.vehicleCache.remove(k);
			}
		}
	}

	/**
	 * RESULT_OK from RoutesActivity rebuilds the radios, asks for vehicle names to be reloaded and
	 * redraws a cleared map; any other result except RESULT_CANCELED shows a load error.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	if (resultCode == RESULT_OK) 
    	{
			populateRouteRadios();
    		
    		appState.reloadVehicleNames = true;
    		
			if (googleMap != null)
			{
				googleMap.clear();
				myLocationMarker = null;
			}
			
			drawRoutes(false);
    	}
    	else if (resultCode != RESULT_CANCELED) 
    	{
			ApplicationState.showMessageDialog(this, R.string.error, R.string.route_info_load_error);
    	}
	}

	/**
	 * Adds the location marker once after each map clear and moves it afterwards; does nothing
	 * until both the map and a location exist.
	 */
	@Override
	public final void onLocationUpdated()
	{
		if (googleMap != null && appState.currentLocation != null)
		{
			// The location marker is created after each clear of the map and only moved after that.
			if (myLocationMarker == null)
			{
				myLocationMarker = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude))
						.a_6()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_mylocation_3))
						.title(getResources().getString(R.string.curr_location)));
			}
			else
			{
				myLocationMarker.setPosition(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude));
			}
		}
	}

	/**
	 * On a zoom change, overlay size is the distance between vr.a_2 and vr.b divided by 20, so
	 * 2000 m gives 100. Below zoom 12.1 overlays are hidden, otherwise shown and resized. A
	 * bearing change rebuilds vehicle markers, since their icons are drawn relative to the
	 * bearing.
	 */
	@Override
	public final void onCameraChange(CameraPosition position)
	{
		int index = 0;
		
		if (lastZoom != position.zoom)
		{
			lastZoom = position.zoom;
			
			// A zoom of 0 or less is skipped without measuring the visible region.
			if (lastZoom > 0)
			{
				VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
				float[] result = new float[1];
				
				Location.distanceBetween(vr.a_2.latitude, vr.a_2.longitude, 
										 vr.b.latitude, vr.b.longitude, result);
				

				float overlaySize = result[0] / 20f;
				
				if (lastZoom < 12.1f)
				{
					if (overlaysVisible)
					{
						for (int i = 0; i < overlays.size(); i++)
						{	
							overlays.get(i).setVisible(false);
						}
						
						overlaysVisible = false;
					}
				}
				else
				{
					if (!overlaysVisible)
					{
						// Overlays that were hidden get their new size before they become visible
						// again.
						while (index < overlays.size())
						{	
							overlays.get(index).setDimensions(overlaySize);
							overlays.get(index).setVisible(true);
							
							index++;
						}

						overlaysVisible = true;
					}
					else
					{
						while (index < overlays.size())
						{	
							overlays.get(index).setDimensions(overlaySize);
							index++;
						}
					}
				}
			}
		}
		
		if (lastBearing != position.bearing)
		{
			refreshMarkers((int)position.bearing);
		}
		
		lastBearing = position.bearing; 
	}

	/**
	 * Parses a JSON array of route objects, each with "Rid" and an "Ast" array of vehicles
	 * carrying "Id", "X", "Y", "Es", "Sp" and "Az". Routes not in appState.routes are skipped.
	 * Returns true once a non-empty response has been parsed, even if it held no routes, and false
	 * for null, empty or malformed input.
	 */
	@Override
	public final boolean checkToken(String response)
	{
		if (response != null)
		{
			int length = response.length();

			try 
			{
				if (length > 0)
				{
					JSONArray routesArray = new JSONArray(response);
					
					System.currentTimeMillis();
					
					for (int i = 0; i < routesArray.length(); i++)
					{
						JSONObject routeObject = routesArray.getJSONObject(i);
						int routeId = routeObject.getInt("Rid");
						RouteDetails route = appState.routes.get(routeId);
						
						if (route != null)
						{
							int terminalStopId;
							ArrayList<Integer> controlStops;
							
							// Forward travel checks the forward control stops and ends at
							// endStopId; reverse travel checks the reverse ones and ends at
							// startStopId.
							if (route.forward)
							{
								controlStops = route.forwardStopIds;
								terminalStopId = route.endStopId;
							}
							else
							{
								controlStops = route.reverseStopIds;
								terminalStopId = route.startStopId;
							}
							
							// The per-stop states are rebuilt from this response alone.
							appState.routes.get(routeId).stopIndex.clear();
							
							// A missing "Ast" key throws, which ends parsing with false while
							// earlier routes keep their updates.
							JSONArray vehicles = routeObject.getJSONArray("Ast");
							
							if (vehicles != null && vehicles.length() > 0)
							{
								for (int v = 0; v < vehicles.length(); v++)
								{
									JSONObject vehicleObject = vehicles.getJSONObject(v);
									String sourceId = vehicleObject.getString("Id");
									NearbyStopResult nearest = route.findNearestStop(vehicleObject.getDouble("X"), 
											vehicleObject.getDouble("Y"), vehicleObject.getInt("Es"), sourceId);
									
									if (nearest != null)
									{
										// Several vehicles near one stop in different states are marked with state 2
										if (appState.routes.get(routeId).stopIndex.indexOfKey(nearest.stopId) >= 0)
										{
											// Example: a vehicle at stop 40 with state 1 and
											// another with state 0 leave stop 40 at 2.
											if (appState.routes.get(routeId).stopIndex.get(nearest.stopId) != nearest.atStop)
											{
												appState.routes.get(routeId).stopIndex.put(nearest.stopId, 2);
											}
										}
										else
										{
											appState.routes.get(routeId).stopIndex.put(nearest.stopId, nearest.atStop);
										}
										
										// A vehicle stays in vehicleCache only when its nearest stop
										// is a control stop, or is the terminal stop with state 1.
										// Any other vehicle is dropped from the cache.
										if (!controlStops.contains(nearest.stopId) && 
											(nearest.stopId != terminalStopId || nearest.atStop != 1))
										{
											if (appState.vehicleCache.containsKey(sourceId))
											{
												appState.vehicleCache.remove(sourceId);
											}
										}
										else
										{
											VehicleInfo vehicle = appState.vehicleCache.get(sourceId);
											
											if (vehicle != null)
											{
												// Heading is only updated while speed is positive,
												// so a stopped vehicle keeps its last arrow
												// direction.
												if (vehicleObject.getInt("Sp") > 0)
												{
													vehicle.heading = vehicleObject.getInt("Az");
												}
												
												vehicle.routeId = routeId;
												vehicle.speed = vehicleObject.getInt("Sp");
												vehicle.latitude = vehicleObject.getDouble("Y");
												vehicle.longitude = vehicleObject.getDouble("X");
											}
											else
											{
												// A new vehicle starts with an empty name, so
												// buildVehicleIcon draws no label for it.
												vehicle = new VehicleInfo(routeId, vehicleObject.getDouble("Y"), 
														vehicleObject.getDouble("X"), vehicleObject.getInt("Sp"), 
														vehicleObject.getInt("Az"), "");
											}
											
											appState.vehicleCache.put(sourceId, vehicle);
										}
									}
									else if (appState.vehicleCache.containsKey(sourceId))
									{
										appState.vehicleCache.remove(sourceId);
									}
								}
							}
						}
					}
					
					return true;
				}
			}
			catch (Exception ex)
			{
				String m = "checkToken: " + ex.toString();
				reportError();
			}
		}
		
		return false;
	}

	/**
	 * Rebuilds vehicle markers at the current bearing, then animates the camera to the stop
	 * returned by notifyNearestStop when there is one.
	 */
	@Override
	public final void clear()
	{
		refreshMarkers((int) googleMap.getCameraPosition().bearing);
		
		Stop stop = appState.notifyNearestStop(this);
		
		if (stop != null)
		{
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(stop.latitude, stop.longitude)));
		}
	}
	
    /**
     * Static accessors and wrappers give the listener classes access to private fields and
     * methods.
     */
    public static ApplicationState getAppState(MapActivity that)
    {
    	return that.appState;
    }
    
    public static GoogleMap getGoogleMap(MapActivity that)
    {
    	return that.googleMap;
    }

    public static String getRouteIds(MapActivity that)
    {
    	return that.routeIds;
    }
	
	public static void redrawMap(MapActivity that)
	{
		that.drawRoutes(false);
	}

	public static void changeDirectionFor(MapActivity that, int routeId)
	{
		that.changeDir(routeId);
	}
	
	public static void removeStopFor(MapActivity that, int routeId, int stopId)
	{
		that.removeStopChange(routeId, stopId);
	}
	
	public static void applyStopChangeFor(MapActivity that, int routeId, int stopId)
	{
		that.applyStopChange(routeId, stopId);
	}
	
	public static void reportErrorFor(MapActivity that)
	{
		that.reportError();
	}

	/**
	 * Called by dialog listeners when their dialog closes, which lets onKeyDown handle Back again.
	 */
	public static void clearDialogFlag(MapActivity that)
	{
		that.dialogShowing = false;
	}
	
	public static void clearRouteDirty(MapActivity that)
	{
		that.routeDirty = false;
	}

	public static void openMainScreenFor(MapActivity that)
	{
		that.openMainScreen();
	}
	
	/**
	 * Ignores null or empty names. Renames the selected stop and, when the selected route is still
	 * loaded, the first stop with the same id in that route's current direction list. Then it
	 * records the name in stopNames, reports it with the city name, saves settings and redraws.
	 */
	public static void renameStop(MapActivity that, String newName)
	{
		try 
		{
			if (newName == null || newName.length() <= 0)
			{
				return;
			}
			
			if (that.appState.selectedStop != null)
			{
				that.appState.selectedStop.name = newName;
				
				if (that.appState.selectedRoute != null &&
					that.appState.routes.indexOfKey(that.appState.selectedRoute.routeId) >= 0)
				{
					RouteDetails route = that.appState.routes.get(that.appState.selectedRoute.routeId);
					
					if (route.forward)
					{
						for (int i = 0; i < route.forwardStops.size(); i++)
						{
							Stop st = route.forwardStops.get(i);
							
							if (st.id == that.appState.selectedStop.id)
							{
								that.appState.routes.get(that.appState.selectedRoute.routeId)
									.forwardStops.get(i).name = newName;
								that.routeDirty = true;
								
								break;
							}
						}
					}
					else
					{
						for (int i = 0; i < route.reverseStops.size(); i++)
						{
							Stop st = route.reverseStops.get(i);
							
							if (st.id == that.appState.selectedStop.id)
							{
								that.appState.routes.get(that.appState.selectedRoute.routeId)
									.reverseStops.get(i).name = newName;
								that.routeDirty = true;
								
								break;
							}
						}
					}

					// stopNames is keyed by stop id, so the new name applies wherever that stop id
					// appears.
					that.appState.stopNames.put(that.appState.selectedStop.id, that.appState.selectedStop.name);
		            that.appState.serverSync.sendReport(ApplicationState.cityName, that.appState.selectedStop.id, that.appState.selectedStop.name);
					that.appState.saveSettings();
							
					that.drawRoutes(false);
				}
			}
		}
		catch (Exception ex)
		{
			reportErrorFor(that);
		}
	}
    
    /**
     * Loads icons, paints and density-scaled sizes, then applies the orientation, builds the
     * radios and draws the routes with the camera fitted to them. Any failure sets loadFailed for
     * onResume to act on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        this.appState = (ApplicationState)getApplicationContext();
        
        try 
        {
            loadFailed = false;

            // A custom title must be requested before setContentView, and its layout is set after
            // it.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    		setContentView(R.layout.map);
            
    		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
    			R.layout.titlebar);

            try 
            {
                Resources r = getResources();

                busIcon = BitmapFactory.decodeResource(r, R.drawable.bus_s);
                trolleybusIcon = BitmapFactory.decodeResource(r, R.drawable.trl_s);
                tramIcon = BitmapFactory.decodeResource(r, R.drawable.trm_s);
                
                // There are nine backgrounds but only eight arrows. Slot 8 is the directionless
                // centre image used by buildVehicleIcon, so both arrays must keep the compass order
                // N, NE, E, SE, S, SW, W, NW.
                directionBackgrounds = new Bitmap[9];
                directionArrows = new Bitmap[8];
                
                directionBackgrounds[0] = BitmapFactory.decodeResource(r, R.drawable.bg_n); 
                directionArrows[0] = BitmapFactory.decodeResource(r, R.drawable.arr_n);
                
                directionBackgrounds[1] = BitmapFactory.decodeResource(r, R.drawable.bg_ne); 
                directionArrows[1] = BitmapFactory.decodeResource(r, R.drawable.arr_ne);

                directionBackgrounds[2] = BitmapFactory.decodeResource(r, R.drawable.bg_e); 
                directionArrows[2] = BitmapFactory.decodeResource(r, R.drawable.arr_e);

                directionBackgrounds[3] = BitmapFactory.decodeResource(r, R.drawable.bg_se); 
                directionArrows[3] = BitmapFactory.decodeResource(r, R.drawable.arr_se);

                directionBackgrounds[4] = BitmapFactory.decodeResource(r, R.drawable.bg_s); 
                directionArrows[4] = BitmapFactory.decodeResource(r, R.drawable.arr_s);

                directionBackgrounds[5] = BitmapFactory.decodeResource(r, R.drawable.bg_sw); 
                directionArrows[5] = BitmapFactory.decodeResource(r, R.drawable.arr_sw);

                directionBackgrounds[6] = BitmapFactory.decodeResource(r, R.drawable.bg_w); 
                directionArrows[6] = BitmapFactory.decodeResource(r, R.drawable.arr_w);

                directionBackgrounds[7] = BitmapFactory.decodeResource(r, R.drawable.bg_nw); 
                directionArrows[7] = BitmapFactory.decodeResource(r, R.drawable.arr_nw);

                directionBackgrounds[8] = BitmapFactory.decodeResource(r, R.drawable.bg_c); 

                stopIconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.st_t);
                stopDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.stop);
                schemeDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.st_c);

                int color = r.getColor(R.color.gray);

                defaultPaint = new Paint();
                defaultPaint.setColor(color);

                defaultPaint.setColorFilter(
                	new LightingColorFilter(color, 1));
                
                whitePaint = new Paint();
                whitePaint.setColor(Color.WHITE);
                
                if (appState.olympicColors == null)
                {
                	appState.initOlympicColors();
                }

                density = appState.getDensity();
                // At density 2 the icon becomes 120 by 120 with offsets 42 and 34, and the stop
                // overlay becomes 100.
                iconWidth = (int)(60f * density);
                iconHeight = (int)(60f * density);
                iconOffsetX = (int)(21f * density);
                iconOffsetY = (int)(17f * density);
                stopOverlaySize = (int)(50f * density);
            } 
            catch (Exception ex) 
            {
            	loadFailed = true;
                reportError();
            }

            // The UI is only filled when the resources loaded, because drawing needs the bitmaps
            // and paints.
            if (!loadFailed)
            {
            	try 
            	{
	                setRequestedOrientation(appState.screenOrientation);
	                findViewById(R.id.titleBarMenu).setVisibility(View.VISIBLE);
	                populateRouteRadios();
					drawRoutes(true);
				} 
            	catch (Exception ex) 
            	{
            		loadFailed = true;
	                reportError();
				}
            }
        } 
        catch (Exception ex) 
        {
    		loadFailed = true;
            reportError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
      getMenuInflater().inflate(R.menu.map_menu, menu);
      
      return true;
    }
    
    /**
     * Back with no dialog and no stop notification open clears the route stops. A selectedRouteId
     * route within the colour limit then leads to a store-or-discard dialog; otherwise the main
     * screen opens. Both paths consume the key.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	if (keyCode == KeyEvent.KEYCODE_BACK && (!dialogShowing) && !appState.stopNotificationShown)
		{
    		appState.clearRouteStops();
    		
    		if (appState.selectedRouteId > 0 && 
    			appState.routes.size() <= ApplicationState.OLYMPIC_COLOR_COUNT)
    		{
    			RouteDetails r = appState.routes.get(appState.selectedRouteId);
    			
    			if (r != null)
    			{
	    		    String routeName = r.routeName;

	    			try 
	    			{
	    				TwoButtonDialog dlg = new TwoButtonDialog(this);
	    				Resources res = getResources();

	    				dlg.setTitle(res.getString(R.string.app_title));
	    				dlg.setMessage(res.getString(R.string.store_route_query, routeName));
	    				dlg.setYes(res.getString(R.string.yes), new StoreRouteListener(this, dlg));
	    				dlg.setNo(res.getString(R.string.no), new DiscardRouteListener(this, dlg));

	    				dialogShowing = true;
	    				dlg.show();
	    			} 
	    			catch (Exception ex) 
	    			{
	    				reportError();
	    			}

	    			return true;
    			}
    		}
    				
    		openMainScreen();

            return true;
		}
		else return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	      // Handle item selection
	      switch (item.getItemId()) 
	      {
	            case R.id.write_name:
	    			try 
	    			{
	    				EditTextDialog etd = new EditTextDialog(this);

	    				etd.setTitle(getResources().getString(R.string.stop_name));
	    				etd.setYesListener(new WriteNameConfirmListener(this, etd));
	    				etd.setNoListener(new WriteNameCancelListener(this, etd));

	    				dialogShowing = true;
	    				etd.show();
	    			} 
	    			catch (Exception ex) 
	    			{
	    				reportError();
	    			}
	    			return true;
	            // Above the colour limit the route is refused; otherwise clearing selectedRouteId
	            // and saving makes it a stored route, and the dirty flag is cleared because the
	            // save just happened.
	            case R.id.store_route:
	            	if (appState.routes.size() > ApplicationState.OLYMPIC_COLOR_COUNT)
	            	{
	            		ApplicationState.showMessageDialog(this, R.string.adding, R.string.routes_restr_error);
	            	}
	            	else
	            	{
	    				appState.clearSelectedRouteId();
	                	appState.saveRoutes();
	                	routeDirty = false;
	            	}
	                return true;
	            case R.id.add_route:
    				// getCallingActivity is only non-null when this screen was started for a
    				// result; when RoutesActivity started it, finishing returns there.
    				if (getCallingActivity() != null)
 	            	{
    				    if (getCallingActivity().getShortClassName().equals(".RoutesActivity"))
    				    {
    	    				this.finish();
    				    }
    				    else
    				    {
    		    	    	appState.setStatsEnabled(false);

    	            		// Request code 0; the result is handled in onActivityResult.
    	            		startActivityForResult(new Intent(this, RoutesActivity.class), 0);
    				    }
 	            	}
 	            	else
 	            	{
 	            		appState.setStatsEnabled(false);

 	            		startActivityForResult(new Intent(this, RoutesActivity.class), 0);
 	            	}

	                return true;
	            case R.id.del_route:
	            	if (appState.selectedRoute != null)
	            	{
	            	    String routeName = appState.selectedRoute.routeName;

	        			try 
	        			{
	        				TwoButtonDialog dlg = new TwoButtonDialog(this);
	        				Resources res = getResources();

	        				dlg.setTitle(res.getString(R.string.deleting));
	        				dlg.setMessage(res.getString(R.string.confirm_del, routeName));
	        				dlg.setYes(res.getString(R.string.yes), new ClearMapDialogListener(this, dlg));
	        				dlg.setNo(res.getString(R.string.no), new DismissMapDialogListener(this, dlg));

	        				dialogShowing = true;
	        				dlg.show();
	        			} 
	        			catch (Exception ex) 
	        			{
	        				reportError();
	        			}
	            	}

	                return true;
	            case R.id.refresh:
	        		appState.startLocationTimer(this);                    

	        		return true;
	            case R.id.chg_dir:
	        		// A null view is enough because changeDir ignores it.
	        		changeDir(null);                    

	        		return true;
	            case R.id.ctl_stop:
	            	try 
	            	{
		            	if (appState.selectedRoute != null && appState.selectedStop != null)
		            	{
			    			// A stop already used as a control stop is removed, otherwise it is
			    			// added; when isControlStopElsewhere reports a match, a dialog asks
			    			// whether to apply the change to all routes.
			    			if (appState.selectedRoute.isControlStop(appState.selectedStop.id))
			    			{
		        				if (appState.isControlStopElsewhere(appState.selectedRoute.routeId, 
		        						appState.selectedStop.id, false))
		        				{
		    		        		try 
		    		        		{
		    		        			TwoButtonDialog dlg = new TwoButtonDialog(this);
		    		        			Resources res = getResources();

		    		        			dlg.setTitle(res.getString(R.string.ctl_stop));
		    		        			dlg.setMessage(res.getString(R.string.ctl_rem_all_query));
		    		    				dlg.setYes(res.getString(R.string.yes), new RemoveAllConfirmListener(this, dlg));
		    		    				dlg.setNo(res.getString(R.string.no), new RemoveAllCancelListener(this, dlg));

		    		    				dialogShowing = true;
		    		    				dlg.show();
		    		    			} 
		    		    			catch (Exception ex) 
		    		    			{
		    		    				reportError();
		    		    			}
		        				}
		        				else
		        				{
		        					removeStopChange(appState.selectedRoute.routeId, appState.selectedStop.id);
		        				}
			    			}
			    			else 
			    			{
		        				if (appState.isControlStopElsewhere(appState.selectedRoute.routeId, 
		        						appState.selectedStop.id, true))
		        				{
		        		    		try 
		        		    		{
		        		    			TwoButtonDialog dlg = new TwoButtonDialog(this);
		        		    			Resources res = getResources();

		        		    			dlg.setTitle(res.getString(R.string.ctl_stop));
		        		    			dlg.setMessage(res.getString(R.string.ctl_add_all_query));
		        		    				dlg.setYes(res.getString(R.string.yes), new AddAllConfirmListener(this, dlg));
		        		    				dlg.setNo(res.getString(R.string.no), new AddAllCancelListener(this, dlg));

		        		    				dialogShowing = true;
		        		    				dlg.show();
		        		    			} 
		        		    			catch (Exception ex) 
		        		    			{
		        		    				reportError();
		        		    			}
		        				}
		        				else
		        				{
		        					applyStopChange(appState.selectedRoute.routeId, appState.selectedStop.id);
		        				}
			    			}

			    			// Marked dirty even when a dialog is shown and its answer is still
			    			// pending.
			    			routeDirty = true;
		            	}
					} 
	            	catch (Exception ex) 
	            	{
	    				reportError();
					}

	                return true;
	            case R.id.add_bkm:
	            	if (appState.selectedStop != null)
	            	{
	            		appState.showBookmarkDialog(this, 
	        				new MapPoint(appState.selectedStop.name, 
	        					appState.selectedStop.latitude, appState.selectedStop.longitude,
	        					appState.selectedStop.id));
	            	}            		

	                return true;
	            case R.id.view_scheme:
	            	openSchemeView();
	            	
	        		return true;
	            default:
	                return super.onOptionsItemSelected(item);
	      }
    }
    
    /**
     * A stop marker's index in stopMarkers selects the matching stop in the current direction
     * list; vehicle and location markers are not in that list, so indexOf gives -1 and nothing
     * changes. Returning false keeps the map's default click handling, which shows the info
     * window.
     */
    @Override
    public final boolean onMarkerClick(Marker marker)
    {
		int idx = stopMarkers.indexOf(marker);
		
		if (idx >= 0)
		{
			selectedStopIndex = idx;
			
			if (appState.selectedRoute != null)
			{
				ArrayList<Stop> list = null;
				
				if (appState.selectedRoute.forward)
				{
					list = appState.selectedRoute.forwardStops;
				}
				else 
				{
					list = appState.selectedRoute.reverseStops;
				}
				
				appState.selectedStop = list.get(selectedStopIndex);
			}
		}
    	
    	return false;
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
        if (appState != null)
        {
	    	// After a failed load the user is told and sent to the scheme view instead.
	    	if (loadFailed)
	    	{
	    		ApplicationState.showInfoDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.map_load_error));
	    		openSchemeView();
	    	}
	    	else
	    	{
	        	appState.recordStartTime();
	            appState.setStatsEnabled(true);

	            if (!receiverRegistered)
	            {
	                // Registered at most once per resume, matching the unregister in onPause.
	                registerReceiver(messageReceiver, new IntentFilter("renroro.guidejet.com.message"));

	                receiverRegistered = true;
	            }

	            appState.stopTimer();
	            
	            if (appState.refreshInterval != 0)
	            {
	        		appState.startPeriodicTimer(this);                    
	            }

	            // Location updates start only when the user allows location use and they are not
	            // already running; a disabled location provider leads to a prompt.
	            if (!appState.locationUpdatesActive && appState.useLocation)
	            {
                	appState.setUpdateListener(this);
	                appState.startLocationUpdates();

	    		    if (!appState.isLocationEnabled())
	    		    {
	    		    	ApplicationState.showLocationQueryDialog(this);
	    		    }
	            }

	            // busyFlag is set before the task starts, so a second resume does not start
	            // another SchemeLoadTask while it is set.
	            if (!appState.busyFlag)
	            {
	            	appState.busyFlag = true;
	            	
	                (new SchemeLoadTask(this, this)).execute();
	            }                    
	    	}
        }
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	if (receiverRegistered)
    	{
        	unregisterReceiver(messageReceiver);

        	receiverRegistered = false;
    	}

    	appState.stopTimer();
    	appState.stopLocationUpdates();
    	
    	// Unsaved route changes are written when the screen leaves the foreground.
    	if (routeDirty)
    	{
        	appState.saveRoutes();
        	routeDirty = false;
    	}
    	
    	if (appState.trackingView != 0)
    	{
    		appState.recordElapsedStats();
    	}
    }

	/**
	 * selectedId is true when the selected route is the one flagged as selectedRouteId. Store is
	 * offered then and delete otherwise; add is shown below the colour limit; refresh is shown
	 * only without a periodic interval. The stop items appear only while the selected stop's info
	 * window is open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		boolean selectedId = (appState.selectedRouteId > 0 && appState.selectedRoute != null &&
			  				  appState.selectedRoute.routeId == appState.selectedRouteId);
		boolean isInfoVisible = false;

		// The index is range-checked before stopMarkers is read, because it can point past the
		// markers, and a stop without coordinates has no marker.
		if (appState.selectedStop != null && appState.selectedRoute != null &&
			selectedStopIndex >= 0 && selectedStopIndex < stopMarkers.size() &&
			stopMarkers.get(selectedStopIndex) != null) 
		{
    		isInfoVisible = stopMarkers.get(selectedStopIndex).isInfoWindowShown();
		}
		
        MenuItem mnuItem = menu.findItem(R.id.store_route);
		
		if (mnuItem != null)
		{
            mnuItem.setVisible(selectedId);
		}
		
        mnuItem = menu.findItem(R.id.del_route);

		if (mnuItem != null)
		{
            mnuItem.setVisible(!selectedId);
		}
		
		mnuItem = menu.findItem(R.id.add_route);
		
		if (mnuItem != null)
		{
			mnuItem.setVisible(appState.routes.size() < ApplicationState.OLYMPIC_COLOR_COUNT);
			
			if (selectedId)
			{
				mnuItem.setTitle(getResources().getString(R.string.pick_route));
			}
			else
			{
				mnuItem.setTitle(getResources().getString(R.string.add_route));
			}
		}

		mnuItem = menu.findItem(R.id.refresh);

		if (mnuItem != null)
		{
			mnuItem.setVisible(appState.refreshInterval == 0);
		}

		mnuItem = menu.findItem(R.id.ctl_stop);

		if (mnuItem != null)
		{
			if (isInfoVisible)
			{
				// Editing control stops is only offered while periodic refresh is on.
				mnuItem.setVisible(appState.refreshInterval != 0);
			}
			else 
			{
				mnuItem.setVisible(false);
			}
		}
		
		mnuItem = menu.findItem(R.id.write_name);

		if (mnuItem != null)
		{
			if (isInfoVisible)
			{
				// Renaming is only offered for stops that still carry the unknown-stop name.
				mnuItem.setVisible(appState.selectedStop.name.equals(
					getResources().getString(R.string.unknown_stop)));
			}
			else 
			{
				mnuItem.setVisible(false);
			}
		}

		mnuItem = menu.findItem(R.id.add_bkm);

		if (mnuItem != null)
		{
			if (isInfoVisible)
			{
				// The bookmark item is shown only when compareBookmark returns 0 for this stop.
				mnuItem.setVisible(appState.compareBookmark(
					new MapPoint(appState.selectedStop.name, appState.selectedStop.latitude, 
						appState.selectedStop.longitude, appState.selectedStop.id)) == 0);
			}
			else 
			{
				mnuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}    
}
