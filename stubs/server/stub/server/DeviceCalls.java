/*
 * Stand-in for the tracker server's device side (part of the tracker server stand-in, see
 * TrackerServerStub): binding, bind requests, assist users and transfer; device list, settings,
 * light, power, emergency mode; statistics and tracks filtered from the seeded history; safe areas;
 * saved Wi-Fi; device commands, whose device reply is queued as a push; messages; plans and orders
 * (no payment is ever taken, so an order stays unpaid).
 * Statistics: type 1 asks for the 7 days up to selectDate, type 2 for the 30 days (steps: the 7 days
 * around selectDate, ending today at the latest, and selectDate's month); traffic type 1
 * gives the days of selectDate's month, type 2 the months of its year. Days are cut in the
 * request's offset (minutes east of UTC; 480 when absent).
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.server.State.Account;
import stub.server.State.Apply;
import stub.server.State.Area;
import stub.server.State.DayStat;
import stub.server.State.Device;
import stub.server.State.Firmware;
import stub.server.State.Notice;
import stub.server.State.Order;
import stub.server.State.Plan;
import stub.server.State.Point;
import stub.server.State.Wifi;
import stub.server.TrackerServerStub.Fail;
import stub.server.TrackerServerStub.Req;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stub.server.TrackerServerStub.obj;

final class DeviceCalls {
    static final int BIND_REQUEST = 1, BIND_AGREED = 3, BIND_REFUSED = 4, UNBOUND = 5, TRANSFERRED = 6,
            CHARGE_DUE = 7, CHARGE_EXPIRED = 8;

    private final TrackerServerStub server;
    private final State state;

    DeviceCalls(TrackerServerStub server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        // binding
        server.route("POST device/bind/state", false, this::bindState);
        server.route("POST device/bind", true, this::bind);
        server.route("POST device/apply/bind", true, this::applyBind);
        server.route("POST device/bound/operation", true, this::answerApply);
        server.route("POST device/unbind", true, this::unbind);
        server.route("POST device/unbind/assistAccount", true, r -> {
            Device d = master(r, r.lng("deviceId"));
            long assist = r.lng("assistAccountId");
            if (assist == r.account.id || d.binds.remove(assist) == null) throw new Fail(20055, "该账号未绑定此设备");
            notice(assist, d, UNBOUND, "设备已解绑", "设备主人已将你从设备 " + d.deviceNo + " 解绑");
            return "ok";
        });
        server.route("POST device/bindaccount", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            List<Object> out = new ArrayList<>();
            d.binds.forEach((id, time) -> {
                if (id != r.account.id) {
                    out.add(obj("accountId", id, "accountName", state.accounts.get(id).userName, "bindTime", time,
                            "deviceId", d.deviceId, "wearerName", d.wearerName));
                }
            });
            return out;
        });
        server.route("POST device/device", true, this::transfer);
        server.route("POST device/getDeviceInfo", true, r -> {
            chargeNotices(r.account);
            List<Object> out = new ArrayList<>();
            for (Device d : state.devices.values()) if (d.binds.containsKey(r.account.id)) out.add(device(d, r.account.id));
            return out;
        });
        // control
        server.route("POST device/light", true, r -> {
            Device d = controllable(r, r.lng("deviceId"));
            if (d.product.light != 1) throw new Fail(30110, "该设备没有灯");
            d.lightState = r.integer("lightState") == 1 ? 1 : 0;
            return "ok";
        });
        server.route("POST device/powersupply/state", true, r -> {
            Device d = controllable(r, r.lng("deviceId"));
            int s = r.integer("state");
            if (s != 1 && s != 2) throw new Fail(30108, "未知的电源操作");
            if (s == 1) {
                d.connectState = 0;
                d.emergencyUntil = 0;
            }
            return "ok";
        });
        server.route("POST device/emergencyMode", true, r -> {
            Device d = controllable(r, r.lng("deviceId"));
            d.emergencyUntil = System.currentTimeMillis() + state.limits.emergencyMinutes * State.MINUTE;
            return d.emergencyUntil - System.currentTimeMillis();
        });
        server.route("POST device/emergencyMode/status", true, r ->
                Math.max(0L, bound(r, r.lng("deviceId")).emergencyUntil - System.currentTimeMillis()));
        server.route("POST device/getDeviceFwInfo", true, this::firmwareInfo);
        server.route("POST device/cmd", true, this::command);
        server.route("POST device/state/get", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            return obj("led", d.led, "interval", d.interval, "autoSleep", d.autoSleep, "msgAlert", d.msgAlert);
        });
        server.route("POST device/state/set", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            JsonObject s = r.body.getAsJsonObject("state");
            if (s == null || !s.has("interval") || s.get("interval").getAsLong() <= 0) throw new Fail(30108, "上传间隔无效");
            d.led = s.has("led") ? s.get("led").getAsInt() : d.led;
            d.interval = s.get("interval").getAsLong();
            d.autoSleep = s.has("autoSleep") ? s.get("autoSleep").getAsBoolean() : d.autoSleep;
            d.msgAlert = s.has("msgAlert") ? s.get("msgAlert").getAsInt() : d.msgAlert;
            return "ok";
        });
        server.route("POST device/config/get", true, r -> {
            State.Product p = bound(r, r.lng("deviceId")).product;
            return obj("deviceTypeId", p.deviceTypeId, "typeName", p.typeName, "typeDesc", p.typeDesc, "sms", p.sms,
                    "light", p.light, "standardInterval", p.standardInterval, "sleepConfig", p.sleepConfig,
                    "supportWiFiConnect", p.supportWiFiConnect);
        });
        server.route("POST device/vipTime", true, r ->
                Math.max(0L, bound(r, r.lng("deviceId")).serviceUntil - System.currentTimeMillis()));
        server.route("POST device/clear", true, r -> {
            Device d = master(r, r.lng("deviceId"));
            d.points.clear();
            d.stats.clear();
            return "ok";
        });
        server.route("POST pet/info/update", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            String name = r.str("wearerName");
            if (name == null || name.isBlank() || r.dbl("weight") < 0) throw new Fail(30108, "宠物名称或体重无效");
            d.wearerName = name;
            d.weight = r.dbl("weight");
            return obj("accountId", r.account.id, "deviceId", d.deviceId, "wearerId", wearerId(d));
        });
        server.route("POST peticon/upload", true, r -> {
            if (r.file == null || !r.parts.containsKey("json")) throw new Fail(30800, "缺少图片文件");
            long id = com.google.gson.JsonParser.parseString(r.parts.get("json")).getAsJsonObject().get("id").getAsLong();
            Device d = null;
            for (Device x : state.devices.values()) if (x.deviceId == id || (x.wearerId == id && id != 0)) d = x;
            if (d == null || !d.binds.containsKey(r.account.id)) throw new Fail(30104, "无权操作该设备");
            wearerId(d);
            d.wearerIcon = server.putFile("w" + d.deviceId + "-" + state.newId() + ".jpg", r.file);
            return d.wearerIcon;
        });
        // statistics and tracks
        server.route("POST device/exercise/currentData", true, r -> {
            Device d = boundNo(r, r.str("deviceNo"));
            DayStat s = dayOf(d, r.lng("currentDate"), offset(r));
            return obj("deviceNo", d.deviceNo, "energy", s == null ? 0 : s.energy,
                    "exerciseTime", s == null ? 0 : s.duration, "distance", s == null ? 0 : s.distance);
        });
        server.route("POST device/getsteps", true, r -> stats(r, stepRange(r), s -> obj("deviceNo", r.str("deviceNo"), "step", s.steps)));
        server.route("POST device/exercise/time", true, r -> stats(r, s -> obj("exerciseTime", s.duration)));
        server.route("POST device/exercise/energy", true, r -> stats(r, s -> obj("energy", s.energy)));
        server.route("POST device/exercise/distance", true, r -> stats(r, s -> obj("distance", s.distance)));
        server.route("POST device/gettrafficinfo", true, this::traffic);
        server.route("POST device/gethistoryroute", true, r -> {
            Device d = boundNo(r, r.str("deviceNo"));
            long start = dayStart(r.lng("selectDate"), offset(r));
            List<Object> out = new ArrayList<>();
            for (Point p : d.points) {
                if (p.time >= start && p.time < start + State.DAY) {
                    out.add(obj("latitude", p.lat, "longitude", p.lng, "date", p.time, "stayTime", p.stay));
                }
            }
            return out;
        });
        // safe areas
        server.route("GET device/safearea/maxValue", false, r ->
                obj("maxSafeAreaNum", state.limits.maxSafeAreaNum, "maxValidNum", state.limits.maxValidNum));
        server.route("POST device/safearea/get", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Area a : bound(r, r.lng("deviceId")).areas) out.add(area(a));
            return out;
        });
        server.route("POST device/safearea/add", true, this::addAreas);
        server.route("POST device/safearea/update", true, r -> {
            List<Object> out = new ArrayList<>();
            for (long id : r.longs("safeAreaIds")) {
                Area a = findArea(r, id);
                Device d = state.devices.get(a.deviceId);
                if (r.integer("enable") == 1 && a.enable != 1) checkOpenable(d);
                fillArea(a, r);
                out.add(area(a));
            }
            return out;
        });
        server.route("POST device/safearea/delete", true, r -> {
            Area a = findArea(r, r.lng("safeAreaId"));
            state.devices.get(a.deviceId).areas.remove(a);
            return "ok";
        });
        server.route("POST device/safearea/status", true, r -> {
            Area a = findArea(r, r.lng("safeAreaId"));
            if (r.integer("enable") == 1 && a.enable != 1) checkOpenable(state.devices.get(a.deviceId));
            a.enable = r.integer("enable") == 1 ? 1 : 0;
            return "ok";
        });
        server.route("POST device/master/dev/sfaeArea", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Device d : state.devices.values()) {
                if (d.masterId != r.account.id) continue;
                List<String> names = new ArrayList<>();
                for (Area a : d.areas) names.add(a.name);
                out.add(obj("deviceId", d.deviceId, "deviceNo", d.deviceNo, "areaLimit", state.limits.maxSafeAreaNum,
                        "areaNameList", names, "wearer", wearer(d)));
            }
            return out;
        });
        // saved Wi-Fi
        server.route("POST device/wifi/get", true, r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (long id : r.longs("deviceIds")) {
                List<Object> list = new ArrayList<>();
                for (Wifi w : bound(r, id).wifi) {
                    list.add(obj("bssid", w.bssid, "name", w.name, "nickName", w.nickName,
                            "password", TrackerServerStub.encodePassword(w.password), "needPw", w.needPw));
                }
                out.put(String.valueOf(id), list);
            }
            return out;
        });
        server.route("POST device/wifi/update", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            String bssid = r.str("bssid");
            if (bssid == null || bssid.isEmpty()) throw new Fail(30108, "缺少 Wi-Fi 标识");
            Wifi w = wifi(d, bssid);
            if (w == null) {
                w = new Wifi();
                w.bssid = bssid;
                d.wifi.add(w);
            }
            w.name = r.str("name") == null ? "" : r.str("name");
            w.nickName = r.str("nickName") == null ? "" : r.str("nickName");
            w.password = TrackerServerStub.decodePassword(r.str("password"));
            w.needPw = r.integer("needPw");
            return "ok";
        });
        server.route("POST device/wifi/delete", true, r -> {
            Device d = bound(r, r.lng("deviceId"));
            if (!d.wifi.remove(wifi(d, r.str("bssid")))) throw new Fail(30112, "没有这个 Wi-Fi");
            return "ok";
        });
        // messages
        server.route("POST message/state/get", true, r -> {
            chargeNotices(r.account);
            List<Object> out = new ArrayList<>();
            for (int i = state.notices.size() - 1; i >= 0; i--) {
                Notice n = state.notices.get(i);
                if (n.userId == r.account.id) out.add(noticeJson(n));
            }
            return out;
        });
        server.route("POST account/unread/notice", true, r -> {
            chargeNotices(r.account);
            int count = 0;
            for (Notice n : state.notices) if (n.userId == r.account.id && n.readState == 0) count++;
            return count;
        });
        server.route("POST message/state", true, r -> {
            JsonElement states = r.body.get("states");
            if (states == null || !states.isJsonArray()) throw new Fail(30108, "缺少消息状态");
            for (JsonElement e : states.getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                for (Notice n : state.notices) {
                    if (n.userId == r.account.id && n.msgId.equals(s.get("msgId").getAsString())) {
                        n.readState = s.has("readState") ? s.get("readState").getAsInt() : 1;
                    }
                }
            }
            return "ok";
        });
        server.route("POST message/boundrequest/get", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Apply a : state.applies) {
                Device d = state.devices.get(a.deviceId);
                if (d.masterId == r.account.id) {
                    out.add(obj("requestId", a.requestId, "deviceName", deviceName(d),
                            "userName", state.accounts.get(a.applicantId).userName));
                }
            }
            return out;
        });
        // plans and orders
        server.route("POST pay/mode", false, r -> {
            List<Object> out = new ArrayList<>();
            for (Plan p : state.plans) out.add(obj("planId", p.planId, "body", p.body, "subject", p.subject, "money", p.money));
            return out;
        });
        server.route("POST pay/order", true, this::order);
        server.route("POST pay/confirm", true, r -> {
            Order o = state.orders.get(r.str("orderNo"));
            if (o == null || o.accountId != r.account.id) throw new Fail(30109, "订单不存在");
            return o.paid ? 1 : 0;
        });
        server.route("POST pay/record", true, r -> {
            List<Order> paid = new ArrayList<>();
            for (Order o : state.orders.values()) if (o.accountId == r.account.id && o.paid) paid.add(0, o);
            List<Object> infos = new ArrayList<>();
            int from = Math.max(0, r.integer("index")), size = r.integer("size") > 0 ? r.integer("size") : 20;
            for (int i = from; i < Math.min(paid.size(), from + size); i++) infos.add(orderJson(paid.get(i)));
            return obj("infos", infos, "totalCount", paid.size());
        });
    }

    // ---- devices and access

    private Device device(long deviceId) {
        Device d = state.devices.get(deviceId);
        if (d == null) throw new Fail(30101, "设备不存在");
        return d;
    }

    private Device bound(Req r, long deviceId) {
        Device d = device(deviceId);
        if (!d.binds.containsKey(r.account.id)) throw new Fail(30104, "无权操作该设备");
        return d;
    }

    private Device boundNo(Req r, String deviceNo) {
        Device d = state.deviceByCode(deviceNo);
        if (d == null) throw new Fail(30101, "设备不存在");
        return bound(r, d.deviceId);
    }

    private Device master(Req r, long deviceId) {
        Device d = bound(r, deviceId);
        if (d.masterId != r.account.id) throw new Fail(30104, "只有设备主人可以操作");
        return d;
    }

    /** A bound device that can take a command: online and with paid service left. */
    private Device controllable(Req r, long deviceId) {
        Device d = bound(r, deviceId);
        if (d.serviceUntil < System.currentTimeMillis()) throw new Fail(30111, "设备服务已到期，请续费");
        if (d.connectState != 1) throw new Fail(30105, "设备不在线");
        return d;
    }

    private long wearerId(Device d) {
        if (d.wearerId == 0) d.wearerId = 60000 + state.newId();
        return d.wearerId;
    }

    private Object wearer(Device d) {
        return d.wearerId == 0 ? null
                : obj("wearerId", d.wearerId, "wearerName", d.wearerName, "wearerIcon", d.wearerIcon, "weight", d.weight);
    }

    private static String deviceName(Device d) {
        return d.wearerName.isEmpty() ? d.product.typeName : d.wearerName;
    }

    private Map<String, Object> device(Device d, long accountId) {
        long now = System.currentTimeMillis();
        boolean arrears = d.serviceUntil < now;
        Point p = d.lastPoint();
        DayStat today = dayOf(d, now, 480);
        List<Object> open = new ArrayList<>();
        for (Area a : d.areas) if (a.enable == 1) open.add(area(a));
        Firmware fw = d.product.byCode(d.firmwareCode);
        return obj("deviceNo", d.deviceNo, "deviceId", d.deviceId, "deviceTypeId", d.deviceTypeId,
                "activeTime", d.activeTime, "boundTime", d.binds.get(accountId), "guardianship", d.masterId == accountId,
                "firmwareVersion", fw == null ? "" : fw.version, "devicePower", d.devicePower,
                "deviceState", arrears ? 1 : 1 | 16, "arrearsState", arrears ? 1 : 0,
                "beyondSafetyZone", beyond(d, p) ? 1 : 0, "connectState", d.connectState, "lightState", d.lightState,
                "stepCount", today == null ? 0 : today.steps, "energy", today == null ? 0 : today.energy,
                "exerciseTime", today == null ? 0 : today.duration, "openSafeAreaList", open,
                "currentWifi", d.currentWifi == null ? null : obj("identification", d.currentWifi.bssid,
                        "wifiName", d.currentWifi.name, "connected", 1),
                "currentPos", p == null ? null : obj("longitude", p.lng, "latitude", p.lat, "date", p.time),
                "wearer", wearer(d));
    }

    /** Outside every opened safe area (when there is one). */
    private static boolean beyond(Device d, Point p) {
        if (p == null) return false;
        boolean anyOpen = false;
        for (Area a : d.areas) {
            if (a.enable != 1) continue;
            anyOpen = true;
            if (distance(p.lat, p.lng, a.latitude, a.longitude) <= a.radius) return false;
        }
        return anyOpen;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    // ---- binding

    private Object bindState(Req r) {
        Device d = state.deviceByCode(r.str("qrCode"));
        if (d == null) throw new Fail(30101, "设备不存在");
        long accountId = r.lng("accountId");
        Account owner = state.accounts.get(d.masterId);
        return obj("productName", d.product.typeName, "deviceNo", d.deviceNo, "userName", owner == null ? null : owner.userName,
                "bindFull", d.binds.size() >= d.product.maxBindUsers ? 1 : 0,
                "currentAccountBind", d.binds.containsKey(accountId), "devNew", !d.everBound);
    }

    private Device bindable(Req r, String code) {
        Device d = state.deviceByCode(code);
        if (d == null) throw new Fail(30101, "设备不存在");
        if (d.binds.containsKey(r.account.id)) throw new Fail(30102, "你已绑定该设备");
        if (d.binds.size() >= d.product.maxBindUsers) throw new Fail(30103, "该设备绑定人数已满");
        int count = 0;
        for (Device x : state.devices.values()) if (x.binds.containsKey(r.account.id)) count++;
        if (count >= state.limits.maxDeviceNumber) throw new Fail(30106, "绑定设备数已达上限");
        return d;
    }

    private Object bind(Req r) {
        Device d = bindable(r, r.str("deviceNo"));
        if (d.masterId != 0) throw new Fail(30102, "设备已被其他账号绑定，请申请绑定");
        long now = System.currentTimeMillis();
        boolean first = !r.account.everBound;
        if (d.activeTime == 0) d.activeTime = now;
        d.everBound = true;
        d.masterId = r.account.id;
        d.binds.put(r.account.id, now);
        r.account.everBound = true;
        return obj("accountId", r.account.id, "deviceId", d.deviceId, "isMaster", 1, "firstBind", first ? 1 : 0);
    }

    private Object applyBind(Req r) {
        Device d = bindable(r, r.str("deviceNo"));
        if (d.masterId == 0) throw new Fail(30108, "设备未被绑定，可直接绑定");
        for (Apply a : state.applies) if (a.deviceId == d.deviceId && a.applicantId == r.account.id) return "ok";
        Apply a = new Apply();
        a.requestId = state.newId();
        a.deviceId = d.deviceId;
        a.applicantId = r.account.id;
        a.createTime = System.currentTimeMillis();
        state.applies.add(a);
        notice(d.masterId, d, BIND_REQUEST, "绑定申请", r.account.userName + " 申请绑定设备 " + deviceName(d));
        return "ok";
    }

    private Object answerApply(Req r) {
        Apply a = null;
        for (Apply x : state.applies) if (x.requestId == r.lng("requestId")) a = x;
        if (a == null) throw new Fail(30108, "申请不存在");
        Device d = master(r, a.deviceId);
        boolean agree = r.integer("agreeState") == 1;
        if (agree && d.binds.size() >= d.product.maxBindUsers) throw new Fail(30103, "该设备绑定人数已满");
        state.applies.remove(a);
        Account applicant = state.accounts.get(a.applicantId);
        if (agree) {
            d.binds.put(applicant.id, System.currentTimeMillis());
            applicant.everBound = true;
            notice(applicant.id, d, BIND_AGREED, "绑定申请已通过", "你已成功绑定设备 " + deviceName(d));
        } else {
            notice(applicant.id, d, BIND_REFUSED, "绑定申请被拒绝", "设备主人拒绝了你绑定设备 " + deviceName(d) + " 的申请");
        }
        return "ok";
    }

    private Object unbind(Req r) {
        Device d = bound(r, r.lng("deviceId"));
        if (d.masterId == r.account.id) {
            for (long id : d.binds.keySet()) {
                if (id != r.account.id) notice(id, d, UNBOUND, "设备已解绑", "设备主人已解绑设备 " + d.deviceNo);
            }
            d.binds.clear();
            d.masterId = 0;
            d.areas.clear();
            d.emergencyUntil = 0;
            state.applies.removeIf(a -> a.deviceId == d.deviceId);
        } else {
            d.binds.remove(r.account.id);
        }
        return "ok";
    }

    private Object transfer(Req r) {
        Device d = master(r, r.lng("deviceId"));
        long to = r.lng("toAccountId");
        if (to == r.account.id || !d.binds.containsKey(to)) throw new Fail(20055, "只能转让给已绑定该设备的账号");
        d.masterId = to;
        Map<Long, Long> reordered = new LinkedHashMap<>();
        reordered.put(to, d.binds.get(to));
        reordered.putAll(d.binds);
        d.binds = reordered;
        notice(to, d, TRANSFERRED, "设备转让", r.account.userName + " 已将设备 " + deviceName(d) + " 转让给你");
        return "ok";
    }

    // ---- commands: the device's reply is queued at once as a push FeedBack (type 6)

    private Object command(Req r) {
        Device d = controllable(r, r.lng("deviceId"));
        JsonObject data = r.body.getAsJsonObject("data");
        if (data == null) throw new Fail(30108, "缺少指令数据");
        int type = r.integer("type");
        boolean ok;
        int errorCode = 0;
        String reason = null, subject;
        if (type == 2) {
            if (!d.product.supportWiFiConnect) throw new Fail(30110, "该设备不支持连接 Wi-Fi");
            subject = data.has("identification") ? data.get("identification").getAsString() : "";
            // The device's answer to a Wi-Fi connect is decided here from the identifier and the
            // key length alone, since no device actually tries to join the network. A wrong key of
            // valid length still reports success, and the current Wi-Fi is set at once.
            String pw = data.has("password") && !data.get("password").isJsonNull() ? wifiPassword(data.get("password").getAsString()) : "";
            // WPA keys are 8-63 characters; an open network takes none
            ok = !subject.isEmpty() && (pw.isEmpty() || (pw.length() >= 8 && pw.length() <= 63));
            if (ok) {
                Wifi saved = wifi(d, subject);
                d.currentWifi = new Wifi();
                d.currentWifi.bssid = subject;
                d.currentWifi.name = saved == null ? "" : saved.name;
                d.currentWifi.password = pw;
            } else {
                errorCode = 2001;
                reason = "Wi-Fi 密码错误";
            }
        } else if (type == 4) {
            subject = data.has("firmwareVersion") ? data.get("firmwareVersion").getAsString() : "";
            Firmware target = null;
            for (Firmware f : d.product.firmware) if (f.version.equals(subject)) target = f;
            // Success sets firmwareCode straight to the target's code. Nothing is downloaded or
            // flashed, so the device shows the new version as soon as this request returns.
            ok = target != null && target.code > d.firmwareCode;
            if (ok) d.firmwareCode = target.code;
            else reason = "固件版本无效";
        } else {
            throw new Fail(30108, "不支持的指令类型");
        }
        state.push(r.account.id, "设备指令反馈", obj("type", 6, "from", 1, "deviceId", d.deviceId, "deviceNo", d.deviceNo,
                "createTime", System.currentTimeMillis(), "cmdType", type, "cmdState", ok ? 0 : 1, "data", subject,
                "reason", reason, "errorCode", errorCode), server.gson);
        return "cmd-" + state.newId();
    }

    /** The command's Wi-Fi password, plain or in the CryptoHelper form. */
    private static String wifiPassword(String text) {
        try {
            return TrackerServerStub.decodePassword(text);
        } catch (Fail notEncoded) {
            return text;
        }
    }

    private Object firmwareInfo(Req r) {
        List<Object> out = new ArrayList<>();
        for (Device d : state.devices.values()) {
            if (!d.binds.containsKey(r.account.id)) continue;
            Firmware now = d.product.byCode(d.firmwareCode), latest = d.product.latest();
            String file = "fw-" + d.deviceTypeId + "-" + latest.version + ".bin";
            String url = state.files.containsKey(file) ? server.baseUrl() + "/stub/file/" + file
                    : server.putFile(file, ("stand-in firmware " + latest.version).getBytes(StandardCharsets.UTF_8));
            out.add(obj("deviceId", d.deviceId, "deviceNo", d.deviceNo, "wearerIcon", d.wearerIcon, "wearerName", d.wearerName,
                    "nowVersion", now == null ? "" : now.version, "nowVersionCode", d.firmwareCode,
                    "latestVersion", latest.version, "latestVersionCode", latest.code, "updateContent", latest.content,
                    "latestVersionUrl", url));
        }
        return out;
    }

    private Wifi wifi(Device d, String bssid) {
        for (Wifi w : d.wifi) if (w.bssid.equals(bssid)) return w;
        return null;
    }

    // ---- statistics

    private static int offset(Req r) {
        return r.body.has("offset") ? r.integer("offset") : 480;
    }

    private static long dayStart(long time, int offset) {
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(offset * 60);
        return LocalDate.ofInstant(Instant.ofEpochMilli(time), zone).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static DayStat dayOf(Device d, long time, int offset) {
        long start = dayStart(time, offset);
        for (DayStat s : d.stats) if (s.time >= start && s.time < start + State.DAY) return s;
        return null;
    }

    private Object stats(Req r, java.util.function.Function<DayStat, Map<String, Object>> item) {
        long end = dayStart(r.lng("selectDate"), offset(r)) + State.DAY;
        return stats(r, new long[]{end - (r.integer("type") == 2 ? 30 : 7) * State.DAY, end}, item);
    }

    /** The step screen's periods: the 7 days around selectDate ending today at the latest, or its month. */
    private static long[] stepRange(Req r) {
        int offset = offset(r);
        long select = dayStart(r.lng("selectDate"), offset);
        if (r.integer("type") == 2) {
            ZoneOffset zone = ZoneOffset.ofTotalSeconds(offset * 60);
            LocalDate first = LocalDate.ofInstant(Instant.ofEpochMilli(select), zone).withDayOfMonth(1);
            return new long[]{first.atStartOfDay(zone).toInstant().toEpochMilli(),
                    first.plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli()};
        }
        long end = Math.min(select + 4 * State.DAY, dayStart(System.currentTimeMillis(), offset) + State.DAY);
        return new long[]{end - 7 * State.DAY, end};
    }

    private Object stats(Req r, long[] range, java.util.function.Function<DayStat, Map<String, Object>> item) {
        Device d = boundNo(r, r.str("deviceNo"));
        int offset = offset(r);
        List<Object> out = new ArrayList<>();
        for (DayStat s : sorted(d)) {
            if (s.time >= range[0] && s.time < range[1]) {
                Map<String, Object> m = item.apply(s);
                m.put("date", dayStart(s.time, offset));
                out.add(m);
            }
        }
        return out;
    }

    private static List<DayStat> sorted(Device d) {
        List<DayStat> list = new ArrayList<>(d.stats);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    private Object traffic(Req r) {
        Device d = boundNo(r, r.str("deviceNo"));
        int offset = offset(r);
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(offset * 60);
        long select = r.lng("selectDate");
        List<Object> out = new ArrayList<>();
        if (r.integer("type") == 2) {
            int year = LocalDate.ofInstant(Instant.ofEpochMilli(select), zone).getYear();
            TreeMap<YearMonth, long[]> months = new TreeMap<>();
            for (DayStat s : d.stats) {
                YearMonth m = YearMonth.from(LocalDate.ofInstant(Instant.ofEpochMilli(s.time), zone));
                if (m.getYear() != year) continue;
                long[] sum = months.computeIfAbsent(m, k -> new long[2]);
                sum[0] += s.operatorTraffic;
                sum[1] += s.wifiTraffic;
            }
            months.forEach((m, sum) -> out.add(obj("deviceNo", d.deviceNo, "operatorTraffic", sum[0], "wifiTraffic", sum[1],
                    "date", m.atDay(1).atStartOfDay(zone).toInstant().toEpochMilli())));
        } else {
            YearMonth month = YearMonth.from(LocalDate.ofInstant(Instant.ofEpochMilli(select), zone));
            for (DayStat s : sorted(d)) {
                if (YearMonth.from(LocalDate.ofInstant(Instant.ofEpochMilli(s.time), zone)).equals(month)) {
                    out.add(obj("deviceNo", d.deviceNo, "operatorTraffic", s.operatorTraffic, "wifiTraffic", s.wifiTraffic,
                            "date", dayStart(s.time, offset)));
                }
            }
        }
        return out;
    }

    // ---- safe areas

    private static Map<String, Object> area(Area a) {
        return obj("deviceId", a.deviceId, "safeAreaId", a.id, "name", a.name, "address", a.address, "latitude", a.latitude,
                "longitude", a.longitude, "radius", a.radius, "enable", a.enable, "createTime", a.createTime);
    }

    private void checkOpenable(Device d) {
        int open = 0;
        for (Area a : d.areas) if (a.enable == 1) open++;
        if (open >= state.limits.maxValidNum) throw new Fail(30107, "开启的安全区域已达上限");
    }

    private static void fillArea(Area a, Req r) {
        if (r.integer("radius") <= 0) throw new Fail(30108, "安全区域半径无效");
        a.name = r.str("name") == null ? "" : r.str("name");
        a.address = r.str("address") == null ? "" : r.str("address");
        a.latitude = r.dbl("latitude");
        a.longitude = r.dbl("longitude");
        a.radius = r.integer("radius");
        a.enable = r.integer("enable") == 1 ? 1 : 0;
    }

    private Object addAreas(Req r) {
        List<Long> ids = r.longs("deviceIds");
        if (ids.isEmpty()) throw new Fail(30108, "缺少设备");
        List<Device> targets = new ArrayList<>();
        for (long id : ids) {
            Device d = bound(r, id);
            if (d.areas.size() >= state.limits.maxSafeAreaNum) throw new Fail(30107, "安全区域数量已达上限");
            if (r.integer("enable") == 1) checkOpenable(d);
            targets.add(d);
        }
        List<Object> out = new ArrayList<>();
        for (Device d : targets) {
            Area a = new Area();
            fillArea(a, r);
            a.id = state.newId();
            a.deviceId = d.deviceId;
            a.createTime = System.currentTimeMillis();
            d.areas.add(a);
            out.add(area(a));
        }
        return out;
    }

    private Area findArea(Req r, long id) {
        for (Device d : state.devices.values()) {
            for (Area a : d.areas) {
                if (a.id == id) {
                    bound(r, d.deviceId);
                    return a;
                }
            }
        }
        throw new Fail(30108, "安全区域不存在");
    }

    // ---- messages

    private void notice(long userId, Device d, int type, String title, String content) {
        Notice n = new Notice();
        n.msgId = "n" + state.newId();
        n.userId = userId;
        n.deviceId = d.deviceId;
        n.deviceNo = d.deviceNo;
        n.noticeType = type;
        n.title = title;
        n.content = content;
        n.createTime = System.currentTimeMillis();
        state.notices.add(n);
        state.push(userId, title, noticeJson(n), server.gson);
    }

    private static Map<String, Object> noticeJson(Notice n) {
        return obj("type", 0, "from", 0, "deviceId", n.deviceId, "createTime", n.createTime, "deviceNo", n.deviceNo,
                "userId", n.userId, "noticeType", n.noticeType, "readState", n.readState, "msgId", n.msgId,
                "title", n.title, "content", n.content);
    }

    /** One notice per device and service end: when it is less than 7 days away, and when it has passed. */
    private void chargeNotices(Account a) {
        long now = System.currentTimeMillis();
        for (Device d : state.devices.values()) {
            if (d.masterId != a.id) continue;
            int type = d.serviceUntil < now ? CHARGE_EXPIRED : d.serviceUntil - now < 7 * State.DAY ? CHARGE_DUE : 0;
            if (type != 0 && state.noticeKeys.add(a.id + "|" + d.deviceId + "|" + type + "|" + d.serviceUntil)) {
                String day = DateTimeFormatter.ISO_LOCAL_DATE.format(Instant.ofEpochMilli(d.serviceUntil).atOffset(ZoneOffset.ofHours(8)));
                notice(a.id, d, type, type == CHARGE_DUE ? "服务即将到期" : "服务已到期",
                        "设备 " + deviceName(d) + " 的定位服务" + (type == CHARGE_DUE ? "将于 " : "已于 ") + day + " 到期，请及时续费");
            }
        }
    }

    // ---- orders

    private Object order(Req r) {
        Device d = bound(r, r.lng("deviceId"));
        Plan plan = null;
        for (Plan p : state.plans) if (p.planId == r.lng("planId")) plan = p;
        if (plan == null) throw new Fail(30108, "套餐不存在");
        int payType = r.integer("payType");
        if (payType != 1 && payType != 2) throw new Fail(30108, "不支持的支付方式");
        try {
            if (new BigDecimal(r.str("totalFee")).compareTo(new BigDecimal(plan.money)) != 0) throw new Fail(30108, "金额与套餐不符");
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fail(30108, "金额无效");
        }
        Order o = new Order();
        o.createTime = System.currentTimeMillis();
        o.orderNo = "TK" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(o.createTime).atOffset(ZoneOffset.ofHours(8)))
                + state.newId();
        o.accountId = r.account.id;
        o.deviceId = d.deviceId;
        o.planId = plan.planId;
        o.money = plan.money;
        o.payType = payType;
        state.orders.put(o.orderNo, o);
        // 1 = WeChat (its SDK's pay request fields), 2 = Alipay (an order string); neither carries a valid signature
        String payInfo = payType == 1
                ? server.gson.toJson(obj("appId", "", "partnerId", "", "prepayId", "stub-" + o.orderNo, "nonceStr", o.orderNo,
                "timeStamp", String.valueOf(o.createTime / 1000), "packageValue", "Sign=WXPay", "sign", ""))
                : "out_trade_no=" + o.orderNo + "&total_amount=" + plan.money + "&subject=" + plan.subject;
        return obj("orderNo", o.orderNo, "payType", payType, "payInfo", payInfo);
    }

    private Map<String, Object> orderJson(Order o) {
        Device d = state.devices.get(o.deviceId);
        Plan plan = null;
        for (Plan p : state.plans) if (p.planId == o.planId) plan = p;
        return obj("payType", o.payType, "createTime", o.createTime, "deviceIcon", d.wearerIcon, "deviceName", deviceName(d),
                "deviceNo", d.deviceNo, "orderNo", o.orderNo, "money", o.money, "body", plan == null ? "" : plan.body,
                "subject", plan == null ? "" : plan.subject);
    }
}
