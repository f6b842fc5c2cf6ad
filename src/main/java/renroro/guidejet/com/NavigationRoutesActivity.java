package renroro.guidejet.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.RouteListAdapter;
import unnamed.Route;
import unnamed.RouteLoadTask;
import unnamed.RouteLoadTask2;
import unnamed.LanguageReloadActivity;
import unnamed.Route2;

/** Route selection activity. */
public class NavigationRoutesActivity extends LanguageReloadActivity implements AdapterView.OnItemClickListener
{
	/** Routes list. */
	private ArrayList routes = null;
	/** Custom list adapter. */
	public RouteListAdapter adapter = null;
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
		adapter = new RouteListAdapter(this, routes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// start route loading
		new RouteLoadTask2(this, this).execute();
	}
		
	/** Event fired when list item is clicked. */
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
	{
		// assign selected route
		if (!this.routes.isEmpty() && position >= 0 && position < this.routes.size())
		{
			Route r = (Route)this.routes.get(position);
			// toStopId and duration hold the trip's start and end stop ids (the reply's Sa and Sb);
			// they go into tripStartStopId and tripEndStopId, which the map screen compares with stop ids.
			this.appState.tripStartStopId = r.toStopId;
			this.appState.tripEndStopId = r.duration;
			this.appState.selectedRoute = new Route2();
			this.appState.selectedRoute.routeId = r.id;
			this.appState.selectedRoute.routeName = r.number;
			this.appState.selectedRoute.variant = r.type;
			this.appState.selectedRoute.forward = r.selected;
			this.appState.transferStopIds.clear();
			// A positive order marks a route with a transfer; its fields describe the previous
			// route and its stop ids become the transfer history.
			if (r.order > 0)
			{
				for (int index = 0; index < r.stopIds.length; ++index)
					this.appState.transferStopIds.add(r.stopIds[index]);
				this.appState.transferRoute = new Route2();
				this.appState.transferRoute.routeId = r.order;
				this.appState.transferRoute.routeName = r.code;
				this.appState.transferRoute.variant = r.fromStopId;
				this.appState.transferRoute.forward = r.expanded;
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
