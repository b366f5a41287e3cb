// Stands in for a Google Play services internal (obfuscated m3.b_2): a connection result, a code
// (0 is success) with an optional resolution and message.
package m3;

import android.app.PendingIntent;

public class b_2 {

    public final int a;

    public final PendingIntent b;

    public final String c;

    public b_2(int code, PendingIntent resolution, String message) {
        this.a = code;
        this.b = resolution;
        this.c = message;
    }

    /**
     * Whether the result is a success
     */
    public boolean d() {
        return a == 0;
    }

    @Override
    public String toString() {
        return "ConnectionResult{code=" + a + ", resolution=" + b + ", message=" + c + "}";
    }
}
