/*
 * Opens the phase list the way a user does, by tapping the main screen's Phases cell and starting
 * the intent that tap sends, then checks the whole table it builds. Each of the 48 rows must have
 * exactly one filled column, and the filled column cycles in order from New Moon through Last
 * Quarter. Times must never go backwards and must span at least 330 days. Every shown time is
 * checked against MoonCalculator's elongation for its column. Default zone and locale are pinned
 * to UTC and US English and restored afterwards, because both the parsing and the "today" bound
 * depend on them.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.moon.ui.MoonCalculator;

/** The phase list opened from the main screen's Phases cell. */
@RunWith(RobolectricTestRunner.class)
public class MoonPhasesActivityTest {
    /**
     * Zone and locale from before the test, so restore() can put them back for later tests in the
     * same JVM.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void aYearOfPhasesInTimeOrderEachInItsColumn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the emulated device 1 GiB of free memory before MainActivity is built;
        // StartAppTest notes that the star background needs some.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scrollContent).findViewWithTag("openPhases").performClick();
        // The phase list is built from the intent the click queued on MainActivity, so it gets the
        // same extras a real tap would pass.
        ActivityController<moonPhasesActivity> controller =
                Robolectric.buildActivity(moonPhasesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        moonPhasesActivity phases = controller.get();

        String[] names = {"New Moon", "First Quarter", "Full Moon", "Last Quarter"};
        ViewGroup header = phases.findViewById(R.id.linearLayoutHeader);
        // The four header cells must name the phases in this order, because the column index is
        // later used to index names and to pick the 0/90/180/270 target.
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) header.getChildAt(i).findViewById(R.id.textViewDay)).getText().toString());
        }

        // Integer division floors to the start of the current UTC day, for example 1.5 days of
        // millis becomes exactly 1 day, so the first phase may fall up to a week after midnight
        // today.
        long today = System.currentTimeMillis() / 86400000L * 86400000L;
        TableLayout table = phases.findViewById(R.id.table);
        assertEquals(48, table.getChildCount());
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
        MoonCalculator calc = new MoonCalculator(phases);
        long first = 0, previous = 0;
        int previousColumn = -1;
        for (int r = 0; r < 48; r++) {
            ViewGroup columns = (ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(0);
            int column = -1;
            String shown = null;
            for (int k = 0; k < 4; k++) {
                String date = ((TextView) columns.getChildAt(k).findViewById(R.id.textViewDate)).getText().toString();
                String time = ((TextView) columns.getChildAt(k).findViewById(R.id.textViewTime)).getText().toString();
                // Empty cells in both fields are skipped; a second filled cell in one row fails
                // the assertion below because column is no longer -1.
                if (date.isEmpty() && time.isEmpty()) continue;
                assertEquals("row " + r + " has one filled column", -1, column);
                column = k;
                // The time text may use a narrow no-break space before AM/PM, which the pattern's
                // plain space would not parse.
                shown = (date + " " + time).replace('\u202f', ' ');
            }
            long at = format.parse(shown).getTime();
            if (r == 0) {
                first = at;
                assertTrue(shown, at >= today && at < today + 8 * 86400000L);
            } else {
                assertTrue(shown, at >= previous);
                // After Last Quarter (column 3) the next row must be New Moon, since (3 + 1) % 4
                // is 0.
                assertEquals(shown, (previousColumn + 1) % 4, column);
            }
            // The moon stands 0, 90, 180 or 270 degrees east of the sun at the time shown.
            double off = ((calc.getMoonElongation(new Date(at)) - 90 * column) % 360 + 540) % 360 - 180;
            assertEquals(shown + " " + names[column], 0, off, 1.0);
            previous = at;
            previousColumn = column;
        }
        assertTrue((previous - first) / 86400000L >= 330);

        // Coming back to the screen rebuilds the list without stacking rows.
        controller.pause().resume();
        // table still refers to the view found before pause, so a count of 48 shows rows were
        // replaced rather than appended.
        assertEquals(48, table.getChildCount());
    }
}
