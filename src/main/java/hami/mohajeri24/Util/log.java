/*
 * Writes one debug log line under the tag mohajeri24 each time it is constructed; the object holds
 * nothing.
 */
package hami.mohajeri24.Util;

import android.util.Log;

/** Writes a debug log line. */
public class log {

    public log(String message) {
        Log.d("mohajeri24", message);
    }
}
