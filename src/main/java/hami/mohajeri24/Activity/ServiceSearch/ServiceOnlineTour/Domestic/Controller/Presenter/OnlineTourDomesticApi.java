/*
 * Fetches the tour places and starts domestic tour searches through BaseApi's background request.
 * getLocations turns the answer's data into an OnlineTourDomesticLocationModel.
 * searchDomesticTours posts a request's JSON and hands back only its search id. Both report to the
 * given presenter from the request thread.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Presenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Model.OnlineTourDomesticLocationModel;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.FlightCity;
import hami.mohajeri24.BaseController.BaseApi;
import hami.mohajeri24.BaseController.ResultSearchPresenter;

public class OnlineTourDomesticApi extends BaseApi {

    public OnlineTourDomesticApi(Context context) {
    }

    /**
     * The places of every tour: {"flight":[...],"train":[...],"bus":[...],
     * "international":[{"id":..,"text1":..,"cityName":..}]}. No place at all is no result.
     */
    public void getLocations(ResultSearchPresenter<OnlineTourDomesticLocationModel> presenter) {
        request("tour/locations", null, presenter, new Parser<OnlineTourDomesticLocationModel>() {
            @Override
            public OnlineTourDomesticLocationModel parse(Object data) throws JSONException {
                JSONObject json = (JSONObject) data;
                OnlineTourDomesticLocationModel model = new OnlineTourDomesticLocationModel();
                // Stays true only while every domestic list read so far is empty. For example,
                // flight [], train ["A"], bus [] ends false.
                boolean empty = true;
                for (String transportType : new String[]{"flight", "train", "bus"}) {
                    // A missing or non-array key gives null, which the loop treats as no names, so
                    // that transport still gets an empty list.
                    JSONArray names = json.optJSONArray(transportType);
                    ArrayList<String> cities = new ArrayList<>();
                    for (int i = 0; names != null && i < names.length(); i++) {
                        cities.add(names.getString(i));
                    }
                    empty &= cities.isEmpty();
                    model.setDomesticCities(transportType, cities);
                }
                JSONArray international = json.optJSONArray("international");
                for (int i = 0; international != null && i < international.length(); i++) {
                    JSONObject city = international.getJSONObject(i);
                    // All three keys are required. A missing one throws JSONException, which
                    // BaseApi reports as onErrorServer(200) rather than passing on a partial
                    // model.
                    model.getInternationalCities().add(new FlightCity(city.getString("id"), city.getString("text1"), city.getString("cityName")));
                }
                // Returning null makes BaseApi call noResult instead of onSuccessResultSearch.
                return empty && model.getInternationalCities().isEmpty() ? null : model;
            }
        });
    }

    /** Sends the request's JSON; the answer is the search id. */
    public void searchDomesticTours(String onlineTourRequest, ResultSearchPresenter<String> presenter) {
        request("tour/searchDomestic", onlineTourRequest, presenter, SEARCH_ID);
    }
}
