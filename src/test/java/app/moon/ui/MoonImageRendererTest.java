/*
 * Checks that renderMoon with no ImageView returns null and clears renderInProgress, so a
 * following render onto a real view still draws. The map supplies width, phase angle and limb
 * angle as strings.
 */
package app.moon.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoonImageRendererTest {

    @Test
    public void renderWithoutAnImageViewLeavesTheNextRenderFree() {
        Context context = RuntimeEnvironment.getApplication();
        MoonImageRenderer renderer = new MoonImageRenderer(context);
        Map<String, String> map = new HashMap<>();
        map.put("width", "200");
        map.put("phaseAngle", "90");
        map.put("limbAngle", "0");
        assertNull(renderer.renderMoon(map, null));
        assertFalse(renderer.renderInProgress);
        ImageView view = new ImageView(context);
        renderer.renderMoon(map, view);
        // A drawable on the view shows that the second call was not blocked by the first.
        assertNotNull(view.getDrawable());
    }
}
