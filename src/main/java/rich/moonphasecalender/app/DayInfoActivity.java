/*
 * Shows the details for one moon day. onCreate clamps the day number from the intent to 1..30,
 * deserializes a string map of moon data from the "data" byte array, and installs a custom back
 * bar. Each onResume rebuilds infoItems from whichever section switches are on in the default
 * shared preferences, reads the moon day's start and end timestamps, fills the table and starts a
 * one-second refresh. updateTopText shows the day's span and, while the day is current, the time
 * left. The refresh loop re-posts itself only while refreshing stays true, and both onPause and a
 * day that is not current end it.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;
import androidx.core.content.ContextCompat;

public class DayInfoActivity extends AppCompatActivity {

    public LocalizedStrings strings;
    public DateTimeHelper dates;
    public ArrayList<Map<String, String>> infoItems;

    /**
     * Filled in onCreate from the intent's "data" extra and left unset if reading fails; onResume
     * reads the "LBAS", "dateStartMoonDay" and "dateEndMoonDay" entries from it.
     */
    public Map<String, String> moonData;       // intent data
    /**
     * Bounds of the shown moon day, set on each onResume from millisecond timestamps and compared
     * against the current time by updateTopText.
     */
    public Date startDate, endDate;
    public int dayNumber;

    public Context context;
    public SharedPreferences prefs;
    public TextView topTextView;

    /**
     * Created while the activity is built, so it posts to the main thread and the task may touch
     * views.
     */
    public Handler handler = new Handler();
    /**
     * Updates the text first, because updateTopText may call stopRefresh; the check afterwards
     * then keeps the task from posting itself again.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateTopText();
            if (refreshing) startRefresh();
        }
    };

    /**
     * When true, lifecycle and refresh steps are written to the log.
     */
    public boolean debugLogging = false;
    public boolean refreshing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_info);

        context = getApplicationContext();
        strings = new LocalizedStrings(context);
        dates = new DateTimeHelper(context);

        // Table top view

        topTextView = findViewById(R.id.tableTopTextView);
        topTextView.setAlpha(0.65f);

        // The Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);        // turn off the app title
        View navigationBarView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        actionBar.setCustomView(navigationBarView);     //  our view instead
        actionBar.setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) navigationBarView.getParent();        // tool bar
        parent.setContentInsetsAbsolute(0,0);

        // Button actions

        TextView titleView = navigationBarView.findViewById(R.id.titleView);
        titleView.setText(strings.getLocalizedString("calendarTitle"));

        // Day info

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the extra is missing, which the clamp below turns into 1.
        dayNumber = extras.getInt("dayNumber");

        // Keeps the day within 1..30, e.g. 0 becomes 1 and 31 becomes 30, so the "Day%d" string
        // keys built in onResume stay in that range.
        if (dayNumber > 30) dayNumber = 30;
        if (dayNumber < 1) dayNumber = 1;

        ObjectInput input;
        try {
            // The extra must hold a Java-serialized Map<String, String>; an IOException or
            // ClassNotFoundException is only printed, and moonData keeps its earlier value.
            input = new ObjectInputStream(new ByteArrayInputStream(extras.getByteArray("data")));
            try {
                moonData = (Map<String, String>)input.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not readObject succeeded, and a failure to close is ignored.
                try {
                    input.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Replaces the calendar title set above with the day label, e.g. "Day 7" when the
        // localized word is "Day".
        titleView.setText(String.format("%s %d", strings.getLocalizedString("Day"), dayNumber));

        // Register a listener for "touch down in" events (with transition)

        navigationBarView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reacts to the press itself rather than its release: the back frame fades from
                // the tint colour to the bar background over 140 ms while the activity goes back
                // at once. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view != null) {
                        ((ImageView) view.findViewById(R.id.imageBack)).setAlpha(1.0f);
                        View frameView = view.findViewById(R.id.frameBack);
                        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                                ContextCompat.getDrawable(context, R.color.tintColor),
                                ContextCompat.getDrawable(context, R.color.navBackgroundColor)});
                        frameView.setBackgroundDrawable(drawable);
                        drawable.startTransition(140);
                    }
                    onBackPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Adds slide animations after the default back handling, which is also the path the bar's
        // back button takes.
        super.onBackPressed();
        // Add a transition animation between two activities on the device
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (debugLogging) Log.i("0", getLocalClassName() + " viewWillDisappear");
        // Stops the one-second updates while hidden; onResume starts them again.
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (debugLogging) Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Rebuilt on every resume so switch changes made on another screen show up on return; rows
        // appear in the fixed order of the checks below.
        infoItems = new ArrayList<>();

        // E.g. day 7 gives "Day7", so the Stones row looks up "Day7Stones".
        String prefix = String.format("Day%d", dayNumber);

        if (prefs.getBoolean("SymbolsSwitch",false)) {       //default false
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Symbols"));
            item.put("desc", strings.getLocalizedString(prefix + "Symbols"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("StonesSwitch",false)) {       //default false
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Stones"));
            item.put("desc", strings.getLocalizedString(prefix + "Stones"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("CharacteristicsSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Characteristics"));
            item.put("desc", strings.getLocalizedString(prefix + "Characteristics"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("HealthSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Health"));
            item.put("desc", strings.getLocalizedString(prefix + "Health"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("BusinessSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Business"));
            item.put("desc", strings.getLocalizedString(prefix + "Business"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("MeditationSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Meditation"));
            item.put("desc", strings.getLocalizedString(prefix + "Meditation"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("RecommendedSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Recommended"));
            item.put("desc", strings.getLocalizedString(prefix + "Recommended"));
            infoItems.add(item);
        }
        if (prefs.getBoolean("PrecautionsSwitch",false)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", strings.getLocalizedString("Precautions"));
            item.put("desc", strings.getLocalizedString(prefix + "Precautions"));
            infoItems.add(item);
        }
        // "LBAS" holds a map's text form such as "{moonSignNumber=3.0, x=2.5}". Cutting the first
        // and last characters and turning ", " into newlines gives "moonSignNumber=3.0\nx=2.5",
        // one key=value per line, which Properties.load can parse. Each value must then parse as a
        // double.
        if (prefs.getBoolean("PlantingSwitch",false)){
            String lbasString = moonData.get("LBAS");
            lbasString = lbasString.substring(1, lbasString.length() - 1);
            lbasString = lbasString.replace(", ", "\n");
            Properties lbas = new Properties();
            try {
                lbas.load(new StringReader(lbasString));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Convert to HashMap
            Map<String, Double> lbasValues = new HashMap<>();
            for (Map.Entry<Object, Object> entry : lbas.entrySet()) {
                lbasValues.put((String)entry.getKey(), Double.parseDouble((String)entry.getValue()));
            }

            // The double is cut to an int, e.g. 3.0 gives the key "Planting3"; a value of zero or
            // less adds no planting row.
            if ((int) (double) lbasValues.get("moonSignNumber") > 0) {
                String plantingKey = String.format("Planting%d",(int) (double) lbasValues.get("moonSignNumber"));
                Map<String, String> item = new HashMap<String, String>();
                item.put("title", strings.getLocalizedString("Planting"));
                item.put("desc", strings.getLocalizedString(plantingKey));
                infoItems.add(item);
            }
        }

        // Top text view

        startDate = new Date(Long.parseLong(moonData.get("dateStartMoonDay")));
        endDate = new Date(Long.parseLong(moonData.get("dateEndMoonDay")));

        // Populate Table

        updateTopText();
        populateTable();

        // Monitor day changes while we are visible

        startRefresh();
    }


    /**
     * Reads back the row index stored as the tag in populateTable; it only logs it.
     */
    public void selectTableRow(View sender) {
        int row = (int) sender.getTag();
        if (debugLogging) Log.i("0", "selectTableRow" + row);
    }

    /**
     * Populates the table with rows from infoItems.
     */
    public void populateTable() {
        TableLayout tableView = findViewById(R.id.table);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Clears the rows from an earlier resume so they are not added twice.
        tableView.removeAllViews();   // remove previous ones, if any
        int rowCount = infoItems.size();
        for (int row = 0; row < rowCount; row++) {    // add a row for each item
            TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.table_row_text_view, null);
            RelativeLayout rowLayout = tableRow.findViewById(R.id.rowLayout);
            // The tag is the item's index in infoItems, which selectTableRow casts back to int.
            rowLayout.setTag(row);

            // Get the two text view elements header and title

            TextView headerView = tableRow.findViewById(R.id.headerTtextView);
            TextView titleView = tableRow.findViewById(R.id.titleTtextView);

            Map<String, String> item = infoItems.get(row);
            headerView.setText(item.get("title"));
            titleView.setText(item.get("desc"));

            headerView.setVisibility(View.VISIBLE);
            // Add border line at bottom

            if (row == rowCount - 1) { // bottom
                int bottom = (int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop);
                tableRow.setPadding(0, 0, 0, bottom);
            }

            // Add the view

            tableView.addView(tableRow, row);
        }
    }

    public void startRefresh() {
        refreshing = true;
        // The first tick runs one second after the call, not at once.
        handler.postDelayed(refreshTask, 1000);
    }

    public void stopRefresh() {
        // Clearing the flag first also stops a tick that is already running from posting itself
        // again; removeCallbacks drops any pending tick.
        refreshing = false;
        handler.removeCallbacks(refreshTask);
    }


    public void updateTopText() {
        // The anonymous class's enclosing method gives the name "updateTopText" for the log.
        if (debugLogging) Log.i("0", new Object(){}.getClass().getEnclosingMethod().getName());

        // Text to add to table

        String start = dates.formatDateTime(startDate);
        String end = dates.formatDateTime(endDate);

        // If current starts or ends today, show the time with "today"

        if (dates.formatDate(new Date()).equals(dates.formatDate(startDate))) {
            start = String.format("%s %s", dates.formatTime(startDate), strings.getLocalizedString("today"));
        }
        if (dates.formatDate(new Date()).equals(dates.formatDate(endDate))) {
            end = String.format("%s %s", dates.formatTime(endDate), strings.getLocalizedString("today"));
        }

        long timeLeft = dates.secondsUntil(endDate);
        String  timeLeftString = dates.formatDuration(timeLeft);

        // The day is current when its start is in the past and its end is in the future. E.g.
        // start 2 h ago and end in 3 h shows the span, the remaining 3 h and the day number;
        // otherwise only the span is shown and the updates stop.
        if (dates.secondsUntil(startDate) < 0 && timeLeft > 0) {
            // Current moon day, with info
            topTextView.setText(String.format(" %s  ⇄  %s \n %s %s %d", start, end, timeLeftString, strings.getLocalizedString("ToEndOfDay"), dayNumber));
        } else {
            // Past or Future moon day, or expired
            topTextView.setText(String.format(" %s  ⇄  %s ", start, end));
            stopRefresh();
        }
    }

}
