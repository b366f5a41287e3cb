/*
 * Presents a table of on/off switches, one per astronomical value, and stores each switch in the
 * default shared preferences under a key ending in "Switch". onResume fills rowTitles with 17
 * localized titles and then calls buildRows, which inflates one row per title and draws each
 * switch from its stored boolean. A tap reaches changeSwitch with the switch view. It flips the
 * state held in that view's tag, commits the preference and animates the switch. The row index
 * ties everything together: the same number picks the title, the preference key in both switch
 * statements, and the text tint.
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

public class settingsMoonDataActivity extends AppCompatActivity {

	public LocalizedStrings strings;
	public Context context;
	public SharedPreferences prefs;
	/**
	 * Created in onResume and used by changeSwitch, so a switch can only be written after onResume
	 * has run.
	 */
	public SharedPreferences.Editor prefsEditor;
	/**
	 * A title's position in this list is the row index that both switch statements map to a
	 * preference key. A new title therefore needs a matching case in changeSwitch and in
	 * buildRows.
	 */
	public ArrayList<String> rowTitles;
	public boolean debug = false;
	
@Override
public void onBackPressed() {
	super.onBackPressed();
	// Replaces the default exit animation with a slide to the right when returning to the previous
	// screen.
	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_settings_moon_data);
	
	context = getApplicationContext();
	strings = new LocalizedStrings(context);
	
	androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayShowHomeEnabled(false);
	actionBar.setDisplayShowTitleEnabled(false);
	
	View actionBarView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
	actionBar.setCustomView(actionBarView);
	actionBar.setDisplayShowCustomEnabled(true);
    Toolbar parent =(Toolbar) actionBarView.getParent();//first get parent toolbar of current action bar
    // Zero insets let the custom back view span the toolbar's full width.
    parent.setContentInsetsAbsolute(0,0);
    
	TextView title = actionBarView.findViewById(R.id.titleView);
	title.setText(strings.getLocalizedString("moonInfoTitle"));
	
	View frame = actionBarView.findViewById(R.id.frameBack);
	frame.setOnTouchListener(new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts on the press, not the release. The background fades from the tint color to the nav
		// background over 140 ms while the screen is already closing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			Context myContext = context;
			
			if (v != null) {
				
				ImageView imageBack = v.findViewById(R.id.imageBack);
				imageBack.setAlpha(1f);
				
				View frame = v.findViewById(R.id.frameBack);
			    TransitionDrawable transitionBackground = new TransitionDrawable(new Drawable[]{ContextCompat.getDrawable(myContext, R.color.tintColor), ContextCompat.getDrawable(myContext, R.color.navBackgroundColor)});
			    frame.setBackgroundDrawable(transitionBackground);
			    transitionBackground.startTransition(140);
				}	
			onBackPressed();
			}		
		// Returning false leaves the touch event unconsumed.
		return false;
		}
	});
	}

@Override
public void onPause() {
	super.onPause();
	if (debug) Log.i("0",this.getLocalClassName() + " viewWillDisappear");	  
	}

@Override
public void onResume() {
	super.onResume();
	if (debug) Log.i("0",this.getLocalClassName() + " viewWillAppear");
	
	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	// The editor is kept for changeSwitch, which writes through it.
	prefsEditor = prefs.edit();
	
	rowTitles = new ArrayList<String>();
	rowTitles.add(strings.getLocalizedString("Azimuth"));                   // Azimuth=0
	rowTitles.add(strings.getLocalizedString("Altitude"));                  // Altitude=1
	rowTitles.add(strings.getLocalizedString("Distance"));                  // Distance=2
	rowTitles.add(strings.getLocalizedString("AngularDiameter"));           // AngularDiameter=3
	rowTitles.add(strings.getLocalizedString("EclipticLongitude"));         // EclipticLongitude=4
	rowTitles.add(strings.getLocalizedString("EclipticLatitude"));          // EclipticLatitude=5
	rowTitles.add(strings.getLocalizedString("ObliquityOfTheEcliptic"));   	// ObliquityOfTheEcliptic=6
	rowTitles.add(strings.getLocalizedString("LST"));                       // LST=7
	rowTitles.add(strings.getLocalizedString("RightAscension"));            // RightAscension=8
	rowTitles.add(strings.getLocalizedString("Declination"));               // Declination=9
	
	rowTitles.add(strings.getLocalizedString("Sunrise"));                   // Sunrise=10
	rowTitles.add(strings.getLocalizedString("Sunset"));                    // Sunset=11
	rowTitles.add(strings.getLocalizedString("Daylength"));                 // Daylength=12
	// Rows 13 and 14 reuse the Azimuth and Altitude titles. buildRows gives them the sun color,
	// and the switch statements map them to SunAzimuthSwitch and SunAltitudeSwitch.
	rowTitles.add(strings.getLocalizedString("Azimuth"));                  // Azimuth=13
	rowTitles.add(strings.getLocalizedString("Altitude"));                 // Altitude=14
	rowTitles.add(strings.getLocalizedString("SunDistance"));               // SunDistance=15
	rowTitles.add(strings.getLocalizedString("SunAngularDiameter"));        // SunAngularDiameter=16
																			// Count == 17
	
	buildRows();
	}

