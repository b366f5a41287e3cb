/*
 * Lets the user choose a UTC offset from a wheel. Its first entry stands for the device's local
 * zone, and the others are whole hours from -11 to +12. onResume builds zoneLabels and calls
 * setupPicker, which binds the labels through a formatter, recolors the wheel through reflection
 * and selects the stored offset. Each wheel change goes to onValueChange. For entry 0 it clears
 * the override; otherwise it stores the index minus 12 through DateTimeHelper.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;

import androidx.core.content.ContextCompat;

public class settingsTimeZoneActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener {

	public LocalizedStrings strings;
	public Context context;
	public SharedPreferences prefs;
	public DateTimeHelper timeZones;
	/**
	 * Index 0 is the local label, and index i from 1 to 24 labels offset i - 12, for 25 entries in
	 * all.
	 */
	public ArrayList<String> zoneLabels;
    public NumberPicker picker;
    /**
     * Local offset in hours. setupPicker compares the stored offset with it to decide whether
     * entry 0 is selected.
     */
    public float defaultOffset;
	public boolean debug = false;
	
@Override
public void onBackPressed() {
	super.onBackPressed();
	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_settings_time_zone);
	
	context = getApplicationContext();
	strings = new LocalizedStrings(context);
	timeZones = new DateTimeHelper(context);
	
	androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayShowHomeEnabled(false);
	actionBar.setDisplayShowTitleEnabled(false);
	
	View actionBarView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
	actionBar.setCustomView(actionBarView);
	actionBar.setDisplayShowCustomEnabled(true);
    Toolbar parent =(Toolbar) actionBarView.getParent();//first get parent toolbar of current action bar
    parent.setContentInsetsAbsolute(0,0);
    
	TextView title = actionBarView.findViewById(R.id.titleView);
	title.setText(strings.getLocalizedString("TimeZone"));
	
	View frame = actionBarView.findViewById(R.id.frameBack);
	frame.setOnTouchListener(new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
	
	zoneLabels = new ArrayList<String>();
	defaultOffset = timeZones.getLocalOffsetHours();
	zoneLabels.add(String.format("Local: %s", timeZones.formatUtcOffset(defaultOffset)));
	// Runs 24 times, for -11 through 12, so a label's index equals its offset plus 12.
	for (float offsetHours = -11f; offsetHours <= 12f; offsetHours++) {
		zoneLabels.add(timeZones.formatUtcOffset(offsetHours));
		}

	picker = findViewById(R.id.pickerTimeZone);
	setupPicker();
	
	}
	
@Override
public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	// Example: newVal 1 stores -11, and newVal 24 stores 12.
	if (newVal == 0) timeZones.clearTimeZoneOverride();
	else timeZones.setTimeZoneOffset(newVal - 12);	
	}

public void setupPicker() {	
	
	int borderColorID = R.color.tintColor;

	picker.setMinValue(0);
	// With 25 labels the wheel spans 0 to 24 and does not wrap around.
	picker.setMaxValue(zoneLabels.size() - 1);
	picker.setWrapSelectorWheel(false);
	picker.setFormatter(new NumberPicker.Formatter() {
		@Override
		public String format(int index) {
			return zoneLabels.get(index);
			}
		});

	//Using reflection, color the private selector wheel paint and the picker's input text
	final int count = picker.getChildCount();
	// Reflection reads NumberPicker's private mSelectorWheelPaint. If the field is absent or
	// cannot be accessed, a warning is logged and the default color stays.
	for(int i = 0; i < count; i++){
		final View child = picker.getChildAt(i);
	    if(child instanceof EditText){
	        // Hidden so the wheel draws the formatted label in the middle; the input text would
	        // show it filtered to nothing.
	        child.setVisibility(View.INVISIBLE);
	        try{
	            Field selectorWheelPaintField = picker.getClass()
	            .getDeclaredField("mSelectorWheelPaint");
	            selectorWheelPaintField.setAccessible(true);
	            ((Paint)selectorWheelPaintField.get(picker)).setColor(ContextCompat.getColor(context, R.color.titleColor));
	            ((EditText) child).setTextColor(ContextCompat.getColor(context, R.color.titleColor));
	            picker.invalidate();
	            }
	        catch(NoSuchFieldException e){
	            Log.w("setNumberPickerTextColor", e);
	            }
	        catch(IllegalAccessException e){
	            Log.w("setNumberPickerTextColor", e);
	            }
	        catch(IllegalArgumentException e){
	            Log.w("setNumberPickerTextColor", e);
	            }
	    	}
		}
	
	//Set the color of the "WheelIndicators" (the lines above and below the wheel that indicates the selected value)
	int borderColor = ContextCompat.getColor(context, borderColorID);
	// Searches the declared fields for mSelectionDivider and replaces it with a solid drawable in
	// the tint color. The loop stops at the first match; if none is found, the dividers keep their
	// default look.
	Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	for (Field pickerField : pickerFields) {
	    if (pickerField.getName().equals("mSelectionDivider")) {
	        pickerField.setAccessible(true);
	        try {
	            pickerField.set(picker, new ColorDrawable(borderColor));
	            } 
	        catch (IllegalArgumentException e) { e.printStackTrace(); } 
	        catch (Resources.NotFoundException e) { e.printStackTrace(); } 
	        catch (IllegalAccessException e) { e.printStackTrace(); 
	        	}
	        break;
	    	}
		}

	picker.setOnValueChangedListener(this);
	// With no displayed values, the formatter remains the source of each label.
	picker.setDisplayedValues(null);
	// Blocking descendant focus keeps the hidden text field from taking focus or opening a
	// keyboard.
	picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);		
	
	float offset = timeZones.getTimeZoneOffset();
	// A stored offset equal to the local one selects entry 0. Otherwise the cast truncates toward
	// zero; for example, 5.5 gives index 17, the entry for offset 5.
	int index = (offset == defaultOffset) ? 0 : (int) offset + 12;
	picker.setValue(index);
	
	} 

}
