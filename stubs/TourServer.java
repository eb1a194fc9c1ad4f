/*
 * Stand-in for the tour-booking server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers what the app asks, computed from the request and stubs/places.txt.
 *   GET  /tour/locations                          the places of every tour
 *   POST /tour/searchDomestic, /tour/searchInternational   a search as JSON; answers a fresh search id
 *   GET  /tour/showPriceMonth/{from}/{to}/shamsi  the coming 30 days, for places it knows
 * Answers are {"status":true,"data":...} or {"status":false,"message":"..."}.
 * Run: java stubs/TourServer.java [port]  (from the project folder; the app reads the address
 * from the system property tour.server.url, e.g. http://127.0.0.1:8080/).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TourServer {

    private static final String[] SHAMSI_MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** The rows of places.txt: {transport, name} or {"international", id, display text, city name}. */
    private final List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tour server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one), with the places of stubs/places.txt. */
    public static HttpServer start(int port) throws IOException {
        TourServer tours = new TourServer();
        for (String line : Files.readAllLines(Paths.get("stubs", "places.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.contains("\t")) {
                tours.places.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tour/", tours::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        if (path.length == 3 && path[2].equals("locations")) {
            answer = ok(locations());
        } else if (path.length == 3 && path[2].equals("searchDomestic")) {
            answer = search(known(field(body, "carriagesType"), field(body, "from")) && known(field(body, "carriagesType"), field(body, "to")));
        } else if (path.length == 3 && path[2].equals("searchInternational")) {
            answer = search(known("international", field(body, "from")) && known("international", field(body, "to")));
        } else if (path.length == 6 && path[2].equals("showPriceMonth") && path[5].equals("shamsi")) {
            answer = ok(month(path[3], path[4]));
        } else {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String locations() {
        Map<String, List<String>> lists = new LinkedHashMap<>();
        for (String[] row : places) {
            lists.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row.length < 4 ? quote(row[1])
                    : "{\"id\":" + quote(row[1]) + ",\"text1\":" + quote(row[2]) + ",\"cityName\":" + quote(row[3]) + "}");
        }
        List<String> json = new ArrayList<>();
        lists.forEach((kind, list) -> json.add(quote(kind) + ":[" + String.join(",", list) + "]"));
        return "{" + String.join(",", json) + "}";
    }

    /** A search of known places gets a fresh search id. */
    private static String search(boolean knownPlaces) {
        return knownPlaces ? ok("{\"searchId\":" + quote(UUID.randomUUID().toString()) + "}")
                : "{\"status\":false,\"message\":\"مبدا یا مقصد نامعتبر است\"}";
    }

    /** The 30 days from tomorrow when both places are known, else none. */
    private String month(String from, String to) {
        List<String> days = new ArrayList<>();
        for (int i = 1; known(null, from) && known(null, to) && i <= 30; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            int[] shamsi = toShamsi(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            days.add("{\"res_date\":" + quote(shamsi[2] + " " + SHAMSI_MONTHS[shamsi[1] - 1])
                    + ",\"res_tdate\":" + quote(day.toString())
                    + ",\"res_tdateShamsi\":" + quote(String.format("%04d/%02d/%02d", shamsi[0], shamsi[1], shamsi[2])) + "}");
        }
        return "[" + String.join(",", days) + "]";
    }

    /** The standard Gregorian to Shamsi (Jalali) conversion: {year, month, day}. */
    static int[] toShamsi(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int month = days < 186 ? 1 + (int) days / 31 : 7 + (int) (days - 186) / 30;
        int day = days < 186 ? 1 + (int) days % 31 : 1 + (int) (days - 186) % 30;
        return new int[]{(int) jy, month, day};
    }

    /** A place of that kind (a transport or "international"), or of any kind when it is null. */
    private boolean known(String kind, String place) {
        for (String[] row : places) {
            if ((kind == null || kind.equals(row[0])) && row[1].equals(place)) {
                return true;
            }
        }
        return false;
    }

    /** A string field of the request's JSON, null when it has none. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\\"", "\"") : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String ok(String data) {
        return "{\"status\":true,\"data\":" + data + "}";
    }
}
