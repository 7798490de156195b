/*
 * Stand-in for the tracker server's account side (part of the tracker server stand-in, see
 * TrackerServerStub): verification codes, register, login, tokens, profile, password, phone and
 * e-mail changes, account deletion and renewal, policy texts and consent, WeChat login (the codes a
 * test named with TrackerServerStub.wechatUser), registration, binding and profile completion of a
 * WeChat user, avatar upload, app upgrade and the stat uploads.
 */
package stub.server;

import stub.server.State.Account;
import stub.server.State.Code;
import stub.server.State.Session;
import stub.server.TrackerServerStub.Fail;
import stub.server.TrackerServerStub.Req;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;

import static stub.server.TrackerServerStub.decodePassword;
import static stub.server.TrackerServerStub.obj;

final class AccountCalls {
    /** Verification code types the app sends: 1 register, 2 forget password, 3 new phone, 5 WeChat bind. */
    private static final int CODE_REGISTER = 1, CODE_FORGET = 2, CODE_PHONE = 3, CODE_WX_BIND = 5;
    /** No such WeChat authorization (a code the app has none of the messages for: it shows it as unknown). */
    private static final int WX_CODE_INVALID = 20044;
    private static final long RESEND_WAIT = 60_000L, CODE_LIFE = 10 * State.MINUTE;
    private static final long AGREE_DEADLINE = 30 * State.DAY;

    private final TrackerServerStub server;
    private final State state;
    private final SecureRandom random = new SecureRandom();

    AccountCalls(TrackerServerStub server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.route("POST account/verificationCode", false, this::sendCode);
        server.route("POST account/verificationCode/number", false, this::codesLeft);
        server.route("POST account/verifyCode", false, r -> {
            checkCode(r.str("account"), r.integer("type"), r.str("verificationCode"), false);
            return "ok";
        });
        server.route("POST account/register", false, this::registerAccount);
        server.route("POST account/login", false, this::login);
        server.route("POST account/defaultName", false, r -> defaultName());
        server.route("POST account/identityinfo", false, r -> {
            Account a = live(state.accountByLogin(r.str("account")));
            return obj("phoneNumber", a == null ? "" : a.phone, "boundWX", a != null && a.unionId != null, "registered", a != null);
        });
        server.route("POST token/refreshToken", false, this::refresh);
        server.route("POST account/logout", true, r -> {
            end(r.session.accessToken, 20019);
            return "ok";
        });
        server.route("POST account/account", true, r -> {
            Account a = live(state.accountByLogin(r.str("account")));
            if (a != r.account || !a.password.equals(decodePassword(r.str("password")))) {
                throw new Fail(20021, "账号或密码错误");
            }
            return "ok";
        });
        server.route("POST account/passwdForgetting", false, this::forgetPassword);
        server.route("DELETE account/{accountId}", true, this::deleteAccount);
        server.route("POST account/renew", false, this::renew);
        server.route("GET account/{accountId}", true, r -> {
            if (r.pathId != r.account.id) throw new Fail(20055, "找不到该账号");
            return user(r.account);
        });
        server.route("POST account/accountInfo", true, r -> {
            r.account.userName = checkName(r.str("userName"));
            r.account.birthday = r.lng("birthday");
            r.account.sex = r.integer("sex");
            return "ok";
        });
        server.route("POST account/email", true, r -> {
            if (!r.account.password.equals(decodePassword(r.str("refreshPasswd")))) throw new Fail(20021, "密码错误");
            String email = r.str("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(20004, "邮箱格式错误");
            Account other = live(state.accountByLogin(email));
            if (other != null && other != r.account) throw new Fail(20050, "该邮箱已被注册");
            r.account.email = email;
            return "ok";
        });
        server.route("POST account/passwd", true, r -> {
            if (!r.account.password.equals(decodePassword(r.str("passwd")))) throw new Fail(20021, "原密码错误");
            r.account.password = checkPassword(decodePassword(r.str("freshPassword")));
            return "ok";
        });
        server.route("POST account/phoneNumber", true, r -> {
            String phone = checkPhone(r.str("phoneNumber"));
            if (live(state.accountByLogin(phone)) != null) throw new Fail(20050, "该手机号已被注册");
            checkCode(phone, CODE_PHONE, r.str("verificationCode"), true);
            r.account.phone = phone;
            return "ok";
        });
        server.route("POST account/push/appinfo", true, r -> {
            String id = r.str("alipushDeviceId") != null ? r.str("alipushDeviceId") : r.str("fcmToken");
            if (id == null || id.isEmpty()) throw new Fail(400, "缺少推送设备号");
            r.account.pushDeviceId = id;
            return "ok";
        });
        server.route("POST accounticon/upload", true, r -> {
            if (r.file == null) throw new Fail(30800, "缺少图片文件");
            r.account.icon = server.putFile("a" + r.account.id + "-" + state.newId() + ".jpg", r.file);
            return r.account.icon;
        });
        server.route("POST policy/app", false, r -> {
            String kind = switch (r.integer("type")) {
                case 0 -> "privacy";
                case 1 -> "service";
                default -> "both";
            };
            return server.baseUrl() + "/stub/policy/" + kind + "?lang=" + ("zh".equals(r.str("lang")) ? "zh" : "en");
        });
        server.route("POST policy/agree", true, r -> {
            r.account.agreed = true;
            return "ok";
        });
        server.route("POST wx/login", false, this::wxLogin);
        server.route("POST wx/userinfo", false, this::wxRegister);
        server.route("POST wx/bind/registeredaccount", false, this::wxBind);
        server.route("POST wx/userinfo2", true, this::wxComplete);
        server.route("POST upgrade/app", false, this::upgrade);
        for (String kind : new String[]{"appError", "appAds", "pageUse", "app", "interfaceCall"}) {
            server.route("POST buringPoint/" + kind, false, r -> {
                if (r.array == null) throw new Fail(400, "需要 JSON 数组");
                state.statCounts.merge(kind, r.array.size(), Integer::sum);
                return "ok";
            });
        }
    }

    private static Account live(Account a) {
        return a == null || a.deleted ? null : a;
    }

    private static String checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(20005, "手机号码格式错误");
        return phone;
    }

