/*
 * Shows a month of days from the server as a seven-column grid of tappable cells. setup fetches
 * the month on a new thread, parses each day into an ApiMonthDays, and posts back to the main
 * thread to rebuild the cells before calling afterSetup. A click clears every cell's selection,
 * marks the tapped cell and hands its day to the listener. setMinDate works only on cells already
 * built, so it belongs in afterSetup or later.
 */
package hami.mohajeri24.View.DataPickerApi;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import hami.mohajeri24.BaseController.BaseApi;
import hami.mohajeri24.R;
import hami.mohajeri24.Util.log;
import hami.mohajeri24.View.DataPickerApi.model.ApiMonthDays;

/**
 * The days of a month, loaded from the server's month address, as selectable cells, seven to a
 * row. Days before the minimum date cannot be selected.
 */
public class DataPickerView extends GridLayout {

    public interface DateSelectListener {
        void onDateSelectListener(ApiMonthDays selectedDay);
    }

    public interface AfterSetup {
        void onAfterSetup();
    }

    public DataPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
    }

    /** Loads the days off the UI thread, shows them, then calls afterSetup. */
    public void setup(final String url, String calendar, final DateSelectListener dateSelectListener, final AfterSetup afterSetup) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ApiMonthDays> days = new ArrayList<>();
                try {
                    // the places in the address may be Persian names with spaces
                    JSONArray data = new JSONObject(BaseApi.read(Uri.encode(url, ":/"), null)).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject day = data.getJSONObject(i);
                        days.add(new ApiMonthDays(day.getString("res_date"), day.getString("res_tdate"), day.getString("res_tdateShamsi")));
                    }
                } catch (IOException | JSONException e) {
                    new log("month days not loaded: " + e);
                }
                // Views may only be touched on the main thread, hence the post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showDays(days, dateSelectListener);
                        afterSetup.onAfterSetup();
                    }
                });
            }
        }).start();
    }

    private void showDays(ArrayList<ApiMonthDays> days, final DateSelectListener dateSelectListener) {
        removeAllViews();
        for (ApiMonthDays day : days) {
            TextView cell = new TextView(getContext());
            cell.setText(day.getRes_date());
            // The tag carries the day back to the click handler and to setMinDate.
            cell.setTag(day);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setTextColor(Color.BLACK);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one cell stays selected, because all are cleared before the tapped one
                    // is marked.
                    resetSelected();
                    view.setSelected(true);
                    view.setBackgroundResource(R.color.colorAccent);
                    dateSelectListener.onDateSelectListener((ApiMonthDays) view.getTag());
                }
            });
            // seven equal columns across the view's width
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            // Width 0 with the column weight lets the weight share out the width instead of each
            // text's own size.
            params.width = 0;
            addView(cell, params);
        }
    }

    /** Days before minDate's Gregorian date cannot be selected; none when it is null. */
    public void setMinDate(ApiMonthDays minDate) {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            String date = ((ApiMonthDays) cell.getTag()).getRes_tdate();
            // Dates are compared as yyyy-MM-dd text, and zero-padding makes that order match the
            // calendar. For a minimum ending -10, a day ending -09 compares lower and is disabled.
            boolean enabled = minDate.getRes_tdate() == null || date.compareTo(minDate.getRes_tdate()) >= 0;
            // A disabled cell ignores clicks, so it cannot be selected.
            cell.setEnabled(enabled);
            ((TextView) cell).setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
        }
    }

    /**
     * Clears the highlight of every cell without calling the listener.
     */
    public void resetSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
            getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
