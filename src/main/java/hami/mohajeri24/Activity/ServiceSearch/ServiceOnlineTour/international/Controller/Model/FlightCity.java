/*
 * Immutable value for one international place. OnlineTourDomesticApi builds it from the locations
 * answer, and it is passed between screens as a Serializable extra keyed by its class name. The
 * picker lists text1 and returns the whole object.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model;

import java.io.Serializable;

/**
 * An international place: its id (what the request sends), its display text and its city name.
 */
public class FlightCity implements Serializable {

    private final String id;
    private final String text1;
    private final String cityName;

    public FlightCity(String id, String text1, String cityName) {
        this.id = id;
        this.text1 = text1;
        this.cityName = cityName;
    }

    public String getId() {
        return id;
    }

    public String getText1() {
        return text1;
    }

    public String getCityName() {
        return cityName;
    }
}
