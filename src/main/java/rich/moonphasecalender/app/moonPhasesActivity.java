/*
 * Lists upcoming moon phase times for four phase angles: 0, 90, 180 and 270 degrees. Each onResume
 * calls loadPhases. It asks MoonCalculator for up to twelve times per angle and stores each as a
 * map of phase code and epoch-millisecond string in phaseList. It then sorts that list by time,
 * draws the header moons and refills the table. populateTable and updateHeaderMoons read the
 * fields that loadPhases has just rebuilt, so they must run after it. The custom back bar built in
 * onCreate leaves through onBackPressed, which plays the slide-in-left/slide-out-right animation.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;
import app.moon.ui.MoonCalculator;
import app.moon.ui.MoonImageRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class moonPhasesActivity extends AppCompatActivity
{
    /**
     * Application context used for helpers, drawables and preferences, so none of them hold this
     * activity; it is set in onCreate before any other use.
     */
    public Context appContext = null;
    public SharedPreferences preferences = null;

    /**
     * One map per found phase time, holding "phase" (code 0, 2, 4 or 6) and "date" (epoch
     * milliseconds as text); rebuilt from scratch on every loadPhases.
     */
    public ArrayList< Map<String, String> > phaseList;
    public LocalizedStrings strings;
    public DateTimeHelper dateHelper;
    public MoonCalculator moonCalculator;
    public MoonImageRenderer iconRenderer;

    /**
     * Gates the Log.i calls in onPause and onResume; with false nothing is logged.
     */
    public boolean debugLogging = false;



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs right after super.onBackPressed has finished the activity, so the slide animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moon_phases);

        // Must be assigned before the touch listener or loadPhases run, since both read it.
        appContext = getApplicationContext();
        strings = new LocalizedStrings(appContext);
        dateHelper = new DateTimeHelper(appContext);

        // Assumes the theme provides an action bar; a null here would throw on the next call.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View navBackView = inflater.inflate(R.layout.nav_back, null);

        actionBar.setCustomView(navBackView);

        // After setCustomView the custom view's parent is the Toolbar, so the cast below works
        // only in this order; zeroing its content insets lets the back bar fill the full width.
        actionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) navBackView.getParent()).setContentInsetsAbsolute(0, 0);

        TextView title = navBackView.findViewById(R.id.titleView);
        title.setText(strings.getLocalizedString("Phases"));

        navBackView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Reacts on ACTION_DOWN, so the screen starts closing on press rather than on
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Context context = appContext;

                    if (v != null)
                    {
                        v.findViewById(R.id.imageBack).setAlpha(1.00f);

                        // The listener is attached to frameBack, so findViewById on v matches v
                        // itself.
                        View frame = v.findViewById(R.id.frameBack);
                        // Two colour resources used as drawables; the 140 ms transition fades from
                        // tintColor to navBackgroundColor as a press flash.
                        TransitionDrawable background = new TransitionDrawable(new Drawable[] { ContextCompat.getDrawable(context, R.color.tintColor), ContextCompat.getDrawable(context, R.color.navBackgroundColor)});

                        frame.setBackgroundDrawable(background);

                        background.startTransition(140);
                    }

                    // Goes through the activity's onBackPressed so this exit uses the same slide
                    // animation as the system back key.
                    moonPhasesActivity.this.onBackPressed();
                }

                // Returning false leaves the event unconsumed by the listener, so the view's own
                // touch handling still runs.
                return false;
            }
        });
    }



    @Override
    public void onPause()
    {
        super.onPause();

        if (debugLogging == true)
            Log.i("0", getLocalClassName() + " viewWillDisappear");
    }



    @Override
    public void onResume()
    {
        super.onResume();

        if (debugLogging == true)
            Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences are fetched again on each resume.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Reloading on every resume restarts the searches from the current time, so past phases
        // drop off the list.
        loadPhases();
    }



    public void loadPhases()
    {
        // Both helpers are recreated on each load; updateHeaderMoons relies on iconRenderer being
        // set here first.
        moonCalculator = new MoonCalculator(appContext);
        iconRenderer = new MoonImageRenderer(appContext);
        phaseList = new ArrayList< Map<String, String> >();

        Map< String, String > phase;

        // Twelve searches per angle over four angles gives at most 48 entries.
        int N = 12;

        Date start = new Date();

        // The same search pattern repeats for nextTimeAt90/180/270 with codes "2", "4" and "6".
        // Each pass restarts from now.
        for (int i = 0; i < N; i++)
        {
            Date date = moonCalculator.nextTimeAt360(start);

            if (date != null)
            {
                phase = new HashMap<String, String>();
                // Code 0 sends the entry to column 0 in populateTable and matches the "Phase0"
                // header drawn at angle 0; codes are the angle divided by 45.
                phase.put("phase", "0");
                // Stored as text because the map holds only strings; populateTable turns it back
                // into a Date with Long.parseLong.
                phase.put("date", String.valueOf(date.getTime()));
                phaseList.add(phase);
            }

            // Jumps 24 days (24 × 3600 × 24 = 2,073,600 s) past the found time. That is less than
            // one lunar cycle, so the next search lands on the following occurrence of the same
            // angle, not the one just found.
            start = dateHelper.addSeconds(date, 24 * 3600 * 24); // 24 days
        }

        start = new Date();

        for (int i = 0; i < N; i++)
        {
            Date date = moonCalculator.nextTimeAt90(start);

            if (date != null)
            {
                phase = new HashMap<String, String>();
                phase.put("phase", "2");
                phase.put("date", String.valueOf(date.getTime()));
                phaseList.add(phase);
            }

            start = dateHelper.addSeconds(date, 24 * 3600 * 24);
        }

        start = new Date();

        for (int i = 0; i < N; i++)
        {
            Date date = moonCalculator.nextTimeAt180(start);

            if (date != null)
            {
                phase = new HashMap<String, String>();
                phase.put("phase", "4");
                phase.put("date", String.valueOf(date.getTime()));
                phaseList.add(phase);
            }

            start = dateHelper.addSeconds(date, 24 * 3600 * 24);
        }

        start = new Date();

        for (int i = 0; i < N; i++)
        {
            Date date = moonCalculator.nextTimeAt270(start);

            if (date != null)
            {
                phase = new HashMap<String, String>();
                phase.put("phase", "6");
                phase.put("date", String.valueOf(date.getTime()));
                phaseList.add(phase);
            }

            start = dateHelper.addSeconds(date, 24 * 3600 * 24);
        }



        // Merges the four runs into one time-ordered list. The comparison is on the digit strings
        // as text, e.g. "1700000000000" sorts before "1700000100000"; for strings of equal length
        // this matches numeric order.
        Collections.sort(phaseList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Map a = (Map) o1;
                Map b = (Map) o2;
                return ((String)a.get("date")).compareToIgnoreCase((String)b.get("date"));
            }
        }); // Fin del Collections.sort



        // Header first, then table; both read state prepared above.
        updateHeaderMoons();
        populateTable();
    }



    public void populateTable()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        TableLayout table = findViewById(R.id.table);
        // Cleared first so each resume replaces the rows instead of appending a second set.
        table.removeAllViews();

        TableRow row;
        LinearLayout contentLayout;
        LinearLayout subLayout;

        TextView textViewTime;
        TextView textViewDate;


        for (int i = 0, n = phaseList.size(); i < n; i++)
        {
            // One table row per phaseList entry; only the column matching its code gets text, and
            // the other three keep whatever the row layout defines.
            row = (TableRow) inflater.inflate(R.layout.table_row_moon_phase, null);
            contentLayout = row.findViewById(R.id.contentLayout);

            Map phase = phaseList.get(i);
            int phaseCode = Integer.parseInt((String)phase.get("phase"));
            Date date = new Date(Long.parseLong((String)phase.get("date")));

            // Each matching branch below reassigns subLayout; a code other than 0, 2, 4 or 6
            // leaves the row without text.
            subLayout = (LinearLayout) contentLayout.getChildAt(0);

            if (phaseCode == 0)
            {
                subLayout = (LinearLayout) contentLayout.getChildAt(0);
                textViewTime = subLayout.findViewById(R.id.textViewTime);
                textViewDate = subLayout.findViewById(R.id.textViewDate);
                textViewDate.setText(dateHelper.formatDate(date));
                textViewTime.setText(dateHelper.formatTime(date));
            }

            if (phaseCode == 2)
            {
                subLayout = (LinearLayout) contentLayout.getChildAt(1);
                textViewTime = subLayout.findViewById(R.id.textViewTime);
                textViewDate = subLayout.findViewById(R.id.textViewDate);
                textViewDate.setText(dateHelper.formatDate(date));
                textViewTime.setText(dateHelper.formatTime(date));
            }

            if (phaseCode == 4)
            {
                subLayout = (LinearLayout) contentLayout.getChildAt(2);
                textViewTime = subLayout.findViewById(R.id.textViewTime);
                textViewDate = subLayout.findViewById(R.id.textViewDate);
                textViewDate.setText(dateHelper.formatDate(date));
                textViewTime.setText(dateHelper.formatTime(date));
            }

            if (phaseCode == 6)
            {
                subLayout = (LinearLayout) contentLayout.getChildAt(3);
                textViewTime = subLayout.findViewById(R.id.textViewTime);
                textViewDate = subLayout.findViewById(R.id.textViewDate);
                textViewDate.setText(dateHelper.formatDate(date));
                textViewTime.setText(dateHelper.formatTime(date));
            }

            // i=2 gives halfIndex=1.0 and ceil(halfIndex)-halfIndex = 0, so navBackgroundColor.
            // i=3 gives halfIndex=1.5 and ceil(halfIndex)-halfIndex = 0.5, so backgroundColor.
            float halfIndex = i/2.0f;

            // Alternate row colours: even rows get the nav background
            row.setBackgroundColor(ContextCompat.getColor(appContext, (Math.ceil(halfIndex) - halfIndex == 0.0)? R.color.navBackgroundColor : R.color.backgroundColor));

            // Inserting at index i equals appending, since the table was emptied above and rows
            // are added in order.
            table.addView(row, i);
        }// Fin del for
    }



    /**
     * Expects each header child to be a LinearLayout holding textViewDay and imageViewMoon; only
     * the first four children get a title and icon.
     */
    public void updateHeaderMoons()
    {
        LinearLayout headerLayout = findViewById(R.id.linearLayoutHeader);

        int childCount = headerLayout.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            LinearLayout column = (LinearLayout) headerLayout.getChildAt(i);
            TextView textViewTitle = column.findViewById(R.id.textViewDay);
            ImageView imageViewMoon = column.findViewById(R.id.imageViewMoon);

            if (i == 0)
            {
                textViewTitle.setText(strings.getLocalizedString("Phase0"));
                // Uses the declared layout width rather than the measured one, so it is available
                // before layout. A match_parent or wrap_content width would arrive as -1 or -2.
                int pixels = imageViewMoon.getLayoutParams().width;

                Map< String, String > options = new HashMap<String, String>();
                options.put("width", Integer.toString(pixels));

                // Angle 0 pairs with code 0 and column 0. Limb rotation is off and redMoon false,
                // so header icons ignore the limbAngleEnable setting.
                options.put("phaseAngle", Double.toString(0));
                options.put("limbAngle", Double.toString(0));
                options.put("redMoon", Boolean.toString(false));
                options.put("limbAngleEnable", Boolean.toString(false));

                iconRenderer.renderMoon(options, imageViewMoon);
            }

            if (i == 1)
            {
                textViewTitle.setText(strings.getLocalizedString("Phase2"));
                int pixels = imageViewMoon.getLayoutParams().width;

                Map< String, String > options = new HashMap<String, String>();
                options.put("width", Integer.toString(pixels));

                // Angle 90 pairs with code 2 and table column 1.
                options.put("phaseAngle", Double.toString(90));
                options.put("limbAngle", Double.toString(0));
                options.put("redMoon", Boolean.toString(false));
                options.put("limbAngleEnable", Boolean.toString(false));

                iconRenderer.renderMoon(options, imageViewMoon);
            }

            if (i == 2)
            {
                textViewTitle.setText(strings.getLocalizedString("Phase4"));
                int pixels = imageViewMoon.getLayoutParams().width;

                Map< String, String > options = new HashMap<String, String>();
                options.put("width", Integer.toString(pixels));

                // Angle 180 pairs with code 4 and table column 2.
                options.put("phaseAngle", Double.toString(180));
                options.put("limbAngle", Double.toString(0));
                options.put("redMoon", Boolean.toString(false));
                options.put("limbAngleEnable", Boolean.toString(false));

                iconRenderer.renderMoon(options, imageViewMoon);
            }

            if (i == 3)
            {
                textViewTitle.setText(strings.getLocalizedString("Phase6"));
                int pixels = imageViewMoon.getLayoutParams().width;

                Map< String, String > options = new HashMap<String, String>();
                options.put("width", Integer.toString(pixels));

                // Angle 270 pairs with code 6 and table column 3.
                options.put("phaseAngle", Double.toString(270));
                options.put("limbAngle", Double.toString(0));
                options.put("redMoon", Boolean.toString(false));
                options.put("limbAngleEnable", Boolean.toString(false));

                iconRenderer.renderMoon(options, imageViewMoon);
            }

        }
    }







}
