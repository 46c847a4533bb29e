// Stands in for the app's backend (the ApiService/ApiRequest endpoints on api_base_url), the card gateway
// (payment_base_url, /gateway/...) and the web payment pages (web_url and /external/v1/...), none of which
// can be had here. Runs in-process on 127.0.0.1:8765 and works on the state loaded from data.json beside
// it. Payments are billing: they answer unpaid/declined unless a test's own call sets the order paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {

    public static final int PORT = 8765;
    static final String DATA_FILE = "stubs/stubserver/data.json";
    // Robolectric may load this class once per sandbox; the copy that binds the port registers its
    // hooks here (JDK types only) so the hooks of every copy reach the same state.
    static final String HOOKS = "stubserver.hooks";
    static final Random RANDOM = new Random();
    static JsonObject data;

    static class Reply {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        String body;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    public static synchronized void ensureStarted() {
        if (System.getProperties().get(HOOKS) != null) return;
        try {
            load();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Function<String[], String> hooks = StubServer::hook;
        System.getProperties().put(HOOKS, hooks);
    }

    // --- test hooks ---

    // the last code sendOtp/sendSms issued to the number (digits as the app sends them, any format)
    public static String lastOtp(String number) {
        return call("lastOtp", number, null);
    }

    public static void setPaid(String orderId) {
        call("setPaid", orderId, null);
    }

    public static void setOrderStatus(String orderId, String status) {
        call("setOrderStatus", orderId, status);
    }

    // JSON text of one part of the state, e.g. "orders", "users", "otps", "push_tokens"
    public static String state(String key) {
        return call("state", key, null);
    }

    // back to the data file's contents
    public static void reset() {
        call("reset", null, null);
    }

    @SuppressWarnings("unchecked")
    static String call(String name, String arg1, String arg2) {
        ensureStarted();
        return ((Function<String[], String>) System.getProperties().get(HOOKS)).apply(new String[]{name, arg1, arg2});
    }

    static synchronized String hook(String[] args) {
        switch (args[0]) {
            case "lastOtp":
                JsonObject otp = data.getAsJsonObject("otps").getAsJsonObject(phone(args[1]));
                return otp == null ? null : str(otp, "code");
            case "setPaid":
                data.getAsJsonArray("paid").add(args[1]);
                return null;
            case "setOrderStatus":
                JsonObject order = find(data.getAsJsonArray("orders"), "id", args[1]);
                if (order != null) order.addProperty("status", args[2]);
                return null;
            case "state":
                return String.valueOf(data.get(args[1]));
            default:
                load();
                return null;
        }
    }

    static synchronized void load() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (String k : new String[]{"otps", "sessions", "guest_tokens", "three_ds", "card_tokens", "card_sessions"}) data.add(k, new JsonObject());
        for (String k : new String[]{"paid", "push_tokens"}) data.add(k, new JsonArray());
    }

    // --- HTTP ---

    static void handle(HttpExchange exchange) throws IOException {
        Reply r;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                r = route(exchange, body);
            }
        } catch (Exception e) {
            r = json(500, status("500", "Server error: " + e));
        }
        byte[] bytes = r.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(r.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Reply route(HttpExchange exchange, String body) throws Exception {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath().substring(1);
        Map<String, String> params = query(uri.getRawQuery());
        if (method.equals("GET") && (path.startsWith("web/") || path.startsWith("external/v1/"))) return page(path, params);
        if (path.equals("external/v1/addPayInitiate")) {
            // the online payment client sends Basic credentials in place of the signature
            String basic = "Basic " + Base64.getEncoder().encodeToString((str(data, "online_payment_user") + ":"
                    + str(data, "online_payment_password")).getBytes(StandardCharsets.ISO_8859_1));
            if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) return json(401, status("401", "Unauthorized access"));
            JsonObject order = find(data.getAsJsonArray("orders"), "id", params.get("orderId"));
            if (order == null) return json(200, status("404", "Order not found"));
            JsonObject r = status("200", "");
            r.add("data", obj("data", obj("direct", base() + "external/v1/addPay?orderId=" + enc(params.get("orderId")))));
            return json(200, r);
        }
        // Authorization = SESSION ":" sha256Hex(APP_CODE|METHOD|path?query|body), as Utility.getAuthentication
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String signed = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        int i = auth == null ? -1 : auth.lastIndexOf(':');
        if (i < 0 || !auth.substring(i + 1).equals(sha256(str(data, "app_code") + "|" + method + "|" + signed + "|" + body))) {
            return json(401, status("401", "Unauthorized access"));
        }
        JsonObject user = find(data.getAsJsonArray("users"), "uId", str(data.getAsJsonObject("sessions"), auth.substring(0, i)));
        String key = method + " " + path;
        if (user == null && (path.equals("app/favourites") || path.equals("app/user") || path.equals("app/cards")
                || path.equals("app/addresses") || key.equals("GET app/orders") || key.equals("POST app/orders")
                || path.equals("app/logout") || path.equals("app/password"))) {
            return json(401, status("401", "Please log in"));
        }
        if (key.equals("POST app/logout")) {
            data.getAsJsonObject("sessions").remove(auth.substring(0, i));
            return json(200, status("200", "Logged out"));
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.startsWith("gateway/")) return json(200, gateway(path.split("/"), request));
        return app(key, params, request, user);
    }

    static Reply app(String key, Map<String, String> params, JsonObject request, JsonObject user) {
        JsonObject restaurant = data.getAsJsonObject("restaurant");
        String branchId = params.getOrDefault("branchId", "");
        boolean restOk = str(restaurant, "id").equals(params.get("restId"));
        switch (key) {
            case "GET app/version":
                return ok(data.get("version"));
            case "GET app/geofences":
                return restOk ? ok(geofences(null, null, null)) : json(200, status("404", "Restaurant not found"));
            case "GET app/geofence": {
                JsonObject d = restOk ? geofences(params.get("cityName"), params.get("geofenceId"), branchId) : null;
                return d != null ? ok(d) : json(200, status("404", "This area is not served any more. Please choose your location again."));
            }
            case "GET app/location": {
                JsonObject d = restOk ? geofences(params.get("cityName"), null, branchId) : null;
                return d != null ? ok(d) : json(200, status("404", "This branch is not available any more. Please choose your location again."));
            }
            case "GET app/restaurant": {
                JsonObject branch = find(restaurant.getAsJsonArray("restaurant_branches"), "id", branchId);
                if (!restOk || branch == null) return json(200, status("404", "This branch is not available at the moment."));
                JsonObject r = restaurant.deepCopy();
                JsonArray branches = new JsonArray();
                branches.add(branch.deepCopy());
                r.add("restaurant_branches", branches);
                return ok(r);
            }
            case "GET app/menu":
                return restOk && branch(branchId) ? ok(menu(branchId)) : json(200, status("404", "The menu of this branch is not available."));
            case "GET app/trending": {
                if (!restOk || !branch(branchId)) return json(200, status("404", "Nothing trending here."));
                JsonArray groups = data.getAsJsonArray("trending").deepCopy();
                for (JsonElement g : groups) {
                    JsonObject group = g.getAsJsonObject();
                    group.add("dishes", dishes(group.getAsJsonArray("dishes"), branchId));
                    JsonArray banners = new JsonArray();
                    for (JsonElement id : group.getAsJsonArray("home_feature_banner")) {
                        banners.add(find(data.getAsJsonArray("banners"), "id", id.getAsString()));
                    }
                    group.add("home_feature_banner", banners);
                }
                return ok(groups);
            }
            case "GET app/offers": {
                JsonArray banners = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    JsonObject banner = e.getAsJsonObject();
                    if (restOk && (str(banner, "city").isEmpty() || str(banner, "city").equalsIgnoreCase(params.get("location")))
                            && (str(banner, "rest_brId").isEmpty() || str(banner, "rest_brId").equals(branchId))) banners.add(banner);
                }
                return ok(banners);
            }
            case "GET app/orders": {
                JsonArray orders = new JsonArray();
                JsonArray all = data.getAsJsonArray("orders");
                for (int k = all.size() - 1; k >= 0; k--) {
                    JsonObject o = all.get(k).getAsJsonObject();
                    if (str(o, "uId").equals(str(user, "uId")) && str(o, "restId").equals(params.get("restId"))) orders.add(o);
                }
                return ok(page(orders, params));
            }
            case "GET app/search": {
                String text = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                JsonArray hits = new JsonArray();
                for (JsonElement d : restOk && branch(branchId) ? menuDishes(branchId) : new JsonArray()) {
                    if (!text.isEmpty() && mlText(str(d.getAsJsonObject(), "name")).toLowerCase(Locale.ROOT).contains(text)) hits.add(d);
                }
                JsonArray page = page(hits, params);
                return page.size() > 0 ? ok(page) : json(200, status("404", "No dishes found"));
            }
            case "GET app/favourites": {
                JsonArray ids = new JsonArray();
                for (JsonElement f : user.getAsJsonArray("favourites")) ids.add(str(f.getAsJsonObject(), "dish_id"));
                return ok(dishes(ids, branchId));
            }
            case "POST app/favourites": {
                String dishId = str(request, "dishId");
                if (find(data.getAsJsonArray("dishes"), "id", dishId) == null) return json(200, status("404", "Dish not found"));
                JsonArray favourites = user.getAsJsonArray("favourites");
                JsonObject f = find(favourites, "dish_id", dishId);
                if (f == null) {
                    int next = 1;
                    for (JsonElement e : favourites) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
                    f = obj("id", String.valueOf(next), "dish_id", dishId);
                    favourites.add(f);
                }
                JsonObject r = status("200", "Added to favourites");
                r.add("data", obj("id", str(f, "id")));
                return json(200, r);
            }
            case "DELETE app/favourites": {
                JsonObject f = find(user.getAsJsonArray("favourites"), "dish_id", params.get("dishId"));
                if (f == null) return json(200, status("404", "Not in your favourites"));
                user.getAsJsonArray("favourites").remove(f);
                JsonObject r = status("200", "Removed from favourites");
                r.add("data", obj("id", str(f, "id")));
                return json(200, r);
            }
            case "POST app/push-token": {
                JsonArray tokens = data.getAsJsonArray("push_tokens");
                JsonObject old = find(tokens, "token", str(request, "token"));
                if (old != null) tokens.remove(old);
                request.addProperty("uId", str(user, "uId"));
                tokens.add(request);
                return json(200, status("200", "Token saved"));
            }
            case "POST app/otp/send": {
                if (find(data.getAsJsonArray("users"), "number", phone(str(request, "number"))) == null) {
                    return json(404, status("404", "This number is not registered. Please sign up."));
                }
                issueOtp(request);
                return json(200, status("200", "1".equals(str(request, "type")) ? "You will receive a call with your code." : "Code sent by SMS."));
            }
            case "POST app/otp/verify": {
                String number = phone(str(request, "number"));
                JsonObject u = find(data.getAsJsonArray("users"), "number", number);
                if (u == null || !checkOtp(number, str(request, "otp"))) return json(401, status("401", "The code you entered is not correct."));
                u.addProperty("udid", str(request, "udid"));
                return login(u, "Logged in");
            }
            case "POST app/register": {
                String number = phone(str(request, "number"));
                JsonArray users = data.getAsJsonArray("users");
                if (number.length() < 10 || str(request, "name").trim().isEmpty()) return json(200, status("400", "Please enter your name and a valid phone number."));
                if (find(users, "number", number) != null) return json(200, status("409", "This number is already registered. Please log in."));
                int next = 7001;
                for (JsonElement e : users) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "uId")) + 1);
                JsonObject u = obj("uId", String.valueOf(next), "number", number, "name", str(request, "name").trim(), "email", str(request, "email").trim(),
                        "wallet_balance", "0", "loyalty_points", new JsonArray(), "addresses", new JsonArray(), "cards", new JsonArray(),
                        "favourites", new JsonArray());
                users.add(u);
                return login(u, "Welcome " + str(u, "name"));
            }
            case "POST app/user": {
                if (str(request, "name").trim().isEmpty()) return json(200, status("400", "Please enter your name."));
                user.addProperty("name", str(request, "name").trim());
                user.addProperty("email", str(request, "email").trim());
                JsonObject r = status("200", "Your profile has been updated.");
                r.add("data", userData(user));
                return json(200, r);
            }
            case "DELETE app/user": {
                data.getAsJsonArray("users").remove(user);
                for (String token : data.getAsJsonObject("sessions").deepCopy().keySet()) {
                    if (str(data.getAsJsonObject("sessions"), token).equals(str(user, "uId"))) data.getAsJsonObject("sessions").remove(token);
                }
                return json(200, status("200", "Your account has been deleted."));
            }
            case "POST app/password": {
                if (!str(user, "password").equals(str(request, "old_password"))) return json(200, status("400", "Your current password is not correct."));
                if (str(request, "new_password").length() < 6) return json(200, status("400", "The new password must have at least 6 characters."));
                user.addProperty("password", str(request, "new_password"));
                return json(200, status("200", "Your password has been changed."));
            }
            case "GET app/user":
                return ok(obj("uId", str(user, "uId"), "name", str(user, "name"), "number", str(user, "number"), "email", str(user, "email"),
                        "wallet_balance", str(user, "wallet_balance"), "loyalty_points", user.get("loyalty_points")));
            case "GET app/cards":
                return ok(user.get("cards"));
            case "POST app/cards": {
                JsonArray cards = user.getAsJsonArray("cards");
                if (find(cards, "token", str(request, "token")) == null) cards.add(request);
                return json(200, status("200", "Card saved"));
            }
            case "GET app/addresses":
                return ok(user.get("addresses"));
            case "POST app/addresses": {
                JsonArray addresses = user.getAsJsonArray("addresses");
                if (str(request, "house_num").trim().isEmpty()) return json(200, status("400", "Please enter your house number."));
                int next = 1;
                for (JsonElement e : addresses) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
                request.addProperty("id", String.valueOf(next));
                addresses.add(request);
                return ok(addresses);
            }
            case "DELETE app/addresses": {
                JsonObject address = find(user.getAsJsonArray("addresses"), "id", params.get("id"));
                if (address == null) return json(200, status("404", "Address not found"));
                user.getAsJsonArray("addresses").remove(address);
                return ok(user.get("addresses"));
            }
            case "POST app/promo":
                return promo(request, user);
            case "POST app/promo/use": {
                // checked as app/promo does; the code is marked used when the order carrying it is stored
                String st = JsonParser.parseString(promo(request, user).body).getAsJsonObject().get("status").getAsString();
                return json(200, obj("response", status(st, null)));
            }
            case "GET app/card-discounts":
                return json(200, obj("response", obj("status", restOk ? "200" : "404", "data", data.getAsJsonArray("card_offers"))));
            case "POST app/guest/otp/send":
                if (phone(str(request, "number")).length() < 10) return json(200, status("400", "Please enter a valid phone number."));
                issueOtp(request);
                return json(200, status("200", "Code sent by SMS."));
            case "POST app/guest/otp/verify": {
                String number = phone(str(request, "number"));
                if (!checkOtp(number, str(request, "otp"))) return json(200, status("401", "The code you entered is not correct."));
                String token = UUID.randomUUID().toString().replace("-", "");
                data.getAsJsonObject("guest_tokens").addProperty(token, number);
                JsonObject r = status("200", "Number verified");
                r.add("data", obj("token", token));
                return json(200, r);
            }
            case "POST app/orders":
                return placeOrder(request, user, null);
            case "POST app/guest/orders": {
                String token = params.getOrDefault("token", "");
                if (!phone(str(request, "customer_phone")).equals(str(data.getAsJsonObject("guest_tokens"), token))) {
                    return json(200, status("401", "Please verify your phone number again."));
                }
                return placeOrder(request, null, token);
            }
            case "POST app/payment/confirm":
            case "POST app/payment/card": {
                JsonObject order = owned(str(request, "orderId"), user, str(request, "token"));
                if (order == null) return json(200, status("404", "Order not found"));
                order.getAsJsonArray("log").add(str(request, "log"));
                if (!paid(order)) return json(200, status("402", "Payment not received for this order."));
                order.addProperty("txnId", request.has("receipt") ? str(request, "receipt") : str(request, "txnId"));
                settle(order);
                return json(200, status("200", "Payment confirmed"));
            }
            case "POST app/payment/tappay": {
                JsonObject order = find(data.getAsJsonArray("orders"), "id", params.get("orderId"));
                if (order == null || !paid(order) || str(request, "prime").isEmpty()) {
                    return json(200, obj("status", "10003", "msg", "Card declined", "bank_transaction_id", ""));
                }
                return json(200, obj("status", "0", "msg", "Success", "bank_transaction_id", "TP" + str(order, "id")));
            }
            case "POST app/review": {
                JsonObject order = owned(str(request, "orderId"), user, "");
                if (order == null) return json(200, status("404", "Order not found"));
                order.addProperty("review_status", "1");
                order.addProperty("rating", str(request, "rating"));
                order.addProperty("review", str(request, "comment"));
                return json(200, status("200", "Thank you for your review"));
            }
            case "POST app/wallet/pay":
            case "POST app/wallet/easypaisa": {
                // the wallet's reply: pipe fields (7th = result code) or EasyPaisa XML; declined unless paid
                JsonObject order = find(data.getAsJsonArray("orders"), "id", str(request, "orderId"));
                boolean ok = order != null && paid(order);
                String txn = ok ? "W" + str(order, "id") : "";
                Reply r = html(key.endsWith("easypaisa")
                        ? "<ns2:initiateTransactionResponse xmlns:ns2=\"urn:wallet\"><ns2:responseCode>" + (ok ? "0000" : "0001")
                        + "</ns2:responseCode><transactionId>" + txn + "</transactionId></ns2:initiateTransactionResponse>"
                        : String.join("|", str(request, "orderId"), str(request, "number"), str(order, "totalprice"), "PKR", txn, str(request, "type"), ok ? "000" : "157",
                        ok ? "Paid" : "Transaction declined"));
                r.type = "text/plain; charset=UTF-8";
                return r;
            }
            case "POST app/orders/error": {
                JsonObject order = find(data.getAsJsonArray("orders"), "id", str(request, "orderId"));
                if (order == null) return json(200, status("404", "Order not found"));
                order.getAsJsonArray("log").add(str(request, "message"));
                return json(200, status("200", "Logged"));
            }
            default:
                return json(404, status("404", "No such endpoint: " + key));
        }
    }

    // cities (all, or the one named with only that geofence / that branch), global branch, labels
    static JsonObject geofences(String cityName, String geofenceId, String branchId) {
        JsonObject global = data.getAsJsonObject("global_branch");
        JsonArray cities = new JsonArray();
        JsonArray candidates = data.getAsJsonArray("cities").deepCopy();
        JsonObject globalCity = obj("name", str(global.getAsJsonObject("city"), "name"), "geofences", global.get("branch_geofences"),
                "restaurant_branches", new JsonArray());
        if (cityName != null) candidates.add(globalCity.deepCopy());
        for (JsonElement e : candidates) {
            JsonObject city = e.getAsJsonObject();
            if (cityName != null) {
                if (!mlMatches(str(city, "name"), cityName)) continue;
                String list = geofenceId != null ? "geofences" : "restaurant_branches";
                JsonObject hit = null;
                for (JsonElement g : city.getAsJsonArray(list)) {
                    JsonObject o = g.getAsJsonObject();
                    String brId = geofenceId != null ? str(o, "rest_brId") : str(o, "id");
                    if (brId.equals(branchId) && (geofenceId == null || str(o, "geofence_id").equals(geofenceId))) hit = o;
                }
                if (hit == null) continue;
                JsonArray only = new JsonArray();
                only.add(hit);
                city.add(list, only);
                city.add(geofenceId != null ? "restaurant_branches" : "geofences", new JsonArray());
            }
            cities.add(city);
        }
        if (cityName != null && cities.size() == 0) return null;
        JsonObject restaurant = data.getAsJsonObject("restaurant");
        return obj("cities", cities, "global_branch", global,
                "restaurant", obj("instant_delivery_label", str(restaurant, "instant_delivery_label"),
                        "global_delivery_label", str(restaurant, "global_delivery_label")));
    }

    static boolean branch(String id) {
        return find(data.getAsJsonObject("restaurant").getAsJsonArray("restaurant_branches"), "id", id) != null;
    }

    // a dish as the app reads it: options expanded, images, that branch's status and stock
    static JsonObject dish(String id, String branchId) {
        JsonObject d = find(data.getAsJsonArray("dishes"), "id", id);
        if (d == null) return null;
        JsonObject o = d.deepCopy();
        JsonArray options = new JsonArray();
        for (JsonElement e : o.remove("options").getAsJsonArray()) options.add(data.getAsJsonObject("options").get(e.getAsString()).deepCopy());
        o.add("dish_options", options);
        JsonArray images = new JsonArray();
        images.add(obj("img_url", str(o, "img_url")));
        o.add("dish_images", images);
        JsonObject branchState = o.remove("branches").getAsJsonObject().getAsJsonObject(branchId);
        if (branchState != null) {
            o.add("dish_branch_stock", obj("stock", str(branchState, "stock")));
            branchState.remove("stock");
            o.add("dish_branch_status", branchState);
        }
        return o;
    }

    static JsonArray dishes(JsonArray ids, String branchId) {
        JsonArray r = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject d = dish(id.getAsString(), branchId);
            if (d != null) r.add(d);
        }
        return r;
    }

    static JsonArray menu(String branchId) {
        JsonArray menus = data.getAsJsonArray("menus").deepCopy();
        for (JsonElement menu : menus) {
            for (JsonElement section : menu.getAsJsonObject().getAsJsonArray("all_section")) {
                for (JsonElement sub : section.getAsJsonObject().getAsJsonArray("all_sub_section")) {
                    JsonObject subSection = sub.getAsJsonObject();
                    subSection.add("dish", dishes(subSection.getAsJsonArray("dish"), branchId));
                }
            }
        }
        return menus;
    }

    static JsonArray menuDishes(String branchId) {
        JsonArray ids = new JsonArray();
        for (JsonElement menu : data.getAsJsonArray("menus")) {
            for (JsonElement section : menu.getAsJsonObject().getAsJsonArray("all_section")) {
                for (JsonElement sub : section.getAsJsonObject().getAsJsonArray("all_sub_section")) {
                    for (JsonElement id : sub.getAsJsonObject().getAsJsonArray("dish")) if (!ids.contains(id)) ids.add(id);
                }
            }
        }
        return dishes(ids, branchId);
    }

    static Reply promo(JsonObject request, JsonObject user) {
        JsonObject rule = null;
        for (JsonElement e : data.getAsJsonArray("promos")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(str(request, "code").trim())) rule = e.getAsJsonObject();
        }
        String error = rule == null ? "This promo code is not valid."
                : "1".equals(str(rule, "single_use")) && user != null && rule.has("used_by") && rule.getAsJsonArray("used_by").contains(user.get("uId"))
                ? "This promo code has already been used." : null;
        if (error != null) {
            JsonObject r = status("400", null);
            r.add("data", obj("code", str(request, "code"), "details", error));
            return json(200, r);
        }
        JsonObject d = rule.deepCopy();
        d.remove("single_use");
        d.remove("used_by");
        d.add("dishes", dishes(rule.getAsJsonArray("dishes"), str(request, "rest_brId")));
        return ok(d);
    }

    // lines checked against the branch menu: inactive, short of stock or re-priced -> "409" with the dishes refreshed
    static Reply placeOrder(JsonObject request, JsonObject user, String guestToken) {
        String branchId = str(request, "rest_brId");
        if (!str(data.getAsJsonObject("restaurant"), "id").equals(str(request, "restId")) || !branch(branchId)) {
            return json(200, status("404", "This branch does not take orders at the moment."));
        }
        JsonArray lines = request.has("orderDetails") ? request.getAsJsonArray("orderDetails") : new JsonArray();
        if (lines.size() == 0) return json(200, status("400", "Your cart is empty."));
        boolean stockEnabled = "1".equals(str(data.getAsJsonObject("restaurant"), "is_stock_enable"));
        Map<String, Integer> quantities = new HashMap<>();
        JsonArray refreshed = new JsonArray();
        boolean changed = false;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if ("1".equals(str(line, "is_promo_dish"))) continue;
            String dishId = str(line, "dishId");
            JsonObject d = dish(dishId, branchId);
            if (d == null) return json(200, status("400", "An item in your cart is no longer sold."));
            int quantity = Integer.parseInt(str(line, "quantity"));
            quantities.merge(dishId, quantity, Integer::sum);
            if (find(refreshed, "id", dishId) == null) refreshed.add(d);
            JsonObject st = d.has("dish_branch_status") ? d.getAsJsonObject("dish_branch_status") : d;
            if ("0".equals(str(st, "status"))) changed = true;
            if (stockEnabled && d.has("dish_branch_stock") && num(d.getAsJsonObject("dish_branch_stock"), "stock") < quantities.get(dishId)) changed = true;
            double unit = num(line, "price") / quantity;
            double price = num(st, "discount_price") > 0 ? num(st, "discount_price") : num(st, "price");
            double options = 0;
            String chosen = str(line, "selectedSubOptionsIds").replace(" ", "");
            for (JsonElement o : d.getAsJsonArray("dish_options")) {
                for (JsonElement so : o.getAsJsonObject().getAsJsonArray("dish_sub_options")) {
                    JsonObject sub = so.getAsJsonObject();
                    if (chosen.matches(".*[\\[,]\"?" + str(sub, "id") + "\"?[,\\]].*")) {
                        options += num(sub, "discount_price") > 0 ? num(sub, "discount_price") : num(sub, "price");
                    }
                }
            }
            if (Math.abs(unit - price) > 0.01 && Math.abs(unit - price - options) > 0.01) changed = true;
        }
        if (changed) {
            JsonObject r = status("409", "Some items in your cart have changed. Please review your cart.");
            r.add("data", obj("dishes", refreshed));
            return json(200, r);
        }
        // stock goes down by what was ordered
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            JsonObject st = find(data.getAsJsonArray("dishes"), "id", entry.getKey()).getAsJsonObject("branches").getAsJsonObject(branchId);
            if (st != null) st.addProperty("stock", String.valueOf((int) num(st, "stock") - entry.getValue()));
        }
        JsonArray orders = data.getAsJsonArray("orders");
        int next = 80001;
        for (JsonElement e : orders) next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
        JsonObject order = obj("id", String.valueOf(next), "uId", str(user, "uId"), "guest_token", guestToken == null ? "" : guestToken,
                "restId", str(request, "restId"), "rest_brId", branchId, "status", "0", "review_status", "0", "totalprice", str(request, "totalprice"),
                "payment_type", str(request, "payment_type"), "delivery_type", str(request, "delivery_type"), "timestamp", str(request, "timestamp"),
                "request", request, "log", new JsonArray());
        orders.add(order);
        JsonObject promo = find(data.getAsJsonArray("promos"), "code", str(request, "promo_code"));
        if (promo != null && user != null) {
            if (!promo.has("used_by")) promo.add("used_by", new JsonArray());
            promo.getAsJsonArray("used_by").add(str(user, "uId"));
        }
        // cash, card on delivery and fully covered orders need no payment
        if (str(request, "payment_type").equals("COD") || str(request, "payment_type").equals("CAOD") || num(request, "totalprice") <= 0) settle(order);
        JsonObject r = status("200", "Your order has been placed.");
        r.add("data", obj("id", str(order, "id"), "totalprice", str(order, "totalprice")));
        return json(200, r);
    }

    // wallet used / cash back credited, loyalty points spent / earned, once per order
    static void settle(JsonObject order) {
        if (order.has("settled")) return;
        order.addProperty("settled", "1");
        JsonObject user = find(data.getAsJsonArray("users"), "uId", str(order, "uId"));
        if (user == null) return;
        JsonObject req = order.getAsJsonObject("request");
        double wallet = num(user, "wallet_balance") - num(req, "user_wallet_credit") + num(req, "user_wallet_to_add");
        user.addProperty("wallet_balance", String.format(Locale.US, "%.2f", wallet));
        JsonObject restaurant = data.getAsJsonObject("restaurant");
        if ("1".equals(str(restaurant, "loyalty_status"))) {
            JsonArray points = user.getAsJsonArray("loyalty_points");
            if (points.size() == 0) points.add(obj("points", "0"));
            JsonObject p = points.get(0).getAsJsonObject();
            double value = num(p, "points") - num(req, "loyalty_amount") + num(restaurant, "loyalty_percentage") * num(req, "subtotal") / 100;
            p.addProperty("points", String.format(Locale.US, "%.2f", value));
        }
    }

    // the order if the session's user or the guest token owns it
    static JsonObject owned(String orderId, JsonObject user, String guestToken) {
        JsonObject order = find(data.getAsJsonArray("orders"), "id", orderId);
        if (order == null) return null;
        boolean mine = user != null ? str(order, "uId").equals(str(user, "uId")) : !guestToken.isEmpty() && guestToken.equals(str(order, "guest_token"));
        return mine ? order : null;
    }

    // a new session for the user, answered in the Session header with the user's data
    static Reply login(JsonObject u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        data.getAsJsonObject("sessions").addProperty(token, str(u, "uId"));
        JsonObject r = status("200", msg);
        r.add("data", userData(u));
        Reply reply = json(200, r);
        reply.headers.put("Session", token);
        return reply;
    }

    static JsonObject userData(JsonObject u) {
        return obj("uId", str(u, "uId"), "name", str(u, "name"), "number", str(u, "number"), "email", str(u, "email"), "social_id", "", "picture_url", "");
    }

    static boolean paid(JsonObject order) {
        return data.getAsJsonArray("paid").contains(order.get("id"));
    }

    static void issueOtp(JsonObject request) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        data.getAsJsonObject("otps").add(phone(str(request, "number")), obj("code", code, "type", str(request, "type")));
    }

    static boolean checkOtp(String number, String code) {
        JsonObject otp = data.getAsJsonObject("otps").getAsJsonObject(number);
        if (otp == null || !str(otp, "code").equals(code.trim())) return false;
        data.getAsJsonObject("otps").remove(number);
        return true;
    }

    // --- card gateway (/gateway/...): declined unless the order was set paid ---

    static JsonObject gateway(String[] parts, JsonObject request) {
        JsonObject threeDs = data.getAsJsonObject("three_ds");
        if (parts.length == 4 && parts[1].equals("3ds") && (parts[3].equals("session") || parts[3].equals("card"))) {
            String orderId = parts[2].startsWith("EM") ? parts[2].substring(2) : parts[2];
            if (find(data.getAsJsonArray("orders"), "id", orderId) == null) return obj("response", obj("gatewayRecommendation", "DO_NOT_PROCEED"));
            JsonObject redirect = request.getAsJsonObject("3DSecure").getAsJsonObject("authenticationRedirect");
            threeDs.add(parts[2], obj("orderId", orderId, "request", request));
            // the bank page sends PaRes by GET so the app's WebViewClient sees it in the URL
            String html = "<html><body><p>Bank verification for order " + orderId + "</p><form id=\"acs\" method=\"GET\" action=\""
                    + str(redirect, "responseUrl") + "\"><input type=\"hidden\" name=\"PaRes\" value=\"PARES-" + parts[2]
                    + "\"/><input type=\"submit\" value=\"Continue\"/></form><script>document.getElementById('acs').submit();</script></body></html>";
            return obj("3DSecure", obj("authenticationRedirect", obj("simple", obj("htmlBodyContent", html))),
                    "response", obj("gatewayRecommendation", "PROCEED"));
        }
        if (parts.length == 4 && parts[1].equals("3ds") && parts[3].equals("acs")) {
            JsonObject started = threeDs.getAsJsonObject(parts[2]);
            String paRes = str(request.getAsJsonObject("3DSecure"), "paRes");
            boolean approved = started != null && paRes.equals("PARES-" + parts[2]) && paid(obj("id", str(started, "orderId")));
            return obj("response", obj("gatewayRecommendation", started == null ? "DO_NOT_PROCEED" : "PROCEED"),
                    "3DSecure", obj("paResStatus", approved ? "Y" : "N"));
        }
        if (parts.length == 2 && parts[1].equals("session")) {
            // a typed card, or a saved card by its token
            String number = str(request, "number");
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject card = find(u.getAsJsonObject().getAsJsonArray("cards"), "token", str(request, "token"));
                if (card != null) number = str(card, "card_num");
            }
            if (number.length() < 10 || str(request, "cvv").isEmpty()) return obj("result", "ERROR", "error", obj("explanation", "Invalid card"));
            String id = "SESSION" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            data.getAsJsonObject("card_sessions").addProperty(id, number.substring(0, 6) + "xxxxxx" + number.substring(number.length() - 4));
            return obj("result", "SUCCESS", "session", obj("id", id));
        }
        if (parts.length == 2 && parts[1].equals("token")) {
            String token = "TKN-" + UUID.randomUUID().toString().substring(0, 8);
            data.getAsJsonObject("card_tokens").addProperty(token, str(request.getAsJsonObject("session"), "id"));
            return obj("result", "SUCCESS", "token", token);
        }
        if (parts.length == 6 && parts[1].equals("order") && parts[3].equals("transaction")) {
            JsonObject order = find(data.getAsJsonArray("orders"), "id", parts[2]);
            if (order == null || !paid(order)) return obj("result", "FAILURE", "response", obj("gatewayCode", "DECLINED"));
            String token = request.has("sourceOfFunds") ? str(request.getAsJsonObject("sourceOfFunds"), "token") : "";
            String session = request.has("session") ? str(request.getAsJsonObject("session"), "id") : str(data.getAsJsonObject("card_tokens"), token);
            String number = str(data.getAsJsonObject("card_sessions"), session);
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject card = find(u.getAsJsonObject().getAsJsonArray("cards"), "token", token);
                if (card != null) number = str(card, "card_num");
            }
            String scheme = number.startsWith("5") ? "Mastercard" : "Visa";
            JsonObject card = obj("brand", scheme.toUpperCase(Locale.ROOT), "number", number, "fundingMethod", "DEBIT", "issuer", "Test Bank",
                    "scheme", scheme, "expiry", obj("month", "12", "year", "30"));
            return obj("result", "SUCCESS", "sourceOfFunds", obj("provided", obj("card", card)),
                    "response", obj("gatewayCode", "APPROVED"), "transaction", obj("receipt", "RCPT" + parts[2] + parts[4]));
        }
        return obj("result", "ERROR", "response", obj("gatewayCode", "NOT_FOUND"));
    }

    // --- web pages (web_url, /external/v1/...): a result page's <body> is the JSON the app reads ---

    static Reply page(String path, Map<String, String> params) {
        String orderId = params.getOrDefault("orderId", "");
        JsonObject order = find(data.getAsJsonArray("orders"), "id", orderId);
        String result = order != null && paid(order) ? "200" : "402";
        String next = null;
        switch (path) {
            case "external/v1/makePayment":
                next = "external/v1/paymentResult";
                break;
            case "external/v1/apgPayment":
                next = "external/v1/apgCallback";
                break;
            case "external/v1/addPay":
                next = "external/v1/addPayCallback";
                break;
            case "web/stripe":
                next = "web/application/stripe/success";
                break;
            case "external/v1/paymentResult":
            case "external/v1/apgCallback":
            case "external/v1/addPayCallback":
                return html("<html><body>" + status(result, result.equals("200") ? "Paid" : "Payment declined") + "</body></html>");
            case "web/application/stripe/success":
                return html("<html><body>" + (params.getOrDefault("status", "").equals("200") ? "Payment received." : "Payment declined.") + "</body></html>");
            case "web/return/list":
                return html("<html><body><h3>Returns</h3><p>No return requests yet.</p></body></html>");
            default:
                return json(404, status("404", "No such page"));
        }
        if (order == null) return html("<html><body>Order not found.</body></html>");
        String url = base() + next + "?orderId=" + enc(orderId) + (path.equals("web/stripe") ? "&status=" + result : "");
        return html("<html><body><h3>Pay " + params.getOrDefault("amount", str(order, "totalprice")) + " for order " + orderId
                + "</h3><a href=\"" + url + "\">Pay now</a></body></html>");
    }

    // --- helpers ---

    static String base() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    static Reply json(int code, JsonElement body) {
        Reply r = new Reply();
        r.code = code;
        r.body = body.toString();
        return r;
    }

    static Reply html(String body) {
        Reply r = json(200, new JsonObject());
        r.type = "text/html; charset=UTF-8";
        r.body = body;
        return r;
    }

    static Reply ok(JsonElement d) {
        JsonObject r = status("200", "Success");
        r.add("data", d);
        return json(200, r);
    }

    static JsonObject status(String status, String msg) {
        return msg == null ? obj("status", status) : obj("status", status, "msg", msg);
    }

    static JsonArray page(JsonArray all, Map<String, String> params) {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(all.size())));
        JsonArray r = new JsonArray();
        for (int k = offset; k < all.size() && k < offset + limit; k++) r.add(all.get(k));
        return r;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof JsonElement) o.add((String) kv[k], (JsonElement) kv[k + 1]);
            else o.addProperty((String) kv[k], String.valueOf(kv[k + 1]));
        }
        return o;
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (list == null || value == null) return null;
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // all language values of a multi-language text, or the plain text
    static String mlText(String ml) {
        if (!ml.startsWith("{")) return ml;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(ml).getAsJsonObject().entrySet()) sb.append(e.getValue().getAsString()).append('\n');
        return sb.toString();
    }

    static boolean mlMatches(String ml, String text) {
        if (text == null) return false;
        for (String v : mlText(ml).split("\n")) if (v.equalsIgnoreCase(text.trim()) || ml.equals(text)) return true;
        return false;
    }

    // a phone number as stored: digits only, a leading 0 taken as Pakistan's 92
    static String phone(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.startsWith("0") ? "92" + digits.substring(1) : digits;
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return params;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
