/*
 * Starts international tour searches. It posts the request's JSON to tour/searchInternational on a
 * background thread. It then gives the presenter the search id, or noResult when the answer's
 * searchId is missing or empty.
 */
package hami.mohajeri24.Activity.ServiceSearch.ServiceOnlineTour.international.Controller.Presenter;

import android.content.Context;

import hami.mohajeri24.BaseController.BaseApi;
import hami.mohajeri24.BaseController.ResultSearchPresenter;

public class OnlineTourInternationalApi extends BaseApi {

    public OnlineTourInternationalApi(Context context) {
    }

    /** Sends the request's JSON; the answer is the search id. */
    public void searchInternationalTours(String onlineTourRequest, ResultSearchPresenter<String> presenter) {
        request("tour/searchInternational", onlineTourRequest, presenter, SEARCH_ID);
    }
}
