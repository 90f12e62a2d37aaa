package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's web service: /servicio/ on app.forecast.example, app.weather-app.example,
 * api.weather-app.example and app.weather-service.example, and the /subida/ uploads. Users, alerts,
 * votes and uploaded pictures live in memory; types, subtypes, moon phases, tips and products come
 * from stubdata/. Also serves the pictures the answers name (uploads, or placeholder PNGs).
 */
final class AppService {

    static final String UPLOADS = "http://app.weather-service.example/subida/";
    static final String AVATARS = "http://api.weather-app.example/subida/";
    static final String IMAGES = "http://app.forecast.example/imagenes/";
    static final double NEAR_KM = 100;
    static final int PAGE = 15;

    static final class User {
        String uid, name, email, md5, country, foto, platform, lat, lng, regid, lang;
    }

    static final class Alert {
        int id, tipo;
        String uid, subtipo, intensidad, lat, lng, country, city, fecha, picture, clean;
        final Map<String, Boolean> votes = new HashMap<>();
        final List<String> reports = new ArrayList<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Alert> alerts = new LinkedHashMap<>();
    /** Uploaded files by path: byte[] body. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextUid = 1, nextAlert = 1, nextFile = 1;

    private final List<String[]> types = Http.rows("types.csv");
    private final List<String[]> subtypes = Http.rows("subtypes.csv");
    private final List<String[]> phases = Http.rows("phases.csv");
    private final List<String[]> tips = Http.rows("tips.csv");
    private final List<String[]> products = Http.rows("products.csv");

    /** GET /servicio/{verb}/... */
    synchronized void servicio(HttpExchange ex) throws IOException {
        String[] s = Http.segments(ex);
        Object answer;
        switch (s[0]) {
            case "crearusuario": answer = createUser(s); break;
            case "login": answer = login(s); break;
            case "perfil": answer = list(profile(users.get(s[1]))); break;
            case "recuperarPwd": answer = ok(findByEmail(s[1]) != null); break;
            case "actualizarPwd": answer = updatePassword(users.get(s[1]), s[2]); break;
            case "registrarPush": answer = registerPush(users.get(s[1]), s[2]); break;
            case "listadoAlertasHome": answer = list(homeAlerts(s[1], s[2])); break;
            case "mapaAlertasCercanas": answer = list(nearAlerts(s[1], s[2], s[3], s[4])); break;
            case "listaMisAlertas": answer = list(page(s[1], s[2], Integer.parseInt(s[3]), a -> a.uid.equals(s[1]))); break;
            case "listadoUltimasAlertas":
                answer = list(page(s[1], s[2], Integer.parseInt(s[3]), a -> a.country.equals(s[4])));
                break;
            case "deacuerdo": answer = vote(s[1], s[2], true); break;
            case "desacuerdo": answer = vote(s[1], s[2], false); break;
            case "eliminar": answer = delete(s[1], s[2]); break;
            case "reportar": answer = report(s[1], s[2], s[3]); break;
            case "listarTipos": answer = list(types(s[1])); break;
            case "listarSubTipos": answer = list(subtypes(s[1], s[2])); break;
            case "verFaseActual": answer = list(List.of(moonPhase(s[2]))); break;
            case "verTipsFase": answer = list(tips(s[2], s[3])); break;
            case "productosyservicios": answer = list(products(s[s.length - 1])); break; // "//{L}", or "/{L}" once the client folds "//"
            default: answer = ok(false);
        }
        Http.json(ex, answer);
    }

    /** POST /subida/imagen_avatar/ and /subida/crear_alerta_foto/ (multipart). */
    synchronized void subida(HttpExchange ex) throws IOException {
        String[] s = Http.segments(ex);
        Map<String, Object> form = Http.multipart(ex);
        Object answer;
        if (s[0].equals("imagen_avatar")) {
            User u = users.get((String) form.get("uid"));
            if (u != null && form.get("foto_usuario") instanceof byte[]) {
                u.foto = store(AVATARS, "avatar/" + u.uid + "_" + nextFile++ + ".png", (byte[]) form.get("foto_usuario"));
            }
            answer = ok(u != null);
        } else if (s[0].equals("crear_alerta_foto")) {
            answer = createAlert(form);
        } else {
            answer = ok(false);
        }
        Http.json(ex, answer);
    }

