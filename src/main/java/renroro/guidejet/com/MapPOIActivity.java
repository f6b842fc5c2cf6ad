/*
 * Shows points of one type on a Google map, grouped into clusters, along with a marker for the
 * user's current location. onCreate builds the map and sets up a ClusterManager. It swaps in an
 * ArrayPoiCollection-backed index and a PoiMarkerRenderer, then either re-indexes poiList or
 * starts a PoiLoadTask to fill it. Camera changes keep zoomLevel current and are passed on to the
 * cluster manager. Location updates, which run between onResume and onPause, create or move the
 * location marker and center the camera once per onCreate.
 */
package renroro.guidejet.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;

import java.util.ArrayList;

import unnamed.ArrayPoiCollection;
import unnamed.BaseActivity;
import unnamed.PoiItem;
import unnamed.PoiLoadTask;
import unnamed.PoiMapListener;
import unnamed.PoiMarkerRenderer;
import unnamed.RouteChangeCallback;

public class MapPOIActivity extends BaseActivity implements PoiMapListener, RouteChangeCallback, OnCameraChangeListener {
	/**
	 * Obtained in onCreate by casting the application context; the location fields and update
	 * controls used below all live on it.
	 */
	private ApplicationState appState = null;
	
	private MapView mapView = null;
	private GoogleMap map = null;
	
	/**
	 * Stays null when the map is unavailable; reloadPois checks for that, so POI loading is
	 * skipped without a map.
	 */
	private ClusterManager poiController = null;
	private ArrayList poiList = new ArrayList();
	private Marker locationMarker = null;
	
	/**
	 * Default camera target, used by the first moveCamera in onCreate; onPause later overwrites it
	 * with the camera's actual position.
	 */
	private LatLng cameraTarget = new LatLng(43.253365, 76.934491);	
	private float zoomLevel = 15.0F;
	/**
	 * Lower bound checked by zoomOut: zooming out is allowed only while the current zoom is
	 * strictly above 10.
	 */
	private float minZoom = 10.0F;
	private float initialZoom = 15.0F;
	/**
	 * Read from the "type" intent extra, defaulting to 1; 1 picks the view_sell_poi title and any
	 * other value picks view_fill_poi.
	 */
	private int poiType = 1;		
	/**
	 * Makes the first location fix after onCreate animate the camera, while later fixes only move
	 * the marker.
	 */
	private boolean locationCentered = false;
	
	// accessors used by the POI loading task and the marker renderer
	public static ApplicationState getAppState(MapPOIActivity that) {
		return that.appState;
	}
	
	public static int getPoiType(MapPOIActivity that) {
		return that.poiType;
	}
	
	public static ArrayList getPoiList(MapPOIActivity that) {
		return that.poiList;
	}
	
	public static void triggerReloadPois(MapPOIActivity that) {
		that.reloadPois();
	}
	
	public static float getZoomLevel(MapPOIActivity that) {
		return that.zoomLevel;
	}
	
	public static float getInitialZoom(MapPOIActivity that) {
		return that.initialZoom;
	}
	
	public static GoogleMap getMap(MapPOIActivity that) {
		return that.map;
	}
	
