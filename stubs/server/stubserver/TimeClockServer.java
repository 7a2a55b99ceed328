// Stand-in for the app's server (Constants.Http), which can't be had here: a small working
// server on the JDK's HTTP server and Gson. Its state is kept in memory, seeded from a data file
// (companies and known employees, see data.json); its routes under /api/ take what the callers
// in network/, services/, Flows/, ClockPuncher and SlackAPI send, and answer from that state.
// Under /avatar/ it also stands in for the picture service that MapsActivity asks (identicons).
// Run: java -cp <classes and gson> stubserver.TimeClockServer <port> <data file>
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TimeClockServer {

    private static class Employee {
        String name;
        String email;
        String pinCode;
        String token = UUID.randomUUID().toString();
        Date start;
        boolean sendPush = true;
        boolean sendEmail;
        String pushToken;
    }

    private static class Punch {
        String id;
        Employee employee;
        Date time;
        String action;
        String note;
    }

    private static class AbsentDay {
        String id;
        Employee employee;
        Date day;
        String reason;
        String note;
    }

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final List<Employee> employees = new ArrayList<>();
    private final List<Punch> punches = new ArrayList<>();
    private final List<AbsentDay> absentDays = new ArrayList<>();
    private final List<String> slackMessages = new ArrayList<>();
    private int nextId = 1;
    private final HttpServer http;

    public TimeClockServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = gson.fromJson(reader, JsonObject.class);
            for (JsonElement company : data.getAsJsonArray("companies")) {
                companies.put(company.getAsJsonObject().get("pinCode").getAsString(), company.getAsJsonObject());
            }
            if (data.has("employees")) {
                for (JsonElement e : data.getAsJsonArray("employees")) {
                    JsonObject known = e.getAsJsonObject();
                    Employee employee = new Employee();
                    employee.name = known.get("name").getAsString();
                    employee.email = known.get("email").getAsString();
                    employee.pinCode = known.get("pinCode").getAsString();
                    employee.start = addDays(today(), -known.get("startDaysAgo").getAsInt());
                    employees.add(employee);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/avatar/", TimeClockServer::avatar);
    }

    public static TimeClockServer start(int port, File dataFile) throws IOException {
        TimeClockServer server = new TimeClockServer(port, dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Time clock stand-in server on http://127.0.0.1:" + args[0] + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String route = exchange.getRequestURI().getPath().substring("/api/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (contentType == null || !contentType.startsWith("application/json")) {
                params.putAll(parseForm(body));
            }
            synchronized (this) {
                reply = route(route, params, body, exchange.getRequestHeaders().getFirst("authorization"));
            }
        } catch (RuntimeException | ParseException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Answers /avatar/<md5 of an e-mail>?s=<size> as d=identicon asks: a PNG of size by size
     * pixels, a 5 by 5 pattern mirrored left to right whose cells and colour come from the hash.
     */
    private static void avatar(HttpExchange exchange) throws IOException {
        String hash = exchange.getRequestURI().getPath().substring("/avatar/".length());
        int size = Integer.parseInt(parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("s", "80"));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(Integer.parseInt(hash.substring(0, 6), 16)).darker());
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                if (Character.digit(hash.charAt(6 + row * 3 + col), 16) % 2 == 0) {
                    g.fillRect(col * size / 5, row * size / 5, size / 5 + 1, size / 5 + 1);
                    g.fillRect((4 - col) * size / 5, row * size / 5, size / 5 + 1, size / 5 + 1);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private Reply route(String route, Map<String, String> params, String body, String authorization) throws ParseException {
        switch (route) {
            case "get-company-info": {
                JsonObject company = companies.get(params.get("pinCode"));
                if (company == null) return error(404, "no company with this PIN");
                JsonObject info = new JsonObject();
                info.add("companyName", company.get("companyName"));
                info.add("pinCode", company.get("pinCode"));
                return json(info);
            }
            case "register":
                return register(params);
            default:
                break;
        }
        Employee employee = null;
        for (Employee e : employees) {
            if (authorization != null && authorization.equals("auth " + e.token)) employee = e;
        }
        if (employee == null) return error(401, "not signed in");

        switch (route) {
            case "report": {
                String action = params.get("action");
                if (!"enter".equals(action) && !"exit".equals(action)) return error(400, "unknown action");
                Date time = parseDateToString(params.get("registeredTime"));
                if (time.after(new Date())) return error(400, "a punch can't be in the future");
                return json(punchJson(addPunch(employee, time, action, params.get("note"))));
            }
            case "get-punches":
                return json(monthlySummary(employee, Integer.parseInt(params.get("month")), Integer.parseInt(params.get("year"))));
            case "get-loggedin-info":
                return json(userInfo(employee));
            case "unaccounted-days/report": {
                Date day = unaccountedDay(employee, params.get("dayId"));
                if (day == null) return error(404, "no such unaccounted day");
                return json(absentJson(addAbsentDay(employee, day, params.get("reason"), params.get("note"))));
            }
            case "unaccounted-days/report-as-hours": {
                Date day = unaccountedDay(employee, params.get("dayId"));
                if (day == null) return error(404, "no such unaccounted day");
                return workDay(employee, parseDateToString(params.get("inTime")), parseDateToString(params.get("outTime")), params.get("note"));
            }
            case "unaccounted-days/change-notify-settings":
                employee.sendPush = Boolean.parseBoolean(params.get("usePush"));
                employee.sendEmail = Boolean.parseBoolean(params.get("useEmail"));
                return json(settingsJson(employee));
            case "absent-days/create": {
                if (isEmpty(params.get("reason"))) return error(400, "a reason is needed");
                return json(absentJson(addAbsentDay(employee, startOfDay(parseIso(params.get("date"))), params.get("reason"), params.get("note"))));
            }
            case "absent-days/update": {
                AbsentDay absent = findAbsentDay(employee, params.get("absentDayId"));
                if (absent == null) return error(404, "no such absent day");
                absent.reason = params.get("reason");
                absent.note = params.get("note");
                return json(absentJson(absent));
            }
            case "absent-days/delete": {
                AbsentDay absent = findAbsentDay(employee, params.get("absentDayId"));
                if (absent == null) return error(404, "no such absent day");
                absentDays.remove(absent);
                return json(absentJson(absent));
            }
            case "punch/update": {
                Punch punch = findPunch(employee, params.get("punchId"));
                if (punch == null) return error(404, "no such punch");
                punch.time = parseIso(params.get("time"));
                return json(punchJson(punch));
            }
            case "punch/create-day":
                return workDay(employee, parseIso(params.get("punchInTime")), parseIso(params.get("punchOutTime")), params.get("note"));
            case "punch/delete-punches": {
                int deleted = 0;
                for (JsonElement id : gson.fromJson(body, JsonObject.class).getAsJsonArray("punches")) {
                    Punch punch = findPunch(employee, id.getAsString());
                    if (punch != null && punches.remove(punch)) deleted++;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("deleted", deleted);
                return json(answer);
            }
            case "export-to-csv":
                return new Reply(200, "text/csv", csv(employee, Integer.parseInt(params.get("month")), Integer.parseInt(params.get("year"))));
            case "register-employee-push": {
                employee.pushToken = params.get("pushToken");
                JsonObject answer = new JsonObject();
                answer.addProperty("pushToken", employee.pushToken);
                return json(answer);
            }
            case "report-to-slack": {
                slackMessages.add(params.get("text"));
                JsonObject answer = new JsonObject();
                answer.addProperty("kept", slackMessages.size());
                return json(answer);
            }
            default:
                return error(404, "no route " + route);
        }
    }

    /**
     * The company with the employee's token. A known e-mail of the company gets its employee back;
     * a new one starts today.
     */
    private Reply register(Map<String, String> params) {
        JsonObject company = companies.get(params.get("pinCode"));
        if (company == null) return error(404, "no company with this PIN");
        if (isEmpty(params.get("name")) || isEmpty(params.get("email"))) return error(400, "name and e-mail are needed");
        Employee employee = null;
        for (Employee e : employees) {
            if (e.pinCode.equals(params.get("pinCode")) && e.email.equalsIgnoreCase(params.get("email"))) employee = e;
        }
        if (employee == null) {
            employee = new Employee();
            employee.name = params.get("name");
            employee.email = params.get("email");
            employee.pinCode = params.get("pinCode");
            employee.start = today();
            employees.add(employee);
        }
        JsonObject answer = company.deepCopy();
        answer.addProperty("token", employee.token);
        return json(answer);
    }

    private Reply workDay(Employee employee, Date in, Date out, String note) {
        if (!out.after(in)) return error(400, "the exit must be after the enter");
        JsonArray answer = new JsonArray();
        answer.add(punchJson(addPunch(employee, in, "enter", note)));
        answer.add(punchJson(addPunch(employee, out, "exit", note)));
        return json(answer);
    }

    private Punch addPunch(Employee employee, Date time, String action, String note) {
        Punch punch = new Punch();
        punch.id = "p" + nextId++;
        punch.employee = employee;
        punch.time = time;
        punch.action = action;
        punch.note = note;
        punches.add(punch);
        return punch;
    }

    private AbsentDay addAbsentDay(Employee employee, Date day, String reason, String note) {
        AbsentDay absent = new AbsentDay();
        absent.id = "a" + nextId++;
        absent.employee = employee;
        absent.day = day;
        absent.reason = reason;
        absent.note = note;
        absentDays.add(absent);
        return absent;
    }

    private Punch findPunch(Employee employee, String id) {
        for (Punch p : punches) {
            if (p.employee == employee && p.id.equals(id)) return p;
        }
        return null;
    }

    private AbsentDay findAbsentDay(Employee employee, String id) {
        for (AbsentDay a : absentDays) {
            if (a.employee == employee && a.id.equals(id)) return a;
        }
        return null;
    }

    /**
     * The days of the month that have punches or an absent day, each with its punches, its first
     * enter, last exit and the hours of its enter-exit pairs.
     */
    private JsonObject monthlySummary(Employee employee, int month, int year) {
        Map<Date, List<Punch>> byDay = new TreeMap<>();
        Map<Date, AbsentDay> absentByDay = new HashMap<>();
        for (Punch p : sortedPunches(employee)) {
            Date day = startOfDay(p.time);
            if (inMonth(day, month, year)) byDay.computeIfAbsent(day, d -> new ArrayList<>()).add(p);
        }
        for (AbsentDay a : absentDays) {
            if (a.employee == employee && inMonth(a.day, month, year)) {
                absentByDay.put(a.day, a);
                byDay.computeIfAbsent(a.day, d -> new ArrayList<>());
            }
        }
        JsonObject byDate = new JsonObject();
        double total = 0;
        for (Map.Entry<Date, List<Punch>> entry : byDay.entrySet()) {
            JsonObject record = new JsonObject();
            record.addProperty("dateObject", iso(entry.getKey()));
            JsonArray entries = new JsonArray();
            Date enter = null;
            Date exit = null;
            Date open = null;
            double hours = 0;
            for (Punch p : entry.getValue()) {
                entries.add(punchJson(p));
                if (p.action.equals("enter")) {
                    if (enter == null) enter = p.time;
                    if (open == null) open = p.time;
                } else {
                    exit = p.time;
                    if (open != null) {
                        hours += (p.time.getTime() - open.getTime()) / 3600000.0;
                        open = null;
                    }
                }
            }
            hours = Math.round(hours * 100) / 100.0;
            total += hours;
            if (enter != null) record.addProperty("enterTime", iso(enter));
            if (exit != null) record.addProperty("exitTime", iso(exit));
            record.addProperty("hours", hours);
            record.add("entries", entries);
            AbsentDay absent = absentByDay.get(entry.getKey());
            if (absent != null) {
                record.addProperty("reason", absent.reason);
                record.addProperty("absentDayId", absent.id);
                record.addProperty("note", absent.note);
            }
            byDate.add(iso(entry.getKey()), record);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("totalHours", Math.round(total * 100) / 100.0);
        summary.add("byDateSummary", byDate);
        return summary;
    }

    private String csv(Employee employee, int month, int year) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        StringBuilder csv = new StringBuilder("date,enter,exit,hours,reason,note\n");
        JsonObject byDate = monthlySummary(employee, month, year).getAsJsonObject("byDateSummary");
        for (Map.Entry<String, JsonElement> entry : byDate.entrySet()) {
            JsonObject record = entry.getValue().getAsJsonObject();
            try {
                csv.append(day.format(parseIso(entry.getKey()))).append(',')
                        .append(record.has("enterTime") ? time.format(parseIso(record.get("enterTime").getAsString())) : "").append(',')
                        .append(record.has("exitTime") ? time.format(parseIso(record.get("exitTime").getAsString())) : "").append(',')
                        .append(record.get("hours").getAsDouble()).append(',')
                        .append(quote(record.get("reason"))).append(',')
                        .append(quote(record.get("note"))).append('\n');
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return csv.toString();
    }

    private static String quote(JsonElement value) {
        if (value == null || value.isJsonNull()) return "";
        return "\"" + value.getAsString().replace("\"", "\"\"") + "\"";
    }

    /**
     * The settings, the unaccounted days and, in the same object, the company's fields.
     */
    private JsonObject userInfo(Employee employee) {
        JsonObject info = companies.get(employee.pinCode).deepCopy();
        info.add("missingDaysSettings", settingsJson(employee));
        JsonArray days = new JsonArray();
        for (Date day : unaccountedDays(employee)) {
            JsonObject missing = new JsonObject();
            missing.addProperty("_id", dayId(day));
            missing.addProperty("day", iso(day));
            days.add(missing);
        }
        info.add("unaccountedDays", days);
        return info;
    }

    /**
     * The company's work days from the employee's start up to yesterday with neither a punch nor
     * an absent day. Week days count from 0, Sunday.
     */
    private List<Date> unaccountedDays(Employee employee) {
        List<Integer> workDays = new ArrayList<>();
        for (JsonElement d : companies.get(employee.pinCode).getAsJsonArray("weekWorkDays")) {
            workDays.add(d.getAsInt());
        }
        List<Date> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (Date day = employee.start; day.before(today()); day = addDays(day, 1)) {
            calendar.setTime(day);
            if (!workDays.contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) continue;
            boolean accounted = false;
            for (Punch p : punches) {
                if (p.employee == employee && startOfDay(p.time).equals(day)) accounted = true;
            }
            for (AbsentDay a : absentDays) {
                if (a.employee == employee && a.day.equals(day)) accounted = true;
            }
            if (!accounted) days.add(day);
        }
        return days;
    }

    private Date unaccountedDay(Employee employee, String id) {
        for (Date day : unaccountedDays(employee)) {
            if (dayId(day).equals(id)) return day;
        }
        return null;
    }

    private List<Punch> sortedPunches(Employee employee) {
        List<Punch> list = new ArrayList<>();
        for (Punch p : punches) {
            if (p.employee == employee) list.add(p);
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        return list;
    }

    private JsonObject settingsJson(Employee employee) {
        JsonObject settings = new JsonObject();
        settings.addProperty("sendPush", employee.sendPush);
        settings.addProperty("sendEmail", employee.sendEmail);
        return settings;
    }

    private JsonObject punchJson(Punch punch) {
        JsonObject json = new JsonObject();
        json.addProperty("id", punch.id);
        json.addProperty("date", iso(punch.time));
        json.addProperty("action", punch.action);
        json.addProperty("note", punch.note);
        return json;
    }

    private JsonObject absentJson(AbsentDay absent) {
        JsonObject json = new JsonObject();
        json.addProperty("absentDayId", absent.id);
        json.addProperty("dateObject", iso(absent.day));
        json.addProperty("reason", absent.reason);
        json.addProperty("note", absent.note);
        return json;
    }

    private Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(text)) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean inMonth(Date day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        return calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year;
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date today() {
        return startOfDay(new Date());
    }

    private static Date addDays(Date day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static String dayId(Date day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String iso(Date date) {
        return isoFormat().format(date);
    }

    private static Date parseIso(String text) throws ParseException {
        return isoFormat().parse(text);
    }

    /**
     * Reads the text of Date.toString(), such as "Tue Mar 05 09:00:00 UTC 2024".
     */
    private static Date parseDateToString(String text) throws ParseException {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
    }
}
