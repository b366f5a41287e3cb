package s3;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The moon details formatters: angle as time, signed angle, grouped distance. */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {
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
        assertEquals("12h 00m 00s", e_2.a(180));
        assertEquals("0h 00m 00s", e_2.a(0));
        assertEquals("2h 30m 00s", e_2.a(37.5));
        // 1° is 4 min; a second of time is 1/240°, rounded to the nearest second.
        assertEquals("23h 59m 59s", e_2.a(360 - 1 / 240.0));
        assertEquals("1h 00m 01s", e_2.a(15 + 0.6 / 240.0));
    }

    @Test
    public void signedAngle() {
        assertEquals("-12° 30′ 00″", e_2.b(-12.5));
        assertEquals("-0° 07′ 57″", e_2.b(-(7 * 60 + 57) / 3600.0));
        assertEquals("23° 26′ 10″", e_2.b(23 + 26 / 60.0 + 10 / 3600.0));
        // Seconds that round up carry into minutes and degrees; a value rounding to 0 has no sign.
        assertEquals("30° 00′ 00″", e_2.b(29.99999));
        assertEquals("0° 00′ 00″", e_2.b(-0.0001));
    }

    @Test
    public void distanceWithGrouping() {
        assertEquals("384,400", e_2.c(384400.4));
        assertEquals("150,405,861", e_2.c(150405860.5));
        assertEquals("999", e_2.c(999));
    }
}
