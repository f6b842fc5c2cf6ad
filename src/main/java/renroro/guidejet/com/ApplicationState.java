/*
 * Keeps the process-wide state of a stop and vehicle tracking app as its Android Application
 * object. That state covers preferences, loaded routes, bookmarks, cards and per-day usage
 * records, and each is written to a private file by a save method and read back by a load method
 * that must read the same fields in the same order. The routes SparseArray is the shared hub that
 * paint assignment, direction toggling, control-stop slots, stop alerts and statistics all walk.
 * As a LocationListener it replaces currentLocation on each position update and notifies the
 * registered RouteChangeCallback, while Timers run VehicleRefreshTask.
 */
package renroro.guidejet.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.CancelListener;
import unnamed.CloseListener;
import unnamed.RoutesErrorListener;
import unnamed.CompletionListener;
import unnamed.BookmarkSaveListener;
import unnamed.SchemeDialogCloseListener;
import unnamed.LocationEnableListener;
import unnamed.DismissListener;
import unnamed.ClearFlagListener;
import unnamed.LoadNameTask;
import unnamed.VehicleRefreshTask;
import unnamed.CardEntry;
import unnamed.ServerSyncTask;
import unnamed.TwoButtonDialog;
import unnamed.EditTextDialog;
import unnamed.RouteChangeCallback;
import unnamed.TokenProvider;
import unnamed.MapPoint;
import unnamed.SchemeRecord;
import unnamed.StopEntry;
import unnamed.ShapePoint;
import unnamed.RouteDetails;
import unnamed.Stop;
import unnamed.VehicleInfo;

/**
 * startLocationUpdates registers this same instance with the LocationManager, so position updates
 * from GPS, network or both arrive here depending on locationMode.
 */
public class ApplicationState extends Application implements LocationListener {

    /**
     * Millisecond durations. UPDATE_INTERVAL_MS is the initial refreshInterval, which
     * startPeriodicTimer uses as its repeat period. These are mutable statics, so any change
     * affects every later reader.
     */
    public static int SHORT_DELAY_MS = 2000;
    public static int UPDATE_INTERVAL_MS = 5000;
    public static int MEDIUM_DELAY_MS = 10000;
    public static int LONG_DELAY_MS = 15000;
    public static int VERY_LONG_DELAY_MS = 30000;

    /**
     * Stored in notifyStopsBefore to turn stop alerts off; notifyNearestStop then skips the route
     * loop entirely.
     */
    public static int NO_SELECTION = -1;

    public static int OPTION_ONE = 1;
    public static int OPTION_TWO = 2;
    public static int OPTION_THREE = 3;
    public static int OPTION_FOUR = 4;
    public static int OPTION_FIVE = 5;

    /**
     * Values for locationMode. The default 0 matches neither of them: isLocationEnabled then
     * checks only the network provider, and startLocationUpdates requests only network updates.
     */
    public static int LOCATION_MODE_GPS = 1;
    public static int LOCATION_MODE_BOTH = 2;

    public static int MODE_ROUTE_INFO = 1;
    public static int MODE_PICK_STOP = 2;

    public static int FILTER_BOTH = 2;
    public static int FILTER_ONE = 1;

    /**
     * These are the values setLanguage stores in languageIndex for "en" and "kz".
     */
    private static int LANG_KZ = 2;
    private static int LANG_EN = 1;

    /**
     * Starts empty, so the first setLanguage call with a non-empty code counts as a change. It is
     * the first value saveSettings writes.
     */
    private String languageCode = "";
    public int languageIndex;

    /**
     * Twelve-digit local time stamp set by updateTimestamp and persisted in setts.txt.
     */
    public String lastUpdateStamp = "";
    public String deviceId = "";
    public String pendingCardNumber = "";

    /**
     * Period in milliseconds of the repeating VehicleRefreshTask. loadSettings restores it from
     * setts.txt.
     */
    public int refreshInterval = UPDATE_INTERVAL_MS;
    /**
     * Offset passed to RouteDetails.getStopOffset to find the stop that triggers an alert.
     * NO_SELECTION disables alerts.
     */
    public int notifyStopsBefore = 0;
    public int locationMode = 0;
    public int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * wifiOnly and useLocation round-trip through setts.txt. nightMode is written there, but
     * loadSettings reads past it without restoring it.
     */
    public boolean wifiOnly = false;
    public boolean useLocation = false;
    public boolean busyFlag = false;
    public boolean reloadVehicleNames = false;
    public boolean nightMode = false;
    /**
     * Updated by the provider enable and disable callbacks for whichever provider reports, not
     * only GPS.
     */
    public boolean gpsEnabled = true;
    /**
     * Keeps startLocationUpdates from registering twice. stopLocationUpdates clears it.
     */
    public boolean locationUpdatesActive = false;
    public boolean stopNotificationShown = false;

    /**
     * currentLocation comes from onLocationChanged and feeds getCityAlias and the stats file.
     * lastLocation is assigned only by loadStats, from the coordinates saved in that file.
     */
    public MapPoint currentLocation = null;
    public MapPoint lastLocation = null;

    /**
     * Hashes the first signing certificate with the "SHA" algorithm, which is SHA-1 in standard
     * Java providers. The 20-byte digest is Base64-encoded without line breaks, giving a
     * 28-character string. Any exception, or a package with no signatures, yields the empty
     * string.
     */
    public static String getAppSignature(Context context) {

        String result = "";

        try {

            PackageInfo package_info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            if (package_info.signatures.length > 0) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(package_info.signatures[0].toByteArray());
                byte[] hash = digest.digest();

                result = Base64.encodeToString(hash, Base64.NO_WRAP);
            }

        } catch (Exception ex) { }

