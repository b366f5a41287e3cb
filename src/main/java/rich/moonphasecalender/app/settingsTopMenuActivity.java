/*
 * Shows a settings screen with one on/off switch row for each of three top-menu items (data, moon
 * days and phases) and stores each switch in default shared preferences. onCreate sets up a custom
 * back-navigation bar. onResume loads the preferences and the localized titles, then populateTable
 * rebuilds the rows from them. Each switch layout carries an int[] tag of {row index, state}.
 * changeSwitch flips that state, writes the preference chosen by the index and animates the
 * switch. The order of menuItems must therefore match the index-to-key mapping used in both
 * populateTable and changeSwitch.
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

import app.moon.ui.LocalizedStrings;
import app.moon.ui.SwitchAnimator;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class settingsTopMenuActivity extends AppCompatActivity {
	public Context appContext;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public LocalizedStrings strings;
	public ArrayList<String> menuItems;
	
    public boolean debug=false;
 
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_top_menu);
		appContext = getApplicationContext();
		strings = new LocalizedStrings(appContext);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from( this );
		View layoutCustomView = inflater.inflate(R.layout.nav_back,null);
		actionBar.setCustomView(layoutCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		Toolbar parent =(Toolbar)layoutCustomView.getParent();
		parent.setContentInsetsAbsolute(0,0);
		((TextView)layoutCustomView.findViewById(R.id.titleView)).setText(strings.getLocalizedString("TopMenu"));
		// On finger down, the back frame fades from the tint colour to the navigation background
		// over 140 ms and the screen closes at once. Returning false leaves the event unconsumed.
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
		// These are fetched on each resume, before populateTable, because populateTable reads
		// prefs and changeSwitch writes through prefsEditor.
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor = prefs.edit();
		menuItems=new ArrayList<String>();
		// Position in this list is the row index: 0 maps to topMenuMoonData, 1 to topMenuMoonDays
		// and 2 to topMenuMoonPhases.
		menuItems.add(strings.getLocalizedString("Data"));
		menuItems.add(strings.getLocalizedString("MoonDays"));
		menuItems.add(strings.getLocalizedString("Phases"));

		populateTable();
	}

	public void populateTable() {
		TableLayout table =  findViewById(R.id.table);
    	LayoutInflater inflater = LayoutInflater.from(this);
    	// Clearing first keeps repeated resumes from stacking duplicate rows.
    	table.removeAllViews();
    	TableRow row;
    	int ixMax=menuItems.size();
    	int pad = (int)appContext.getResources().getDimension(R.dimen.tableRowBorderWidthTop);
    	for (int ix=0; ix<ixMax; ix++) {
    		row =  (TableRow) inflater.inflate(R.layout.table_row_switch, null);

    	    
    	    	RelativeLayout rowLayout = row.findViewById(R.id.rowLayout);
    			// selectTableRow reads this index tag back.
    			rowLayout.setTag(ix);
    			RelativeLayout layout = row.findViewById(R.id.switchLayout);
    			Button switchButton = layout.findViewById(R.id.centerButton);
    			// Switch tag holds {row index, switch state}
    			int[] switchTag = new int[2];
    			switchTag[0]=ix;
    			// A missing preference counts as off, and an index past 2 leaves the state at 0.
    			switch (switchTag[0]) {
    			case 0:	
    				switchTag[1]=(prefs.getBoolean("topMenuMoonData",false))?1:0;
    				break;
    			case 1:
    				switchTag[1]=(prefs.getBoolean("topMenuMoonDays",false))?1:0;
    				break;
    			case 2:
    				switchTag[1]=(prefs.getBoolean("topMenuMoonPhases",false))?1:0;
    				break;
    			}
    			
    			layout.setTag(switchTag);
    			
    			Context context=appContext;
    			View view=layout;
    			if (view == null) view = (RelativeLayout) layout.getParent();
				int[] tag = (int[]) view.getTag();
				if (view != null) {
					Drawable drawable;
					// The knob position comes from the button's left margin. For example, row 1
					// with topMenuMoonDays true has tag {1,1} and gets the on margin and on
					// background; any other state gets the off margin and off background.
					boolean switchOn=(tag[1]==1);
					int marginOn = (int)context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
					int marginOff = (int)context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);
					Button button = view.findViewById(R.id.centerButton);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
					if (switchOn) {
						lp.leftMargin=marginOn;
						drawable = ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on);
					} else {
						lp.leftMargin=marginOff;
						drawable = ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off);
					}
					view.setBackground(drawable);
					button.setLayoutParams(lp);				
				}
    			
    	    	// Set title
    	        TextView title = row.findViewById(R.id.titleTtextView);
    	        title.setText(menuItems.get(ix).toString());

    	        // Display bottom
    	        if (ix==ixMax-1) {
    	        	row.setPadding(0, 0, 0, pad);
    	        }

    		table.addView(row, ix);
    	}

	}
	
	public void selectTableRow( View v ) { 
		// This reads the index tag set in populateTable. The value is only logged, so tapping a
		// row changes nothing.
		int ix = (int) v.getTag();
		if (debug) Log.i("0","selectTableRow"+ix);
	};
	
	public void changeSwitch( View v ) { 
		// v may be the switch's container or a view inside the switch layout. So the layout is
		// looked for below v first, with v's parent as the fallback.
		RelativeLayout switchLayout = v.findViewById(R.id.switchLayout);
		if (switchLayout == null) switchLayout = (RelativeLayout) v.getParent();
		int[] switchTag = (int[]) switchLayout.getTag();
		// Toggles the state inside the same int[] that stays attached as the tag, so the next tap
		// sees the new value.
		if (switchTag[1]==0) {
			switchTag[1]=1;
		} else {
			switchTag[1]=0;
		}
		switchLayout.setTag(switchTag);
		boolean switchOn=(switchTag[1]==1);
		if (debug) Log.i("0","changeSwitch="+switchTag[0]+"->"+switchOn);
		switch (switchTag[0]) {
		case 0:	
			prefsEditor.putBoolean("topMenuMoonData", switchOn);
			break;
		case 1:
			prefsEditor.putBoolean("topMenuMoonDays", switchOn);
			break;
		case 2:
			prefsEditor.putBoolean("topMenuMoonPhases", switchOn);
			break;
		}
		// commit writes synchronously before the animation starts, so the stored value already
		// matches the switch.
		prefsEditor.commit();

		// The animation is driven by the new state, after both the tag and the preference are
		// updated.
		new SwitchAnimator(appContext).animateSwitch(switchLayout,switchOn);

		
	};
    
}
