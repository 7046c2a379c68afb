/*
 * Serves XML-RPC login and execute calls and HTTP POSTs of task status and user location from a
 * JSON seed plus in-memory state: route references, tour holders, bag handovers, completed routes,
 * final orders, invoices and recorded posts. Execute checks db, uid and password against the seed
 * users, then dispatches on "model method" to a handler that returns a JSON text with a status. A
 * boy opens a reference, binds one route to it, and fetches that route's orders by reference id.
 * Completing the route closes both only when every seeded order comes back with a final status.
 * Bags handed over by code feed the adhoc calls.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's data and answers: the seed, and what the app sent since the start. Answers are
 * JSON texts shaped as the app's screens and Models read them.
 */
class BackEnd {

    private static final Set<String> FINAL_STATUSES =
            new HashSet<>(Arrays.asList("delivered", "partially_return", "fully_return"));
    private static final Pattern TASK_STATUS = Pattern.compile("/task/(\\d+)/visit/(homebase|customer)/status/?");
    private static final Pattern USER_LOCATION = Pattern.compile("/user/([^/]+)/location/?");

    /** A delivery.route.reference: opened by a boy, bound to one route, closed when it is done. */
    private static class Ref {
        int id, uid, warehouseId;
        Integer routeId;
        boolean open = true;
    }

    /** A bag of a bike route handed by its driver to another boy (set_adhoc_driver_detail). */
    private static class Handover {
        int bagId, routeId, fromUid;
        String code;
        boolean closed;
    }

    final String locusUrl;
    private final JsonObject seed;
    private final Map<Integer, Ref> refs = new LinkedHashMap<>();
    private final Map<Integer, Integer> tourHolders = new HashMap<>();
    private final Map<Integer, Handover> handovers = new LinkedHashMap<>();
    private final Set<Integer> completedRoutes = new HashSet<>();
    final Map<Integer, JsonObject> finalOrders = new HashMap<>();
    private final Map<Integer, String> invoices = new HashMap<>();
    final List<JsonObject> locusStatuses = new CopyOnWriteArrayList<>();
    final List<JsonObject> locusLocations = new CopyOnWriteArrayList<>();
    final List<JsonObject> locusLogs = new CopyOnWriteArrayList<>();
    private int nextRefId = 1001;

    BackEnd(JsonObject seed, String locusUrl) {
        this.seed = seed;
        this.locusUrl = locusUrl;
    }

    static void log(String method, String caller, String outcome) {
        System.out.println("standin: " + method + " | " + caller + " | " + outcome);
    }

    // ----- XML-RPC -----

