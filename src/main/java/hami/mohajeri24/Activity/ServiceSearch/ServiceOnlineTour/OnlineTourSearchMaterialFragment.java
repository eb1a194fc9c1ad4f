/*
 * Collects an online tour search (origin, destination, departure and return dates, rooms and
 * passengers) for a domestic or an international tour, chosen by tab, and for domestic tours also
 * by transport type. Taps on the read-only fields open a place picker activity, a price calendar
 * dialog or a room dialog, and each result is written both into a text field and into one shared
 * OnlineTourRequest that every later step reads. On search the request is validated, a phone
 * number is asked for, and the request's string form goes to the domestic or international tour
 * API. A returned search id is stored in the request, which is then handed to
 * ActivityMainOnlineTour. Domestic locations are fetched when the view is created and passed to
 * the place picker, with a message bar offering a retry when the fetch fails.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import hami.mohajeri24.Activity.ServiceSearch.SearchPlaceMainActivity;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Model.OnlineTourDomesticLocationModel;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.Domestic.Controller.Presenter.OnlineTourDomesticApi;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.FlightCity;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Model.OnlineTourRequest;
import hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Presenter.OnlineTourInternationalApi;
import hami.mohajeri24.BaseController.BaseApi;
import hami.mohajeri24.BaseController.ResultSearchPresenter;
import hami.mohajeri24.R;
import hami.mohajeri24.Util.UtilFonts;
import hami.mohajeri24.Util.log;
import hami.mohajeri24.View.DataPickerApi.DataPickerView;
import hami.mohajeri24.View.DataPickerApi.model.ApiMonthDays;
import hami.mohajeri24.View.MessageBar;
import hami.mohajeri24.View.OnlineTourRoomCountOption;
import hami.mohajeri24.View.Progressbar.ButtonWithProgress;
import hami.mohajeri24.View.ToastMessageBar;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * All search state lives in fields shared by the click handlers, the activity results and the
 * network callbacks, so the view and the request must exist before any of them runs; onCreateView
 * sets both up before returning the view.
 */
public class OnlineTourSearchMaterialFragment extends Fragment {

    private TabLayout navigationService;
    private EditText txtCountPassenger;
    private Button btSearch;
    private ImageView imgUser, imgMovement;
    private EditText edtFromPlace, edtToPlace , edtFromDate , edtToDate;
    private RadioGroup rgTransferType;
    private RelativeLayout layoutTitle;
    /**
     * True on the domestic tab and false on the international one. It picks which API runs the
     * search and which request fields are shown after a swap, and it is sent to the place picker
     * and the room dialog.
     */
    private Boolean isDomesticTour=true;
    private OnlineTourRequest onlineTourRequest;
    /**
     * Holds "flight", "train" or "bus". The radio group sets it on the domestic tab, the
     * international tab resets it to "flight", and it is copied into the request only when search
     * is pressed.
     */
    private String transportType="flight";
    private View view;
    private MessageBar messageBar;
    private ShimmerLayout shimmerLayout;
    /**
     * The phone number dialog of the latest search attempt. The search callbacks lock, unlock and
     * cancel it, so it is assigned before any search request is sent.
     */
    AlertDialog alertDialog;
    /**
     * The register button inside the phone dialog, which doubles as the progress indicator while a
     * search runs.
     */
    ButtonWithProgress btnSearch;
    private DataPickerView dataPickerView;
    /**
     * Saved in onAttach and used by getDatePersian both to build the calendar dialog and to show
     * its toast.
     */
    Context context;
    /**
     * Filled only by a successful getDomesticCities call and forwarded to the place picker on each
     * open.
     */
    private OnlineTourDomesticLocationModel onlineTourDomesticLocationModel;

    /**
     * The arguments bundle is empty, and the fragment reads nothing from it.
     */
    public static OnlineTourSearchMaterialFragment newInstance() {
        Bundle args = new Bundle();
        OnlineTourSearchMaterialFragment fragment = new OnlineTourSearchMaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the field first because initialComponentFragment looks every
        // view up through it. The city fetch starts last, once the message bar it drives is ready.
        view = inflater.inflate(R.layout.fragment_online_tour_main_material, container, false);
        initialComponentFragment();
        getDomesticCities();
        return view;
    }