    private static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) throw new Fail(20021, "密码需为 6-20 位");
        return password;
    }

    private static String checkName(String name) {
        if (name == null || !name.matches("[\\p{L}\\p{N}_\\- ]{1,20}")) throw new Fail(20034, "昵称含有不允许的字符");
        return name;
    }

    private Object sendCode(Req r) {
        String account = r.str("account");
        int type = r.integer("type");
        boolean email = account != null && account.contains("@");
        if (!email) checkPhone(account);
        Account a = live(state.accountByLogin(account));
        if ((type == CODE_REGISTER || type == CODE_PHONE) && a != null) throw new Fail(20050, "该账号已注册");
        if (type == CODE_FORGET && a == null) throw new Fail(20009, "该账号未注册");
        long now = System.currentTimeMillis();
        Code c = state.codes.computeIfAbsent(account + "|" + type, k -> new Code());
        if (c.code != null && now - c.issued < RESEND_WAIT) return RESEND_WAIT - (now - c.issued);
        if (c.day != now / State.DAY) {
            c.day = now / State.DAY;
            c.issuedToday = 0;
        }
        if (c.issuedToday >= state.limits.codesPerDay) throw new Fail(20010, "今日验证码次数已用完");
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.issued = now;
        c.issuedToday++;
        // The code only goes to the stub's log; nothing is sent by SMS or e-mail, although a
        // verification code must reach the user for the app's server flow to work.
        TrackerServerStub.log("SMS to " + account + " (type " + type + "): code " + c.code);
        return RESEND_WAIT;
    }

    private Object codesLeft(Req r) {
        Code c = state.codes.get(r.str("account") + "|" + r.integer("type"));
        long today = System.currentTimeMillis() / State.DAY;
        return state.limits.codesPerDay - (c == null || c.day != today ? 0 : c.issuedToday);
    }

    private void checkCode(String account, int type, String code, boolean use) {
        Code c = state.codes.get(account + "|" + type);
        if (c == null || c.code == null || !c.code.equals(code) || System.currentTimeMillis() - c.issued > CODE_LIFE) {
            throw new Fail(20020, "验证码错误");
        }
        if (use) c.code = null;
    }

    private Object registerAccount(Req r) {
        com.google.gson.JsonObject info = r.body.getAsJsonObject("accountInfo");
        if (info == null) throw new Fail(20003, "缺少账号信息");
        Req i = new Req();
        i.body = info;
        return loginResult(newAccount(i, r.str("verificationCode")), r.str("appDeviceNo"));
    }

    /** A new account from the profile in {@code i}, once the register code sent to its phone or e-mail checks. */
    private Account newAccount(Req i, String code) {
        String phone = i.str("phoneNumber"), email = i.str("email");
        String login = phone != null && !phone.isEmpty() ? checkPhone(phone) : email;
        if (login == null || login.isEmpty()) throw new Fail(20004, "缺少手机号或邮箱");
        Account old = state.accountByLogin(login);
        if (live(old) != null) throw new Fail(20050, "该账号已注册");
        checkCode(login, CODE_REGISTER, code, true);
        if (old != null) state.accounts.remove(old.id);
        Account a = new Account();
        a.userName = checkName(i.str("userName"));
        a.password = checkPassword(decodePassword(i.str("password")));
        a.id = state.nextAccountId++;
        a.phone = phone == null ? "" : phone;
        a.email = email == null ? "" : email;
        a.birthday = i.lng("birthday");
        a.sex = i.integer("sex");
        a.createTime = System.currentTimeMillis();
        state.accounts.put(a.id, a);
        return a;
    }

    /**
     * wx/login: the WeChat user the code stands for. With an account bound to it, that account logs
     * in (with its phone number); else the answer carries only the WeChat profile, not completed, for
     * the app to register or bind a phone to it.
     */
    private Object wxLogin(Req r) {
        // No request is made to WeChat's authorization service to exchange the code. A code is
        // known only if it sits in state.wxCodes, and remove() makes each code work once.
        State.WxUser u = state.wxCodes.remove(r.str("code"));
        if (u == null) throw new Fail(WX_CODE_INVALID, "微信授权无效");
        Account a = null;
        for (Account x : state.accounts.values()) if (u.unionId.equals(x.unionId)) a = x;
        Map<String, Object> out;
        if (a == null) {
            out = obj("completed", false, "agreeAgreement", false);
        } else if (a.deleted) {
            a.renewTicket = "renew-" + a.id + "-" + HexFormat.of().formatHex(bytes(8));
            throw new Fail(20043, a.renewTicket);
        } else {
            out = loginResult(a, r.str("appDeviceNo"));
            out.put("phoneNumber", a.phone);
        }
        out.put("wxUnionId", u.unionId);
        out.put("wxHeadimg", u.headimg);
        out.put("wxNickName", u.nickName);
        return out;
    }

    /** wx/userinfo: registers the phone (register code) with its profile, bound to the WeChat user. */
    private Object wxRegister(Req r) {
        String unionId = r.str("wxUnionId");
        if (unionId == null || unionId.isEmpty()) throw new Fail(20003, "缺少微信身份");
        if (state.accountByUnionId(unionId) != null) throw new Fail(20050, "该微信已绑定账号");
        Account a = newAccount(r, r.str("verificationCode"));
        a.unionId = unionId;
        if (r.str("wxHeadimg") != null) a.icon = r.str("wxHeadimg");
        return loginResult(a, r.str("appDeviceNo"));
    }

    /** wx/bind/registeredaccount: binds the WeChat user to the registered phone (WeChat-bind code) and logs it in. */
    private Object wxBind(Req r) {
        String unionId = r.str("wxUnionId");
        if (unionId == null || unionId.isEmpty()) throw new Fail(20003, "缺少微信身份");
        Account a = live(state.accountByLogin(r.str("phoneNumber")));
        if (a == null) throw new Fail(20009, "该账号未注册");
        if (a.unionId != null || state.accountByUnionId(unionId) != null) throw new Fail(20050, "该微信已绑定账号");
        checkCode(a.phone, CODE_WX_BIND, r.str("verificationCode"), true);
        a.unionId = unionId;
        return loginResult(a, r.str("appDeviceNo"));
    }

    /**
     * wx/userinfo2: completes the profile of the logged-in account (one a WeChat user's phone stands
     * for, see TrackerServerStub.wechatUser) with the registration checks, and logs it in again.
     */
    private Object wxComplete(Req r) {
        Account a = r.account;
        if (r.lng("accountId") != a.id) throw new Fail(20054, "只能完善自己的账号");
        String unionId = r.str("wxUnionId");
        Account other = state.accountByUnionId(unionId);
        if (other != null && other != a) throw new Fail(20050, "该微信已绑定账号");
        String name = checkName(r.str("userName"));
        a.password = checkPassword(decodePassword(r.str("password")));
        a.userName = name;
        if (r.str("email") != null) a.email = r.str("email");
        a.birthday = r.lng("birthday");
        a.sex = r.integer("sex");
        if (unionId != null && !unionId.isEmpty()) a.unionId = unionId;
        if (r.str("wxHeadimg") != null && !r.str("wxHeadimg").isEmpty()) a.icon = r.str("wxHeadimg");
        Map<String, Object> out = loginResult(a, r.str("appDeviceNo"));
        out.put("phoneNumber", a.phone);
        return out;
    }

    private Object login(Req r) {
        Account a = state.accountByLogin(r.str("account"));
        if (a == null) throw new Fail(20009, "该账号未注册");
        if (!a.password.equals(decodePassword(r.str("password")))) throw new Fail(20021, "账号或密码错误");
        if (a.deleted) {
            a.renewTicket = "renew-" + a.id + "-" + HexFormat.of().formatHex(bytes(8));
            throw new Fail(20043, a.renewTicket);
        }
        return loginResult(a, r.str("appDeviceNo"));
    }

    /** Restores a deleted account with the ticket its login error carried, and logs it in. */
    private Object renew(Req r) {
        for (Account a : state.accounts.values()) {
            if (a.deleted && a.renewTicket != null && a.renewTicket.equals(r.str("info"))) {
                a.deleted = false;
                a.renewTicket = null;
                return loginResult(a, r.str("appDeviceNo"));
            }
        }
        throw new Fail(20055, "找不到可恢复的账号");
    }

    private Object forgetPassword(Req r) {
        Account a = live(state.accountByLogin(r.str("account")));
        if (a == null) throw new Fail(20009, "该账号未注册");
        String password = checkPassword(decodePassword(r.str("freshPassword")));
        checkCode(r.str("account"), CODE_FORGET, r.str("verificationCode"), true);
        a.password = password;
        for (Session s : state.sessions.values().toArray(new Session[0])) {
            if (s.accountId == a.id) end(s.accessToken, 20019);
        }
        return "ok";
    }

    private Object deleteAccount(Req r) {
        if (r.pathId != r.account.id) throw new Fail(20054, "只能注销自己的账号");
        for (State.Device d : state.devices.values()) {
            if (d.binds.containsKey(r.account.id)) throw new Fail(20054, "请先解绑设备");
        }
        state.applies.removeIf(a -> a.applicantId == r.account.id);
        r.account.deleted = true;
        end(r.session.accessToken, 20019);
        return "ok";
    }

    /** A new session: the account's earlier sessions end, as "signed in elsewhere" if from another phone. */
    private Map<String, Object> loginResult(Account a, String appDeviceNo) {
        for (Session s : state.sessions.values().toArray(new Session[0])) {
            if (s.accountId == a.id) end(s.accessToken, s.appDeviceNo != null && !s.appDeviceNo.equals(appDeviceNo) ? 10020 : 20019);
        }
        Session s = new Session();
        s.accountId = a.id;
        s.appDeviceNo = appDeviceNo;
        return tokens(a, s);
    }

    private Map<String, Object> tokens(Account a, Session s) {
        s.accessToken = HexFormat.of().formatHex(bytes(16));
        s.refreshToken = HexFormat.of().formatHex(bytes(16));
        s.expires = System.currentTimeMillis() + server.tokenTtl;
        state.sessions.put(s.accessToken, s);
        boolean completed = !a.userName.isEmpty() && !a.password.isEmpty();
        return obj("token", obj("accountId", a.id, "accessToken", s.accessToken, "refreshToken", s.refreshToken),
                "aliyunPushId", a.pushDeviceId, "completed", completed, "agreeAgreement", a.agreed,
                "overtime", a.createTime + AGREE_DEADLINE);
    }

    private Object refresh(Req r) {
        String refreshToken = r.str("refreshToken");
        for (Session s : state.sessions.values()) {
            if (s.refreshToken.equals(refreshToken)) {
                end(s.accessToken, 20019);
                Account a = state.accounts.get(s.accountId);
                @SuppressWarnings("unchecked")
                Map<String, Object> token = (Map<String, Object>) tokens(a, s).get("token");
                return token;
            }
        }
        throw new Fail(20002, "refresh token 无效");
    }

    private void end(String accessToken, int code) {
        state.sessions.remove(accessToken);
        state.endedTokens.put(accessToken, code);
    }

    private Object defaultName() {
        String name;
        do {
            name = "用户" + (100000 + random.nextInt(900000));
        } while (usedName(name));
        return name;
    }

    private boolean usedName(String name) {
        for (Account a : state.accounts.values()) if (a.userName.equals(name)) return true;
        return false;
    }

    private Map<String, Object> user(Account a) {
        return obj("accountId", a.id, "userName", a.userName, "accountIcon", a.icon, "phoneNumber", a.phone,
                "email", a.email, "birthday", a.birthday, "sex", a.sex, "maxDeviceNumber", state.limits.maxDeviceNumber);
    }

    /**
     * upgrade/app: offers the --latest-app-version build to an app older than it, else nothing; forced
     * (type 1) below --min-app-version; with --app-patch-base as a bsdiff patch from that base (fileType 2).
     */
    private Object upgrade(Req r) {
        if (r.integer("versionCode") >= server.latestAppCode) return null;
        String name = "tracker-" + server.latestAppCode + ".apk";
        byte[] apk = state.files.get(name);
        // When no package is stored under this name, the offered file is a short UTF-8 text rather
        // than an installable APK. Its md5 and any bsdiff patch are then computed over that text.
        if (apk == null) apk = ("stand-in app package " + server.latestAppName).getBytes(StandardCharsets.UTF_8);
        String url = server.putFile(name, apk);
        String md5 = md5(apk);
        String fileSign = md5;
        if (server.appPatchBase != null) {
            ByteArrayOutputStream patch = new ByteArrayOutputStream();
            try {
                Diff.diff(Files.readAllBytes(server.appPatchBase), apk, patch);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            url = server.putFile("tracker-" + server.latestAppCode + ".patch", patch.toByteArray());
            fileSign = md5(patch.toByteArray());
        }
        return obj("upgradeType", r.integer("versionCode") < server.minAppCode ? 1 : 0, "versionCode", server.latestAppCode, "versionName", server.latestAppName,
                "fileType", server.appPatchBase != null ? 2 : 1, "fileUrl", url, "fileSign", fileSign, "latestApkSign", md5);
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String policyPage(String kind, String lang) {
        boolean zh = "zh".equals(lang);
        String privacy = zh ? "<h2>隐私政策</h2><p>本应用收集账号信息、设备位置与运动数据，仅用于提供定位与设备管理服务。</p>"
                : "<h2>Privacy policy</h2><p>The app collects account data, device positions and activity only to provide tracking.</p>";
        String service = zh ? "<h2>服务协议</h2><p>使用本应用即表示同意按本协议使用定位服务。</p>"
                : "<h2>Service agreement</h2><p>Using the app means agreeing to use the tracking service under these terms.</p>";
        String text = switch (kind) {
            case "privacy" -> privacy;
            case "service" -> service;
            default -> service + privacy;
        };
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>";
    }
}