    /** /xmlrpc/common login(db, login, password): the user id, or false. */
    Object login(XmlRpcRequest request) {
        String db = String.valueOf(request.getParameter(0));
        String login = String.valueOf(request.getParameter(1));
        String password = String.valueOf(request.getParameter(2));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (db.equals(str(seed, "db")) && login.equals(str(user, "login")) && password.equals(str(user, "password"))) {
                log("login", login, "uid " + num(user, "id"));
                return num(user, "id");
            }
        }
        log("login", login, "refused (false)");
        return Boolean.FALSE;
    }

    /** /xmlrpc/object execute(db, uid, password, model, method[, data]): a JSON text, or a fault. */
    Object execute(XmlRpcRequest request) throws XmlRpcException {
        String call = request.getParameter(3) + " " + request.getParameter(4);
        JsonObject user = null;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (String.valueOf(num(e.getAsJsonObject(), "id")).equals(String.valueOf(request.getParameter(1)))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !str(seed, "db").equals(request.getParameter(0))
                || !str(user, "password").equals(request.getParameter(2))) {
            log(call, "uid " + request.getParameter(1), "fault: access denied");
            throw new XmlRpcException(3, "Access denied");
        }
        String caller = "uid " + num(user, "id") + " " + str(user, "login");
        JsonObject answer;
        try {
            JsonObject data = request.getParameterCount() > 5
                    ? JsonParser.parseString(String.valueOf(request.getParameter(5))).getAsJsonObject() : new JsonObject();
            answer = answer(num(user, "id"), call, data);
        } catch (RuntimeException e) {
            log(call, caller, "fault: " + e);
            throw new XmlRpcException(4, "Bad data: " + e);
        }
        if (answer == null) {
            log(call, caller, "fault: unknown method");
            throw new XmlRpcException(2, "Unknown method " + call);
        }
        log(call, caller, "status " + answer.get("status").getAsString());
        return answer.toString();
    }

    private JsonObject answer(int uid, String call, JsonObject data) {
        switch (call) {
            case "stock.warehouse get_warehouse_list":
                JsonObject list = status("1");
                list.add("maindata", seed.get("warehouses"));
                return list;
            case "delivery.boy get_delivery_boy_code":
                return boyCode(uid, data);
            case "delivery.boy change_delivery_boy_status":
                return boyStatus(uid, data);
            case "order.route get_tour_data":
                return tours(uid, data);
            case "order.route set_tour_data":
                return takeTour(uid, data);
            case "order.route get_route_for_delivery":
                return routes(uid, data);
            case "delivery.route.reference get_delivery_route_reference":
                return getReference(uid, data);
            case "delivery.route.reference set_delivery_route_reference":
                return setReference(uid, data);
            case "order.route set_adhoc_driver_detail":
                return handBags(uid, data);
            case "delivery.boy get_adhoc_route_detail":
                return adhocDetail(uid, data);
            case "delivery.boy close_adhoc_route":
                return closeAdhoc(uid, data);
            case "order.route set_route_for_delivery":
                return completeRoute(uid, data);
            case "locus.app.log create_locus_log":
                locusLogs.add(data);
                return status("1");
            case "razorpay.auth.config set_tour_data":
                return invoice(data);
            default:
                return null;
        }
    }

    private JsonObject boyCode(int uid, JsonObject data) {
        JsonObject boy = boy(uid, num(data, "warehouse_id"));
        if (boy == null) {
            return status("0");
        }
        JsonObject answer = status("1");
        answer.addProperty("code", str(boy, "code"));
        answer.addProperty("locus_url", locusUrl);
        answer.addProperty("locus_key", str(boy, "locus_key"));
        answer.addProperty("locus_user_id", str(boy, "locus_user_id"));
        answer.addProperty("vehicle_skill", str(boy, "vehicle_skill"));
        return answer;
    }

    private JsonObject boyStatus(int uid, JsonObject data) {
        boolean found = false;
        for (JsonObject boy : objects(seed, "delivery_boys")) {
            if (num(boy, "user_id") == uid) {
                boy.addProperty("status", str(data, "store_status"));
                found = true;
            }
        }
        return status(found ? "1" : "2");
    }

    private JsonObject tours(int uid, JsonObject data) {
        JsonObject answer = new JsonObject();
        int warehouseId = num(data, "warehouse_id");
        if (boy(uid, warehouseId) == null) {
            answer.addProperty("status", 3);
            return answer;
        }
        JsonArray list = new JsonArray();
        for (JsonObject tour : objects(seed, "tours")) {
            Integer holder = tourHolders.get(num(tour, "locus_tour_id"));
            if (num(tour, "warehouse_id") != warehouseId || (holder != null && holder != uid)) {
                continue;
            }
            int routeCount = 0;
            for (JsonObject route : objects(seed, "routes")) {
                if (num(route, "locus_tour_id") == num(tour, "locus_tour_id") && !completedRoutes.contains(num(route, "order_route_id"))) {
                    routeCount++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("tour_name", str(tour, "tour_name"));
            item.addProperty("locus_tour_id", num(tour, "locus_tour_id"));
            item.add("tour_cut_off_time", tour.get("tour_cut_off_time"));
            item.addProperty("route_count", routeCount);
            list.add(item);
        }
        answer.addProperty("status", list.size() > 0 ? 1 : 2);
        answer.add("maindata", list);
        answer.add("is_locus_log_active", seed.get("is_locus_log_active"));
        answer.add("is_locus_location_log_active", seed.get("is_locus_location_log_active"));
        return answer;
    }

    private JsonObject takeTour(int uid, JsonObject data) {
        if (boy(uid, num(data, "warehouse_id")) == null) {
            return status("3");
        }
        JsonObject tour = find(seed, "tours", "locus_tour_id", num(data, "locus_tour_id"));
        if (tour == null || num(tour, "warehouse_id") != num(data, "warehouse_id")) {
            return status("0");
        }
        Integer holder = tourHolders.get(num(tour, "locus_tour_id"));
        if (holder != null && holder != uid) {
            return status("2");
        }
        tourHolders.put(num(tour, "locus_tour_id"), uid);
        return status("1");
    }

    /** Ref 0: the routes the caller may take; the caller's open ref: its whole route (status 2). */
    private JsonObject routes(int uid, JsonObject data) {
        int warehouseId = num(data, "warehouse_id");
        JsonObject boy = boy(uid, warehouseId);
        if (boy == null) {
            return status("0");
        }
        int refId = num(data, "delivery_route_ref_id");
        if (refId != 0) {
            Ref ref = refs.get(refId);
            if (ref == null || ref.uid != uid || !ref.open || ref.routeId == null) {
                return status("0");
            }
            JsonObject route = find(seed, "routes", "order_route_id", ref.routeId);
            JsonObject item = summary(route, 3);
            item.add("order_info", route.get("order_info").deepCopy());
            JsonArray maindata = new JsonArray();
            maindata.add(item);
            JsonObject answer = status("2");
            answer.add("maindata", maindata);
            answer.add("sales_return_reason", seed.get("sales_return_reason"));
            return answer;
        }
        Ref mine = openRef(uid);
        JsonArray maindata = new JsonArray();
        for (JsonObject route : objects(seed, "routes")) {
            int routeId = num(route, "order_route_id");
            Integer holder = holder(route);
            if (num(route, "warehouse_id") != warehouseId || completedRoutes.contains(routeId)
                    || (holder != null && holder != uid)) {
                continue;
            }
            int header;
            if (mine != null && mine.routeId != null && mine.routeId == routeId) {
                header = 3;
            } else if (holder != null || str(route, "vehicle_skill").equalsIgnoreCase(str(boy, "vehicle_skill"))) {
                header = 1;
            } else {
                header = 2;
            }
            maindata.add(summary(route, header));
        }
        if (maindata.size() == 0) {
            return status("3");
        }
        JsonObject answer = status("1");
        answer.add("maindata", maindata);
        return answer;
    }

    /** A route as the route list shows it (Maindatum), without its orders. */
    private JsonObject summary(JsonObject route, int header) {
        JsonObject item = route.deepCopy();
        JsonArray orders = item.remove("order_info").getAsJsonArray();
        JsonArray orderList = new JsonArray();
        for (JsonElement order : orders) {
            orderList.add(order.getAsJsonObject().get("order_no"));
        }
        item.add("order_list", orderList);
        item.addProperty("order_count", orders.size());
        item.addProperty("bag_count", item.getAsJsonArray("bag_info").size());
        item.addProperty("route_header", header);
        item.addProperty("tour_name", str(find(seed, "tours", "locus_tour_id", num(route, "locus_tour_id")), "tour_name"));
        return item;
    }

    private JsonObject getReference(int uid, JsonObject data) {
        Ref ref = openRef(uid);
        String status = ref != null && ref.routeId != null ? "2" : "1";
        if (boy(uid, num(data, "warehouse_id")) == null) {
            ref = null;
            status = "0";
        } else if (ref == null) {
            ref = new Ref();
            ref.id = nextRefId++;
            ref.uid = uid;
            ref.warehouseId = num(data, "warehouse_id");
            refs.put(ref.id, ref);
        }
        JsonObject answer = status(status);
        answer.addProperty("delivery_route_ref_id", ref == null ? 0 : ref.id);
        return answer;
    }

    private JsonObject setReference(int uid, JsonObject data) {
        Ref ref = refs.get(num(data, "delivery_route_ref_id"));
        JsonObject route = find(seed, "routes", "order_route_id", num(data, "order_route_id"));
        if (ref == null || ref.uid != uid || !ref.open || route == null
                || num(route, "warehouse_id") != ref.warehouseId || completedRoutes.contains(num(route, "order_route_id"))) {
            return status("0");
        }
        Integer holder = holder(route);
        if (holder != null && holder != uid) {
            return status("3");
        }
        ref.routeId = num(route, "order_route_id");
        return status("1");
    }

    /** Bags of the caller's bike route handed to other boys; codes that are no other boy's come back. */
    private JsonObject handBags(int uid, JsonObject data) {
        Ref ref = refs.get(num(data, "delivery_route_ref_id"));
        if (ref == null || ref.uid != uid || !ref.open || ref.routeId == null || ref.routeId != num(data, "order_route_id")) {
            return status("0");
        }
        Set<String> invalid = new LinkedHashSet<>();
        List<JsonObject> entries = objects(data, "adhoc_delivery");
        for (JsonObject entry : entries) {
            String code = entry.has("code") ? str(entry, "code") : "";
            JsonObject to = find(seed, "delivery_boys", "code", code);
            if (to == null || num(to, "user_id") == uid) {
                invalid.add(code);
            }
        }
        if (!invalid.isEmpty()) {
            JsonObject answer = status("2");
            JsonArray codes = new JsonArray();
            for (String code : invalid) {
                codes.add(code);
            }
            answer.add("invalid_code", codes);
            return answer;
        }
        for (JsonObject entry : entries) {
            Handover handover = new Handover();
            handover.bagId = num(entry, "bag_id");
            handover.routeId = ref.routeId;
            handover.fromUid = uid;
            handover.code = str(entry, "code");
            handovers.put(handover.bagId, handover);
        }
        return status("1");
    }

    /** The bags handed to the caller (AdhocRouteDetails), from the first route they come from. */
    private JsonObject adhocDetail(int uid, JsonObject data) {
        List<Handover> mine = handedTo(boy(uid, num(data, "warehouse_id")));
        if (mine.isEmpty()) {
            return status("0");
        }
        JsonObject route = find(seed, "routes", "order_route_id", mine.get(0).routeId);
        JsonObject from = boy(mine.get(0).fromUid, num(route, "warehouse_id"));
        JsonArray bags = new JsonArray();
        for (Handover handover : mine) {
            JsonObject bag = find(route, "bag_info", "bag_id", handover.bagId);
            if (handover.routeId == num(route, "order_route_id") && bag != null) {
                JsonObject item = bag.deepCopy();
                item.addProperty("deliveryboy_code", handover.code);
                bags.add(item);
            }
        }
        // Where to meet the handing driver: his last position sent to Locus, else the warehouse.
        JsonObject place = find(seed, "warehouses", "warehouse_id", num(route, "warehouse_id"));
        for (JsonObject sent : locusLocations) {
            if (str(sent, "user").equals(str(from, "locus_user_id")) && sent.has("location")
                    && sent.getAsJsonObject("location").has("lat") && sent.getAsJsonObject("location").has("lng")) {
                place = new JsonObject();
                place.add("latitude", sent.getAsJsonObject("location").get("lat"));
                place.add("longitude", sent.getAsJsonObject("location").get("lng"));
            }
        }
        JsonObject answer = status("1");
        answer.addProperty("route_name", str(route, "route_name"));
        answer.add("delivery_cut_off_time", route.get("delivery_cut_off_time"));
        answer.addProperty("code", str(from, "code"));
        answer.addProperty("primary_biker_phone", str(from, "phone"));
        answer.addProperty("latitude", str(place, "latitude"));
        answer.addProperty("longitude", str(place, "longitude"));
        answer.add("bag_info", bags);
        return answer;
    }

    private JsonObject closeAdhoc(int uid, JsonObject data) {
        JsonObject boy = boy(uid, num(data, "warehouse_id"));
        if (boy == null) {
            return status("2");
        }
        List<Handover> mine = handedTo(boy);
        if (mine.isEmpty()) {
            return status("0");
        }
        for (Handover handover : mine) {
            if (!completedRoutes.contains(handover.routeId)) {
                return status("3");
            }
        }
        for (Handover handover : mine) {
            handover.closed = true;
        }
        return status("1");
    }

    /** The end of a route: every order with a final status closes the reference and the route. */
    private JsonObject completeRoute(int uid, JsonObject data) {
        Ref ref = refs.get(num(data, "delivery_route_ref_id"));
        if (ref == null || ref.uid != uid || !ref.open || ref.routeId == null || ref.routeId != num(data, "order_route_id")) {
            return status("2");
        }
        Map<Integer, JsonObject> sent = new HashMap<>();
        for (JsonObject order : objects(data, "order_info")) {
            if (order.has("sale_order_id") && order.has("status") && FINAL_STATUSES.contains(str(order, "status"))) {
                sent.put(num(order, "sale_order_id"), order);
            }
        }
        JsonObject route = find(seed, "routes", "order_route_id", ref.routeId);
        for (JsonObject order : objects(route, "order_info")) {
            if (!sent.containsKey(num(order, "sale_order_id"))) {
                return status("2");
            }
        }
        finalOrders.putAll(sent);
        ref.open = false;
        completedRoutes.add(ref.routeId);
        return status("1");
    }

    private JsonObject invoice(JsonObject data) {
        JsonObject order = order(num(data, "sale_order_id"));
        if (order == null) {
            return status("2");
        }
        if (!data.has("amount") || data.get("amount").getAsDouble() - order.get("order_value").getAsDouble() > 0.01) {
            return status("3");
        }
        String invoiceId = "inv_" + num(order, "sale_order_id") + "_" + (invoices.size() + 1);
        invoices.put(num(order, "sale_order_id"), invoiceId);
        JsonObject answer = status("1");
        answer.addProperty("razorpay_invoice_id", invoiceId);
        return answer;
    }

    // ----- Locus -----

    /** POST <locus_url>/task/<sale_order_id>/visit/<homebase|customer>/status/ and <locus_url>/user/<id>/location. */
    int locus(String method, String path, String authorization, String body) {
        JsonObject boy = null;
        try {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length()).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            JsonObject candidate = find(seed, "delivery_boys", "locus_user_id", credentials[0]);
            if (candidate != null && str(candidate, "locus_key").equals(credentials[1])) {
                boy = candidate;
            }
        } catch (RuntimeException e) {
            // no or malformed credentials: boy stays null
        }
        String caller = boy == null ? "no valid credentials" : "locus user " + str(boy, "locus_user_id");
        Matcher task = TASK_STATUS.matcher(path);
        Matcher location = USER_LOCATION.matcher(path);
        JsonObject record;
        int code;
        try {
            record = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            record = null;
        }
        if (!method.equals("POST") || !(task.matches() || location.matches())) {
            code = 404;
        } else if (boy == null || (location.matches() && !location.group(1).equals(str(boy, "locus_user_id")))) {
            code = 401;
        } else if (record == null) {
            code = 400;
        } else if (task.matches() && order(Integer.parseInt(task.group(1))) == null) {
            code = 404;
        } else {
            record.addProperty("user", str(boy, "locus_user_id"));
            if (task.matches()) {
                record.addProperty("task", Integer.parseInt(task.group(1)));
                record.addProperty("visit", task.group(2));
                locusStatuses.add(record);
            } else {
                locusLocations.add(record);
            }
            code = 200;
        }
        log(method + " /locus" + path, caller, code + (code == 200 && task.matches() ? " " + str(record, "status") : ""));
        return code;
    }

    // ----- seed look-ups -----

    private JsonObject boy(int uid, int warehouseId) {
        for (JsonObject boy : objects(seed, "delivery_boys")) {
            if (num(boy, "user_id") == uid && num(boy, "warehouse_id") == warehouseId) {
                return boy;
            }
        }
        return null;
    }

    private Ref openRef(int uid) {
        for (Ref ref : refs.values()) {
            if (ref.uid == uid && ref.open) {
                return ref;
            }
        }
        return null;
    }

    /** The boy who holds a route: through an open reference bound to it, else through its tour. */
    private Integer holder(JsonObject route) {
        for (Ref ref : refs.values()) {
            if (ref.open && ref.routeId != null && ref.routeId == num(route, "order_route_id")) {
                return ref.uid;
            }
        }
        return tourHolders.get(num(route, "locus_tour_id"));
    }

    private List<Handover> handedTo(JsonObject boy) {
        List<Handover> list = new ArrayList<>();
        for (Handover handover : handovers.values()) {
            if (boy != null && !handover.closed && handover.code.equals(str(boy, "code"))) {
                list.add(handover);
            }
        }
        return list;
    }

    private JsonObject order(int saleOrderId) {
        for (JsonObject route : objects(seed, "routes")) {
            JsonObject order = find(route, "order_info", "sale_order_id", saleOrderId);
            if (order != null) {
                return order;
            }
        }
        return null;
    }

    // ----- JSON helpers -----

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static List<JsonObject> objects(JsonObject parent, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (parent.has(key)) {
            for (JsonElement e : parent.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The first object of parent[key] whose field equals value (compared as text). */
    private static JsonObject find(JsonObject parent, String key, String field, Object value) {
        for (JsonObject o : objects(parent, key)) {
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** An int field, given as a number or as text ("1"); -1 when missing. */
    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : -1;
    }
}
