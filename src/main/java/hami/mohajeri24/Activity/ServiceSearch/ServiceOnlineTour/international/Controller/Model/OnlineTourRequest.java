/*
 * Collects the fields of one online-tour search as the search screen fills them in. toString
 * builds the JSON that OnlineTourDomesticApi and OnlineTourInternationalApi send as the POST body.
 * The object itself travels between screens as a Serializable extra. Movement swaps the two ends
 * in place and leaves dates, rooms and passengers alone.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An online-tour search: the two places (the id and its display text), the dates, the rooms with
 * their passengers, and what the search sends along. toString() is the JSON the searches send.
 */
public class OnlineTourRequest implements Serializable {

    /**
     * These fields are public as well as behind getters, so both paths read and write the same
     * value.
     */
    public String from;
    public String to;
    private String fromTxt;
    private String toTxt;
    /**
     * choosedCityNameWent pairs with from and choosedCityNameReturn with to, which is why Movement
     * swaps them together with the ids.
     */
    private String choosedCityNameWent;
    private String choosedCityNameReturn;
    private String firstDate;
    private String lastDate;
    private String firstDateEN;
    private String roomsCount;
    /**
     * Each list has one entry per room, in room order. The setters keep the caller's list, so
     * later changes to it show up in the JSON.
     */
    private ArrayList<Integer> adults;
    private ArrayList<Integer> childs;
    private ArrayList<Integer> infants;
    private String carriagesType;
    private String user_mobile;
    /**
     * Written to the JSON as a boolean, and false until setDomestic is called.
     */
    private boolean domestic;
    private String searchId;

    /** Swaps origin and destination, with their texts and city names. */
    public void Movement() {
        String place = from;
        from = to;
        to = place;
        String text = fromTxt;
        fromTxt = toTxt;
        toTxt = text;
        String cityName = choosedCityNameWent;
        choosedCityNameWent = choosedCityNameReturn;
        choosedCityNameReturn = cityName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromTxt() {
        return fromTxt;
    }

    public void setFromTxt(String fromTxt) {
        this.fromTxt = fromTxt;
    }

    public String getToTxt() {
        return toTxt;
    }

    public void setToTxt(String toTxt) {
        this.toTxt = toTxt;
    }

    public void setChoosedCityNameWent(String choosedCityNameWent) {
        this.choosedCityNameWent = choosedCityNameWent;
    }

    public void setChoosedCityNameReturn(String choosedCityNameReturn) {
        this.choosedCityNameReturn = choosedCityNameReturn;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getFirstDateEN() {
        return firstDateEN;
    }

    public void setFirstDateEN(String firstDateEN) {
        this.firstDateEN = firstDateEN;
    }

    public String getRoomsCount() {
        return roomsCount;
    }

    public void setRoomsCount(String roomsCount) {
        this.roomsCount = roomsCount;
    }

    public void setAdults(ArrayList<Integer> adults) {
        this.adults = adults;
    }

    public void setChilds(ArrayList<Integer> childs) {
        this.childs = childs;
    }

    public void setInfants(ArrayList<Integer> infants) {
        this.infants = infants;
    }

    public void setCarriagesType(String carriagesType) {
        this.carriagesType = carriagesType;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    @Override
    public String toString() {
        try {
            // A null field drops its key from the JSON, because JSONObject.put removes the mapping
            // for a null value. So an unset search id or room list is simply absent.
            return new JSONObject()
                    .put("from", from).put("to", to)
                    .put("fromTxt", fromTxt).put("toTxt", toTxt)
                    .put("choosedCityNameWent", choosedCityNameWent).put("choosedCityNameReturn", choosedCityNameReturn)
                    .put("firstDate", firstDate).put("lastDate", lastDate).put("firstDateEN", firstDateEN)
                    .put("roomsCount", roomsCount)
                    .put("adults", adults == null ? null : new JSONArray(adults))
                    .put("childs", childs == null ? null : new JSONArray(childs))
                    .put("infants", infants == null ? null : new JSONArray(infants))
                    .put("carriagesType", carriagesType).put("user_mobile", user_mobile)
                    .put("domestic", domestic).put("searchId", searchId)
                    .toString();
        } catch (JSONException e) {
            // A failed build yields an empty object rather than throwing from toString.
            return "{}";
        }
    }
}
