/*
 * Checks the lookup order of LocalizedStrings. With language 1 a Russian string is returned for
 * the key; otherwise the plain string resource is returned. The key itself comes back when neither
 * exists or no context is set.
 */
package app.moon.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {

    @Test
    public void russianTwinThenPlainStringThenKey() {
        // The static context and package name are cleared first, so a helper built with null has
        // nothing to look in and echoes the key.
        LocalizedStrings.appContext = null;
        LocalizedStrings.packageName = null;
        assertEquals("Phase0", new LocalizedStrings(null).getLocalizedString("Phase0"));

        Context context = RuntimeEnvironment.getApplication();
        LocalizedStrings strings = new LocalizedStrings(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("language", 0).commit();
        assertEquals("New Moon", strings.getLocalizedString("Phase0"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("language", 1).commit();
        assertEquals("Новолуние", strings.getLocalizedString("Phase0"));
        assertEquals("Settings", strings.getLocalizedString("settingsTitle"));
        assertEquals("NoSuchKey", strings.getLocalizedString("NoSuchKey"));
    }
}