    /** GET of any other path: an uploaded file, or a placeholder for the app's picture paths. */
    void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (body == null && (path.startsWith("/imagenes/") || path.startsWith("/WebServices/banners/")
                || path.endsWith("/picture"))) {
            body = path.endsWith(".gif") ? Http.gif(path) : Http.png(path);
        }
        if (body == null) {
            Http.send(ex, 404, "text/plain", "not found".getBytes());
        } else {
            Http.send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif" : "image/png", body);
        }
    }

    private String store(String base, String name, byte[] data) {
        files.put("/subida/" + name, data);
        return base + name;
    }

    private static Http.J ok(boolean ok) {
        return Http.obj("respuesta", ok ? "1" : "0");
    }

    private static Http.J list(List<?> items) {
        return Http.obj("result_object", items);
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** crearusuario/{name}/{email}/{md5}/{country}/{photo}/{fb|cc}/{lat}/{lng}/{regid}/{lang}. An e-mail account
     *  needs a new e-mail; a Facebook account with a known e-mail gets its user id back. */
    private Http.J createUser(String[] s) {
        User u = findByEmail(s[2]);
        boolean facebook = s[6].equals("fb");
        km(Double.parseDouble(s[7]), Double.parseDouble(s[8]), 0, 0); // the location: both must be numbers
        if (u != null && !facebook) {
            return ok(false);
        }
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.email = s[2];
            u.md5 = s[3];
            u.platform = s[6];
            users.put(u.uid, u);
        }
        u.name = s[1];
        u.country = s[4];
        // The Facebook picture URL comes with "/" written "+" and "?" written "@".
        u.foto = s[5].equals("-") ? "" : s[5].replace('+', '/').replace('@', '?');
        u.lat = s[7];
        u.lng = s[8];
        u.regid = s[9];
        u.lang = s[s.length - 1];
        return Http.obj("respuesta", u.uid);
    }

    /** login/{email}/{md5}/{lat}/{lng}/{regid} */
    private Http.J login(String[] s) {
        User u = findByEmail(s[1]);
        if (u == null || !u.md5.equalsIgnoreCase(s[2])) {
            return ok(false);
        }
        u.lat = s[3];
        u.lng = s[4];
        u.regid = s[5];
        return Http.obj("respuesta", u.uid);
    }

    /** Points: 10 for each alert written and 1 for each agreement it got. */
    private List<Http.J> profile(User u) {
        if (u == null) {
            return List.of();
        }
        int points = 0;
        for (Alert a : alerts.values()) {
            if (a.uid.equals(u.uid)) {
                points += 10 + count(a, true);
            }
        }
        return List.of(Http.obj("uid", u.uid, "username", u.name, "foto", u.foto, "puntos", String.valueOf(points)));
    }

    private Http.J updatePassword(User u, String md5) {
        if (u != null) {
            u.md5 = md5;
        }
        return ok(u != null);
    }

    private Http.J registerPush(User u, String regid) {
        if (u != null) {
            u.regid = regid;
        }
        return ok(u != null);
    }

    private Http.J createAlert(Map<String, Object> f) {
        User u = users.get((String) f.get("uid"));
        if (u == null || !(f.get("alerta") instanceof byte[])) {
            return ok(false);
        }
        Alert a = new Alert();
        a.id = nextAlert++;
        a.uid = u.uid;
        a.tipo = Integer.parseInt((String) f.get("id_tipo"));
        a.subtipo = (String) f.getOrDefault("id_subtipo", "0");
        a.intensidad = (String) f.getOrDefault("intensidad", "0");
        a.lat = (String) f.get("latitud");
        a.lng = (String) f.get("longitud");
        km(Double.parseDouble(a.lat), Double.parseDouble(a.lng), 0, 0); // both must be numbers
        a.country = ((String) f.getOrDefault("codpais", "")).replace("/", "");
        a.city = (String) f.getOrDefault("ciudad", "");
        a.fecha = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        a.picture = store(UPLOADS, "alertas/" + a.id + "_alerta.jpg", (byte[]) f.get("alerta"));
        byte[] clean = f.get("imagen") instanceof byte[] ? (byte[]) f.get("imagen") : (byte[]) f.get("alerta");
        a.clean = store(UPLOADS, "alertas/" + a.id + "_imagen.jpg", clean);
        alerts.put(a.id, a);
        return Http.obj("respuesta", String.valueOf(a.id));
    }