        return result;
    }

    /**
     * Compares value with getAppSignature. A null value throws inside the try and returns false,
     * as does any mismatch.
     */
    public static boolean isSignatureValid(Context context, String value) {
        try {
            if (value.equals(getAppSignature(context)))
                return true;
        } catch (Exception ex) { }
        return false;
    }


    /**
     * Tests each character with Character.isDigit, which also accepts non-ASCII digits. The empty
     * string has nothing to reject and returns true. "12a" returns false when it reaches the 'a'.
     * A null value throws NullPointerException.
     */
    public static boolean isNumeric(String value) {        
        boolean result = false;

        for (char next : value.toCharArray())
            if (!Character.isDigit(next)) return result;

        result = true;
        return result;
    }

    /**
     * Plays the raw horn sound once with a CompletionListener attached. It returns true only when
     * MediaPlayer.create produced a player and start was called; create reports failure as null,
     * which gives false.
     */
    private boolean playHorn() {
        boolean result = false;
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(this, R.raw.vwhorn);
            if (mp != null) {
                mp.setOnCompletionListener(new CompletionListener());
                mp.start();
                result = true;
            }
        } catch (Exception ex) { ex.toString(); }
        return result;
    }

    public static void placeholder() { }

    /**
     * The Yes handler receives both the dialog and the context, and the No handler only the
     * dialog. Errors while building or showing the dialog are swallowed, so no dialog appears.
     */
    public static void showLocationQueryDialog(final Context context) {
        try {
            TwoButtonDialog dialog = new TwoButtonDialog(context);
            Resources resources = context.getResources();
            dialog.setTitle(resources.getString(R.string.curr_location));
            dialog.setMessage(resources.getString(R.string.enable_loc_query));
            dialog.setYes(resources.getString(R.string.yes), new LocationEnableListener(dialog, context));
            dialog.setNo(resources.getString(R.string.no), new DismissListener(dialog));
            dialog.show();
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * Resolves both ids through the context's resources. An unknown id throws
     * Resources.NotFoundException, which the catch swallows, and no dialog is shown.
     */
    public static void showMessageDialog(Context context, int messageCaptionResId, int messageBodyResId) {
        try {
            Resources resources = context.getResources();
            TwoButtonDialog dialog = new TwoButtonDialog(context);
            dialog.setCancelable(true);
            dialog.setTitle(resources.getString(messageCaptionResId));
            dialog.setMessage(resources.getString(messageBodyResId));
            dialog.setYesListener(new CancelListener(dialog));
            dialog.setNo("", null);
            dialog.show();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * The caller's retryHandler is handed to the RoutesErrorListener on the Yes action, so the
     * retry runs from there.
     */
    public static void showRoutesLoadError(final Context context, final View.OnClickListener retryHandler) {
        try {
            Resources resources = context.getResources();
            TwoButtonDialog dialog = new TwoButtonDialog(context);
            dialog.setTitle(resources.getString(R.string.error));
            dialog.setMessage(resources.getString(R.string.routes_load_error));
            dialog.setYesListener(new RoutesErrorListener(dialog, retryHandler));
            dialog.setNo("", null);
            dialog.show();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Takes text that is already resolved instead of resource ids, so any CharSequence, including
     * styled text, can be shown.
     */
    public static void showInfoDialog(final Context context, final String caption, final CharSequence message) {
        try {
            TwoButtonDialog dialog = new TwoButtonDialog(context);
            dialog.setTitle(caption);
            dialog.setMessage(message);
            dialog.setYesListener(new CloseListener(dialog));
            dialog.setNo("", null);
            dialog.show();
        } catch (Exception ex) { ex.toString(); }
    }

    // CRC of the classes.dex entry inside the installed package, 0 on failure
    public final long getDexCrc() {
        long checksum = 0;
        try {
            ZipFile zip = new ZipFile(getPackageCodePath());
            ZipEntry entry = zip.getEntry(String.valueOf(new char[] { 'c', 'l', 'a', 's', 's', 'e', 's', '.', 'd', 'e', 'x' }));
            // If the entry is absent, getEntry returns null, and the resulting exception lands in
            // the catch, giving 0.
            checksum = entry.getCrc();
            zip.close();
        } catch (Exception ex) {
            ex.toString();
            checksum = 0;
        }

        return checksum;
    }

    /**
     * getDefaultCenter compares this with the shymkentAlias string resource. Any other value keeps
     * the first default center.
     */
    public static String cityName = "almaty";

    /**
     * Rewrites stats.txt from dailyStats in this order: the record count; then, per record, its
     * name, its names list and the hour, minute and elapsed values of each entry; then two doubles
     * for currentLocation, written as 0, 0 when there is no position. loadStats reads exactly this
     * order. The old file is deleted first and nothing is written when dailyStats is empty, so
     * loadStats then finds no file.
     */
    private void saveStats() {
        deleteFile("stats.txt");
        int count = dailyStats.size();
        try {
            if (count > 0) {
                FileOutputStream fos = openFileOutput("stats.txt", MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeInt(dailyStats.size());
                    for (Map.Entry<String, SchemeRecord> entry : dailyStats.entrySet()) {
                        SchemeRecord next = entry.getValue();
                        oos.writeUTF(next.name);
                        oos.writeInt(next.names.size());
                        for (int index = 0; index < next.names.size(); index++)
                            oos.writeUTF(next.names.get(index));

                        oos.writeInt(next.stops.size());
                        for (int index = 0; index < next.stops.size(); index++) {
                            StopEntry stats = next.stops.get(index);
                            oos.writeInt(stats.hour);
                            oos.writeInt(stats.minute);
                            oos.writeInt(stats.elapsed);
                        }

                    }

                    if (currentLocation != null) {
                        oos.writeDouble(currentLocation.latitude);
                        oos.writeDouble(currentLocation.longitude);
                    } else {
                        oos.writeDouble(0);
                        oos.writeDouble(0);
                    }

                    oos.close();
                } catch (IOException iex) {
                    iex.toString();
                }
            }
        } catch (FileNotFoundException fex) { }
    }

    /**
     * Density, width and height are cached together by whichever getter runs first, and 0 means
     * not yet read. They are not refreshed later, so a rotation after the first call doesn't
     * change the returned width and height.
     */
    private float screenDensity = 0;

    /**
     * Lazily fills all three metrics. A density of 2.0, for example, makes createRoutePaint's text
     * size 24 pixels.
     */
    public final float getDensity() {
        if (screenDensity == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenDensity = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        return screenDensity;
    }

    private int screenWidth = 0;

    public final int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenDensity = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        return screenWidth;
    }

    private int screenHeight = 0;

    public final int getScreenHeight() {
        // Uses the width field as the not-yet-read marker, since all three fields are filled
        // together.
        if (screenWidth == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenDensity = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        return screenHeight;
    }

    /**
     * Scans bookmarks in list order and stops at the first hit: 1 when a name matches ignoring
     * case, 2 when latitude and longitude are exactly equal, 0 when nothing matches. For each
     * bookmark the name test runs first, so an earlier coordinate match beats a later name match.
     * An exception, such as one from a stored bookmark with a null name, can only occur before a
     * match is recorded, so it returns 0.
     */
    public final int compareBookmark(MapPoint point) {
        int result = 0;
        try {
            for (int index = 0; index < bookmarks.size(); index++) {
                MapPoint next = bookmarks.get(index);
                if (next.name.equalsIgnoreCase(point.name)) { result = 1; break; }
                else if (next.latitude == point.latitude && next.longitude == point.longitude) {
                    result = 2;
                    break;
                }
            }
        } catch (Exception ex) { ex.toString(); }
        return result;
    }

    /**
     * Palette size for initOlympicColors. It is a mutable static, and an array built earlier keeps
     * its old length.
     */
    public static int OLYMPIC_COLOR_COUNT = 5;

    /**
     * Built lazily by createRoutePaint. Index order decides which color a new route gets.
     */
    public int[] olympicColors = null;

    // Returns a paint with the first color not yet used by a loaded route, or null
    public final Paint createRoutePaint() {
        Paint result = null;
        if (olympicColors == null)
            initOlympicColors();

        // Gathers the colors already attached to routes. A route whose paint is null does not hold
        // a color.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int index = 0; index < routes.size(); index++) {
            RouteDetails next = routes.valueAt(index);
            if (next.paint != null)
                colors.add(next.paint.getColor());
        }

        // For example, if routes hold blue and yellow, indexes 0 and 1 are skipped and green is
        // returned. With all five colors in use, the loop ends without a match and null is
        // returned.
        for (int index = 0; index < olympicColors.length; index++) {
            if (colors.contains(olympicColors[index])) continue;
            result = new Paint();
            result.setColor(olympicColors[index]);

            // LightingColorFilter multiplies each channel of what the paint draws by the matching
            // channel of the route color, tinting it toward that color.
            LightingColorFilter filter = new LightingColorFilter(olympicColors[index], 1);
            result.setColorFilter(filter);
            // Scales a 12-unit text size by the screen density so labels keep the same physical
            // size across screens.
            result.setTextSize(12 * getDensity());
            break;
        }

        return result;
    }

    /**
     * Shows at most one alert per route while the selected stop stays in that route: the route's
     * alertShown flag is set after the first alert and is cleared again once the stop is no longer
     * found in it, or by changeDir.
     */
    public final Stop notifyNearestStop(Context context) {
        Stop result = null;

        try {
            // With NO_SELECTION no route is examined, and null is returned.
            if (notifyStopsBefore != NO_SELECTION) {
                for (int index = 0; index < routes.size(); index++) {
                    RouteDetails route = routes.valueAt(index);
                    // A non-null stop means the route now has a stop at the configured offset. A
                    // null stop resets alertShown, so the next match alerts again.
                    Stop next = route.getStopOffset(notifyStopsBefore);
                    if (next != null) {
                        if (!route.alertShown) {
                            try {
                                Resources resources = getResources();
                                String message;

                                // Variant 2 takes the tram label, 1 the trolleybus label and any
                                // other value the bus label. All three fill one format string with
                                // the type, route name and stop name.
                                if (route.variant == 2)
                                    message = String.format(resources.getString(R.string.ctl_stop_notification),
                                            resources.getString(R.string.tram_number), route.routeName, next.name);
                                else if (route.variant == 1)
                                    message = String.format(resources.getString(R.string.ctl_stop_notification),
                                            resources.getString(R.string.trol_number), route.routeName, next.name);
                                else
                                    message = String.format(resources.getString(R.string.ctl_stop_notification),
                                        resources.getString(R.string.bus_number), route.routeName, next.name);

                                TwoButtonDialog dialog = new TwoButtonDialog(context);
                                dialog.setTitle(resources.getString(R.string.ctl_stop));
                                dialog.setMessage(message);
                                dialog.setCancelable(true);
                                // ClearFlagListener receives this object together with the dialog.
                                dialog.setYesListener(new ClearFlagListener(this, dialog));
                                dialog.setNo("", null);
                                dialog.show();

                                stopNotificationShown = true;

                                playHorn();

                            } catch (Exception ex) {
                                ex.toString();
                            }

                            // Set outside the inner try, so the route counts as alerted even when
                            // building the dialog or playing the horn threw.
                            routes.valueAt(index).alertShown = true;
                            // When several routes alert in one pass, the stop of the last of them
                            // in key order is returned.
                            result = next;
                        }
                    }
                    else
                        routes.valueAt(index).alertShown = false;
                }
            }
        } catch (Exception ex) { ex.toString(); }

        return result;
    }

    /**
     * Returns a fixed default center. A second fixed point replaces it only when cityName equals
     * the shymkentAlias resource.
     */
    public final LatLng getDefaultCenter() {
        LatLng result = new LatLng(43.242592, 76.905423);

        if (cityName.equals(getResources().getString(R.string.shymkentAlias)))
            result = new LatLng(42.31667, 69.595807);

        return result;
    }

    /**
     * Maps currentLocation to a city alias string resource using two fixed bounding boxes, testing
     * the almatyAlias box first. With no position, or a point outside both boxes, it returns the
     * empty string.
     */
    public final String getCityAlias() {
        String result = "";

        if (currentLocation != null) {
            LatLng point = new LatLng(currentLocation.latitude, currentLocation.longitude);
            LatLngBounds almatyBounds = new LatLngBounds(new LatLng(43.112012, 76.501694), new LatLng(43.598295, 77.203445));
            LatLngBounds shymkentBounds = new LatLngBounds(new LatLng(42.146096, 69.370995), new LatLng(42.454874, 69.912071));

            if (almatyBounds.contains(point)) result = getResources().getString(R.string.almatyAlias);
            else if (shymkentBounds.contains(point)) result = getResources().getString(R.string.shymkentAlias);
        }

        return result;
    }

    /**
     * Indexes 0 to 4 map to five palette color resources. Any further index gets olympic_black,
     * which happens only when OLYMPIC_COLOR_COUNT is raised above 5.
     */
    public final void initOlympicColors() {
        olympicColors = new int[OLYMPIC_COLOR_COUNT];
        
        for (int index = 0; index < olympicColors.length; index++) {
            if (index == 0)
                olympicColors[index] = getResources().getColor(R.color.olympic_blue);
            else if (index == 1)
                olympicColors[index] = getResources().getColor(R.color.olympic_yellow);
            else if (index == 2)
                olympicColors[index] = getResources().getColor(R.color.olympic_green);
            else if (index == 3)
                olympicColors[index] = getResources().getColor(R.color.olympic_red);
            else if (index == 4)
                olympicColors[index] = getResources().getColor(R.color.olympic_violet);
            else
                olympicColors[index] = getResources().getColor(R.color.olympic_black);
        }
    }

    /**
     * Removes stopId from a route's control-stop slots, checking the forward slot first. Because
     * of the else-if, a route whose two slots both hold stopId has only the forward one reset to
     * 0. A routeId of 0 or less applies this to every route; an unknown positive id changes
     * nothing.
     */
    public final void clearStopSlot(int routeId, int stopId) {
        try {
            if (routeId > 0) {
                if (routes.indexOfKey(routeId) >= 0) {
                    if (routes.get(routeId).forwardControlStopId == stopId)
                        routes.get(routeId).forwardControlStopId = 0;
                    else if (routes.get(routeId).reverseControlStopId == stopId)
                        routes.get(routeId).reverseControlStopId = 0;
                }
            } else {
                for (int index = 0; index < routes.size(); index++) {
                    if (routes.valueAt(index).forwardControlStopId == stopId)
                        routes.valueAt(index).forwardControlStopId = 0;
                    else if (routes.valueAt(index).reverseControlStopId == stopId)
                        routes.valueAt(index).reverseControlStopId = 0;
                }
            }
        } catch (Exception ex) { ex.toString(); }
    }

    // Toggles the direction of one route, or of all routes when routeId is not positive
    public void changeDir(int routeId) {
        try {
            if (routeId > 0) {
                if (routes.indexOfKey(routeId) >= 0) {
                    routes.get(routeId).forward = !routes.get(routeId).forward;
                    // Resetting alertShown lets notifyNearestStop alert again in the new
                    // direction.
                    routes.get(routeId).alertShown = false;
                }
            } else {
                for (int index = 0; index < routes.size(); index++) {
                    routes.valueAt(index).forward = !routes.valueAt(index).forward;
                    routes.valueAt(index).alertShown = false;
                }
            }
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * Prefills the name field only when the point already has a name. BookmarkSaveListener gets
     * this object, the point and the dialog; SchemeDialogCloseListener gets only the dialog.
     */
    public final void showBookmarkDialog(Activity activity, MapPoint arg) {
        try {
            EditTextDialog dialog = new EditTextDialog(activity);
            if (arg.name != null)
                dialog.setText(arg.name);
            dialog.setTitle(getResources().getString(R.string.bkm_name));
            dialog.setYesListener(new BookmarkSaveListener(this, arg, dialog));
            dialog.setNoListener(new SchemeDialogCloseListener(dialog));
            dialog.show();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Only "en" and "kz" have their own index; anything else maps to 0.
     */
    public final void setLanguage(Context context, final String languageCode) {
        try {
            // Work is done only when the code changes, so passing the current code leaves the
            // lists and the locale untouched. A null code throws, and the catch swallows it.
            if (!languageCode.equals(this.languageCode)) {
                this.languageCode = languageCode;
                if (languageCode.equals("en")) languageIndex = LANG_EN;
                else if (languageCode.equals("kz")) languageIndex = LANG_KZ;
                else languageIndex = 0;

                Locale locale = new Locale(languageCode);
                // Locale.setDefault changes the JVM-wide default locale too. The date formatting
                // in this class passes Locale.US explicitly and so doesn't follow it.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                Resources resources = context.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());

                // Empties the per-type route lists and routeDetails, then sends a broadcast with a
                // fixed action string so registered receivers learn of the change.
                resetLists();
                if (routeDetails != null) routeDetails.clear();
                Intent in = new Intent("renroro.guidejet.com.language");
                sendBroadcast(in);
            }
        } catch (Exception ex) { ex.toString(); }
    }

    public int clientVersion = 0;

    /**
     * Called by onLocationChanged after each new position. While it is null, nothing is notified.
     */
    private RouteChangeCallback updateListener = null;

    public final void setUpdateListener(RouteChangeCallback value) {
        updateListener = value;
    }

    /**
     * Runs VehicleRefreshTask once, immediately, on a new Timer thread, after storing the callback
     * in the shared field. Any Timer already in the field is replaced without being cancelled, so
     * stopTimer must run first for an earlier timer to stop.
     */
    public final void startLocationTimer(TokenProvider updateCallback) {
        this.updateCallback = updateCallback;
        timer = new Timer();
        timer.schedule(new VehicleRefreshTask(this), 0);
    }

    /**
     * Adds the point only when its name is non-empty and compareBookmark finds no match. A name
     * clash shows an error dialog, while a coordinate match (2) is dropped without a message. For
     * example, adding "Home" when "home" exists gives 1 and the error dialog. The list isn't
     * persisted here; saveBookmarks does that.
     */
    public final void addBookmark(Context context, MapPoint point) {
        try {
            if (point.name != null && point.name.length() > 0) {
                int matchCount = compareBookmark(point);
                if (matchCount == 0)
                    bookmarks.add(point);
                else if (matchCount == 1)
                    showMessageDialog(context, R.string.error, R.string.bm_name_exists);
            } else
                showMessageDialog(context, R.string.error, R.string.empty_bm_name);
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * When false, recordStartTime and recordElapsedStats do nothing.
     */
    private boolean statsEnabled = true;

    public final void setStatsEnabled(boolean value) {
        statsEnabled = value;
    }

    public MapPoint startPoint = null;
    public MapPoint destination = null;

    public int tripStartStopId = 0;
    public int tripEndStopId = 0;

    /**
     * Raw lists that resetLists clears or recreates; setLanguage calls resetLists on each language
     * change.
     */
    public ArrayList busRoutes = new ArrayList<>();
    public ArrayList trolleybusRoutes = new ArrayList<>();
    public ArrayList tramRoutes = new ArrayList<>();

    public ServerSyncTask serverSync;

    public int serverMessageId = 0;

    /**
     * Reads setts.txt in exactly the field order saveSettings writes. Every IOException, including
     * a missing file or a truncated stream, is swallowed, so it never returns false, and fields
     * read before a failure keep their new values. Stop names are added to stopNames without
     * clearing it first.
     */
    public final boolean loadSettings() {
        boolean result = true;
        try {
            ObjectInputStream ois = new ObjectInputStream(openFileInput("setts.txt"));
            // setLanguage does nothing when the stored code equals the current one. Otherwise it
            // resets the route lists and broadcasts the change.
            setLanguage(this, ois.readUTF());
            refreshInterval = ois.readInt();
            notifyStopsBefore = ois.readInt();
            locationMode = ois.readInt();
            screenOrientation = ois.readInt();
            int count = ois.readInt();
            for (int index = 0; index < count; index++)
                stopNames.put(ois.readInt(), ois.readUTF());
            lastUpdateStamp = ois.readUTF();
            wifiOnly = ois.readBoolean();
            useLocation = ois.readBoolean();
            trackingView = ois.readInt();
            serverMessageId = ois.readInt();
            // the stored night mode flag is read but not restored
            ois.readBoolean();
            pendingCardNumber = ois.readUTF();
            ois.close();
        } catch (IOException ex) { }

        return result;
    }

    /**
     * Loaded routes keyed by routeId. SparseArray iterates in ascending key order, which sets the
     * order used for saving, statistics and alerts.
     */
    public SparseArray<RouteDetails> routes = new SparseArray<>();
    public SparseArray routeDetails = new SparseArray<>();

    /**
     * Parses routes.txt in the layout saveRoutes writes. Per route it reads the ids, variant,
     * control stops, three names, direction, the forward and reverse stops (id, name, longitude,
     * latitude) and two shape point lists. A missing file returns true with nothing loaded. Any
     * other IOException returns false, and routes put before the failure stay. Entries replace
     * existing ones with the same routeId; nothing is cleared first.
     */
    public final boolean loadRoutes() {
        boolean result = true;
        try {
            ObjectInputStream ois = new ObjectInputStream(openFileInput("routes.txt"));
            int length = ois.readInt();
            for (int index = 0; index < length; index++) {
                RouteDetails next = new RouteDetails();
                next.routeId = ois.readInt();
                next.variant = ois.readInt();
                next.forwardControlStopId = ois.readInt();
                next.reverseControlStopId = ois.readInt();
                next.routeName = ois.readUTF();
                next.startStopName = ois.readUTF();
                next.endStopName = ois.readUTF();
                next.forward = ois.readBoolean();
                // The id lists are rebuilt alongside the stop lists, because the file stores only
                // the stops.
                next.forwardStopIds = new ArrayList<Integer>();
                next.reverseStopIds = new ArrayList<Integer>();
                int count = ois.readInt();
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    Stop subNext = new Stop();
                    subNext.id = ois.readInt();
                    subNext.name = ois.readUTF();
                    // Longitude is read before latitude, matching the order in which saveRoutes
                    // writes them.
                    subNext.longitude = ois.readDouble();
                    subNext.latitude = ois.readDouble();
                    next.forwardStops.add(subNext);
                    next.forwardStopIds.add(subNext.id);
                }

                // Start and end ids come from the first and last forward stops. With no forward
                // stops both keep the values RouteDetails gives them on construction.
                if (!next.forwardStops.isEmpty()) {
                    next.startStopId = next.forwardStops.get(0).id;
                    next.endStopId = next.forwardStops.get(next.forwardStops.size() - 1).id;
                }

                count = ois.readInt();
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    Stop subNext = new Stop();
                    subNext.id = ois.readInt();
                    subNext.name = ois.readUTF();
                    subNext.longitude = ois.readDouble();
                    subNext.latitude = ois.readDouble();
                    next.reverseStops.add(subNext);
                    next.reverseStopIds.add(subNext.id);
                }

                count = ois.readInt();
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    ShapePoint subNext = new ShapePoint();
                    subNext.pointX = ois.readDouble();
                    subNext.pointY = ois.readDouble();
                    next.forwardShape.add(subNext);
                }

                count = ois.readInt();
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    ShapePoint subNext = new ShapePoint();
                    subNext.pointX = ois.readDouble();
                    subNext.pointY = ois.readDouble();
                    next.reverseShape.add(subNext);
                }

                // The paint is recomputed rather than stored, and each route is put only after its
                // paint is made. When routes starts empty, colors therefore follow file order: the
                // first five routes get blue, yellow, green, red and violet, and a sixth gets
                // null.
                next.paint = createRoutePaint();
                routes.put(next.routeId, next);
            }

            ois.close();
        } catch (FileNotFoundException ex) { }
        catch (IOException ex) {
            ex.toString();
            result = false;
        }

        return result;
    }

    public ArrayList<CardEntry> cards = new ArrayList<>();
    public SparseArray<String> stopNames = new SparseArray<>();
    public ArrayList<MapPoint> bookmarks = new ArrayList<>();

    /**
     * Clears cards before opening the file, so a missing file leaves the list empty and returns
     * true. A read error returns false and keeps the entries read so far.
     */
    public final boolean loadCards() {
        boolean result = true;

        try {
            cards.clear();
            ObjectInputStream ois = new ObjectInputStream(openFileInput("cards.txt"));
            int length = ois.readInt();
            for (int index = 0; index < length; index++) {
                CardEntry newEntry = new CardEntry();
                newEntry.name = ois.readUTF();
                newEntry.number = ois.readUTF();
                cards.add(newEntry);
            }

            ois.close();
        } catch (FileNotFoundException ex) { }
        catch (IOException ex) {
            ex.toString();
            result = false;
        }

        return result;
    }

    /**
     * Appends to bookmarks without clearing it, so a second call duplicates entries. The package
     * versionCode decides whether each record carries an id; if that lookup fails, build stays 0
     * and no id is read.
     */
    public final boolean loadBookmarks() {
        boolean result = true;
        try {
            ObjectInputStream ois = new ObjectInputStream(openFileInput("bookmarks.txt"));
            int build = 0;

            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                build = info.versionCode;
            } catch (Exception ex) { }

            int length = ois.readInt();
            for (int i = 0; i < length; i++) {
                MapPoint point = new MapPoint();
                point.name = ois.readUTF();
                point.latitude = ois.readDouble();
                point.longitude = ois.readDouble();
                // the id field is only read for builds newer than 10
                if (build > 10)
                    point.id = ois.readInt();
                bookmarks.add(point);
            }

            ois.close();
        } catch (FileNotFoundException ex) { }
        catch (IOException ex) {
            ex.toString();
            result = false;
        }

        return result;
    }

    /**
     * Rebuilds dailyStats from stats.txt, clearing it only after the file has opened. It then sets
     * lastLocation from the two trailing doubles, which are 0, 0 when there was no position at
     * save time. A missing file leaves dailyStats and lastLocation unchanged and returns true.
     */
    public final boolean loadStats() {
        boolean result = true;
        try {
            ObjectInputStream ois = new ObjectInputStream(openFileInput("stats.txt"));
            dailyStats.clear();

            int count = ois.readInt();
            for (int index = 0; index < count; index++) {
                // The name given to the constructor is replaced by the one read next.
                SchemeRecord next = new SchemeRecord("");
                next.name = ois.readUTF();
                int subCount = ois.readInt();
                for (int subIndex = 0; subIndex < subCount; subIndex++)
                    next.names.add(ois.readUTF());

                subCount = ois.readInt();
                for (int subIndex = 0; subIndex < subCount; subIndex++) {
                    int hour = ois.readInt();
                    int minute = ois.readInt();
                    int elapsed = ois.readInt();
                    next.stops.add(new StopEntry(hour, minute, elapsed));
                }

                dailyStats.put(next.name, next);
            }

            lastLocation = new MapPoint();
            lastLocation.latitude = ois.readDouble();
            lastLocation.longitude = ois.readDouble();

            ois.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
            ex.toString();
            result = false;
        }

        return result;
    }

    /**
     * removeSelectedRoute uses selectedRouteId, and removeCurrentRoute uses selectedRoute. Each
     * clears only its own field.
     */
    public int selectedRouteId = 0;
    public RouteDetails selectedRoute = null;
    public RouteDetails transferRoute = null;
    public Stop selectedStop = null;

    public ArrayList transferStopIds = new ArrayList<>();

    /**
     * Set by both timer starters; stopTimer sets it back to null.
     */
    public TokenProvider updateCallback = null;

    private LocationManager locationManager = null;

    /**
     * Each update replaces currentLocation with a new unnamed point, notifies updateListener and
     * starts a LoadNameTask. A null location is ignored, and an exception from the listener or the
     * task is swallowed.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                currentLocation = new MapPoint("", location.getLatitude(), location.getLongitude(), 0);
                if (updateListener != null) updateListener.onLocationUpdated();
                new LoadNameTask(this).execute();
            } catch (Exception ex) { ex.toString(); }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        gpsEnabled = false;
    }

    @Override
    public void onProviderEnabled(String provider) {
        gpsEnabled = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    private Timer timer = null;

    /**
     * These are ConcurrentHashMaps, so threads can update them without external locking.
     * dailyStats is keyed by yyyy-MM-dd date strings.
     */
    public ConcurrentHashMap<String, VehicleInfo> vehicleCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, SchemeRecord> dailyStats = new ConcurrentHashMap<>();

    public String serverMessage = "";
    public int trackingView = 0;

    /**
     * Set by recordStartTime; recordElapsedStats needs it to be non-null.
     */
    private Date activityStartTime;

    /**
     * Writes setts.txt in the field order loadSettings reads, so any new field must go at the same
     * position in both methods. A null stopNames is written as a count of 0. Write errors are
     * swallowed, leaving whatever was already written.
     */
    public final void saveSettings() {
        try {
            FileOutputStream fos = openFileOutput("setts.txt", MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeUTF(languageCode);
                oos.writeInt(refreshInterval);
                oos.writeInt(notifyStopsBefore);
                oos.writeInt(locationMode);
                oos.writeInt(screenOrientation);
                if (stopNames != null) {
                    oos.writeInt(stopNames.size());
                    for (int index = 0; index < stopNames.size(); index++) {
                        oos.writeInt(stopNames.keyAt(index));
                        oos.writeUTF(stopNames.valueAt(index));
                    }
                } else
                    oos.writeInt(0);
                oos.writeUTF(lastUpdateStamp);
                oos.writeBoolean(wifiOnly);
                oos.writeBoolean(useLocation);
                oos.writeInt(trackingView);
                oos.writeInt(serverMessageId);
                oos.writeBoolean(nightMode);
                oos.writeUTF(pendingCardNumber);
                oos.close();
            } catch (IOException ex) {
                ex.toString();
            }
        } catch (FileNotFoundException ex) { }
    }

    /**
     * Deletes routes.txt and rewrites it only when routes is non-empty. Start and end stop ids and
     * paints aren't written, because loadRoutes derives them.
     */
    public final void saveRoutes() {
        deleteFile("routes.txt");
        int count = routes.size();
        try {
            if (count > 0) {
                FileOutputStream fos = openFileOutput("routes.txt", MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeInt(routes.size());
                    for (int index = 0; index < routes.size(); index++) {
                        RouteDetails next = routes.valueAt(index);
                        oos.writeInt(next.routeId);
                        oos.writeInt(next.variant);
                        oos.writeInt(next.forwardControlStopId);
                        oos.writeInt(next.reverseControlStopId);
                        oos.writeUTF(next.routeName);
                        oos.writeUTF(next.startStopName);
                        oos.writeUTF(next.endStopName);
                        oos.writeBoolean(next.forward);
                        oos.writeInt(next.forwardStops.size());
                        for (int subIndex = 0; subIndex < next.forwardStops.size(); subIndex++) {
                            oos.writeInt(next.forwardStops.get(subIndex).id);
                            oos.writeUTF(next.forwardStops.get(subIndex).name);
                            oos.writeDouble(next.forwardStops.get(subIndex).longitude);
                            oos.writeDouble(next.forwardStops.get(subIndex).latitude);
                        }

                        oos.writeInt(next.reverseStops.size());
                        for (int subIndex = 0; subIndex < next.reverseStops.size(); subIndex++) {
                            oos.writeInt(next.reverseStops.get(subIndex).id);
                            oos.writeUTF(next.reverseStops.get(subIndex).name);
                            oos.writeDouble(next.reverseStops.get(subIndex).longitude);
                            oos.writeDouble(next.reverseStops.get(subIndex).latitude);
                        }

                        oos.writeInt(next.forwardShape.size());
                        for (int subIndex = 0; subIndex < next.forwardShape.size(); subIndex++) {
                            oos.writeDouble(next.forwardShape.get(subIndex).pointX);
                            oos.writeDouble(next.forwardShape.get(subIndex).pointY);
                        }

                        oos.writeInt(next.reverseShape.size());
                        for (int subIndex = 0; subIndex < next.reverseShape.size(); subIndex++) {
                            oos.writeDouble(next.reverseShape.get(subIndex).pointX);
                            oos.writeDouble(next.reverseShape.get(subIndex).pointY);
                        }
                    }
                    oos.close();
                } catch (IOException ex) {
                    ex.toString();
                }
            }
        } catch (FileNotFoundException fex) { }
    }

    /**
     * Removes the route stored under selectedRouteId, if there is one, and resets the id.
     * selectedRoute is left unchanged.
     */
    public final void removeSelectedRoute() {
        if (selectedRouteId > 0) {
            if (routes.get(selectedRouteId) != null)
                routes.remove(selectedRouteId);
            selectedRouteId = 0;
        }
    }

    /**
     * Removes the entry under selectedRoute's routeId and returns true only in that case. When
     * that route is not in routes, selectedRoute stays set and false is returned.
     */
    public final boolean removeCurrentRoute() {
        boolean result = false;

        try {
            if (selectedRoute != null) {
                if (routes.indexOfKey(selectedRoute.routeId) >= 0) {
                    routes.remove(selectedRoute.routeId);
                    selectedRoute = null;
                    result = true;
                }
            }
        } catch (Exception ex) { ex.toString(); }

        return result;
    }

    /**
     * Only positive ids are reset; 0 and negative values are kept.
     */
    public final void clearSelectedRouteId() {
        if (selectedRouteId > 0) selectedRouteId = 0;
    }

    /**
     * Uses the same delete-then-write scheme as saveRoutes. An empty list leaves no cards.txt,
     * which loadCards reads as an empty list.
     */
    public final void saveCards() {
        deleteFile("cards.txt");

        int count = cards.size();

        try {
            if (count > 0) {
                FileOutputStream fos = openFileOutput("cards.txt", MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeInt(cards.size());
                    for (int index = 0; index < cards.size(); index++) {
                        CardEntry card = cards.get(index);
                        oos.writeUTF(card.name);
                        oos.writeUTF(card.number);
                    }

                    oos.close();
                } catch (IOException ex) {
                    ex.toString();
                }
            }
        } catch (FileNotFoundException fex) { }
    }

    /**
     * Writes an id after every point's coordinates, but loadBookmarks reads it only when
     * versionCode is above 10. addBookmark accepts only non-empty names, and writeUTF needs a
     * non-null string.
     */
    public final void saveBookmarks() {
        deleteFile("bookmarks.txt");
        int count = bookmarks.size();
        try {
            if (count > 0) {
                FileOutputStream fos = openFileOutput("bookmarks.txt", MODE_PRIVATE);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeInt(bookmarks.size());

                    for (int index = 0; index < bookmarks.size(); index++) {
                        MapPoint point = bookmarks.get(index);
                        oos.writeUTF(point.name);
                        oos.writeDouble(point.latitude);
                        oos.writeDouble(point.longitude);
                        oos.writeInt(point.id);
                    }

                    oos.close();
                } catch (IOException ex) {
                    ex.toString();
                }
            }
        } catch (FileNotFoundException fex) { }
    }

    /**
     * Looks up the manager lazily and reports whether the device has a GPS provider at all, not
     * whether it is switched on.
     */
    public final boolean hasGpsProvider() {
        if (locationManager == null)
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
    }

    /**
     * Checks the providers that locationMode needs: mode 1 checks GPS only; mode 2 checks GPS,
     * then network, skipping network once GPS is off; mode 0 checks network only; any other value
     * returns true unchecked. A failed manager lookup returns true, and a failing provider query
     * returns false. For example, mode 2 with GPS on and network off gives false.
     */
    public final boolean isLocationEnabled() {
        boolean result = true;
        LocationManager manager;

        try {
            manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
            ex.toString();
            return result;
        }

        try {
            if (locationMode == LOCATION_MODE_GPS || locationMode == LOCATION_MODE_BOTH)
                result &= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (result) {
                if (locationMode == LOCATION_MODE_BOTH || locationMode == 0)
                    result &= manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            return false;
        }

        return result;
    }

    /**
     * Registers this object with a minimum time and distance of 0, so every update is delivered.
     * Mode 2 uses both providers, mode 1 uses GPS and any other mode uses network. The flag is set
     * before the requests, so if a request throws it stays true and later calls do nothing until
     * stopLocationUpdates runs.
     */
    public final void startLocationUpdates() {
        try {
            if (!locationUpdatesActive) {
                locationUpdatesActive = true;
                locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                if (locationMode == LOCATION_MODE_BOTH) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    String provider = locationMode == LOCATION_MODE_GPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                    locationManager.requestLocationUpdates(provider, 0, 0, this);
                }
            }
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * One removeUpdates call unregisters this listener from every provider. The flag is also
     * cleared when no manager was ever obtained.
     */
    public final void stopLocationUpdates() {
        try {
            if (locationUpdatesActive && locationManager != null)
                locationManager.removeUpdates(this);
            locationUpdatesActive = false;
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * Runs VehicleRefreshTask immediately and then every refreshInterval milliseconds, which is
     * every 5 seconds with the default. A refreshInterval of 0 or less makes Timer.schedule throw
     * IllegalArgumentException, and nothing here catches it. Like startLocationTimer, it
     * overwrites timer without cancelling an earlier one.
     */
    public final void startPeriodicTimer(TokenProvider updateCallback) {
        this.updateCallback = updateCallback;
        timer = new Timer();
        timer.schedule(new VehicleRefreshTask(this), 0, refreshInterval);
    }

    /**
     * Timer.cancel doesn't interrupt a task that is already running, but no further runs are
     * scheduled.
     */
    public final void stopTimer() {
        updateCallback = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Produces a 12-digit local time stamp, for example 202401311545 for 15:45 on the 31st of
     * January 2024, and saves it, so the route-change check also runs after a restart.
     */
    public final void updateTimestamp() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            df.setTimeZone(Calendar.getInstance().getTimeZone());
            lastUpdateStamp = df.format(new Date());
            saveSettings();
        } catch (Exception ex) { }
    }

    /**
     * Marks the start of the measured period, but only while statistics are enabled.
     */
    public final void recordStartTime() {
        if (statsEnabled)
            activityStartTime = new Date();
    }

    /**
     * Appends one StopEntry for the period since recordStartTime to the record of the start date.
     * It adds every loaded routeId not yet listed to that record's names, stores the record and
     * rewrites stats.txt. recordStartTime must have run while statistics were enabled, because
     * activityStartTime is otherwise null.
     */
    public final void recordElapsedStats() {
        if (statsEnabled) {
            // Both times are floored to whole minutes before subtracting. So 10:59:50 to 11:00:10
            // counts as 1 minute, and 10:00:05 to 10:00:55 counts as 0.
            long elapsed = new Date().getTime() / 60000 - activityStartTime.getTime() / 60000;

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            df.setTimeZone(GregorianCalendar.getInstance().getTimeZone());
            // The key, hour and minute all come from the start time, so a period that crosses
            // midnight is filed under the day it began.
            String key = df.format(activityStartTime);

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(activityStartTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            SchemeRecord record = dailyStats.get(key);

            if (record == null)
                record = new SchemeRecord(key);

            record.stops.add(new StopEntry(hour, minute, (int)elapsed));

            for (int index = 0; index < routes.size(); index++) {
                String next = String.valueOf(routes.valueAt(index).routeId);
                if (!record.names.contains(next))
                    record.names.add(next);
            }

            dailyStats.put(key, record);
            saveStats();
        }
    }

    /**
     * Empties every route's nearestCache.
     */
    public final void clearRouteStops() {
        for (int index = 0; index < routes.size(); index++) {
            routes.valueAt(index).nearestCache.clear();
        }
    }

    /**
     * Stores stopId in the control slot for the route's current direction. A routeId of 0 or less
     * does this for every route.
     */
    public final void setStopSlot(int routeId, int stopId) {
        try {
            if (routeId > 0) {
                if (routes.indexOfKey(routeId) >= 0) {
                    if (routes.get(routeId).forward)
                        routes.get(routeId).forwardControlStopId = stopId;
                    else
                        routes.get(routeId).reverseControlStopId = stopId;
                }
            } else {
                for (int index = 0; index < routes.size(); index++) {
                    if (routes.valueAt(index).forward)
                        routes.valueAt(index).forwardControlStopId = stopId;
                    else
                        routes.valueAt(index).reverseControlStopId = stopId;
                }
            }
        } catch (Exception ex) { ex.toString(); }
    }

    /**
     * Compares card numbers only, so an entry with a new name but an existing number counts as a
     * duplicate. An exception ends the scan with the result found so far.
     */
    public final boolean isCardDuplicate(CardEntry card) {
        boolean result = false;

        try {
            for (int index = 0; index < cards.size(); index++) {
                CardEntry next = cards.get(index);
                if (next.number.equals(card.number)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) { ex.toString(); }

        return result;
    }

    /**
     * Looks at every route except the one whose routeId equals selectionKey. With optional true it
     * returns true if any of those routes contains stopId at all; otherwise only if stopId fills
     * one of their control slots. For example, a stop that is the forward control stop of route 12
     * is found when selectionKey is 7, but not when it is 12.
     */
    public final boolean isControlStopElsewhere(int selectionKey, int stopId, boolean optional) {
        boolean result = false;
        try {
            for (int index = 0; index < routes.size(); index++) {
                RouteDetails route = routes.valueAt(index);
                if (route.routeId != selectionKey) {
                    if (optional) {
                        if (route.hasStop(stopId)) {
                            result = true;
                            break;
                        }
                    } else {
                        if (route.forwardControlStopId == stopId || route.reverseControlStopId == stopId) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.toString(); }

        return result;
    }

    /**
     * Empties the three per-type route lists and recreates any that are null, so callers can add
     * to them straight afterwards.
     */
    public final void resetLists() {
        if (busRoutes != null) busRoutes.clear();
        else busRoutes = new ArrayList<>();
        if (trolleybusRoutes != null) trolleybusRoutes.clear();
        else trolleybusRoutes = new ArrayList<>();
        if (tramRoutes != null) tramRoutes.clear();
        else tramRoutes = new ArrayList<>();
    }
}
