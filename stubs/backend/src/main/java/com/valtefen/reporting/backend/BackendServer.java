package com.valtefen.reporting.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the app's backend, which can't be had. One HTTP server on 127.0.0.1 answers the
 * API base (/api/), /dashboard, /cloud/ and /custommessage from backend-data.json on the class
 * path, in the shapes the app's parsing code reads (shared/BACKEND.md). Every request and its
 * answer is printed as one line.
 */
public class BackendServer {
    /** Rows per videolecture/list page; VideoFragment asks for the next PageIndex near the end. */
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Range keys of videolecture/list and the bound names of its "data" row. */
    private static final String[][] RANGES = {{"Like", "Likes"}, {"Dislike", "Dislikes"}, {"View", "TotalViews"}, {"Report", "TotalBugs"}};

    /** One request as received; token is the Token header. */
    public record Request(String method, String path, String query, String token, String body) { }

    /** A lecture row as sent, with the keys the list filters on. */
    private record Lecture(JsonObject row, Map<String, String> ids, Map<String, Integer> counts, Map<String, String> texts,
                           LocalDate published, LocalDate uploaded, boolean publish, boolean live) { }

    private final HttpServer server;
    private final int port;
    private final JsonObject data;
    private final LocalDate today = LocalDate.now();
    private final List<Lecture> lectures = new ArrayList<>();
    /** Login code to its live ApiKey. */
    private final Map<String, String> apiKeys = new HashMap<>();
    private final List<Request> received = new ArrayList<>();
    private final List<JsonObject> exceptions = new ArrayList<>();
    private final byte[] thumbnail = png("#9E9E9E", 16, 9);
    private int deviceSeq = 500, activitySeq = 1000;

