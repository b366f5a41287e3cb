/*
 * Builds the settings list on each resume. onResume loads preferences, creates the editor, reads
 * the distance unit and fills rowTitles with eight localized titles; buildTable then inflates one
 * row per title. Row 3 holds a km/miles segment control and row 5 a limbAngleEnable switch. The
 * other rows are disclosure rows that selectTableRow turns into navigation to other settings
 * screens. Each row carries its index as a view tag, which the three handlers read back to choose
 * their action. changeSegment and changeSwitch write through preferencesEditor, so they need
 * onResume to have run first.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;
import app.moon.ui.SwitchAnimator;

public class settingsActivity extends AppCompatActivity
{
    public Context appContext;
    public SharedPreferences preferences = null;
    /**
     * Created in onResume; changeSegment and changeSwitch put values through it and commit.
     */
    public SharedPreferences.Editor preferencesEditor = null;
    /**
     * The position of each title is its row index, and the hard-coded indices 3, 4, 5 and the
     * cases in selectTableRow depend on this order.
     */
    public ArrayList<String> rowTitles;
    public LocalizedStrings strings;
    public DateTimeHelper dateHelper;
    /**
     * Index of the selected segment: 0 for km (segment0), 1 for miles (segment1); saved under
     * "kmOrMiles".
     */
    public int distanceUnit;



    public boolean debugLogging = false;



    public void buildTable()
    {
        TableLayout table = findViewById(R.id.table);
        TableRow newRow;

        LayoutInflater inflater = LayoutInflater.from(this);

        TextView title;
        TextView value;

        // Emptied first because buildTable runs on every resume.
        table.removeAllViews();

        for (int i = 0, n = rowTitles.size(); i < n; i++)
        {
            if(i == 3)
            {
                newRow = (TableRow) inflater.inflate(R.layout.table_row_segment, null);

                RelativeLayout rowLayout = newRow.findViewById(R.id.rowLayout);
                // The row tag lets selectTableRow recognise index 3 and ignore taps on it.
                rowLayout.setTag(Integer.valueOf(i));

                View segmentLayout = newRow.findViewById(R.id.segmentLayout);
                // changeSegment reads this tag from the tapped segment's parent, so segmentLayout
                // must be a LinearLayout and the segments' direct parent; the value 3 selects its
                // save case.
                segmentLayout.setTag(Integer.valueOf(i));

                ViewGroup.LayoutParams segmentLayoutParam = segmentLayout.getLayoutParams();

                // Fixed 120 dp width, converted because LayoutParams.width is in pixels.
                segmentLayoutParam.width = dpToPx(120);

                segmentLayout.setLayoutParams(segmentLayoutParam);

                // 2) Segments
                TextView segmentKm = segmentLayout.findViewById(R.id.segment0);
                TextView segmentMiles = segmentLayout.findViewById(R.id.segment1);

                // Assign text
                segmentKm.setText(strings.getLocalizedString("km"));
                segmentMiles.setText(strings.getLocalizedString("miles"));

                // Highlights the saved unit through the normal tap handler, which also writes the
                // same value back and commits; this needs preferencesEditor, so buildTable must
                // follow its creation in onResume.
                if(distanceUnit == 0)
                    changeSegment(segmentKm);
                else
                    changeSegment(segmentMiles);

                // 3) Title
                title = newRow.findViewById(R.id.titleTtextView);
                title.setText(rowTitles.get(i).toString());

            } // Fin del if i=3
            else if(i == 5)
            {
                newRow = (TableRow) inflater.inflate(R.layout.table_row_switch, null);

                RelativeLayout rowLayout = newRow.findViewById(R.id.rowLayout);
                rowLayout.setTag(Integer.valueOf(i));

                RelativeLayout switchLayout = newRow.findViewById(R.id.switchLayout);
                Button button = switchLayout.findViewById(R.id.centerButton);

                boolean switchState = false;

                switchState = (preferences.getBoolean("limbAngleEnable", false));

                // Tag is {row index, state} with state 1 for on; changeSwitch flips the second
                // entry and uses the first to pick the preference key.
                switchLayout.setTag(new int[]{i, switchState ? 1 : 0});

                Context context = appContext;

                RelativeLayout parent = switchLayout;

                if (parent == null)
                    parent = (RelativeLayout) parent.getParent();

                if (parent != null)
                {
                    // Reads back the state just stored in the tag and places the knob at once,
                    // without animation; later toggles go through SwitchAnimator in changeSwitch.
                    int state = ((int[])parent.getTag())[1];
                    boolean on = (state == 1);
                    // getDimension returns pixels as a float, and the cast truncates any fraction.
                    int marginOn = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
                    int marginOff = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);

                    button = parent.findViewById(R.id.centerButton);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();

                    int backgroundId = 0;

                    if (on)
                    {
                        params.leftMargin = marginOn;
                        backgroundId = R.drawable.switch_layout_corners_on;
                    }
                    else
                    {
                        params.leftMargin = marginOff;
                        backgroundId = R.drawable.switch_layout_corners_off;
                    }

                    parent.setBackground(ContextCompat.getDrawable(context, backgroundId));
                    button.setLayoutParams(params);
                }

                title = newRow.findViewById(R.id.titleTtextView);
                title.setText(rowTitles.get(i).toString());

            } // Fin del if i=5
            else
            {
                newRow = (TableRow) inflater.inflate(R.layout.table_row_default, null);

                RelativeLayout rowLayout = newRow.findViewById(R.id.rowLayout);
                rowLayout.setTag(Integer.valueOf(i));

                // 1) Title
                title = newRow.findViewById(R.id.titleTtextView);
                title.setText(rowTitles.get(i).toString());

                // 2) Value
                value = newRow.findViewById(R.id.valueTtextView);

                // 3) Accessory
                ImageView accessory = newRow.findViewById(R.id.accessoryImage);
                accessory.setImageResource(R.drawable.accessory_disclosure);

                // With eight titles the last index is 7, so only the Language row gets the extra
                // bottom padding.
                int lastRow = rowTitles.size() - 1;

                if (i == lastRow)
                {
                    int borderWidth = (int) appContext.getResources().getDimension(R.dimen.tableRowBorderWidthTop);
                    newRow.setPadding(0, 0, 0, borderWidth);
                }

                // Only row 4 shows a value, the current UTC offset; the other default rows leave
                // it empty.
                if (i == 4)
                    value.setText(dateHelper.formatUtcOffset(dateHelper.getTimeZoneOffset()));
            }

            table.addView(newRow, i);

        } // Fin del for
    }


    /**
     * Example: density 2.0 (320 dpi) gives dpToPx(120) = 240 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives 1.5 and becomes 2 px.
        return Math.round(dp * displayMetrics.density);
    }



    public void changeSegment(View view)
    {
        refreshView();

        // The tapped segment's parent is the segment container, whose tag is the row index set in
        // buildTable.
        LinearLayout layout = (LinearLayout) view.getParent();

        int tag = (Integer)layout.getTag();

        if (debugLogging == true)
            Log.i("0", "changeSegment tag=" + tag);

        int selected = 0;

        // Marks the tapped segment by matching ids and clears the rest; selected becomes its
        // position, e.g. tapping segment1 gives 1, meaning miles.
        for (int i = 0, childCount = layout.getChildCount(); i < childCount; i++)
        {
            TextView textView = (TextView) layout.getChildAt(i);

            if (view.getId() == textView.getId())
            {
                selected = i;
                textView.setBackground(ContextCompat.getDrawable(appContext, R.drawable.segment_state_on));
                textView.setTextColor(ContextCompat.getColor(appContext, R.color.segmentStateOnTitle));
            }
            else
            {
                textView.setBackground(null);
                textView.setTextColor(ContextCompat.getColor(appContext, R.color.segmentLayoutBorder));
            }
        }

        // Only the row-3 control is saved; commit writes synchronously before returning.
        switch (tag)
        {
            case 3:
            {
                distanceUnit = selected;
                preferencesEditor.putInt("kmOrMiles", distanceUnit);
                preferencesEditor.commit();
                break;
            }// Fin del case 3
        } // Fin del switch
    }



    public void refreshView()
    {
    }




    public void selectTableRow(View view)
    {
        // Assumes the tapped view carries the Integer row tag set in buildTable.
        int tag = (Integer)view.getTag();

        if (debugLogging == true)
            Log.i("0", "selectTableRow" + tag);

        // Rows 3 and 5 act through their own controls, so a row tap there does nothing.
        if (tag != 3 && tag != 5)
        {
            // The highlight lasts only until the next resume, when buildTable rebuilds every row.
            view.setBackgroundColor(ContextCompat.getColor(appContext, R.color.tableRowSelectedBackground));

            Intent intent = null;

            // Maps row index to its settings screen; any index without a case leaves intent null
            // and opens nothing.
            switch (tag)
            {
                case 0:
                    intent = new Intent(this,settingsMoonDataActivity.class);
                    break;
                case 1:
                    intent = new Intent(this,settingsDayInfoActivity.class);
                    break;
                case 2:
                    intent = new Intent(this,settingsZodiacSignsActivity.class);
                    break;
                case 4:
                    intent = new Intent(this,settingsTimeZoneActivity.class);
                    break;
                case 6:
                    intent = new Intent(this,settingsTopMenuActivity.class);
                    break;
                case 7:
                    intent = new Intent(this,settingsLanguageActivity.class);
                    break;
            }

            if (intent != null)
            {
                startActivity(intent);

                // Forward navigation slides right-in/left-out, the mirror of the back animation.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }




    public void changeSwitch(View view)
    {
        // Handles a tap on the switch layout itself, where findViewById matches the view, or on a
        // child such as the centre button, whose parent is then used.
        RelativeLayout parent = view.findViewById(R.id.switchLayout);

        if (parent == null)
            parent = (RelativeLayout) view.getParent();

        // The tag array is changed in place, so the state stays in step with what buildTable
        // stored.
        int[] switchTag = (int[])parent.getTag();

        // Changes the variable
        if (switchTag[1] == 0)
            switchTag[1] = 1;
        else
            switchTag[1] = 0;

        parent.setTag(switchTag);

        boolean on = (switchTag[1] == 1);

        if (debugLogging == true)
            Log.i("0", "changeSwitch=" + switchTag[0] + "->" + on);

        // Only index 5 maps to a key; commit below runs either way.
        switch (switchTag[0])
        {
            case 5:
            {
                preferencesEditor.putBoolean("limbAngleEnable", on);
                break;
            }// Fin del case 5
        } // Fin del switch

        preferencesEditor.commit();

        SwitchAnimator animator = new SwitchAnimator(appContext);
        // Moves the knob to match the new state.
        animator.animateSwitch(parent, on);

    } // Fin del changeSwitch





    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (debugLogging == true)
            Log.i("0", getLocalClassName() + " onCreate");

        appContext = getApplicationContext();

        strings = new LocalizedStrings(appContext);
        dateHelper = new DateTimeHelper(appContext);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View navBackView = inflater.inflate(R.layout.nav_back, null);

        actionBar.setCustomView(navBackView);

        actionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) navBackView.getParent()).setContentInsetsAbsolute(0, 0);

        TextView title = navBackView.findViewById(R.id.titleView);
        // The title comes from a string resource, not from LocalizedStrings as the other titles
        // do.
        title.setText(getString(R.string.settingsTitle));

        navBackView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Context context = appContext;

                    if (v != null)
                    {
                        ((ImageView) v.findViewById(R.id.imageBack)).setAlpha(1.00f);

                        View frame = v.findViewById(R.id.frameBack);
                        TransitionDrawable background = new TransitionDrawable(new Drawable[] { ContextCompat.getDrawable(context, R.color.tintColor), ContextCompat.getDrawable(context, R.color.navBackgroundColor)});

                        frame.setBackgroundDrawable(background);

                        background.startTransition(140);
                    }

                    settingsActivity.this.onBackPressed();
                }

                return false;
            }
        }); // Fin del setOnTouchListener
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

        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        preferencesEditor = preferences.edit();
        // Defaults to 0 (km) when nothing has been saved yet.
        distanceUnit = preferences.getInt("kmOrMiles", 0);

        // Rebuilt each resume so titles follow the current language; the order fixes the row
        // indices used throughout.
        rowTitles=new ArrayList<String>();

        rowTitles.add(strings.getLocalizedString("moonInfoTitle"));
        rowTitles.add(strings.getLocalizedString("dayInfoTitle"));
        rowTitles.add(strings.getLocalizedString("ZodiacSigns"));
        rowTitles.add(strings.getLocalizedString("Distance"));
        rowTitles.add(strings.getLocalizedString("TimeZone"));
        rowTitles.add(strings.getLocalizedString("AngleOfBrightLimb"));
        rowTitles.add(strings.getLocalizedString("TopMenu"));
        rowTitles.add(strings.getLocalizedString("Language"));

        // Must run after the editor and distanceUnit are set above, since the segment row saves
        // through them while being built.
        buildTable();
    }
}