    private static int count(Alert a, boolean agree) {
        int n = 0;
        for (boolean v : a.votes.values()) {
            n += v == agree ? 1 : 0;
        }
        return n;
    }

    private List<Alert> newestFirst() {
        List<Alert> list = new ArrayList<>(alerts.values());
        list.sort(Comparator.comparingInt((Alert a) -> a.id).reversed());
        return list;
    }

    /** An alert as the lists read it, seen by the user {viewer}, names in the language {lang}. */
    private Http.J alert(Alert a, String viewer, String lang) {
        User author = users.get(a.uid);
        Boolean mine = a.votes.get(viewer);
        return Http.obj("id", String.valueOf(a.id), "uid", a.uid, "username", author == null ? "" : author.name,
                "imagenAlerta", a.picture, "imagenLimpia", a.clean,
                "id_tipo", a.tipo, "tipo", name(types, 1, String.valueOf(a.tipo), lang),
                "id_subtipo", a.subtipo, "subtipo", name(subtypes, 2, a.subtipo, lang), "intensidad", a.intensidad,
                "latitud", a.lat, "longitud", a.lng, "ciudad", a.city, "codpais", a.country, "fecha", a.fecha,
                "deacuerdo", count(a, true), "desacuerdo", count(a, false),
                "yoDeAcuerdo", Boolean.TRUE.equals(mine) ? 1 : 0, "yoDesAcuerdo", Boolean.FALSE.equals(mine) ? 1 : 0);
    }

    /** The name, in the request's language, of the row whose first column is {id} ("" if none). */
    private static String name(List<String[]> rows, int firstName, String id, String lang) {
        for (String[] r : rows) {
            if (r[0].equals(id)) {
                return r[firstName + Http.lang(lang)];
            }
        }
        return "";
    }

    /** The rows whose column 0 is the language, Spanish when the language has none. */
    private static List<String[]> byLang(List<String[]> rows, String lang) {
        List<String[]> out = new ArrayList<>();
        for (String l : new String[] {new String[] {"es", "en", "pt"}[Http.lang(lang)], "es"}) {
            for (String[] r : rows) {
                if (r[0].equals(l)) {
                    out.add(r);
                }
            }
            if (!out.isEmpty()) {
                break;
            }
        }
        return out;
    }

    private List<Http.J> homeAlerts(String viewer, String country) {
        List<Http.J> out = new ArrayList<>();
        for (Alert a : newestFirst()) {
            if (a.country.equals(country) && out.size() < 10) {
                out.add(alert(a, viewer, "es"));
            }
        }
        return out;
    }

    /** Alerts within NEAR_KM of the point, the nearest first. */
    private List<Http.J> nearAlerts(String viewer, String lang, String lat, String lng) {
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lng);
        List<Alert> near = new ArrayList<>();
        for (Alert a : alerts.values()) {
            if (km(la, lo, Double.parseDouble(a.lat), Double.parseDouble(a.lng)) <= NEAR_KM) {
                near.add(a);
            }
        }
        near.sort(Comparator.comparingDouble(a -> km(la, lo, Double.parseDouble(a.lat), Double.parseDouble(a.lng))));
        List<Http.J> out = new ArrayList<>();
        for (Alert a : near) {
            out.add(alert(a, viewer, lang));
        }
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Up to PAGE alerts from {offset}, the newest first. */
    private List<Http.J> page(String viewer, String lang, int offset, java.util.function.Predicate<Alert> which) {
        List<Http.J> out = new ArrayList<>();
        int i = 0;
        for (Alert a : newestFirst()) {
            if (which.test(a) && i++ >= offset && out.size() < PAGE) {
                out.add(alert(a, viewer, lang));
            }
        }
        return out;
    }