    private void initialComponentFragment() {
        // Fonts are overridden on the whole inflated tree at once, so each child view gets the
        // font without being set one by one.
        UtilFonts.overrideFonts(getActivity(),view,"iran_sans_normal.ttf");
        edtFromPlace= view.findViewById(R.id.edtFromPlace);
        edtToPlace = view.findViewById(R.id.edtToPlace);
        layoutTitle = view.findViewById(R.id.layoutTitle);
        edtFromDate = view.findViewById(R.id.edtFromDate);
        edtToDate = view.findViewById(R.id.edtToDate);
        imgUser= view.findViewById(R.id.imgUser);
        rgTransferType= view.findViewById(R.id.rgTransferType);
        txtCountPassenger = view.findViewById(R.id.txtCountPassenger);
        btSearch=view.findViewById(R.id.btSearch);
        imgMovement=view.findViewById(R.id.imgMovementPlace);

        // A single shared listener serves every tappable view and dispatches on the view id.
        btSearch.setOnClickListener(onClickListener);
        imgMovement.setOnClickListener(onClickListener);

        messageBar=view.findViewById(R.id.messageBar);
        // The message bar starts hidden, and its retry button is wired before the first city fetch
        // so that a failed fetch can be repeated.
        messageBar.hideMessageBar();

        handleMessageBar();

        shimmerLayout=view.findViewById(R.id.shimmer_layout);


        // These fields are made non-focusable so that a tap reaches the click listener and opens a
        // picker instead of the keyboard. Their text is set only from code.
        edtFromPlace.setFocusable(false);
        edtFromPlace.setCursorVisible(false);

        edtToPlace.setFocusable(false);
        edtToPlace.setCursorVisible(false);

        edtFromDate.setFocusable(false);
        edtFromDate.setCursorVisible(false);

        edtToDate.setFocusable(false);
        edtToDate.setCursorVisible(false);

        txtCountPassenger.setFocusable(false);
        txtCountPassenger.setCursorVisible(false);

        edtFromPlace.setOnClickListener(onClickListener);
        edtToPlace.setOnClickListener(onClickListener);
        edtFromDate.setOnClickListener(onClickListener);
        edtToDate.setOnClickListener(onClickListener);
        txtCountPassenger.setOnClickListener(onClickListener);
        imgUser.setOnClickListener(onClickListener);

        // The request must exist before setupTab, because selecting a tab calls clearSearchInfo,
        // which writes into it. With these two steps reversed, that call would fail on a null
        // request.
        onlineTourRequest = new OnlineTourRequest();

        setupTab(view);
        // Selects the last tab. When this changes the selection, onTabSelected clears the form and
        // applies that tab's mode; the listener acts only for positions 0 and 1.
        navigationService.getTabAt(navigationService.getTabCount()-1).select();
        // The radio listener is attached after the tab selection, so the rbAirplane check made
        // during that first domestic selection does not run clearRegisteredCitiesDomestic.
        handleRadioGroupVehicle();

        setupToolbar();
    }

