// Stands in for a Google Play services internal (obfuscated n3.b_2): the exception that a task is
// failed with, carrying a Status (its code and message).
package n3;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {

    public b_2(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
    }
}
