/*
 * Checks the three ValueFormat methods under Locale.US, because String.format takes its grouping
 * separator from the default locale; the old locale is restored after each test.
 */
package app.moon.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The moon details formatters: angle as time, signed angle, grouped distance. */
@RunWith(RobolectricTestRunner.class)
public class ValueFormatTest {
    Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void angleAsTime() {
        assertEquals("12h 00m 00s", ValueFormat.formatAngleAsTime(180));
        assertEquals("0h 00m 00s", ValueFormat.formatAngleAsTime(0));
        assertEquals("2h 30m 00s", ValueFormat.formatAngleAsTime(37.5));
        // 1° is 4 min; a second of time is 1/240°, rounded to the nearest second.
        assertEquals("23h 59m 59s", ValueFormat.formatAngleAsTime(360 - 1 / 240.0));
        // 0.6/240 degrees is 0.6 s of time, which rounds up to 1 s.
        assertEquals("1h 00m 01s", ValueFormat.formatAngleAsTime(15 + 0.6 / 240.0));
    }

    @Test
    public void signedAngle() {
        assertEquals("-12° 30′ 00″", ValueFormat.formatAngle(-12.5));
        // A value under one degree still shows its minus sign, because the sign comes from the
        // input and not from the degree count.
        assertEquals("-0° 07′ 57″", ValueFormat.formatAngle(-(7 * 60 + 57) / 3600.0));
        assertEquals("23° 26′ 10″", ValueFormat.formatAngle(23 + 26 / 60.0 + 10 / 3600.0));
        // Seconds that round up carry into minutes and degrees; a value rounding to 0 has no sign.
        assertEquals("30° 00′ 00″", ValueFormat.formatAngle(29.99999));
        // -0.0001 degrees is 0.36 s, which rounds to 0, so no minus sign is printed.
        assertEquals("0° 00′ 00″", ValueFormat.formatAngle(-0.0001));
    }

    @Test
    public void distanceWithGrouping() {
        assertEquals("384,400", ValueFormat.formatDistance(384400.4));
        // Math.round takes a half upward, so 150405860.5 becomes 150405861.
        assertEquals("150,405,861", ValueFormat.formatDistance(150405860.5));
        assertEquals("999", ValueFormat.formatDistance(999));
    }
}
