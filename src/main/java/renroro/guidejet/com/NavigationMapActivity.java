/*
 * Shows the selected trip on a Google map: one or two route lines with their stop markers, start
 * and destination markers, and a moving current-location marker, plus a header that either names
 * the route or offers radio buttons to switch between two routes. All data comes from the shared
 * ApplicationState, which onCreate takes from the application context. onResume fills the header,
 * then calls drawRoute, then starts location updates, which come back through onLocationUpdated.
 * drawRoute rebuilds stopMarkers in drawing order, and nextStop, prevStop and onMarkerClick move
 * currentStopIndex through that list. onPause stops location updates while they are active.
 */
package renroro.guidejet.com;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import unnamed.RouteChangeCallback;
import unnamed.ShapePoint;
import unnamed.RouteDetails;
import unnamed.Stop;
import unnamed.BaseActivity;

/** Map with route drawing. */
public class NavigationMapActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, RouteChangeCallback, OnMarkerClickListener
{
	/** Reference to google map. */
	private GoogleMap map = null;
	/** Application state holder. */
	private ApplicationState appState = null;
	/** Minimum zoom value for the map. */
	private float minZoom = 10;
	/** Bounds of all markers for map reset. */
	private LatLngBounds bounds = null;
	/** Currently selected stop index. */
	private int currentStopIndex = 0;
	/** Array of stop markers. */
	private ArrayList stopMarkers = new ArrayList();
	/** Label for route number depending on route type. */
	private String routeTypeLabel = "";
	/** Label for previous transit route number. */
	private String transitTypeLabel = "";
	/** Text view for displaying non-transit route information. */
	private TextView routeNameView = null;
	/** Text view for displaying current route's direction. */
	private TextView directionView = null;
	/** Padding width for selection radio button icons. */
	private int iconPadding = 0;
	/** Current location marker. */
	private Marker currentLocationMarker = null;
	
