// Stands in for the AdMob SDK's internal native ad image (obfuscated w3.g0_2): field b is its drawable.
package w3;

import android.graphics.drawable.Drawable;

public class g0_2 {

    public Drawable b;
}
