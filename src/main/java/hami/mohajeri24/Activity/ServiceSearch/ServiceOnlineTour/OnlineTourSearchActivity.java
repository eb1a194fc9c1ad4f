/*
 * Opens the app on the online-tour search fragment, placed directly in the window's content view.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's start: shows the online-tour search screen. */
public class OnlineTourSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, OnlineTourSearchMaterialFragment.newInstance())
                    .commit();
        }
    }
}
