/*
 * Shows the upcoming vehicle arrivals for the stop selected in the application state and refreshes
 * them on a timer. onResume starts a Timer that runs ScheduleUpdateTask at once and then every
 * refreshInterval milliseconds. The task is built with this activity, and the static accessors
 * expose its maps, keys and counters. createArrival turns one raw arrival record into an Arrival
 * with a route label and a direction. refreshView rebuilds the list from the arrivals array,
 * dropping entries with no time left and sorting the rest. onStop cancels the timer and clears the
 * arrivals.
 */
package renroro.guidejet.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import unnamed.Arrival;
import unnamed.LanguageReloadActivity;
import unnamed.RouteDetails;
import unnamed.RouteInfo;
import unnamed.ScheduleUpdateTask;

public class ScheduleActivity extends LanguageReloadActivity 
{
	private ApplicationState appState = null;
    /**
     * While this map is empty, onResume shows the progress dialog. onStop does not clear it,
     * unlike arrivals.
     */
    private HashMap arrivalsById = null;
    
    private SparseArray arrivals = null;
    private SparseArray routeInfoById = null;

    /**
     * Starts at -1 and is read and written only through the static accessors.
     */
    private int refreshCount = -1;
    private Timer refreshTimer = null;
    /**
     * Period of the refresh timer in milliseconds, fixed here at MEDIUM_DELAY_MS.
     */
    private int refreshInterval = ApplicationState.MEDIUM_DELAY_MS;

    /**
     * Both keys stay empty strings until buildKeys fills them.
     */
    private String stopKey = "";
    private String routeKey = "";
    
    private ArrayList stopIds;
    private ProgressDialog progressDialog; 

    public static int getRefreshCount(ScheduleActivity scheduleActivity) 
    {
    	return scheduleActivity.refreshCount;
    }

    public static SparseArray getRouteInfoById(ScheduleActivity scheduleActivity) 
    {
    	return scheduleActivity.routeInfoById;
    }

    public static ApplicationState getAppState(ScheduleActivity scheduleActivity) 
    {
    	return scheduleActivity.appState;
    }

	//------------------------------------------------------------------------------------------
    public static Arrival createArrival(ScheduleActivity uidActivity, int uid, int stopId, String vehicleId, int arrivalSec, long timestamp)
    {
    	// The route for uid is looked up in this order: this screen's routeInfoById,
    	// appState.routes, the appState.routeDetails cache, and finally a server request whose
    	// result is cached. If every source fails, label and direction keep Arrival's defaults.
    	Arrival a = new Arrival();

    	a.stopId = stopId;
    	a.vehicleId = vehicleId;
    	a.secondsLeft = arrivalSec;
    	a.timestamp = timestamp;
    	
    	// uid is the route id used as the key in all three maps.
    	Object obj = uidActivity.routeInfoById.get(uid);
    	
    	if (obj != null)
    	{
    		RouteInfo routeInfo = (RouteInfo)obj;
    		
    		a.label = routeInfo.name;
    		a.direction = routeInfo.description;
    	}
    	else if (uidActivity.appState.routes.indexOfKey(uid) >= 0)
    	{
    		RouteDetails route = (RouteDetails)uidActivity.appState.routes.get(uid);

    		a.label = route.routeName;
    		
    		// The direction is startStopName when the stop appears in the route's forward stop
    		// list, otherwise endStopName. For example, with stop 17 in the forward list,
    		// direction becomes startStopName.
    		if (route.indexOfForwardStop(stopId) >= 0)
    		{
    			a.direction = route.startStopName;
    		}
    		else
    		{
    			a.direction = route.endStopName;
    		}
    	}
    	else if (uidActivity.appState.routeDetails.indexOfKey(uid) >= 0)
    	{
    		RouteDetails cachedStop = (RouteDetails)uidActivity.appState.routeDetails.get(uid);

    		a.label = cachedStop.routeName;
    		
    		if (cachedStop.indexOfForwardStop(stopId) >= 0)
    		{
    			a.direction = cachedStop.startStopName;
    		}
    		else
    		{
    			a.direction = cachedStop.endStopName;
    		}
    		
    	}
    	else
    	{
    		// This call blocks the calling thread until the server responds. A null or empty reply
    		// caches nothing, so the next arrival for the same route tries the request again.
    		String stopName = uidActivity.appState.serverSync.fetchRouteDetails(ApplicationState.cityName, uid, uidActivity.appState.languageIndex);
    		
    		if (stopName != null && stopName.length() > 0)
    		{
    			RouteDetails cachedStop = new RouteDetails();
    			
    			// The localised unknown-stop string is passed as a fallback name for the parsed
    			// route.
    			cachedStop.loadFromJson(stopName, uidActivity.getResources().getString(R.string.unknown_stop), false, null);
    			
        		a.label = cachedStop.routeName;
        		
        		if (cachedStop.indexOfForwardStop(stopId) >= 0)
        		{
        			a.direction = cachedStop.startStopName;
        		}
        		else
        		{
        			a.direction = cachedStop.endStopName;
        		}
        		
        		// Cached so later arrivals on this route are resolved from routeDetails without
        		// another request.
        		uidActivity.appState.routeDetails.put(uid, cachedStop);
    		}
    	}

    	return a;
    }
	
    public static String getStopKey(ScheduleActivity activity)
    {
    	return activity.stopKey;
    }
    
    public static ArrayList getStopIds(ScheduleActivity activity)
    {
    	return activity.stopIds;
    }
    
    public static HashMap getArrivalsById(ScheduleActivity activity)
    {
    	return activity.arrivalsById;
    }
    
