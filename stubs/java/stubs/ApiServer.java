/*
 * Stand-in for the app's web API (app_api.php / api.php on the example hosts), which can't be had:
 * a small HTTPS server answering the apicalls the app sends. Its data lives in memory, loaded at
 * start from the data file it is given; what is created is kept until it stops.
 * Run: java stubs.ApiServer <data file> <keystore> [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final String[] PATHS = {"/app/db/app_api.php", "/db/api.php", "/app/db/api.php"};

    private final JSONObject data;
    private final JSONArray markers = new JSONArray();
    private final Map<Integer, JSONObject> movements = new HashMap<>();
    private int nextMovement = 1;
    private final HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 443);
    }

    public static ApiServer start(String dataFile, String keystore, int port) throws Exception {
        return new ApiServer(dataFile, keystore, port);
    }

    private ApiServer(String dataFile, String keystore, int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // The default provider's context: inside Robolectric that is Conscrypt's.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (String path : PATHS) server.createContext(path, this::handle);
        server.start();
    }

    /** The markers that create_marker stored. */
    public synchronized JSONArray markers() {
        return markers;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        try {
            synchronized (this) {
                reply = answer(params.getOrDefault("apicall", ""), params);
            }
        } catch (JSONException | RuntimeException e) {
            reply = "{\"error\":true,\"message\":" + JSONObject.quote("Richiesta non valida: " + e.getMessage()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String apicall, Map<String, String> p) throws JSONException {
        switch (apicall) {
            case "read_dipendente":
                return rows("dipendente", match("dipendente", "pin", p.get("pin"), false), "iddipendente", "nome", "pin");
            case "read_more_info_dipendente":
                return rows("more_info", match("more_info", "idoperatore", p.get("idoperatore"), false), "targa_veicolo", "base");
            case "read_fornitore":
                return rows("fornitore", match("fornitore", "fornitore", p.get("fornitore"), true), "idfornitore", "fornitore");
            case "read_origine":
            case "read_destinazione":
                return rows("cisterna", match("cisterna", "cisterna", p.get("cisterna"), true), "idcisterna", "cisterna");
            case "read_elicottero":
                return rows("elicottero", match("elicottero", "targa", p.get("elicottero"), true), "idveicolo", "targa");
            case "read_giacenze":
                return rows("carburante", new JSONArray().put(find("cisterna", "idcisterna", p.get("idcisterna"))), "giacenza");
            case "create_marker":
                JSONObject marker = new JSONObject();
                for (String k : new String[]{"data", "ora", "latitudine", "longitudine", "altitudine", "note", "nomefile", "idoperatore", "idveicolo"}) {
                    marker.put(k, p.get(k));
                }
                markers.put(marker);
                return message("Marker creato");
            case "create_carburante":
                JSONObject created = movement(p);
                created.put("idcarburante", nextMovement++);
                movements.put(created.getInt("idcarburante"), created);
                move(created, 1);
                return message("Movimento " + created.getInt("idcarburante") + " salvato");
            case "update_carburante":
                JSONObject old = existing(p);
                JSONObject updated = movement(p);
                move(old, -1);
                updated.put("idcarburante", old.getInt("idcarburante"));
                movements.put(old.getInt("idcarburante"), updated);
                move(updated, 1);
                return message("Movimento aggiornato");
            case "read_carburante":
                return rows("carburante", new JSONArray().put(existing(p)), "idcarburante", "datope", "idorigine",
                        "origine", "idelicottero", "elicottero", "quantita", "idoperatore", "operatore");
            case "delete_carburante":
                move(existing(p), -1);
                movements.remove(Integer.parseInt(p.get("idcarburante")));
                return message("Movimento cancellato");
            default:
                throw new IllegalArgumentException("apicall sconosciuta " + apicall);
        }
    }

    /** The rows of a table whose field equals the value, or contains it ignoring case. */
    private JSONArray match(String table, String field, String value, boolean contains) throws JSONException {
        JSONArray all = data.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String v = all.getJSONObject(i).getString(field);
            if (value != null && (contains ? v.toLowerCase().contains(value.toLowerCase()) : v.equals(value))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray found = match(table, field, value, false);
        if (found.length() == 0) throw new IllegalArgumentException(field + " sconosciuto " + value);
        return found.getJSONObject(0);
    }

    private static String rows(String name, JSONArray rows, String... fields) throws JSONException {
        if (rows.length() == 0) return "no rows";
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject();
            for (String f : fields) row.put(f, rows.getJSONObject(i).get(f));
            out.put(row);
        }
        return new JSONObject().put("error", false).put(name, out).toString();
    }

    private static String message(String text) throws JSONException {
        return new JSONObject().put("error", false).put("message", text).toString();
    }

    private JSONObject movement(Map<String, String> p) throws JSONException {
        JSONObject m = new JSONObject();
        for (String k : new String[]{"data", "tipo", "idorigine", "iddestinazione", "iddipendente"}) {
            if (p.get(k) == null) throw new IllegalArgumentException(k + " mancante");
            m.put(k, p.get(k));
        }
        m.put("quantita", Double.parseDouble(p.get("quantita")));
        describe(m);
        return m;
    }

    private JSONObject existing(Map<String, String> p) {
        JSONObject m = movements.get(Integer.parseInt(String.valueOf(p.get("idcarburante"))));
        if (m == null) throw new IllegalArgumentException("idcarburante sconosciuto " + p.get("idcarburante"));
        return m;
    }

    /** Fills read_carburante's names from the ids; an unknown id is refused. */
    private void describe(JSONObject m) throws JSONException {
        String tipo = m.getString("tipo");
        String origine = m.getString("idorigine"), destinazione = m.getString("iddestinazione");
        m.put("datope", m.getString("data"));
        m.put("origine", tipo.equals("0") ? find("fornitore", "idfornitore", origine).getString("fornitore")
                : find("cisterna", "idcisterna", origine).getString("cisterna"));
        m.put("idelicottero", Integer.parseInt(destinazione));
        m.put("elicottero", tipo.equals("1") ? find("elicottero", "idveicolo", destinazione).getString("targa")
                : find("cisterna", "idcisterna", destinazione).getString("cisterna"));
        m.put("idoperatore", Integer.parseInt(m.getString("iddipendente")));
        m.put("operatore", find("dipendente", "iddipendente", m.getString("iddipendente")).getString("nome"));
    }

    /** Moves a movement's litres between the tanks, sign 1 to apply it and -1 to take it back. */
    private void move(JSONObject m, int sign) throws JSONException {
        String tipo = m.getString("tipo");
        double q = sign * m.getDouble("quantita");
        if (tipo.equals("1") || tipo.equals("2")) add(m.getString("idorigine"), -q);
        if (tipo.equals("0") || tipo.equals("2")) add(m.getString("iddestinazione"), q);
    }

    private void add(String idcisterna, double litres) throws JSONException {
        JSONObject tank = find("cisterna", "idcisterna", idcisterna);
        tank.put("giacenza", tank.getDouble("giacenza") + litres);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> out = new HashMap<>();
        if (form == null || form.isEmpty()) return out;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
