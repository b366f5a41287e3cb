/*
 * Shows a settings screen with one on/off switch row per day-info category and saves each switch
 * as a boolean in the default shared preferences. onResume loads the preferences and the localized
 * titles, then populateTable inflates one row per title and draws each switch in its saved
 * position. Each switch layout carries an int pair tag {row index, 1 on or 0 off}, which
 * changeSwitch reads back from the tapped view. changeSwitch flips that pair, writes the boolean
 * under the key chosen by the row index, commits and animates. The title order in onResume must
 * match the index-to-key mapping in both switch statements.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.moon.ui.LocalizedStrings;
import app.moon.ui.SwitchAnimator;

import androidx.core.content.ContextCompat;

public class settingsDayInfoActivity extends AppCompatActivity
{
	/**
	 * Rebuilt on every onResume; position i is the row index that both switch statements map to a
	 * preference key, so adding or reordering a title needs matching case entries in populateTable
	 * and changeSwitch.
	 */
	public ArrayList<String> rowTitles;
	
	public Context appContext;
	public LocalizedStrings stringLookup;
	
	/**
	 * Assigned in onResume, so populateTable and changeSwitch rely on onResume having run first;
	 * the editor is reused for every toggle.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	
	/**
	 * Gates the Log.i output in selectTableRow, changeSwitch, onPause and onResume.
	 */
	public boolean debugLogging = false;

	/**
	 * Clears the table first, so calling it again replaces the rows instead of adding duplicates.
	 */
	public void populateTable()
	{
		TableLayout table = findViewById(R.id.table);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		table.removeAllViews();
		
		int rows = rowTitles.size();
		
		for (int i = 0; i < rows; i++)
		{
			// load the row
			TableRow row = (TableRow) inflater.inflate(R.layout.table_row_switch, null);
			
			// add row tag
			((RelativeLayout) row.findViewById(R.id.rowLayout)).setTag(i);
			
			// get the layout holder for the switch
			RelativeLayout layout = row.findViewById(R.id.switchLayout);
			Button button = layout.findViewById(R.id.centerButton);

			// Index 0 holds the row index and index 1 holds 1 for on, 0 for off; changeSwitch
			// mutates this same array in place.
			int[] switchTag = new int[2];
			switchTag[0] = i;
			
			// An index outside 0 to 8 falls to default and keeps index 1 at 0, so a tenth title
			// would always be drawn off and never saved.
			switch (switchTag[0])
			{
				case 0:
					// The false default means a switch that was never saved is drawn off.
					switchTag[1] = (preferences.getBoolean("SymbolsSwitch", false)) ? 1 : 0;
					break;
					
				case 1:
					switchTag[1] = (preferences.getBoolean("StonesSwitch", false)) ? 1 : 0;
					break;
					
				case 2:
					switchTag[1] = (preferences.getBoolean("CharacteristicsSwitch", false)) ? 1 : 0;
					break;
					
				case 3:
					switchTag[1] = (preferences.getBoolean("HealthSwitch", false)) ? 1 : 0;
					break;
					
				case 4:
					switchTag[1] = (preferences.getBoolean("BusinessSwitch", false)) ? 1 : 0;
					break;
					
				case 5:
					switchTag[1] = (preferences.getBoolean("MeditationSwitch", false)) ? 1 : 0;
					break;
					
				case 6:
					switchTag[1] = (preferences.getBoolean("RecommendedSwitch", false)) ? 1 : 0;
					break;
					
				case 7:
					switchTag[1] = (preferences.getBoolean("PrecautionsSwitch", false)) ? 1 : 0;
					break;
					
				case 8:
					switchTag[1] = (preferences.getBoolean("PlantingSwitch", false)) ? 1 : 0;
					break;
					
				default:
					break;
			}
			
			layout.setTag(switchTag);
			
			// procedure: set switch state
			Context appContext = this.appContext;
			
			if (layout == null)
				layout = (RelativeLayout) layout.getParent();
			
			if (layout != null)
			{
				// On and off differ only in the center button's left margin and the background
				// drawable; setLayoutParams is called with the edited params so the new margin
				// takes effect in layout.
				if (((int[]) layout.getTag())[1] == 1)
				{
					int layoutMargin = (int) appContext.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
					Button centerButton = layout.findViewById(R.id.centerButton);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) centerButton.getLayoutParams();

					layoutParams.leftMargin = layoutMargin;
					
					layout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.switch_layout_corners_on));
					centerButton.setLayoutParams(layoutParams);
				}
				else
				{
					int layoutMargin = (int) appContext.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);
					Button centerButton = layout.findViewById(R.id.centerButton);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) centerButton.getLayoutParams();
					
					layoutParams.leftMargin = layoutMargin;
					
					layout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.switch_layout_corners_off));
					centerButton.setLayoutParams(layoutParams);
				}
			}
			
			// add the title
			((TextView) row.findViewById(R.id.titleTtextView)).setText(this.rowTitles.get(i).toString());
			
			// Only the last row gets bottom padding, sized from the top border width dimension.
			if (i == rows - 1)
			{
				row.setPadding(0, 0, 0, (int) appContext.getResources().getDimension(R.dimen.tableRowBorderWidthTop));
			}

			// add the row to the table
			table.addView(row, i);
		}
	}
	
	/**
	 * The tag is the Integer row index set in populateTable; this only logs and changes no
	 * setting.
	 */
	public void selectTableRow(View view)
	{
		int row = (Integer) view.getTag();
		
		if (this.debugLogging == true)
			Log.i("0", "selectTableRow" + row);
	}
	
	/**
	 * The tapped view may be the switch layout itself, which findViewById matches because it also
	 * checks the view it is called on, or a child such as the center button, whose parent is then
	 * used as the layout.
	 */
	public void changeSwitch(View v)
	{
		RelativeLayout layout = v.findViewById(R.id.switchLayout);
		if (layout == null)
			layout = (RelativeLayout) v.getParent();
		
		// This is the same array stored in populateTable, so the toggle below already updates the
		// state; the following setTag stores the same reference again.
		int[] switchTag = (int[]) layout.getTag();
		
		if (switchTag[1] == 0)
			switchTag[1] = 1;
		else
			switchTag[1] = 0;

		layout.setTag(switchTag);
		
		// For example, a pair {3, 0} becomes {3, 1}, so switchOn is true and HealthSwitch is saved
		// as true.
		boolean switchOn = false;
		if (switchTag[1] == 1)
			switchOn = true;
		
		if (this.debugLogging)
			Log.i("0", "changeSwitch=" + switchTag[0] + "->" + switchOn);
		
		// These keys must match the ones read in populateTable, or a saved value would not show up
		// when the table is rebuilt.
		switch (switchTag[0])
		{
			case 0:
				this.preferencesEditor.putBoolean("SymbolsSwitch", switchOn);
				break;
				
			case 1:
				this.preferencesEditor.putBoolean("StonesSwitch", switchOn);
				break;
				
			case 2:
				this.preferencesEditor.putBoolean("CharacteristicsSwitch", switchOn);
				break;
				
			case 3:
				this.preferencesEditor.putBoolean("HealthSwitch", switchOn);
				break;
				
			case 4:
				this.preferencesEditor.putBoolean("BusinessSwitch", switchOn);
				break;
				
			case 5:
				this.preferencesEditor.putBoolean("MeditationSwitch", switchOn);
				break;
				
			case 6:
				this.preferencesEditor.putBoolean("RecommendedSwitch", switchOn);
				break;
				
			case 7:
				this.preferencesEditor.putBoolean("PrecautionsSwitch", switchOn);
				break;
				
			case 8:
				this.preferencesEditor.putBoolean("PlantingSwitch", switchOn);
				break;
				
			default:
				break;
		}
		
		// commit writes synchronously, so the value is stored before the animation starts.
		this.preferencesEditor.commit();

		// animate
		SwitchAnimator animator = new SwitchAnimator(appContext);
		// Hands the layout and new state to SwitchAnimator for the visual change; the saved value
		// does not depend on it.
		animator.animateSwitch(layout, switchOn);
	}

    /**
     * Runs the default back handling, then replaces the activity transition with a slide back to
     * the left.
     */
    @Override
    public void onBackPressed()
	{
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
	
    /**
     * Sets up the screen once: the content layout, the application context, the localized string
     * lookup and a custom action bar with a back control.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_day_info);
		
		this.appContext = getApplicationContext();
		this.stringLookup = new LocalizedStrings(this.appContext);
		
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarView = inflater.inflate(R.layout.nav_back, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zeroing the Toolbar's content insets lets the custom nav_back view start at the left
        // edge of the bar.
        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
		
		((TextView)actionBarView.findViewById(R.id.titleView)).setText(this.stringLookup.getLocalizedString("dayInfoTitle"));
		
		// Acts only on ACTION_DOWN: it shows the back image, fades the frame background from
		// tintColor to navBackgroundColor over 140 ms and goes back; returning false leaves the
		// touch unconsumed.
		actionBarView.findViewById(R.id.frameBack).setOnTouchListener
			(
				new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent me)
					{
                        if (me.getAction() == android.view.MotionEvent.ACTION_DOWN)
						{
							Context appContext = settingsDayInfoActivity.this.appContext;
							
                            if (v != null)
							{
                                ((ImageView)v.findViewById(R.id.imageBack)).setAlpha(1.0f);
                                View frame = v.findViewById(R.id.frameBack);
								
								Drawable[] layers = new Drawable[] {ContextCompat.getDrawable(appContext, R.color.tintColor), ContextCompat.getDrawable(appContext, R.color.navBackgroundColor)};
								TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
								frame.setBackgroundDrawable(transitionDrawable);
								transitionDrawable.startTransition(140);
                            }

                            settingsDayInfoActivity.this.onBackPressed();
                        }
						
                        return false;
                    }
                });
    }

	@Override
	public void onPause()
	{
		super.onPause();
		if (this.debugLogging == true)
			Log.i("0", getLocalClassName() + " viewWillDisappear");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (this.debugLogging == true)
			Log.i("0", getLocalClassName() + " viewWillAppear");
		
		// Loaded here rather than in onCreate, so each resume gets the preferences and a fresh
		// editor before populateTable runs.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		this.preferencesEditor = this.preferences.edit();
		
		// build title array
		this.rowTitles = new ArrayList<String>();
		// Order sets the row index: Symbols is 0 through Planting at 8, matching the switch cases.
		this.rowTitles.add(this.stringLookup.getLocalizedString("Symbols"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Stones"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Characteristics"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Health"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Business"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Meditation"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Recommended"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Precautions"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Planting"));
		
		// add table rows
		populateTable();
	}
}