	public static void setRefreshCount(ScheduleActivity activity,int refreshCount) 
	{
		activity.refreshCount = refreshCount;
	}

	public static SparseArray getArrivals(ScheduleActivity activity) 
	{
		return activity.arrivals;
	}

    public static String getRouteKey(ScheduleActivity activity)
    {
    	return activity.routeKey;
    }
    
    private void reportError()
    {
    	ApplicationState.placeholder();
    }
    
    public static void buildKeys(ScheduleActivity scheduleActivity)
    {
        // stopKey is the selected stop id followed by "_" and each id in stopIds. For example,
        // selected stop 5 with stopIds [12, 40] gives "5_12_40". When stopIds is empty, the
        // previous key is kept.
        if (!scheduleActivity.stopIds.isEmpty())
        {
        	scheduleActivity.stopKey = String.valueOf(scheduleActivity.appState.selectedStop.id);

        	for (int i = 0; i < scheduleActivity.stopIds.size(); i++)
        	{
	            scheduleActivity.stopKey += ("_" + String.valueOf(((Integer)scheduleActivity.stopIds.get(i)).intValue()));
        	}
        }
        
        // routeKey joins the keys of routeInfoById with "_". SparseArray keeps its keys in
        // ascending order, so keys 7 and 3 give "3_7". An empty map keeps the previous key.
        if (scheduleActivity.routeInfoById.size() > 0)
        {
            scheduleActivity.routeKey = String.valueOf(scheduleActivity.routeInfoById.keyAt(0));

            if (scheduleActivity.routeInfoById.size() > 1)
            {
            	for (int i = 1; i < scheduleActivity.routeInfoById.size(); i++)
            	{
            		scheduleActivity.routeKey += ("_" + scheduleActivity.routeInfoById.keyAt(i));
            	}
            }
            
        }        	
    }

    public static void triggerError(ScheduleActivity activity)
    {
    	activity.reportError();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.schedule);

    	appState = (ApplicationState)getApplicationContext();
    	// Applies the orientation chosen on the settings screen.
    	setRequestedOrientation(appState.screenOrientation);
        //----------------------------------------------------------
    	arrivalsById = new HashMap();
    	arrivals = new SparseArray();
    	routeInfoById = new SparseArray();
    	stopIds = new ArrayList();

    	try
    	{
    		// Without a selected stop, no title or dialog is set up, and onResume never starts the
    		// timer.
    		if (appState.selectedStop != null)
    		{
    			TextView title = (TextView)findViewById(R.id.stopName);
    			title.setText(appState.selectedStop.name);
    			
            	progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
            	// The dialog cannot be cancelled by the user; only refreshView dismisses it.
            	progressDialog.setCancelable(false);
            	progressDialog.setIndeterminateDrawable(ScheduleActivity.this.getResources().getDrawable(R.drawable.progress));
            	
            	progressDialog.setMessage(getResources().getString(R.string.loading));
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.toString();
    		reportError();
    	}
    }
    
    public void onResume()
    {
        super.onResume();

        // The timer is created once per visible period; onStop nulls it so it is recreated on
        // return. A delay of 0 runs the first update immediately.
        if ((refreshTimer == null) && (appState.selectedStop != null))
        {
        	refreshTimer = new Timer();
	        refreshTimer.schedule(new ScheduleUpdateTask(this), 0L, refreshInterval);

	        // Returning with arrivals already loaded shows them without the dialog.
	        if (arrivalsById.size() == 0)
	        {
	        	progressDialog.show();
	        }
        }
    }

    @Override public void onStop()
    {
        super.onStop();

        if (refreshTimer != null)
        {
        	refreshTimer.cancel();
        	refreshTimer = null;
        }
        
    	// Only arrivals is cleared; arrivalsById and both keys survive until the next start.
    	arrivals.clear();
    }

    public static void refreshView(ScheduleActivity activity) 
    {
    	// Dismissed on the first refresh after loading began.
    	if (activity.progressDialog.isShowing())
    	{
    		activity.progressDialog.dismiss();
    	}

    	LinearLayout schedule = (LinearLayout)activity.findViewById(R.id.schedule);

    	if (schedule != null)
    	{
    		// The list is rebuilt from scratch on each refresh, so stale rows disappear.
    		schedule.removeAllViews();

    		ArrayList actualArrivals = new ArrayList();

    		for (int i = 0; i < activity.arrivals.size(); i++)
    		{
    			// Entries with zero or negative seconds left are dropped, for example a vehicle
    			// that has already arrived.
    			if (((Arrival)activity.arrivals.valueAt(i)).secondsLeft > 0)
    			{
    				actualArrivals.add((Arrival)activity.arrivals.valueAt(i));
    			}
    		}

    		// Ordering comes from Arrival's own compareTo.
    		Collections.sort(actualArrivals);
    		
    		for (int i = 0; i < actualArrivals.size(); i++)
    		{
    			Arrival arrival = (Arrival)actualArrivals.get(i);

    			View layout = activity.getLayoutInflater().inflate(R.layout.arrival_item, null);

    			TextView busRouteName = (TextView)layout.findViewById(R.id.routeName);
    			TextView lastStopName = (TextView)layout.findViewById(R.id.lastStopName);
    			TextView timeLeft = (TextView)layout.findViewById(R.id.timeLeft);

				busRouteName.setText(arrival.label);
				lastStopName.setText(arrival.direction);
				lastStopName.setSelected(true);
				// The time shown is arrival.minutes() followed by the "мин" suffix.
				timeLeft.setText(arrival.minutes() + " мин");
				

				schedule.addView(layout);
    		}
    	}
	}
}