	/** Builds and returns new radio button for the given route. */
	@SuppressWarnings("deprecation")
	private RadioButton createRadioButton(final RouteDetails r, final int color)
	{
		// Builds a radio button whose icon is tinted with the given colour; iconPadding must
		// already be set, as onResume does before calling this.
		RadioButton rb = new RadioButton(this);
		// mutate gives this drawable its own state, so the colour filter set next does not tint
		// other drawables loaded from the same resource, such as the second button's icon.
		Drawable d = getResources().getDrawable(R.drawable.radiobutton2).mutate();
		d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		rb.setButtonDrawable(d);
    	rb.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, 
    			LinearLayout.LayoutParams.WRAP_CONTENT));
    	rb.setTextColor(getResources().getColor(R.color.text));
    	rb.setText(r.routeName + "    ");	
		// The id is the route id plus 200, and onCheckedChanged subtracts 200 again; for routeId
		// 12 the id is 212.
		rb.setId(200 + r.routeId);
		rb.setPadding(iconPadding, 0, 0, 0);
		return rb;
	}
	
	/** Draws route path on the map. */
	private void drawRoute()
	{
		// The map is cleared and redrawn from the current state each time, so every onResume
		// rebuilds it.
		try
		{
			// get google map reference
			if (this.map == null)
				this.map = ((SupportMapFragment) this.fragmentManager
						.findFragmentById(R.id.map)).getMap();
			// Without a map, start point, destination or selected route there is nothing to draw,
			// so the screen closes.
			if (this.map == null || this.appState.startPoint == null || 
					this.appState.destination == null || this.appState.selectedRoute == null)
				finish();
			else
			{
				// map reference is valid, clear all previous content; the marker list, the stepping
				// index and the location marker go with it, so stepping never points at markers
				// removed by clear() and the next fix adds the location marker again.
				this.map.clear();
				stopMarkers.clear();
				this.currentStopIndex = 0;
				this.currentLocationMarker = null;
				// The listener is set after clear so that marker clicks keep updating
				// currentStopIndex.
				this.map.setOnMarkerClickListener(this);
				// The bounds begin as a zero-size box at the start point and grow to take in the
				// destination and every stop marker added below, so the final camera move frames
				// all of them.
				this.bounds = new LatLngBounds(new LatLng(this.appState.startPoint.latitude, 
						this.appState.startPoint.longitude),
						new LatLng(this.appState.startPoint.latitude, 
								this.appState.startPoint.longitude));
				this.bounds = this.bounds.including(new LatLng(this.appState.destination.latitude, 
						this.appState.destination.longitude));
				// draw stop markers
				if (this.appState.tripStartStopId > 0 && this.appState.tripEndStopId > 0)
				{
					// Reached only when both trip stop ids are positive; otherwise no route lines
					// or stop markers are drawn, only the start and destination markers. With no
					// transfer route, a single route runs from the trip start stop to the trip end
					// stop.
					if (this.appState.transferRoute == null)
					{
						if (this.appState.selectedRoute.forward)
						{
							// Shape points are read with pointY as latitude and pointX as
							// longitude.
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.selectedRoute.forwardShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.selectedRoute.forwardShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
													getResources().getColor(R.color.blue)));
							ArrayList stops = this.appState.selectedRoute.forwardStops;
							// flag turns on at the trip start stop and the loop breaks after the
							// trip end stop, so only that stretch gets markers; for forwardStops
							// ids 5, 7, 9, 11 with start 7 and end 9, markers go on 7 and 9. If
							// the start id is absent, no markers are added; if the end id is
							// absent, markers run to the list end.
							boolean flag = false;		    
							for (int ln = 0; ln < stops.size(); ++ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == this.appState.tripStartStopId)
									flag = true;
								if (flag)
								{
							        LatLng latlng = new LatLng(st.latitude, st.longitude);
							        Marker marker = this.map.addMarker(
							        		new MarkerOptions().position(latlng).title(st.name).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
							        stopMarkers.add(marker);
							        bounds = bounds.including(latlng);
							        if (st.id == this.appState.tripEndStopId)
							        	break;
								}
							}
						}
						else
						{
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.selectedRoute.reverseShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.selectedRoute.reverseShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
									getResources().getColor(R.color.blue)));
							ArrayList stops = this.appState.selectedRoute.reverseStops;
							boolean flag = false;		    
							// The reverse stop list is walked from its last entry back to its
							// first, and stopMarkers takes the stops in that order.
							for (int ln = stops.size() - 1; ln >= 0; --ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == this.appState.tripStartStopId)
									flag = true;
								if (flag)
								{
							        LatLng latlng = new LatLng(st.latitude, st.longitude);
							        Marker marker = this.map.addMarker(
							        		new MarkerOptions().position(latlng).title(st.name).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
							        stopMarkers.add(marker);
							        bounds = bounds.including(latlng);
							        if (st.id == this.appState.tripEndStopId)
							        	break;
								}
							}
						}
					}
					else if (!this.appState.transferStopIds.isEmpty())
					{
						// The first and last transfer stop ids bound the two legs: the selected
						// route runs from the trip start stop to lastId, and the transfer route
						// from firstId to the trip end stop. With an empty transferStopIds, no
						// route lines or stop markers are drawn.
						int firstId = (Integer)this.appState.transferStopIds.get(0);
						int lastId = (Integer)this.appState.transferStopIds.get(this.appState.transferStopIds.size() - 1);
						// The snippet uses transitTypeLabel, which onResume sets before it calls
						// drawRoute.
						String stopTitle = 
								getResources().getString(R.string.transit_stop, 
										transitTypeLabel + this.appState.transferRoute.routeName);
						if (this.appState.selectedRoute.forward)
						{
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.selectedRoute.forwardShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.selectedRoute.forwardShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
													getResources().getColor(R.color.blue)));
							ArrayList stops = this.appState.selectedRoute.forwardStops;
							boolean flag = false;			    
							for (int ln = 0; ln < stops.size(); ++ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == this.appState.tripStartStopId)
									flag = true;
								if (flag)
								{
							        LatLng latlng = new LatLng(st.latitude, st.longitude);
							        Marker marker; 
							        // Stops listed in transferStopIds get the cm_stop icon with
							        // stopTitle as their snippet; all other stops get the plain
							        // stop icon.
							        if (this.appState.transferStopIds.contains(st.id))
							        	marker = this.map.addMarker(
							        			new MarkerOptions().position(latlng).title(st.name).snippet(
							        					stopTitle).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.cm_stop)));
							        else
							        	marker = this.map.addMarker(
							        		new MarkerOptions().position(latlng).title(st.name).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
							        stopMarkers.add(marker);
							        bounds = bounds.including(latlng);
							        // This leg ends at the last transfer stop id rather than at
							        // the trip end stop.
							        if (st.id == lastId)
							        	break;
								}
							}
						}
						else
						{
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.selectedRoute.reverseShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.selectedRoute.reverseShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
									getResources().getColor(R.color.blue)));
							// Mirrors the forward branch above, with reverseStops walked from the
							// end.
							ArrayList stops = this.appState.selectedRoute.reverseStops;
							boolean flag = false;		    
							for (int ln = stops.size() - 1; ln >= 0; --ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == this.appState.tripStartStopId)
									flag = true;
								if (flag)
								{
							        LatLng latlng = new LatLng(st.latitude, st.longitude);
							        Marker marker; 
							        if (this.appState.transferStopIds.contains(st.id))
							        	marker = this.map.addMarker(
							        			new MarkerOptions().position(latlng).title(st.name).snippet(
							        					stopTitle).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.cm_stop)));
							        else
							        	marker = this.map.addMarker(
							        		new MarkerOptions().position(latlng).title(st.name).a_6().icon(
							          BitmapDescriptorFactory.fromResource(R.drawable.st_n)));
							        stopMarkers.add(marker);
							        bounds = bounds.including(latlng);
							        if (st.id == lastId)
							        	break;
								}
							}
						}
						// draw last route
						if (this.appState.transferRoute.forward)
						{
							// The transfer route is drawn in violet after the selected route's
							// blue line, on the same map.
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.transferRoute.forwardShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.transferRoute.forwardShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
								getResources().getColor(R.color.violet)));
							ArrayList stops = this.appState.transferRoute.forwardStops;
							boolean flag = false;		    
							for (int ln = 0; ln < stops.size(); ++ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == firstId)
									flag = true;
								if (flag)
								{
									LatLng latlng = new LatLng(st.latitude, st.longitude);
									// Transfer stops already got markers on the first leg, so here
									// they get no second marker, no duplicate entry in
									// stopMarkers, and no further bounds change.
									if (!this.appState.transferStopIds.contains(st.id))
									{
										Marker marker = 
											this.map.addMarker(new MarkerOptions().position(latlng)
												.title(st.name).a_6()
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.tr_stop)));
								        stopMarkers.add(marker);
										bounds = bounds.including(latlng);
									}
									// The end check also runs for skipped transfer stops, so a
									// trip end stop that is itself a transfer stop still ends the
									// loop.
									if (st.id == this.appState.tripEndStopId)
										break;
								}
							}
						}
						else
						{
							PolylineOptions po = new PolylineOptions();
							for (int ln = 0; ln < this.appState.transferRoute.reverseShape
									.size(); ++ln)
							{
								ShapePoint sp = (ShapePoint)this.appState.transferRoute.reverseShape
										.get(ln);
								po.add(new LatLng(sp.pointY, sp.pointX));
							}
							this.map.addPolyline(po.a_3().color(
									getResources().getColor(R.color.violet)));
							ArrayList stops = this.appState.transferRoute.reverseStops;
							boolean flag = false;		    
							for (int ln = stops.size() - 1; ln >= 0; --ln)
							{
								Stop st = (Stop)stops.get(ln);
								if (st.id == firstId)
									flag = true;
								if (flag)
								{
									LatLng latlng = new LatLng(st.latitude, st.longitude);
									if (!this.appState.transferStopIds.contains(st.id))
									{
										Marker marker = 
											this.map.addMarker(new MarkerOptions().position(latlng)
												.title(st.name).a_6()
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.tr_stop)));
								        stopMarkers.add(marker);
										bounds = bounds.including(latlng);
									}
									if (st.id == this.appState.tripEndStopId)
										break;
								}
							}
						}
					}
				}
				// Start and destination markers are not added to stopMarkers, so stepping and
				// marker-click indexing ignore them.
				this.map.addMarker(new MarkerOptions().position(
				  new LatLng(
				    this.appState.startPoint.latitude, 
				    this.appState.startPoint.longitude))
				  .title(this.appState.startPoint.name).a_6()
				  .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc)));
		        
				this.map.addMarker(new MarkerOptions().position(
				  new LatLng(
				    this.appState.destination.latitude, 				  
					this.appState.destination.longitude))
				  .title(this.appState.destination.name).a_6()
				  .icon(BitmapDescriptorFactory.fromResource(R.drawable.st_c)));
				// Opens the info window of the first stop marker; with no stop markers, none
				// opens.
				if (!stopMarkers.isEmpty())
					((Marker)stopMarkers.get(0)).showInfoWindow();
				// The camera fits the bounds into the full screen width and the screen height less
				// 100.
				this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, this.appState
						.getScreenWidth(), this.appState.getScreenHeight() - 100));
			}
		}
		catch (Exception ex)
		{
			// Any exception ends the drawing with whatever was drawn so far, and it is not
			// rethrown.
			ex.toString();
		}
	}
	
	/** Updates location marker position. */
	@Override
	public final void onLocationUpdated()
	{
		// Updates that arrive before the map exists, or without a current location, are ignored.
		if (this.map != null && this.appState.currentLocation != null)
		{
			// The location marker is created after each clear() in drawRoute and then moved.
			if (this.currentLocationMarker == null)
			{
				MarkerOptions mo = new MarkerOptions().position(new LatLng(
						this.appState.currentLocation.latitude,
						this.appState.currentLocation.longitude))		    	
					.a_6()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_mylocation_3))
					.title(getResources().getString(R.string.curr_location));
						
				this.currentLocationMarker = this.map.addMarker(mo);		
			}
			else
				currentLocationMarker.setPosition(new LatLng(this.appState.currentLocation.latitude,
						this.appState.currentLocation.longitude));
		}
	}
	
	/** Event fired when marker is clicked. */
	@Override
	public final boolean onMarkerClick(final Marker marker)
	{
		// indexOf finds only stop markers, so clicks on the start, destination or location marker
		// leave currentStopIndex unchanged.
		int index = this.stopMarkers.indexOf(marker);
		if (index >= 0)
			this.currentStopIndex = index;
		// Returning false keeps the map's default click handling, which shows the marker's info
		// window and moves the camera to it.
		return false;
	}
	
	/** Selects next stop. */
	public void nextStop(final View view)
	{
		try
		{
			// The index wraps: with three markers, 2 goes to 3 and then back to 0. With no
			// markers, get(0) throws, the catch ends the call, and the index stays 0.
			++this.currentStopIndex;
			if (this.currentStopIndex >= this.stopMarkers.size())
				this.currentStopIndex = 0;
			Marker m = (Marker)this.stopMarkers.get(this.currentStopIndex);
			this.map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
			m.showInfoWindow();
		}
		catch (Exception ex)
		{
			ex.toString();
		}
	}
	
	/** Event fired when routes are switched on transit route information display. */
	@Override
	public void onCheckedChanged(final RadioGroup group, final int id)
	{		
		// Subtracting 200 recovers the route id from the button id; any other id shows the
		// transfer route's direction. The direction reads start to end when forward is set, and
		// end to start otherwise.
		if ((id - 200) == this.appState.selectedRoute.routeId)
		{
			if (this.appState.selectedRoute.forward)
				directionView.setText(this.appState.selectedRoute.startStopName + " - " + 
							this.appState.selectedRoute.endStopName);
			else
				directionView.setText(this.appState.selectedRoute.endStopName + " - " + 
						this.appState.selectedRoute.startStopName);
		}
		else if (this.appState.transferRoute != null)
		{
			if (this.appState.transferRoute.forward)
				directionView.setText(this.appState.transferRoute.startStopName + " - " + 
						this.appState.transferRoute.endStopName);
			else
				directionView.setText(this.appState.transferRoute.endStopName + " - " + 
						this.appState.transferRoute.startStopName);			
		}
	}		
	
	/** OnCreate override. */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.nav_map);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
        		R.layout.titlebar);
		// initialize application state
		this.appState = (ApplicationState)getApplicationContext();
		// The orientation is taken from the shared state rather than fixed here.
		this.setRequestedOrientation(this.appState.screenOrientation);
	}
	
	/** OnPause override */
	@Override
	public void onPause()
	{
		// onResume starts updates only while they are inactive, so stopping them here lets the
		// next onResume start them again.
		super.onPause();
		// stop location updates if they were started in onResume event
		if (appState.locationUpdatesActive)
			this.appState.stopLocationUpdates();		
	}
	
	/** OnResume override */
	@Override
	public void onResume()
	{
		super.onResume();
		// Without a selected route the labels below have nothing to show; drawRoute would close
		// the screen too.
		if (this.appState.selectedRoute == null)
		{
			finish();
			return;
		}
		Resources r = getResources();
		RadioGroup rg = (RadioGroup)this.findViewById(R.id.radiogroup);
		this.routeNameView = (TextView)this.findViewById(R.id.routeName);
		this.directionView = (TextView)this.findViewById(R.id.direction);
		// The icon padding is 26 scaled by the screen density; createRadioButton reads it, so it
		// is set before any button is built.
		this.iconPadding = (int)(appState.getDensity() * 26);
		int c1 = r.getColor(R.color.blue);
		int c2 = r.getColor(R.color.violet);
		// Variant 0 selects bus_number, 1 selects trol_number, and any other value selects
		// tram_number; the same rule picks transitTypeLabel below.
		this.routeTypeLabel = (this.appState.selectedRoute.variant == 0) ? 
				r.getString(R.string.bus_number) : 
					(this.appState.selectedRoute.variant == 1) ? 
							r.getString(R.string.trol_number) : r.getString(R.string.tram_number); 
		// Reset on each resume so that a label from an earlier transfer trip cannot reach the
		// transfer stop titles; it stays empty if any header view is missing.
		this.transitTypeLabel = "";
		if (rg != null && this.routeNameView != null && this.directionView != null)
		{
			if (this.appState.transferRoute != null)
			{
				this.transitTypeLabel = (this.appState.transferRoute.variant == 0) ? 
						r.getString(R.string.bus_number) : 
							(this.appState.transferRoute.variant == 1) ? 
								r.getString(R.string.trol_number) : 
									r.getString(R.string.tram_number); 
				this.routeNameView.setVisibility(View.GONE);	
				rg.setVisibility(View.VISIBLE);	
				// Old buttons are removed first, so repeated resumes do not stack duplicates.
				rg.removeAllViews();
				// The listener is attached before check, so the check below fires onCheckedChanged
				// and fills the direction text for the selected route.
				rg.setOnCheckedChangeListener(this);
				rg.addView(createRadioButton(this.appState.selectedRoute, c1));
				rg.addView(createRadioButton(this.appState.transferRoute, c2));
				rg.check(200 + this.appState.selectedRoute.routeId);
			}
			else
			{
				// Without a transfer route, the header shows the type label and route name and
				// hides the radio group.
				this.routeNameView.setText(this.routeTypeLabel + 
						this.appState.selectedRoute.routeName);
				this.routeNameView.setVisibility(View.VISIBLE);	
				rg.setVisibility(View.GONE);	
				if (this.appState.selectedRoute.forward)
					this.directionView.setText(this.appState.selectedRoute.startStopName + " - " + 
						this.appState.selectedRoute.endStopName);
				else
					this.directionView.setText(this.appState.selectedRoute.endStopName + " - " + 
						this.appState.selectedRoute.startStopName);
			}
		}
		// drawRoute runs after the labels are set, because the transfer stop titles use
		// transitTypeLabel.
		this.drawRoute();
		// Updates start only when location use is enabled and they are not already running; the
		// listener is registered before starting, so early fixes reach onLocationUpdated.
		if (!this.appState.locationUpdatesActive && this.appState.useLocation)
		{
			// start location updates as soon as activity is bound to UI
			this.appState.setUpdateListener(this);
			this.appState.startLocationUpdates();
			// if location is not active, show query dialog
			if (!this.appState.isLocationEnabled())
				ApplicationState.showLocationQueryDialog(this);
		}
	}
		
	/** Selects previous stop. */
	public void prevStop(final View view)
	{
		try
		{
			// Going back from 0 wraps to the last marker: with three markers, 0 becomes 2. With
			// none, the index becomes -1, get throws and the catch ends the call; a later nextStop
			// brings it back to 0.
			--this.currentStopIndex;
			if (this.currentStopIndex < 0)
				this.currentStopIndex = this.stopMarkers.size() - 1;
			Marker m = (Marker)this.stopMarkers.get(this.currentStopIndex);
			this.map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
			m.showInfoWindow();
		}
		catch (Exception ex)
		{
			ex.toString();
		}
	}

	/** Zooms in. */
	public void zoomIn(final View view)
	{
		try
		{
			// Zooming in does no limit check here.
			this.map.moveCamera(CameraUpdateFactory.zoomIn());
		}
		catch (Exception ex)
		{
			ex.toString();
		}
	}

	/** Zooms out. */
	public void zoomOut(final View view)
	{
		try
		{
			// Zooming out works only above minZoom, and each step lowers the zoom by one: from
			// 10.5 it goes to 9.5, after which zoomOut does nothing.
			if (this.map.getCameraPosition().zoom > minZoom)
				this.map.moveCamera(CameraUpdateFactory.zoomOut());
		}
		catch (Exception ex)
		{
			ex.toString();
		}
	}
}