/**
 * Toggles one switch. v may be the switch container itself or a view inside it; if no switchLayout
 * is found under v, v's parent is taken as the container. The container's tag is the int[2] set in
 * buildRows: [0] is the row index and [1] is 1 for on or 0 for off. Example: tag {13, 0} becomes
 * {13, 1}, and SunAzimuthSwitch is stored as true.
 */
public void changeSwitch(View v) {
	
	RelativeLayout layout = v.findViewById(R.id.switchLayout);
	if (layout == null) layout = (RelativeLayout)v.getParent();
	
	int switchTag[] = (int[]) layout.getTag();
	if (switchTag[1] == 0) {
		switchTag[1] = 1;}
	else { 
		switchTag[1] = 0;
		}
		
	// The array is changed in place and stored again, so the next tap reads the flipped state.
	layout.setTag(switchTag);
	boolean switchOn = switchTag[1] == 1;
	if (debug) Log.i("0","changeSwitch=" + switchTag[0] + "->" + switchOn);
	
	switch (switchTag[0]) {
		case 0:
			prefsEditor.putBoolean("AzimuthSwitch", switchOn); 
			break;
		case 1:
			prefsEditor.putBoolean("AltitudeSwitch", switchOn); 
			break;
		case 2:
			prefsEditor.putBoolean("DistanceSwitch", switchOn); 
			break;
		case 3:
			prefsEditor.putBoolean("AngularDiameterSwitch", switchOn); 
			break;
		case 4:
			prefsEditor.putBoolean("EclipticLongitudeSwitch", switchOn); 
			break;
		case 5:
			prefsEditor.putBoolean("EclipticLatitudeSwitch", switchOn); 
			break;
		case 6:
			prefsEditor.putBoolean("ObliquityOfTheEclipticSwitch", switchOn); 
			break;	
		case 7:
			prefsEditor.putBoolean("LSTSwitch", switchOn); 
			break;
		case 8:
			prefsEditor.putBoolean("RightAscensionSwitch", switchOn); 
			break;
		case 9:
			prefsEditor.putBoolean("DeclinationSwitch", switchOn); 
			break;
		case 10:
			prefsEditor.putBoolean("SunriseSwitch", switchOn); 
			break;
		case 11:
			prefsEditor.putBoolean("SunsetSwitch", switchOn); 
			break;
		case 12:
			prefsEditor.putBoolean("DaylengthSwitch", switchOn); 
			break;
		case 13:
			prefsEditor.putBoolean("SunAzimuthSwitch", switchOn); 
			break;
		case 14:
			prefsEditor.putBoolean("SunAltitudeSwitch", switchOn); 
			break;
		case 15:
			prefsEditor.putBoolean("SunDistanceSwitch", switchOn); 
			break;	
		case 16:
			prefsEditor.putBoolean("SunAngularDiameterSwitch", switchOn); 
			break;
		}
	
	// commit writes synchronously, so the stored value is current before the animation starts and
	// before buildRows next reads it.
	prefsEditor.commit();
	new SwitchAnimator(context).animateSwitch(layout, switchOn);
	
	}
  
/**
 * Clears the table first, so running on every onResume does not duplicate rows and always reflects
 * current preferences. Each row carries two tags: an Integer row index on rowLayout, read by
 * selectTableRow, and the int[2] switch state on switchLayout, read by changeSwitch. A preference
 * that was never set counts as off.
 */