    /** One vote per user: a new vote replaces the user's earlier one. */
    private Http.J vote(String uid, String id, boolean agree) {
        Alert a = alerts.get(Integer.valueOf(id));
        if (a == null || !users.containsKey(uid)) {
            return ok(false);
        }
        a.votes.put(uid, agree);
        return Http.obj("respuesta", "1", "deacuerdo", count(a, true), "desacuerdo", count(a, false));
    }

    private Http.J delete(String uid, String id) {
        Alert a = alerts.get(Integer.valueOf(id));
        if (a == null || !a.uid.equals(uid)) {
            return ok(false);
        }
        alerts.remove(a.id);
        files.remove(a.picture.substring(a.picture.indexOf("/subida/")));
        files.remove(a.clean.substring(a.clean.indexOf("/subida/")));
        return ok(true);
    }

    /** The app reads this "respuesta" with getBoolean. */
    private Http.J report(String uid, String id, String reason) {
        Alert a = alerts.get(Integer.valueOf(id));
        if (a != null) {
            a.reports.add(uid + ": " + reason);
        }
        return Http.obj("respuesta", a != null);
    }

    /** types.csv: id;es;en;pt;intensidad. "subtipos" counts the type's rows in subtypes.csv. */
    private List<Http.J> types(String lang) {
        List<Http.J> out = new ArrayList<>();
        for (String[] t : types) {
            int n = 0;
            for (String[] st : subtypes) {
                n += st[1].equals(t[0]) ? 1 : 0;
            }
            out.add(Http.obj("id_tipo", t[0], "tipo", t[1 + Http.lang(lang)], "subtipos", String.valueOf(n),
                    "intensidad", t[4], "imagen", IMAGES + "tipos/" + t[0] + ".png"));
        }
        return out;
    }

    /** subtypes.csv: id_subtipo;id_tipo;es;en;pt;intensidad */
    private List<Http.J> subtypes(String type, String lang) {
        List<Http.J> out = new ArrayList<>();
        for (String[] st : subtypes) {
            if (st[1].equals(type)) {
                out.add(Http.obj("id_subtipo", st[0], "id_tipo", st[1], "subtipo", st[2 + Http.lang(lang)],
                        "intensidad", st[5], "imagen", IMAGES + "subtipos/" + st[0] + ".png"));
            }
        }
        return out;
    }

    /** Today's phase: the moon's age since the new moon of 2000-01-06 18:14 UTC, in eighths of a synodic month. */
    private Http.J moonPhase(String lang) {
        double days = Duration.between(Instant.parse("2000-01-06T18:14:00Z"), Instant.now()).toSeconds() / 86400.0;
        double age = ((days % 29.530588853) + 29.530588853) % 29.530588853;
        int index = (int) Math.floor(age / 29.530588853 * 8 + 0.5) % 8;
        String[] p = phases.get(index);
        return Http.obj("id_fase", p[0], "fase", p[1 + Http.lang(lang)], "imagen", IMAGES + "luna/" + p[0] + ".png");
    }

    /** tips.csv: lang;id_fase;titulo;tip, numbered within the phase. */
    private List<Http.J> tips(String phase, String lang) {
        List<Http.J> out = new ArrayList<>();
        for (String[] t : byLang(tips, lang)) {
            if (t[1].equals(phase)) {
                out.add(Http.obj("id", String.valueOf(out.size() + 1), "titulo", t[2], "tip", t[3]));
            }
        }
        return out;
    }

    /** products.csv: lang;titulo;descripcion;imagen */
    private List<Http.J> products(String lang) {
        List<Http.J> out = new ArrayList<>();
        for (String[] p : byLang(products, lang)) {
            out.add(Http.obj("titulo", p[1], "descripcion", p[2], "imagen", IMAGES + "productos/" + p[3]));
        }
        return out;
    }
}