    private void setupToolbar() {

        ImageView btnBack=view.findViewById(R.id.btnBack);
        TextView txtTitleMenu=view.findViewById(R.id.txtTitleMenu);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon hands control to the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs only when both ends are chosen. If either is missing, that field shakes and a toast
     * names it, and the request is left untouched.
     */
    private void movementOriginWithDest(){
        if(onlineTourRequest.getFrom()==null || onlineTourRequest.getFrom().equals("")){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            edtFromPlace.startAnimation(animation);
            ToastMessageBar.show(getActivity(),R.string.flyingFrom);
            return;
        }

        if(onlineTourRequest.getTo()==null || onlineTourRequest.getTo().equals("")){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            edtToPlace.startAnimation(animation);
            ToastMessageBar.show(getActivity(),R.string.flyingTo);
            return;
        }

        // After the request's Movement call, both fields are refilled from the request, so the
        // visible text matches what the request now holds.
        onlineTourRequest.Movement();

        // For domestic tours, from and to hold the city string itself (set in onActivityResult).
        // For international tours they hold an id, and the readable names sit in fromTxt and
        // toTxt.
        if(isDomesticTour){
            edtToPlace.setText(onlineTourRequest.getTo());
            edtFromPlace.setText(onlineTourRequest.getFrom());
        }else{
            edtFromPlace.setText(onlineTourRequest.getFromTxt());
            edtToPlace.setText(onlineTourRequest.getToTxt());
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.txtCountPassenger:
                    handleRoomDialog();
                    break;

                case R.id.imgUser:
                    showUserInfo();
                    break;

                case R.id.btSearch:
                      handleSearchFabClick();
                    break;
                case R.id.edtFromDate:
                    // A null minimum date marks a departure pick. "Shamsi" selects the calendar
                    // type and is lower-cased into the price URL.
                    getDatePersian(null,"Shamsi");
                    break;

                case R.id.edtToDate:
                    // The return picker gets the English form of the chosen departure date as its
                    // lower bound, set after the calendar finishes loading.
                    ApiMonthDays apiMonthDays = new ApiMonthDays();
                    apiMonthDays.setRes_tdate(onlineTourRequest.getFirstDateEN());
                    getDatePersian(apiMonthDays,"Shamsi");
                    break;

                case R.id.edtFromPlace:
                    // The origin picker gets service id 58 and the destination picker 57. Both use
                    // request code 0, and onActivityResult tells them apart by the result code the
                    // picker returns.
                    Intent intent = new Intent(getActivity(),SearchPlaceMainActivity.class);
                    intent.putExtra(SearchPlaceMainActivity.INTENT_SERVICE_ID,58);
                    intent.putExtra("TRANSPORT_TYPE",transportType);
                    intent.putExtra("TRAVEL_TYPE",isDomesticTour);
                    // Stays null until getDomesticCities succeeds, so a picker opened earlier
                    // receives no location model.
                    intent.putExtra(OnlineTourDomesticLocationModel.class.getName(),onlineTourDomesticLocationModel);
                    startActivityForResult(intent,0);
                    break;

                case R.id.edtToPlace:
                    Intent intent1 = new Intent(getActivity(),SearchPlaceMainActivity.class);
                    intent1.putExtra(SearchPlaceMainActivity.INTENT_SERVICE_ID,57);
                    intent1.putExtra("TRANSPORT_TYPE",transportType);
                    intent1.putExtra("TRAVEL_TYPE",isDomesticTour);
                    intent1.putExtra(OnlineTourDomesticLocationModel.class.getName(),onlineTourDomesticLocationModel);
                    startActivityForResult(intent1,0);
                    break;

                case R.id.imgMovementPlace:
                    movementOriginWithDest();
                    break;
            }
        }
    };

    /**
     * The transport type is copied into the request before validation, so the request sent always
     * carries the current radio choice.
     */
    private void handleSearchFabClick() {
        onlineTourRequest.setCarriagesType(transportType);
        if(checkSearchInfoIsValid()){
            showDialogGetPhoneNumber();
        }
    }

