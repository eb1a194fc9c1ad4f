/*
 * Base for the tour server calls. read performs one blocking HTTP exchange, and request wraps it
 * in a new thread. That thread parses the status/data envelope and reports exactly one outcome to
 * a ResultSearchPresenter. Subclasses pass a path, an optional JSON body and a Parser, and
 * SEARCH_ID is the shared parser for search answers. Transport failures, non-200 statuses and
 * unusable JSON each map to their own presenter callback.
 */
package hami.mohajeri24.BaseController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the tour-booking server. Its address is the system property "tour.server.url",
 * by default https://tour-booking.example/. Answers are {"status":true,"data":...} or
 * {"status":false,"message":"..."}.
 */
public abstract class BaseApi {

    public static String getServerUrl() {
        // The path is appended as is, so a configured base must end with a slash.
        return System.getProperty("tour.server.url", "https://tour-booking.example/");
    }

    /**
     * Reads the answer of a GET (body null) or a JSON POST.
     * Throws IOException when the server cannot be reached, ServerException on another status than 200.
     */
    public static String read(String url, String body) throws IOException {
        // A null body leaves the default GET. Writing to the output stream after setDoOutput turns
        // the request into a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode can itself throw IOException, which callers see as no connection.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new ServerException(code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        }
    }

    /** Turns the answer's data into the result; null when it holds nothing. */
    protected interface Parser<T> {
        T parse(Object data) throws JSONException;
    }

    /** Runs the request off the UI thread and reports it to the presenter. */
    protected <T> void request(final String path, final String body, final ResultSearchPresenter<T> presenter, final Parser<T> parser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                presenter.onStart();
                String answer = null;
                // 0 means success, -1 means no connection, and any other value is the HTTP status.
                int error = 0;
                try {
                    answer = read(getServerUrl() + path, body);
                } catch (ServerException e) {
                    error = e.code;
                } catch (IOException e) {
                    error = -1;
                }
                presenter.onFinish();
                if (error == -1) {
                    presenter.onErrorInternetConnection();
                } else if (error != 0) {
                    presenter.onErrorServer(error);
                } else {
                    try {
                        JSONObject json = new JSONObject(answer);
                        // A missing status counts as false, and a missing message reaches onError
                        // as an empty string.
                        if (!json.optBoolean("status")) {
                            presenter.onError(json.optString("message"));
                            return;
                        }
                        // Missing or null data skips the parser and ends in noResult(200).
                        T result = json.isNull("data") ? null : parser.parse(json.get("data"));
                        if (result == null) {
                            presenter.noResult(HttpURLConnection.HTTP_OK);
                        } else {
                            presenter.onSuccessResultSearch(result);
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON in a 200 answer, or a parser's JSONException, is
                        // reported as a server error with code 200.
                        presenter.onErrorServer(HttpURLConnection.HTTP_OK);
                    }
                }
            }
        }).start();
    }

    /** The search id of a search's answer, {"searchId":"..."}. */
    protected static final Parser<String> SEARCH_ID = new Parser<String>() {
        @Override
        public String parse(Object data) {
            String searchId = ((JSONObject) data).optString("searchId");
            // An absent searchId comes back from optString as an empty string, which becomes null
            // and so noResult.
            return searchId.isEmpty() ? null : searchId;
        }
    };

    public static class ServerException extends IOException {
        /**
         * The HTTP status that made read fail.
         */
        public final int code;

        public ServerException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
