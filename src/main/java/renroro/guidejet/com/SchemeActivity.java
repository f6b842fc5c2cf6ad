/*
 * Shows one stored route at a time as a vertical scheme of stop labels joined by segments, and
 * lets the user switch routes with a radio group built from the routes held in the shared
 * ApplicationState. Menu actions, long clicks and confirmation dialogs edit the current route or
 * the route list. The edits go through appState, mark the changed flag and redraw the scheme. The
 * static helpers let other classes read this activity's private state and call its private
 * actions. As a TokenProvider it returns the joined route ids from getToken, and checkToken turns
 * a JSON reply into per-route stop states that drawScheme and clear paint as highlights. onResume
 * and onPause pair the broadcast receiver registration, and onPause saves the routes when they
 * changed.
 */
package renroro.guidejet.com;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EditTextDialog;
import unnamed.LanguageReloadActivity;
import unnamed.MapPoint;
import unnamed.SchemeMessageReceiver;
import unnamed.NearbyStopResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import unnamed.RouteDetails;
import unnamed.SchemeConfirmListener;
import unnamed.SchemeOkListener;
import unnamed.SchemeDismissListener;
import unnamed.SchemeImportTask;
import unnamed.SchemeNameConfirmListener;
import unnamed.SchemeRouteSelectListener;
import unnamed.SchemeStoreRouteListener;
import unnamed.SchemeDeleteRouteListener;
import unnamed.SchemeRouteClearListener;
import unnamed.SegmentToggleView;
import unnamed.Stop;
import unnamed.StopLabelView;
import unnamed.TokenProvider;
import unnamed.TwoButtonDialog;
import unnamed.SchemeChangeAllConfirmListener;
import unnamed.SchemeDiscardRouteListener;
import unnamed.PopupDismissListener;
import unnamed.SchemeChangeAllCancelListener;

public class SchemeActivity extends LanguageReloadActivity implements View.OnLongClickListener, RadioGroup.OnCheckedChangeListener, TokenProvider {	
	/**
	 * Set in onCreate from the application context. Every read of routes, selection and settings
	 * in this class goes through this object, so state changed here is seen by other activities.
	 */
	private ApplicationState appState;
	/**
	 * Id of the stop whose label last had focus, worked out as the view id minus 1000000 in
	 * updateFocusedStop and toggleStopQuery. Read from outside through getStopId.
	 */
	private int stopId = 0;
	/**
	 * Set by edits (direction, control stops, stop names). onPause saves the routes and resets it
	 * only when it is true.
	 */
	private boolean changed = false;
	/**
	 * Set just before each confirmation or edit dialog is shown. While it is true, onKeyDown hands
	 * Back to the superclass instead of running its own exit logic. setDialogClosed resets it.
	 */
	private boolean dialogShowing = false;
	/**
	 * Ids of all routes joined by "_", rebuilt whenever the radio group is rebuilt.
	 */
	private String routeIds = "";
	/**
	 * Registered in onResume and unregistered in onPause, so the two calls always pair within one
	 * resume/pause cycle.
	 */
	private BroadcastReceiver messageReceiver = new SchemeMessageReceiver(this);
	
	/**
	 * Static accessors give code outside the class, which holds only an activity reference, access
	 * to private fields and methods.
	 */
	public static int getStopId(SchemeActivity activity){
		return activity.stopId;
	}
	
	public static ApplicationState getAppState(SchemeActivity activity){
		return activity.appState;
	}
	
	public static String getRouteIds(SchemeActivity activity){
		return activity.routeIds;
	}
	
	public static void refreshScheme(SchemeActivity activity){
		activity.drawScheme();
	}
	
	public static void changeRouteDir(SchemeActivity activity, int routeId){
		activity.changeDir(routeId);
	}
	
	public static void addRouteStop(SchemeActivity activity, int routeId, int busStopId){
		activity.addStopOf(routeId, busStopId);
	}
	
	public static void removeRouteStop(SchemeActivity activity, int routeId, int busStopId){
		activity.removeStopOf(routeId, busStopId);
	}
	
	public static void reportError(SchemeActivity activity){
		activity.triggerError();
	}
	
	public static void setDialogClosed(SchemeActivity activity){
		activity.dialogShowing = false;
	}
	
	public static void clearChanged(SchemeActivity activity){
		activity.changed = false;
	}
	
	public static void openMainActivity(SchemeActivity activity){
		activity.startMainActivity();
	}
	
