package renroro.guidejet.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.TripOptionAdapter;
import unnamed.TripOption;
import unnamed.RouteLoadTask;
import unnamed.TripOptionsLoadTask;
import unnamed.LanguageReloadActivity;
import unnamed.RouteDetails;

/** Route selection activity. */
public class NavigationRoutesActivity extends LanguageReloadActivity implements AdapterView.OnItemClickListener
{
	/** Routes list. */
	private ArrayList routes = null;
	/** Custom list adapter. */
	public TripOptionAdapter adapter = null;
	/** Application state holder. */
	private ApplicationState appState = null;
	
	/** Returns application state holder. */
	public static ApplicationState getAppState(final NavigationRoutesActivity object)
	{
		return object.appState;
	}
	
	/** Returns routes. */
	public static ArrayList getRoutes(final NavigationRoutesActivity object)
	{
		return object.routes;
	}

	/** Resets application state. */
	public static void resetAppState(final NavigationRoutesActivity object) 
	{
		ApplicationState.placeholder();
	}
	
	/** Event fired when main menu is selected. */
	public void mainMenu(final View view)
	{
		// Clears the whole trip so a new search starts from empty state before going back to the
		// main screen.
		this.appState.startPoint = null;
		this.appState.destination = null;
		this.appState.tripStartStopId = 0;
		this.appState.tripEndStopId = 0;
		this.appState.transferStopIds.clear();
		this.appState.selectedRoute = null;
		this.appState.transferRoute = null;
		Intent intent = new Intent(this, MainActivity.class);
	    // Clear-top removes the activities above the main screen from the back stack.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	/** OnCreate override. */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_routes);
		// initialize application state
		this.appState = (ApplicationState)getApplicationContext();
		this.setRequestedOrientation(this.appState.screenOrientation);
		// initialize list
		ListView listView = (ListView)findViewById(R.id.rtsList);
		// The adapter shares this list, so the loader filling it is shown without handing over a
		// new list.
		routes = new ArrayList();
		adapter = new TripOptionAdapter(this, routes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// start route loading
		new TripOptionsLoadTask(this, this).execute();
	}
		
	/** Event fired when list item is clicked. */
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
	{
		// assign selected route
		if (!this.routes.isEmpty() && position >= 0 && position < this.routes.size())
		{
			TripOption r = (TripOption)this.routes.get(position);
			this.appState.tripStartStopId = r.startStopId;
			this.appState.tripEndStopId = r.endStopId;
			this.appState.selectedRoute = new RouteDetails();
			this.appState.selectedRoute.routeId = r.id;
			this.appState.selectedRoute.routeName = r.number;
			this.appState.selectedRoute.variant = r.type;
			this.appState.selectedRoute.forward = r.forward;
			this.appState.transferStopIds.clear();
			// A positive transferRouteId marks a route with a transfer; its fields describe the previous
			// route and its stop ids become the transfer history.
			if (r.transferRouteId > 0)
			{
				for (int index = 0; index < r.transferStopIds.length; ++index)
					this.appState.transferStopIds.add(r.transferStopIds[index]);
				this.appState.transferRoute = new RouteDetails();
				this.appState.transferRoute.routeId = r.transferRouteId;
				this.appState.transferRoute.routeName = r.transferRouteNumber;
				this.appState.transferRoute.variant = r.transferType;
				this.appState.transferRoute.forward = r.transferForward;
			}
			// retrieve route and stops
			new RouteLoadTask(this, this).execute();
		}
	}
	
	/**
	 * Callback when activity resumes focus from another one.
	 * */
	@Override
	public void onResume()
	{
		super.onResume();
		// Coming back to this list drops any previous route, so a route chosen next without a
		// transfer is not drawn with the old one.
		if (this.appState.transferRoute != null)
			this.appState.transferRoute = null;
	}
}
