/*
 * Shows the cities of the online-tour place picker in a list and returns the tapped one to the
 * caller. The intent carries the location model, the transport type and whether the trip is
 * domestic. Domestic trips list the model's names for that transport, and other trips list the
 * text1 of each international FlightCity. A tap puts the chosen name or FlightCity in the result,
 * picks a result code from the trip kind and the end, then closes the screen.
 */
package hami.mohajeri24.Activity.ServiceSearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Model.OnlineTourDomesticLocationModel;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.FlightCity;
import hami.mohajeri24.R;

/**
 * Lists the places of the online-tour search and hands the tapped one back. The service id tells
 * the end: 58 origin, 57 destination.
 */
public class SearchPlaceMainActivity extends AppCompatActivity {

    public static final String INTENT_SERVICE_ID = "INTENT_SERVICE_ID";
    private static final int SERVICE_ID_ORIGIN = 58;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place_main);
        Intent intent = getIntent();
        // Any service id other than 58, including a missing extra, counts as the destination end.
        final boolean origin = intent.getIntExtra(INTENT_SERVICE_ID, 0) == SERVICE_ID_ORIGIN;
        final String transportType = intent.getStringExtra("TRANSPORT_TYPE");
        // A missing TRAVEL_TYPE extra means a domestic trip.
        final boolean domestic = intent.getBooleanExtra("TRAVEL_TYPE", true);
        OnlineTourDomesticLocationModel model = (OnlineTourDomesticLocationModel) intent.getSerializableExtra(OnlineTourDomesticLocationModel.class.getName());

        final ArrayList<String> cities = new ArrayList<>();
        final ArrayList<FlightCity> flightCities = new ArrayList<>();
        // With no model the list stays empty. addAll copies the names into the local list, so the
        // model's own lists are not changed here.
        if (model != null && domestic) {
            cities.addAll(model.getDomesticCities(transportType));
        } else if (model != null) {
            flightCities.addAll(model.getInternationalCities());
            // cities is filled in the same order as flightCities, so a tapped position indexes
            // both lists.
            for (FlightCity flightCity : flightCities) {
                cities.add(flightCity.getText1());
            }
        }

        ListView lvPlaces = findViewById(R.id.lvPlaces);
        lvPlaces.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                if (domestic) {
                    data.putExtra("city", cities.get(position));
                    setResult(getDomesticResultCode(transportType, origin), data);
                } else {
                    data.putExtra(FlightCity.class.getName(), flightCities.get(position));
                    // International results use 117 for the origin end and 116 for the destination
                    // end.
                    setResult(origin ? 117 : 116, data);
                }
                finish();
            }
        });
    }

    /** flight 110 destination / 111 origin, train 112 / 113, bus 114 / 115. */
    private static int getDomesticResultCode(String transportType, boolean origin) {
        // Any transport other than train or bus, null included, uses the flight codes. For
        // example, a train origin gives 112 + 1 = 113.
        int destination = "train".equals(transportType) ? 112 : "bus".equals(transportType) ? 114 : 110;
        return origin ? destination + 1 : destination;
    }
}
