// Stands in for the AdMob SDK's internal unified native ad (obfuscated w3.d2_2): field b holds the
// ad's images (g0_2), field c its icon (g0_2, or null). No ad is ever loaded here.
package w3;

import java.util.ArrayList;
import java.util.List;

public abstract class d2_2 extends y2.j_2 {

    public final List<Object> b = new ArrayList<>();

    public g0_2 c;
}
