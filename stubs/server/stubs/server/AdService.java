package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the AdTwig ad service (http://secure.adservice.example/WebServices/): search.php and
 * search_title.php answer one campaign as the XML AdTwigParser reads (one element per property of
 * AdTwigAdverstise), wsclic.php counts a click. Campaigns from stubdata/ads.csv:
 * idAdvertise;idApp;space;mediaType;advertiseType;patternType;name;adBody;urlLink ("{banners}" in adBody
 * stands for this service's banner pictures). Of the matching campaigns the least shown one is given.
 */
final class AdService {

    private static final String[] FIELDS = {"idAdvertise", "idApp", "space", "mediaType", "advertiseType",
            "patternType", "name", "adBody", "urlLink"};
    private final List<String[]> ads = Http.rows("ads.csv");
    final Map<String, Integer> shown = new HashMap<>();
    final Map<String, Integer> clicks = new HashMap<>();

    synchronized void handle(HttpExchange ex) throws IOException {
        String page = Http.segments(ex)[0];
        Map<String, String> q = Http.query(ex);
        if (page.equals("wsclic.php")) {
            String id = q.getOrDefault("publicidadID", "");
            if (find(id) == null) {
                Http.send(ex, 404, "text/xml", "<hit><clics>0</clics></hit>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            clicks.merge(id, 1, Integer::sum);
            xml(ex, "<hit><publicidadID>" + Http.xml(id) + "</publicidadID><clics>" + clicks.get(id) + "</clics></hit>");
        } else if (page.equals("search.php") || page.equals("search_title.php")) {
            String[] ad = choose(q.getOrDefault("tipoPauta", ""), q.getOrDefault("espacio", ""),
                    page.equals("search_title.php") ? q.getOrDefault("criterio", "") : null);
            StringBuilder sb = new StringBuilder("<adtwig><advertise>");
            for (int i = 0; i < FIELDS.length; i++) {
                String v = i == 2 ? q.getOrDefault("espacio", "0")
                        : ad == null ? (i == 3 || i == 4 ? "NINGUNO" : i < 2 || i == 8 ? "0" : "")
                        : ad[i].replace("{banners}", "http://secure.adservice.example/WebServices/banners");
                sb.append('<').append(FIELDS[i]).append('>').append(Http.xml(v)).append("</").append(FIELDS[i]).append('>');
            }
            xml(ex, sb.append("</advertise></adtwig>").toString());
        } else {
            Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        Http.send(ex, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private String[] find(String id) {
        for (String[] ad : ads) {
            if (ad[0].equals(id)) {
                return ad;
            }
        }
        return null;
    }

    /** The campaigns of the pattern type, else those of the space; with a criterion, those naming it. */
    private String[] choose(String pattern, String space, String criteria) {
        List<String[]> match = new ArrayList<>();
        for (int col : new int[] {5, 2}) {
            for (String[] ad : ads) {
                if (ad[col].equals(col == 5 ? pattern : space) && (criteria == null
                        || (ad[6] + " " + ad[7]).toLowerCase(Locale.ROOT).contains(criteria.toLowerCase(Locale.ROOT)))) {
                    match.add(ad);
                }
            }
            if (!match.isEmpty()) {
                break;
            }
        }
        String[] best = null;
        for (String[] ad : match) {
            if (best == null || shown.getOrDefault(ad[0], 0) < shown.getOrDefault(best[0], 0)) {
                best = ad;
            }
        }
        if (best != null) {
            shown.merge(best[0], 1, Integer::sum);
        }
        return best;
    }
}