	/**
	 * Renames the selected stop. It updates the stop object, the matching entry in the stored
	 * route's current-direction list, the stopNames map and settings, then reports the name to the
	 * server and redraws. Nothing happens for a null or empty name or when no stop is selected.
	 */
	public static void writeStopName(SchemeActivity activity, String name){
		try{
			if(name!=null && name.length()>0 && activity.appState.selectedStop!=null){
				// The selected stop is renamed even when the selected route is not found in
				// routes, but the save, report and redraw below only run when it is found.
				activity.appState.selectedStop.name = name;
				if(activity.appState.selectedRoute!=null && activity.appState.routes.indexOfKey(activity.appState.selectedRoute.routeId)>=0){
					RouteDetails r = activity.appState.routes.get(activity.appState.selectedRoute.routeId);
					int i;
					// Only the list for the route's current direction is searched, and the first
					// stop with a matching id is renamed.
					if(r.forward){
						for(i=0;i<r.forwardStops.size();i++){
							if(r.forwardStops.get(i).id==activity.appState.selectedStop.id){
								activity.appState.routes.get(activity.appState.selectedRoute.routeId).forwardStops.get(i).name = name;
								activity.changed = true;
								break;
							}
						}
					}
					else{
						for(i=0;i<r.reverseStops.size();i++){
							if(r.reverseStops.get(i).id==activity.appState.selectedStop.id){
								activity.appState.routes.get(activity.appState.selectedRoute.routeId).reverseStops.get(i).name = name;
								activity.changed = true;
								break;
							}
						}
					}
					// This runs whether or not a matching stop was found in the list, so the name
					// map and report always follow the selected stop.
					activity.appState.stopNames.put(activity.appState.selectedStop.id, activity.appState.selectedStop.name);
					activity.appState.serverSync.sendReport(ApplicationState.cityName, activity.appState.selectedStop.id, activity.appState.selectedStop.name);
					activity.appState.saveSettings();
					activity.drawScheme();
				}
			}
		}
		catch(Exception ex){
			ex.toString();
			activity.triggerError();
		}
	}
	
	/**
	 * Removes the current route through appState. It then rebuilds the radio group from the routes
	 * that are left and checks the last one, or closes the activity when none are left.
	 */
	public static void deleteSelectedRoute(SchemeActivity activity){
		try{
			int counter = 0;
			// The result of removeCurrentRoute becomes the changed flag, so onPause saves the
			// routes only when the delete reported a change.
			activity.changed = activity.appState.removeCurrentRoute();
			if(activity.appState.routes.size()>0){
				RadioGroup rb = (RadioGroup)activity.findViewById(R.id.radiogroup);
				rb.removeAllViews();
				rb.setOnCheckedChangeListener(activity);
				// routeIds is rebuilt as the route ids joined by "_", for example "3_15_42".
				// getToken returns this string.
				activity.routeIds = "";
				for(int i=0;i<activity.appState.routes.size();i++){
					RouteDetails r = activity.appState.routes.valueAt(i);
					rb.addView(activity.createRouteButton(r));
					counter = r.routeId;
					if(activity.routeIds.length()>0)
						activity.routeIds += "_" + String.valueOf(r.routeId);
					else
						activity.routeIds = String.valueOf(r.routeId);
				}
				// The radio button ids are route id plus 200, as set in createRouteButton. If the
				// last route has id 42, button 242 is checked.
				counter += 200;
				rb.check(counter);
				return;
			}
			activity.finish();
		}
		catch(Exception ex){
			ex.toString();
			activity.triggerError();
		}
	}
	
