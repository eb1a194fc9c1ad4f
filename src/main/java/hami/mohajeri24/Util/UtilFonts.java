/*
 * Applies an asset font to every TextView inside a view tree by walking the tree recursively. The
 * tab helper uses it with the app's own font file.
 */
package hami.mohajeri24.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class UtilFonts {

    /** Puts the asset font on every text in the view tree. */
    public static void overrideFonts(Context context, View view, String font) {
        // The typeface is loaded once and shared by the whole walk.
        overrideFonts(view, Typeface.createFromAsset(context.getAssets(), font));
    }

    private static void overrideFonts(View view, Typeface typeface) {
        // Buttons are TextViews too, so they get the font. Other leaf views are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(group.getChildAt(i), typeface);
            }
        }
    }

    /** Puts the app's font on the texts of the online-tour tabs. */
    public static void applyFontTabServicesTourOnline(Context context, TabLayout tabLayout) {
        overrideFonts(context, tabLayout, "iran_sans_normal.ttf");
    }
}
