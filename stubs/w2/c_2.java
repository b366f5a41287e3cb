// Stands in for the AdMob SDK's AdLoader (obfuscated w2.c_2). There is no ad service to ask, so
// a(request) reports a failed load with ERROR_CODE_NO_FILL (3) to the AdListener that was set.
package w2;

import android.content.Context;

import w3.zv1;

public class c_2 {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final zv1 builder;

    public c_2(Context context, zv1 builder) {
        this.builder = builder;
    }

    public void a(d_2 request) {
        if (builder != null && builder.adListener != null) {
            builder.adListener.a(ERROR_CODE_NO_FILL);
        }
    }
}
