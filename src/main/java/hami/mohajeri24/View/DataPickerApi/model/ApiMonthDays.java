/*
 * One calendar day from the month service. It is stored as a DataPickerView cell's tag and handed
 * to the date listener, and setMinDate compares only res_tdate. The no-argument constructor with
 * setRes_tdate builds a bare minimum date.
 */
package hami.mohajeri24.View.DataPickerApi.model;

import java.io.Serializable;

/**
 * A day of the month calendar: the text it shows, its Gregorian date (yyyy-MM-dd) and its
 * Shamsi date (yyyy/MM/dd).
 */
public class ApiMonthDays implements Serializable {

    private String res_date;
    private String res_tdate;
    private String res_tdateShamsi;

    public ApiMonthDays() {
    }

    public ApiMonthDays(String res_date, String res_tdate, String res_tdateShamsi) {
        this.res_date = res_date;
        this.res_tdate = res_tdate;
        this.res_tdateShamsi = res_tdateShamsi;
    }

    public String getRes_date() {
        return res_date;
    }

    public String getRes_tdate() {
        return res_tdate;
    }

    public void setRes_tdate(String res_tdate) {
        this.res_tdate = res_tdate;
    }

    public String getRes_tdateShamsi() {
        return res_tdateShamsi;
    }
}