	// View ids: stop labels use 1000000 + stop id, segments between stops use 2000000 + stop id
	private void drawScheme(){
		if(appState.selectedRoute!=null){
			RouteDetails r = appState.selectedRoute;			
			try{
				TextView startTxt = (TextView)findViewById(R.id.endStopName1);
				TextView endTxt = (TextView)findViewById(R.id.endStopName2);
				LinearLayout layout = (LinearLayout)findViewById(R.id.scheme);
				if(layout!=null){
					layout.removeAllViews();
					ArrayList<Stop> stops;
					int selId;
					StopLabelView targetSlot = null;
					StopLabelView slot;
					Stop s;
					if(r.forward){
						stops = r.forwardStops;
						selId = r.forwardControlStopId;
						if(stops.size()>0){
							// endStopName2 always shows the first stop of the list and
							// endStopName1 the last, in both directions.
							endTxt.setText(stops.get(0).name);
							startTxt.setText(stops.get(stops.size()-1).name);
							for(int i=0;i<stops.size();i++){
								s = stops.get(i);
								boolean enabled = false;
								boolean transit = false;
								// stopIndex value 1 lights the stop only, 2 lights both the stop
								// and its segment, and any other stored value lights only the
								// segment. A stop with no entry lights neither. For example, value
								// 2 makes the label state 1 (or 3 if selected) and the segment
								// state 1.
								if(r.stopIndex.indexOfKey(s.id)>=0){
									if(r.stopIndex.get(s.id)==1){
										enabled = true;
									}
									else{
										if(r.stopIndex.get(s.id)==2){
											enabled = true;
										}
										transit = true;
									}
								}
								if(enabled){
									if(s.id == selId){
										// The selected stop gets state 2, plus the highlight bit when
										// it is enabled, and is kept so it can take focus once every
										// view has been added.
										slot = targetSlot = new StopLabelView(this, s.id + 1000000, s.name, 3);
									}
									else{
										// Label states: 0 plain, 1 lit, 2 selected, 3 selected and
										// lit.
										slot = new StopLabelView(this, s.id + 1000000, s.name, 1);
									}
								}
								else{
									if(s.id == selId){
										slot = targetSlot = new StopLabelView(this, s.id + 1000000, s.name, 2);
									}
									else{
										slot = new StopLabelView(this, s.id + 1000000, s.name, 0);
									}
								}
								slot.setOnLongClickListener(this);
								// Inserting each view at index 0 reverses the forward list on
								// screen, so stop 0 ends up at the bottom.
								layout.addView(slot, 0);
								// The last stop gets no segment. Each segment carries the id of
								// the stop below it and is inserted above that stop's label, so it
								// joins stop i and stop i+1.
								if(i<stops.size()-1){
									if(transit){
										layout.addView(new SegmentToggleView(this, s.id + 2000000, 1), 0);
									}
									else{
										layout.addView(new SegmentToggleView(this, s.id + 2000000, 0), 0);
									}
								}
							}
						}
					}
					else{
						stops = r.reverseStops;
						selId = r.reverseControlStopId;
						if(stops.size()>0){
							endTxt.setText(stops.get(0).name);
							startTxt.setText(stops.get(stops.size()-1).name);						
							// Here the list is walked backwards and appended, which gives the same
							// top-to-bottom order as the forward branch without inserting at index
							// 0.
							for(int i=stops.size()-1;i>=0;i--){								
								s = stops.get(i);
								boolean enabled = false;
								boolean transit = false;
								if(r.stopIndex.indexOfKey(s.id)>=0){
									if(r.stopIndex.get(s.id)==1){
										enabled = true;
									}
									else{
										if(r.stopIndex.get(s.id)==2){
											enabled = true;
										}
										transit = true;
									}
								}
								if(enabled){
									if(s.id == selId){
										slot = targetSlot = new StopLabelView(this, s.id + 1000000, s.name, 3);
									}
									else{
										slot = new StopLabelView(this, s.id + 1000000, s.name, 1);
									}
								}
								else{
									if(s.id == selId){
										slot = targetSlot = new StopLabelView(this, s.id + 1000000, s.name, 2);
									}
									else{
										slot = new StopLabelView(this, s.id + 1000000, s.name, 0);
									}
								}
								slot.setOnLongClickListener(this);
								layout.addView(slot);
								// The first stop gets no segment. Each segment is appended under
								// its stop's label, so here a segment joins stop i and stop i-1.
								if(i>0){
									if(transit){
										layout.addView(new SegmentToggleView(this, s.id + 2000000, 1));															
									}							
									else{
										layout.addView(new SegmentToggleView(this, s.id + 2000000, 0));
									}	
								}								
							}							
						}
					}
					// Focus is requested only after every view has been added. If the control stop
					// id matches no stop, no view takes focus.
					if(targetSlot!=null) targetSlot.requestFocus();

					ImageView iv = (ImageView)findViewById(R.id.arrImg);
					if(iv!=null){
						// Variants 1 and 2 each have their own pair of up/down drawables, and
						// every other variant uses the bus pair. The up drawable is used for
						// forward and the down drawable for reverse.
						if(r.forward){						
							if(r.variant==1)
								iv.setImageResource(R.drawable.trl_up);
							else
								if(r.variant==2)
									iv.setImageResource(R.drawable.trm_up);		
								else
									iv.setImageResource(R.drawable.bus_up);
						}
						else{
							if(r.variant==1)
								iv.setImageResource(R.drawable.trl_dn);
							else
								if(r.variant==2)
									iv.setImageResource(R.drawable.trm_dn);	
								else
									iv.setImageResource(R.drawable.bus_dn);
						}
					}
				}
			}
			catch(Exception ex){
				ex.toString();
				triggerError();
			}			
		}
	}
	
