/*
 * Shows a settings screen listing two localized language choices, with a checkmark on the one
 * stored as an int under "language" in the default shared preferences. onResume loads the
 * preferences and titles, then populateTable inflates one row per title and tags each row layout
 * with its index. selectTableRow stores the tapped index and rebuilds the table so the checkmark
 * moves. The back control fades its background and slides back.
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.moon.ui.LocalizedStrings;

public class settingsLanguageActivity extends AppCompatActivity
{
	/**
	 * A title's position is the value saved under "language" when its row is chosen.
	 */
	public ArrayList<String> rowTitles;
	
	public Context appContext;
	public LocalizedStrings stringLookup;
	
	/**
	 * Assigned in onResume; selectTableRow and populateTable rely on onResume having run first.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	
	public boolean debugLogging = false;

	/**
	 * The tag is the Integer index set in populateTable; for example, tapping the second row
	 * stores 1, commit writes it synchronously, and the rebuild reads 1 back and checks only that
	 * row.
	 */
	public void selectTableRow(View view)
	{
		int row = (Integer) view.getTag();
		
		if (this.debugLogging == true)
			Log.i("0", "selectTableRow" + row);
		
		// update setting value
		this.preferencesEditor.putInt("language", row);
		this.preferencesEditor.commit();
		
		// rebuild table
		populateTable();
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
     * Sets the content layout, the application context and the string lookup, then builds a custom
     * action bar with a localized title and a back control.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_language);
		
		this.appContext = getApplicationContext();
		this.stringLookup = new LocalizedStrings(this.appContext);
		
		ActionBar actionBar = getSupportActionBar();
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
		
		((TextView)actionBarView.findViewById(R.id.titleView)).setText(this.stringLookup.getLocalizedString("Language"));
		
		// Acts only on ACTION_DOWN: it shows the back image, fades the frame from tintColor to
		// navBackgroundColor over 140 ms and goes back; returning false leaves the touch
		// unconsumed.
		actionBarView.findViewById(R.id.frameBack).setOnTouchListener
			(
				new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent me)
					{
                        if (me.getAction() == android.view.MotionEvent.ACTION_DOWN)
						{
							Context appContext = settingsLanguageActivity.this.appContext;
							
                            if (v != null)
							{
                                ((ImageView)v.findViewById(R.id.imageBack)).setAlpha(1.0f);
                                View frame = v.findViewById(R.id.frameBack);
								
								Drawable[] layers = new Drawable[] {ContextCompat.getDrawable(appContext, R.color.tintColor), ContextCompat.getDrawable(appContext, R.color.navBackgroundColor)};
								TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
								frame.setBackgroundDrawable(transitionDrawable);
								transitionDrawable.startTransition(140);
                            }

                            settingsLanguageActivity.this.onBackPressed();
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
		
		// Loaded on every resume so populateTable below has preferences to read.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		this.preferencesEditor = this.preferences.edit();
		
		// build title array
		this.rowTitles = new ArrayList<String>();
		this.rowTitles.add(this.stringLookup.getLocalizedString("Language0"));
		this.rowTitles.add(this.stringLookup.getLocalizedString("Language1"));
		
		// add table rows
		populateTable();
	}
	
	/**
	 * Rows are freshly inflated after clearing the table, so only the saved row carries a
	 * checkmark; with no saved value the default 0 checks the first row, and a value outside 0 to
	 * 1 checks none.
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
			TableRow row = (TableRow) inflater.inflate(R.layout.table_row_default, null);
			
			// add row tag
			((RelativeLayout) row.findViewById(R.id.rowLayout)).setTag(i);
			
			// add the title
			((TextView) row.findViewById(R.id.titleTtextView)).setText(this.rowTitles.get(i).toString());
			
			// add checkmark
			int selectedRow = this.preferences.getInt("language", 0);
			if (selectedRow == i)
			{
				((ImageView) row.findViewById(R.id.accessoryImage)).setImageResource(R.drawable.accessory_checkmark);
			}
			
			// Only the last row gets bottom padding, sized from the top border width dimension.
			if (i == rows - 1)
			{
				row.setPadding(0, 0, 0, (int) this.appContext.getResources().getDimension(R.dimen.tableRowBorderWidthTop));
			}
			
			// add the row to the table
			table.addView(row, i);
		}
	}
}
