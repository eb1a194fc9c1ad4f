/*
 * Room and passenger picker for the tour dialog, built entirely in code. All four room rows are
 * created up front, and the room counter only toggles their visibility, so values in a hidden room
 * survive a lower count. The getters read only the first N rooms, where N is the room counter, and
 * return one list per passenger kind.
 */
package hami.mohajeri24.View;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import hami.mohajeri24.R;

/**
 * The room dialog's view: the number of rooms and, for each room, its adults, children and
 * infants, with an accept button.
 */
public class OnlineTourRoomCountOption extends LinearLayout {

    private static final int MAX_ROOMS = 4;
    private static final int MAX_PASSENGERS = 9;
    private final NumberPicker roomCount;
    private final ArrayList<LinearLayout> rooms = new ArrayList<>();
    private final Button btnAccept;

    public OnlineTourRoomCountOption(Context context, boolean isDomesticTour) {
        super(context);
        setOrientation(VERTICAL);
        // Rooms range from 1 to 4 and start at 1. Each counter is a label above a NumberPicker.
        roomCount = addCounter(this, R.string.room, 1, MAX_ROOMS, 1);
        for (int i = 0; i < MAX_ROOMS; i++) {
            LinearLayout room = new LinearLayout(context);
            // Counter order in every room is adults, children, infants, and the three list getters
            // index by that order.
            addCounter(room, R.string.adult, 1, MAX_PASSENGERS, 1);
            addCounter(room, R.string.child, 0, MAX_PASSENGERS, 0);
            addCounter(room, R.string.infant, 0, MAX_PASSENGERS, 0);
            rooms.add(room);
            addView(room);
        }
        roomCount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showRooms();
            }
        });
        // Runs once here so only the first room shows before any change.
        showRooms();
        btnAccept = new Button(context);
        btnAccept.setText(R.string.accept);
        addView(btnAccept);
    }

    /**
     * Returns the picker so the room counter can be kept. The room rows' pickers are found again
     * by position.
     */
    private NumberPicker addCounter(LinearLayout parent, int label, int min, int max, int value) {
        LinearLayout counter = new LinearLayout(getContext());
        counter.setOrientation(VERTICAL);
        TextView txtLabel = new TextView(getContext());
        txtLabel.setText(label);
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        counter.addView(txtLabel);
        counter.addView(picker);
        parent.addView(counter);
        return picker;
    }

    private void showRooms() {
        for (int i = 0; i < MAX_ROOMS; i++) {
            rooms.get(i).setVisibility(i < roomCount.getValue() ? VISIBLE : GONE);
        }
    }

    /** One entry a chosen room: the value of that room's counter at the given place. */
    private ArrayList<Integer> getRoomValues(int counter) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < roomCount.getValue(); i++) {
            // Takes the counter of room i, then its child 1, the picker after the label. For two
            // rooms with adults 2 and 1, getRoomValues(0) returns [2, 1].
            LinearLayout room = (LinearLayout) rooms.get(i).getChildAt(counter);
            values.add(((NumberPicker) room.getChildAt(1)).getValue());
        }
        return values;
    }

    public String getRoomCount() {
        // Returned as text because OnlineTourRequest takes roomsCount as a String.
        return String.valueOf(roomCount.getValue());
    }

    public ArrayList<Integer> getAdultsList() {
        return getRoomValues(0);
    }

    public ArrayList<Integer> getChildList() {
        return getRoomValues(1);
    }

    public ArrayList<Integer> getInfantList() {
        return getRoomValues(2);
    }

    public void setCallbackAcceptButton(View.OnClickListener onClickListener) {
        btnAccept.setOnClickListener(onClickListener);
    }
}