	/**
	 * Sets selectedStop from the view that now has focus in the scheme. It is left null when no
	 * view has focus, the focused view is not a stop label, the derived id is not positive, or no
	 * stop in the current-direction list has that id.
	 */
	private void updateFocusedStop(){
		if(appState.selectedRoute!=null){
			appState.selectedStop = null;
			int i;
			LinearLayout halyard = (LinearLayout)findViewById(R.id.scheme);
			View focused = halyard.findFocus();			
			if(focused!=null){
				if(focused instanceof StopLabelView){
					// Undoes the 1000000 offset that drawScheme adds to label ids. For example,
					// view id 1000057 gives stop 57.
					stopId = focused.getId() - 1000000;
					if(stopId>0){
						if(appState.selectedRoute.forward){        				
	        				for(i=0;i<appState.selectedRoute.forwardStops.size();i++){
	        					if(appState.selectedRoute.forwardStops.get(i).id==stopId){
	        						appState.selectedStop = appState.selectedRoute.forwardStops.get(i);
	        						return;
	        					}
	        				}
	        			}
	        			else{
	        				for(i=0;i<appState.selectedRoute.reverseStops.size();i++){
	        					if(appState.selectedRoute.reverseStops.get(i).id==stopId){
	        						appState.selectedStop = appState.selectedRoute.reverseStops.get(i);
	        						return;
	        					}
	        				}				
	        			}
					}					
				}			
			}			
		}		
	}
	
	/**
	 * Every catch block in this class reports through this single call.
	 */
	private void triggerError(){
		appState.placeholder();
	}
	
