/*
 * Shows one month of dates as a seven-column grid in one of three modes chosen by segment: moon
 * phase images with new and full moon times (0), the moon's zodiac sign (1), or moon day numbers
 * (2). onCreate wires the toolbar and helpers and restores selectedDate from shared preferences,
 * and onResume sizes the cells and starts the first load. Every reload goes through
 * startLoadAnimation, which spins the loading circle and posts populateCalendar. populateCalendar
 * builds the days list, computes per-cell data on a background thread, then hands the results to
 * fillCalendarGrid on the UI thread. nextMonth and prevMonth save selectedDate back to
 * preferences, and tapping a cell opens MoonInfoActivity for that day.
 */
package rich.moonphasecalender.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.moon.ui.LoadingCircle;
import app.moon.ui.LoadingCircleLayoutListener;
import app.moon.ui.LocalizedStrings;
import app.moon.ui.DateTimeHelper;
import app.moon.ui.MoonImageRenderer;
import app.moon.ui.MoonCalculator;

import settings.AppState;

import androidx.core.content.ContextCompat;

/**
 * Also serves as the date picker's listener, so the chosen month and year arrive in onDateSet.
 */
public class calendarActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
	/**
	 * Holds one inflated TableRow per week; fillCalendarGrid clears and refills it on each load.
	 */
	public TableLayout table;
	public TextView dayWeek1Label;
	public TextView dayWeek2Label;
	public TextView dayWeek3Label;
	public TextView dayWeek4Label;
	public TextView dayWeek5Label;
	public TextView dayWeek6Label;
	public TextView dayWeek7Label;
	public TextView monthYearLabel;

	/**
	 * Kept in a field so onDateSet can hide the dialog it came from.
	 */
	public DatePickerDialog datePickerDialog;

	/**
	 * Today's midnight plus two hours, compared by day, month and year to mark today's cell.
	 */
	public Date todayDate;
	/**
	 * Anchor of the grid: populateCalendar counts cell offsets from it, and saveSelectedDay stores
	 * it as milliseconds.
	 */
	public Date selectedDate;
	/**
	 * Index into days of the tapped cell, taken from that cell's tag.
	 */
	public int selectedIndex;
	/**
	 * Dates of all grid cells in row-major order; populateCalendar assigns a new list each time,
	 * which lets a finished worker detect by identity that its results are stale.
	 */
	public ArrayList<Date> days;
	/**
	 * Per-cell moon ImageViews rendered by the worker in segment 0; fillCalendarGrid copies their
	 * drawables and then sets this to null.
	 */
	public ArrayList<ImageView> moonImages;
	/**
	 * Zodiac sign numbers per cell from the worker in segment 1; nulled after each fill.
	 */
	public ArrayList<Integer> zodiacSigns;
	/**
	 * Moon day numbers per cell from the worker in segment 2; unlike the other worker lists it is
	 * not nulled after a fill.
	 */
	public ArrayList<ArrayList<Integer>> moonDaysPerCell;
	/**
	 * Zodiac icon views per cell from the worker in segment 1; nulled after each fill.
	 */
	public ArrayList<ImageView> zodiacImages;

	/**
	 * Display mode: 0 moon phases, 1 zodiac signs, 2 moon days. Written on the UI thread and read
	 * by the worker thread when it starts.
	 */
	public int segment;
	public ImageButton phaseButton;
	public ImageButton zodiacButton;

	public ImageView animationView;
	/**
	 * Set on the first onResume, so later resumes, such as returning from MoonInfoActivity, do not
	 * reload the grid.
	 */
	public boolean started;

	/**
	 * Created with the activity on the main thread, so updateRunnable runs there.
	 */
	public Handler handler = new Handler();
	public SharedPreferences.Editor prefsEditor = null;
	public SharedPreferences prefs = null;
	public LocalizedStrings strings;
	public DateTimeHelper dateHelper;
	public MoonCalculator moonCalc;
	public MoonImageRenderer moonImageRenderer;
	public LoadingCircle loadingCircle;
	/**
	 * Application context, used for preferences, the helpers, colours and the ImageViews the
	 * worker creates.
	 */
	public Context context;
	/**
	 * Display density from MainActivity; turns the 45, 38 and 30 unit sizes into pixels.
	 */
	public float scale;
	public float screenWidth;
	public float screenHeight;
	/**
	 * Not assigned in this file, so it stays 0 and cellWidth is one seventh of screenWidth.
	 */
	public float cellSpacing;
	public float cellWidth;
	public float rowHeight;
	public AlphaAnimation fadeInAnimation;
	public AlphaAnimation fadeOutAnimation;
	/**
	 * Holds only fadeInAnimation (opacity 0.2 to 1 over 300 ms) and is shared by the table and the
	 * segment buttons.
	 */
	public AnimationSet transitionSet;

	/**
	 * When true, several methods log their own name through an anonymous class's enclosing method.
	 */
	public boolean debug = false;
	/**
	 * Lowest year for which prevMonth saves and reloads.
	 */
	public int minYear = 1;

	public Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			populateCalendar();
		}
	};

	/**
	 * Opens a month and year picker set to selectedDate; the day spinner is hidden through the
	 * platform's "day" view id, and the dialog is shown only when that view is found.
	 */
	public void openDatePicker(View view) {
		if (debug) Log.i("0", new Object() {}.getClass().getEnclosingMethod().getName());

		Calendar calendar = dateHelper.newCalendar();
		calendar.setTimeInMillis(selectedDate.getTime());

		datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this,
				calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));

		DatePicker datePicker = datePickerDialog.getDatePicker();
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View dayPicker = datePicker.findViewById(dayId);
		if (dayPicker != null) {
			dayPicker.setVisibility(View.GONE);

			// The minimum date keeps today's day of month and time but moves to month index 1
			// (February) of year 1; the picker refuses earlier dates.
			Calendar minDateCal = dateHelper.newCalendar();
			minDateCal.setTimeInMillis(new Date().getTime());
			minDateCal.set(calendar.MONTH, 1);
			minDateCal.set(calendar.YEAR, 1);
			datePicker.setMinDate(minDateCal.getTime().getTime());

			datePickerDialog.show();
		}
	}

	public void populateCalendar() {
		updateMonthTitle();
		Calendar calendar = dateHelper.newCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		// A Sunday week start from the helper's calendar puts DayWeek7 in the first column; any
		// other start is treated as Monday.
		int firstDay = calendar.getFirstDayOfWeek();
		if (firstDay == Calendar.SUNDAY) {
			dayWeek1Label.setText(strings.getLocalizedString("DayWeek7"));
			dayWeek2Label.setText(strings.getLocalizedString("DayWeek1"));
			dayWeek3Label.setText(strings.getLocalizedString("DayWeek2"));
			dayWeek4Label.setText(strings.getLocalizedString("DayWeek3"));
			dayWeek5Label.setText(strings.getLocalizedString("DayWeek4"));
			dayWeek6Label.setText(strings.getLocalizedString("DayWeek5"));
			dayWeek7Label.setText(strings.getLocalizedString("DayWeek6"));

		} else {
			firstDay = Calendar.MONDAY;
			dayWeek1Label.setText(strings.getLocalizedString("DayWeek1"));
			dayWeek2Label.setText(strings.getLocalizedString("DayWeek2"));
			dayWeek3Label.setText(strings.getLocalizedString("DayWeek3"));
			dayWeek4Label.setText(strings.getLocalizedString("DayWeek4"));
			dayWeek5Label.setText(strings.getLocalizedString("DayWeek5"));
			dayWeek6Label.setText(strings.getLocalizedString("DayWeek6"));
			dayWeek7Label.setText(strings.getLocalizedString("DayWeek7"));
		}

		// Both values come from selectedDate, so the offsets below put the first cell on the week
		// start when selectedDate is the month's first day.
		int monthDaysNumber = dateHelper.getMaxDayOfMonth(selectedDate);
		int firstDayOfWeek = dateHelper.getDayOfWeek(selectedDate);
		int firstIndex = 0;
		int lastIndex = 0;

		// With Calendar's numbering (Sunday 1, Monday 2 through Saturday 7), a month starting on
		// Wednesday (4) in a Monday week gives 2 - 4 = -2, so the grid begins two days before the
		// 1st.
		if (firstDay == Calendar.SUNDAY) {
			firstIndex = firstDay - firstDayOfWeek;
		} else {
			firstIndex = firstDay - firstDayOfWeek;
		}
		lastIndex = firstIndex + monthDaysNumber;
		// With Monday weeks a month starting on Sunday gives 2 - 1 = 1, which would skip the 1st;
		// moving back seven gives -6, so that Sunday sits in the last column of the first row.
		if (firstDay == Calendar.MONDAY && dateHelper.getDayOfWeek(selectedDate) == Calendar.SUNDAY) {
			firstIndex = firstIndex - 7;
		}
		// The checks below round the cell count up to whole weeks: a 28-day month starting
		// mid-week (firstIndex below 0) gets 35 cells, and one starting on the week start keeps
		// lastIndex 28, four rows.
		if (monthDaysNumber == 28 && monthDaysNumber - firstIndex > 28) {
			lastIndex = firstIndex + 5 * 7;
		}
		// Example: a 31-day month with firstIndex -2 needs 33 cells, 33 <= 35, so lastIndex = -2 +
		// 35 = 33, giving 35 cells in five rows.
		if (monthDaysNumber > 28 && monthDaysNumber - firstIndex <= 5 * 7) {
			lastIndex = firstIndex + 5 * 7;
		}
		// Example: a 31-day month with firstIndex -6 needs 37 cells, between 35 and 42, so
		// lastIndex = -6 + 42 = 36, giving 42 cells in six rows.
		if (monthDaysNumber - firstIndex > 5 * 7 && monthDaysNumber - firstIndex < 6 * 7) {
			lastIndex = firstIndex + 6 * 7;
		}

		days = new ArrayList<Date>();
		for (int i = firstIndex; i < lastIndex; i++) {
			// Each cell is selectedDate offset by i times 86,400 seconds; at i = -2 that is two
			// days earlier at the same clock time.
			days.add(dateHelper.addSeconds(selectedDate, i * 86400.0));
		}

		// segment is read when the thread runs. The worker fills lists of its own for these days
		// and hands them over through the fields that fillCalendarGrid reads.
		final ArrayList<Date> workerDays = days;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ImageView> workerMoonImages = new ArrayList<>();
				final ArrayList<ImageView> workerZodiacImages = new ArrayList<>();
				final ArrayList<Integer> workerZodiacSigns = new ArrayList<>();
				final ArrayList<ArrayList<Integer>> workerMoonDays = new ArrayList<>();
				// Phase images are 45 units times scale, with elongation taken at the day's noon
				// and the limb angle at the cell's own time.
				if (segment == 0) {
					int imageWidth = (int)(45 * scale);
					boolean limbAngleEnable = prefs.getBoolean("limbAngleEnable", false);

					for (int i = 0; i < workerDays.size(); i++) {
						if (workerDays.size() > i) {
							Date cellDate = workerDays.get(i);
							double elongation = moonCalc.getMoonElongation(dateHelper.addSeconds(cellDate, 43200.0));
							// The position map holds boxed Doubles, so "chiZ" is unboxed on
							// assignment.
							double limb = moonCalc.computeMoonPositions(cellDate).get("chiZ");

							// The renderer takes every option as a string; redMoon is false here.
							Map<String,String> options = new HashMap<String,String>();
							options.put("width", Integer.toString(imageWidth));
							options.put("phaseAngle", Double.toString(elongation));
							options.put("limbAngle", Double.toString(limb));
							options.put("redMoon", Boolean.toString(false));
							options.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

							// The rendered view only carries a drawable; fillCalendarGrid copies
							// that drawable into the real cell.
							ImageView moonView = new ImageView(context);
							moonImageRenderer.renderMoon(options, moonView);

							workerMoonImages.add(moonView);
						}
					}
				}

				if (segment == 1) {
					for (int i = 0; i < workerDays.size(); i++) {
						// The sign arrives as a boxed Double, and intValue truncates it to a whole
						// number.
						int moonSign = moonCalc.computeMoonPositions(workerDays.get(i)).get("moonSignNumber").intValue();
						workerZodiacSigns.add(moonSign);

						// Icons are sized 45 units square here; fillCalendarGrid resizes the
						// cell's own image view and only borrows the drawable.
						ImageView signView = new ImageView(context);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.width = (int)(45 * scale);
						layoutParams.height = (int)(45 * scale);
						signView.setLayoutParams(layoutParams);
						moonImageRenderer.setZodiacIcon(moonSign, signView);
						workerZodiacImages.add(signView);
					}
				}

				// The moon-day table is built for each cell's own date, as moon details builds it.
				if (segment == 2) {
					for (int i = 0; i < workerDays.size(); i++) {
						ArrayList<Integer> moonDays = new ArrayList<>();
						Date cellDate = workerDays.get(i);

						Map<String, String> moonDay = moonCalc.buildMoonDays(cellDate, null);
						if (moonDay.get("daysArray") != null) {
							// The first and last characters are dropped and the rest is split on
							// commas, so "[12, 13]" gives 12 and 13, and "[]" gives an empty list
							// because blank entries are skipped; a value shorter than two
							// characters throws in substring.
							String daysText = moonDay.get("daysArray");
							daysText = daysText.substring(1, daysText.length() - 1);

							for (String value : daysText.split(",")) {
								if (value.trim().length() > 0) {
									moonDays.add(Integer.valueOf(value.trim()));
								}
							}
						}
						// One list is added per cell even when daysArray is missing, which keeps
						// indexes aligned with workerDays.
						workerMoonDays.add(moonDays);
					}
				}

				// Views may only be touched on the UI thread: stop the spinner, fade the table in,
				// then rebuild it. A worker whose days a later rebuild replaced leaves that to the
				// later worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (workerDays != days) {
							return;
						}
						// The fields are replaced before fillCalendarGrid, which reads them by
						// cell index.
						moonImages = workerMoonImages;
						zodiacImages = workerZodiacImages;
						zodiacSigns = workerZodiacSigns;
						moonDaysPerCell = workerMoonDays;
						loadingCircle.stop();
						table.setAnimation(transitionSet);
						fillCalendarGrid();
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the spinner unless it has no view or is already spinning, then schedules
	 * populateCalendar 20 ms later in every case; rapid calls each schedule a rebuild, and only
	 * the newest days list is drawn.
	 */
	public void startLoadAnimation() {
		LoadingCircle animator = loadingCircle;
		ImageView circleView = animator.imageView;
		if (circleView != null && !animator.spinning) {
			animator.rotation = 0f;
			// The circle bitmap is made on a later layout pass, so the listener is added only
			// while no bitmap exists.
			if (animator.circleBitmap == null) {
				circleView.getViewTreeObserver().addOnGlobalLayoutListener(new LoadingCircleLayoutListener(animator));
			}
			animator.spinning = true;
			// Fades the spinner in over one frame delay, 20 ms as set in onCreate, before the
			// first rotation step.
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(animator.frameDelay);
			animator.imageView.setAlpha(1f);
			animator.imageView.startAnimation(animation);
			animator.handler.postDelayed(animator.rotateTask, animator.frameDelay);
		}
		handler.postDelayed(updateRunnable, 20);
	}

	/**
	 * Stores selectedDate as a millisecond string that onCreate parses back with Long.parseLong;
	 * commit writes synchronously.
	 */
	public void saveSelectedDay() {
		prefsEditor.putString("selectedDayMonth", String.valueOf(selectedDate.getTime()));
		prefsEditor.commit();
	}

	/**
	 * Does nothing when selectedIndex is outside days.
	 */
	public void startMoonInfoActivity() {
		if (debug) Log.i("0", "selectMoonCell" + selectedIndex);

		if (days.size() > selectedIndex) {
			Date cellDate = days.get(selectedIndex);
			// Sends the cell's day at noon (midnight plus 43,200 seconds) as milliseconds in the
			// "currentDay" extra.
			cellDate = dateHelper.addSeconds(dateHelper.toMidnight(cellDate), 43200.0);
			// open moon info after click on day in calendar
			Intent intent = new Intent(this, MoonInfoActivity.class);
			intent.putExtra("currentDay", String.valueOf(cellDate.getTime()));
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * phaseButton and zodiacButton exist only when segment is not 2, so this must not run in
	 * moon-days mode; it dims the inactive button to 40% opacity.
	 */
	public void updateSegmentButtons() {
		phaseButton.setAnimation(transitionSet);
		zodiacButton.setAnimation(transitionSet);

		if (segment == 1) { // Zodiac segment
			phaseButton .setAlpha(.4f);
			zodiacButton.setAlpha(1f);
		} else {
			phaseButton .setAlpha(1f);
			zodiacButton.setAlpha(.4f);
		}

	}

	/**
	 * Looks up the key "month_" plus getMonth's number, such as month_3, and appends a space and
	 * the year.
	 */
	public void updateMonthTitle() {
		String monthName = String.format("month_%d", dateHelper.getMonth(selectedDate));
		monthName = String.format("%s %d", strings.getLocalizedString(monthName), dateHelper.getYear(selectedDate));
		monthYearLabel.setText(monthName);
	}

	/**
	 * Does nothing when phase mode is already active; otherwise restyles the buttons and reloads
	 * the grid.
	 */
	public void selectPhaseSegment() {
		if (debug) Log.i("0", new Object() {}.getClass().getEnclosingMethod().getName());

		if (segment != 0) {
			segment = 0;
			updateSegmentButtons();
			startLoadAnimation();
		}
	}

	/**
	 * Same as selectPhaseSegment for the zodiac mode.
	 */
	public void selectZodiacSegment() {
		if (debug) Log.i("0", new Object() {}.getClass().getEnclosingMethod().getName());

		if (segment != 1) {
			segment = 1;
			updateSegmentButtons();
			startLoadAnimation();
		}
	}

	/**
	 * Adds the slide-out animation after the normal back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		
		if (AppState.changed) AppState.changed = false;
		
		context = getApplicationContext();
		
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View navBackView = inflater.inflate(R.layout.nav_back, null);
		actionBar.setCustomView(navBackView);
		actionBar.setDisplayShowCustomEnabled(true);
		// After actionBar.setCustomView(navBackView), the custom view's parent is the Toolbar.
		Toolbar parent = (Toolbar)navBackView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		TextView textTitle = navBackView.findViewById(R.id.titleView);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		strings = new LocalizedStrings(context);
		moonCalc = new MoonCalculator(context);
		moonImageRenderer = new MoonImageRenderer(context);
		dateHelper = new DateTimeHelper(context);

		// The launching intent must carry extras, since bundle is used without a null check; a
		// missing selectedSegment key means phase mode.
		Bundle bundle = getIntent().getExtras();
		segment = bundle.getInt("selectedSegment", 0);

		// In moon-days mode the segment buttons are neither looked up nor wired, so both fields
		// stay null.
		if (segment != 2) {
			phaseButton = navBackView.findViewById(R.id.imageButtonNext1);
			phaseButton.setImageResource(R.drawable.phase3x);
			phaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhaseSegment();
				}
			});

			zodiacButton = navBackView.findViewById(R.id.imageButtonNext0);
			zodiacButton.setImageResource(R.drawable.zodiac3x);
			zodiacButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectZodiacSegment();
				}
			});
			updateSegmentButtons();
		}
		
		textTitle.setText(strings.getLocalizedString("calendarTitle"));
		if (segment == 2) {
			textTitle.setText(strings.getLocalizedString("MoonDays"));
		}

		animationView = findViewById(R.id.imageViewAnimation);
		loadingCircle = new LoadingCircle(animationView);
		// The spinner advances every 20 ms, and startLoadAnimation also uses this value as its
		// fade-in length.
		loadingCircle.frameDelay = 20;
		
		fadeInAnimation = new AlphaAnimation(.2f, 1f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(300);

		
		fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setStartOffset(100);    
		fadeOutAnimation.setDuration(300);

		// false keeps each animation's own interpolator, so the fade stays decelerating.
		transitionSet = new AnimationSet(false);
		transitionSet.addAnimation(fadeInAnimation);
		
		final View backFrame = navBackView.findViewById(R.id.frameBack);		
		// On touch down: stop the spinner, crossfade the back frame from tint to nav background
		// over 140 ms, then go back; returning false leaves the event unconsumed.
		backFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LoadingCircle anim = loadingCircle;
					if (anim != null) anim.stop();
					
					Context context = calendarActivity.this.context;

					if (view != null) {
						ImageView image = view.findViewById(R.id.imageBack);
						image.setAlpha(1f);
						View frame = view.findViewById(R.id.frameBack);

						Drawable[] layers = new Drawable[2];
						layers[0] = ContextCompat.getDrawable(context, R.color.tintColor);
						layers[1] = ContextCompat.getDrawable(context, R.color.navBackgroundColor);						
						TransitionDrawable crossfader = new TransitionDrawable(layers);

						frame.setBackgroundDrawable(crossfader);
						crossfader.startTransition(140);
					}
					onBackPressed();
				}
				return false;
			}
		});

		
		monthYearLabel = findViewById(R.id.textViewThisMonthYear);
		dayWeek1Label = findViewById(R.id.textViewDW1);
		dayWeek2Label = findViewById(R.id.textViewDW2);
		dayWeek3Label = findViewById(R.id.textViewDW3);
		dayWeek4Label = findViewById(R.id.textViewDW4);
		dayWeek5Label = findViewById(R.id.textViewDW5);
		dayWeek6Label = findViewById(R.id.textViewDW6);
		dayWeek7Label = findViewById(R.id.textViewDW7);
		table = findViewById(R.id.table);

		// todayDate is two hours past midnight; selectedDate starts at the first of today's month
		// and is replaced by the saved millisecond value when one exists.
		todayDate = dateHelper.addSeconds(dateHelper.toMidnight(new Date()), 7200.0);
		selectedDate = dateHelper.firstOfMonth(todayDate);
		String selectedDayMonth = prefs.getString("selectedDayMonth", null);
		if (selectedDayMonth != null) {
			selectedDate = new Date(Long.parseLong(prefs.getString("selectedDayMonth", "")));
		}
	}

	/**
	 * Rebuilds the date from the picker on top of selectedDate's time of day. This method does not
	 * persist the date. Only nextMonth and prevMonth do.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Log.i("0", "onDateSet month=" + month + " year=" + year);
		datePickerDialog.hide();

		Calendar calendar = dateHelper.newCalendar();
		calendar.setTimeInMillis(selectedDate.getTime());
		// Calendar applies the three set calls together when getTime recomputes, so their order
		// does not change the result.
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);

		selectedDate = calendar.getTime();
		startLoadAnimation();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (debug) Log.i("0", getLocalClassName() + " viewWillDisappear");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (debug) Log.i("0", getLocalClassName() + " viewWillAppear");

		// Sizes come from MainActivity's static fields; with density 3 and screen height 2000,
		// rowHeight is max(243, 250) = 250 pixels.
		screenWidth = MainActivity.screenWidth;
		screenHeight = MainActivity.screenHeight;
		scale = MainActivity.density;
		cellWidth = (screenWidth - cellSpacing * 8) / 7;
		rowHeight = Math.max(81f * scale, screenHeight / 8f);

		if (!started) {
			started = true;
			startLoadAnimation();
		}
	}

	/**
	 * The tag is the cell's index into days, set by fillCalendarGrid; a tag that is not an Integer
	 * throws ClassCastException.
	 */
	public void openMoonInfo(View view) {
		selectedIndex = (Integer)view.getTag();
		startMoonInfoActivity();
	}

	/**
	 * Click handler that only forwards to nextMonth.
	 */
	public void rewardNextMonth(View view) {
		nextMonth();
	}

	/**
	 * Click handler that only forwards to prevMonth.
	 */
	public void rewardPrevMonth(View view) {
		prevMonth();
	}

	public void nextMonth() {
		if (debug) Log.i("0", new Object() {}.getClass().getEnclosingMethod().getName());
		// The new month is saved before the reload, so it is restored on the next onCreate.
		selectedDate = dateHelper.addMonths(selectedDate, 1);
		saveSelectedDay();
		startLoadAnimation();
	}

	public void prevMonth() {
		if (debug) Log.i("0", new Object() {}.getClass().getEnclosingMethod().getName());
		selectedDate = dateHelper.addMonths(selectedDate, -1);
		// selectedDate has already moved. It is saved and reloaded only when its year is at least
		// minYear.
		if (dateHelper.getYear(selectedDate) >= minYear) {
			saveSelectedDay();
			Log.i("0", "prevMonth() selectedDayMonth = " + selectedDate);
			startLoadAnimation();
		}
	}

	/**
	 * Inflates one row per seven days and fills each cell from days and the worker's lists,
	 * computing phase and zodiac data on the UI thread when a list is missing or too short.
	 */
	public void fillCalendarGrid() {
			
		LayoutInflater inflater = LayoutInflater.from(this);

			int numRows = 0;

			// iniate rows & cells loop
			table.removeAllViews();
			numRows = days.size() / 7;
			for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {

				TableRow row = (TableRow)inflater.inflate(R.layout.table_row_calendar, null);
				LinearLayout contentLayout = row.findViewById(R.id.contentLayout);
				contentLayout.setTag(rowIndex);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
				layoutParams.height = (int)(rowHeight);
				contentLayout.setLayoutParams(layoutParams);

				for (int cellIndex = 0; cellIndex < contentLayout.getChildCount(); cellIndex++) {
					// index = rowIndex * 7 + cellIndex relies on each inflated row holding exactly
					// seven cells; row 2, cell 3 is days index 17.
					LinearLayout cell = (LinearLayout)contentLayout.getChildAt(cellIndex);

					TextView textViewDay = cell.findViewById(R.id.textViewDay);
					ImageView imageViewMoon = cell.findViewById(R.id.imageViewMoon);
					TextView textViewMoonInfo = cell.findViewById(R.id.textViewMoonInfo);
					TextView textViewSignName = cell.findViewById(R.id.textViewSignName);
					TextView textViewBottomLine = cell.findViewById(R.id.textViewBottomLine);

					TextView textViewFirstDay = cell.findViewById(R.id.textViewFirstDay);
					TextView textViewNextDay = cell.findViewById(R.id.textViewNextDay);
					TextView textViewThirdDay = cell.findViewById(R.id.textViewThirdDay);

					textViewMoonInfo.setText("");
					textViewSignName.setText("");
					imageViewMoon.setImageResource(0);

					textViewFirstDay.setText("");
					textViewNextDay.setText("");
					textViewThirdDay.setText("");

					int index = rowIndex * 7 + cellIndex;
					// The tag carries the index that openMoonInfo reads back.
					cell.setTag(index);
					Date cellDate = days.get(index);

					// Elongation at the day's noon, used only when the moon is rendered inline
					// below.
					double elongation = moonCalc.getMoonElongation(dateHelper.addSeconds(cellDate, 43200.0));
					// fill days numbers

					textViewDay.setText(String.format("%d", dateHelper.getDayOfMonth(dateHelper.addSeconds(cellDate, 3600.0))));
					// The day number is read an hour after the cell's time, so a timestamp up to
					// an hour before midnight shows the following day.
					textViewDay.setTextColor(ContextCompat.getColor(context, R.color.titleColor));
					textViewMoonInfo.setTextColor(ContextCompat.getColor(context, R.color.redColor));
					textViewMoonInfo.setShadowLayer(0, 0, 0, 0);
					textViewSignName.setTextColor(ContextCompat.getColor(context, R.color.moonColorDark));

					// today date settings
					if (dateHelper.getDayOfMonth(cellDate) == dateHelper.getDayOfMonth(todayDate) && dateHelper.getMonth(cellDate) == dateHelper.getMonth(todayDate) && dateHelper.getYear(cellDate) == dateHelper.getYear(todayDate)) {
						textViewBottomLine.setBackgroundColor(ContextCompat.getColor(context, R.color.redColor));
					} else {
						textViewBottomLine.setBackgroundColor(ContextCompat.getColor(context, R.color.tintColor));
						textViewDay.setTextColor(ContextCompat.getColor(context, R.color.whiteAlpha65));
						textViewDay.setAlpha(.65f);
					}

					// Leading and trailing days from other months are dimmed to 40%.
					if (dateHelper.getMonth(cellDate) != dateHelper.getMonth(selectedDate)) {
						cell.setAlpha(.40f);
					}

					if (segment == 0) { // if Moon Phase Segment
						// New Moon
						if (moonCalc.findTimeAt360(dateHelper.toMidnight(cellDate)) != null) {
							String text = String.format("%s\n%s",
									strings.getLocalizedString("Phase0"),
									dateHelper.formatTime(moonCalc.findTimeAt360(dateHelper.toMidnight(cellDate))));

							textViewMoonInfo.setText(text);
						}

						// Full Moon
						if (moonCalc.findTimeAt180(dateHelper.toMidnight(cellDate)) != null) {
							String text = String.format("%s\n%s",
									strings.getLocalizedString("Phase4"),
									dateHelper.formatTime(moonCalc.findTimeAt180(dateHelper.toMidnight(cellDate))));

							textViewMoonInfo.setText(text);
							textViewMoonInfo.setShadowLayer(2.5f, 1, 1, ContextCompat.getColor(context, R.color.titleColor));
						}

					}
					if (segment == 0) {
						// draw moon
						int lastIndex = moonImages != null ? moonImages.size() : 0;
						if (lastIndex <= index) {
							double limb = moonCalc.computeMoonPositions(cellDate).get("chiZ");
							boolean limbAngleEnable = prefs.getBoolean("limbAngleEnable", false);

							int width = imageViewMoon.getLayoutParams().width;
							Map<String, String> options = new HashMap<String, String>();
							options.put("width", Integer.toString(width));
							options.put("phaseAngle", Double.toString(elongation));
							options.put("limbAngle", Double.toString(limb));
							options.put("redMoon", Boolean.toString(false));
							options.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

							moonImageRenderer.renderMoon(options, imageViewMoon);
						} else {
							if (moonImages.get(index) != null) {
								imageViewMoon.setImageDrawable(moonImages.get(index).getDrawable());
							}
						}
					}
					if (segment == 1) {

						int lastIndex = zodiacImages != null ? zodiacImages.size() : 0;
						if (lastIndex > index) {
							ViewGroup.LayoutParams iconParams = imageViewMoon.getLayoutParams();
							// Icon size is 30 units, or 38 when the ZodiacSign preference is 1;
							// integer division centres it in 45 units with a left margin of (45 -
							// 30) / 2 = 7 or (45 - 38) / 2 = 3 units times scale. The cast needs
							// margin-capable layout params.
							int size = 30;

							int renderOption = prefs.getInt("ZodiacSign", 0);
							if (renderOption == 1) size = 38;

							iconParams.width = (int)(size * scale);
							iconParams.height = (int)(size * scale);
							((ViewGroup.MarginLayoutParams)iconParams).leftMargin = (int)((45 - size) / 2 * scale);
							imageViewMoon.setLayoutParams(iconParams);

							if (zodiacImages.get(index) != null) {
								imageViewMoon.setImageDrawable(zodiacImages.get(index).getDrawable());
							}

							// Sign 0 leaves the name blank.
							if (zodiacSigns.get(index) != 0) {
								textViewSignName.setText(strings.getLocalizedString(String.format("sign%d", zodiacSigns.get(index))));
							}
						} else {
							// This path computes the sign on the UI thread and keeps the view's
							// layout size; unlike the branch above, it shows a name even for sign
							// 0.
							int moonSign = moonCalc.computeMoonPositions(cellDate).get("moonSignNumber").intValue();
							textViewSignName.setText(strings.getLocalizedString(String.format("sign%d", moonSign)));
							moonImageRenderer.setZodiacIcon(moonSign, imageViewMoon);
						}

					}

					if (segment == 2) {
						int lastIndex = moonDaysPerCell != null ? moonDaysPerCell.size() : 0;
						// Without worker data this mode shows no moon days.
						if (lastIndex > index) {
							cell.setBackgroundColor(ContextCompat.getColor(context, R.color.moonDaysCellBackground));
							ArrayList<Integer> moonDays = moonDaysPerCell.get(index);
							// One, two or three numbers split cellWidth at 100%, 50% or 33% each,
							// coloured light, dark, light; other counts show nothing.
							if (moonDays.size() == 1) {
								textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
								textViewFirstDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorLight));

								ViewGroup.LayoutParams firstDayParams = textViewFirstDay.getLayoutParams();
								firstDayParams.width = (int)cellWidth;
								textViewFirstDay.setLayoutParams(firstDayParams);
							}

							if (moonDays.size() == 2) {
								textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
								textViewNextDay.setText(String.format("%d", moonDays.get(1)));
								textViewFirstDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorLight));
								textViewNextDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorDark));

								ViewGroup.LayoutParams firstDayParams = textViewFirstDay.getLayoutParams();
								firstDayParams.width = (int)(cellWidth * .50); //50%
								textViewFirstDay.setLayoutParams(firstDayParams);
								ViewGroup.LayoutParams nextDayParams = textViewNextDay.getLayoutParams();
								nextDayParams.width = (int)(cellWidth * .50); //50%
								textViewNextDay.setLayoutParams(nextDayParams);
							}

							if (moonDays.size() == 3) {
								textViewFirstDay.setText(String.format("%d", moonDays.get(0)));
								textViewNextDay.setText(String.format("%d", moonDays.get(1)));
								textViewThirdDay.setText(String.format("%d", moonDays.get(2)));
								textViewFirstDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorLight));
								textViewNextDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorDark));
								textViewThirdDay.setTextColor(ContextCompat.getColor(context, R.color.moonColorLight));

								ViewGroup.LayoutParams firstDayParams = textViewFirstDay.getLayoutParams();
								firstDayParams.width = (int)(cellWidth * .33); //33%
								textViewFirstDay.setLayoutParams(firstDayParams);
								ViewGroup.LayoutParams nextDayParams = textViewNextDay.getLayoutParams();
								nextDayParams.width = (int)(cellWidth * .33); //33%
								textViewNextDay.setLayoutParams(nextDayParams);
								ViewGroup.LayoutParams thirdDayParams = textViewThirdDay.getLayoutParams();
								thirdDayParams.width = (int)(cellWidth * .33); //33%
								textViewThirdDay.setLayoutParams(thirdDayParams);
							}
						}

					}
				}

				// Rows are added in order, so row position matches rowIndex.
				table.addView(row, rowIndex);
			}
			table.setAlpha(1);

			// Clearing these makes a later fill without a new worker result use the inline
			// branches; moonDaysPerCell is kept.
			moonImages = null;
			zodiacSigns = null;
			zodiacImages = null;
	}

}
