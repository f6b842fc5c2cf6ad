/*
 * Edits the user settings held on the shared ApplicationState: refresh interval, notification
 * distance, location mode, screen orientation, Wi-Fi-only and location use. onCreate fills four
 * spinners from string arrays, selects the entry matching each stored value and attaches
 * listeners. onItemSelected maps a chosen position back to its setting, and onCheckedChanged
 * handles the two check boxes. Each spinner has a ready flag, so the first selection callback,
 * which the platform delivers for the initial selection, is ignored instead of rewriting the
 * value. saveSettings persists everything in onPause.
 */
package renroro.guidejet.com;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import unnamed.LanguageReloadActivity;

public class SettingsActivity extends LanguageReloadActivity implements android.widget.AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener 
{
	private ApplicationState appState = null;
	
	/**
	 * Each flag stays false until its spinner's first onItemSelected call, which it then absorbs.
	 */
	private boolean updateSpinnerReady = false;
	private boolean notifySpinnerReady = false;
	private boolean acquireSpinnerReady = false;
	private boolean screenSpinnerReady = false;
	
    private void reportError()
    {
    	ApplicationState.placeholder();
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if (buttonView.getId() == R.id.wifiOnlyCheckBox)
		{
			// The value is stored at once and persisted only when the screen pauses.
			appState.wifiOnly = isChecked;
		}
		else if (buttonView.getId() == R.id.searchLocationCheckBox)
		{
			appState.useLocation = isChecked;
			
			// Turning location use on while device location services are off prompts the user;
			// turning it off never does.
			if (appState.useLocation && !appState.isLocationEnabled())
			{
				ApplicationState.showLocationQueryDialog(this);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.settings);

    	appState = (ApplicationState)getApplicationContext();
		
		try
		{
			setRequestedOrientation(appState.screenOrientation);
		
			// Reset on every onCreate so that the initial callbacks of a fresh layout are absorbed
			// again.
			updateSpinnerReady = false;
			notifySpinnerReady = false;
			acquireSpinnerReady = false;
			screenSpinnerReady = false;
        
			Spinner updateSpinner = (Spinner) findViewById(R.id.updateModeSpinner);
			updateSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem));
    	
			ArrayAdapter<CharSequence> updateAdapter = ArrayAdapter.createFromResource(
    		        				this, 
    		        				R.array.update_mode, 
    		        				R.layout.update_spinner_item);
        

			updateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	
			updateSpinner.setAdapter(updateAdapter);
    	
			updateSpinner.setOnItemSelectedListener(this);
			
			int refreshInterval = appState.refreshInterval; //проверить опцию refreshInterval
    	
			// Positions map as 0 to interval 0, 1 SHORT, 2 UPDATE_INTERVAL, 3 MEDIUM, 4 LONG and 5
			// VERY_LONG. This order must match the update_mode array and the switch in
			// onItemSelected. An interval outside these leaves the spinner at position 0.
			if (refreshInterval == 0)
			{
				updateSpinner.setSelection(0);
			}
			else if (refreshInterval == ApplicationState.SHORT_DELAY_MS)
			{
				updateSpinner.setSelection(1);
			}
			else if (refreshInterval == ApplicationState.UPDATE_INTERVAL_MS)
			{
				updateSpinner.setSelection(2);
			}
			else if (refreshInterval == ApplicationState.MEDIUM_DELAY_MS)
			{
				updateSpinner.setSelection(3);
			}
			else if (refreshInterval == ApplicationState.LONG_DELAY_MS)
			{
				updateSpinner.setSelection(4);
			}
			else if (refreshInterval == ApplicationState.VERY_LONG_DELAY_MS)
			{
				updateSpinner.setSelection(5);
			}

        //================================
	        {
	        	
	        	Spinner notifySpinner = (Spinner) findViewById(R.id.notifyModeSpinner);
	        	notifySpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem));
	    	
	        	ArrayAdapter<CharSequence> notifyAdapter = ArrayAdapter.createFromResource(
	    	        				this, 
	    	        				R.array.notify_mode, 
	    	        				R.layout.notify_spinner_item);
	        
	        	notifyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	    	
	        	notifySpinner.setAdapter(notifyAdapter);
	    	
	        	notifySpinner.setOnItemSelectedListener(this);

