/*
 * Shows moon and sun details for one selected day: the phase name, the lit percentage, the next
 * two main phase dates, rise and set times, optional astronomy rows chosen in preferences, a bar
 * split at the lunar-day boundaries that fall in the day, and a drawn moon image. onCreate reads
 * the intent extras, binds the views and starts loading a native ad into a card. onResume works
 * out the day bounds, slider position, boundary list and bar widths, then calls updateMoonInfo and
 * starts a one-second refresh loop, which onPause stops. Slider drags turn the slider fraction
 * into a time of day and rerun onResume through refresh. Tapping a bar segment sends that
 * segment's data to DayInfoActivity.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.moon.ui.DateTimeHelper;
import app.moon.ui.LocalizedStrings;
import app.moon.ui.MoonCalculator;
import app.moon.ui.MoonImageRenderer;
import app.moon.ui.SliderView;
import app.moon.ui.ValueFormat;

import common.AppState;

import w2.d_2;
import w2.k_2;

import w3.d2_2;
import w3.e8;
import w3.g0_2;
import w3.k2_2;
import w3.rv1;
import w3.s_2;
import w3.wu1;
import w3.zv1;

public class MoonInfoActivity extends AppCompatActivity implements SliderView.ValueListener {

    /**
     * Application context set in onCreate; helpers, colors, drawables and the default preferences
     * are all read through it, so it must be set before any of them run.
     */
    public Context context;
    public LocalizedStrings localizer;
    public DateTimeHelper dateHelper;
    public MoonCalculator moonCalculator;
    public MoonImageRenderer moonRenderer;
    public SharedPreferences preferences;

    /**
     * The instant on display: taken from the intent, set to now on every tick while showCurrentDay
     * holds and the slider is untouched, or set from the slider position.
     */
    public Date selectedDate;
    /**
     * Snapshot of selectedDate taken at the start of updateMoonInfo, so every value in one update
     * uses the same instant.
     */
    public Date currentTime;
    /**
     * Midnight of selectedDate, set in onResume together with dayEnd (86399 s later);
     * updateMoonInfo reads both, so onResume must run before it.
     */
    public Date dayStart;
    public Date dayEnd;
    /**
     * Set on the first drag and never cleared; after that the live-clock mode no longer replaces
     * selectedDate.
     */
    public boolean sliderMoved;
    public boolean showCurrentDay;
    public SliderView slider;

    public TextView moonPhaseView;
    public TextView moonSizeView;
    public TextView nextPhase1View;
    public TextView datePhase1View;
    public TextView nextPhase2View;
    public TextView datePhase2View;
    public ImageView moonImageView;
    public TextView firstDayView;
    public TextView nextDayView;
    public TextView thirdDayView;
    public TextView firstDayColorView;
    public TextView nextDayColorView;
    public TextView thirdDayColorView;

    /**
     * Rebuilt on every update. Each map holds "title" and "value", plus an optional "redColor" or
     * "Sun" marker that picks the text color in the table.
     */
    public ArrayList<Map<String, String>> infoRows;
    /**
     * Built once per onResume by buildMoonDayList and passed to every buildMoonDays call, in both
     * onResume and updateMoonInfo.
     */
    public ArrayList<Map<String, String>> dayList;

    /**
     * String-valued results. The keys read here are moonRise, moonSet, sunRise and sunSet
     * (millisecond strings), LBAS (bracketed key=value text), pointsArray and day.
     */
    public Map<String, String> moonData;
    /**
     * Data for each bar segment, filled in onResume from the instant just after the segment
     * starts; the open*DayInfo methods send it to DayInfoActivity.
     */
    public Map<String, String> firstDayData;
    public Map<String, String> nextDayData;
    public Map<String, String> thirdDayData;

    /**
     * Millisecond timestamps, as strings, of the lunar-day boundaries inside the selected day; the
     * layout and highlight code handles lists of 0, 1 or 2 entries.
     */
    public ArrayList<String> pointsList;

    /**
     * Created when the activity is constructed, so it posts updateRunnable to that thread's
     * looper.
     */
    public Handler handler = new Handler();
    public Runnable updateRunnable;
    public boolean debug = false;
    /**
     * True while the refresh loop should keep going; the runnable posts itself again only while
     * this is set.
     */
    public boolean updating = false;

    /**
     * Rounds dp times screen density to the nearest whole pixel; used for the bar margin and the
     * minimum label width.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // With density 2.0 (320 dpi), 40 dp is 80 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Binds one loaded ad to the given ad view. It chooses the media view or the image view, fills
     * headline, body and button text, shows or hides each optional asset depending on whether its
     * value is null, and finally hands the ad to the view.
     */
    public final void populateNativeAdView(y2.j_2 nativeAd, UnifiedNativeAdView view) {

        k_2 videoController = nativeAd.h();

        videoController.a(new k_2.a_2() {
            @Override
            public void a() {
            }
        });

        MediaView mediaView = view.findViewById(R.id.ad_media);

        ImageView mainImage = view.findViewById(R.id.ad_image);

        // Use the media view when the ad has video content, the image view otherwise.
        if (videoController.a()) {
            view.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            view.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);

            // The image branch casts the ad to d2_2 and shows the drawable of the first entry in
            // its list; this needs at least one entry, or get(0) throws.
            d2_2 adImpl = (d2_2) nativeAd;

            mainImage.setImageDrawable(((g0_2) adImpl.b.get(0)).b);
        }

        // Set other ad assets.
        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        view.setBodyView(view.findViewById(R.id.ad_body));
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        view.setIconView(view.findViewById(R.id.ad_app_icon));
        view.setPriceView(view.findViewById(R.id.ad_price));
        view.setStarRatingView(view.findViewById(R.id.ad_stars));
        view.setStoreView(view.findViewById(R.id.ad_store));
        view.setAdvertiserView(view.findViewById(R.id.ad_advertiser));

        ((TextView) view.getHeadlineView()).setText(nativeAd.d());

        // Optional assets are checked before they are displayed.

        ((TextView) view.getBodyView()).setText(nativeAd.b());
        ((Button) view.getCallToActionView()).setText(nativeAd.c());

        // The icon is read from the field of the cast ad rather than from a method on nativeAd; a
        // null field hides the icon.
        d2_2 adImpl = (d2_2) nativeAd;

        if (adImpl.c == null) {
            view.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(
                    adImpl.c.b);
            view.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store use INVISIBLE, so they keep their space when empty; icon, rating and
        // advertiser use GONE and collapse.
        if (nativeAd.e() == null) {
            view.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            view.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) view.getPriceView()).setText(nativeAd.e());
        }

        if (nativeAd.g() == null) {
            view.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            view.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) view.getStoreView()).setText(nativeAd.g());
        }

        if (nativeAd.f() == null) {
            view.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) view.getStarRatingView())
                    .setRating(nativeAd.f().floatValue());
            view.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.a() != null) {
            ((TextView) view.getAdvertiserView()).setText(nativeAd.a());
            view.getAdvertiserView().setVisibility(View.VISIBLE);
        } else {
            view.getAdvertiserView().setVisibility(View.GONE);
        }

        // Tells the Google Mobile Ads SDK that the native ad view has been populated with this ad.
        view.setNativeAd(nativeAd);
    }

    /**
     * Sets up the screen but computes no moon data; onResume does that. The intent extras must
     * hold "currentDay" as a decimal millisecond string, because a missing bundle or a value that
     * is not a number throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moon_info);

        // Resets the shared AppState.pendingFlag whenever this screen opens.
        if (AppState.pendingFlag) {
            AppState.pendingFlag = false;
        }

        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        // Ad loading uses the activity itself, not the context field, so it can start before that
        // field is set.
        loadNativeAd(adContainer);

        // Must come before the helpers below and the back-button listener, which all read context.
        context = getApplicationContext();

        ActionBar actionBar = getSupportActionBar();

        // Hides the default home icon and title so only the custom nav_back view shows in the
        // action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View navigationBarView = inflater.inflate(R.layout.nav_back, null);

        actionBar.setCustomView(navigationBarView);

        actionBar.setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) navigationBarView.getParent();
        // The custom view's parent is the Toolbar; clearing its content insets lets the custom bar
        // reach both edges.
        parent.setContentInsetsAbsolute(0, 0);

        final TextView titleView = navigationBarView.findViewById(R.id.titleView);

        localizer = new LocalizedStrings(context);

        moonRenderer = new MoonImageRenderer(context);
        moonCalculator = new MoonCalculator(context);

        dateHelper = new DateTimeHelper(context);

        Bundle extras = getIntent().getExtras();

        selectedDate = new Date(Long.parseLong(extras.getString("currentDay")));

        showCurrentDay = extras.getBoolean("showCurrentDay");

        int month = dateHelper.getMonth(selectedDate);
        int day = dateHelper.getDayOfMonth(selectedDate);
        int year = dateHelper.getYear(selectedDate);

        // Month names come from keys of the form "month_N", with N taken from dateHelper.getMonth.
        String monthName = localizer.getLocalizedString(String.format("month_%d", month));

        titleView.setText(String.format("%s %d, %d", monthName, day, year));

        // check if first moon info should be shown
        long timeDifference = Math.abs(selectedDate.getTime() - new Date().getTime());
        // 600000 ms is ten minutes. A selected date within ten minutes of now, on either side,
        // replaces the "month day, year" title with the localized moonInfoTitle.
        if ((timeDifference < 600000)) {
            titleView.setText(localizer.getLocalizedString("moonInfoTitle"));
        }

        // On press down it brightens the back arrow, fades the bar background and navigates back.
        // It returns false, so the event is not consumed.
        navigationBarView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (view != null) {
                        ImageView img = view.findViewById(R.id.imageBack);
                        img.setAlpha(1.0f);
                        View backgroundView = view.findViewById(R.id.frameBack);
                        // TransitionDrawable cross-fades from the first layer, the tint color, to
                        // the second, the nav background color, over the 140 ms given below.
                        final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                                ContextCompat.getDrawable(context, R.color.tintColor),
                                ContextCompat.getDrawable(context, R.color.navBackgroundColor)});
                        backgroundView.setBackgroundDrawable(transition);
                        transition.startTransition(140);
                    }

                    onBackPressed();
                }

                return false;
            }
        });

        moonPhaseView = findViewById(R.id.textViewMoonPhase);
        moonSizeView = findViewById(R.id.textViewMoonSize);
        nextPhase1View = findViewById(R.id.textViewNextPhase1);
        datePhase1View = findViewById(R.id.textViewDatePhase1);
        nextPhase2View = findViewById(R.id.textViewNextPhase2);
        datePhase2View = findViewById(R.id.textViewDatePhase2);
        moonImageView = findViewById(R.id.imageViewMoon);

        firstDayView = findViewById(R.id.textViewFirstDay);
        nextDayView = findViewById(R.id.textViewNextDay);
        thirdDayView = findViewById(R.id.textViewThirdDay);
        firstDayColorView = findViewById(R.id.textViewFirstDayColor);
        nextDayColorView = findViewById(R.id.textViewNextDayColor);
        thirdDayColorView = findViewById(R.id.textViewThirdDayColor);

        // The slider wraps the sliderLayout RelativeLayout; its tip label, when it has one, is
        // colored red.
        slider = new SliderView((RelativeLayout) findViewById(R.id.sliderLayout));

        if (context != null) {
            SliderView sliderView = slider;
            int redColor = ContextCompat.getColor(context, R.color.redColor);
            if (sliderView.tipView != null)
                sliderView.tipView.setTextColor(redColor);
        }

        // Registering this activity routes slider drags to onValueChanged.
        slider.listener = this;
    }

    /**
     * Recomputes everything tied to the current instant: slider label, lit percentage, phase name,
     * next phase dates, info table, bar highlight and moon image. It reads dayStart, dayEnd,
     * dayList, pointsList and preferences, which onResume sets first, and it runs again on each
     * tick of the refresh loop.
     */
    public void updateMoonInfo() {

        // Live mode: while the screen is opened for the current day and the user has not dragged,
        // each tick moves selectedDate to now so the display follows the clock.
        if (!sliderMoved && showCurrentDay)
            selectedDate = new Date();

        currentTime = selectedDate;

        // Recomputed for currentTime rather than reusing onResume's result, so rise, set and LBAS
        // values match the instant on display.
        moonData = moonCalculator.buildMoonDays(currentTime, dayList);

        setSliderLabel(slider);

        double elongation = moonCalculator.getMoonElongation(currentTime);

        // Lit fraction is (1 - cos e) / 2. An elongation of 90 degrees gives cos 0, so size 0.5,
        // shown as "50.0%"; 180 degrees gives 1.0, shown as "100.0%".
        double size = 0.5 - 0.5 * Math.cos(moonCalculator.toRadians(elongation));

        moonSizeView.setText(String.format("%1.1f%%", 100 * size));

        String phaseName = moonCalculator.getPhaseName(elongation);

        moonPhaseView.setText(phaseName);

        Date nextNewMoon = moonCalculator.nextTimeAt360(currentTime);
        Date nextFullMoon = moonCalculator.nextTimeAt180(currentTime);

        // Whichever of the two upcoming events comes first fills the first slot. The Phase0 label
        // always goes with nextTimeAt360 and Phase4 with nextTimeAt180.
        if (nextNewMoon.getTime() < nextFullMoon.getTime()) {

            nextPhase1View.setText(localizer.getLocalizedString("Phase0"));

            int month = dateHelper.getMonth(nextNewMoon);
            int day = dateHelper.getDayOfMonth(nextNewMoon);

            // The date text is the localized month name, two spaces, then the day of the month.
            datePhase1View.setText(String.format("%s  %d", localizer.getLocalizedString(String.format("month_%d", month)), day));

            nextPhase2View.setText(localizer.getLocalizedString("Phase4"));

            month = dateHelper.getMonth(nextFullMoon);
            day = dateHelper.getDayOfMonth(nextFullMoon);

            datePhase2View.setText(String.format("%s  %d", localizer.getLocalizedString(String.format("month_%d", month)), day));
        } else {
            nextPhase2View.setText(localizer.getLocalizedString("Phase0"));
            int month = dateHelper.getMonth(nextNewMoon);
            int day = dateHelper.getDayOfMonth(nextNewMoon);
            datePhase2View.setText(String.format("%s  %d", localizer.getLocalizedString(String.format("month_%d", month)), day));

            nextPhase1View.setText(localizer.getLocalizedString("Phase4"));
            month = dateHelper.getMonth(nextFullMoon);
            day = dateHelper.getDayOfMonth(nextFullMoon);
            datePhase1View.setText(String.format("%s  %d", localizer.getLocalizedString(String.format("month_%d", month)), day));
        }

        // Both keys must hold millisecond strings; a missing key makes Long.parseLong throw.
        Date moonRise = new Date(Long.parseLong(moonData.get("moonRise")));
        Date moonSet = new Date(Long.parseLong(moonData.get("moonSet")));

        String moonriseStr = dateHelper.formatTime(moonRise);
        String moonsetStr = dateHelper.formatTime(moonSet);
        // When the event's day of the month differs from the selected date's, the full date and
        // time is shown instead of the time alone.
        if (dateHelper.getDayOfMonth(selectedDate) != dateHelper.getDayOfMonth(moonRise))
            moonriseStr = dateHelper.formatDateTime(moonRise);
        if (dateHelper.getDayOfMonth(selectedDate) != dateHelper.getDayOfMonth(moonSet))
            moonsetStr = dateHelper.formatDateTime(moonSet);

        infoRows = new ArrayList<>();

        // Moonrise, Moonset
        if (moonSet.getTime() > moonRise.getTime()) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Moonrise"));
            row.put("value", moonriseStr);
            infoRows.add(row);
            row = new HashMap<String, String>();
            row.put("title", localizer.getLocalizedString("Moonset"));
            row.put("value", moonsetStr);
            infoRows.add(row);
        } else {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Moonset"));
            row.put("value", moonsetStr);
            infoRows.add(row);
            row = new HashMap<String, String>();
            row.put("title", localizer.getLocalizedString("Moonrise"));
            row.put("value", moonriseStr);
            infoRows.add(row);
        }

        // A phase row, marked red, appears only when findTimeAt360 finds a time for the day
        // beginning at dayStart; the lookup is called a second time to format that time.
        if (moonCalculator.findTimeAt360(dayStart) != null) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Phase0"));
            row.put("value", dateHelper.formatTime(moonCalculator.findTimeAt360(dayStart)));
            row.put("redColor", "1");
            infoRows.add(row);
        }

        if (moonCalculator.findTimeAt180(dayStart) != null) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Phase4"));
            row.put("value", dateHelper.formatTime(moonCalculator.findTimeAt180(dayStart)));
            row.put("redColor", "1");
            infoRows.add(row);
        }

        // LBAS holds bracketed "key=value, key=value" text. Dropping the first and last characters
        // and turning ", " into newlines makes Properties lines, so "{azimuth=120.5,
        // altitude=10.2}" becomes two entries. A null LBAS throws here.
        String lbasString = moonData.get("LBAS");
        Properties lbas = new Properties();
        try {
            lbas.load(new StringReader(lbasString.substring(1, lbasString.length() - 1).replace(", ", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Map<String, Double> lbasValues = new HashMap<String, Double>();
        for (Map.Entry<Object, Object> entry : lbas.entrySet()) {
            // Each value must parse as a double, or Double.valueOf throws. Keys missing from LBAS
            // give null when looked up below.
            lbasValues.put((String) entry.getKey(), Double.valueOf((String) entry.getValue()));
        }

        // azimuth
        if (preferences.getBoolean("AzimuthSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Azimuth"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("azimuth")));
            infoRows.add(row);
        }
        // altitude
        if (preferences.getBoolean("AltitudeSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Altitude"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("altitude")));
            infoRows.add(row);
        }
        // distance
        if (preferences.getBoolean("DistanceSwitch", false)) {
            // kmOrMiles 0 shows kilometres; any other value shows miles by multiplying by
            // 0.62137119224, so 384400 km becomes about 238855 miles. Unboxing a missing
            // distanceToMoon throws.
            int kmOrMiles = preferences.getInt("kmOrMiles", 0);
            double distance = lbasValues.get("distanceToMoon");
            String distanceText = null;
            if (kmOrMiles == 0) {
                distanceText = String.format("%s %s", ValueFormat.formatDistance(distance), localizer.getLocalizedString("km"));
            } else {
                distanceText = String.format("%s %s", ValueFormat.formatDistance(distance * 0.62137119224), localizer.getLocalizedString("miles"));
            }
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Distance"));
            row.put("value", distanceText);
            infoRows.add(row);
        }
        // angular
        if (preferences.getBoolean("AngularDiameterSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("AngularDiameter"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("moonSizeAngle")));
            infoRows.add(row);
        }
        // ecliptic longitude
        if (preferences.getBoolean("EclipticLongitudeSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("EclipticLongitude"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("lambdaMoon")));
            infoRows.add(row);
        }
        // ecliptic latitude
        if (preferences.getBoolean("EclipticLatitudeSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("EclipticLatitude"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("betaMoon")));
            infoRows.add(row);
        }
        // obliquity of the ecliptic
        if (preferences.getBoolean("ObliquityOfTheEclipticSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("ObliquityOfTheEcliptic"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("epsilon")));
            infoRows.add(row);
        }
        // LST
        if (preferences.getBoolean("LSTSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("LST"));
            // LST is multiplied by 15 before formatAngleAsTime while alphaMoon is not; Daylength
            // below feeds the same formatter hours times 15.
            row.put("value", ValueFormat.formatAngleAsTime(15 * lbasValues.get("LST")));
            infoRows.add(row);
        }
        // ra
        if (preferences.getBoolean("RightAscensionSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("RightAscension"));
            row.put("value", ValueFormat.formatAngleAsTime(lbasValues.get("alphaMoon")));
            infoRows.add(row);
        }
        // dec
        if (preferences.getBoolean("DeclinationSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Declination"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("sigmaMoon")));
            infoRows.add(row);
        }

        // sun rise sun set daylength
        Date sunRise = new Date(Long.parseLong(moonData.get("sunRise")));
        Date sunSet = new Date(Long.parseLong(moonData.get("sunSet")));
        // The millisecond difference is divided by 1000 in long arithmetic before widening to
        // double, so fractional seconds are dropped.
        double sunDaylength = ((sunSet.getTime() - sunRise.getTime()) / 1000); // seconds
        // fall back to a full day when the length is missing or out of range
        if ((sunDaylength == 0) || (moonCalculator.isNaNValue(sunDaylength)) || (Math.abs(sunDaylength) > 86400)) {
            // Zero, NaN or any magnitude above a day is shown as a full day of 86400 s.
            sunDaylength = 86400;
        }
        // A negative length from -86400 up to 0 becomes 0, which leaves the Daylength value empty
        // below.
        if (sunDaylength < 0) sunDaylength = 0;
        String sunriseStr = dateHelper.formatTime(sunRise);
        String sunsetStr = dateHelper.formatTime(sunSet);
        if (dateHelper.getDayOfMonth(selectedDate) != dateHelper.getDayOfMonth(sunRise))
            sunriseStr = dateHelper.formatDateTime(sunRise);
        if (dateHelper.getDayOfMonth(selectedDate) != dateHelper.getDayOfMonth(sunSet))
            sunsetStr = dateHelper.formatDateTime(sunSet);

        // Sunrise Sunset Daylength
        if (preferences.getBoolean("SunriseSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Sunrise"));
            row.put("value", sunriseStr);
            // The "Sun" marker colors the row with sunColorLight in the table.
            row.put("Sun", "1");
            infoRows.add(row);
        }

        if (preferences.getBoolean("SunsetSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Sunset"));
            row.put("value", sunsetStr);
            row.put("Sun", "1");
            infoRows.add(row);
        }

        if (preferences.getBoolean("DaylengthSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Daylength"));
            // Seconds become hours and then 15 per hour: 43200 s is 12 h, passed as 180 to
            // formatAngleAsTime.
            row.put("value", (sunDaylength == 0) ? "" : ValueFormat.formatAngleAsTime(sunDaylength / 3600 * 15));
            row.put("Sun", "1");
            infoRows.add(row);
        }

        // sunAzimuth sunAltitude sunDistance sunSizeAngle
        if (preferences.getBoolean("SunAzimuthSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Azimuth"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("sunAzimuth")));
            row.put("Sun", "1");
            infoRows.add(row);
        }
        // altitude
        if (preferences.getBoolean("SunAltitudeSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("Altitude"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("sunAltitude")));
            row.put("Sun", "1");
            infoRows.add(row);
        }
        // distance
        if (preferences.getBoolean("SunDistanceSwitch", false)) {
            // Same km or miles choice and factor as for the moon distance; unboxing a missing
            // distanceToSun throws.
            int kmOrMiles = preferences.getInt("kmOrMiles", 0);
            double distance = lbasValues.get("distanceToSun");
            String distanceText = null;
            if (kmOrMiles == 0) {
                distanceText = String.format("%s %s", ValueFormat.formatDistance(distance), localizer.getLocalizedString("km"));
            } else {
                distanceText = String.format("%s %s", ValueFormat.formatDistance(distance * 0.62137119224), localizer.getLocalizedString("miles"));
            }
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("SunDistance"));
            row.put("value", distanceText);
            row.put("Sun", "1");
            infoRows.add(row);
        }
        // angular
        if (preferences.getBoolean("SunAngularDiameterSwitch", false)) {
            Map<String, String> row = new HashMap<>();
            row.put("title", localizer.getLocalizedString("SunAngularDiameter"));
            row.put("value", ValueFormat.formatAngle(lbasValues.get("sunSizeAngle")));
            row.put("Sun", "1");
            infoRows.add(row);
        }

        // The rows fill the table the way DayInfoActivity.populateTable fills its own.
        TableLayout table = findViewById(R.id.table);
        // The table is cleared first because this runs every second and would otherwise pile up
        // rows.
        table.removeAllViews();
        for (int i = 0; i < infoRows.size(); i++) {
            TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.table_row_default, null);
            // The row index goes on rowLayout as a tag; selectTableRow reads it back as an
            // Integer.
            tableRow.findViewById(R.id.rowLayout).setTag(i);
            TextView title = tableRow.findViewById(R.id.titleTtextView);
            TextView value = tableRow.findViewById(R.id.valueTtextView);
            title.setText(infoRows.get(i).get("title"));
            value.setText(infoRows.get(i).get("value"));
            if (infoRows.get(i).get("redColor") != null || infoRows.get(i).get("Sun") != null) {
                // A "Sun" marker takes sunColorLight over redColor; rows without either marker
                // keep the layout's colors.
                int color = ContextCompat.getColor(context, infoRows.get(i).get("Sun") != null ? R.color.sunColorLight : R.color.redColor);
                title.setTextColor(color);
                value.setTextColor(color);
            }
            // Only the last row gets extra bottom padding, sized by tableRowBorderWidthTop.
            if (i == infoRows.size() - 1)
                tableRow.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.tableRowBorderWidthTop));
            table.addView(tableRow, i);
        }

        // colored bars
        if (pointsList.size() == 2) {
            if ((currentTime.getTime() > dayStart.getTime()) && (currentTime.getTime() < (new Date(Long.parseLong(pointsList.get(0)))).getTime())) {
                firstDayView.setAlpha(1.0f);
                nextDayView.setAlpha(0.38f);
                thirdDayView.setAlpha(0.38f);
                firstDayColorView.setAlpha(1.0f);
                nextDayColorView.setAlpha(0.2f);
                thirdDayColorView.setAlpha(0.2f);
            }
            if ((currentTime.getTime() > (new Date(Long.parseLong(pointsList.get(0)))).getTime()) && (currentTime.getTime() < (new Date(Long.parseLong(pointsList.get(1)))).getTime())) {
                firstDayView.setAlpha(0.38f);
                nextDayView.setAlpha(1.0f);
                thirdDayView.setAlpha(0.38f);
                firstDayColorView.setAlpha(0.2f);
                nextDayColorView.setAlpha(1.0f);
                thirdDayColorView.setAlpha(0.2f);
            }
            if ((currentTime.getTime() > (new Date(Long.parseLong(pointsList.get(1)))).getTime()) && (currentTime.getTime() <= dayEnd.getTime())) {
                firstDayView.setAlpha(0.38f);
                nextDayView.setAlpha(0.38f);
                thirdDayView.setAlpha(1.0f);
                firstDayColorView.setAlpha(0.2f);
                nextDayColorView.setAlpha(0.2f);
                thirdDayColorView.setAlpha(1.0f);
            }
        } else if (pointsList.size() == 1) {
            if ((currentTime.getTime() < (new Date(Long.parseLong(pointsList.get(0)))).getTime())) {
                firstDayView.setAlpha(1.0f);
                nextDayView.setAlpha(0.38f);
                thirdDayView.setAlpha(0.38f);
                firstDayColorView.setAlpha(1.0f);
                nextDayColorView.setAlpha(0.2f);
            } else {
                firstDayView.setAlpha(0.38f);
                nextDayView.setAlpha(1.0f);
                thirdDayView.setAlpha(0.38f);
                firstDayColorView.setAlpha(0.2f);
                nextDayColorView.setAlpha(1.0f);
            }
            thirdDayColorView.setAlpha(0.2f);
        } else {
            firstDayView.setAlpha(1.0f);
            nextDayView.setAlpha(0.38f);
            thirdDayView.setAlpha(0.38f);

            firstDayColorView.setAlpha(1.0f);
            nextDayColorView.setAlpha(0.2f);
            thirdDayColorView.setAlpha(0.2f);
        }

        // The image view's layout width is passed on as the render width.
        int moonSize = moonImageView.getLayoutParams().width;

        // redraw moon
        double chiZ = lbasValues.get("chiZ");
        boolean limbAngleEnable = preferences.getBoolean("limbAngleEnable", false);
        Map<String, String> moonParams = new HashMap<>();
        moonParams.put("width", Integer.toString(moonSize));
        moonParams.put("phaseAngle", Double.toString(elongation));
        moonParams.put("limbAngle", Double.toString(chiZ));
        moonParams.put("redMoon", Boolean.toString(false));
        moonParams.put("limbAngleEnable", Boolean.toString(limbAngleEnable));

        moonRenderer.renderMoon(moonParams, moonImageView);
    }

    /**
     * Shows selectedDate's time on the slider tip, if the slider has one; it is called on every
     * update and after every drag.
     */
    public void setSliderLabel(SliderView sliderView) {

        String timeStr = dateHelper.formatTime(selectedDate);
        if (sliderView.tipView != null)
            sliderView.tipView.setText(timeStr);
    }

    /**
     * This registers load, options and event listeners, then issues a single request; a loaded ad
     * replaces the contents of adContainer.
     */
    public void loadNativeAd(LinearLayout adContainer) {

        // The ad unit id is read from string resources.
        String ADMOB_AD_UNIT_ID = getString(R.string.admob_native_advance);

        Preconditions.checkNotNull(this, "context cannot be null");

        zv1 adLoaderBuilder = rv1.i.b.a(this, ADMOB_AD_UNIT_ID, new e8());

        /*
         * The loaded ad object contains the ad's assets.
         */
        y2.j_2.b_2 unifiedAdLoadedListener = new y2.j_2.b_2() {

            @Override
            public void a(y2.j_2 nativeAd) {

                // Each loaded ad inflates a new view; the container is cleared first so only the
                // latest ad is shown.
                final UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_med, null);

                // Goes through the static bridge so the listener can call the instance method on
                // this activity.
                populateAdOnActivity(MoonInfoActivity.this, nativeAd, unifiedNativeAdView);

                adContainer.removeAllViews();
                adContainer.addView(unifiedNativeAdView);
            }
        };

        try {
            adLoaderBuilder.a(new k2_2(unifiedAdLoadedListener));
        } catch (RemoteException e) {
            Log.w("Ads", "Failed to add google native ad listener", e);
        }

        // Options built from default builders are attached to the loader before it is built.
        w2.l_2.a_2 videoOptionsBuilder = new w2.l_2.a_2();

        w2.l_2 videoOptions = new w2.l_2(videoOptionsBuilder, null);

        y2.c_2.a_2 optionsBuilder = new y2.c_2.a_2();

        optionsBuilder.e = videoOptions;

        y2.c_2 nativeAdOptions = optionsBuilder.a();

        try {
            adLoaderBuilder.a(new s_2(nativeAdOptions));
        } catch (RemoteException e) {
            Log.w("Ads", "Failed to specify native ad options", e);
        }

        // Assign native ad listener and start loading ads.

        w2.b_2 adListener = new w2.b_2() {
            // The first callback hides the ad card and logs the error code; the second shows the
            // card again.
            @Override
            public void a(int errorCode) {

                CardView cardview = findViewById(R.id.cv_native_ad);
                cardview.setVisibility(View.GONE);

                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void d() {
                CardView cardview = findViewById(R.id.cv_native_ad);
                cardview.setVisibility(View.VISIBLE);
            }
        };

        try {
            adLoaderBuilder.a(new wu1(adListener));
        } catch (RemoteException e) {
            Log.w("Ads", "Failed to set AdListener.", e);
        }

        w2.c_2 loader = null;
        try {
            // Building the loader can throw RemoteException; the request below is sent only if a
            // loader was built.
            loader = new w2.c_2(this, adLoaderBuilder.i0());
        } catch (RemoteException e) {
            Log.e("Ads", "Failed to build AdLoader.", e);
            // No loader means no ad: the card hides as on a failed load.
            adListener.a(0);
        }

        d_2 adRequest = new d_2.a_2().a();

        if (loader != null) {
            loader.a(adRequest);
        }
    }

    /**
     * Hooks with empty bodies here. The matching open method calls each one before it reads the
     * segment data, so data filled by onResume is what gets sent.
     */
    public void onRowSelected() {
        // template
    }

    public void prepareFirstDay() {
        // template
    }

    public void prepareNextDay() {
        // template
    }

    public void prepareThirdDay() {
        // template
    }

    /**
     * Opens DayInfoActivity for the first segment when firstDayData is set. It passes "dayNumber",
     * the rounded "day" value, and "data", the map written with Java object serialization. If
     * writing fails, "data" is left out but the activity still starts. The slide-in animation
     * matches the reverse one in onBackPressed.
     */
    public void openFirstDayInfo(View sender) {

        prepareFirstDay();

        if (firstDayData != null) {

            final Intent intent = new Intent(this, DayInfoActivity.class);

            // Rounds, so a "day" of "12.6" sends 13, while the bar label built in onResume
            // truncates the same value to 12.
            int day = Math.round(Float.valueOf(firstDayData.get("day")));

            intent.putExtra("dayNumber", day);

            // add data
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(firstDayData);
                out.flush();
                intent.putExtra("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing a ByteArrayOutputStream releases nothing, so any error here is
                    // ignored.
                    bos.close();
                } catch (IOException e) {
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Same steps as openFirstDayInfo, using the second segment's data.
     */
    public void openNextDayInfo(View sender) {

        prepareNextDay();

        if (nextDayData != null) {

            final Intent intent = new Intent(this, DayInfoActivity.class);

            int day = Math.round(Float.valueOf(nextDayData.get("day")));

            intent.putExtra("dayNumber", day);

            // add data
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(nextDayData);
                out.flush();
                intent.putExtra("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Same steps as openFirstDayInfo, using the third segment's data; thirdDayData is set only
     * when onResume finds two boundaries.
     */
    public void openThirdDayInfo(View sender) {

        prepareThirdDay();

        if (thirdDayData != null) {

            final Intent intent = new Intent(this, DayInfoActivity.class);

            int day = Math.round(Float.valueOf(thirdDayData.get("day")));

            intent.putExtra("dayNumber", day);

            // add data
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(thirdDayData);
                out.flush();
                intent.putExtra("data", bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void selectTableRow(View sender) {

        // The tag set in updateMoonInfo is an Integer; a view without one throws on the cast or
        // unboxing.
        int tag = (Integer) sender.getTag();

        onRowSelected();

        if (debug)
            Log.i("0", "selectTableRow" + tag);
    }

    /**
     * Posts one tick after 1000 ms; the runnable posts again while updating is true, giving a
     * roughly one-second loop.
     */
    public void startUpdates() {
        updating = true;
        handler.postDelayed(updateRunnable, 1000);
    }

    public void stopUpdates() {
        updating = false;
        // removeCallbacks drops pending ticks, and the cleared flag stops a tick that is already
        // running from posting another.
        handler.removeCallbacks(updateRunnable);
    }

    public void refresh() {

        // onResume starts a new update loop, so the running one ends first, as onPause does.
        stopUpdates();
        onResume();
    }

    @Override
    public void onValueChanged(SliderView slider, double value) {

        sliderMoved = true;

        // value is a fraction of the day scaled by 86390 s, so 1.0 lands at 23:59:50 and 0.5 at
        // 43195 s, which is 11:59:55.
        selectedDate = dateHelper.addSeconds(dayStart, value * 86390.0);

        // Reruns the full onResume path so the bar, data and table match the new time; the label
        // is then set again from selectedDate.
        refresh();

        setSliderLabel(slider);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The slide-out-right animation reverses the slide used when a day screen is opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onPause() {

        super.onPause();

        if (debug) Log.i("0", getLocalClassName() + " viewWillDisappear");

        // Ends the refresh loop while the screen is not in front; onResume starts it again.
        stopUpdates();
    }

    @Override
    public void onResume() {

        // Always call the superclass method first.

        super.onResume();

        if (debug) Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences are reread on every resume, so switches changed on another screen take
        // effect here.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        dayStart = dateHelper.toMidnight(selectedDate);
        // 86399 s after midnight is 23:59:59, the last second of the selected day.
        dayEnd = dateHelper.addSeconds(dayStart, 86399.0);

        // Fraction of the day already passed: 06:00 gives 21600000 / 86400 / 1000 = 0.25.
        slider.value = (selectedDate.getTime() - dayStart.getTime()) / 86400d / 1000d;
        slider.setButtonBackground(R.drawable.moon_slider24);

        // moon list
        dayList = moonCalculator.buildMoonDayList(selectedDate);

        // This first result is used here only for pointsArray; updateMoonInfo computes its own.
        moonData = moonCalculator.buildMoonDays(selectedDate, dayList);

        // days bar
        pointsList = new ArrayList<String>();
        if (moonData.get("pointsArray") != null) {

            String pointsArray = moonData.get("pointsArray");
            // pointsArray is bracketed, comma-separated text. Dropping the brackets, splitting on
            // commas, trimming and skipping blanks turns "[a, b]" into two entries and "[]" into
            // none.
            pointsArray = pointsArray.substring(1, pointsArray.length() - 1);

            String pieces[] = pointsArray.split(",");

            for (String text : pieces) {
                if (text.trim().length() > 0)
                    pointsList.add(text.trim());
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Bar width is the screen width less 40 dp of margin: 1080 px at density 3 gives 1080 -
        // 120 = 960 px.
        int width = size.x - this.dpToPx(40);
        int firstWidth = 0;
        int nextWidth = 0;
        int thirdWidth = 0;

        if (pointsList.size() == 0) {
            firstDayData = moonCalculator.buildMoonDays(dayStart, dayList);
            int dayInt = (int) Float.parseFloat(firstDayData.get("day"));
            String dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            firstDayView.setText(dayLabel);
            nextDayView.setText("");
            thirdDayView.setText("");
            nextWidth = 0;
            firstWidth = width;
            thirdWidth = 0;
        }

        if (pointsList.size() == 1) {
            firstDayData = moonCalculator.buildMoonDays(dayStart, dayList);
            // Adding 5000 ms queries five seconds past the boundary, so the data describes the
            // lunar day that begins there.
            nextDayData = moonCalculator.buildMoonDays(new Date(5000 + Long.parseLong(pointsList.get(0))), dayList);
            int dayInt = (int) Float.parseFloat(firstDayData.get("day"));
            String dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            firstDayView.setText(dayLabel);
            dayInt = (int) Float.parseFloat(nextDayData.get("day"));
            dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            nextDayView.setText(dayLabel);
            thirdDayView.setText("");
            // The first width is in proportion to the time from midnight to the boundary: a 06:00
            // boundary on 960 px gives 960 * 21600000 / 86400 / 1000 = 240. The product is a long,
            // so it cannot overflow an int.
            firstWidth = (int) (width * ((new Date(Long.parseLong(pointsList.get(0)))).getTime() - dayStart.getTime()) / 86400. / 1000);
            thirdWidth = 0;
            nextWidth = width - firstWidth - thirdWidth;
        }

        if (pointsList.size() == 2) {
            firstDayData = moonCalculator.buildMoonDays(dayStart, dayList);
            nextDayData = moonCalculator.buildMoonDays(new Date(5000 + Long.parseLong(pointsList.get(0))), dayList);
            thirdDayData = moonCalculator.buildMoonDays(new Date(5000 + Long.parseLong(pointsList.get(1))), dayList);
            int dayInt = (int) Float.parseFloat(firstDayData.get("day"));
            String dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            firstDayView.setText(dayLabel);
            dayInt = (int) Float.parseFloat(nextDayData.get("day"));
            dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            nextDayView.setText(dayLabel);
            dayInt = (int) Float.parseFloat(thirdDayData.get("day"));
            dayLabel = String.format("%s %d", localizer.getLocalizedString("Day"), dayInt);
            thirdDayView.setText(dayLabel);
            firstWidth = (int) (width * ((new Date(Long.parseLong(pointsList.get(0)))).getTime() - dayStart.getTime()) / 86400. / 1000);
            // The third width runs from the second boundary to dayEnd, and the middle segment
            // takes the rest, so the three widths add up to the full bar.
            thirdWidth = (int) (width * (dayEnd.getTime() - (new Date(Long.parseLong(pointsList.get(1)))).getTime()) / 86400. / 1000);
            nextWidth = width - firstWidth - thirdWidth;
        }

        // Color bars keep the exact proportional widths; only the labels below are widened.
        ViewGroup.LayoutParams firstColorParams = firstDayColorView.getLayoutParams();
        firstColorParams.width = firstWidth;
        firstDayColorView.setLayoutParams(firstColorParams);

        ViewGroup.LayoutParams nextColorParams = nextDayColorView.getLayoutParams();
        nextColorParams.width = nextWidth;
        nextDayColorView.setLayoutParams(nextColorParams);

        ViewGroup.LayoutParams thirdColorParams = thirdDayColorView.getLayoutParams();
        thirdColorParams.width = thirdWidth;
        thirdDayColorView.setLayoutParams(thirdColorParams);

        // Labels are widened to at least 80 dp. With 960 px at density 3 (minimum 240), first 600
        // and third 200: third becomes 240, next 960 - 600 - 240 = 120 is below the minimum, so
        // next becomes 240 and first shrinks to 480.
        int minWidth = dpToPx(80);

        // keep every label at least minWidth wide
        if (firstWidth <= minWidth) {
            firstWidth = minWidth;
        }
        // A third width of zero stays zero, so no third label takes space when the day has fewer
        // than two boundaries.
        if (thirdWidth <= minWidth && thirdWidth != 0) {
            thirdWidth = minWidth;
        }
        nextWidth = width - firstWidth - thirdWidth;
        if (nextWidth < minWidth) {
            nextWidth = minWidth;
            firstWidth = width - nextWidth - thirdWidth;
        }

        ViewGroup.LayoutParams firstLabelParams = firstDayView.getLayoutParams();
        firstLabelParams.width = firstWidth;
        firstDayView.setLayoutParams(firstLabelParams);

        ViewGroup.LayoutParams nextLabelParams = nextDayView.getLayoutParams();
        nextLabelParams.width = nextWidth;
        nextDayView.setLayoutParams(nextLabelParams);

        ViewGroup.LayoutParams thirdLabelParams = thirdDayView.getLayoutParams();
        thirdLabelParams.width = thirdWidth;
        thirdDayView.setLayoutParams(thirdLabelParams);

        // Draws once right away, then starts the loop so later ticks follow.
        updateMoonInfo();

        startUpdates();
    }

    /**
     * Static bridge used by the ad-loaded listener to reach populateNativeAdView.
     */
    public static void populateAdOnActivity(MoonInfoActivity moonInfoActivity, y2.j_2 nativeAd, UnifiedNativeAdView view) {
        moonInfoActivity.populateNativeAdView(nativeAd, view);
    }

    {

        // Created in an instance initializer, so the loop can be started as soon as the activity
        // exists. Each tick redraws through updateMoonInfo, then posts itself again only while
        // updating is set.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateMoonInfo();

                if (updating) {
                    startUpdates();
                }
            }
        };
    }
}
