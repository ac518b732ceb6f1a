/*
 * Stand-in for the app's own server (the backend behind HttpClient.serverUrl, http://host/sipfinder),
 * which is not available. It answers every request the MIDlet sends (K_LOGIN ... B_UPDATEINFO), computed
 * from the request and the tab-separated files in the data directory: JSON for a command ending -JSON,
 * otherwise ?-delimited URL-encoded values ending %; errors as ERR?... text; maps as PNG; always HTTP 200.
 * Plain JDK, not compiled with the app. From the project root:
 *   java stubs/server/StandInServer.java [port=8080] [dataDir=stubs/server/data]
 * The request string is the POST body, or the query string of a GET (handy with curl).
 */
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.List;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import static java.util.stream.Collectors.*;

public class StandInServer {
    static final Charset U = StandardCharsets.UTF_8;
    static final double SCAN_MILES = 2, KM = 1.609344, KM_PER_DEG = 111.195;
    static List<Row> cities, streets, places, categories;
    static final Map<String, String> users = new HashMap<>(), sessions = new HashMap<>();
    static final Map<String, Object> settings = new LinkedHashMap<>();
    static double meLat, meLon;
    static String meName, status = "";
    static int port;
    static String[] F; // fields of the request being answered (one at a time: the server has one thread)

    static class Row extends HashMap<String, String> { double num(String k) { return Double.parseDouble(get(k)); } }
    record Cand(String name, double lat, double lon) {}
    static class Err extends Exception { Err(String text) { super(text); } }

