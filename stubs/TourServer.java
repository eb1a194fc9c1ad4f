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

    /** Domestic places by transport, and the international ones as {id, text, city name}. */
    private final Map<String, List<String>> domestic = new LinkedHashMap<>();
    private final List<String[]> international = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tour server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one), with the places of stubs/places.txt. */
    public static HttpServer start(int port) throws IOException {
        TourServer tours = new TourServer();
        for (String line : Files.readAllLines(Paths.get("stubs", "places.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length < 2) {
                continue;
            }
            if (fields[0].equals("international")) {
                tours.international.add(new String[]{fields[1], fields[2], fields[3]});
            } else {
                tours.domestic.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields[1]);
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
            answer = search(body, isDomestic(field(body, "from"), field(body, "carriagesType"))
                    && isDomestic(field(body, "to"), field(body, "carriagesType")));
        } else if (path.length == 3 && path[2].equals("searchInternational")) {
            answer = search(body, isInternational(field(body, "from")) && isInternational(field(body, "to")));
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
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<String>> transport : domestic.entrySet()) {
            json.append(quote(transport.getKey())).append(":[");
            for (String name : transport.getValue()) {
                json.append(quote(name)).append(',');
            }
            trim(json).append("],");
        }
        json.append("\"international\":[");
        for (String[] city : international) {
            json.append("{\"id\":").append(quote(city[0])).append(",\"text1\":").append(quote(city[1]))
                    .append(",\"cityName\":").append(quote(city[2])).append("},");
        }
        return trim(json).append("]}").toString();
    }

    /** A search of known places, with a mobile number, gets a fresh search id. */
    private static String search(String body, boolean knownPlaces) {
        if (!knownPlaces) {
            return "{\"status\":false,\"message\":\"مبدا یا مقصد نامعتبر است\"}";
        }
        if (field(body, "user_mobile") == null) {
            return "{\"status\":false,\"message\":\"شماره همراه وارد نشده است\"}";
        }
        return ok("{\"searchId\":" + quote(UUID.randomUUID().toString()) + "}");
    }

    /** The 30 days from tomorrow when both places are known (domestic names or international ids), else none. */
    private String month(String from, String to) {
        boolean known = (isDomestic(from, null) || isInternational(from)) && (isDomestic(to, null) || isInternational(to));
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; known && i <= 30; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            int[] shamsi = toShamsi(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            json.append("{\"res_date\":").append(quote(shamsi[2] + " " + SHAMSI_MONTHS[shamsi[1] - 1]))
                    .append(",\"res_tdate\":").append(quote(day.toString()))
                    .append(",\"res_tdateShamsi\":").append(quote(String.format("%04d/%02d/%02d", shamsi[0], shamsi[1], shamsi[2])))
                    .append("},");
        }
        return trim(json).append(']').toString();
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

    /** A domestic place of that transport, or of any transport when it is null. */
    private boolean isDomestic(String place, String transport) {
        for (Map.Entry<String, List<String>> places : domestic.entrySet()) {
            if ((transport == null || transport.equals(places.getKey())) && places.getValue().contains(place)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInternational(String id) {
        for (String[] city : international) {
            if (city[0].equals(id)) {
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

    private static StringBuilder trim(StringBuilder json) {
        if (json.charAt(json.length() - 1) == ',') {
            json.setLength(json.length() - 1);
        }
        return json;
    }
}
