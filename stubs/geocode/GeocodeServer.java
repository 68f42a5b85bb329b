/*
 * STAND-IN for the reverse-geocoding web service that EditTextPlace calls (the service itself can't
 * be had here). A small HTTP server answering GET /maps/api/geocode/json?latlng=LAT,LNG[&...] in the
 * service's JSON shape: it finds the nearest city of places.csv (within 50 km), picks one of its
 * streets from the direction of the point and a house number from its distance, and answers
 * "<street> <number>, <postal code> <city>, <country>". The key parameter is not checked.
 * Start: java stubs/geocode/GeocodeServer.java [port] [places.csv]   (port 8089 by default)
 * and run the app with -Dgeocode.url=http://localhost:8089/maps/api/geocode/json (the setting
 * that SecretaryUtils.buildGeocodeUrl reads) so that the lookups go to it.
 */
package geocode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeocodeServer {

    static final double MAX_KM = 50;

    static final class City {
        String name, zip, country;
        double lat, lng;
        String[] streets;
    }

    final List<City> cities = new ArrayList<>();
    HttpServer server;

    public GeocodeServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";");
            City c = new City();
            c.name = f[0];
            c.zip = f[1];
            c.country = f[2];
            c.lat = Double.parseDouble(f[3]);
            c.lng = Double.parseDouble(f[4]);
            c.streets = f[5].split(",");
            cities.add(c);
        }
    }

    /** Starts serving on localhost:port (0 picks a free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/maps/api/geocode/json", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\');
            }
            b.append(ch);
        }
        return b.append('"').toString();
    }

    /** The JSON answer for a latlng parameter value, or null when it can't be read. */
    String answer(String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return "{\"results\":[],\"status\":\"INVALID_REQUEST\","
                    + "\"error_message\":\"Invalid request. Invalid 'latlng' parameter.\"}";
        }
        City best = null;
        double bestKm = Double.MAX_VALUE;
        for (City c : cities) {
            double km = distanceKm(lat, lng, c.lat, c.lng);
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        if (best == null || bestKm > MAX_KM) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        // the direction from the city centre chooses the street, the distance the house number
        double bearing = Math.toDegrees(Math.atan2(lng - best.lng, lat - best.lat)) + 360;
        String street = best.streets[(int) (bearing / (360.0 / best.streets.length)) % best.streets.length];
        int number = 1 + (int) (bestKm * 1000 / 25) % 250;
        String streetLine = street + " " + number;
        String formatted = streetLine + ", " + best.zip + " " + best.name + ", " + best.country;
        String loc = String.format(Locale.ROOT, "{\"lat\":%.7f,\"lng\":%.7f}", lat, lng);
        return "{\"results\":[{\"address_components\":["
                + "{\"long_name\":" + quote(String.valueOf(number)) + ",\"types\":[\"street_number\"]},"
                + "{\"long_name\":" + quote(street) + ",\"types\":[\"route\"]},"
                + "{\"long_name\":" + quote(best.name) + ",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":" + quote(best.country) + ",\"types\":[\"country\",\"political\"]},"
                + "{\"long_name\":" + quote(best.zip) + ",\"types\":[\"postal_code\"]}],"
                + "\"formatted_address\":" + quote(formatted) + ","
                + "\"geometry\":{\"location\":" + loc + ",\"location_type\":\"ROOFTOP\"},"
                + "\"types\":[\"street_address\"]}],\"status\":\"OK\"}";
    }

    void handle(HttpExchange exchange) throws IOException {
        String latlng = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("latlng")) {
                    latlng = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        byte[] body = answer(latlng).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/geocode/places.csv");
        GeocodeServer s = new GeocodeServer(data);
        System.out.println("geocode stand-in on http://localhost:" + s.start(port));
    }
}
