package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import hami.mohajeri24.Activity.ServiceSearch.SearchPlaceMainActivity;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Model.OnlineTourDomesticLocationModel;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.OnlineTourRequest;
import hami.mohajeri24.R;
import hami.mohajeri24.View.DataPickerApi.DataPickerView;
import hami.mohajeri24.View.MessageBar;
import hami.mohajeri24.View.OnlineTourRoomCountOption;
import stubs.TourServer;

/** The search screen's jobs, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTourSearchTest {

    private static HttpServer server;
    private static String serverUrl;
    private OnlineTourSearchActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TourServer.start(0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void resetServerUrl() {
        System.setProperty("tour.server.url", serverUrl);
    }

    /** Runs the action, waits for the requests it started off the UI thread, then runs what they posted. */
    private static void andWait(Runnable action) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon() && !thread.getName().startsWith("AsyncTask")) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        System.setProperty("tour.server.url", serverUrl);
        andWait(() -> activity = Robolectric.setupActivity(OnlineTourSearchActivity.class));
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        andWait(() -> find(id).performClick());
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void selectTab(int position) {
        ((TabLayout) find(R.id.tabsService)).getTabAt(position).select();
    }

    /** Taps a place field, picks the item at that position in the real picker and hands the pick back. */
    private Intent pick(int fieldId, int position) {
        click(fieldId);
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SearchPlaceMainActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.lvPlaces);
        list.performItemClick(null, position, position);
        shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return intent;
    }

    /** Taps a date field and picks the day in that cell of the loaded calendar. */
    private DataPickerView pickDate(int fieldId, int cell) {
        click(fieldId);
        DataPickerView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.dataPickerView);
        calendar.getChildAt(cell).performClick();
        return calendar;
    }

    private void chooseRooms() {
        click(R.id.txtCountPassenger);
        OnlineTourRoomCountOption rooms = findRoomOption(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        NumberPicker roomCount = findPickers(rooms, 0);
        roomCount.setValue(2);
        ((NumberPicker) ((ViewGroup) ((ViewGroup) ((ViewGroup) rooms.getChildAt(2)).getChildAt(0))).getChildAt(1)).setValue(3);
        ((Button) rooms.getChildAt(rooms.getChildCount() - 1)).performClick();
    }

    private static OnlineTourRoomCountOption findRoomOption(View view) {
        if (view instanceof OnlineTourRoomCountOption) {
            return (OnlineTourRoomCountOption) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            OnlineTourRoomCountOption found = findRoomOption(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static NumberPicker findPickers(ViewGroup rooms, int index) {
        return (NumberPicker) ((ViewGroup) rooms.getChildAt(index)).getChildAt(1);
    }

    /** Taps the view and checks that the field shakes and the message shows. */
    private void assertShakeAndToast(int tappedId, int fieldId, int message) {
        find(tappedId).performClick();
        assertNotNull(find(fieldId).getAnimation());
        find(fieldId).clearAnimation();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsDomesticSearchWithPlacesLoaded() {
        start();
        TabLayout tabs = find(R.id.tabsService);
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, find(R.id.layoutTitle).getVisibility());
        assertTrue(((RadioButton) find(R.id.rbAirplane)).isChecked());
        assertEquals(View.GONE, find(R.id.messageBar).getVisibility());

        click(R.id.edtFromPlace);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        OnlineTourDomesticLocationModel places = (OnlineTourDomesticLocationModel) intent.getSerializableExtra(OnlineTourDomesticLocationModel.class.getName());
        assertTrue(places.getDomesticCities("flight").contains("بندر عباس"));
        assertEquals(3, places.getInternationalCities().size());
    }

    @Test
    public void failedPlacesLoadShowsErrorAndRetryLoads() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("tour.server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        andWait(() -> activity = Robolectric.setupActivity(OnlineTourSearchActivity.class));
        MessageBar messageBar = find(R.id.messageBar);
        assertEquals(View.VISIBLE, messageBar.getVisibility());
        TextView message = (TextView) messageBar.getChildAt(1);
        Button retry = (Button) messageBar.getChildAt(2);
        assertEquals(activity.getString(R.string.msgErrorInternetConnection), message.getText().toString());
        assertEquals(activity.getString(R.string.tryAgain), retry.getText().toString());

        System.setProperty("tour.server.url", serverUrl);
        andWait(retry::performClick);
        assertEquals(View.GONE, messageBar.getVisibility());
        click(R.id.edtFromPlace);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra(OnlineTourDomesticLocationModel.class.getName()));
    }

    @Test
    public void switchingTabsClearsTheFormAndTogglesTransport() {
        start();
        pick(R.id.edtFromPlace, 0);
        assertEquals("تهران", text(R.id.edtFromPlace));

        selectTab(0);
        assertEquals("", text(R.id.edtFromPlace));
        assertEquals(View.GONE, find(R.id.layoutTitle).getVisibility());
        assertShakeAndToast(R.id.btSearch, R.id.edtFromPlace, R.string.flyingFrom);

        ((RadioButton) find(R.id.rbBus)).setChecked(true);
        selectTab(1);
        assertEquals(View.VISIBLE, find(R.id.layoutTitle).getVisibility());
        assertTrue(((RadioButton) find(R.id.rbAirplane)).isChecked());
    }

    @Test
    public void changingTransportClearsPlacesAndListsItsPlaces() {
        start();
        pick(R.id.edtFromPlace, 0);
        ((RadioButton) find(R.id.rbTrain)).setChecked(true);
        assertEquals("", text(R.id.edtFromPlace));

        Intent intent = pick(R.id.edtFromPlace, 2);
        assertEquals("train", intent.getStringExtra("TRANSPORT_TYPE"));
        assertEquals("اصفهان", text(R.id.edtFromPlace));
    }

    @Test
    public void backLeavesTheScreen() {
        start();
        click(R.id.btnBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPlacesReachTheScreenAndTheSamePlaceIsRefused() {
        start();
        ((RadioButton) find(R.id.rbBus)).setChecked(true);
        pick(R.id.edtFromPlace, 2);
        pick(R.id.edtToPlace, 2);
        assertEquals(activity.getString(R.string.msgErrorEqualFromPlaceWithToPlace), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.edtToPlace));
        pick(R.id.edtToPlace, 1);
        assertEquals("بندر انزلی", text(R.id.edtFromPlace));
        assertEquals("شیراز", text(R.id.edtToPlace));

        selectTab(0);
        Intent intent = pick(R.id.edtFromPlace, 1);
        assertFalse(intent.getBooleanExtra("TRAVEL_TYPE", true));
        pick(R.id.edtToPlace, 2);
        assertEquals("استانبول (IST)", text(R.id.edtFromPlace));
        assertEquals("دبی (DXB)", text(R.id.edtToPlace));
    }

    @Test
    public void swapTurnsPlacesAroundAndShakesAnEmptyEnd() {
        start();
        selectTab(0);
        pick(R.id.edtFromPlace, 1);
        assertShakeAndToast(R.id.imgMovementPlace, R.id.edtToPlace, R.string.flyingTo);

        pick(R.id.edtToPlace, 2);
        click(R.id.imgMovementPlace);
        assertEquals("دبی (DXB)", text(R.id.edtFromPlace));
        assertEquals("استانبول (IST)", text(R.id.edtToPlace));
        // the request is swapped too: the same place at the new origin is refused
        pick(R.id.edtToPlace, 2);
        assertEquals(activity.getString(R.string.msgErrorEqualFromPlaceWithToPlace), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void datesArePickedWithTheReturnNotBeforeTheDeparture() {
        start();
        pick(R.id.edtFromPlace, 3);
        pick(R.id.edtToPlace, 2);
        DataPickerView departure = pickDate(R.id.edtFromDate, 3);
        assertEquals(30, departure.getChildCount());
        String departureText = ((TextView) departure.getChildAt(3)).getText().toString();
        assertEquals(departureText, text(R.id.edtFromDate));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.edtToDate);
        DataPickerView ret = ShadowDialog.getLatestDialog().findViewById(R.id.dataPickerView);
        assertFalse(ret.getChildAt(2).isEnabled());
        assertTrue(ret.getChildAt(3).isEnabled());
        ret.getChildAt(5).performClick();
        assertEquals(((TextView) ret.getChildAt(5)).getText().toString(), text(R.id.edtToDate));
    }

    @Test
    public void datesWithoutBothPlacesOnlyShowAMessage() {
        start();
        pick(R.id.edtFromPlace, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.edtFromDate);
        assertEquals(activity.getString(R.string.validateFromAndToPlaceSelected), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomsFillTheField() {
        start();
        chooseRooms();
        assertEquals("2 " + activity.getString(R.string.room), text(R.id.txtCountPassenger));
    }

    @Test
    public void searchChecksTheFormInOrderAndThePhoneLength() {
        start();
        int[][] steps = {{R.id.edtFromPlace, R.string.flyingFrom}, {R.id.edtToPlace, R.string.flyingTo},
                {R.id.edtFromDate, R.string.validateErrorFromDate}, {R.id.edtToDate, R.string.validateErrorToDate},
                {R.id.txtCountPassenger, R.string.validatErrorChooseRoom}};
        for (int[] step : steps) {
            assertShakeAndToast(R.id.btSearch, step[0], step[1]);
            fill(step[0]);
        }
        click(R.id.btSearch);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.edtPhoneNumber)).setText("0912345678");
        clickRegister(phone);
        assertEquals("شماره همراه صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());
    }

    private void fill(int fieldId) {
        if (fieldId == R.id.edtFromPlace) {
            pick(fieldId, 0);
        } else if (fieldId == R.id.edtToPlace) {
            pick(fieldId, 1);
        } else if (fieldId == R.id.txtCountPassenger) {
            chooseRooms();
        } else {
            pickDate(fieldId, 4);
        }
    }

    private static Button clickRegister(Dialog phone) {
        Button register = (Button) ((ViewGroup) phone.findViewById(R.id.btnRegister)).getChildAt(0);
        andWait(register::performClick);
        return register;
    }

    private void fillForm() {
        for (int fieldId : new int[]{R.id.edtFromPlace, R.id.edtToPlace, R.id.edtFromDate, R.id.edtToDate, R.id.txtCountPassenger}) {
            fill(fieldId);
        }
    }

    /** Opens the phone dialog of a filled form, enters the number and sends the search. */
    private Dialog sendSearch() {
        click(R.id.btSearch);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.edtPhoneNumber)).setText("09123456789");
        clickRegister(phone);
        return phone;
    }

    private JSONObject openedResults(Dialog phone) throws Exception {
        assertFalse(phone.isShowing());
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMainOnlineTour.class.getName(), results.getComponent().getClassName());
        JSONObject request = new JSONObject(results.getSerializableExtra(OnlineTourRequest.class.getName()).toString());
        assertFalse(request.getString("searchId").isEmpty());
        assertEquals("09123456789", request.getString("user_mobile"));
        assertEquals("[1,3]", request.getJSONArray("adults").toString());
        return request;
    }

    @Test
    public void domesticSearchOpensTheResults() throws Exception {
        start();
        ((RadioButton) find(R.id.rbTrain)).setChecked(true);
        fillForm();
        JSONObject request = openedResults(sendSearch());
        assertTrue(request.getBoolean("domestic"));
        assertEquals("train", request.getString("carriagesType"));
        assertEquals("مشهد", request.getString("to"));
    }

    @Test
    public void internationalSearchOpensTheResults() throws Exception {
        start();
        selectTab(0);
        fillForm();
        JSONObject request = openedResults(sendSearch());
        assertFalse(request.getBoolean("domestic"));
        assertEquals("IKA", request.getString("from"));
    }

    @Test
    public void searchWithTheServerDownShowsTheConnectionMessage() throws Exception {
        start();
        fillForm();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("tour.server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        Dialog phone = sendSearch();
        assertEquals(activity.getString(R.string.msgErrorInternetConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());
        Button register = (Button) ((ViewGroup) phone.findViewById(R.id.btnRegister)).getChildAt(0);
        assertTrue(register.isEnabled());
        assertEquals(activity.getString(R.string.registerAndSearch), register.getText().toString());
        assertFalse(ActivityMainOnlineTour.class.getName().equals(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()));
    }
}
