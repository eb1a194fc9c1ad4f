/*
 * Receives the outcome of one BaseApi request. The calls come from the request thread, so
 * implementations must post any view changes to the UI thread.
 */
package hami.mohajeri24.BaseController;

/**
 * Callbacks of a server request, called off the UI thread in this order: onStart, onFinish when
 * the request is over, then exactly one outcome.
 */
public interface ResultSearchPresenter<T> {

    void onStart();

    void onErrorServer(int errorCode);

    void onErrorInternetConnection();

    void onSuccessResultSearch(T result);

    void noResult(int code);

    void onError(String msg);

    void onFinish();
}
