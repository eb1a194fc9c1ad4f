package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The results screen of an online-tour search. It gets the whole request, search id included, as
 * the extra named by OnlineTourRequest's class name.
 */
public class ActivityMainOnlineTour extends AppCompatActivity {
}
