/*
 * Stand-in for the tracker server's storage (part of the tracker server stand-in, see
 * TrackerServerStub): everything the server knows, held in memory. The devices, products, plans and
 * limits come from the seed file (stubs/server/seed.json); accounts, sessions, bindings, safe areas,
 * messages, orders and uploads are made by the calls. Times in the seed are offsets before the
 * moment the server starts, so date-range queries always find data in the last days.
 */
package stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    /** Limits of the seed file. */
    static final class Limits {
        int maxDeviceNumber = 10;
        int maxSafeAreaNum = 10;
        int maxValidNum = 3;
        int emergencyMinutes = 10;
        int codesPerDay = 10;
    }

    static final class Firmware {
        String version;
        int code;
        String content;
    }

    /** A product (device type) with its capabilities and firmware releases. */
    static final class Product {
        long deviceTypeId;
        String typeName;
        String typeDesc;
        int sms;
        int light;
        long standardInterval;
        int sleepConfig;
        boolean supportWiFiConnect;
        int maxBindUsers = 5;
        List<Firmware> firmware = new ArrayList<>();

        Firmware latest() {
            Firmware best = null;
            for (Firmware f : firmware) if (best == null || f.code > best.code) best = f;
            return best;
        }

        Firmware byCode(int code) {
            for (Firmware f : firmware) if (f.code == code) return f;
            return null;
        }
    }

    static final class Plan {
        long planId;
        String body;
        String subject;
        String money;
    }

    static final class Wifi {
        String bssid;
        String name;
        String nickName = "";
        String password = "";
        int needPw;
    }

    static final class Point {
        long time;
        double lat;
        double lng;
        long stay;
    }

    /** One day of a device's activity; time is a moment inside that day. */
    static final class DayStat {
        long time;
        long steps;
        double distance;
        long duration;
        double energy;
        long operatorTraffic;
        long wifiTraffic;
    }

    static final class Area {
        long id;
        long deviceId;
        String name;
        String address;
        double latitude;
        double longitude;
        int radius;
        int enable;
        long createTime;
    }

    static final class Device {
        // from the seed
        long deviceId;
        String deviceNo;
        String qrCode;
        long deviceTypeId;
        int firmwareCode;
        int devicePower;
        /** Days of paid service left at start; negative = expired that many days ago. */
        double serviceDays;
        String wearerName = "";
        double weight;
        /** [hoursAgo, latitude, longitude, staySeconds] */
        double[][] track = new double[0][];
        /** [daysAgo, steps, distance m, duration s, energy kcal, operator bytes, wifi bytes] */
        double[][] days = new double[0][];
        List<Wifi> wifi = new ArrayList<>();

        // made at start and by the calls
        transient Product product;
        transient long serviceUntil;
        transient long wearerId;
        transient String wearerIcon = "";
        /** When the device was first used: its seeded history's start, else its first bind. */
        transient long activeTime;
        /** Bound at least once since the server started (a device never bound is new). */
        transient boolean everBound;
        transient long masterId;
        /** bound account id -> bind time, the master first */
        transient Map<Long, Long> binds = new LinkedHashMap<>();
        transient int lightState;
        transient int connectState = 1;
        transient long emergencyUntil;
        transient int led = 1;
        transient long interval;
        transient boolean autoSleep;
        transient int msgAlert = 1;
        transient Wifi currentWifi;
        transient List<Point> points = new ArrayList<>();
        transient List<DayStat> stats = new ArrayList<>();
        transient List<Area> areas = new ArrayList<>();

        Point lastPoint() {
            return points.isEmpty() ? null : points.get(points.size() - 1);
        }
    }

    static final class Account {
        long id;
        String phone = "";
        String email = "";
        String userName = "";
        String password = "";
        long birthday = Long.MIN_VALUE;
        int sex;
        String icon = "";
        long createTime;
        boolean agreed;
        boolean everBound;
        boolean deleted;
        String renewTicket;
        String pushDeviceId = "";
        /** The WeChat identity bound to the account, or null. */
        String unionId;
    }

    /** A WeChat user as WeChat's own server describes the one who authorized the app. */
    static final class WxUser {
        String unionId;
        String nickName;
        String headimg = "";
    }

    static final class Session {
        String accessToken;
        String refreshToken;
        long accountId;
        String appDeviceNo;
        long expires;
    }

    static final class Code {
        String code;
        long issued;
        int issuedToday;
        long day;
    }

    static final class Notice {
        String msgId;
        long userId;
        long deviceId;
        String deviceNo;
        int noticeType;
        String title;
        String content;
        long createTime;
        int readState;
    }

    static final class Apply {
        long requestId;
        long deviceId;
        long applicantId;
        long createTime;
    }

    static final class Order {
        String orderNo;
        long accountId;
        long deviceId;
        long planId;
        String money;
        int payType;
        long createTime;
        /** Never set by the stand-in: it takes no payment. */
        boolean paid;
    }

    /** The seed file's shape. */
    static final class Seed {
        Limits limits = new Limits();
        List<Product> products = new ArrayList<>();
        List<Plan> plans = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
    }

    final long startTime = System.currentTimeMillis();
    final Limits limits;
    final Map<Long, Product> products = new HashMap<>();
    final List<Plan> plans;
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** access tokens no longer valid -> the code their use gets (10020 signed in elsewhere, 20019 ended) */
    final Map<String, Integer> endedTokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    /** WeChat authorization codes (each good for one login) and the WeChat users they stand for. */
    final Map<String, WxUser> wxCodes = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> noticeKeys = new HashSet<>();
    final List<Apply> applies = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Long, Deque<Map<String, Object>>> pushQueues = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> statCounts = new LinkedHashMap<>();
    long nextAccountId = 10001;
    long nextId = 1;

    State(Seed seed) {
        limits = seed.limits;
        plans = seed.plans;
        for (Product p : seed.products) products.put(p.deviceTypeId, p);
        long wearerId = 50001;
        for (Device d : seed.devices) {
            d.product = products.get(d.deviceTypeId);
            d.serviceUntil = startTime + (long) (d.serviceDays * DAY);
            d.wearerId = d.wearerName.isEmpty() ? 0 : wearerId++;
            d.interval = d.product.standardInterval;
            d.autoSleep = d.product.sleepConfig == 1;
            for (double[] t : d.track) {
                Point p = new Point();
                p.time = startTime - (long) (t[0] * HOUR);
                p.lat = t[1];
                p.lng = t[2];
                p.stay = (long) t[3];
                d.points.add(p);
            }
            d.points.sort((a, b) -> Long.compare(a.time, b.time));
            for (double[] s : d.days) {
                DayStat st = new DayStat();
                st.time = startTime - (long) s[0] * DAY;
                st.steps = (long) s[1];
                st.distance = s[2];
                st.duration = (long) s[3];
                st.energy = s[4];
                st.operatorTraffic = (long) s[5];
                st.wifiTraffic = (long) s[6];
                d.stats.add(st);
            }
            for (Point p : d.points) d.activeTime = d.activeTime == 0 ? p.time : Math.min(d.activeTime, p.time);
            for (DayStat st : d.stats) d.activeTime = d.activeTime == 0 ? st.time : Math.min(d.activeTime, st.time);
            devices.put(d.deviceId, d);
        }
    }

    /** Reads the seed from the given path, else stubs/server/seed.json, else the class path. */
    static State load(String path) throws IOException {
        Path file = Path.of(path != null ? path : "stubs/server/seed.json");
        Reader reader;
        if (Files.exists(file)) {
            reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
        } else if (path == null && State.class.getResourceAsStream("/seed.json") != null) {
            InputStream in = State.class.getResourceAsStream("/seed.json");
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        } else {
            throw new IOException("seed file not found: " + file.toAbsolutePath());
        }
        try (Reader r = reader) {
            return new State(new Gson().fromJson(r, Seed.class));
        }
    }

    long newId() {
        return nextId++;
    }

    Account accountByUnionId(String unionId) {
        for (Account a : accounts.values()) {
            if (unionId != null && unionId.equals(a.unionId) && !a.deleted) return a;
        }
        return null;
    }

    Account accountByLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (login.equals(a.phone) || login.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** A device by its number or the text of its QR code. */
    Device deviceByCode(String code) {
        if (code == null) return null;
        for (Device d : devices.values()) {
            if (code.equals(d.deviceNo) || code.equals(d.qrCode)) return d;
        }
        return null;
    }

    /** Queues a push message (CPushMessage fields) for an account; the push stand-in fetches it. */
    void push(long accountId, String title, Map<String, Object> message, Gson gson) {
        Deque<Map<String, Object>> q = pushQueues.computeIfAbsent(accountId, k -> new ArrayDeque<>());
        if (q.size() >= 100) q.removeFirst();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", "m" + newId());
        m.put("title", title);
        m.put("content", gson.toJson(message));
        q.addLast(m);
    }
}
