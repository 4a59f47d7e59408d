/*
 * Serves canned XML and JSON from the stubs/standin folder over HTTP on localhost. Each request
 * goes through handle, which merges query and POST form fields into one map and dispatches by
 * path. Event searches re-read veranstaltungen.xml on every request and turn each termin's datum,
 * stored as a day offset from today, into a real date.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's event server and place lookup, which can't be had here. It serves the
 * events, categories and places in this folder: search, one event by id, the categories with their
 * icons, placeholder pictures, the stall request, and place autocomplete and details.
 * Start: java -cp target/classes standin.StandInServer [port] (port 8089 by default, as the app's
 * server_url and places_url settings say).
 */
public class StandInServer {

    private static final File DATA = new File("stubs/standin");
    private static final ZoneId ZONE = ZoneId.systemDefault();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on port " + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/veranstaltungen")) {
                send(ex, 200, "text/xml", search(q, base));
            } else if (path.equals("/kategorien")) {
                String xml = Files.readString(new File(DATA, "kategorien.xml").toPath());
                send(ex, 200, "text/xml", xml.replace("<icon>", "<icon>" + base));
            } else if (path.equals("/stellplatzanfrage")) {
                stellplatzanfrage(ex, q);
            } else if (path.equals("/places/autocomplete")) {
                send(ex, 200, "application/json", autocomplete(q.getOrDefault("input", "")));
            } else if (path.equals("/places/details")) {
                double[] place = places().get(q.getOrDefault("reference", ""));
                if (place == null) {
                    send(ex, 404, "application/json", "{\"status\":\"NOT_FOUND\"}");
                } else {
                    String name = q.get("reference");
                    send(ex, 200, "application/json", "{\"status\":\"OK\",\"result\":{\"name\":\"" + name
                            + "\",\"geometry\":{\"location\":{\"lat\":" + place[0] + ",\"lng\":" + place[1] + "}},"
                            + "\"address_components\":[{\"long_name\":\"" + name + "\",\"types\":[\"locality\",\"political\"]}]}}");
                }
            } else if (path.matches("/(icons|bilder)/[\\w-]+\\.png")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = placeholderPng(path);
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    /**
     * The events that match every given filter, with only their dates in the period and the
     * distance from the origin.
     */
    private static String search(Map<String, String> q, String base) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, "veranstaltungen.xml"));
        double[] origin = q.containsKey("origin") ? position(q.get("origin")) : null;
        double radius = Double.parseDouble(q.getOrDefault("radius", "20"));
        LocalDate today = LocalDate.now(ZONE);
        LocalDate begin = q.containsKey("begin") ? day(q.get("begin")) : LocalDate.MIN;
        LocalDate ende = q.containsKey("ende") ? day(q.get("ende")) : LocalDate.MAX;
        for (Element v : children(doc.getDocumentElement(), "veranstaltung")) {
            boolean keep;
            if (q.containsKey("event_id")) {
                keep = text(v, "event_id").equals(q.get("event_id"));
            } else {
                keep = (!q.containsKey("plz") || text(v, "plz").startsWith(q.get("plz")))
                        && (!q.containsKey("veranstalter") || text(v, "firma").toLowerCase(Locale.GERMAN).contains(q.get("veranstalter").toLowerCase(Locale.GERMAN)))
                        && (!q.containsKey("kategorie") || ((Element) v.getElementsByTagName("kategorie").item(0)).getAttribute("id").equals(q.get("kategorie")))
                        && (!q.containsKey("origin") || origin != null);
                if (keep && origin != null) {
                    double km = distanceKm(origin[0], origin[1], Double.parseDouble(text(v, "lat")), Double.parseDouble(text(v, "lng")));
                    keep = km <= radius;
                    Element entfernung = doc.createElement("entfernung");
                    entfernung.setTextContent(String.format(Locale.ROOT, "%.1f", km));
                    v.appendChild(entfernung);
                }
            }
            int dates = 0;
            for (Element t : children(v, "termin")) {
                LocalDate datum = today.plusDays(Long.parseLong(text(t, "datum")));
                if (datum.isBefore(begin) || datum.isAfter(ende)) {
                    t.getParentNode().removeChild(t);
                    continue;
                }
                dates++;
                t.getElementsByTagName("datum").item(0).setTextContent(datum.toString());
                Element datumwt = doc.createElement("datumwt");
                datumwt.setTextContent(datum.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + ", " + datum.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                t.appendChild(datumwt);
            }
            if (!keep || (dates == 0 && !q.containsKey("event_id"))) {
                v.getParentNode().removeChild(v);
            }
        }
        for (String tag : new String[]{"thumbnail", "medium", "big", "link"}) {
            NodeList links = doc.getElementsByTagName(tag);
            for (int i = 0; i < links.getLength(); i++) {
                links.item(i).setTextContent(base + links.item(i).getTextContent());
            }
        }
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "beschreibung link");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** Checks the required fields and that the date belongs to the event. */
    private static void stellplatzanfrage(HttpExchange ex, Map<String, String> q) throws Exception {
        String missing = null;
        for (String field : new String[]{"merchant[vorname]", "merchant[name]", "merchant[plz]", "merchant[email]", "term_id"}) {
            if (q.getOrDefault(field, "").trim().isEmpty()) {
                missing = field;
            }
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, "veranstaltungen.xml"));
        String firma = null;
        for (Element v : children(doc.getDocumentElement(), "veranstaltung")) {
            for (Element t : children(v, "termin")) {
                if (text(v, "event_id").equals(q.get("event_id")) && text(t, "termin_id").equals(q.get("term_id"))) {
                    firma = text(v, "firma");
                }
            }
        }
        if (missing != null || firma == null) {
            send(ex, 400, "text/xml", "<error><message>" + (missing != null ? "Pflichtfeld fehlt: " + missing : "Unbekannter Termin") + "</message></error>");
        } else {
            send(ex, 200, "text/xml", "<ok>Vielen Dank, " + escape(q.get("merchant[vorname]")) + "! Ihre Anfrage wurde an " + escape(firma) + " gesendet.</ok>");
        }
    }

    /**
     * Each prediction's reference is the place name itself, which /places/details then looks up in
     * orte.txt, whereas the public Places service hands out an opaque reference.
     */
    private static String autocomplete(String input) throws IOException {
        StringBuilder json = new StringBuilder("{\"status\":\"OK\",\"predictions\":[");
        String sep = "";
        for (String name : places().keySet()) {
            if (!input.isEmpty() && name.toLowerCase(Locale.GERMAN).startsWith(input.toLowerCase(Locale.GERMAN))) {
                json.append(sep).append("{\"description\":\"").append(name).append(", Deutschland\",\"reference\":\"").append(name).append("\"}");
                sep = ",";
            }
        }
        return json.append("]}").toString();
    }

    private static Map<String, double[]> places() throws IOException {
        Map<String, double[]> places = new LinkedHashMap<String, double[]>();
        for (String line : Files.readAllLines(new File(DATA, "orte.txt").toPath())) {
            String[] f = line.split(";");
            if (f.length == 3 && !line.startsWith("#")) {
                places.put(f[0], new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
            }
        }
        return places;
    }

    /** "lat,lng" or a place name. */
    private static double[] position(String origin) throws IOException {
        String[] f = origin.split(",");
        if (f.length == 2 && f[0].trim().matches("-?[\\d.]+") && f[1].trim().matches("-?[\\d.]+")) {
            return new double[]{Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
        }
        for (Map.Entry<String, double[]> place : places().entrySet()) {
            if (place.getKey().equalsIgnoreCase(origin.trim())) {
                return place.getValue();
            }
        }
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A plain picture of one colour, chosen by the name; larger for the large size. */
    private static byte[] placeholderPng(String path) throws IOException {
        int size = path.contains("gross") ? 320 : path.startsWith("/icons") ? 32 : 160;
        BufferedImage image = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static LocalDate day(String millis) {
        return Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZONE).toLocalDate();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        Node node = parent.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