	private void startMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity and closes the activities
		// above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The only activity started for a result here is RoutesActivity. On OK the route selector is
	 * rebuilt to pick up its changes, a cancel is ignored, and any other code shows a load error.
	 * requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			populateRouteSelector();			
		}
		else{
			if(resultCode!=RESULT_CANCELED){							
				appState.showMessageDialog(this, R.string.error, R.string.route_info_load_error);
			}
		}		
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheme);
		// The cast requires the application object to be an ApplicationState; otherwise it throws
		// here.
		appState = (ApplicationState)this.getApplicationContext(); 
		// The content view must be set before this, because populateRouteSelector looks up views
		// by id.
		populateRouteSelector();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheme_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.add_route){
			// When RoutesActivity opened this activity for a result, finishing returns to it
			// rather than opening a second RoutesActivity on top.
			if(getCallingActivity()!=null && getCallingActivity().getShortClassName().equals(".RoutesActivity")){
				finish();
			}
			else{
				appState.setStatsEnabled(false);
				Intent intent = new Intent(this, RoutesActivity.class);                
				startActivityForResult(intent, 0);
			}
            return true;
		}
		else{
			if (id == R.id.chg_dir){
				// Passing null picks the View overload, because null cannot be an int. That
				// overload asks about changing all routes when there is more than one.
				changeDir(null);
				return true;
            }
			else{
				if(id==R.id.ctl_stop){
					toggleStopQuery();					
					return true;
	            }
				else{
					if(id==R.id.refresh){
						// The refresh item is only visible when refreshInterval is 0, so this
						// manual start covers the case where no periodic timer runs.
						appState.startLocationTimer(this);
						return true;
					}
					else{
						if(id==R.id.del_route){
							if(appState.selectedRoute!=null){
								try{
									String routeName = appState.selectedRoute.routeName;
									final TwoButtonDialog dialog = new TwoButtonDialog(this);
									Resources resources = this.getResources();
									dialog.setTitle(resources.getString(R.string.deleting));
									dialog.setMessage(resources.getString(R.string.confirm_del, routeName));
									dialog.setYes(resources.getString(R.string.yes), new SchemeDeleteRouteListener(this, dialog));
									dialog.setNo(resources.getString(R.string.no), new PopupDismissListener(this, dialog));
									dialogShowing = true;
									dialog.show();		 
								}
								catch(Exception ex){
									ex.toString();
									triggerError();
								}
							}
							return true;
	            		}
						else{
							if(id==R.id.write_name){
								try{
									final EditTextDialog dialog = new EditTextDialog(this);
									Resources resources = this.getResources();
									dialog.setTitle(resources.getString(R.string.stop_name));				
									dialog.setYesListener(new SchemeNameConfirmListener(this, dialog));
									dialog.setNoListener(new SchemeDismissListener(this, dialog));
									dialogShowing = true;
									dialog.show();
								}
								catch(Exception ex){
									ex.toString();
									triggerError();
								}
								return true;
	            			}
							else{
								if(id==R.id.add_bkm){
									// Focus is read again here so the bookmark is built from the
									// stop the user is on now.
									updateFocusedStop();
									if(appState.selectedStop!=null)
										appState.showBookmarkDialog(this, new MapPoint(appState.selectedStop.name, appState.selectedStop.latitude, appState.selectedStop.longitude, appState.selectedStop.id));
		            				return true;
		            			}
								else{
									if(id==R.id.view_map){
										// Play services are checked before the map opens. If no
										// resolution dialog is offered, a plain error message is
										// shown instead.
										int playServicesFlag = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
										if(playServicesFlag==ConnectionResult.SUCCESS){
											updateFocusedStop();
											appState.trackingView = 1;
											appState.saveSettings();												
											appState.setStatsEnabled(false);
			                				Intent intent = new Intent(this, MapActivity.class);
			                				startActivity(intent);
										}
										else{
											Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesFlag, this);
											if(dialog!=null)
												dialog.show();
											else
												appState.showMessageDialog(this, R.string.error, R.string.no_google_play_services);
										}
		                				return true;
		                			}
									else{
										if (id == R.id.store_route){
											// The route count is checked against
											// OLYMPIC_COLOR_COUNT before storing. Clearing
											// selectedRouteId is what makes the picked route count
											// as stored, and the save makes the changed flag
											// unnecessary.
											if(appState.routes.size()>ApplicationState.OLYMPIC_COLOR_COUNT){
												appState.showMessageDialog(this, R.string.adding, R.string.routes_restr_error);
											}
											else{
												appState.clearSelectedRouteId();
												appState.saveRoutes();
												changed = false;
											}
                							return true;
                    					}
									}
								}
							}
						}
					}
				}
			}
		}		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean storable;
		// A route counts as storable only while the route on screen is the one picked through
		// selectedRouteId. The store and delete items are then shown in turn, never both.
		if(appState.selectedRouteId>0 && appState.selectedRoute!=null && appState.selectedRoute.routeId==appState.selectedRouteId)
			storable = true;
		else
			storable = false;
		// selectedStop is refreshed from focus first, because the control-stop, name and bookmark
		// items below depend on it.
		updateFocusedStop();
		MenuItem storeItem = menu.findItem(R.id.store_route);
		if(storeItem!=null) storeItem.setVisible(storable);
		MenuItem delItem = menu.findItem(R.id.del_route);
		if(delItem!=null) delItem.setVisible(!storable);
		MenuItem addItem = menu.findItem(R.id.add_route);
		if(addItem!=null){
			addItem.setVisible(appState.routes.size()<ApplicationState.OLYMPIC_COLOR_COUNT);
			if(storable)
				addItem.setTitle(getResources().getString(R.string.pick_route));
			else
				addItem.setTitle(getResources().getString(R.string.add_route));
		}
		MenuItem refreshItem = menu.findItem(R.id.refresh);
		// Refresh and control-stop are exclusive: refresh shows when refreshInterval is 0, and
		// control-stop shows when it is not 0 and a stop is focused.
		if(refreshItem!=null) refreshItem.setVisible(appState.refreshInterval==0);
		MenuItem ctlItem = menu.findItem(R.id.ctl_stop);
		if(ctlItem!=null){
			if(appState.selectedStop!=null)
				ctlItem.setVisible(appState.refreshInterval!=0);
			else
				ctlItem.setVisible(false);
		}
		MenuItem nameItem = menu.findItem(R.id.write_name);
		if(nameItem!=null){
			if(appState.selectedRoute!=null && appState.selectedStop!=null)
				nameItem.setVisible(appState.selectedStop.name.equals(getResources().getString(R.string.unknown_stop)));
			else
				nameItem.setVisible(false);
		}
		MenuItem bkmItem = menu.findItem(R.id.add_bkm);
		if(bkmItem!=null){
			if(appState.selectedStop!=null)
				bkmItem.setVisible(appState.compareBookmark(new MapPoint(appState.selectedStop.name, appState.selectedStop.latitude, appState.selectedStop.longitude, appState.selectedStop.id))==0);
			else
				bkmItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(messageReceiver);
 		if(changed){
        	appState.saveRoutes();
			changed = false;
		}
		appState.recordElapsedStats(); 
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The receiver listens only for this action string.
		registerReceiver(messageReceiver, new IntentFilter("renroro.guidejet.com.message"));
		appState.recordStartTime();
		appState.setStatsEnabled(true);		
		// Any running timer is stopped first, so at most one periodic timer is started per resume,
		// and only when refreshInterval is not 0.
		appState.stopTimer();			
		if(appState.refreshInterval!=0) appState.startPeriodicTimer(this);
		// busyFlag is set before the task starts, so a second resume does not launch another
		// import while the flag stays set.
		if(appState.busyFlag==false){
			appState.busyFlag = true;
			new SchemeImportTask(this, this).execute();
		}
	}
	
	/**
	 * Builds one route button coloured with the route's paint, if it has one, and labelled with
	 * its name.
	 */
	private RadioButton createRouteButton(RouteDetails r){		
		Resources resources = this.getResources();
		RadioButton b = new RadioButton(this);
		
		if(r.paint!=null){
			Drawable button = resources.getDrawable(R.drawable.radiobutton2).mutate();
			// MULTIPLY tints this button's own copy of the radio drawable with the route's paint
			// colour, so each route's button shows that colour.
			button.setColorFilter(r.paint.getColor(), PorterDuff.Mode.MULTIPLY);
			b.setBackgroundColor(resources.getColor(R.color.transparent));			
			b.setButtonDrawable(button);
		}
		
		b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		b.setTextSize(18);		
		b.setTextColor(resources.getColor(R.color.text));
		b.setText(r.routeName + "  ");		
		// The 200 offset is reversed in onCheckedChanged. For example, route 15 gets id 215.
		b.setId(r.routeId + 200);
		// Below API level 17 the left padding is set to the compound left padding minus 10 (when
		// above 10), and the other paddings are set to 0.
		if(Build.VERSION.SDK_INT<17){			
    		int pl = b.getCompoundPaddingLeft();
    		if(pl>10) pl -= 10;
    		b.setPadding(pl, 0, 0, 0);
    	}		
		return b;
	}
	
	/**
	 * Rebuilds the radio group and routeIds and picks the selected route. The route picked through
	 * selectedRouteId is added last. Otherwise the previous selection is kept, or the last route
	 * in the collection is used.
	 */
	private void populateRouteSelector(){
		int counter=0;		
		try{
			setRequestedOrientation(appState.screenOrientation);
			RadioGroup rb = (RadioGroup)this.findViewById(R.id.radiogroup); 
			rb.removeAllViews();
			rb.setOnCheckedChangeListener(this);
			routeIds = "";
			for(int i=0;i<appState.routes.size();i++){		
				RouteDetails r = appState.routes.valueAt(i);
				// The picked route is skipped here and added after the loop, so its button always
				// ends up last in the group.
				if(r.routeId!=appState.selectedRouteId)
					rb.addView(createRouteButton(r));
				// counter ends holding the id of the last route in iteration order, which is the
				// fallback when there is no previous selection.
				counter = r.routeId;
				if(routeIds.length()>0)
					routeIds += "_" + String.valueOf(r.routeId);
				else
					routeIds = String.valueOf(r.routeId);
			}
			if(appState.selectedRouteId>0 && appState.routes.indexOfKey(appState.selectedRouteId)>=0){
				appState.selectedRoute = appState.routes.get(appState.selectedRouteId);
				rb.addView(createRouteButton(appState.selectedRoute));
				counter = appState.selectedRouteId + 200;				
			}
			else{
				if(appState.selectedRoute==null)
					appState.selectedRoute = appState.routes.get(counter);				
				counter = appState.selectedRoute.routeId + 200;
			}
			// The checked id is resolved back to a route by onCheckedChanged, which was set as the
			// listener above.
			rb.check(counter);	
			findViewById(R.id.titleBarMenu).setVisibility(View.VISIBLE);
		}
		catch(Exception ex){
			ex.toString();
			triggerError();
		}
	}
	
	/**
	 * Clears the route's control flag for the stop through appState and redraws so the label
	 * reflects it. addStopOf does the reverse.
	 */
	private void removeStopOf(int routeId, int busStopId){
		try{
			appState.clearStopSlot(routeId, busStopId);
			drawScheme();
		}
		catch(Exception ex){
			ex.toString();
			triggerError();
		}
	}

	private void addStopOf(int routeId, int busStopId){
		try{
			appState.setStopSlot(routeId, busStopId);
			drawScheme();
		}
		catch(Exception ex){
			ex.toString();
			triggerError();
		}
	}
	
	/**
	 * Toggles the focused stop as a control stop. When the same stop is also in the other state on
	 * another route, a dialog asks whether to apply the change to all routes, and the listeners
	 * carry out the answer. Otherwise only this route is changed.
	 */
	private void toggleStopQuery(){
		try{
			if(appState.selectedRoute!=null){
				LinearLayout halyard = (LinearLayout)findViewById(R.id.scheme);
				View focused = halyard.findFocus();			
				if(focused!=null){
					if(focused instanceof StopLabelView){
						stopId = focused.getId() - 1000000;					        			
						if(appState.selectedRoute.isControlStop(stopId)){
							// The false and true arguments select which state to look for on other
							// routes, matching the remove and add branches.
							if(appState.isControlStopElsewhere(appState.selectedRoute.routeId, stopId, false)){
								try{
									final TwoButtonDialog dialog = new TwoButtonDialog(this);
									Resources resources = this.getResources();
									dialog.setTitle(resources.getString(R.string.ctl_stop));				
									dialog.setMessage(resources.getString(R.string.ctl_rem_all_query));
				        			dialog.setYes(resources.getString(R.string.yes), new SchemeRouteClearListener(this, dialog));
				        			dialog.setNo(resources.getString(R.string.no), new SchemeRouteSelectListener(this, dialog));
									dialogShowing = true;
									dialog.show();
								}
								catch(Exception ex){
									ex.toString();
									triggerError();
								}		        				
		        			}
		        			else{
		        				removeStopOf(appState.selectedRoute.routeId, stopId);	        				
		        			}
		        		}
		        		else{
		        			if(appState.isControlStopElsewhere(appState.selectedRoute.routeId, stopId, true)){
		        				try{
									final TwoButtonDialog dialog = new TwoButtonDialog(this);
									Resources resources = this.getResources();
									dialog.setTitle(resources.getString(R.string.ctl_stop));				
									dialog.setMessage(resources.getString(R.string.ctl_add_all_query));
				        			dialog.setYes(resources.getString(R.string.yes), new SchemeConfirmListener(this, dialog));
				        			dialog.setNo(resources.getString(R.string.no), new SchemeOkListener(this, dialog));
									dialogShowing = true;
									dialog.show();
								}
								catch(Exception ex){
									ex.toString();
									triggerError();
								}
		        			}
		        			else{
		        				addStopOf(appState.selectedRoute.routeId, stopId);					           					
		        			}
		        		}
		        	    // The flag is set whether the change was applied directly or is still
		        	    // waiting on a dialog answer.
		        	    changed = true;					
					}					
				}
			}
		}
		catch(Exception ex){
			ex.toString();
			triggerError();
		}
	}
	
	/**
	 * Applies the direction change for one route, redraws and marks the routes for saving in
	 * onPause.
	 */
	private void changeDir(int routeId){
		try{
			appState.changeDir(routeId);
			drawScheme();
			changed = true;
		}
		catch(Exception ex){			
			ex.toString();
			triggerError();
		}
	}		

	/**
	 * With more than one route, a dialog asks whether to change all of them. With a single route
	 * the current one is flipped directly. The target argument is not used.
	 */
	public void changeDir(View target){
		try{
			if(appState.selectedRoute!=null){				
				if(appState.routes.size()>1){
					try{
						final TwoButtonDialog dialog = new TwoButtonDialog(this);
						Resources resources = this.getResources();
						dialog.setTitle(resources.getString(R.string.change_dir));				
						dialog.setMessage(resources.getString(R.string.chg_all_query));
						dialog.setYes(resources.getString(R.string.yes), new SchemeChangeAllConfirmListener(this, dialog));
						dialog.setNo(resources.getString(R.string.no), new SchemeChangeAllCancelListener(this, dialog));
						dialogShowing = true;
						dialog.show();
					}
					catch(Exception ex){
						ex.toString();
						triggerError();
					}
				}				
				else{
					changeDir(appState.selectedRoute.routeId);
				}
			}
		}
		catch(Exception ex){
			ex.toString();
			triggerError();
		}		
	}
	
	public void callOptionsMenu(View v){
		openOptionsMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Undoes the 200 offset from createRouteButton. For example, checked id 215 selects route
		// 15.
		appState.selectedRoute = appState.routes.get(checkedId - 200);
		drawScheme();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click so no normal click follows.
		toggleStopQuery();
		return true;
	}

	@Override
	public final void clear(){
		RouteDetails r = appState.selectedRoute;
		if(r!=null){
			int i;
			ArrayList<Stop> stops;
			if(r.forward){				
				stops = r.forwardStops;
			}
			else{				
				stops = r.reverseStops;
			}		
			for(i=0;i<stops.size();i++){
				int id = stops.get(i).id;
				boolean enabled;
				boolean transit;
				if(r.stopIndex.indexOfKey(id)>=0){
					if(r.stopIndex.get(id)==1){
						enabled = true;
						transit = false;
					}
					else{
						enabled = r.stopIndex.get(id)==2;
						transit = true;
					}
				}											
				else{
					enabled = false;
					transit = false;
				}
				StopLabelView slot = (StopLabelView)findViewById(id + 1000000);
				if(slot!=null) slot.setHighlighted(enabled);
				SegmentToggleView s = (SegmentToggleView)findViewById(id + 2000000);
				if(s!=null) s.setHighlighted(transit);
			}
		}
		appState.notifyNearestStop(this);
	}	
	
	@Override
	public final String getToken() {
		// routeIds as built by populateRouteSelector or deleteSelectedRoute, for example
		// "3_15_42".
		return routeIds;
	}
	
	@Override
	public final boolean checkToken(String data) {
		if(data!=null && data.length()>0){
			try{
				JSONArray routes = new JSONArray(data);
				int i,j;
				for(i=0;i<routes.length();i++){
					JSONObject a = routes.getJSONObject(i);
					int routeId = a.getInt("Rid");					
					JSONArray stops = a.getJSONArray("Ast");
					// Ids not found among the stored routes are skipped, apart from the reading of
					// their fields.
					RouteDetails r = appState.routes.get(routeId);
					// Stop states are rebuilt on every reply, so a route with no vehicles left
					// loses its lit stops.
					if(r!=null) r.stopIndex.clear();
					if(stops!=null && stops.length()>0){
						if(r!=null){
							for(j=0;j<stops.length();j++){
								JSONObject b = stops.getJSONObject(j);
								NearbyStopResult result = r.findNearestStop(b.getDouble("X"), b.getDouble("Y"), b.getInt("Es"), b.getString("Id"));																	
								if(result!=null){
									if(appState.routes.get(routeId).stopIndex.indexOfKey(result.stopId)>=0){
										// The first report for a stop stores its atStop value. A
										// later report for the same stop with a different value
										// turns it into 2. For example, 1 followed by 0 gives 2,
										// which drawScheme shows as lit with a lit segment.
										if(appState.routes.get(routeId).stopIndex.get(result.stopId)!=result.atStop){
											appState.routes.get(routeId).stopIndex.put(result.stopId, 2);
										}
									}
									else{
										appState.routes.get(routeId).stopIndex.put(result.stopId, result.atStop);
									}
								}
							}
						}
					}
				}		
				return true;
			}
			catch(Exception ex){
				ex.toString();
				triggerError();
			}
		}
		return false;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back is handled here only when no dialog or stop notification is up. In that case the
	    // route stops are cleared and Back is always consumed.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)){
			if(!dialogShowing && !appState.stopNotificationShown){
				appState.clearRouteStops();
				// When a picked route is still unstored and the route count is within
				// OLYMPIC_COLOR_COUNT, Back first asks whether to store it. The listeners handle
				// the answer, and nothing more happens here.
				if(appState.selectedRouteId>0 && appState.routes.size()<=ApplicationState.OLYMPIC_COLOR_COUNT){
					RouteDetails r = appState.routes.get(appState.selectedRouteId);
					if(r!=null){
						String s = r.routeName;
						try{
							final TwoButtonDialog dialog = new TwoButtonDialog(this);
							Resources resources = this.getResources();
							dialog.setTitle(resources.getString(R.string.app_title));				
							dialog.setMessage(resources.getString(R.string.store_route_query, s));
		        			dialog.setYes(resources.getString(R.string.yes), new SchemeStoreRouteListener(this, dialog));
		        			dialog.setNo(resources.getString(R.string.no), new SchemeDiscardRouteListener(this, dialog));
		        			dialogShowing = true;
							dialog.show();
						}
						catch(Exception ex){
							ex.toString();
							triggerError();
						}
						return true;
					}
				}
				// With nothing to ask, Back returns to MainActivity through startMainActivity
				// instead of the default finish.
				startMainActivity();
				return true;
			}			
	    }	            
	    return super.onKeyDown(keyCode, event);
	}
}
