/*
 * Shows a two-row zodiac sign settings list whose icons show the sign the moon is in now, and
 * checkmarks the row whose index is stored under ZodiacSign in default shared preferences.
 * onResume fetches preferences, sets the row titles and asks MoonCalculator for the current moon
 * sign number; populateTable then rebuilds the rows. selectTableRow stores only the first row's
 * index and redraws the table, so the checkmark follows the stored value.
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

import app.moon.ui.LocalizedStrings;
import app.moon.ui.MoonCalculator;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import androidx.core.content.ContextCompat;

public class settingsZodiacSignsActivity extends AppCompatActivity {
	public Context appContext;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public LocalizedStrings strings;
	public ArrayList<String> menuItems;
	/**
	 * The moon sign number for the moment the screen resumed, used to build the icon drawable
	 * names.
	 */
	public int zodiacSignNumber;
    public boolean debug=false;
	public MoonCalculator moonCalculator;
 
	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_zodiac_signs);
		appContext = getApplicationContext();
		strings = new LocalizedStrings(appContext);
		moonCalculator = new MoonCalculator(appContext);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from( this );
		View layoutCustomView = inflater.inflate(R.layout.nav_back,null);
		actionBar.setCustomView(layoutCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		Toolbar parent =(Toolbar)layoutCustomView.getParent();
		parent.setContentInsetsAbsolute(0,0);
		((TextView)layoutCustomView.findViewById(R.id.titleView)).setText(strings.getLocalizedString("ZodiacSigns"));
		// On finger down, the back frame fades from the tint colour to the navigation background
		// over 140 ms and the activity closes through onBackPressed. Returning false does not
		// consume the event.
		layoutCustomView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Context context=appContext;
					View view=v;
					if (view != null) {
						((ImageView)view.findViewById(R.id.imageBack)).setAlpha(1.0f);
						view = view.findViewById(R.id.frameBack);
						Drawable[] drawables = {	ContextCompat.getDrawable(context, R.color.tintColor),
													ContextCompat.getDrawable(context, R.color.navBackgroundColor)
						};
						TransitionDrawable transition = new TransitionDrawable(drawables);
						view.setBackgroundDrawable(transition);
						transition.startTransition(140);
					}
					onBackPressed();
				}
				return false;
			}
		});
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); // reverse animation
	}
	
	@Override public void onPause() {
		super.onPause();

		if (debug) Log.i( "0", this.getLocalClassName()+" viewWillDisappear");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (debug) Log.i( "0", this.getLocalClassName()+" viewWillAppear");
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor = prefs.edit();
		menuItems=new ArrayList<String>();
		menuItems.add("Standard");
		menuItems.add("Available in Moon Pro");
		// This is computed from new Date() on every resume, so the icons follow the moon's sign at
		// the time the screen is shown.
		zodiacSignNumber = moonCalculator.computeMoonPositions(new Date()).get("moonSignNumber").intValue();

		populateTable();
	}

	public void populateTable() {
		TableLayout table =  findViewById(R.id.table);
    	LayoutInflater inflater = LayoutInflater.from(this);
    	// Clearing first keeps each redraw from adding rows on top of the old ones.
    	table.removeAllViews();
    	TableRow row;
    	int ixMax=menuItems.size();
    	int pad = (int)appContext.getResources().getDimension(R.dimen.tableRowBorderWidthTop);
    	for (int ix=0; ix<ixMax; ix++) {
    		row =  (TableRow) inflater.inflate(R.layout.table_row_default, null);
    	    	RelativeLayout layout = row.findViewById(R.id.rowLayout);
    			// selectTableRow reads this index tag to know which row was tapped.
    			layout.setTag(ix);
    	
    	    	// Set title
    	        TextView title = row.findViewById(R.id.titleTtextView);
    	        title.setText(menuItems.get(ix).toString());
    	        
    	        // Set icon
    	        ImageView imageView = row.findViewById(R.id.imageViewIcon);
    	        // Icon names are built from the sign number. With sign 5, row 0 uses zodiak5 and
    	        // row 1 uses zodiakpro5.
    	        String imageName=String.format("zodiak%d", zodiacSignNumber);
    	        if (ix==1) imageName=String.format("zodiakpro%d", zodiacSignNumber);
    	        Context context = imageView.getContext();
    	        // getIdentifier returns 0 when no drawable has that name. In that case the icon
    	        // and its tint are left as inflated.
    	        int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    	        if (resId > 0) {
    	        	imageView.setColorFilter(ContextCompat.getColor(appContext, R.color.tintColor));
    	        	imageView.setImageResource(resId);
    	        }
    	        

    	    	// Set check
        		if (prefs.getInt("ZodiacSign", 0)==ix) {
            		imageView = row.findViewById(R.id.accessoryImage);
            		imageView.setImageResource(R.drawable.accessory_checkmark);
        		}

    	        // Display bottom
    	        if (ix==ixMax-1) {
    	        	row.setPadding(0, 0, 0, pad);
    	        }

    		table.addView(row, ix);
    	}

	}
	
	public void selectTableRow( View v ) {
		int ix = (int) v.getTag();
		if (debug) Log.i("0","selectTableRow"+ix);
		// Only row 0 is saved. Tapping row 1 stores nothing, so the checkmark stays where it was.
		if (ix==0) {
			prefsEditor.putInt("ZodiacSign", ix);
			prefsEditor.commit();
		}
		// Rebuilds every row so the checkmark reflects the stored choice.
		populateTable();
    };
    
}
