/*
 * Opens each settings screen from the settings list and checks that its choice changes the screen
 * that uses it: moon details, day details, MainActivity's top cells and its zodiac icon, shown
 * times, and language. It relies on SettingsActivityTest's helpers and on their order: startMain,
 * then openSettings, then openRow. Where MainActivity must pick up a change, it is paused before
 * settings open and resumed afterwards. Native graphics are used so that bitmap pixels can be read
 * and the number picker really scrolls when drawn. The default zone is pinned to UTC, so the fixed
 * time's new moon reads in the PM.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rich.moonphasecalender.app.SettingsActivityTest.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Each settings screen, and the effect of its choice on the screen that uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    private static final long APRIL_8_2024_NOON = 1712577600000L; // new moon at 18:21 UTC
    /**
     * Default zone from before the test, put back in tearDown.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        resetStatics();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static List<String> topMenuTitles(MainActivity main) {
        // Reads the title of every cell in MainActivity's top strip, in display order.
        ViewGroup cells = main.findViewById(R.id.scrollContent);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            titles.add(((TextView) cells.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void moonDataSwitchHidesItsRowInMoonDetails() throws Exception {
        MainActivity main = startMain().get();
        Activity screen = openRow(openSettings(main).get(), 0);
        // The moon data list has 17 rows, with the local sidereal time switch at index 7.
        assertEquals(17, texts(screen, R.id.titleTtextView).size());
        assertEquals("Local sidereal time", texts(screen, R.id.titleTtextView).get(7));
        assertTrue(infoValue(moonInfo(APRIL_8_2024_NOON), "Local sidereal time") != null);

        // The switch stores its new state at once, so a MoonInfoActivity built afterwards drops
        // that row while keeping the others.
        cell(screen, 7, R.id.switchLayout).performClick();
        assertFalse(prefs().getBoolean("LSTSwitch", true));
        Activity info = moonInfo(APRIL_8_2024_NOON);
        assertNull(infoValue(info, "Local sidereal time"));
        assertTrue(infoValue(info, "Declination") != null);
    }

    @Test
    public void dayInfoSwitchHidesItsSectionInDayDetails() throws Exception {
        MainActivity main = startMain().get();
        Activity screen = openRow(openSettings(main).get(), 1);
        assertEquals(9, texts(screen, R.id.titleTtextView).size());
        // The tappable block is the parent of the moon-day text, not the text view itself.
        View moonDayBlock = (View) main.findViewById(R.id.textViewMoonDay).getParent();
        moonDayBlock.performClick();
        assertTrue(texts(openStarted(main), R.id.headerTtextView).contains("Health"));

        // Row 3 of the day-info list is the Health switch; turning it off must remove only that
        // section from newly opened day details.
        cell(screen, 3, R.id.switchLayout).performClick();
        assertFalse(prefs().getBoolean("HealthSwitch", true));
        moonDayBlock.performClick();
        List<String> sections = texts(openStarted(main), R.id.headerTtextView);
        assertFalse(sections.toString(), sections.contains("Health"));
        assertTrue(sections.contains("Stones"));
    }

    private static Activity openStarted(Activity caller) throws Exception {
        // Unlike openRow, this builds whatever class the caller last started, as an Activity.
        android.content.Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static int iconColour(ImageView icon) {
        // Assumes the icon holds a BitmapDrawable; the centre pixel is enough to tell the two icon
        // sets apart.
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int drawableColour(Activity activity, int id) {
        // Decodes the resource freshly, so its centre pixel can be compared with what the
        // ImageView shows.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void zodiacStyleChoosesTheSignIcons() throws Exception {
        // Style 1 is stored before MainActivity starts, so its first zodiac cell shows the Pro
        // icon.
        prefs().edit().putInt("ZodiacSign", 1).commit();
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        ImageView signIcon = ((ViewGroup) main.findViewById(R.id.scrollContent)).getChildAt(0).findViewById(R.id.imageViewIcon);
        assertEquals(drawableColour(main, R.drawable.zodiakpro1), iconColour(signIcon));

        // Pausing now means the later resume makes MainActivity reload the style.
        mainController.pause();
        Activity screen = openRow(openSettings(main).get(), 2);
        // No checkmark on row 0 yet, because the stored style is 1.
        assertNull(((ImageView) cell(screen, 0, R.id.accessoryImage)).getDrawable());
        tapRow(screen, 0);
        assertEquals(0, prefs().getInt("ZodiacSign", -1));
        assertTrue(((ImageView) cell(screen, 0, R.id.accessoryImage)).getDrawable() != null);
        // The stored value stays 0 and row 1 gets no checkmark.
        tapRow(screen, 1); // the Pro style cannot be chosen here
        assertEquals(0, prefs().getInt("ZodiacSign", -1));
        assertNull(((ImageView) cell(screen, 1, R.id.accessoryImage)).getDrawable());

        mainController.resume();
        idle();
        // The cell is looked up again after resume instead of reusing the old reference.
        signIcon = ((ViewGroup) main.findViewById(R.id.scrollContent)).getChildAt(0).findViewById(R.id.imageViewIcon);
        assertEquals(drawableColour(main, R.drawable.zodiak1), iconColour(signIcon));
    }

    /** A tap on the wheel's lower (down = true) or upper third, then frames until the wheel settles. */
    private static void tapWheel(Activity screen, NumberPicker picker, boolean down) {
        // The touch lands in the middle of the lower or upper sixth; for a 300 px tall picker y is
        // 250 or 50. The up comes 50 ms after the down at the same point, so it reads as a tap
        // rather than a drag.
        float x = picker.getWidth() / 2f, y = picker.getHeight() * (down ? 5 : 1) / 6f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(screen);
    }

    /** A second of frames: the wheel scrolls as it is drawn. */
    private static void frames(Activity screen) {
        // Twenty 50 ms steps make one second of clock time; each step draws the whole window into
        // a throwaway 320 by 470 bitmap.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            screen.getWindow().getDecorView().draw(new android.graphics.Canvas(
                    Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void timeZoneChangesShownTimesAndLocalRemovesIt() throws Exception {
        MainActivity main = startMain().get();
        settingsActivity settings = openSettings(main).get();
        // UTC baseline with no override stored.
        String utcTime = infoValue(moonInfo(APRIL_8_2024_NOON), "New Moon");
        assertTrue(utcTime, utcTime.matches("6:2\\d PM")); // the new moon is at 18:21 UTC

        settingsTimeZoneActivity screen = openRow(settings, 4);
        NumberPicker picker = screen.findViewById(R.id.pickerTimeZone);
        // Value 0 is the no-override position; one step down stores -11 hours.
        assertEquals(0, picker.getValue());
        tapWheel(screen, picker, true);
        assertEquals(1, picker.getValue());
        assertEquals(-11f, prefs().getFloat("timeZone", 50), 0);
        // The hour drops from 6 PM to 7 AM and the minutes stay the same: for "6:21 PM",
        // substring(1, 4) is ":21", giving "7:21 AM".
        assertEquals("7" + utcTime.substring(1, 4) + " AM", infoValue(moonInfo(APRIL_8_2024_NOON), "New Moon"));

        // Reopened and resumed again (screen off and on), the wheel keeps the stored zone.
        ActivityController<settingsTimeZoneActivity> again =
                Robolectric.buildActivity(settingsTimeZoneActivity.class, tapRow(settings, 4)).setup();
        again.pause().resume();
        screen = again.get();
        frames(screen);
        picker = screen.findViewById(R.id.pickerTimeZone);
        assertEquals(1, picker.getValue());
        assertEquals(-11f, prefs().getFloat("timeZone", 50), 0);
        tapWheel(screen, picker, false);
        assertEquals(0, picker.getValue());
        // Moving back to position 0 deletes the key rather than storing 0, and the shown time
        // returns to UTC.
        assertFalse(prefs().contains("timeZone"));
        assertEquals(utcTime, infoValue(moonInfo(APRIL_8_2024_NOON), "New Moon"));
    }

    @Test
    public void topMenuSwitchRemovesItsCellFromMainScreen() throws Exception {
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        // Entries 1 to 4 of the strip are compared; entry 0 is left out.
        assertEquals("[Data, Moon days, Phases, Moon compass]",
                topMenuTitles(main).subList(1, 5).toString());

        mainController.pause();
        Activity screen = openRow(openSettings(main).get(), 6);
        // The top-menu screen lists only three switchable cells, with Data at row 0.
        assertEquals("[Data, Moon days, Phases]", texts(screen, R.id.titleTtextView).toString());
        cell(screen, 0, R.id.switchLayout).performClick();
        assertFalse(prefs().getBoolean("topMenuMoonData", true));
        // Only the tapped row's key changes; Moon days stays stored as true.
        assertTrue(prefs().getBoolean("topMenuMoonDays", false));

        mainController.resume();
        idle();
        List<String> titles = topMenuTitles(main);
        // One cell fewer on the main screen after resume, and Data is the one gone.
        assertEquals(4, titles.size());
        assertEquals("[Moon days, Phases, Moon compass]", titles.subList(1, 4).toString());
    }

    @Test
    public void languageOneShowsRussianTexts() throws Exception {
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        // Paused before the settings open so that resuming it later reloads texts in the new
        // language.
        mainController.pause();
        ActivityController<settingsActivity> settings = openSettings(main);
        Activity screen = openRow(settings.get(), 7);
        assertEquals("[English, Russian]", texts(screen, R.id.titleTtextView).toString());

        // Row 1 stores language 1 and moves the checkmark from row 0 to row 1.
        tapRow(screen, 1);
        assertEquals(1, prefs().getInt("language", 0));
        assertNull(((ImageView) cell(screen, 0, R.id.accessoryImage)).getDrawable());
        assertTrue(((ImageView) cell(screen, 1, R.id.accessoryImage)).getDrawable() != null);

        // The settings list re-reads the language on resume, so its eighth row title changes
        // without reopening it.
        settings.pause().resume();
        assertEquals("Язык", texts(settings.get(), R.id.titleTtextView).get(7));
        mainController.resume();
        idle();
        assertEquals("сегодня", ((TextView) main.findViewById(R.id.buttonToday)).getText().toString());
        assertEquals("Возраст", ((TextView) main.findViewById(R.id.textViewMoonAge)).getText().toString());
        assertTrue(topMenuTitles(main).contains("Данные"));
    }
}