public void buildRows() { 	
    TableLayout table = findViewById(R.id.table);
    LayoutInflater inflater = LayoutInflater.from(this);
    table.removeAllViews();
    
    int count = rowTitles.size();
    for (int i=0; i < count; i++) {
        TableRow row = (TableRow) inflater.inflate(R.layout.table_row_switch, null);
        RelativeLayout layout = row.findViewById(R.id.rowLayout);
		layout.setTag(i);
		layout = row.findViewById(R.id.switchLayout);
		Button centerButton = layout.findViewById(R.id.centerButton);
		int switchTag[] = new int[2];
		switchTag[0]=i;
		switch (switchTag[0]) {
		case 0:
			switchTag[1] = prefs.getBoolean("AzimuthSwitch", false) ? 1 : 0;
			break;
		case 1:
			switchTag[1] = prefs.getBoolean("AltitudeSwitch", false) ? 1 : 0;
			break;
		case 2:
			switchTag[1] = prefs.getBoolean("DistanceSwitch", false) ? 1 : 0;
			break;
		case 3:
			switchTag[1] = prefs.getBoolean("AngularDiameterSwitch", false) ? 1 : 0;
			break;
		case 4:
			switchTag[1] = prefs.getBoolean("EclipticLongitudeSwitch", false) ? 1 : 0;
			break;
		case 5:
			switchTag[1] = prefs.getBoolean("EclipticLatitudeSwitch", false) ? 1 : 0;
			break;
		case 6:
			switchTag[1] = prefs.getBoolean("ObliquityOfTheEclipticSwitch", false) ? 1 : 0;
			break;	
		case 7:
			switchTag[1] = prefs.getBoolean("LSTSwitch", false) ? 1 : 0;
			break;
		case 8:
			switchTag[1] = prefs.getBoolean("RightAscensionSwitch", false) ? 1 : 0;
			break;
		case 9:
			switchTag[1] = prefs.getBoolean("DeclinationSwitch", false) ? 1 : 0;
			break;
		case 10:
			switchTag[1] = prefs.getBoolean("SunriseSwitch", false) ? 1 : 0;
			break;
		case 11:
			switchTag[1] = prefs.getBoolean("SunsetSwitch", false) ? 1 : 0;
			break;
		case 12:
			switchTag[1] = prefs.getBoolean("DaylengthSwitch", false) ? 1 : 0;
			break;
		case 13:
			switchTag[1] = prefs.getBoolean("SunAzimuthSwitch", false) ? 1 : 0;
			break;
		case 14:
			switchTag[1] = prefs.getBoolean("SunAltitudeSwitch", false) ? 1 : 0;
			break;
		case 15:
			switchTag[1] = prefs.getBoolean("SunDistanceSwitch", false) ? 1 : 0;
			break;	
		case 16:
			switchTag[1] = prefs.getBoolean("SunAngularDiameterSwitch", false) ? 1 : 0;
			break;
		}
		
			// The tag must be set before the state check below, which reads it back from the view.
			layout.setTag(switchTag);	
			
			View myView = null;
			Context myContext = context;
			if (myView == null) myView = layout;
			if (layout != null) {
				boolean switchOn;
				if (((int[]) myView.getTag())[1] == 1) switchOn = true;
				else switchOn = false;
			
				// The switch is drawn in its final position without animation. Only the center
				// button's left margin and the container background differ between on and off.
				int marginOn = (int) myContext.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
				int marginOff = (int) myContext.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);
					
				Button button = layout.findViewById(R.id.centerButton);
				      
				ViewGroup.MarginLayoutParams centerButtonLayoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
				int drawableID;	
				
				if (switchOn) {
					centerButtonLayoutParams.leftMargin = marginOn;
					drawableID = R.drawable.switch_layout_corners_on;
					} else {
					centerButtonLayoutParams.leftMargin = marginOff;
					drawableID = R.drawable.switch_layout_corners_off;
					}
				layout.setBackground(ContextCompat.getDrawable(myContext, drawableID));
		      
				// Reassigning the layout params makes the button apply the changed margin.
				button.setLayoutParams(centerButtonLayoutParams);
				}
		TextView title = row.findViewById(R.id.titleTtextView);
		title.setText(rowTitles.get(i).toString());
		// Rows 10 to 16 are the sun values and get the lighter sun color.
		if (i > 9) title.setTextColor(ContextCompat.getColor(context, R.color.sunColorLight));
		
		// Only the last row gets bottom padding, sized by the row border width dimension.
		if (i == (count - 1)) row.setPadding(0,0,0,(int) context.getResources().getDimension(R.dimen.tableRowBorderWidthTop));
		table.addView(row, i);	
    	}
	}
	
/**
 * Receives the row view whose tag buildRows set to the row index as an Integer. It only logs that
 * index, and only when debug is true.
 */
public void selectTableRow(View v) {
	
	int tableRow = (int) v.getTag();
	
	if (debug) Log.i("0","selectTableRow" + tableRow);
	
	}
}
