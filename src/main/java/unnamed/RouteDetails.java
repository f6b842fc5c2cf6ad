/*
 * Holds the two directions of one route, as stop lists and shape points, filled from a server JSON
 * by loadFromJson, and follows positions reported under a string key along them. findNearestStop
 * picks a direction and finds the closest stop by squared coordinate distance. It keeps its
 * per-key results in nearestCache so that later calls can detect a change of direction.
 * getStopOffset and isControlStop read the forward flag and the control stop ids. reverseStops is
 * stored in reverse of its JSON order, so reverse-direction scans and offsets run from the end of
 * the list.
 */
package unnamed;

import android.graphics.Paint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RouteDetails {

	/**
	 * Builds an empty route with no stops; paint and style are left null.
	 */
	public RouteDetails() {
	    routeId = 0;
	    variant = 0;
	    routeName = "";
	    startStopName = "";
	    endStopName = "";
	    startStopId = 0;
	    endStopId = 0;
	    forward = true;
	    forwardControlStopId = 0;
	    reverseControlStopId = 0;
	    alertShown = false;
	    forwardShape = new ArrayList();
	    reverseShape = new ArrayList();
	    forwardStops = new ArrayList();
	    reverseStops = new ArrayList();
	    forwardStopIds = new ArrayList();
	    reverseStopIds = new ArrayList();
	    stopIndex = new SparseIntArray();
	    nearestCache = new HashMap();
	}
	
	/**
	 * Takes the id, variant, route number and terminal names from the summary; startStopId and
	 * endStopId stay 0 until loadFromJson sets them from the stop lists.
	 */
	public RouteDetails(RouteSummary routeSummary) {
		this.routeId = routeSummary.id;
		this.variant = routeSummary.variant;
		this.routeName = routeSummary.routeNumber;
		this.startStopName = routeSummary.startStopName;
		this.endStopName = routeSummary.endStopName;
		this.alertShown = false;
		this.forward = true;
		this.forwardShape = new ArrayList();
		this.reverseShape = new ArrayList();
		this.forwardStops = new ArrayList();
		this.reverseStops = new ArrayList();
		this.forwardStopIds = new ArrayList();
		this.reverseStopIds = new ArrayList();
		this.stopIndex = new SparseIntArray();
		this.nearestCache = new HashMap();
	}
	
	public int routeId;
    public int variant;
    public String routeName;
    public String startStopName;
    public String endStopName;
    public int startStopId;
    public int endStopId;
    /**
     * Chooses which control stop id and which stop list getStopOffset and isControlStop use; true
     * means forwardControlStopId and forwardStops.
     */
    public boolean forward;
    public int forwardControlStopId;
    public int reverseControlStopId;
    public boolean alertShown;
    
    public ArrayList<ShapePoint> forwardShape;
    public ArrayList<ShapePoint> reverseShape;
    public ArrayList<Stop> forwardStops;
    public ArrayList<Stop> reverseStops;
    public Paint paint;
    /**
     * Stop ids kept in JSON order; unlike reverseStops, reverseStopIds is not reversed.
     */
    public ArrayList<Integer> forwardStopIds;
    public ArrayList<Integer> reverseStopIds;
    /**
     * Keyed by stop id; getStopOffset returns a stop only if its id is a key here, and this class
     * never reads the stored values.
     */
    public SparseIntArray stopIndex;
    /**
     * Maps the string key passed to findNearestStop to the last NearbyStopResult stored for that
     * key.
     */
    public HashMap nearestCache;
    public RouteStyle style;

    /**
     * Searches the list in order and returns the first matching position, or -1 when the id is
     * absent or the list is empty.
     */
    public final int indexOfForwardStop(int id) {
        int result = -1;
        for (int i = 0; i < forwardStops.size(); i++) {
            if (forwardStops.get(i).id == id) {
                result = i;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns the stop nearest to (x, y) for key id. Returns null when there are no stops or when
     * a change of direction is detected. If an exception occurs, returns whatever was built so
     * far, possibly null. The direction comes from the cached terminal if one is set; otherwise
     * forward is used when startStopId2 equals this route's startStopId.
     */
    public final NearbyStopResult findNearestStop(double x, double y, int startStopId2, String id) {
        NearbyStopResult result = null;
        try {
            Stop nearestStop = null;
            Stop subNeighbour = null;
            // Starting value for the smallest squared distance. Coordinates in range differ by at
            // most 360²+180² = 162000, so the first stop scanned replaces it.
            double minDistance = 1E06;
            double subMin = 0;
            double subDistance = 0;
            // squared distance of the stop visited in the previous iteration
            double prevDistance = 0;
            int nearestIndex = 0;
            boolean bool = false;
            NearbyStopResult cache = null;
            if (nearestCache.containsKey(id)) {
                cache = (NearbyStopResult)nearestCache.get(id);
                // A positive cached terminal overrides startStopId2: after reaching startStopId
                // the next scan goes forward, and after reaching endStopId it goes in reverse.
                if (cache.terminalStopId<=0) {
                	bool = startStopId2==startStopId;
                } else {
                	bool = cache.terminalStopId==startStopId;
                }
            } else {
            	bool = startStopId2==startStopId;
            }
            if (bool) {
                // Forward scan in list order. Each new minimum also records the previous stop and
                // its squared distance as the neighbour for the angle test.
                for (int i = 0; i<forwardStops.size(); i++) {
                    Stop stop = forwardStops.get(i);
                    // Squared planar distance in degrees, comparing x with longitude and y with
                    // latitude; no square root is needed just to compare.
                    subDistance = (stop.longitude - x) * (stop.longitude - x) + (stop.latitude - y) * (stop.latitude - y);
                    if (subDistance < minDistance) {
                        nearestStop = forwardStops.get(i);
                        minDistance = subDistance;
                        nearestIndex = i;
                        // The first stop has no predecessor, so if it remains nearest,
                        // subNeighbour stays null and the angle test is skipped.
                        if (i>0) {
                            subNeighbour = forwardStops.get(i-1);
                            subMin = prevDistance;
                        }
                    }
                    prevDistance = subDistance;
                }
            } else {
                // Reverse scan from the end. Because loadFromJson stores reverseStops backwards,
                // this walks the "Bl" stops in JSON order, and the neighbour at i+1 is the stop
                // visited just before.
                for (int i=reverseStops.size()-1; i>=0; i--) {
                    Stop stop = reverseStops.get(i);
                    subDistance = (stop.longitude - x) * (stop.longitude - x) + (stop.latitude - y) * (stop.latitude - y);
                    if (subDistance < minDistance) {
                        nearestStop = reverseStops.get(i);
                        minDistance = subDistance;
                        nearestIndex = i;
                        if (i<reverseStops.size()-1) {
                            subNeighbour = reverseStops.get(i+1);
                            subMin = prevDistance;
                        }
                    }
                    prevDistance = subDistance;
                }
            }
            if (nearestStop!=null) {
                result = new NearbyStopResult(nearestStop.id);
                // A squared distance below this threshold counts as being at the stop and updates
                // the cache; positions farther away never write the cache.
                if (minDistance < 3.80689E-07) {
                    result.atStop = 1;
                    // Reaching a terminal records it as terminalStopId, which the next call uses to
                    // choose the direction.
                    if (nearestStop.id==startStopId||nearestStop.id==endStopId) {
                        result.terminalStopId = nearestStop.id;
                    } else if (cache!=null) {
                        result.terminalStopId = cache.terminalStopId;
                        // When arriving at a different stop than last time, the previous stop must
                        // appear earlier in scan order; otherwise the position is treated as
                        // moving the other way.
                        if (cache.stopId!=nearestStop.id) {
                            if (cache.stopId>0) {
                            	boolean bool2 = false;
                                if (bool) {
                                    for (int i=nearestIndex-1; i>=0; i--) {
                                        if (forwardStops.get(i).id == cache.stopId) {
                                        	bool2 = true;
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i=nearestIndex+1; i<reverseStops.size(); i++) {
                                        if (reverseStops.get(i).id == cache.stopId) {
                                        	bool2 = true;
                                            break;
                                        }
                                    }
                                }
                                // Example: forward scan, now at index 4, with the cached stop
                                // found only at index 6. There is no earlier match, so the
                                // terminal becomes endStopId, the next call scans reverseStops,
                                // and this call returns null.
                                if (!bool2) {
                                    result.terminalStopId = bool ? endStopId : startStopId;
                                    result.stopId = 0;
                                    // Storing stopId 0 makes the next at-stop call skip the
                                    // predecessor check, because cache.stopId > 0 fails.
                                    nearestCache.put(id, result);
                                    return null;
                                }
                            }
                        } else if (cache.atStop==0) {
                            result.atStop = 0;
                        }
                    }
                    // When no terminal was reached and none was cached, startStopId2 becomes the
                    // terminal, which fixes the direction for later calls.
                    if (result.terminalStopId==0) {
                        result.terminalStopId = startStopId2;
                    }
                    nearestCache.put(id, result);
                } else if (subNeighbour!=null) {
                    // When the nearest stop is the same as the cached one, it is kept without the
                    // angle test.
                    if (cache!=null && cache.stopId==nearestStop.id) {
                        return result;
                    }
                    // Dot product of the vectors from (x, y) to the nearest stop and to its
                    // neighbour; dividing by both lengths gives the cosine of the angle between
                    // them.
                    double num =  (nearestStop.longitude - x) * (subNeighbour.longitude - x) + (nearestStop.latitude - y) * (subNeighbour.latitude - y);
                    double num2 = Math.sqrt(minDistance);
                    double num3  = Math.sqrt(subMin);
                    // Above 45 degrees the position lies between the two stops rather than past
                    // the nearest one, so the neighbour is reported. Example: neighbour (0,0),
                    // nearest (2,0), position (1.5,0) gives vectors (0.5,0) and (-1.5,0), cosine
                    // -1, 180 degrees, so the neighbour is chosen. At (3,0) the cosine is 1, 0
                    // degrees, so the nearest stop is kept.
                    if (Math.toDegrees(Math.acos(num / (num2 * num3)))>45) {
                        result.stopId = subNeighbour.id;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Returns the stop offset positions from the current direction's control stop. Returns null
     * when the control id is not positive or not in the list, or when the target's id is not a key
     * of stopIndex. An index pushed out of range by a negative offset throws, is caught, and also
     * yields null.
     */
    public final Stop getStopOffset(int offset) {
        Stop result = null;
        try {
            int index = 0;
            if (forward) {
                if (forwardControlStopId<=0) {
                } else {
                	index = -1;
                    for (int i=0; i<forwardStops.size(); i++) {
                        if (forwardStops.get(i).id == forwardControlStopId) {
                            index = i;
                            break;
                        }
                    }
                    if (index>=0) {
                    	// Forward moves toward the start of the list and clamps at 0: control at
                    	// index 5 with offset 2 gives index 3, and offset 9 gives 0.
                    	int stopTo = Math.max(index - offset, 0);
                        if (stopIndex.indexOfKey(forwardStops.get(stopTo).id)>=0) {
                            result = forwardStops.get(stopTo);
                        }
                    }
                }
            } else if (reverseControlStopId<=0) {
            } else {
            	index = -1;
                for (int i=0; i<reverseStops.size(); i++) {
                    if (reverseStops.get(i).id == reverseControlStopId) {
                        index = i;
                        break;
                    }
                }
                if (index>=0) {
                    // Reverse adds the offset because reverseStops is stored backwards, and clamps
                    // at the last index: in a 6-stop list, control at index 5 with offset 2 gives
                    // min(7, 5) = 5.
                    int n =Math.min(index+offset, reverseStops.size()-1);
                    if (stopIndex.indexOfKey(reverseStops.get(n).id)>=0) {
                        result = reverseStops.get(n);
                    }
                }
            }
        } catch (Exception e) {}
        return result;
    }
    
    /**
     * Copies the stop and shape data of route into this object's existing lists; the same Stop and
     * ShapePoint objects end up shared. Route id, name, variant, direction, control ids, stopIndex
     * and nearestCache are left unchanged. route must not be this object, because each list is
     * cleared before it is copied from.
     */
    public final void copyFrom(RouteDetails route) {
        forwardShape.clear();
        forwardShape.addAll(route.forwardShape);
        reverseShape.clear();
        reverseShape.addAll(route.reverseShape);
        forwardStops.clear();
        forwardStops.addAll(route.forwardStops);
        reverseStops.clear();
        reverseStops.addAll(route.reverseStops);
        startStopName = route.startStopName;
        endStopName = route.endStopName;
        startStopId = route.startStopId;
        endStopId = route.endStopId;
        forwardStopIds.clear();
        forwardStopIds.addAll(route.forwardStopIds);
        reverseStopIds.clear();
        reverseStopIds.addAll(route.reverseStopIds);
    }

    /**
     * Searches the forward stops, then the reverse stops, by id; any exception yields false.
     */
    public final boolean hasStop(int id) {
    	boolean result = false;
    	try {
	        for (int i=0; i<forwardStops.size(); i++) {
	            if (forwardStops.get(i).id==id) {
	                result = true;
	                break;
	            }
	        }
	        if (!result) {
	            for (int i=0; i<reverseStops.size(); i++) {
	                if (reverseStops.get(i).id==id) {
	                    result = true;
	                    break;
	                }
	            }
	        }
    	} catch (Exception ex) {
    		result = false;
    	}
        return result;
    }
    
    /**
     * True only when route is non-null, the terminal ids match, and both directions hold the same
     * stop ids in the same order; names and coordinates are not compared.
     */
    public final boolean sameStopsAs(RouteDetails route) {
    	boolean result = false;
    	if (route!=null && forwardStops.size()==route.forwardStops.size() && reverseStops.size()==route.reverseStops.size() && startStopId==route.startStopId && endStopId==route.endStopId) {
    		result = true;
    		for (int i=0; i<forwardStops.size(); i++) {
    			if (forwardStops.get(i).id!=route.forwardStops.get(i).id) {
    				result = false;
    				break;
    			}
    		}
    		if (result) {
		    	for (int i=0; i<reverseStops.size(); i++) {
		    		if (reverseStops.get(i).id!=route.reverseStops.get(i).id) {
		    			result = false;
		    			break;
		    		}
		    	}
    		}
    	}
        return result;
    }
    
    /**
     * Parses a route JSON into this object and returns true only if every required key was read.
     * With routeFromMap true, the current routeId and routeName are kept. A name from stopNames
     * overrides the JSON "Nm".
     */
    public final boolean loadFromJson(String routeJson, String noName, boolean routeFromMap, SparseArray stopNames) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(routeJson);
            if (!routeFromMap) {
                routeId = jsonObject.getInt("Rid");
                routeName = jsonObject.getString("Nm");
            }
            // The values are discarded, but getInt throws when either key is missing or not a
            // number, so the load fails before any list is cleared.
            jsonObject.getInt("C1");
            jsonObject.getInt("C2");
            forwardShape.clear();
            reverseShape.clear();
            forwardStops.clear();
            reverseStops.clear();
            forwardStopIds.clear();
            reverseStopIds.clear();
            Stop stop = new Stop();
            JSONArray forwardStops1 = jsonObject.getJSONArray("Al");
            if (forwardStops1!=null) {
                for (int i=0; i<forwardStops1.length(); i++) {
                    JSONObject stopObject = forwardStops1.getJSONObject(i);
                    stop = new Stop();
                    stop.id = stopObject.getInt("Id");
                    if (stopNames!=null && stopNames.indexOfKey(stop.id)>=0) {
                        stop.name = (String)stopNames.get(stop.id);
                    } else {
                        stop.name = stopObject.getString("Nm");
                    }
                    JSONObject point = stopObject.getJSONObject("Pt");
                    stop.longitude = point.getDouble("X");
                    stop.latitude = point.getDouble("Y");
                    // Runs after the stopNames override, so any name shorter than 2 characters,
                    // including a short override, is replaced by noName.
                    if (stop.name.length()<2) {
                        stop.name = noName;
                    }
                    forwardStops.add(stop);
                    forwardStopIds.add(stop.id);
                }
            }
            JSONArray reverseStops1 = jsonObject.getJSONArray("Bl");
            if (reverseStops1!=null) {
                for (int i=0; i<reverseStops1.length(); i++) {
                    JSONObject stopObject = reverseStops1.getJSONObject(i);
                    stop = new Stop();
                    stop.id = stopObject.getInt("Id");
                    if (stopNames!=null && stopNames.indexOfKey(stop.id)>=0) {
                        stop.name = (String)stopNames.get(stop.id);
                    } else {
                        stop.name = stopObject.getString("Nm");
                    }
                    JSONObject point = stopObject.getJSONObject("Pt");
                    stop.longitude = point.getDouble("X");
                    stop.latitude = point.getDouble("Y");
                    if (stop.name.length()<2) {
                        stop.name = noName;
                    }
                    // Inserting at the front means "Bl" [a, b, c] gives reverseStops [c, b, a],
                    // while reverseStopIds stays [a, b, c].
                    reverseStops.add(0, stop);
                    reverseStopIds.add(stop.id);
                }
            }
            // When a list is empty, the previous start or end id and name are kept.
            if (forwardStops.size()>0) {
                startStopName = forwardStops.get(0).name;
                startStopId = forwardStops.get(0).id;
            }
            if (reverseStops.size()>0) {
                // The last entry of reverseStops is the first stop of the "Bl" array.
                endStopName = reverseStops.get(reverseStops.size()-1).name;
                endStopId = reverseStops.get(reverseStops.size()-1).id;
            }
            JSONArray shapeList = jsonObject.getJSONArray("La");
            // Shape arrays keep their JSON order in both directions. A missing "La" or "Lb" key
            // throws, leaving the stops loaded but returning false.
            for (int i=0; i<shapeList.length(); i++) {
                JSONObject point = shapeList.getJSONObject(i);
                ShapePoint shapePoint = new ShapePoint();
                shapePoint.pointX = point.getDouble("X");
                shapePoint.pointY = point.getDouble("Y");
                forwardShape.add(shapePoint);
            }
            shapeList = jsonObject.getJSONArray("Lb");
            for (int i=0; i<shapeList.length(); i++) {
                JSONObject point = shapeList.getJSONObject(i);
                ShapePoint shapePoint = new ShapePoint();
                shapePoint.pointX = point.getDouble("X");
                shapePoint.pointY = point.getDouble("Y");
                reverseShape.add(shapePoint);
            }
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
    
    /**
     * True when stopId matches the control stop of the current direction; with forward true, only
     * forwardControlStopId is checked.
     */
    public final boolean isControlStop(int stopId) {
        boolean result = true;
        if (forward) {
            if (forwardControlStopId!=stopId) {
                result = false;
            }
        } else if (reverseControlStopId!=stopId) {
            result = false;
        }
        return result;
    }
}
