/*
 * Lets the user choose a route's start point, and then, in a second instance started with "dest"
 * set to true, its destination. A point can come from typed search, bookmarks, a map picker or the
 * current location. Each choice goes through setSelectedPlace, which stores it in ApplicationState
 * as startPoint or destination, shows its name and enables the Next button. next() either opens
 * destination mode, or, once both points are set and differ, opens NavigationRoutesActivity, or
 * asks for confirmation when they lie closer than nearDistance. Static accessors let the search
 * watcher and search task read and change this activity's private state.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.DismissClickListener;
import unnamed.LanguageReloadActivity;
import unnamed.MapPoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import unnamed.RouteSearchTextWatcher;
import unnamed.ShowRouteClickListener;
import unnamed.StopSearchTask;
import unnamed.TwoButtonDialog;

public class NavigationActivity extends LanguageReloadActivity implements AdapterView.OnItemClickListener {
    /**
     * False while choosing the start point; true in the second instance, where it changes titles,
     * hides the nearby button and decides which ApplicationState field setSelectedPlace writes.
     */
    private boolean isDestination = false;
    /**
     * Threshold in metres, compared with Location.distanceBetween output: below 500 m, next() asks
     * the user instead of opening routes.
     */
    private static float nearDistance = 500;

    private Dialog searchDialog = null;
    private ArrayAdapter<MapPoint> resultsAdapter = null;
    /**
     * Current search text, shared between the main field and the dialog's search box through
     * getSearchText and setSearchText; onPrepareDialog copies it into the box.
     */
    private String serverMessage = "";
    /**
     * The adapter is built on this same list object, so its contents are what the results dialog
     * lists and what onItemClick indexes into.
     */
    private ArrayList<MapPoint> results = new ArrayList<MapPoint>();
    /**
     * True only while onItemClick writes a chosen name into srchEdit; the watcher can read it
     * through isIgnoreTextChange.
     */
    private boolean ignoreTextChange = false;
    public ApplicationState appState = null;
	/**
	 * One watcher instance serves both the main search field and the dialog's search box.
	 */
	private TextWatcher searchWatcher = new RouteSearchTextWatcher(this);
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        // настройка проложения
        this.setContentView(R.layout.navigation);

        Intent initIntent = getIntent();
        isDestination = initIntent.getBooleanExtra("dest", false);
        if (isDestination) {
            // Скрываем кнопку "Рядом" для выбора конечного пункта
            TextView dirLabel = (TextView)findViewById(R.id.dirLabel);
            dirLabel.setText(getResources().getString(R.string.destination));
            Button nearBtn = (Button)findViewById(R.id.nrstBtn);
            nearBtn.setVisibility(View.GONE);
        }

        EditText searchEdit = (EditText)findViewById(R.id.srchEdit);
        searchEdit.addTextChangedListener(searchWatcher);

		// получаем доступ к настройкам приложения
		appState = (ApplicationState) getApplicationContext();

        // установка ориентации экрана в соответствии с настройками
        this.setRequestedOrientation(appState.screenOrientation);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls onCreateDialog once per dialog id and reuses the result, so the adapter
        // and listeners are bound only once.
        searchDialog = new Dialog(this);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.search_results);
        searchDialog.setCancelable(true);

        TextView searchTitle = (TextView)searchDialog.findViewById(R.id.title);
        if (isDestination) {
            searchTitle.setText(getResources().getString(R.string.destination));
        } else {
            searchTitle.setText(getResources().getString(R.string.depart_from));
        }

        EditText searchDlgEdit = (EditText)searchDialog.findViewById(R.id.searchBox);
        // The dialog's search box shares the main field's watcher.
        searchDlgEdit.addTextChangedListener(searchWatcher);

        // устанавливаем обработчик событий для списка результатов
        ListView listView = (ListView)searchDialog.findViewById(R.id.resultsListView);
        resultsAdapter = new ArrayAdapter<MapPoint>(this, R.layout.list_item, results);
        listView.setAdapter(resultsAdapter);
        listView.setOnItemClickListener(this);

        return( searchDialog );
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog);

        // Сохраняем введенный адрес
        EditText searchEdit = (EditText)searchDialog.findViewById(R.id.searchBox);
        // Setting the text here also fires the watcher attached to this box; the cursor goes to
        // the end so further typing appends.
        searchEdit.setText(serverMessage);
        searchEdit.setSelection(serverMessage.length());

        // Starts a search for the current text each time the dialog is about to be shown.
        new StopSearchTask(this).execute(new String[]{serverMessage});
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Ignores positions outside the results list, so an outdated click cannot index past its
        // end.
        if (position >= 0 && position < results.size()) {
            MapPoint pt = results.get(position);
            setSelectedPlace(pt);
            EditText searchEdit = (EditText)findViewById(R.id.srchEdit);
            // The flag is set around setText, because setText fires the watcher synchronously.
            ignoreTextChange = true;
            searchEdit.setText(pt.name);
            searchEdit.setSelection(pt.name.length());
            ignoreTextChange = false;
        }
        // hide, not dismiss, keeps the managed dialog for reuse; it runs even when the position
        // was out of range.
        searchDialog.hide();
    }
    
    public void pickBookmark(View view) {
    	// проверяем есть ли вообще закладки
    	if (!appState.bookmarks.isEmpty()) {
	        // Запускаем активити со списком закладок
	        Intent mainIntent = new Intent(NavigationActivity.this, BookmarksActivity.class);
	        // Request code 0 is shared with the map picker; onActivityResult handles both in the
	        // same way through their name, lat and lon extras.
	        startActivityForResult(mainIntent, 0);
    	}
    	else
    		ApplicationState.showMessageDialog(this, R.string.app_title, R.string.bm_list_empty);
    }
    
    public void pickFromMap(View view) {
        // Проверяем возможности Google Play Services (0 - сервисы доступны)
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Play Services must be available to open the picker; otherwise the library's resolution
        // dialog is shown, or a plain message when it offers none.
        if (result == ConnectionResult.SUCCESS) {
            displayMap();
        } else {
            // запрашиваем диалог для исправления ошибок
            Dialog errorDlg = GooglePlayServicesUtil.getErrorDialog(result, this);
            if (errorDlg != null) {
                errorDlg.show();
            } else {
                ApplicationState.showMessageDialog(this, R.string.error, R.string.no_google_play_services);
            }
        }
 	}

    public void next(View view) {
        if (!isDestination) {
            // Location updates stop before destination mode opens, and its onResume does not
            // restart them; this activity stays on the back stack.
            appState.stopLocationUpdates();

            // Проложение выбрало информацию об адресе отправления
            // Запускаем новую копию этой активити для выбора конечного пункта
            Intent mainIntent = new Intent(NavigationActivity.this, NavigationActivity.class);
            mainIntent.putExtra("dest", true);
            startActivity(mainIntent);
        } else {
            // Проложение выбрало информацию о конечном пункте
            if ((appState.startPoint != null) && (appState.destination != null)) {

                // Проверяем что координаты разные
                if ((appState.startPoint.latitude == appState.destination.latitude) &&
                        (appState.startPoint.longitude == appState.destination.longitude)) {
                    ApplicationState.showMessageDialog(this, R.string.app_title, R.string.same_place);
                } else {
                    // расстояние между точками по прямой
                    float[] distance = new float[1];
                    Location.distanceBetween(appState.startPoint.latitude, appState.startPoint.longitude, appState.destination.latitude, appState.destination.longitude, distance);
                    // Example: 320 m is below 500, so the dialog offers OK, which dismisses it, or
                    // Map, handled by ShowRouteClickListener; 1200 m goes straight to
                    // NavigationRoutesActivity.
                    if (distance[0] < nearDistance) {
                        // спрашиваем о действии
                        try {
                            TwoButtonDialog confirmMsg = new TwoButtonDialog (this);
                            Resources res = getResources();
                            confirmMsg.setTitle(res.getString(R.string.app_title));
                            confirmMsg.setMessage(res.getString(R.string.near_place));
                            confirmMsg.setYes(res.getString(R.string.ok), new DismissClickListener(confirmMsg));
                            confirmMsg.setNo(res.getString(R.string.map), new ShowRouteClickListener(this, confirmMsg));
                            confirmMsg.show();
                        } catch (Exception ex) {
                            reportError();
                        }
                    } else {
                        // запускаем активити получения и отображения результатов
                        Intent mainIntent = new Intent(NavigationActivity.this, NavigationRoutesActivity.class);
                        startActivity(mainIntent);
                    }
                }
            }
            // иначе не хватает информации для построения маршрута
        }
    }

    public void useCurrentLocation(View view) {
        // проверяем доступность GPS
        if (!appState.gpsEnabled) {
            appState.showLocationQueryDialog(this);
            return;
        }

        // текущие координаты недоступны
        if (appState.currentLocation == null)
            ApplicationState.showMessageDialog(this, R.string.app_title, R.string.current_location_error);
        else {
            // если у точки нет имени - подставляем название текущего местоположения
            if (appState.currentLocation.name.length() == 0)
                appState.currentLocation.name = getResources().getString(R.string.curr_location);

            // назначаем выбранное местоположение
            setSelectedPlace(appState.currentLocation);

            // Узнаем текущий город
            String currentCity = appState.getCityAlias();

            // Проверяем город автодополнения (если он есть)
            if ((currentCity.length() > 0) && !currentCity.equalsIgnoreCase(ApplicationState.cityName))
                ApplicationState.showMessageDialog(this, R.string.app_title, R.string.another_city_note);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only start-point mode starts updates, setting gpsEnabled first so useCurrentLocation
        // passes its check while the fix is awaited.
        if (!isDestination && !appState.locationUpdatesActive) {
            appState.gpsEnabled = true;
            appState.startLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked; any OK result carrying a "name" extra becomes the selected
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (intent.hasExtra("name")) {
                // получены данные о местоположении - сохраняем в поле адреса
                String endPointAddress = intent.getStringExtra("name");

                // An empty name, or the address-loading placeholder text, is replaced with the
                // generic target or source address label for this mode.
                if ((endPointAddress.length() == 0) || endPointAddress.equals(getResources().getString(R.string.loading_address))) {
                    // установить значение отсутствия адреса
                    if (isDestination)
                        endPointAddress = getResources().getString(R.string.tgt_address);
                    else
                        endPointAddress = getResources().getString(R.string.src_address);
                }

                // Missing lat or lon extras default to 0.
                MapPoint place = new MapPoint(endPointAddress, intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0), 0);
                setSelectedPlace(place);
            }
        }
    }
    
    /**
     * Unlike pickFromMap, this does nothing at all when Play Services are unavailable.
     */
    public static void displayMapIfAvailable(NavigationActivity activity) {
        // карта показывается только при доступных Google Play Services
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            activity.displayMap();
        }
    }

    public static String getSearchText(NavigationActivity activity) {
        return activity.serverMessage;
    }

    public static void setSearchText(NavigationActivity activity, String text) {
        activity.serverMessage = text;
    }

    public static boolean isIgnoreTextChange(NavigationActivity activity) {
        return activity.ignoreTextChange;
    }

    public static void setIgnoreTextChange(NavigationActivity activity, boolean ignore) {
        activity.ignoreTextChange = ignore;
    }

    public static ArrayList<MapPoint> getResults(NavigationActivity activity) {
        return activity.results;
    }

    public static ArrayAdapter<MapPoint> getResultsAdapter(NavigationActivity activity) {
        return activity.resultsAdapter;
    }

    public static Dialog getSearchDialog(NavigationActivity activity) {
        return activity.searchDialog;
    }

    public static void triggerReportError(NavigationActivity activity) {
        activity.reportError();
    }
    
    private void displayMap() {
        // Запускаем новую активити для отображения карты
        Intent mapIntent = new Intent(NavigationActivity.this, PickPointMapActivity.class);
        // The picker receives the same mode flag, so it knows whether a source or a target is
        // being chosen.
        mapIntent.putExtra("dest", isDestination);   // в каком режиме работать - выбор источника или цели маршрута
        startActivityForResult(mapIntent, 0);
    }

    private void setSelectedPlace (MapPoint place) {
        try {
            // The point is stored before the views are updated, so it is saved even if a view
            // lookup later throws.
            if (isDestination) {
            	// сохраняем введенные данные
            	appState.destination = place;
            }
            else
            	// сохраняем введенные данные
            	appState.startPoint = place;

            // отобразить имя выбранной точки
            TextView adr = (TextView)findViewById(R.id.ptName);
            adr.setText(place.name);
            
            // активируем кнопку "Далее"
            Button nextBtn = (Button)findViewById(R.id.nextBtn);
            // Next stays disabled until some point has been chosen through this method.
            nextBtn.setEnabled(true);
        } catch (Exception ex) {
            reportError();
        }
    }
    
    private void reportError()
    {
      ApplicationState.placeholder();
    }
}