    /**
     * Builds a fresh dialog on every search press. Its dialog and button replace the alertDialog
     * and btnSearch fields that the search callbacks later reach.
     */
    private void showDialogGetPhoneNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_phone_number,null);
        UtilFonts.overrideFonts(getActivity(),dialogView,"iran_sans_normal.ttf");

        final EditText edtPhoneNumber = dialogView.findViewById(R.id.edtPhoneNumber);
        // Kept in a field rather than a local because the asynchronous callbacks toggle its
        // progress and enabled state.
        btnSearch = dialogView.findViewById(R.id.btnRegister);
        btnSearch.setConfig(R.string.registerAndSearch,R.string.searching,R.string.registerAndSearch);
        btnSearch.setBackgroundButton(R.drawable.bg_button_primary);
        btnSearch.setCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the length is checked: exactly 11 characters passes whatever they are,
                // while for example 10 or 12 characters shows a message and sends nothing.
                if(edtPhoneNumber.getText().length()!=11){
                    ToastMessageBar.show(getActivity(),"شماره همراه صحیح نمی باشد");
                    return;
                }

                onlineTourRequest.setUser_mobile(edtPhoneNumber.getText().toString());

                // The request, now holding the phone number, goes to the API that matches the
                // current tab.
                if(isDomesticTour){
                    searchTourDomestic();
                }else{
                    searchTourInternational();
                }

            }
        });

        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the request's string form to the international search. Each callback hops to the UI
     * thread because it touches views and dialogs.
     */
    private void searchTourInternational() {
        OnlineTourInternationalApi onlineTourInternationalApi = new OnlineTourInternationalApi(getActivity());
        onlineTourInternationalApi.searchInternationalTours(onlineTourRequest.toString(), new ResultSearchPresenter<String>() {
            @Override
            public void onStart() {
                // Every callback does nothing once the fragment is detached, since getActivity
                // then returns null and there is no thread or view to update.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While the search runs, the dialog cannot be dismissed and the button
                            // is disabled, so a second search cannot start from the same dialog.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            btnSearch.setEnableButton(false);
                            btnSearch.startProgress();
                        }
                    });
                }
            }

            @Override
            public void onErrorServer(int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),R.string.errorTryAgain);
                        }
                    });
                }
            }

            @Override
            public void onErrorInternetConnection() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),R.string.msgErrorInternetConnection);
                        }
                    });
                }
            }

            @Override
            public void onSuccessResultSearch(String result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the phone dialog closes, and the request records which
                            // kind of tour it is and the returned search id before it is passed
                            // on.
                            alertDialog.cancel();
                            onlineTourRequest.setDomestic(isDomesticTour);
                            onlineTourRequest.setSearchId(result);
                            openActivityMainOnlineTour();
                        }
                    });
                }
            }

            @Override
            public void noResult(int code) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result shows the same retry message as a server error.
                            ToastMessageBar.show(getActivity(),R.string.errorTryAgain);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),msg);
                        }
                    });
                }
            }

            // Re-enables dismissal and the button, so after any error the user can edit the number
            // and try again in the same dialog.
            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            btnSearch.setEnableButton(true);
                            btnSearch.stopProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors searchTourInternational callback for callback; only the API class and the search
     * method differ.
     */
    private void searchTourDomestic() {
        OnlineTourDomesticApi onlineTourDomesticApi = new OnlineTourDomesticApi(getActivity());
        onlineTourDomesticApi.searchDomesticTours(onlineTourRequest.toString(), new ResultSearchPresenter<String>() {
            @Override
            public void onStart() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            btnSearch.setEnableButton(false);
                            btnSearch.startProgress();
                        }
                    });
                }
            }

            @Override
            public void onErrorServer(int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),R.string.errorTryAgain);
                        }
                    });
                }
            }

            @Override
            public void onErrorInternetConnection() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),R.string.msgErrorInternetConnection);
                        }
                    });
                }
            }

            @Override
            public void onSuccessResultSearch(String result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same hand-off as the international path: the dialog closes, the kind
                            // of tour and the search id go into the request, and the results
                            // screen opens.
                            alertDialog.cancel();
                            onlineTourRequest.setDomestic(isDomesticTour);
                            onlineTourRequest.setSearchId(result);
                            openActivityMainOnlineTour();
                        }
                    });
                }
            }

            @Override
            public void noResult(int code) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),R.string.errorTryAgain);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastMessageBar.show(getActivity(),msg);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            btnSearch.setEnableButton(true);
                            btnSearch.stopProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * The whole request, including the search id, travels to the next screen as one extra keyed by
     * the request class name.
     */
    private void openActivityMainOnlineTour() {
        Intent intent = new Intent(getActivity(),ActivityMainOnlineTour.class);
        intent.putExtra(OnlineTourRequest.class.getName(),onlineTourRequest);
        startActivity(intent);
    }

    private void showUserInfo() {

    }

    /**
     * Selecting a tab always clears the form first, so places, dates and rooms picked in one mode
     * are not carried into the other.
     */
    private void setupTab(View v) {
        navigationService = v.findViewById(R.id.tabsService);
        UtilFonts.applyFontTabServicesTourOnline(getActivity(),navigationService);

        navigationService.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearSearchInfo();

                switch (tab.getPosition()){
                    case 0:
                        // International tours are flight only, so the transport row is hidden and
                        // the type is forced to "flight".
                        isDomesticTour=false;
                        transportType="flight";
                        layoutTitle.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Domestic tours show the transport row and reset it to airplane. Once the
                        // radio listener is attached, a change of check also sets transportType
                        // and clears the chosen cities.
                        rgTransferType.check(R.id.rbAirplane);
                        isDomesticTour=true;
                        layoutTitle.setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Empties both the visible fields and the matching request values. Empty strings count as
     * missing in checkSearchInfoIsValid, just as null does.
     */
    private void clearSearchInfo() {
        edtFromPlace.getText().clear();
        edtToPlace.getText().clear();
        edtToDate.getText().clear();
        edtFromDate.getText().clear();
        txtCountPassenger.getText().clear();


        onlineTourRequest.setFrom("");
        onlineTourRequest.setFromTxt("");

        onlineTourRequest.setTo("");
        onlineTourRequest.setToTxt("");

        onlineTourRequest.setFirstDate("");
        onlineTourRequest.setLastDate("");

        // Clearing the room count forces the room dialog to be opened again before a search. The
        // adult, child and infant lists in the request are not reset here.
        onlineTourRequest.setRoomsCount("");
    }

    /**
     * Opens the room option view and, on accept, copies its counts into the request and a label
     * into the passenger field.
     */
    private void handleRoomDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final OnlineTourRoomCountOption onlineTourRoomCountOption = new OnlineTourRoomCountOption(getActivity(),isDomesticTour);
        UtilFonts.overrideFonts(getActivity(),onlineTourRoomCountOption,"iran_sans_normal.ttf");
        builder.setView(onlineTourRoomCountOption);
        // This local dialog shadows the alertDialog field, so opening the room picker leaves the
        // phone dialog reference used by the search callbacks unchanged.
        final AlertDialog alertDialog = builder.create();

        onlineTourRoomCountOption.setCallbackAcceptButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlineTourRequest.setRoomsCount(onlineTourRoomCountOption.getRoomCount());
                onlineTourRequest.setAdults(onlineTourRoomCountOption.getAdultsList());
                onlineTourRequest.setChilds(onlineTourRoomCountOption.getChildList());
                onlineTourRequest.setInfants(onlineTourRoomCountOption.getInfantList());

                // The label joins the count and the localized room word, e.g. a count of 2 gives
                // "2 " followed by that word.
                txtCountPassenger.setText(onlineTourRoomCountOption.getRoomCount()+" "+getString(R.string.room));
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Checks origin, destination, departure date, return date and room count in that order. Only
     * the first missing one shakes its field and shows its message, and the method then returns
     * false.
     */
    private Boolean checkSearchInfoIsValid() {

        try{
            if(onlineTourRequest.getFrom()==null || onlineTourRequest.getFrom().equals("")){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                edtFromPlace.startAnimation(animation);
                // Only this check uses the English-font toast; the others use the default one.
                ToastMessageBar.showEngFont(getActivity(), R.string.flyingFrom);
                return false;
            }

            if(onlineTourRequest.getTo()==null || onlineTourRequest.getTo().equals("")){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                edtToPlace.startAnimation(animation);
                ToastMessageBar.show(getActivity(),R.string.flyingTo);
                return false;
            }

            if(onlineTourRequest.getFirstDate()==null || onlineTourRequest.getFirstDate().equals("")){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                edtFromDate.startAnimation(animation);
                ToastMessageBar.show(getActivity(),R.string.validateErrorFromDate);
                return false;
            }

            if(onlineTourRequest.getLastDate()==null || onlineTourRequest.getLastDate().equals("")){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                edtToDate.startAnimation(animation);
                ToastMessageBar.show(getActivity(),R.string.validateErrorToDate);
                return false;
            }

            if(onlineTourRequest.getRoomsCount()==null || onlineTourRequest.getRoomsCount().equals("")){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                txtCountPassenger.startAnimation(animation);
                ToastMessageBar.show(getActivity(),R.string.validatErrorChooseRoom);
                return false;
            }
        }catch (Exception e){
            return false;
        }

        return true;
    }

    /**
     * Maps the checked radio button to the transport string. An id outside the three cases clears
     * the cities but keeps the previous type.
     */
    private void handleRadioGroupVehicle(){
        rgTransferType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of transport clears the origin and destination, shown and requested.
                clearRegisteredCitiesDomestic();
                switch (checkedId){
                    case R.id.rbTrain:
                        transportType="train";
                        break;
                    case R.id.rbBus:
                        transportType="bus";
                        break;
                    case R.id.rbAirplane:
                        transportType="flight";
                        break;
                }
            }
        });
    }

    /**
     * Only the place ids and the visible names are cleared. fromTxt, toTxt and the dates stay in
     * the request, and the dates stay on screen.
     */
    private void clearRegisteredCitiesDomestic() {
        edtFromPlace.getText().clear();
        edtToPlace.getText().clear();
        onlineTourRequest.setFrom("");
        onlineTourRequest.setTo("");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without data or extras, or with other request codes, change nothing and go
        // straight to the superclass.
        if(requestCode==0 && data!=null){
            if(data.getExtras()!=null){
                switch (resultCode){
                    case 116://international destination
                        FlightCity flightCity = (FlightCity) data.getExtras().getSerializable(FlightCity.class.getName());
                        // A pick equal to the opposite end is refused, and break leaves the switch
                        // so that neither the field nor the request changes. For example, with
                        // from "X", choosing "X" as destination only shows the message.
                        if(flightCity.getId().equals(onlineTourRequest.getFrom())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtToPlace.setText(flightCity.getText1());
                        onlineTourRequest.setTo(flightCity.getId());
                        onlineTourRequest.setToTxt(flightCity.getText1());
                        // International picks store three values: the id used for the search, the
                        // text shown in the field, and the city name kept separately in the
                        // request.
                        onlineTourRequest.setChoosedCityNameReturn(flightCity.getCityName());
                        break;
                    case 117://international origin
                        FlightCity flightCity1 = (FlightCity) data.getExtras().getSerializable(FlightCity.class.getName());
                        if(flightCity1.getId().equals(onlineTourRequest.getTo())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }

                        edtFromPlace.setText(flightCity1.getText1());
                        onlineTourRequest.setFrom(flightCity1.getId());
                        onlineTourRequest.setFromTxt(flightCity1.getText1());
                        onlineTourRequest.setChoosedCityNameWent(flightCity1.getCityName());
                        break;

                    case 110://domestic destination
                        // Domestic picks store the same city string as both the shown text and the
                        // request value, which is why movementOriginWithDest can redisplay getFrom
                        // and getTo directly.
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getFrom())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtToPlace.setText(data.getExtras().getString("city"));
                        onlineTourRequest.setTo(data.getExtras().getString("city"));
                        break;

                    case 111://domestic origin
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getTo())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtFromPlace.setText(data.getExtras().getString("city"));

                        onlineTourRequest.setFrom(data.getExtras().getString("city"));
                        break;

                    // The 112/113 and 114/115 pairs are handled exactly like 110/111: even codes
                    // set the destination and odd codes the origin, each after the same equality
                    // check.
                    case 112://domestic destination
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getFrom())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtToPlace.setText(data.getExtras().getString("city"));
                        onlineTourRequest.setTo(data.getExtras().getString("city"));
                        break;

                    case 113://domestic origin
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getTo())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtFromPlace.setText(data.getExtras().getString("city"));

                        onlineTourRequest.setFrom(data.getExtras().getString("city"));
                        break;

                    case 114://domestic destination
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getFrom())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtToPlace.setText(data.getExtras().getString("city"));
                        onlineTourRequest.setTo(data.getExtras().getString("city"));
                        break;

                    case 115://domestic origin
                        if(data.getExtras().getString("city").equals(onlineTourRequest.getTo())){
                            ToastMessageBar.show(getActivity(),R.string.msgErrorEqualFromPlaceWithToPlace);
                            break;
                        }
                        edtFromPlace.setText(data.getExtras().getString("city"));
                        onlineTourRequest.setFrom(data.getExtras().getString("city"));
                        break;
                }
            }
        }

       // The superclass is called after the handling, whatever the codes were.
       super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the price calendar for the chosen route. It needs both places, because the price data
     * is looked up per origin and destination.
     */
    private void getDatePersian(ApiMonthDays apiMonthDays, String calendar) {
        AlertDialog.Builder builderCalendar = new AlertDialog.Builder(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Built before the check, but used only when both places are set. For example, from "A",
        // to "B" and "Shamsi" give the server URL plus "tour/showPriceMonth/A/B/shamsi".
        String url = BaseApi.getServerUrl() + "tour/showPriceMonth/" + onlineTourRequest.from + "/" + onlineTourRequest.to + "/" + calendar.toLowerCase();
        // When either place is null or empty, no dialog is built and a toast asks for both places
        // instead.
        if (onlineTourRequest.from != null && onlineTourRequest.from.length() > 0 && onlineTourRequest.to != null && onlineTourRequest.to.length() > 0) {
            View viewCalendar = View.inflate(context, R.layout.tools_calendar_view, null);
            builderCalendar.setView(viewCalendar);
            AlertDialog dialogCalendar = builderCalendar.create();
            dataPickerView = viewCalendar.findViewById(R.id.dataPickerView);
            TextView tvCalendarType = viewCalendar.findViewById(R.id.tvCalendarType);
            tvCalendarType.setText("");
            // Creating a log object records the call; the instances are not kept.
            new log("getDatePersian");
            new log("call from fragment");

            // The picker loads prices from the URL and calls back with the selected day and,
            // separately, once its setup is done.
            dataPickerView.setup(url, calendar, new DataPickerView.DateSelectListener() {
                @Override
                public void onDateSelectListener(ApiMonthDays selectedDay) {
                    // a minimum date is passed only when picking the return date
                    if (apiMonthDays!=null) {
                        edtToDate.setText(selectedDay.getRes_date());
                        onlineTourRequest.setLastDate(selectedDay.getRes_tdateShamsi());
                    }else{
                        edtFromDate.setText(selectedDay.getRes_date());
                        onlineTourRequest.setFirstDate(selectedDay.getRes_tdateShamsi());
                        onlineTourRequest.setFirstDateEN(selectedDay.getRes_tdate());
                    }

                    // The picker selection is reset before the dialog closes, so the next time the
                    // calendar opens it starts with nothing selected.
                    dataPickerView.resetSelected();
                    dialogCalendar.dismiss();
                }
            }, new DataPickerView.AfterSetup() {
                @Override
                public void onAfterSetup() {
                    if (apiMonthDays!=null) {
                        // The minimum date is applied only after setup, once the month data it
                        // constrains is loaded.
                        dataPickerView.setMinDate(apiMonthDays);
                    }
                }
            });

            dialogCalendar.show();
        } else {
            // Uses the context saved in onAttach rather than getActivity.
            ToastMessageBar.show(context, context.getString(R.string.validateFromAndToPlaceSelected));
        }
    }

    /**
     * Points the message bar's button at getDomesticCities, so a failed location load can be
     * retried without leaving the screen.
     */
    private void handleMessageBar() {
        messageBar.setTitleButton(R.string.tryAgain);
        messageBar.setCallbackButtonNewSearch(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDomesticCities();
            }
        });
    }

    /**
     * Loads the domestic locations that the place picker receives. It runs once from onCreateView
     * and again on every retry press, and each run replaces the stored model only on success.
     */
    private void getDomesticCities() {
        OnlineTourDomesticApi onlineTourDomesticApi = new OnlineTourDomesticApi(getActivity());
        onlineTourDomesticApi.getLocations(new ResultSearchPresenter<OnlineTourDomesticLocationModel>() {
            @Override
            public void onStart() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bar is made visible when the request starts, so its error
                            // messages and retry button can appear.
                            messageBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onErrorServer(int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Server errors and empty results show the same city-load message,
                            // while connection and custom errors show their own text.
                            messageBar.showMessageBar(R.string.msgErrorShowCity);
                        }
                    });
                }
            }

            @Override
            public void onErrorInternetConnection() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageBar.showMessageBar(R.string.msgErrorInternetConnection);
                        }
                    });
                }
            }

            @Override
            public void onSuccessResultSearch(OnlineTourDomesticLocationModel result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageBar.hideMessageBar();
                            // The stored model is what the place picker intents carry from this
                            // point on; a failed fetch leaves the previous value, which is null
                            // before the first success.
                            onlineTourDomesticLocationModel=result;
                        }
                    });
                }
            }

            @Override
            public void noResult(int code) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageBar.showMessageBar(R.string.msgErrorShowCity);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageBar.showMessageBar(msg);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the request ends, the bar is both cleared and removed from the
                            // layout.
                            messageBar.hideMessageBar();
                            messageBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
}