	        	int notifyStopsBefore = appState.notifyStopsBefore;
	    	
	        	// Positions map as 0 to NO_SELECTION, 1 to 0, and 2 through 6 to OPTION_ONE
	        	// through OPTION_FIVE, the same order used in onItemSelected.
	        	if (notifyStopsBefore == ApplicationState.NO_SELECTION)
	        	{
	        		notifySpinner.setSelection(0);
	        	}
	        	else if (notifyStopsBefore == 0)
	        	{
	        		notifySpinner.setSelection(1);
	        	}
	        	else if (notifyStopsBefore == ApplicationState.OPTION_ONE)
	        	{
	        		notifySpinner.setSelection(2);
	        	}
	        	else if (notifyStopsBefore == ApplicationState.OPTION_TWO)
	        	{
	        		notifySpinner.setSelection(3);
	        	}
	        	else if (notifyStopsBefore == ApplicationState.OPTION_THREE)
	        	{
	        		notifySpinner.setSelection(4);
	        	}
	        	else if (notifyStopsBefore == ApplicationState.OPTION_FOUR)
	        	{
	        		notifySpinner.setSelection(5);
	        	}
	        	else if (notifyStopsBefore == ApplicationState.OPTION_FIVE)
	        	{
	        		notifySpinner.setSelection(6);
	        	}
	        }
    	
        //================================
        {
        	boolean hasGPS = appState.hasGpsProvider();
        	
        	Spinner acquireSpinner = (Spinner) findViewById(R.id.acquireModeSpinner);
        	
        	acquireSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem));
    	
        	ArrayAdapter<CharSequence> acquireAdapter;
    	
        	// Without GPS, a different array is shown and no listener is attached.
        	// acquireSpinnerReady therefore never becomes true, and locationMode cannot be changed
        	// from this screen.
        	if (hasGPS)
        	{
        		acquireAdapter = ArrayAdapter.createFromResource(
        							this, 
        							R.array.acquire_mode, 
        							R.layout.acquire_spinner_item);
        	}
        	else
        	{
        		acquireAdapter = ArrayAdapter.createFromResource(
						this, 
						R.array.acquire_mode_no_gps, 
						R.layout.acquire_spinner_item);
        	}
        
        	acquireAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	
        	acquireSpinner.setAdapter(acquireAdapter);
        	
    		if (hasGPS)
    		{
    			acquireSpinner.setOnItemSelectedListener(this);
    			
    			int locationMode = appState.locationMode;
    	        
    			// 0 selects position 0, GPS selects 1 and BOTH selects 2. Any other non-zero mode
    			// leaves the spinner on its default entry.
    			if (locationMode != 0)
    			{
    				if (locationMode == ApplicationState.LOCATION_MODE_GPS)
    				{
    					acquireSpinner.setSelection(1);
    				}
    				else if (locationMode == ApplicationState.LOCATION_MODE_BOTH)
    				{
    					acquireSpinner.setSelection(2);
    				}
    			}
    			else
    			{
    				acquireSpinner.setSelection(0);
    			}
    		}
    		else
    		{
    			acquireSpinner.setSelection(0);
    		}
        }
    	
    	//================================
        {
        	Spinner screenSpinner = (Spinner) findViewById(R.id.screenModeSpinner);
    	
        	screenSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem));
    	
        	ArrayAdapter<CharSequence> screenAdapter = ArrayAdapter.createFromResource(
        	        				this, 
        	        				R.array.screen_mode, 
        	        				R.layout.screen_spinner_item);
        
        	screenAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	
        	screenSpinner.setAdapter(screenAdapter);
    	
        	screenSpinner.setOnItemSelectedListener(this);

	    	// Only portrait and landscape are mapped; any other orientation leaves position 0.
	    	if (appState.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
	    	{
	    		screenSpinner.setSelection(0);
	    	}
	    	else
	    	{
	    		if (appState.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	    		{
	    			screenSpinner.setSelection(1);
	    		}
	    	}
        }

         //================================
        {
        	CheckBox wifiOnlyBox = (CheckBox)findViewById(R.id.wifiOnlyCheckBox);
    	
        	// The stored state is set before the listener is attached, so initialising the box
        	// does not trigger onCheckedChanged.
        	wifiOnlyBox.setChecked(appState.wifiOnly);
        	wifiOnlyBox.setOnCheckedChangeListener(this);
        }

         //================================
        {
        	CheckBox tipsBox = (CheckBox)findViewById(R.id.searchLocationCheckBox);

        	tipsBox.setChecked(appState.useLocation);
        	tipsBox.setOnCheckedChangeListener(this);
        }
        
		}
        catch (Exception ex)
        {
        	ex.toString();
        	reportError();
        }
	}
	
	@Override
	public void onItemSelected(AdapterView adapterView, View arg1, int arg2, long arg3) 
	{
		try
		{
			int viewId = adapterView.getId();

			if (viewId == R.id.updateModeSpinner)
			{
				// For example, a stored MEDIUM interval puts the spinner at position 3, and the
				// platform reports position 3 once after layout. That call only sets the flag and
				// leaves the value alone; the user's next pick is applied.
				if (!updateSpinnerReady)
				{
					updateSpinnerReady = true;
				}
				else
				{
					switch (arg2)
					{
					case 0:
						appState.refreshInterval = 0;
						break;
				        
					case 1:
						appState.refreshInterval = ApplicationState.SHORT_DELAY_MS;
						break;
					
					case 2:
						appState.refreshInterval = ApplicationState.UPDATE_INTERVAL_MS;
						break;
					
					case 3:
						appState.refreshInterval = ApplicationState.MEDIUM_DELAY_MS;
						break;
					
					case 4:
						appState.refreshInterval = ApplicationState.LONG_DELAY_MS;
						break;
					
					case 5:
						appState.refreshInterval = ApplicationState.VERY_LONG_DELAY_MS;
						break;
					}
				}
			}
			else if (viewId == R.id.notifyModeSpinner)
			{
				if (!notifySpinnerReady)
				{
					notifySpinnerReady = true;
				}
				else
				{
					switch (arg2)
					{
					case 0:
						appState.notifyStopsBefore = ApplicationState.NO_SELECTION;
						break;
				        
					case 1:
						appState.notifyStopsBefore = 0;
						break;
					
					case 2:
						appState.notifyStopsBefore = ApplicationState.OPTION_ONE;
						break;
					
					case 3:
						appState.notifyStopsBefore = ApplicationState.OPTION_TWO;
						break;
					
					case 4:
						appState.notifyStopsBefore = ApplicationState.OPTION_THREE;
						break;

					case 5:
						appState.notifyStopsBefore = ApplicationState.OPTION_FOUR;
						break;
					
					case 6:
						appState.notifyStopsBefore = ApplicationState.OPTION_FIVE;
						break;
					}
				}
			}
			else if (viewId == R.id.acquireModeSpinner)
			{
				if (!acquireSpinnerReady)
				{
					acquireSpinnerReady = true;
				}
				else
				{
					switch (arg2)
					{
					case 0:
						appState.locationMode = 0;
						break;
				        
					case 1:
						appState.locationMode = ApplicationState.LOCATION_MODE_GPS;
						break;
					
					case 2:
						appState.locationMode = ApplicationState.LOCATION_MODE_BOTH;
						break;
					}
					
					// After a mode change, the user is prompted if location use is on but device
					// location services are off.
					if (appState.useLocation && !appState.isLocationEnabled())
					{
						ApplicationState.showLocationQueryDialog(this);
					}
				}
			}
			else if (viewId == R.id.screenModeSpinner)
			{
				if (!screenSpinnerReady)
				{
					screenSpinnerReady = true;
				}
				else
				{
					switch (arg2)
					{
					case 0: //портретный
						appState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
				        
					case 1: //альбомный
						appState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					}

					// Applied immediately so this screen rotates too. ScheduleActivity reads the
					// same field in its own onCreate.
					setRequestedOrientation(appState.screenOrientation);
				}
			}
		}
		catch (Exception ex)
		{
			ex.toString();
			reportError();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView arg0) 
	{
	    // A spinner losing its selection leaves the stored setting unchanged.
	    return;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Saving on every pause keeps changes even if the screen is never resumed.
		appState.saveSettings();
	}
	
	@Override
	public void onStart() 
	{
		// Nothing is done beyond the superclass start.
		super.onStart();
	}
}