    private BackendServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(BackendServer.class.getResourceAsStream("/backend-data.json"),
                "backend-data.json is not on the class path"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        rows("lectures").forEach(d -> lectures.add(lecture(d)));
        lectures.sort(Comparator.comparing((Lecture l) -> l.row().get("UploadedOn").getAsString()).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return port;
    }

    /** Every request so far, oldest first. */
    public synchronized List<Request> getReceived() {
        return new ArrayList<>(received);
    }

    /** The body of the last request to the path, e.g. "/api/videolecture/list", or null. */
    public synchronized String lastBody(String path) {
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i).path().equals(path)) return received.get(i).body();
        return null;
    }

    /** The {StackTrace, Message} reports posted to "exception". */
    public synchronized List<JsonObject> getExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** Changes what appversion answers for the app's package. */
    public synchronized void setAppVersion(int versionCode, boolean forceUpdate) {
        JsonObject v = find("appVersions", "Package", "com.valtefen.reporting");
        v.addProperty("VersionCode", versionCode);
        v.addProperty("ForceUpdate", forceUpdate);
    }

    /** Issues a live ApiKey for the user as loginbypin does, for a person stored by a test. */
    public synchronized String issueApiKey(String loginCode) {
        String key = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        apiKeys.put(loginCode.toUpperCase(Locale.ROOT), key);
        return key;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Token"), "");
        Object reply;
        synchronized (this) {
            received.add(new Request(ex.getRequestMethod(), path, query, token, body));
            try {
                reply = route(path, params(query), body, token);
            } catch (RuntimeException e) {
                reply = fail("Server error: " + e);
            }
        }
        byte[] bytes = reply instanceof byte[] b ? b : (reply == null ? GSON.toJson(fail("Not found"))
                : reply instanceof String text ? text : GSON.toJson((JsonElement) reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + shorten(body))
                + " -> " + (reply == null ? 404 : 200) + " " + (reply instanceof byte[] ? "<png, " + bytes.length + " bytes>" : shorten(new String(bytes, StandardCharsets.UTF_8))));
    }

    private Object route(String path, Map<String, String> q, String body, String token) {
        if (path.equals("/dashboard")) return obj("status", true, "message", "Service is up");
        if (path.equals("/custommessage")) {
            JsonObject m = find("customMessages", "KeyCode", q.get("KeyCode"));
            return m == null ? obj("status", false, "message", "Unknown key code", "status_message", new JsonArray())
                    : obj("status", true, "status_message", array(Stream.of(pick(m, "MessageText"))));
        }
        if (path.startsWith("/docs/data/"))
            return lectures.stream().anyMatch(l -> path.equals("/docs/data/" + s(l.row(), "URLThumbNail"))) ? thumbnail : null;
        boolean cloud = path.startsWith("/cloud/");
        if (!cloud && !path.startsWith("/api/")) return null;
        String[] p = path.substring(cloud ? 7 : 5).split("/");
        JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (!cloud) {
            switch (p[0]) {
                case "appversion" -> {
                    JsonObject v = find("appVersions", "Package", q.get("id"));
                    return v == null ? fail("Application not found") : obj("status", true, "data", array(Stream.of(pick(v, "VersionCode", "ForceUpdate", "WhatsNew"))));
                }
                case "loginfirst" -> {
                    return loginFirst(req);
                }
                case "matchotpnew", "setpinnew" -> {
                    return otp(p);
                }
                case "loginbypin" -> {
                    return loginByPin(req);
                }
                case "logout" -> {
                    apiKeys.remove(p[1].toUpperCase(Locale.ROOT));
                    return obj("status", true, "message", "Logged out");
                }
                case "exception" -> {
                    exceptions.add(req);
                    System.out.println("EXCEPTION REPORT: " + shorten(s(req, "Message")));
                    return obj("status", true, "message", "Exception logged");
                }
                case "utility" -> {
                    if (p.length == 2 && p[1].equals("checkapi")) return "true";
                }
                default -> { }
            }
        }
        if (token.isEmpty() || !apiKeys.containsValue(token)) return fail("Invalid Session");
        if (cloud) return p[0].equals("SelectOnlineClassVideo") ? liveVideos(req) : null;
        return switch (p[0]) {
            case "employee" -> p.length == 3 && p[1].equals("search") ? search(p[2]) : p.length == 2 ? profile(p[1]) : null;
            case "utility" -> p.length == 4 && p[1].equals("photo") && p[2].equals("PersonID") ? photoReply(p[3]) : null;
            case "videolecture" -> videoLecture(p, q, req);
            case "public" -> p.length == 5 && p[1].equals("attendance") && p[2].equals("batch") ? batches(p[3], p[4])
                    : p.length == 2 && p[1].equals("GetLiveClassUrl") ? obj("status", true, "dataObject", pick(ftp(), "liveclassurl")) : null;
            default -> null;
        };
    }

    // ---- sign-in ----

    private JsonObject loginFirst(JsonObject req) {
        JsonObject u = find("users", "LoginCode", s(req, "LoginCode"));
        if (u == null || !s(u, "Password").equals(s(req, "Password"))) return fail("Invalid Login Code or Password");
        // The device details sent with the first login register a device for the user.
        u.addProperty("DeviceID", ++deviceSeq);
        return obj("status", true, "message", "Login successful", "dataObject", GSON.toJson(obj("APILogin", person(u, ""))));
    }

    /** matchotpnew/code/type/otp/2 checks the OTP; setpinnew/code/type/otp/pin/2 also stores the PIN. */
    private JsonObject otp(String[] p) {
        JsonObject u = find("users", "LoginCode", p[1]);
        if (u == null || !s(u, "LoginType").equalsIgnoreCase(p[2]) || !s(u, "OTP").equals(p[3])) return fail("Invalid OTP");
        if (p[0].equals("matchotpnew")) return obj("status", true, "message", "OTP verified");
        if (!p[4].matches("\\d{4}")) return fail("PIN must be 4 digits");
        u.addProperty("Pin", p[4]);
        return obj("status", true, "message", "PIN set successfully");
    }

    private JsonObject loginByPin(JsonObject req) {
        JsonObject u = find("users", "LoginCode", s(req, "Code"));
        if (u != null && u.get("Locked").getAsBoolean()) return fail("Technical issue: account locked, contact the administration.");
        if (u == null || !s(u, "LoginType").equalsIgnoreCase(s(req, "LoginType")) || s(u, "Pin").isEmpty() || !s(u, "Pin").equals(s(req, "Pin")))
            return fail("INVALID LOGIN");
        JsonObject person = person(u, issueApiKey(s(u, "LoginCode")));
        u.addProperty("LastLoginTime", LocalDateTime.now().withNano(0).format(STAMP));
        return obj("status", true, "message", "Login successful", "dataObject", GSON.toJson(obj("APILogin", person,
                "ServiceList", GSON.toJson(data.get("services")), "MenuList", GSON.toJson(data.get("menus")))));
    }

    private JsonObject person(JsonObject u, String apiKey) {
        return obj("UserName", s(u, "UserName"), "LoginCode", s(u, "LoginCode"), "LoginCodeCaption", s(u, "LoginCodeCaption"),
                "LoginType", s(u, "LoginType"), "PersonID", i(u, "PersonID"), "DeviceID", i(u, "DeviceID"), "ApiKey", apiKey,
                "ASPEnable", u.get("ASPEnable").getAsBoolean(), "PrimaryContact", s(u, "PrimaryContact"),
                "Image", Objects.requireNonNullElse(photo(find("employees", "PersonID", s(u, "PersonID"))), ""),
                "LastLoginTime", s(u, "LastLoginTime"), "LastAccountActivityID", apiKey.isEmpty() ? "" : String.valueOf(++activitySeq), "Password", "");
    }

    // ---- profile ----

    private JsonArray profile(String code) {
        JsonObject e = find("employees", "EmployeeCode", code);
        if (e == null) return new JsonArray();
        JsonObject row = e.deepCopy();
        row.remove("PhotoColour");
        String photo = photo(e);
        row.add("Photo", photo == null ? JsonNull.INSTANCE : GSON.toJsonTree(photo));
        return array(Stream.of(row));
    }

    /** utility/photo/PersonID/id: {"status":true,"dataObject":"Base64 PNG"} or status false. */
    private JsonObject photoReply(String personId) {
        String photo = photo(find("employees", "PersonID", personId));
        return photo == null ? fail("Photo not available") : obj("status", true, "message", "", "dataObject", photo);
    }

    private JsonArray search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return array(rows("employees").stream()
                .filter(e -> s(e, "Name").toLowerCase(Locale.ROOT).contains(k) || s(e, "EmployeeCode").toLowerCase(Locale.ROOT).contains(k))
                .map(e -> obj("Name", s(e, "Name"), "Code", s(e, "EmployeeCode"), "ID", s(e, "PersonID"))));
    }

    // ---- video lectures ----

    private Object videoLecture(String[] p, Map<String, String> q, JsonObject req) {
        switch (p[1]) {
            case "list":
                return videoList(req);
            case "session":
                return dataObject(obj("SessionID", 0, "SessionName", "Select Session"), rows("sessions").stream());
            case "faculty":
                return dataObject(obj("OrgID", 0, "OrgName", "Select Faculty"), rows("faculties").stream());
            case "course": // course/facultyID/sessionID
                return dataObject(obj("CourseID", 0, "CourseName", "Select Course"), rows("courses").stream()
                        .filter(c -> s(c, "OrgID").equals(p[2]) && allots(s(c, "CourseID"), p[3]).findAny().isPresent())
                        .map(c -> pick(c, "CourseID", "CourseName")));
            case "semester": // semester/courseID/sessionID
                return dataObject(obj("CourseAllotID", 0, "Duration", "Select Semester"), allots(p[2], p[3])
                        .map(a -> obj("CourseAllotID", i(a, "CourseAllotID"), "Duration", s(a, "Semester"))));
            case "currentsem": { // currentsem/sessionID/orgID/courseID
                JsonObject course = find("courses", "CourseID", p[4]);
                JsonObject current = course == null || !s(course, "OrgID").equals(p[3]) ? null
                        : allots(p[4], p[2]).filter(a -> a.get("Current").getAsBoolean()).findFirst().orElse(null);
                return current == null ? obj("status", false, "message", "Data not found !", "dataObject", 0)
                        : obj("status", true, "message", "", "dataObject", i(current, "CourseAllotID"));
            }
            case "branch": // branch/courseID
                return dataObject(null, rows("branches").stream().filter(b -> s(b, "CourseID").equals(p[2]))
                        .map(b -> pick(b, "CourseBranchID", "CourseBranchName")));
            case "Subject": // Subject/courseAllotID/branchID/sessionID
                return dataObject(null, rows("subjects").stream().filter(sub -> s(sub, "CourseAllotID").equals(p[2])
                                && (p[3].equals("0") || s(sub, "CourseBranchID").equals(p[3]))
                                && (p[4].equals("0") || s(find("courseAllots", "CourseAllotID", p[2]), "SessionID").equals(p[4])))
                        .map(sub -> obj("_SubjectID", i(sub, "SubjectID"), "_SubjectName", s(sub, "SubjectName"))));
            case "Unit": // Unit/subjectID/sessionID
                return dataObject(null, rows("units").stream().filter(u -> s(u, "SubjectID").equals(p[2])).map(u -> pick(u, "UnitID", "UnitName")));
            case "GetFTPDetail":
                return obj("status", true, "message", "", "dataObject", ftp());
            case "SelectVideoLectureComment": {
                JsonArray rows = array(rows("comments").stream().filter(c -> s(c, "VideoLectureID").equals(q.get("VideoLectureID")))
                        .map(c -> pick(c, "Comment", "Total")));
                return rows.isEmpty() ? fail("Data not found !")
                        : obj("status", true, "message", "", "data", rows, "dataSet", GSON.toJson(obj("Table0", rows)));
            }
            default:
                return null;
        }
    }

    /**
     * One page of the lectures matching every filter sent, newest upload first, with the total in
     * "message" and, in "data", the count bounds over all lectures (the range bars' ends).
     */
    private JsonObject videoList(JsonObject r) {
        List<Lecture> hits = lectures.stream().filter(l -> matches(l, r)).toList();
        JsonObject bounds = new JsonObject();
        for (String[] range : RANGES) {
            bounds.addProperty(range[1], lectures.stream().mapToInt(l -> l.counts().get(range[0])).max().orElse(0));
            bounds.addProperty(range[1] + "Min", lectures.stream().mapToInt(l -> l.counts().get(range[0])).min().orElse(0));
        }
        int from = (Math.max(1, i(r, "PageIndex")) - 1) * PAGE_SIZE;
        if (from >= hits.size()) return obj("status", false, "message", "Data not found !", "data", array(Stream.of(bounds)));
        return obj("status", true, "message", String.valueOf(hits.size()),
                "dataObject", array(hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE)).stream().map(Lecture::row)),
                "data", array(Stream.of(bounds)));
    }

    private boolean matches(Lecture l, JsonObject r) {
        String status = s(r, "Status"), type = s(r, "VideoType");
        if (status.equals("1") && !l.publish() || status.equals("0") && l.publish()) return false;
        if (!type.isEmpty() && Boolean.parseBoolean(type) != l.live()) return false;
        if (!within(l.published(), s(r, "PublishFromDate"), s(r, "PublishToDate")) || !within(l.uploaded(), s(r, "FromDate"), s(r, "ToDate")))
            return false;
        // Ids: "", 0 or "0" means no filter.
        for (Map.Entry<String, String> id : l.ids().entrySet()) {
            String v = s(r, id.getKey());
            if (!v.isEmpty() && !v.equals("0") && !v.equals(id.getValue())) return false;
        }
        // Ranges: "min|max", both ends included.
        for (Map.Entry<String, Integer> c : l.counts().entrySet()) {
            String[] range = s(r, c.getKey()).split("\\|");
            if (range.length == 2 && (c.getValue() < Integer.parseInt(range[0].trim()) || c.getValue() > Integer.parseInt(range[1].trim())))
                return false;
        }
        String value = s(r, "searchByValue").trim().toLowerCase(Locale.ROOT), field = l.texts().get(s(r, "searchBy"));
        return value.isEmpty() || field == null || field.toLowerCase(Locale.ROOT).contains(value);
    }

    /** Whether the day lies in from..to, whole days, both included; a blank end is open, and a set one excludes rows without a day. */
    private static boolean within(LocalDate day, String from, String to) {
        LocalDate f = parseDay(from), t = parseDay(to);
        return f == null && t == null || day != null && (f == null || !day.isBefore(f)) && (t == null || !day.isAfter(t));
    }

    /** Reads dd-MMM-yyyy (as the app sends), Date.toString() or yyyy-MM-dd; anything else is null. */
    private static LocalDate parseDay(String text) {
        for (String pattern : new String[]{"d-MMM-yyyy", "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(text.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.ENGLISH));
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    private Lecture lecture(JsonObject d) {
        JsonObject unit = find("units", "UnitID", s(d, "UnitID"));
        JsonObject subject = find("subjects", "SubjectID", s(unit, "SubjectID"));
        JsonObject allot = find("courseAllots", "CourseAllotID", s(subject, "CourseAllotID"));
        JsonObject course = find("courses", "CourseID", s(allot, "CourseID"));
        JsonObject by = find("employees", "EmployeeCode", s(d, "UploadedByCode"));
        int reports = rows("comments").stream().filter(c -> s(c, "VideoLectureID").equals(s(d, "VideoLectureID"))).mapToInt(c -> i(c, "Total")).sum();
        boolean publish = d.get("IsPublish").getAsBoolean(), live = d.get("IsLiveClass").getAsBoolean();
        LocalDate published = day(d, "PublishDay"), uploaded = day(d, "UploadDay");
        JsonObject row = obj("VideoLectureID", i(d, "VideoLectureID"), "DailyTopicID", i(d, "DailyTopicID"), "CommentCount", reports,
                "TotalViews", i(d, "TotalViews"), "Dislikes", i(d, "Dislikes"), "Likes", i(d, "Likes"), "LengthInMinutes", i(d, "LengthInMinutes"),
                "PersonID", i(by, "PersonID"), "Name", s(d, "Name"), "VideoURL", s(d, "VideoURL"), "BatchName", s(d, "BatchName"),
                "SubjectName", s(subject, "SubjectName"), "UnitName", s(unit, "UnitName"), "Topic", s(d, "Topic"), "Size", s(d, "Size"),
                "SizeUnit", s(d, "Size").isEmpty() ? "" : "MB", "Type", "Video", "Category", live ? "Live Class" : "Recorded Lecture",
                "Code", s(by, "EmployeeCode"), "Photo", "", "Status", publish ? "Published" : "UnPublished", "FileType", "mp4",
                "UnpublishedOn", stamp(day(d, "UnpublishDay"), d), "PublishedOn", stamp(published, d), "UploadedBy", s(by, "Name"),
                "UploadedOn", stamp(uploaded, d), "URLThumbNail", s(d, "URLThumbNail"), "IsPublish", publish, "IsLiveClass", live);
        return new Lecture(row,
                Map.of("AdmSession", s(allot, "SessionID"), "Faculty", s(course, "OrgID"), "Course", s(course, "CourseID"), "Semester", s(allot, "Semester"),
                        "BranchName", s(subject, "CourseBranchID"), "Subject", s(subject, "SubjectID"), "Unit", s(unit, "UnitID")),
                Map.of("Like", i(d, "Likes"), "Dislike", i(d, "Dislikes"), "View", i(d, "TotalViews"), "Report", reports),
                Map.of("UnitName", s(unit, "UnitName"), "UploadedByCode", s(by, "EmployeeCode"), "Topic", s(d, "Topic")),
                published, uploaded, publish, live);
    }

    private Stream<JsonObject> allots(String courseId, String sessionId) {
        return rows("courseAllots").stream().filter(a -> s(a, "CourseID").equals(courseId) && s(a, "SessionID").equals(sessionId))
                .sorted(Comparator.comparingInt(a -> i(a, "Semester")));
    }

    /** The FTP detail with {port} filled in. */
    private JsonObject ftp() {
        return JsonParser.parseString(GSON.toJson(data.get("ftp")).replace("{port}", String.valueOf(port))).getAsJsonObject();
    }

    // ---- live classes ----

    /** public/attendance/batch/code/yyyy-MM-dd: the employee's batches that day. */
    private Object batches(String code, String date) {
        JsonArray rows = array(rows("batches").stream().filter(b -> s(b, "EmployeeCode").equalsIgnoreCase(code) && day(b, "DayOffset").toString().equals(date))
                .map(b -> pick(b, "BatchAllotID", "BatchName", "SubjectName", "TimeFrom", "TimeTo")));
        return rows.isEmpty() ? obj("Message", "Data not found !") : rows;
    }

    /** cloud/SelectOnlineClassVideo {BatchName, ClassDate}: the batch's live-class videos that day. */
    private JsonObject liveVideos(JsonObject req) {
        JsonArray rows = array(rows("liveVideos").stream()
                .filter(v -> s(v, "BatchName").equals(s(req, "BatchName")) && day(v, "DayOffset").toString().equals(s(req, "ClassDate")))
                .map(v -> pick(v, "id", "VideoUrl")));
        return rows.isEmpty() ? obj("status", false, "message", "No live class video found") : obj("status", true, "data", rows);
    }

    // ---- helpers ----

    private List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** The first row of the named array whose key equals the value (ignoring case), or null. */
    private JsonObject find(String name, String key, String value) {
        return value == null ? null : rows(name).stream().filter(r -> s(r, key).equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    /** {"status":true,"dataObject":[header, rows...]}, or "Data not found !" when there are no rows. */
    private static JsonObject dataObject(JsonObject header, Stream<JsonObject> rows) {
        JsonArray list = array(Stream.concat(Stream.ofNullable(header), rows));
        return list.size() == (header == null ? 0 : 1) ? fail("Data not found !") : obj("status", true, "message", "", "dataObject", list);
    }

    private LocalDate day(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? today.plusDays(o.get(key).getAsInt()) : null;
    }

    private static String stamp(LocalDate day, JsonObject d) {
        return day == null ? "" : day.atTime(LocalTime.parse(s(d, "Time"))).format(STAMP);
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int i(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2)
            o.add((String) keyValues[k], keyValues[k + 1] instanceof JsonElement e ? e : GSON.toJsonTree(keyValues[k + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.add(key, src.get(key));
        return o;
    }

    private static JsonArray array(Stream<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static JsonObject fail(String message) {
        return obj("status", false, "message", message);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        return map;
    }

    private static String shorten(String text) {
        String flat = text.replaceAll("\\s+", " ");
        return flat.length() <= 110 ? flat : flat.substring(0, 107) + "...";
    }

    /** The employee's photo, a tiny PNG of its PhotoColour in Base64, or null when it has none. */
    private static String photo(JsonObject employee) {
        return s(employee, "PhotoColour").isEmpty() ? null : Base64.getEncoder().encodeToString(png(s(employee, "PhotoColour"), 8, 8));
    }

    /** A one-colour RGB PNG. */
    private static byte[] png(String colour, int width, int height) {
        int rgb = Integer.parseInt(colour.substring(1), 16);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) pixels.writeBytes(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(pixels.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
