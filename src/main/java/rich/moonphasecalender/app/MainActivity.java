/*
 * Shows the moon for a selected date: the illuminated percentage, moon day, age, phase name, rise
 * and set times, the current coordinates and a rendered moon image. onCreate binds the views and
 * helpers, seeds default preferences and queues a one-time star background fade for the first
 * layout. onResume measures the screen, sizes the moon image, loads the stored coordinates, starts
 * location updates or asks for permission, rebuilds the top menu from preference flags and redraws
 * the selected date. Day buttons, swipes, location fixes and the delayed refresh all change state
 * and then call refreshMoonData, which reads currentDate, the coordinates and prefs. onPause stops
 * both the location updates and the pending refresh that onResume started.
 */
package rich.moonphasecalender.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.moon.ui.AlphaAnimator;
import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;
import app.moon.ui.MoonCalculator;
import app.moon.ui.MoonImageRenderer;

import shared.AppFlags;

/**
 * The static fields appContext, currentDate, density and the screen sizes belong to the class, not
 * to one instance, so a recreated activity in the same process starts with the values of the last
 * one until onCreate and onResume overwrite them.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Passed to requestPermissions with request code 1337, which onRequestPermissionsResult
     * matches.
     */
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static Context appContext;
    /**
     * The date every display reads. onCreate sets it to the helper's current time, and the day
     * buttons and swipes move it by whole days of 86400 seconds.
     */
    public static Date currentDate;
    /**
     * Set in onResume from the display metrics; screenWidth drives the menu cell widths, the moon
     * image width, the background size and the swipe percentage, so those steps must run after
     * onResume has measured it.
     */
    public static float density;
    public static float screenHeight;
    public static float screenWidth;
    public LinearLayout moonViewLayout;
    public HorizontalScrollView topMenuScroll;
    /**
     * Each entry maps "image" to a drawable name, "title" to a title key and "method" to the
     * action name that selectTopMenuItem dispatches on.
     */
    public ArrayList<Map<String, String>> topMenuItems;
    public ImageView moonImageView;
    /**
     * Three quarters of the screen width, sent to the renderer as the "width" option.
     */
    public int moonImageWidth;
    public Button todayButton;
    public TextView selectedDateView;
    public TextView gpsDataView;
    public TextView moonDayLabel;
    public TextView moonDayNumberView;
    public TextView moonAgeLabel;
    public TextView moonAgeView;
    public TextView moonPhaseView;
    public TextView moonSizeView;
    public TextView moonriseLabel;
    public TextView moonsetLabel;
    public TextView moonriseTimeView;
    public TextView moonsetTimeView;
    /**
     * Raw X position where the current swipe step began; it is reset after each day change so that
     * every further 5% of movement counts as a new step.
     */
    public float touchStartX;
    /**
     * Horizontal travel as a percentage of the screen width: positive moves right and steps back a
     * day, negative moves left and steps forward.
     */
    public float swipeOffset = 0;
    /**
     * Set when a move has stepped the date, so ACTION_UP does not also treat the gesture as a tap.
     */
    public boolean dayChanged = false;
    public SharedPreferences prefs = null;
    /**
     * Created once in onCreate and reused; every write path in this class ends with commit.
     */
    public SharedPreferences.Editor prefsEditor = null;
    /**
     * Loaded from the "lat" and "lon" preferences in onResume, with 0 when none are stored, and
     * replaced by each location fix.
     */
    public double latitude;
    public double longitude;
    public boolean swipeActive = false;
    public LocalizedStrings localizer;
    public MoonCalculator moonCalculator;
    public DateTimeHelper dateHelper;
    public MoonImageRenderer imageRenderer;
    public Map<String, String> moonData;
    public LocationManager locationManager;
    public LocationListener locationListener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * refreshTask runs on that thread.
     */
    public Handler refreshHandler = new Handler();
    /**
     * Redraws once when it fires and does not post itself again; onResume schedules it and onPause
     * cancels it.
     */
    public Runnable refreshTask = new Runnable() {
        public void run() {
            refreshMoonData();
        }
    };
    public int zodiacSign;
    public ImageView backgroundImageView;

    /**
     * Fades the star background in (alpha 0 to 1) or out (1 to 0) over 2000 ms, and only when the
     * enlarged image fits. For example, with screenWidth 1080 the view becomes 1296 wide and 2592
     * high. Both sides must be below the canvas maximum bitmap width, and the decoded bitmap's
     * byte count must be below the available memory the ActivityManager reports. Otherwise nothing
     * changes and the view keeps the alpha 0 that onCreate gave it.
     */
    public void animateBackground(boolean fadeIn) {
        float endAlpha = 0.0f;
        float startAlpha = 1.0f;
        int msec = 2000;
        ArrayList<View> views = null;
        Bitmap stars;
        int maxBitmapSize = new Canvas().getMaximumBitmapWidth();

        stars = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.stars);

        // The decoded bitmap's byte size, checked against free memory below.
        int size = stars.getByteCount();


        int width = (int) (screenWidth * 1.2), height = width * 2;
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        // Only show the star background when it fits into a texture and into free memory
        if (!stars.isMutable() && width < maxBitmapSize && height < maxBitmapSize && size < memInfo.availMem) {
            // The new width and height are written into the existing layout params object rather
            // than set with setLayoutParams.
            ViewGroup.LayoutParams params = backgroundImageView.getLayoutParams();
            params.width = width;
            params.height = height;
            backgroundImageView.setImageBitmap(stars);

            if (backgroundImageView != null) {
                views = new ArrayList<View>(Arrays.asList(backgroundImageView));
            }

            if (fadeIn) {
                endAlpha = 1.0f;
                startAlpha = 0.0f;
            }
                // Zero is passed as the delay argument and msec as the duration argument.
                new AlphaAnimator(views, startAlpha, endAlpha, 0, msec);
        }

    }

    /**
     * Called on ACTION_DOWN. Clearing the offset and flag keeps a value left over from the last
     * gesture from deciding whether this one is a tap.
     */
    public void beginSwipe() {
        dayChanged = false;
        swipeActive = true;
        swipeOffset = 0;

    }

    /**
     * Fills the scroll row with one inflated cell per topMenuItems entry and sizes the cells by
     * count. With screenWidth 1080, four cells get 270 each and fill the row. Six cells get
     * max(180, 196.36), so 196 each, which is 1176 in total and scrolls. Three cells get 216, 648
     * and 216. Two cells get 216 each, and the second has a 648 left margin so it ends at the
     * right edge. onResume always adds the moon-sign and compass items, so the count is at least 2
     * and the divisions are safe.
     */
    public void buildTopMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        LinearLayout scrollLayout = topMenuScroll.findViewById(R.id.scrollContent);
        // Old cells are cleared so repeated onResume calls do not stack duplicates.
        scrollLayout.removeAllViews();
        View cell;

        ArrayList<View> views = new ArrayList<View>();

        int cells = topMenuItems.size();
        int cellWidth = (int) screenWidth / 5;
        int equalCellWidth = (int) screenWidth / cells;
        int minCellWidth = (int) Math.max(equalCellWidth, screenWidth / 5.5);
        int cellHeight = topMenuScroll.getLayoutParams().height;
        Map<String, String> menuItem;
        for (int i = 0; i < cells; i++) {
            // Inflated without a parent; the size is supplied when the cell is added below.
            cell = inflater.inflate(R.layout.top_menu_cell, null);
            ImageView imgView = cell.findViewById(R.id.imageViewIcon);



            TextView itemTitle = cell.findViewById(R.id.textViewTitle);
            views.add(itemTitle);
            menuItem = topMenuItems.get(i);

            // The tag carries the action name that selectTopMenuItem reads on tap.
            cell.setTag(menuItem.get("method"));
            if (menuItem.get("title") == "MoonSign") {
                // The moon-sign cell takes its icon and title from the moon positions computed for
                // the helper's current time, not for currentDate.
                Map<String, Double> moonPositions = moonCalculator.computeMoonPositions(dateHelper.now());
                int moonSign = moonPositions.get("moonSignNumber").intValue();
                imageRenderer.setZodiacIcon(moonSign, imgView);
                // The title key is built from the sign number, so sign 3 looks up "sign3".
                itemTitle.setText(localizer.getLocalizedString(String.format("sign%d", moonSign)));
            } else {
                // getIdentifier returns 0 when no drawable has the "image" name, and the icon is
                // then cleared.
                int imgResId = getResources().getIdentifier(menuItem.get("image"), "drawable", appContext.getPackageName());
                if (imgResId > 0) {
                    imageRenderer.setScaledImage(imgView, imgResId);
                } else {
                    imgView.setImageResource(0);
                }
                itemTitle.setText(localizer.getLocalizedString(menuItem.get("title")));
            }
            if (cells > 3)
                scrollLayout.addView(cell, minCellWidth, cellHeight);
            else if (cells == 3) {
                if (i == 0 || i == 2) {
                    scrollLayout.addView(cell, cellWidth, cellHeight);
                } else {
                    scrollLayout.addView(cell, (int) screenWidth - cellWidth * 2, cellHeight);
                }
            }
            else if (cells == 2) {
                if (i != 0) {
                    // Push the second cell to the right edge
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.width = cellWidth;
                    params.height = cellHeight;
                    params.setMargins((int) (screenWidth - cellWidth * 2), 0, 0, 0);
                    scrollLayout.addView(cell, params);
                } else {
                    scrollLayout.addView(cell, cellWidth, cellHeight);
                }
            }
        }

        // The titles fade from alpha 0.7 to 0, with a 2500 ms delay argument and a 4500 ms
        // duration argument.
        new AlphaAnimator(views, 0.7F, 0.0F, 2500, 4500);
    }

    /**
     * The today button has alpha 0 while the selected date is within 12 hours of now (see
     * refreshMoonData), so taps on the hidden button do nothing. Otherwise the date jumps to now;
     * initToday keeps that non-null date and only redraws.
     */
    public void currentDay(View v) {
        if (v != null && v.getAlpha() != 0) {
            currentDate = dateHelper.now();
            initToday();


        }
    }

    /**
     * Called on ACTION_UP after the tap check has read both flags.
     */
    public void endSwipe() {
        dayChanged = false;
        swipeActive = false;

    }

    public void initDefaultSettings() {
        // Runs once: "defaultSetting" is written in the same commit as the defaults, so later
        // launches skip this block and keep the user's choices. The three topMenu flags decide
        // which optional items onResume adds to the menu.
        if (prefs.getBoolean("defaultSetting", false) == false) {
            prefsEditor.putBoolean("limbAngleEnable", true);
            prefsEditor.putBoolean("AzimuthSwitch", true);
            prefsEditor.putBoolean("AltitudeSwitch", true);
            prefsEditor.putBoolean("DistanceSwitch", true);
            prefsEditor.putBoolean("AngularDiameterSwitch", true);
            prefsEditor.putBoolean("EclipticLongitudeSwitch", true);
            prefsEditor.putBoolean("EclipticLatitudeSwitch", true);
            prefsEditor.putBoolean("ObliquityOfTheEclipticSwitch", true);
            prefsEditor.putBoolean("LSTSwitch", true);
            prefsEditor.putBoolean("RightAscensionSwitch", true);
            prefsEditor.putBoolean("DeclinationSwitch", true);
            prefsEditor.putBoolean("SunriseSwitch", true);
            prefsEditor.putBoolean("SunsetSwitch", true);
            prefsEditor.putBoolean("DaylengthSwitch", true);
            prefsEditor.putBoolean("SunAzimuthSwitch", true);
            prefsEditor.putBoolean("SunAltitudeSwitch", true);
            prefsEditor.putBoolean("SunDistanceSwitch", true);
            prefsEditor.putBoolean("SunAngularDiameterSwitch", true);
            prefsEditor.putBoolean("SymbolsSwitch", true);
            prefsEditor.putBoolean("StonesSwitch", true);
            prefsEditor.putBoolean("CharacteristicsSwitch", true);
            prefsEditor.putBoolean("HealthSwitch", true);
            prefsEditor.putBoolean("BusinessSwitch", true);
            prefsEditor.putBoolean("MeditationSwitch", true);
            prefsEditor.putBoolean("RecommendedSwitch", true);
            prefsEditor.putBoolean("PrecautionsSwitch", true);
            prefsEditor.putBoolean("PlantingSwitch", true);
            prefsEditor.putBoolean("topMenuMoonData", true);
            prefsEditor.putBoolean("topMenuMoonDays", true);
            prefsEditor.putBoolean("topMenuMoonPhases", true);
            prefsEditor.putBoolean("defaultSetting", true);
            prefsEditor.commit();
        }
    }

    public void initLocation() {
        // The listener of an earlier call is removed before a new one takes its place.
        stopLocationUpdates();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only onLocationChanged acts; it stores the fix and redraws through saveLocation.
        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                saveLocation(location);
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // Relies on locationManager having been set just above; startLocationUpdates returns at
        // once when it is null.
        startLocationUpdates();
    }

    /**
     * Fills currentDate only when it is null. Otherwise the selected date is kept and just
     * redrawn.
     */
    public void initToday() {
        if (currentDate == null) {
            currentDate = new Date();
        }
        refreshMoonData();
    }

    /**
     * Falls back to the current time when no date is set, then adds 86400 seconds and redraws.
     */
    public void nextDay(View v) {
        if (currentDate == null) {
            currentDate = dateHelper.now();
        }
        currentDate = dateHelper.addSeconds(currentDate, 86400);
        refreshMoonData();
    }

    /**
     * Opens the calendar on segment 0. REORDER_TO_FRONT brings an existing calendar activity in
     * the task forward instead of starting a new one.
     */
    public void openCalendar(View v) {
        Intent calendarIntent = new Intent(this, calendarActivity.class);
        calendarIntent.putExtra("selectedSegment", 0);
        calendarIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(calendarIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Same target as openCalendar but on segment 1 and without the reorder flag.
     */
    public void openCalendarZodiac() {
        Intent calendarIntent = new Intent(this, calendarActivity.class);
        calendarIntent.putExtra("selectedSegment", 1);
        startActivity(calendarIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openCompass() {
        Intent compassIntent = new Intent(this, compassActivity.class);
        startActivity(compassIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public void openDatePicker(View v) {
        return;

    }

    /**
     * Sends the rounded "day" value, for example "12.6" becomes 13, and the whole moonData map
     * serialized with ObjectOutputStream, so the receiver must deserialize the same map type. If
     * serializing throws, the "data" extra is left out and the activity still starts.
     */
    public void openDayInfo(View v) {
        Intent dayInfoIntent = new Intent(this, DayInfoActivity.class);
        dayInfoIntent.putExtra("dayNumber", Math.round(Float.valueOf(moonData.get("day"))));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Pass the moon data to the day info screen in serialized form
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(moonData);
            out.flush();
            dayInfoIntent.putExtra("data", bos.toByteArray());
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally whether or not serializing succeeded.
                bos.close();
            } catch (IOException ex) {
            }
        }
        startActivity(dayInfoIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Calendar on segment 2.
     */
    public void openMoonDays() {
        Intent calendarIntent = new Intent(this, calendarActivity.class);
        calendarIntent.putExtra("selectedSegment", 2);
        startActivity(calendarIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the selected date as a millisecond string. showCurrentDay is true only within one
     * minute of now: true right after the today button sets the date to now, false after a day
     * step, which differs by 86400000 ms.
     */
    public void openMoonInfo(View v) {
        Intent moonInfoIntent = new Intent(this, MoonInfoActivity.class);
        moonInfoIntent.putExtra("currentDay", String.valueOf(currentDate.getTime()));
        moonInfoIntent.putExtra("showCurrentDay", Math.abs(currentDate.getTime() - dateHelper.now().getTime()) < 60000);
        startActivity(moonInfoIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public void openPhases() {
        Intent phasesIntent = new Intent(this, moonPhasesActivity.class);
        startActivity(phasesIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Mirror of nextDay, stepping back 86400 seconds.
     */
    public void prevDay(View v) {
        if (currentDate == null) {
            currentDate = dateHelper.now();
        }
        currentDate = dateHelper.addSeconds(currentDate, -86400);
        refreshMoonData();
    }

    /**
     * Rebuilds every moon readout for currentDate. The lit share is 0.5 minus half the
     * calculator's cosine of the elongation in radians: a cosine of 0 gives 50.0% and -1 gives
     * 100.0%. moonData must then supply "day", "ageDays", "moonRise", "moonSet" (epoch
     * milliseconds as text) and "LBAS"; a missing or non-numeric value throws while parsing.
     */
    public void refreshMoonData() {
        double phaseAngle = moonCalculator.getMoonElongation(currentDate);
        double illuminatedFraction = 0.5 - moonCalculator.cosine(moonCalculator.toRadians(phaseAngle)) * 0.5;
        moonSizeView.setText(String.format("%.1f%%", illuminatedFraction * 100.0));

        moonData = moonCalculator.getMoonDaysDefault(currentDate);

        moonDayNumberView.setText(String.format("%.0f", Float.valueOf(moonData.get("day"))));
        moonAgeView.setText(String.format("%.1f %s", Float.valueOf(moonData.get("ageDays")), localizer.getLocalizedString("days")));
        moonPhaseView.setText(moonCalculator.getPhaseName(phaseAngle));

        Date moonRiseDate = new Date(Long.parseLong(moonData.get("moonRise")));
        String moonRiseTime = dateHelper.formatTime(moonRiseDate);

        Date moonSetDate = new Date(Long.parseLong(moonData.get("moonSet")));
        String moonSetTime = dateHelper.formatTime(moonSetDate);

        // Only the day of month is compared. When the rise falls on another day, its date is shown
        // as well as its time; the same holds for the set below.
        if (dateHelper.getDayOfMonth(currentDate) != dateHelper.getDayOfMonth(moonRiseDate)) {
            moonRiseTime = dateHelper.formatDateTime(moonRiseDate);

        }
        if (dateHelper.getDayOfMonth(currentDate) != dateHelper.getDayOfMonth(moonSetDate)) {
            moonSetTime = dateHelper.formatDateTime(moonSetDate);

        }
        // The earlier event goes in the first row. For example, a set at 06:00 and a rise at 18:00
        // swap the labels so the first row reads Moonset 06:00.
        if (moonSetDate.getTime() > moonRiseDate.getTime()) {
            moonriseLabel.setText(localizer.getLocalizedString("Moonrise"));
            moonsetLabel.setText(localizer.getLocalizedString("Moonset"));
            moonriseTimeView.setText(moonRiseTime);
            moonsetTimeView.setText(moonSetTime);

        } else {
            moonriseLabel.setText(localizer.getLocalizedString("Moonset"));
            moonsetLabel.setText(localizer.getLocalizedString("Moonrise"));
            moonriseTimeView.setText(moonSetTime);
            moonsetTimeView.setText(moonRiseTime);


        }

        // Location mode 1 adds the custom-location note under the coordinates.
        if (prefs.getInt("location", 0) == 1) {
            gpsDataView.setText(
                    String.format("Lat: %.2f°\r\nLon: %.2f°\r\n%s", latitude, longitude, localizer.getLocalizedString("CustomLocation")));
        } else {
            gpsDataView.setText(String.format("Lat: %.2f°\r\nLon: %.2f°", latitude, longitude));
        }

        // Hides the today button while the selected date is within 43200000 ms (12 hours) of now.
        todayButton.setAlpha(Math.abs(currentDate.getTime() - dateHelper.now().getTime()) < 43200000 ? 0 : 1);
        // The month name is looked up by key, for example month 3 gives "month_3".
        String monthName = String.format("month_%d", dateHelper.getMonth(currentDate));
        selectedDateView.setText(String.format("%s %d, %d", localizer.getLocalizedString(monthName),
                dateHelper.getDayOfMonth(currentDate), dateHelper.getYear(currentDate)));

        // LBAS holds a map in "{key=value, key=value}" form; read it as properties
        String lbasString = moonData.get("LBAS");
        java.util.Properties props = new java.util.Properties();
        try {
            // Drops the first and last characters (the braces) and turns each ", " into a line
            // break, so "{chiZ=12.5, x=3}" becomes the two property lines "chiZ=12.5" and "x=3".
            props.load(new StringReader(lbasString.substring(1, lbasString.length() - 1).replace(", ", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<Object, Object>  propertyMap = new HashMap<Object, Object>(props);
        Map<String, Double> moonPositions = new HashMap<String, Double>();

        for (Map.Entry<Object, Object> entry : propertyMap.entrySet()) {
            String key = (String) entry.getKey();
            // Each value must parse as a double, otherwise NumberFormatException is thrown.
            double value= Double.valueOf((String) entry.getValue());
            moonPositions.put(key, value);
        }

        // chiZ must be among the LBAS keys; a missing key unboxes null and throws.
        double chiZ = moonPositions.get("chiZ");
        boolean limbAngleEnable = prefs.getBoolean("limbAngleEnable", false);

        // The renderer takes every option as a string; redMoon is always "false" from this screen.
        Map<String, String> renderOptions = new HashMap<String, String>();
        renderOptions.put("width", Integer.toString(moonImageWidth));
        renderOptions.put("phaseAngle", Double.toString(phaseAngle));
        renderOptions.put("limbAngle", Double.toString(chiZ));
        renderOptions.put("redMoon", Boolean.toString(false));
        renderOptions.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

        imageRenderer.renderMoon(renderOptions, moonImageView);

    }

    /**
     * A null fix is ignored. Otherwise the coordinates update the fields, are stored as floats
     * (dropping precision) and committed, and the screen is redrawn.
     */
    public void saveLocation(Location loc) {
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            prefsEditor.putFloat("lon", (float) longitude);
            prefsEditor.putFloat("lat", (float) latitude);
            prefsEditor.commit();
            refreshMoonData();
        }
    }


    /**
     * Dispatches on the tag that buildTopMenu set; an unknown tag does nothing.
     */
    public void selectTopMenuItem(View v) {
        try {
            String method = v.getTag().toString();

            if (method != null) {
                Log.i("0", "tag=" + method);

                if (method.equals("openCalendarZodiac")) {
                    openCalendarZodiac();
                } else if (method.equals("openMoonInfo")) {
                    // openMoonInfo does not read its view argument, so null is passed.
                    openMoonInfo(null);
                } else if (method.equals("openMoonDays")) {
                    openMoonDays();
                } else if (method.equals("openPhases")) {
                    openPhases();
                } else if (method.equals("openCompass")) {
                    openCompass();
                }

            }

        } catch (IllegalArgumentException e) {

        }
    }

    public boolean checkLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

    }


    /**
     * Answers only request 1337 from onResume, and re-checks the granted state instead of reading
     * grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1337: {
                if (checkLocationPermission()) {
                    initLocation();
                }
                return;
            }
        }
    }

    @SuppressLint("MissingPermission") @SuppressWarnings({"MissingPermission", "ResourceType"}) @Override
    public void onResume() {
        super.onResume();



        // Returning false leaves each event unconsumed. Example: with screenWidth 1080, a 60 px
        // move right is 5.56%, which is over 5, so the date steps back one day and touchStartX
        // moves to the finger, so another 54 px or more is needed for the next step.
        moonViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getRawX();
                    beginSwipe();


                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A short touch without a day change counts as a tap
                    if (Math.abs(swipeOffset) < 0.2 && dayChanged == false) {
                        // Set before opening moon info so that screen can tell it was reached from
                        // here.
                        AppFlags.moonInfoFromMain = true;

                        openMoonInfo(null);

                    }
                    endSwipe();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && swipeActive) {
                    // Swipe distance in percent of the screen width
                    float screenDelta = (event.getRawX() - touchStartX);
                    swipeOffset = screenDelta * 100 / screenWidth;
                    if (swipeOffset > 5) {
                        touchStartX = event.getRawX();
                        prevDay(null);
                        dayChanged = true;
                    }
                    if (swipeOffset < -5) {
                        touchStartX = event.getRawX();
                        nextDay(null);
                        dayChanged = true;
                    }

                }
                return false;
            }
        });
        // Width and height come from the default display's metrics; density comes from the
        // resources.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density= getResources().getDisplayMetrics().density;

        screenHeight = (outMetrics.heightPixels );
        screenWidth = outMetrics.widthPixels ;

        ViewGroup.LayoutParams params = moonImageView.getLayoutParams();
        // For example, 1080 px gives an 810 px moon image.
        moonImageWidth = (int) (screenWidth * 0.75);
        params.width = moonImageWidth;
        moonImageView.setLayoutParams(params);


        moonDayLabel.setText( localizer.getLocalizedString("Day"));
        moonAgeLabel.setText( localizer.getLocalizedString("Age"));
        todayButton.setText( localizer.getLocalizedString("today"));

        // The refresh runs once, ten minutes later. Each onResume posts it again; onPause removes it.
        refreshHandler.postDelayed(refreshTask, 10 * 60 * 1000);

        moonViewLayout.setLayoutParams(moonViewLayout.getLayoutParams());

        // A stored "selectedDayMonth" longer than 2 characters is removed and committed.
        if (prefs.getString("selectedDayMonth", "").length() > 2) {
            prefsEditor.remove("selectedDayMonth");
            prefsEditor.commit();
        }

        latitude = prefs.getFloat("lat", 0);
        longitude = prefs.getFloat("lon", 0);
        // A non-zero location mode keeps the stored coordinates and stops updates; mode 0 uses
        // live location when permission is granted and asks for it otherwise.
        if (prefs.getInt("location", 0) != 0) {
            stopLocationUpdates();
        } else {
            if (checkLocationPermission()) {
                initLocation();
            } else {
                requestPermissions(locationPermissions, 1337);
                Toast.makeText(MainActivity.this, "-message-", Toast.LENGTH_LONG).show();
            }
        }

        // Rebuilt on every resume so changes to the topMenu flags show. The moon-sign item is
        // always first and the compass always last, with the enabled optional items between them.
        topMenuItems = new ArrayList<Map<String, String>>();
        Map<String,String> menuItem;
        menuItem = new HashMap<String, String>();
        menuItem.put("image", "MoonSign");
        menuItem.put("title","MoonSign");
        menuItem.put("method", "openCalendarZodiac");
        topMenuItems.add(menuItem);

        if (prefs.getBoolean("topMenuMoonData", false))  {
            menuItem = new HashMap<String, String>();
            menuItem.put("image", "telescope");
            menuItem.put("title", localizer.getLocalizedString("Data"));
            menuItem.put("method", "openMoonInfo");
            topMenuItems.add(menuItem);
        }
        if (prefs.getBoolean("topMenuMoonDays", false)) {
            menuItem = new HashMap<String, String>();
            menuItem.put("image", "moondays");
            menuItem.put("title", localizer.getLocalizedString("MoonDays"));
            menuItem.put("method", "openMoonDays");
            topMenuItems.add(menuItem);
        }
        if (prefs.getBoolean("topMenuMoonPhases", false)) {
            menuItem = new HashMap<String, String>();
            menuItem.put("image", "phases");
            menuItem.put("title", localizer.getLocalizedString("Phases"));
            menuItem.put("method", "openPhases");
            topMenuItems.add(menuItem);
        }


        menuItem = new HashMap<String, String>();
        menuItem.put("image", "compass");
        menuItem.put("title", localizer.getLocalizedString("MoonCompass"));
        menuItem.put("method", "openCompass");
        topMenuItems.add(menuItem);

        // Runs after screenWidth is measured above, which the cell widths need; initToday then
        // draws the moon data.
        buildTopMenu();
        initToday();


    }

    /**
     * Without these removals the delayed refresh and location callbacks would keep redrawing while
     * the screen is paused; onResume starts both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshTask);
        stopLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        return;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sets AppFlags.calendarFromMain before opening the calendar.
        if (id == R.id.actionOpenCalendar) {
            AppFlags.calendarFromMain =true;
            openCalendar(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts notifications or settings for the matching item, then closes the drawer for any item
     * and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent settingsIntent, notificationsIntent;
        if (id == R.id.nav_notifications) {
            notificationsIntent=new Intent(this, notificationsActivity.class);
            startActivity(notificationsIntent);

        }
 if (id == R.id.nav_settings) {
            settingsIntent = new Intent(this, settingsActivity.class);
            startActivity(settingsIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        overridePendingTransition(0, R.anim.slide_out_left);
        return true;
    }

    /**
     * The order matters: the helpers exist before currentDate is taken from dateHelper, and prefs
     * and the editor exist before initDefaultSettings writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.app_bar_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        appContext = getApplicationContext();
        imageRenderer = new MoonImageRenderer(appContext);
        localizer = new LocalizedStrings(appContext);
        moonCalculator = new MoonCalculator(appContext);
        dateHelper = new DateTimeHelper(appContext);

        currentDate = dateHelper.now();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();
        initDefaultSettings();

        todayButton = findViewById(R.id.buttonToday);


        selectedDateView = findViewById(R.id.textViewSelectedDate);
        gpsDataView = findViewById(R.id.textViewGPSdata);
        moonDayLabel = findViewById(R.id.textViewMoonDay);
        moonDayNumberView = findViewById(R.id.textViewMoonDayNumber);
        moonAgeLabel = findViewById(R.id.textViewMoonAge);
        moonAgeView = findViewById(R.id.textViewMoonAgeNumber);
        moonPhaseView = findViewById(R.id.textViewMoonPhase);
        moonSizeView = findViewById(R.id.textViewMoonSize);

        moonriseLabel = findViewById(R.id.textViewMoonrise);
        moonriseTimeView = findViewById(R.id.textViewMoonriseTime);
        moonsetLabel = findViewById(R.id.textViewMoonset);
        moonsetTimeView = findViewById(R.id.textViewMoosetTime);

        moonViewLayout = findViewById(R.id.layoutMoonView);
        topMenuScroll = findViewById(R.id.scrollTopMenu);
        moonImageView = findViewById(R.id.moonImageView);




        backgroundImageView = findViewById(R.id.backgroundImageView);
        // The background starts hidden; the layout listener removes itself so the fade-in runs
        // once, on the first layout pass.
        backgroundImageView.setAlpha(0f);
        ViewTreeObserver vto = backgroundImageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                backgroundImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateBackground(true);
            }
        });

    }

    /**
     * The null check covers calls made before initLocation has ever created the manager.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Registers the listener with the network and GPS providers, when present, at 60000 ms and 50
     * m minimums. The last known GPS fix replaces the network one, and any fix found is saved at
     * once so the screen does not wait for the first update.
     */
    @SuppressLint("MissingPermission") public void startLocationUpdates() {
        if (locationManager == null) {
            return;
        }
        Location newLocation = null;
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, locationListener);
            newLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, locationListener);
            newLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (newLocation != null) {
            saveLocation(newLocation);
        }
    }
    /**
     * True only when the permission is currently granted to this context.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }



}
