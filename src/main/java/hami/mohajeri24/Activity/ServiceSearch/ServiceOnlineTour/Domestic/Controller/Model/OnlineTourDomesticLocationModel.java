/*
 * Holds the place lists the place picker reads: domestic city names keyed by transport type, and a
 * list of international FlightCity entries. OnlineTourDomesticApi fills it, and it reaches the
 * picker as a Serializable intent extra keyed by its class name.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.FlightCity;

/**
 * The places the place picker lists: the domestic ones for each transport (flight, train, bus)
 * and the international ones.
 */
public class OnlineTourDomesticLocationModel implements Serializable {

    /**
     * Keyed by "flight", "train" or "bus"; a second set for the same key replaces the first list.
     */
    private final HashMap<String, ArrayList<String>> domesticCities = new HashMap<>();
    private final ArrayList<FlightCity> internationalCities = new ArrayList<>();

    /** The domestic places for a transport type, none for an unknown one. */
    public ArrayList<String> getDomesticCities(String transportType) {
        ArrayList<String> cities = domesticCities.get(transportType);
        // A present list is returned itself, not a copy, so callers that change it change the
        // model.
        return cities == null ? new ArrayList<String>() : cities;
    }

    public void setDomesticCities(String transportType, ArrayList<String> cities) {
        domesticCities.put(transportType, cities);
    }

    /**
     * Returns the live list, which the locations parser adds to directly.
     */
    public ArrayList<FlightCity> getInternationalCities() {
        return internationalCities;
    }
}
