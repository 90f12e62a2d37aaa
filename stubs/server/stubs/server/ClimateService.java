package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the climate service (apps.forecast.example:82/Service1.asmx) and Google's reverse
 * geocoding (maps.googleapis.com/maps/api/geocode/json). Both work from stubdata/cities.csv:
 * code;name;state;country code;country name;lat;lng;mean temperature C;humidity %;wind km/h;wind direction;rain %.
 * The weather of a day and hour is worked out from the city's means; conditions.csv names it.
 */
final class ClimateService {

    private final List<String[]> cities = Http.rows("cities.csv");
    private final List<String[]> conditions = Http.rows("conditions.csv");

    /** GET /Service1.asmx/{method}?... */
    void asmx(HttpExchange ex) throws IOException {
        String method = Http.segments(ex)[0];
        Map<String, String> q = Http.query(ex);
        String lang = q.get("codIdioma");
        boolean english = "english".equals(q.get("units"));
        Object answer;
        switch (method) {
            case "getClimateBylatlong":
                answer = climate(nearest(q.get("latitude"), q.get("longitude")), lang, english);
                break;
            case "getClimateByCode":
                answer = climate(byCode(q.get("code")), lang, english);
                break;
            case "getClimateHourlyBylatlong":
                answer = hourly(nearest(q.get("latitude"), q.get("longitude")), english);
                break;
            case "getClimateHourlyByCode":
                answer = hourly(byCode(q.get("code")), english);
                break;
            case "searchCity":
                answer = search(q.getOrDefault("search", ""), q.getOrDefault("codCountry", ""));
                break;
            default:
                answer = Http.obj("respuesta", "0");
        }
        Http.json(ex, answer);
    }

    /** GET /maps/api/geocode/json?latlng=lat,lng: the nearest city, its country at component 5, city at 3. */
    void geocode(HttpExchange ex) throws IOException {
        String[] ll = Http.query(ex).getOrDefault("latlng", "").split(",");
        String[] c = nearest(ll[0].trim(), ll[1].trim());
        List<Http.J> parts = List.of(
                part(ll[0].trim() + "," + ll[1].trim(), ll[0].trim() + "," + ll[1].trim(), "plus_code"),
                part("Unnamed Road", "Unnamed Road", "route"),
                part(c[1], c[1], "sublocality"),
                part(c[1], c[1], "locality"),
                part(c[2], c[2], "administrative_area_level_1"),
                part(c[4], c[3], "country"));
        Http.json(ex, Http.obj("status", "OK", "results", List.of(Http.obj("address_components", parts))));
    }

    private static Http.J part(String longName, String shortName, String type) {
        return Http.obj("long_name", longName, "short_name", shortName, "types", List.of(type));
    }