    public static void main(String[] a) throws IOException {
        System.setProperty("java.awt.headless", "true");
        port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        Path dir = Paths.get(a.length > 1 ? a[1] : "stubs/server/data");
        for (Row u : load(dir, "users")) users.put(u.get("user"), u.get("password"));
        cities = load(dir, "cities"); streets = load(dir, "streets");
        places = load(dir, "places"); categories = load(dir, "categories");
        Row home = streets.get(0); // until a request says where the user is
        setMe(home.num("lat"), home.num("lon"), home.get("street") + ", " + home.get("city"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sipfinder", x -> {
            String q = "POST".equals(x.getRequestMethod())
                ? new String(x.getRequestBody().readAllBytes(), U) : x.getRequestURI().getRawQuery();
            Object r = answer(q == null ? "" : q.trim());
            byte[] out = r instanceof byte[] b ? b : ((String) r).getBytes(U);
            String shown = r instanceof String s ? s : "PNG, " + out.length + " bytes";
            System.out.println(q + " -> " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
            x.getResponseHeaders().set("Content-Type", r instanceof String ? "text/plain; charset=UTF-8" : "image/png");
            x.sendResponseHeaders(200, out.length);
            try (OutputStream o = x.getResponseBody()) { o.write(out); }
        });
        server.start();
        System.out.println("Stand-in server at http://localhost:" + port + "/sipfinder, data in " + dir);
    }

    static List<Row> load(Path dir, String name) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve(name + ".tsv"), U);
        String[] head = lines.get(0).split("\t");
        List<Row> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] v = line.split("\t", -1);
            Row r = new Row();
            for (int i = 0; i < head.length; i++) r.put(head[i], i < v.length ? v[i].trim() : "");
            rows.add(r);
        }
        return rows;
    }

    /** The answer text (or PNG bytes) for one request string. */
    static Object answer(String q) {
        F = q.split("&", -1);
        String cmd = F[0];
        boolean json = cmd.endsWith("-JSON");
        try {
            Object r = handle(json ? cmd.substring(0, cmd.length() - 5) : cmd, q);
            if (r instanceof byte[]) return r;
            if (!json) { List<String> out = new ArrayList<>(); flat(r, out); return String.join("?", out) + "%"; }
            Map<String, Object> top = map("status", "OK");
            ((Map<?, ?>) r).forEach((k, v) -> top.put((String) k, v));
            return json(top);
        } catch (Err e) {
            return e.getMessage();
        } catch (RuntimeException e) {
            return "ERR?BAD_REQUEST?" + enc(e.toString()) + "%";
        }
    }

    static Object handle(String cmd, String q) throws Err {
        switch (cmd) {
        case "K_LOGIN", "K_REGISTER": {
            if (F.length < 3 || s(1).isEmpty()) throw msg("Please enter your user ID and password.");
            String user = s(1), pwd = s(2);
            if (cmd.equals("K_LOGIN") && !pwd.equals(users.get(user))) throw msg("Invalid user ID or password.");
            if (cmd.equals("K_REGISTER") && users.putIfAbsent(user, pwd) != null)
                throw msg("The user ID " + user + " is already taken.");
            String key = new BigInteger(64, new SecureRandom()).toString(16);
            sessions.put(key, user);
            return map("session", key);
        }
        case "K_GEOCODE": {
            Cand c = geocode(s(1), s(2), s(3), s(4));
            return map("lat", c.lat(), "lon", c.lon());
        }
        case "B_SETMYADDRESS": {
            Cand c = geocode(s(1), s(2), s(3), s(4));
            setMe(c.lat(), c.lon(), s(6).isEmpty() ? c.name() : s(6));
            return map("lat", meLat, "lon", meLon);
        }
        case "B_SETMYLOCATION":
            setMe(d(1), d(2), s(3));
            return map("lat", meLat, "lon", meLon);
        case "B_SETMYSTATUS": // the client does not encode this text, so take it whole
            status = dec(q.substring(F[0].length() + 1));
            return map("#status", "OK");
        case "B_GETMYSTATUS":
            return map("message", status, "lat", meLat, "lon", meLon, "name", meName, "settings", settings);
        case "B_UPDATEINFO":
            for (int i = 1; i + 1 < F.length; i += 2) settings.put(s(i), s(i + 1));
            return map("#status", "OK");
        case "K_FINDBYLATLON": {
            double lat = d(3), lon = d(4), radius = d(2);
            String text = s(1).toLowerCase();
            setMe(lat, lon, meName);
            return locList(lat, lon, near(lat, lon, metric() ? radius / KM : radius, p -> {
                Row c = category(p.get("category"));
                return (p.get("name") + " " + p.get("keywords") + " " + c.get("name") + " " + c.get("keywords"))
                    .toLowerCase().contains(text);
            }), "Nothing matching \"" + s(1) + "\" within " + s(2) + " " + unit() + " of your location.");
        }
        case "K_POSTCOMBBYLATLON":
            return comb(s(2), d(3), d(4));
        case "K_COMBBYLATLON":
            return comb(s(1), d(2), d(3));
        case "K_COMBALERTSBYLATLON": {
            double lat = d(2), lon = d(3);
            setMe(lat, lon, meName);
            List<Object> entries = Arrays.asList(F).subList(7, 7 + n(6)).stream().distinct()
                .filter(id -> nearest(lat, lon, id) <= SCAN_MILES)
                .sorted(Comparator.comparingDouble(id -> nearest(lat, lon, id)))
                .map(id -> (Object) map("id", Integer.parseInt(id), "name", category(id).get("name"))).toList();
            return map("lat", lat, "lon", lon, "groups", List.of(map("id", n(1), "entries", entries)));
        }
        case "K_POIDETAILS": {
            Row p = places.stream().filter(r -> r.get("id").equals(s(1))).findFirst()
                .orElseThrow(() -> new Err("ERR?NO_SUCH_PLACE%"));
            List<Object> media = new ArrayList<>();
            for (String kind : new String[] { "audio", "video" }) {
                String file = p.get(kind), ext = file.substring(file.lastIndexOf('.') + 1);
                if (file.isEmpty()) continue; // listed only: the files are not served
                media.add(map("mime_type", kind + "/" + Map.of("mp3", "mpeg", "3gp", "3gpp").getOrDefault(ext, ext),
                    "url", "http://localhost:" + port + "/sipfinder/media/" + enc(file), "name", file, "size", 0));
            }
            return map("locationid", p.get("id"), "locationname", p.get("name"), "loc_lat", p.num("lat"),
                "loc_lon", p.num("lon"), "address", p.get("address"), "city", p.get("city"), "phone", p.get("phone"),
                "url", p.get("url"), "distance", distance(meLat, meLon, p), "direction", direction(meLat, meLon, p),
                "description", p.get("description").replace("\\n", "\n"), "image", Base64.getEncoder()
                    .encodeToString(png(p.num("lat"), p.num("lon"), 96, 64, 2500, "N", p.get("id"), p.get("name"))),
                "media_count", media);
        }
        case "ROUTEINFO":
            return route(d(1), d(2), s(3), d(8), d(9), s(10));
        case "K_GETMAP": {
            int w = n(3), h = n(4), zoom = n(5);
            if (w <= 0 || h <= 0 || zoom <= 0 || (long) w * h > 1000000) throw new Err("ERR?BAD_MAP_PARAMS%");
            return png(d(1), d(2), w, h, zoom, s(6), s(7), s(8));
        }
        default:
            throw new Err("ERR?UNKNOWN_REQUEST%");
        }
    }

    // --- request fields, answers ---

    static String s(int i) { return dec(F[i]); }
    static double d(int i) { return Double.parseDouble(s(i)); }
    static int n(int i) { return Integer.parseInt(s(i)); }
    static String enc(String s) { return URLEncoder.encode(s, U); }
    static String dec(String s) {
        try { return URLDecoder.decode(s, U); } catch (IllegalArgumentException e) { return s; }
    }
    static Err msg(String text) { return new Err("ERR?MESSAGE_FOLLOWS:" + text); }

    /** An answer: keys in order; "#key" only in the delimited form, "@key" only in JSON. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Delimited form: values in order; a list is its size then its items; an array only its items. */
    static void flat(Object v, List<String> out) {
        if (v instanceof Map<?, ?> m) m.forEach((k, x) -> { if (!((String) k).startsWith("@")) flat(x, out); });
        else if (v instanceof List<?> l) { out.add("" + l.size()); l.forEach(x -> flat(x, out)); }
        else if (v instanceof Object[] arr) for (Object x : arr) flat(x, out);
        else out.add(v instanceof String s ? enc(s) : text(v));
    }

    static String json(Object v) {
        if (v instanceof Map<?, ?> m) return m.entrySet().stream().filter(e -> !((String) e.getKey()).startsWith("#"))
            .map(e -> json(((String) e.getKey()).replace("@", "")) + ":" + json(e.getValue()))
            .collect(joining(",", "{", "}"));
        if (v instanceof List<?> l) return l.stream().map(StandInServer::json).collect(joining(",", "[", "]"));
        if (!(v instanceof String s)) return text(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n"
                : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }

    static String text(Object v) {
        return v instanceof Double x ? BigDecimal.valueOf(x).toPlainString() : String.valueOf(v);
    }

    // --- places and distances ---

    static void setMe(double lat, double lon, String name) { meLat = lat; meLon = lon; meName = name; }
    static boolean metric() {
        return List.of("true", "yes", "on", "1").contains(String.valueOf(settings.get("UseMetric")).toLowerCase());
    }
    static String unit() { return metric() ? "km" : "mi"; }
    static String fmt2(double miles) { return String.format(Locale.ROOT, "%.2f", metric() ? miles * KM : miles); }
    static double round2(double v) { return Math.round(v * 100) / 100.0; }
    static Row category(String id) {
        return categories.stream().filter(c -> c.get("id").equals(id)).findFirst().orElse(new Row());
    }

    static double miles(double lat, double lon, Row p) {
        double f1 = Math.toRadians(lat), f2 = Math.toRadians(p.num("lat")), dl = Math.toRadians(p.num("lon") - lon);
        double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 3958.7613 * Math.asin(Math.sqrt(h));
    }
    static String distance(double lat, double lon, Row p) { return fmt2(miles(lat, lon, p)); }
    /** Unit and 8-point compass direction of the initial bearing, e.g. "mi NE". */
    static String direction(double lat, double lon, Row p) {
        double f1 = Math.toRadians(lat), f2 = Math.toRadians(p.num("lat")), dl = Math.toRadians(p.num("lon") - lon);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
            Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        return unit() + " " + "N NE E SE S SW W NW".split(" ")[(int) Math.round((deg + 360) / 45) % 8];
    }

    static List<Row> near(double lat, double lon, double maxMiles, Predicate<Row> which) {
        return places.stream().filter(which).filter(p -> miles(lat, lon, p) <= maxMiles)
            .sorted(Comparator.comparingDouble(p -> miles(lat, lon, p))).toList();
    }
    static double nearest(double lat, double lon, String categoryId) {
        return places.stream().filter(p -> p.get("category").equals(categoryId))
            .mapToDouble(p -> miles(lat, lon, p)).min().orElse(Double.MAX_VALUE);
    }

    static Map<String, Object> comb(String categoryId, double lat, double lon) {
        setMe(lat, lon, meName);
        String what = category(categoryId).getOrDefault("name", "places of that kind");
        return locList(lat, lon, near(lat, lon, SCAN_MILES, p -> p.get("category").equals(categoryId)),
            "No " + what + " within " + fmt2(SCAN_MILES) + " " + unit() + " of your location.");
    }

    /** A location list: lat?lon?n?LOCS?(place)* or lat?lon?0?MESSAGE?text; in JSON loc_list (+ message). */
    static Map<String, Object> locList(double lat, double lon, List<Row> found, String emptyMessage) {
        List<Object> items = found.stream().map(p -> (Object) map("locationid", p.get("id"), "locationname", p.get("name"),
            "loc_lat", p.num("lat"), "loc_lon", p.num("lon"), "distance", distance(lat, lon, p),
            "direction", direction(lat, lon, p), "partner_id", Integer.parseInt(p.get("partner_id")),
            "is_ad", Boolean.parseBoolean(p.get("is_ad")), "loc_type", p.get("loc_type"))).toList();
        Map<String, Object> m = map("lat", lat, "lon", lon, "#n", items.size(), "#tag", items.isEmpty() ? "MESSAGE" : "LOCS",
            "@loc_list", items, "#locs", items.toArray());
        if (items.isEmpty()) m.put("message", emptyMessage);
        return m;
    }

    /** Straight two-leg route: north/south along the start's meridian, then east/west to the end. */
    static Map<String, Object> route(double sLat, double sLon, String from, double eLat, double eLon, String to) throws Err {
        double km1 = Math.abs(eLat - sLat) * KM_PER_DEG;
        double km2 = Math.abs(eLon - sLon) * KM_PER_DEG * Math.cos(Math.toRadians(eLat));
        boolean north = eLat > sLat, east = eLon > sLon;
        List<Object> steps = new ArrayList<>();
        String how = "Start at " + from + " and head ";
        int heading = 0;
        double km = 0;
        if (km1 >= 0.01) {
            heading = north ? 0 : 180;
            steps.add(step(how + (north ? "north" : "south"), km1, sLat, sLon, heading));
            how = "Turn " + (north == east ? "right" : "left") + " and head ";
            km += km1;
        }
        if (km2 >= 0.01) {
            heading = east ? 90 : 270;
            steps.add(step(how + (east ? "east" : "west"), km2, eLat, sLon, heading));
            km += km2;
        }
        if (steps.isEmpty()) throw new Err("ERR?NO_ROUTE%");
        steps.add(step("Arrive at " + to, 0, eLat, eLon, heading));
        return map("distance", round2(metric() ? km : km / KM), "units", metric() ? "km" : "miles",
            "time", round2(km / KM * 3), "segments", steps); // 20 mph = 3 minutes a mile
    }
    static Map<String, Object> step(String desc, double km, double lat, double lon, int heading) {
        return map("seg_desc", desc, "seg_dist", fmt2(km / KM), "#lat", lat, "#lon", lon, "#heading", heading);
    }

    // --- geocoding from the tables ---

    static final Map<String, String> ABBR = Map.ofEntries(Map.entry("STREET", "ST"), Map.entry("AVENUE", "AVE"),
        Map.entry("DRIVE", "DR"), Map.entry("BOULEVARD", "BLVD"), Map.entry("ROAD", "RD"), Map.entry("PLACE", "PL"),
        Map.entry("LANE", "LN"), Map.entry("COURT", "CT"), Map.entry("PARKWAY", "PKWY"), Map.entry("NORTH", "N"),
        Map.entry("SOUTH", "S"), Map.entry("EAST", "E"), Map.entry("WEST", "W"));
    static final Set<String> TYPES = Set.of("ST", "AVE", "DR", "BLVD", "RD", "PL", "LN", "CT", "PKWY");

    static String norm(String s) {
        return Arrays.stream(s.toUpperCase().replaceAll("[^A-Z0-9& ]", " ").trim().split("\\s+"))
            .map(w -> ABBR.getOrDefault(w, w)).collect(joining(" "));
    }

    /** Street key: parts of a cross-street in either order; street type dropped; house number if noNumber. */
    static String streetKey(String street, boolean noNumber) {
        List<String> parts = new ArrayList<>();
        for (String part : norm(street).replace(" AND ", "&").replace(" AT ", "&").split("&")) {
            List<String> w = new ArrayList<>(List.of(part.trim().split(" ")));
            if (noNumber && w.size() > 1 && w.get(0).matches("\\d+")) w.remove(0);
            if (w.size() > 1 && TYPES.contains(w.get(w.size() - 1))) w.remove(w.size() - 1);
            parts.add(String.join(" ", w));
        }
        Collections.sort(parts);
        return String.join("&", parts);
    }

    static boolean within(Row r, String city, String state, String zip) {
        return (city.isBlank() || norm(city).equals(norm(r.get("city"))))
            && (state.isBlank() || state.trim().equalsIgnoreCase(r.get("state")))
            && (zip.isBlank() || zip.trim().equals(r.get("zip")));
    }

    static List<Cand> streetMatch(String street, String city, String state, String zip, boolean noNumber) {
        String key = streetKey(street, noNumber);
        return streets.stream().filter(r -> streetKey(r.get("street"), noNumber).equals(key) && within(r, city, state, zip))
            .map(r -> new Cand(r.get("street") + ", " + r.get("city") + ", " + r.get("state") + " " + r.get("zip"),
                r.num("lat"), r.num("lon"))).toList();
    }

    /** By ZIP, else by city (and state): one candidate per city and state, at the mean of its ZIP centres. */
    static List<Cand> cityMatch(String city, String state, String zip) {
        List<Row> byZip = cities.stream().filter(r -> r.get("zip").equals(zip.trim())).toList();
        List<Row> rows = !byZip.isEmpty() ? byZip : city.isBlank() ? List.of()
            : cities.stream().filter(r -> within(r, city, state, "")).toList();
        return rows.stream().collect(groupingBy(r -> r.get("city") + ", " + r.get("state") + (byZip.isEmpty() ? "" : " "
                + r.get("zip")), LinkedHashMap::new, toList())).entrySet().stream()
            .map(e -> new Cand(e.getKey(), mean(e.getValue(), "lat"), mean(e.getValue(), "lon"))).toList();
    }
    static double mean(List<Row> rows, String key) {
        return Math.round(rows.stream().mapToDouble(r -> r.num(key)).average().getAsDouble() * 1e6) / 1e6;
    }

    /** One exact match, else ERR?BAD_ADDRESS?n?(name?lat?lon)*% (approximations and ambiguities; n = 0: none). */
    static Cand geocode(String street, String city, String state, String zip) throws Err {
        List<Cand> c = street.isBlank() ? cityMatch(city, state, zip) : streetMatch(street, city, state, zip, false);
        boolean exact = !c.isEmpty();
        if (c.isEmpty() && !street.isBlank()) c = streetMatch(street, city, state, zip, true);
        if (c.isEmpty() && !street.isBlank()) c = cityMatch(city, state, zip);
        if (exact && c.size() == 1) return c.get(0);
        StringBuilder b = new StringBuilder("ERR?BAD_ADDRESS?").append(c.size());
        for (Cand x : c) b.append('?').append(enc(x.name())).append('?').append(text(x.lat())).append('?')
            .append(text(x.lon()));
        throw new Err(b + "%");
    }

    // --- map drawing ---

    /** A w x h PNG centred on lat/lon at the scale MapView uses; places in view, the centre marker, a scale bar. */
    static byte[] png(double lat, double lon, int w, int h, double zoom, String type, String mark, String name) throws Err {
        double ppd = 111319.49079327358 / (zoom * 0.0002645833333333333); // pixels per degree, both axes
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        g.setColor(new Color(0xF2EFE6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xDAD5C8)); // grid lines a round number of degrees apart
        double grid = Math.pow(10, Math.floor(Math.log10(80 / ppd)));
        for (long i = (long) Math.floor((lon - w / 2.0 / ppd) / grid); i * grid <= lon + w / 2.0 / ppd; i++) {
            int x = w / 2 + (int) ((i * grid - lon) * ppd);
            g.drawLine(x, 0, x, h);
        }
        for (long i = (long) Math.floor((lat - h / 2.0 / ppd) / grid); i * grid <= lat + h / 2.0 / ppd; i++) {
            int y = h / 2 - (int) ((i * grid - lat) * ppd);
            g.drawLine(0, y, w, y);
        }
        for (Row p : places) {
            int x = w / 2 + (int) ((p.num("lon") - lon) * ppd), y = h / 2 - (int) ((p.num("lat") - lat) * ppd);
            if (x < -50 || y < -10 || x > w + 10 || y > h + 10) continue;
            g.setColor(Boolean.parseBoolean(p.get("is_ad")) ? new Color(0xC06000) : new Color(0x304080));
            g.fillOval(x - 3, y - 3, 7, 7);
            g.drawString(p.get("name"), x + 5, y + 4);
            if (type.equals("N") && p.get("id").equals(mark)) { g.setColor(Color.RED); g.drawOval(x - 6, y - 6, 13, 13); }
        }
        g.setColor(new Color(Map.of("O", 0x1060E0, "B", 0x20A040, "P", 0xE08000).getOrDefault(type, 0xD02020)));
        g.fillPolygon(new int[] { w / 2, w / 2 - 5, w / 2 + 5 }, new int[] { h / 2, h / 2 - 10, h / 2 - 10 }, 3);
        g.drawString(name, w / 2 + 7, h / 2 - 4);
        double perUnit = ppd / KM_PER_DEG * (metric() ? 1 : KM), len = 0.01; // scale bar, a round length
        for (double v : new double[] { 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50, 100 })
            if (v * perUnit <= w / 3.0) len = v;
        int bar = (int) (len * perUnit);
        g.setColor(Color.BLACK);
        g.drawLine(4, h - 4, 4 + bar, h - 4);
        g.drawLine(4, h - 7, 4, h - 4);
        g.drawLine(4 + bar, h - 7, 4 + bar, h - 4);
        g.drawString(BigDecimal.valueOf(len).stripTrailingZeros().toPlainString() + " " + unit(), 8 + bar, h - 3);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            throw new Err("ERR?MAP_MEMORY%");
        }
    }
}