	public static ClusterManager getPoiController(MapPOIActivity that) {
		return that.poiController;
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = (ApplicationState) getApplicationContext();
		
		// настройка активности
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.poi_map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		poiType = getIntent().getIntExtra("type", 1);
		
		// инициализация карты
		mapView = (MapView)findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		TextView poiTitle = (TextView) findViewById(R.id.title);		
		if (poiType == 1)
			poiTitle.setText(getResources().getString(R.string.view_sell_poi));
		else
			poiTitle.setText(getResources().getString(R.string.view_fill_poi));
				
		// Initialization failures are swallowed so the activity can still open; getMap below is
		// then checked for null.
		try {
			// дополнительная настройка активности, ошибки игнорируются
			MapsInitializer.initialize(this);
		}
		catch (Exception e)
		{
		}
		
		// камера еще не центрирована на текущем положении
		locationCentered = false;
		map = mapView.getMap();
		if (map != null)
		{		
			// Включаем элементы управления карты
			map.getUiSettings().enableControls();
			
			// Создаем контроллер
			poiController = new ClusterManager(this, map);
			
			// Устанавливаем индекс для POI
			Algorithm collection = new ArrayPoiCollection();
			// The index is replaced under the manager's write lock, so no clustering pass can read
			// a half-swapped index.
			poiController.lock.writeLock().lock();
			try {
				// Copies any items already in the old index into the new collection, so replacing
				// the index keeps existing points.
				if (poiController.index != null)
					collection.addAll(poiController.index.getItems());
				poiController.index = new PreCachingAlgorithmDecorator(collection);
			} finally {
				poiController.lock.writeLock().unlock();
			}
			poiController.cluster();
			
			// Registers this activity as the manager's map listener.
			poiController.mapListener = this;
						
			// Set the renderer for the POI
		    // Renderer swap order: clear the old renderer's listeners and markers, detach it, then
		    // attach the new one and rebind listeners before refreshing.
		    PoiMarkerRenderer defaultPOIRenderer = new PoiMarkerRenderer(this);
		    poiController.renderer.updateClusterClickListener();
		    poiController.renderer.updateItemClickListener();
		    poiController.clusterMarkers.clear();
		    poiController.itemMarkers.clear();
		    poiController.renderer.onRemove();
		    poiController.renderer = defaultPOIRenderer;
		    poiController.renderer.onAdd();
		    poiController.renderer.updateClusterClickListener();
		    poiController.renderer.updateItemClickListener();
			// Re-clusters so the new renderer draws markers for the current index.
			poiController.cluster();			
		
			// Устанавливаем слушателей для карты
			map.setOnCameraChangeListener(this);
		                         
			// Установка камеры
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, zoomLevel));
		}
				
		// The location marker goes on the map only when there is a map to hold it.
		if (appState.currentLocation != null && map != null)
		{
			// Records the known location as the camera target field; the camera itself is not
			// moved by this block.
			cameraTarget = new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_mylocation_3);
			Bitmap b;

			// Uses a BitmapDrawable's bitmap directly; any other drawable is drawn into a new
			// ARGB_8888 bitmap of its intrinsic size, for example 48 by 48 pixels.
			if(drawable instanceof BitmapDrawable) {
			b = ((BitmapDrawable)drawable).getBitmap();
			}
			else {
			b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			}

			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(b);
			
			locationMarker = map.addMarker(new MarkerOptions().position(new LatLng(appState.currentLocation.latitude, 
					appState.currentLocation.longitude)).a_6().icon(icon).title(getResources().getString(R.string.curr_location)));
		}
		
		// Reuses poiList only if its first item has the requested type; otherwise a PoiLoadTask
		// fetches the points.
		if (!poiList.isEmpty() && ((PoiItem)poiList.get(0)).type == poiType)
			reloadPois();	
		else
			new PoiLoadTask(this).execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		
		// Location updates are stopped while paused and restarted in onResume, so marker updates
		// arrive only while the activity is in front.
		if (appState.locationUpdatesActive)
			appState.stopLocationUpdates();
		
		if (map != null)
		{
			// Saves the camera's current target and zoom into the fields.
			cameraTarget = map.getCameraPosition().target;
			zoomLevel = map.getCameraPosition().zoom;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		
		if (!appState.locationUpdatesActive)
		{
			// Включаем апдейты локации
			appState.setUpdateListener(this);
			appState.startLocationUpdates();
		
			// If location is disabled, the user is asked to enable it; updates have already been
			// requested either way.
			if (!appState.isLocationEnabled())
				appState.showLocationQueryDialog(this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	public void locateMe(View view) {
		try {
			if (appState.currentLocation != null)
				map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude)));
		}
		catch (Exception ex)
		{
			// Any exception from the camera call is passed to reportError instead of crashing the
			// handler.
			reportError();
		}
	}

	public void zoomIn(View view) {
		try {
			map.moveCamera(CameraUpdateFactory.zoomIn());
		} catch (Exception ex) {
			reportError();
		}
	}
	
	public void zoomOut(View view) {
		try {
			// Example: at zoom 10.5, one step goes to 9.5; at 10.0 or below, the button does
			// nothing.
			if (map.getCameraPosition().zoom > minZoom)
				map.moveCamera(CameraUpdateFactory.zoomOut());
		} catch (Exception ex) {
			reportError();
		}
	}
	
	@Override
	public final void onLocationUpdated() {
		if ((map != null) && (appState.currentLocation != null)) {
			// The first fix creates the marker from the drawable resource; later fixes only move
			// the existing marker.
			if (locationMarker == null)
				locationMarker = map.addMarker(new MarkerOptions().position(new LatLng(appState.currentLocation.latitude, 
					appState.currentLocation.longitude)).a_6().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_menu_mylocation_3))
					.title(getResources().getString(R.string.curr_location)));				
			else
				locationMarker.setPosition(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude));

			if (!locationCentered) {
				map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(appState.currentLocation.latitude, appState.currentLocation.longitude)));
				locationCentered = true;
			}
		}
	}	
   
	private void reloadPois() {
		if (poiController != null) {
			// Очищаем индекс
			ClusterManager controller = poiController;
			// Clear and refill take the write lock in two separate sections; cluster() then
			// rebuilds the clusters from the refilled index.
			controller.lock.writeLock().lock();
			try {
				controller.index.clear();
			} finally {
				controller.lock.writeLock().unlock();
			}
			
			// Добавляем заново все POI в коллекцию
			controller.lock.writeLock().lock();
			try {
				controller.index.addAll(poiList);
			} finally {
				controller.lock.writeLock().unlock();
			}
			poiController.cluster();
		}
	}
	
	private void reportError()
	{
		ApplicationState.placeholder();
	}
	
	@Override
    public final void onCameraChange(CameraPosition position) {	
        // Tracks the live zoom so getZoomLevel gives the renderer the current value.
        if (zoomLevel != position.zoom)
            zoomLevel = position.zoom;
        
        // Forwarded so the cluster manager can re-cluster for the new camera position.
        poiController.onCameraChange(position);
    }
}
