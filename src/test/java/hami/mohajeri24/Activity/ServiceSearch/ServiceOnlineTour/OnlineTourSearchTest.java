/*
 * Drives the online-tour search screen under Robolectric against a local HTTP server from
 * TourServer, started once for the whole class. Each test sets the tour.server.url system property
 * to that server or to a closed port before starting the activity, then checks tabs, transport
 * choice, the place and date pickers, rooms, form validation and the request handed to the results
 * screen. Every tap that may start a request goes through andWait, which joins the new worker
 * threads and then drains the main looper, so results are on screen before the assertions run. The
 * helpers build on one another: fill uses pick, pickDate and chooseRooms, and searchAndOpenResults
 * fills FORM in order before sendSearch.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import stubs.TourServer;

/** The search screen's jobs, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTourSearchTest {

    /**
     * One server shared by every test; pointAtServer reads its port back.
     */
    private static HttpServer server;
    /**
     * Set anew by start in each test; every view lookup below goes through it.
     */
    private OnlineTourSearchActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not clash.
        server = TourServer.start(0);
    }

    private static void pointAtServer(boolean up) throws Exception {
        // The socket is closed as the try block ends, so its port has nothing listening and
        // requests aimed there fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            int port = up ? server.getAddress().getPort() : closed.getLocalPort();
            System.setProperty("tour.server.url", "http://127.0.0.1:" + port + "/");
        }
    }

    /** Runs the action, waits for the requests it started off the UI thread, then runs what they posted. */
    private static void andWait(Runnable action) {
        // Snapshot of the live threads, so that only threads the action starts are waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads and threads named AsyncTask are left alone, since a pool worker can
            // outlive its task and joining it would only wait out the timeout.
            if (!before.contains(thread) && !thread.isDaemon() && !thread.getName().startsWith("AsyncTask")) {
                try {
                    // join gives up after 10 seconds even if the thread still runs, so a hung
                    // request cannot hang the test; the test then goes on with whatever has
                    // arrived.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    // An interrupt becomes a test failure instead of being swallowed.
                    throw new AssertionError(e);
                }
            }
        }
        // Runs what the finished threads posted to the main thread; without this their results
        // would stay queued and the views would not change yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address is set first because creating the activity already starts the places load.
     */
    private void start(boolean serverUp) throws Exception {
        pointAtServer(serverUp);
        // setupActivity takes the activity through create, start and resume, and andWait lets the
        // load started there finish.
        andWait(() -> activity = Robolectric.setupActivity(OnlineTourSearchActivity.class));
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a wrong type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits because a tap may start a request, such as a retried places load, a month of dates or
     * the search itself.
     */
    private void click(int id) {
        andWait(() -> find(id).performClick());
    }

    private String text(int id) {
        // Works for EditText and Button fields as well, since both extend TextView.
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * In these tests tab 0 is the international search and tab 1, the one selected at start, the
     * domestic search.
     */
    private void selectTab(int position) {
        ((TabLayout) find(R.id.tabsService)).getTabAt(position).select();
    }

    /**
     * setChecked fires the group's listener as a tap would, so the screen reacts, clearing picked
     * places.
     */
    private void check(int radioId) {
        ((RadioButton) find(radioId)).setChecked(true);
    }

    private void assertToast(int message) {
        // Only the latest toast is compared, with the text resolved in the activity's own
        // resources.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view and checks that the field shakes and the message shows. */
    private void assertShakeAndToast(int tappedId, int fieldId, int message) {
        find(tappedId).performClick();
        // A non-null animation is the sign of the shake; it stays set on the view until cleared.
        assertNotNull(find(fieldId).getAnimation());
        // Cleared so that a later check on the same field sees a new shake rather than this one.
        find(fieldId).clearAnimation();
        assertToast(message);
    }

    /** Taps a place field, picks the item at that position in the real picker and hands the pick back. */
    private Intent pick(int fieldId, int position) {
        click(fieldId);
        // The place tap must have started an activity for a result; this is the intent it sent.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The picker is built from the very intent the screen sent, so it lists exactly the places
        // and transport the screen handed over.
        Activity picker = Robolectric.buildActivity(SearchPlaceMainActivity.class, intent).setup().get();
        ((ListView) picker.findViewById(R.id.lvPlaces)).performItemClick(null, position, position);
        // Hands the picker's result code and data to the screen as if the picker had finished.
        shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Returned so tests can read the extras the screen sent, such as TRANSPORT_TYPE or
        // TRAVEL_TYPE.
        return intent;
    }

    /** Taps a date field and picks the day in that cell of the loaded calendar. */
    private DataPickerView pickDate(int fieldId, int cell) {
        click(fieldId);
        // The calendar sits in the dialog the tap opened, taken as the latest one shown.
        DataPickerView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.dataPickerView);
        // Each day is a child view of DataPickerView, so cell 4 is the fifth day listed.
        calendar.getChildAt(cell).performClick();
        return calendar;
    }

    private static NumberPicker counter(View parent, int index) {
        // Relies on the dialog's view order: the picker is the second child of the row at that
        // index.
        return (NumberPicker) ((ViewGroup) ((ViewGroup) parent).getChildAt(index)).getChildAt(1);
    }

    /** Two rooms, the second with three adults. */
    private void chooseRooms() {
        click(R.id.txtCountPassenger);
        // The custom frame of the AppCompat dialog holds the view set on it, and that view's first
        // child is the list of rooms.
        ViewGroup rooms = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Two rooms makes a block for the second room appear at child 2 of the list.
        counter(rooms, 0).setValue(2);
        // The second room's first counter is its adults; with the first room's default of one this
        // gives the adults [1,3] checked in searchAndOpenResults.
        counter(rooms.getChildAt(2), 0).setValue(3);
        // The last child is the confirm control; it is looked up after the count change, which
        // added the second room's block.
        rooms.getChildAt(rooms.getChildCount() - 1).performClick();
    }

    private void fill(int fieldId) {
        if (fieldId == R.id.edtFromPlace || fieldId == R.id.edtToPlace) {
            // From and to take rows 0 and 1, which differ, so the same-place check does not refuse
            // them.
            pick(fieldId, fieldId == R.id.edtFromPlace ? 0 : 1);
        } else if (fieldId == R.id.txtCountPassenger) {
            chooseRooms();
        } else {
            // Both dates take cell 4, which passes because the return only has to be on or after
            // the departure.
            pickDate(fieldId, 4);
        }
    }

    /**
     * The order in which the search checks the fields; the test of that order pairs each field
     * with the message at the same index.
     */
    private static final int[] FORM = {R.id.edtFromPlace, R.id.edtToPlace, R.id.edtFromDate, R.id.edtToDate, R.id.txtCountPassenger};

    /** Opens the phone dialog of the form, enters the number and taps its button. */
    private Dialog sendSearch(String mobile) {
        // With every field filled, the search tap opens a phone dialog instead of searching at
        // once.
        click(R.id.btSearch);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.edtPhoneNumber)).setText(mobile);
        // Waited on because a valid number sends the search request.
        andWait(registerButton(phone)::performClick);
        return phone;
    }

    private static Button registerButton(Dialog phone) {
        // btnRegister is a container; the Button inside it is the view that takes the tap and is
        // enabled or disabled.
        return (Button) ((ViewGroup) phone.findViewById(R.id.btnRegister)).getChildAt(0);
    }

    /** The places the screen hands to the place picker. */
    private OnlineTourDomesticLocationModel loadedPlaces() {
        click(R.id.edtFromPlace);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The places reach the picker as a Serializable extra keyed by the model's class name, so
        // this shows what the load at start delivered.
        return (OnlineTourDomesticLocationModel) intent.getSerializableExtra(OnlineTourDomesticLocationModel.class.getName());
    }

    @Test
    public void startShowsDomesticSearchWithPlacesLoaded() throws Exception {
        start(true);
        TabLayout tabs = find(R.id.tabsService);
        assertEquals(2, tabs.getTabCount());
        // Of the two tabs the second, the domestic search, is selected at start.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, find(R.id.layoutTitle).getVisibility());
        assertTrue(((RadioButton) find(R.id.rbAirplane)).isChecked());
        // The city can only come from the server's flight list, so this proves the load at start
        // reached the screen.
        assertTrue(loadedPlaces().getDomesticCities("flight").contains("بندر عباس"));
    }

    @Test
    public void failedPlacesLoadShowsErrorAndRetryLoads() throws Exception {
        // The places load goes to a closed port and fails.
        start(false);
        MessageBar messageBar = find(R.id.messageBar);
        assertEquals(View.VISIBLE, messageBar.getVisibility());
        // By view order, the message bar's second child is its text and its third child is the
        // retry button.
        assertEquals(activity.getString(R.string.msgErrorInternetConnection), ((TextView) messageBar.getChildAt(1)).getText().toString());
        Button retry = (Button) messageBar.getChildAt(2);
        assertEquals(activity.getString(R.string.tryAgain), retry.getText().toString());

        // The activity stays the same, so the retry succeeding shows the address is read again for
        // each request.
        pointAtServer(true);
        andWait(retry::performClick);
        assertEquals(View.GONE, messageBar.getVisibility());
        assertNotNull(loadedPlaces());
    }

    @Test
    public void switchingTabsClearsTheFormAndTogglesTransport() throws Exception {
        start(true);
        pick(R.id.edtFromPlace, 0);
        // Row 0 of the domestic flight list is the city shown.
        assertEquals("تهران", text(R.id.edtFromPlace));

        selectTab(0);
        // Changing tab empties the picked place.
        assertEquals("", text(R.id.edtFromPlace));
        assertEquals(View.GONE, find(R.id.layoutTitle).getVisibility());
        // An empty origin is again the first thing the search refuses.
        assertShakeAndToast(R.id.btSearch, R.id.edtFromPlace, R.string.flyingFrom);

        check(R.id.rbBus);
        selectTab(1);
        assertEquals(View.VISIBLE, find(R.id.layoutTitle).getVisibility());
        // Back on the domestic tab airplane is checked again, although bus was checked before
        // leaving.
        assertTrue(((RadioButton) find(R.id.rbAirplane)).isChecked());
    }

    @Test
    public void changingTransportClearsPlacesAndListsItsPlaces() throws Exception {
        start(true);
        pick(R.id.edtFromPlace, 0);
        check(R.id.rbTrain);
        // Changing transport empties the picked place as well.
        assertEquals("", text(R.id.edtFromPlace));
        assertShakeAndToast(R.id.btSearch, R.id.edtFromPlace, R.string.flyingFrom);

        Intent intent = pick(R.id.edtFromPlace, 2);
        // The picker is told which transport's places to list.
        assertEquals("train", intent.getStringExtra("TRANSPORT_TYPE"));
        assertEquals("اصفهان", text(R.id.edtFromPlace));
    }

    @Test
    public void backLeavesTheScreen() throws Exception {
        start(true);
        click(R.id.btnBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPlacesReachTheScreenAndTheSamePlaceIsRefused() throws Exception {
        start(true);
        check(R.id.rbBus);
        pick(R.id.edtFromPlace, 2);
        pick(R.id.edtToPlace, 2);
        // The same row for both ends is refused with a toast, and the destination is emptied.
        assertToast(R.string.msgErrorEqualFromPlaceWithToPlace);
        assertEquals("", text(R.id.edtToPlace));
        pick(R.id.edtToPlace, 1);
        assertEquals("بندر انزلی", text(R.id.edtFromPlace));
        assertEquals("شیراز", text(R.id.edtToPlace));

        selectTab(0);
        // On the international tab the picker gets TRAVEL_TYPE false; the default of true makes a
        // missing extra fail.
        assertFalse(pick(R.id.edtFromPlace, 1).getBooleanExtra("TRAVEL_TYPE", true));
        pick(R.id.edtToPlace, 2);
        assertEquals("استانبول (IST)", text(R.id.edtFromPlace));
        assertEquals("دبی (DXB)", text(R.id.edtToPlace));
    }

    @Test
    public void swapTurnsPlacesAroundAndShakesAnEmptyEnd() throws Exception {
        start(true);
        selectTab(0);
        pick(R.id.edtFromPlace, 1);
        // With only the origin set, the swap shakes the empty destination and shows flyingTo
        // instead of swapping.
        assertShakeAndToast(R.id.imgMovementPlace, R.id.edtToPlace, R.string.flyingTo);

        pick(R.id.edtToPlace, 2);
        // With both ends set, the swap exchanges the shown texts.
        click(R.id.imgMovementPlace);
        assertEquals("دبی (DXB)", text(R.id.edtFromPlace));
        assertEquals("استانبول (IST)", text(R.id.edtToPlace));
        // the request is swapped too: its origin is now the place just picked as destination
        pick(R.id.edtToPlace, 2);
        assertToast(R.string.msgErrorEqualFromPlaceWithToPlace);
    }

    @Test
    public void datesArePickedWithTheReturnNotBeforeTheDeparture() throws Exception {
        start(true);
        pick(R.id.edtFromPlace, 3);
        // Both rows are places the server knows, so its month answer has days.
        pick(R.id.edtToPlace, 2);
        DataPickerView departure = pickDate(R.id.edtFromDate, 3);
        // Thirty cells, one for each of the thirty days from tomorrow that the server answers.
        assertEquals(30, departure.getChildCount());
        assertEquals(((TextView) departure.getChildAt(3)).getText().toString(), text(R.id.edtFromDate));
        // Picking a day closes the calendar dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DataPickerView ret = pickDate(R.id.edtToDate, 5);
        // Cells before the departure's cell 3 are disabled while cell 3 stays enabled, so a return
        // on the departure day is allowed.
        assertFalse(ret.getChildAt(2).isEnabled());
        assertTrue(ret.getChildAt(3).isEnabled());
        assertEquals(((TextView) ret.getChildAt(5)).getText().toString(), text(R.id.edtToDate));
    }

    @Test
    public void datesWithoutBothPlacesOnlyShowAMessage() throws Exception {
        start(true);
        pick(R.id.edtFromPlace, 0);
        // Only the origin is set, so the date tap shows a message and opens nothing.
        click(R.id.edtFromDate);
        assertToast(R.string.validateFromAndToPlaceSelected);
        // Null because no dialog at all was shown in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomsFillTheField() throws Exception {
        start(true);
        chooseRooms();
        // The field shows the room count, a space and the room string, here "2 " followed by
        // R.string.room.
        assertEquals("2 " + activity.getString(R.string.room), text(R.id.txtCountPassenger));
    }

    @Test
    public void searchChecksTheFormInOrderAndThePhoneLength() throws Exception {
        start(true);
        // Each message belongs to the FORM field at the same index.
        int[] messages = {R.string.flyingFrom, R.string.flyingTo, R.string.validateErrorFromDate, R.string.validateErrorToDate, R.string.validatErrorChooseRoom};
        for (int i = 0; i < FORM.length; i++) {
            // Each round checks that the first empty field blocks the search, then fills it so the
            // next round reaches the next field.
            assertShakeAndToast(R.id.btSearch, FORM[i], messages[i]);
            fill(FORM[i]);
        }
        // Ten digits, one fewer than the number accepted in searchAndOpenResults, so it is refused
        // and the dialog stays open.
        Dialog phone = sendSearch("0912345678");
        // This message is compared as literal text, not as a resource.
        assertEquals("شماره همراه صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isShowing());
    }

    private JSONObject searchAndOpenResults() throws Exception {
        for (int fieldId : FORM) {
            fill(fieldId);
        }
        // The phone dialog closes only after the search succeeded.
        assertFalse(sendSearch("09123456789").isShowing());
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMainOnlineTour.class.getName(), results.getComponent().getClassName());
        // The request is read through its toString as JSON, so these checks depend on that format.
        JSONObject request = new JSONObject(results.getSerializableExtra(OnlineTourRequest.class.getName()).toString());
        // A non-empty searchId shows the server's answer was copied into the request.
        assertFalse(request.getString("searchId").isEmpty());
        assertEquals("09123456789", request.getString("user_mobile"));
        // One adult in the first room by default and three in the second from chooseRooms.
        assertEquals("[1,3]", request.getJSONArray("adults").toString());
        return request;
    }

    @Test
    public void domesticSearchOpensTheResults() throws Exception {
        start(true);
        // Train is checked before the places are picked, since a transport change would empty
        // them.
        check(R.id.rbTrain);
        JSONObject request = searchAndOpenResults();
        assertTrue(request.getBoolean("domestic"));
        assertEquals("train", request.getString("carriagesType"));
        // Row 1 of the train list, the destination fill picks.
        assertEquals("مشهد", request.getString("to"));
    }

    @Test
    public void internationalSearchOpensTheResults() throws Exception {
        start(true);
        selectTab(0);
        JSONObject request = searchAndOpenResults();
        assertFalse(request.getBoolean("domestic"));
        // The international request carries the place id of row 0, not its display text.
        assertEquals("IKA", request.getString("from"));
    }

    @Test
    public void searchWithTheServerDownShowsTheConnectionMessage() throws Exception {
        start(true);
        for (int fieldId : FORM) {
            fill(fieldId);
        }
        // The form is filled while the server is up, so only the search request goes to the closed
        // port.
        pointAtServer(false);
        Dialog phone = sendSearch("09123456789");
        assertToast(R.string.msgErrorInternetConnection);
        assertTrue(phone.isShowing());
        // The button is enabled again after the failed request, so the user can send again.
        assertTrue(registerButton(phone).isEnabled());
        assertNotEquals(ActivityMainOnlineTour.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