    private String[] nearest(String lat, String lng) {
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lng);
        String[] best = null;
        for (String[] c : cities) {
            if (best == null || AppService.km(la, lo, Double.parseDouble(c[5]), Double.parseDouble(c[6]))
                    < AppService.km(la, lo, Double.parseDouble(best[5]), Double.parseDouble(best[6]))) {
                best = c;
            }
        }
        return best;
    }

    private String[] byCode(String code) {
        for (String[] c : cities) {
            if (c[0].equalsIgnoreCase(code)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no city " + code);
    }

    /** Cities whose name holds the text (case and accents ignored), those of the country first. */
    private Http.J search(String text, String country) {
        String t = plain(text.trim());
        List<Http.J> found = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String[] c : cities) {
                if (plain(c[1]).contains(t) && c[3].equalsIgnoreCase(country) == (pass == 0)) {
                    found.add(Http.obj("idLocation", c[0], "Nombre", c[1], "Departamento", c[2], "Pais", c[3],
                            "Country", c[4], "latitud", c[5], "longitud", c[6]));
                }
            }
        }
        return Http.obj("result_object", found);
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The mean temperature of day {d} from today: the city's mean moved by up to 2 degrees. */
    private static double dayMean(String[] c, int d) {
        return Double.parseDouble(c[7]) + Math.floorMod(c[0].hashCode() + d * 13, 5) - 2;
    }

    private static int dayRain(String[] c, int d) {
        return Math.max(0, Math.min(100, Integer.parseInt(c[11]) + (d == 0 ? 0 : Math.floorMod(c[0].hashCode() + d * 37, 41) - 20)));
    }

    /** Temperature at hour h (0-24) of day d: the day's mean, 5 degrees warmer at 15:00, colder at 03:00. */
    private static double temp(String[] c, int d, double h) {
        return dayMean(c, d) + 5 * Math.sin(2 * Math.PI * (h - 9) / 24);
    }

    private static int humidity(String[] c, int d, double h) {
        return (int) Math.max(10, Math.min(100, Math.round(Double.parseDouble(c[8]) - 2 * (temp(c, d, h) - dayMean(c, d)))));
    }

    /** Dew point (Magnus formula). */
    private static double dew(double t, int rh) {
        double g = Math.log(rh / 100.0) + 17.62 * t / (243.12 + t);
        return 243.12 * g / (17.62 - g);
    }

    /** Apparent temperature (Steadman) from temperature, humidity and wind. */
    private static double feels(double t, int rh, double windKmh) {
        double e = rh / 100.0 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
        return t + 0.33 * e - 0.70 * windKmh / 3.6 - 4.00;
    }

    private static String deg(double c, boolean english) {
        return english ? Math.round(c * 9 / 5 + 32) + "°F" : Math.round(c) + "°C";
    }

    private String condition(int rain, String lang) {
        return conditions.get(Math.min(4, rain / 20))[1 + Http.lang(lang)];
    }

    private static String conditionImage(int rain) {
        return AppService.IMAGES + "clima/" + (1 + Math.min(4, rain / 20)) + ".png";
    }

    private static double hourNow() {
        LocalDateTime now = LocalDateTime.now();
        return now.getHour() + now.getMinute() / 60.0;
    }

    private Http.J climate(String[] c, String lang, boolean english) {
        double h = hourNow();
        double t = temp(c, 0, h);
        int rh = humidity(c, 0, h);
        double wind = Double.parseDouble(c[9]);
        String windText = english ? Math.round(wind * 0.621371) + " mph" : Math.round(wind) + " km/h";
        int rain = dayRain(c, 0);
        Http.J shortCurrent = Http.obj("nameCity", c[1], "temperatura", deg(t, english),
                "tiempo_actual", condition(rain, lang), "probabilidad_lluvia", rain + "%",
                "viento", windText + " " + c[10], "vista_satelital", AppService.IMAGES + "satelite/" + c[3] + ".png");
        Http.J detail = Http.obj("temperatura", deg(t, english), "SenTermica", deg(feels(t, rh, wind), english),
                "humedad", rh + "%", "PtoRocio", deg(dew(t, rh), english), "ProbLluvia", rain + "%",
                "VelViento", windText, "DirViento", c[10]);
        Locale locale = new Locale(new String[] {"es", "en", "pt"}[Http.lang(lang)]);
        List<Http.J> days = new ArrayList<>();
        for (int d = 0; d < 5; d++) {
            LocalDate date = LocalDate.now().plusDays(d);
            int r = dayRain(c, d);
            days.add(Http.obj("dia", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale) + " " + date.getDayOfMonth(),
                    "description", condition(r, lang), "imagen", conditionImage(r),
                    "rango_temp", deg(temp(c, d, 3), english) + " / " + deg(temp(c, d, 15), english)));
        }
        return Http.obj("result_object", Http.obj("short_Current", shortCurrent, "detailCurrent", detail, "day", days));
    }

    /** The next 12 hours from the current one. */
    private Http.J hourly(String[] c, boolean english) {
        int now = LocalDateTime.now().getHour();
        double wind = Double.parseDouble(c[9]);
        List<Http.J> hours = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int d = (now + i) / 24;
            int h = (now + i) % 24;
            double t = temp(c, d, h);
            int rh = humidity(c, d, h);
            hours.add(Http.obj("Hora", String.format("%02d:00", h), "temperatura", deg(t, english),
                    "Precipitacion", dayRain(c, d) + "%", "Punto_Rocio", deg(dew(t, rh), english),
                    "humedad", rh + "%", "sensacion", deg(feels(t, rh, wind), english)));
        }
        return Http.obj("result_object", Http.obj("hour", hours));
    }
}
