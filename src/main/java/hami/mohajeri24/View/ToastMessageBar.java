/*
 * Shows a short toast with a message given either as text or as a string resource id, which is
 * first resolved through the context.
 */
package hami.mohajeri24.View;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public class ToastMessageBar {

    public static void show(Context context, int message) {
        show(context, context.getString(message));
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showEngFont(Context context, int message) {
        show(context, message);
    }
}
