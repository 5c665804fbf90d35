// Stand-in for the app's WordPress REST API, data side: holds the records seeded from
// /backend-data.json in memory and computes the answer of each endpoint from the request.
package com.taltavex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {

    private static final int PAGE_SIZE = 5;

    private final JsonObject data;
    private final byte[] placeholder;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final JsonArray messages = new JsonArray();
    private final Random random = new Random();
    private int nextId = 1000;

    Store() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json");
             InputStream png = Backend.class.getResourceAsStream("/placeholder.png")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            placeholder = Backend.readAll(png);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend-data.json or placeholder.png is not on the class path", e);
        }
    }

    JsonObject settings() {
        return data.getAsJsonObject("app_settings");
    }

    byte[] placeholder() {
        return placeholder;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    JsonElement answer(String endpoint, String method, Map<String, String> p, Map<String, Backend.Part> up, String host) {
        // The request method is used only in the error message, so any method reaches each
        // endpoint here, whereas WordPress matches a route together with the methods registered
        // for it.
        switch (endpoint) {
            case "loginRegisterValidate/v2/user":
                return login(p, host);
            case "userProfileViewUpdate/v2/user":
                return profile(p);
            case "listInfo/v2/all":
                return listInfo(p, host);
            case "appSettings/v2/AppSettings":
                JsonObject settings = new JsonObject();
                settings.add("app_settings", settings().deepCopy());
                return settings;
            case "sidebar/v2/menu":
                return menus();
            case "listAndAddNotice/v2/notice":
                return notices(p, up, host);
            case "getAllSearchParameters/v2/searchparams":
                return searchParams();
            case "projectByLatLongDistance/v2/user":
                return nearbyProjects(p, host);
            case "projectByCatDeptStatus/v2/projects":
                return projectSearch(p, host, "category_id", "department_id", null, "status", p.get("paged"));
            case "projetProgressByFyDpeStatus/v2/foradmin":
                return projectSearch(p, host, "categoryId", "departmentId", "financialyear", null, null);
            case "nearbyUtility/v2/choice":
                return nearbyUtilities(p);
            case "registerComplainByUser/v2/feedback":
                return addComment(p, up, host);
            case "commentsByUser/v2/feedback":
                return commentsByUser(p, host);
            case "sendMessageToProjectDepartment/v2/toDepartment":
                return sendMessage(p);
            default:
                throw new Backend.Fail(404, "No route was found matching the URL and request method: " + method + " " + endpoint);
        }
    }

    // ---------------------------------------------------------------- users

    private JsonElement login(Map<String, String> p, String host) {
        String mobile = required(p, "mobilenumber");
        JsonObject user = user(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("ID", "" + nextId++);
            user.addProperty("mobilenumber", mobile);
            JsonArray roles = new JsonArray();
            roles.add("subscriber");
            user.add("roles", roles);
            user.addProperty("verified", false);
            user.add("block_panchayat", new JsonArray());
            data.getAsJsonArray("users").add(user);
        }
        String redirect;
        String otp = p.get("otp");
        if (user.get("verified").getAsBoolean()) {
            redirect = str(user, "first_name").isEmpty() ? "profile" : "home";
        } else if (otp != null && !otp.isEmpty()) {
            if (otp.trim().equals(otps.get(mobile))) {
                user.addProperty("verified", true);
                otps.remove(mobile);
                redirect = str(user, "first_name").isEmpty() ? "profile" : "home";
            } else {
                redirect = "otp_input_page";
            }
        } else {
            String fresh = String.format(Locale.US, "%06d", random.nextInt(1000000));
            otps.put(mobile, fresh);
            System.out.println("SMS to " + mobile + ": OTP " + fresh);
            System.out.flush();
            redirect = "otp_input_page";
        }

        JsonObject login = new JsonObject();
        login.addProperty("redirect", redirect);
        JsonObject basic = new JsonObject();
        basic.addProperty("ID", str(user, "ID"));
        basic.add("roles", user.get("roles").deepCopy());
        JsonObject userdata = new JsonObject();
        userdata.add("basic", basic);
        userdata.add("block_panchayat", user.get("block_panchayat").deepCopy());
        userdata.addProperty("designation", str(user, "designation"));
        userdata.addProperty("first_name", str(user, "first_name"));
        userdata.addProperty("last_name", str(user, "last_name"));
        userdata.addProperty("profile_image_link", url(str(user, "profile_image"), host));
        JsonObject answer = new JsonObject();
        answer.add("login", login);
        answer.add("userdata", userdata);
        return answer;
    }

    private JsonElement profile(Map<String, String> p) {
        JsonObject user = knownUser(p);
        if (p.containsKey("first_name")) user.addProperty("first_name", p.get("first_name").trim());
        if (p.containsKey("last_name")) user.addProperty("last_name", p.get("last_name").trim());
        if (p.containsKey("email")) user.addProperty("user_email", p.get("email").trim());

        JsonObject meta = new JsonObject();
        meta.addProperty("first_name", str(user, "first_name"));
        meta.addProperty("last_name", str(user, "last_name"));
        meta.addProperty("designation", str(user, "designation"));
        JsonObject inner = new JsonObject();
        inner.addProperty("ID", str(user, "ID"));
        inner.addProperty("user_login", str(user, "mobilenumber"));
        inner.addProperty("user_email", str(user, "user_email"));
        inner.addProperty("display_name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        JsonObject basic = new JsonObject();
        basic.add("data", inner);
        basic.addProperty("ID", str(user, "ID"));
        basic.add("roles", user.get("roles").deepCopy());
        JsonObject answer = new JsonObject();
        answer.add("user_meta_data", meta);
        answer.add("basic_user_data", basic);
        return answer;
    }

    private JsonObject user(String mobile) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "mobilenumber").equals(mobile)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject knownUser(Map<String, String> p) {
        JsonObject user = user(required(p, "mobilenumber"));
        if (user == null) throw new Backend.Fail(404, "No user with mobile number " + p.get("mobilenumber"));
        return user;
    }

    // ---------------------------------------------------------------- lists, menus, notices

    private JsonElement listInfo(Map<String, String> p, String host) {
        String postType = required(p, "post_type");
        List<JsonObject> entries = new ArrayList<>();
        if (postType.equals("project")) {
            for (JsonElement e : data.getAsJsonArray("projects")) {
                JsonObject project = e.getAsJsonObject(), others = project.getAsJsonObject("others");
                JsonObject entry = new JsonObject();
                entry.addProperty("project_ID", str(project, "project_ID"));
                entry.addProperty("project_title", str(project, "project_name"));
                entry.addProperty("status", str(others, "status"));
                entry.addProperty("scheme", str(others, "scheme"));
                entry.addProperty("scheme_ID", str(project, "project_ID"));
                entry.addProperty("department", name(data.getAsJsonArray("departments"), "ID", str(others, "department_ID"), "post_title"));
                entry.addProperty("category", name(data.getAsJsonArray("categories"), "cat_ID", str(project, "category_ID"), "cat_name"));
                entry.addProperty("latitude", str(others, "latitude"));
                entry.addProperty("longitude", str(others, "longitude"));
                entry.addProperty("project_banner_image", url(str(project, "project_banner_image"), host));
                entries.add(entry);
            }
        } else if (postType.equals("notice")) {
            for (JsonElement e : data.getAsJsonArray("notices")) entries.add(notice(e.getAsJsonObject(), host));
        } else if (data.getAsJsonObject("posts").has(postType)) {
            for (JsonElement e : data.getAsJsonObject("posts").getAsJsonArray(postType)) entries.add(withUrls(e.getAsJsonObject(), host));
        }
        if ("false".equalsIgnoreCase(p.get("pagination"))) return array(entries);
        JsonObject answer = new JsonObject();
        answer.add(postType, array(page(entries, p.get("paged"))));
        return answer;
    }

    private JsonElement menus() {
        JsonArray answer = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("menus")) {
            JsonObject menu = e.getAsJsonObject().deepCopy();
            menu.addProperty("endpoint", "listInfo/v2/all?post_type=" + str(menu, "post_type"));
            menu.addProperty("pagination", true);
            answer.add(menu);
        }
        return answer;
    }

    private JsonElement notices(Map<String, String> p, Map<String, Backend.Part> up, String host) {
        JsonArray notices = data.getAsJsonArray("notices");
        JsonObject answer = new JsonObject();
        if (p.containsKey("post_title")) {
            JsonObject notice = new JsonObject();
            notice.addProperty("notice_ID", "" + nextId++);
            notice.addProperty("department_ID", p.containsKey("department") ? p.get("department") : "0");
            notice.addProperty("notice_title", required(p, "post_title"));
            notice.addProperty("notice_content", p.containsKey("post_content") ? p.get("post_content") : "");
            notice.addProperty("notice_banner_image", keep(up.get("notice_image"), str(notice, "notice_ID")));
            notice.addProperty("downloadable_link", keep(up.get("downloadable_link"), str(notice, "notice_ID")));
            notice.addProperty("post_author", p.containsKey("post_author") ? p.get("post_author") : "");
            JsonArray updated = new JsonArray();
            updated.add(notice);
            updated.addAll(notices);
            data.add("notices", updated);
            answer.addProperty("status", "success");
            answer.add("notice", notice(notice, host));
            return answer;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : notices) list.add(notice(e.getAsJsonObject(), host));
        answer.add("notices", list);
        return answer;
    }

    private JsonObject notice(JsonObject notice, String host) {
        JsonObject n = withUrls(notice, host);
        n.remove("post_author");
        n.addProperty("department", name(data.getAsJsonArray("departments"), "ID", str(notice, "department_ID"), "post_title"));
        return n;
    }

    private JsonElement searchParams() {
        JsonObject answer = new JsonObject();
        answer.add("category", data.get("categories").deepCopy());
        answer.add("financial_year", data.get("financial_years").deepCopy());
        JsonArray departments = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("departments")) {
            JsonObject d = new JsonObject();
            d.addProperty("ID", str(e.getAsJsonObject(), "ID"));
            d.addProperty("post_title", str(e.getAsJsonObject(), "post_title"));
            departments.add(d);
        }
        answer.add("departments", departments);
        answer.add("project_status", data.get("statuses").deepCopy());
        return answer;
    }

    // ---------------------------------------------------------------- projects

    private JsonObject projectById(String id) {
        for (JsonElement e : data.getAsJsonArray("projects")) {
            if (str(e.getAsJsonObject(), "project_ID").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject project(JsonObject project, String host) {
        String id = str(project, "project_ID");
        JsonObject others = project.getAsJsonObject("others").deepCopy();
        others.addProperty("department", name(data.getAsJsonArray("departments"), "ID", str(others, "department_ID"), "post_title"));
        others.addProperty("financial_year", name(data.getAsJsonArray("financial_years"), "ID", str(others, "financial_year_ID"), "post_title"));
        JsonObject p = new JsonObject();
        p.addProperty("project_ID", id);
        p.addProperty("project_name", str(project, "project_name"));
        p.addProperty("project_banner_image", url(str(project, "project_banner_image"), host));
        p.addProperty("project_category", name(data.getAsJsonArray("categories"), "cat_ID", str(project, "category_ID"), "cat_name"));
        p.add("others", others);
        JsonArray progress = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("progress")) {
            JsonObject entry = e.getAsJsonObject();
            if (!str(entry, "project_id").equals(id)) continue;
            JsonObject x = entry.deepCopy();
            x.addProperty("financial_year", name(data.getAsJsonArray("financial_years"), "ID", str(entry, "financial_year_ID"), "post_title"));
            x.addProperty("project_progress_name", str(project, "project_name") + " - " + str(entry, "reporting_date"));
            x.addProperty("project_progress_banner_image", url("progress-" + str(entry, "project_progress_ID") + ".jpg", host));
            progress.add(x);
        }
        // A project with no progress report has no progress array (ProjectDetailsActivity checks for null).
        if (progress.size() > 0) p.add("project_progress_array", progress);
        JsonArray comments = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (str(e.getAsJsonObject(), "comment_post_ID").equals(id)) comments.add(comment(e.getAsJsonObject(), host));
        }
        p.add("comments_array", comments);
        return p;
    }

    private JsonElement nearbyProjects(Map<String, String> p, String host) {
        double radius = number(p, "search_radius", 15), lat = number(p, "mylat", Double.NaN), lng = number(p, "mylong", Double.NaN);
        List<JsonObject> found = new ArrayList<>();
        final Map<JsonObject, Double> distances = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("projects")) {
            JsonObject others = e.getAsJsonObject().getAsJsonObject("others");
            double d = distance(lat, lng, others);
            if (d <= radius) {
                found.add(e.getAsJsonObject());
                distances.put(e.getAsJsonObject(), d);
            }
        }
        Collections.sort(found, Comparator.comparing(distances::get));
        JsonArray projects = new JsonArray();
        for (JsonObject project : found) projects.add(project(project, host));
        JsonObject answer = new JsonObject();
        answer.add("projects", projects);
        return answer;
    }

    /** Filters by category, department, financial year and status; empty, "0" and "All..." values do not filter. */
    private JsonElement projectSearch(Map<String, String> p, String host, String catKey, String deptKey, String fyKey, String statusKey, String paged) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("projects")) {
            JsonObject project = e.getAsJsonObject(), others = project.getAsJsonObject("others");
            if (matches(p.get(catKey), str(project, "category_ID"))
                    && matches(p.get(deptKey), str(others, "department_ID"))
                    && (fyKey == null || matches(p.get(fyKey), str(others, "financial_year_ID")))
                    && (statusKey == null || matches(p.get(statusKey), str(others, "status")))) {
                found.add(project(project, host));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("projects", array(paged == null ? found : page(found, paged)));
        return answer;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals("0") || filter.equalsIgnoreCase("null")
                || filter.toLowerCase().startsWith("all") || filter.equalsIgnoreCase(value);
    }

    // ---------------------------------------------------------------- utilities

    private JsonElement nearbyUtilities(Map<String, String> p) {
        double radius = number(p, "search_radius", 15), lat = number(p, "mylat", Double.NaN), lng = number(p, "mylong", Double.NaN);
        Set<String> categories = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(), panchayats = new LinkedHashSet<>();
        categories.add("All Category");
        blocks.add("All Block");
        panchayats.add("All Panchayat");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("utilities")) {
            JsonObject meta = e.getAsJsonObject().getAsJsonObject("meta_data");
            double d = distance(lat, lng, meta);
            if (d > radius) continue;
            categories.add(str(meta, "assets_category"));
            blocks.add(str(meta, "block_name"));
            panchayats.add(str(meta, "panchayat_name"));
            if (matches(p.get("assets_category"), str(meta, "assets_category"))
                    && matches(p.get("block_name"), str(meta, "block_name"))
                    && matches(p.get("panchayat_name"), str(meta, "panchayat_name"))) {
                JsonObject value = new JsonObject();
                value.addProperty("name", str(e.getAsJsonObject(), "name"));
                value.addProperty("distance", String.format(Locale.US, "%.2f", d));
                value.add("meta_data", meta.deepCopy());
                found.add(value);
            }
        }
        Collections.sort(found, Comparator.comparing(v -> Double.parseDouble(v.get("distance").getAsString())));
        JsonObject filters = new JsonObject();
        filters.add("assets_category", strings(categories));
        filters.add("block_name", strings(blocks));
        filters.add("panchayat_name", strings(panchayats));
        JsonObject searched = new JsonObject();
        searched.add("values", array(page(found, p.get("pagenumber"))));
        JsonObject root = new JsonObject();
        root.add("searchfilters", filters);
        root.add("searcheddata", searched);
        JsonArray answer = new JsonArray();
        answer.add(root);
        return answer;
    }

    // ---------------------------------------------------------------- feedback and messages

    private JsonElement addComment(Map<String, String> p, Map<String, Backend.Part> up, String host) {
        String projectId = required(p, "post_ID");
        if (projectById(projectId) == null) throw new Backend.Fail(404, "No project with ID " + projectId);
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_ID", "" + nextId++);
        comment.addProperty("comment_post_ID", projectId);
        comment.addProperty("commenter_mobilenumber", required(p, "mobilenumber"));
        comment.addProperty("commenter_address", required(p, "address"));
        comment.addProperty("commenter_comment", required(p, "comment"));
        comment.addProperty("comment_date", new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).format(new Date()));
        comment.addProperty("comment_image", keep(up.get("comment_image"), str(comment, "comment_ID")));
        data.getAsJsonArray("comments").add(comment);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("comment", comment(comment, host));
        return answer;
    }

    private JsonObject comment(JsonObject comment, String host) {
        JsonObject c = withUrls(comment, host);
        JsonObject project = projectById(str(comment, "comment_post_ID"));
        JsonObject user = user(str(comment, "commenter_mobilenumber"));
        c.addProperty("comment_post_title", project == null ? "" : str(project, "project_name"));
        c.addProperty("commenter_name", user == null ? "" : (str(user, "first_name") + " " + str(user, "last_name")).trim());
        c.addProperty("commenter_email", user == null ? "" : str(user, "user_email"));
        return c;
    }

    private JsonElement commentsByUser(Map<String, String> p, String host) {
        String mobile = required(p, "mobilenumber");
        JsonArray answer = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (str(e.getAsJsonObject(), "commenter_mobilenumber").equals(mobile)) answer.add(comment(e.getAsJsonObject(), host));
        }
        return answer;
    }

    private JsonElement sendMessage(Map<String, String> p) {
        JsonObject project = projectById(required(p, "project_id"));
        if (project == null) throw new Backend.Fail(404, "No project with ID " + p.get("project_id"));
        String message = required(p, "message");
        String email = name(data.getAsJsonArray("departments"), "ID", str(project.getAsJsonObject("others"), "department_ID"), "email");
        JsonObject record = new JsonObject();
        record.addProperty("project_id", str(project, "project_ID"));
        record.addProperty("mobilenumber", p.containsKey("mobilenumber") ? p.get("mobilenumber") : "");
        record.addProperty("message", message);
        record.addProperty("email", email);
        messages.add(record);
        System.out.println("Mail to " + email + ": " + message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("email", email);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    /** Keeps an uploaded file in memory under a unique name and returns that name ("" without a file). */
    private String keep(Backend.Part part, String prefix) {
        if (part == null || part.data.length == 0) return "";
        String name = prefix + "-" + (part.filename == null ? part.name : part.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part.data);
        return name;
    }

    /** A stored file name becomes an address on this server; full addresses and "" stay as they are. */
    private static String url(String name, String host) {
        if (name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) return name;
        return host + "/uploads/" + name;
    }

    private static JsonObject withUrls(JsonObject o, String host) {
        JsonObject copy = o.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if ((e.getKey().contains("image") || e.getKey().contains("link")) && e.getValue().isJsonPrimitive()) {
                copy.addProperty(e.getKey(), url(e.getValue().getAsString(), host));
            }
        }
        return copy;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String name(JsonArray list, String idKey, String id, String nameKey) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), idKey).equals(id)) return str(e.getAsJsonObject(), nameKey);
        }
        return "";
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new Backend.Fail(400, "Missing parameter: " + key);
        return value.trim();
    }

    private static double number(Map<String, String> p, String key, double fallback) {
        String value = p.get(key);
        try {
            return value == null || value.trim().isEmpty() ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(400, "Not a number: " + key + "=" + value);
        }
    }

    /** Great-circle (haversine) distance in km from (lat, lng) to the record's latitude/longitude. */
    private static double distance(double lat, double lng, JsonObject o) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Backend.Fail(400, "Missing parameter: mylat/mylong");
        try {
            double lat2 = Double.parseDouble(str(o, "latitude")), lng2 = Double.parseDouble(str(o, "longitude"));
            double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /** One-based page of PAGE_SIZE entries; a missing page number means page 1, past the end gives an empty page. */
    private static <T> List<T> page(List<T> list, String paged) {
        int n;
        try {
            n = paged == null ? 1 : Math.max(1, Integer.parseInt(paged.trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int from = Math.min(list.size(), (n - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonArray strings(Set<String> set) {
        JsonArray a = new JsonArray();
        for (String s : set) a.add(s);
        return a;
    }
}
