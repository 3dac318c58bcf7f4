// Stand-in for the app's own backend (the calls of api.ApiV2Service), kept in memory: accounts, auth keys,
// profiles, photos, search, matches, invitations, chat invitations and rooms, verification codes, reports and admin
// config (identity checks in Identity). Holds the whole server state, stored files included.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {
    /** An error answer: HTTP status and the "err" text. */
    public static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String err) { super(err); this.status = status; }
    }

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    static final String EXPIRED = "Not authorized [Expired Authorization key]";
    static final String INVALID = "Not authorized [Invalid Authorization key]";
    private static final List<String> PRIVATE = Arrays.asList("password", "tmpPassword", "socialMediaAccessToken",
            "emailVerificationCode", "phoneVerificationCode", "pendingPhone", "chatAuthKey");
    private static final List<String> PERSONAL = Arrays.asList("ssn", "passportNumber", "authData", "invitations");
    private static final List<String> SERVER_OWNED = Arrays.asList("userId", "id", "_id", "__mmmId", "token", "trustLevel",
            "emailVerified", "phoneVerified", "contactVerified", "lxNxVerified", "lxNxId", "hasTakenBgCheck",
            "hasCriminalRecords", "criminalRecord", "chatRoomIds", "chatInvitations", "invitations", "photos",
            "createdAt", "updatedAt", "emailVerificationCode", "phoneVerificationCode", "tmpPassword", "err", "statusCode");

    final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    final JsonObject adminConfig = new JsonObject();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Social social = new Social(this);
    final Identity identity = new Identity(this);
    private final Map<String, Object[]> keys = new HashMap<>();          // key -> {userId, expiry millis}
    private final Map<String, String> codes = new HashMap<>();           // address -> last code sent
    private final List<String[]> outbox = new ArrayList<>();            // {to, text}
    private final List<String[]> reports = new ArrayList<>();           // {reporter, reported}
    private long keyLifetime = 24L * 3600 * 1000;

    Backend() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server/data/standin-data.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject cloud = new JsonObject();
        cloud.addProperty("cloud_name", seed.get("cloudName").getAsString());
        cloud.addProperty("api_key", code(15));
        cloud.addProperty("api_secret", token());
        adminConfig.add("cloudinery", cloud);
        JsonObject fcm = new JsonObject();
        fcm.addProperty("key", token());
        adminConfig.add("fcm", fcm);
    }

    // ---- accessors for tests ----
    public synchronized void setAuthKeyLifetime(long millis) { keyLifetime = millis; }
    public synchronized String lastCode(String to) { return codes.get(address(to)); }
    public synchronized List<String> messagesTo(String to) {
        List<String> texts = new ArrayList<>();
        for (String[] m : outbox) if (address(m[0]).equals(address(to))) texts.add(m[1]);
        return texts;
    }
    public synchronized JsonObject user(String userId) { JsonObject u = users.get(userId); if (u != null) own(u); return u == null ? null : u.deepCopy(); }
    public synchronized String userIdByEmail(String email) { JsonObject u = byEmail(email); return u == null ? null : str(u, "userId"); }
    public synchronized int reportsAgainst(String userId) {
        int n = 0;
        for (String[] r : reports) if (r[1].equals(userId)) n++;
        return n;
    }
    public Social social() { return social; }
    /** Stores a file the server serves at path (e.g. an image a test's member has uploaded). */
    public synchronized void putFile(String path, byte[] bytes) { files.put(path, bytes); }
    /** Sets a field of the stored user (a test's starting state). */
    public synchronized void set(String userId, String field, JsonElement value) { users.get(userId).add(field, value); }
    /** The stored user itself, for a test's setup of what other flows (verification steps) would change. */
    public synchronized JsonObject stored(String userId) { return users.get(userId); }

    // ---- the calls ----
    JsonElement call(String route, String key, JsonObject b, String base) {
        switch (route) {
            case "users": return createUser(b);
            case "auth/login": return login(b);
            case "auth/forgot-password": return forgotPassword(b);
            case "guest/users/details": return pub(find(str(b, "userId")));
            case "guest/users/search": return search(b);
            case "users/validate-lovelab-id": return result(byLoveLabId(required(b, "loveLabId")) != null ? "True" : "False");
            case "invites": return sendInvite(b);
            case "admin/config": return adminConfig.deepCopy();
            case "admin/types": return seed.get("adminTypes").deepCopy();
            case "verify/email-confirm": return confirmEmail(b);
        }
        JsonObject me = me(key);
        switch (route) {
            case "auth/logout": keys.remove(key); return result("true");
            case "users/delete": return deleteUser(me);
            case "users/details": return own(me);
            case "users/other-details": return pub(find(str(b, "userIdToSearch")));
            case "users/update": return update(me, b);
            case "users/search": return search(b);
            case "users/matches": return matches(me, num(b, "skip"), num(b, "limit"));
            case "users/report":
                reports.add(new String[]{str(me, "userId"), str(find(str(b, "userId")), "userId")});
                return result("true");
            case "photos/add": return addPhotos(me, b);
            case "photos/delete": return deletePhoto(me, required(b, "photoId"));
            case "photos/profile": return setProfilePhoto(me, required(b, "photoId"));
            case "photos/compare": return identity.comparePhotos(me, b);
            case "quiz/generate": return identity.generateQuiz(me);
            case "quiz/verify": return identity.verifyQuiz(me, b);
            case "background/criminal-report": return identity.criminalReport(me);
            case "verify/email": return verifyEmail(me, b, base);
            case "verify/phone": return verifyPhone(me, b);
            case "verify/phone-code": return verifyPhoneCode(me, b);
            case "chat/invitations": return inviteToChat(me, find(str(b, "invitee")));
            case "chat/invitations/accept": return answerInvitation(me, find(str(b, "invitee")), true);
            case "chat/invitations/deny": return answerInvitation(me, find(str(b, "invitee")), false);
            case "notifications/increment": {
                JsonObject other = find(str(b, "otherUserId"));
                other.addProperty("unreadMsgCount", num(other, "unreadMsgCount") + 1);
                return result(String.valueOf(num(other, "unreadMsgCount")));
            }
        }
        throw new Fail(404, "Not found");
    }

    private JsonObject me(String key) {
        if (blank(key)) throw new Fail(401, "Unauthorized request");
        Object[] k = keys.get(key);
        if (k == null || !users.containsKey(k[0])) throw new Fail(401, INVALID);
        if (System.currentTimeMillis() > (Long) k[1]) throw new Fail(401, EXPIRED);
        return users.get(k[0]);
    }

    private JsonObject credential(JsonObject u) {
        String key = token();
        keys.put(key, new Object[]{str(u, "userId"), System.currentTimeMillis() + keyLifetime});
        JsonObject c = new JsonObject();
        c.addProperty("id", str(u, "userId"));
        c.addProperty("authorizeKey", key);
        c.addProperty("chatAuthKey", str(u, "chatAuthKey"));
        return c;
    }

    private JsonObject createUser(JsonObject b) {
        String email = str(b, "email");
        if (blank(email)) throw new Fail(400, "Email Address cannot be blank");
        if (byEmail(email) != null) throw new Fail(409, "Email already exists");
        String network = str(b, "network");
        if (isSocial(network)) requireSocial(b, network);
        else if (blank(str(b, "password"))) throw new Fail(400, "passKey cannot be blank");
        if (dob(b) == null) throw new Fail(400, "Date of birth is required");
        JsonObject u = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (!SERVER_OWNED.contains(e.getKey())) u.add(e.getKey(), e.getValue());
        String id = String.format("%08x%016x", users.size() + 1, random.nextLong());
        String llId = str(b, "loveLabId");
        if (blank(llId) || byLoveLabId(llId) != null) do llId = code(8); while (byLoveLabId(llId) != null);
        u.addProperty("userId", id);
        u.addProperty("loveLabId", llId.toUpperCase(Locale.US));
        u.addProperty("token", llId.toUpperCase(Locale.US));
        u.addProperty("chatAuthKey", token());
        u.addProperty("active", true);
        u.addProperty("createdAt", now());
        u.addProperty("updatedAt", now());
        u.addProperty("unreadMsgCount", 0);
        for (String k : new String[]{"chatRoomIds", "chatInvitations", "invitations", "photos"}) u.add(k, new JsonArray());
        if (b.has("photos") && b.get("photos").isJsonArray()) putPhotos(u, b.getAsJsonArray("photos"));
        users.put(id, u);
        return credential(u);
    }

    private JsonObject login(JsonObject b) {
        String email = str(b, "email"), network = str(b, "network");
        if (blank(email)) throw new Fail(400, "Email Address cannot be blank");
        JsonObject u = byEmail(email);
        if (!isSocial(network)) {
            String pass = str(b, "passKey");
            if (blank(pass)) throw new Fail(400, "passKey cannot be blank");
            if (u == null) throw new Fail(404, "Email does not exist");
            if (pass.equals(str(u, "tmpPassword"))) {
                u.addProperty("password", pass);
                u.remove("tmpPassword");
            } else if (!pass.equals(str(u, "password"))) throw new Fail(401, "Email exists but the password is incorrect");
        } else {
            requireSocial(b, network);
            String socialId = str(b, "socialMediaUserId"), socialToken = str(b, "socialMediaAccessToken");
            if (u == null || !socialId.equals(str(u, "socialMediaUserId"))) throw new Fail(404, "Social Media does not exist.");
            if (!socialToken.equals(str(u, "socialMediaAccessToken")) && !social.tokenValid(network, socialId, socialToken))
                throw new Fail(401, "Social Media Access Token is invalid");
            u.addProperty("socialMediaAccessToken", socialToken);
        }
        return credential(u);
    }

    private JsonObject forgotPassword(JsonObject b) {
        JsonObject u = byEmail(required(b, "email"));
        if (u == null) throw new Fail(404, "Email does not exist");
        String tmp = code(8);
        u.addProperty("tmpPassword", tmp);
        send(str(u, "email"), "Your temporary Love Lab password is: " + tmp, null);
        return result("true");
    }

    private JsonObject deleteUser(JsonObject me) {
        String id = str(me, "userId");
        users.remove(id);
        keys.values().removeIf(k -> id.equals(k[0]));
        for (JsonObject u : users.values()) u.getAsJsonArray("chatInvitations").remove(new com.google.gson.JsonPrimitive(id));
        return result("true");
    }

    private JsonObject update(JsonObject me, JsonObject b) {
        String email = str(b, "email"), phone = str(b, "phone"), llId = str(b, "loveLabId");
        if (!blank(email) && !email.equalsIgnoreCase(str(me, "email"))) {
            if (byEmail(email) != null) throw new Fail(409, "Email already exists");
            me.addProperty("emailVerified", false);
        }
        if (phone != null && !digits(phone).equals(digits(str(me, "phone")))) me.addProperty("phoneVerified", false);
        if (!blank(llId) && !llId.equalsIgnoreCase(str(me, "loveLabId"))) {
            if (byLoveLabId(llId) != null) throw new Fail(409, "Love Lab ID is taken");
            me.addProperty("token", llId.toUpperCase(Locale.US));
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            if (!e.getValue().isJsonNull() && !SERVER_OWNED.contains(e.getKey())) me.add(e.getKey(), e.getValue());
        if (!blank(llId)) me.addProperty("loveLabId", llId.toUpperCase(Locale.US));
        me.addProperty("updatedAt", now());
        return own(me);
    }

    private JsonObject search(JsonObject b) {
        String phone = digits(str(b, "phone")), email = str(b, "email"), llId = str(b, "loveLabId");
        for (JsonObject u : users.values()) {
            if (!flag(u, "active", true)) continue;
            if ((!blank(llId) && llId.equalsIgnoreCase(str(u, "loveLabId")) && flag(u, "searchableByLoveLabId", true))
                    || (!blank(email) && email.equalsIgnoreCase(str(u, "email")) && flag(u, "searchableByEmail", true))
                    || (!phone.isEmpty() && phone.equals(digits(str(u, "phone"))) && flag(u, "searchableByPhone", true)))
                return pub(u);
        }
        throw new Fail(404, "User not found");
    }

    /** Active members who fit my partner preference (gender ids, 3 = both; age range), in sign-up order, after the first skip. */
    private JsonArray matches(JsonObject me, int skip, int limit) {
        JsonObject pref = me.has("partnerPreference") && me.get("partnerPreference").isJsonObject() ? me.getAsJsonObject("partnerPreference") : new JsonObject();
        JsonArray genders = pref.has("genderId") && pref.get("genderId").isJsonArray() ? pref.getAsJsonArray("genderId") : new JsonArray();
        JsonObject age = pref.has("age") && pref.get("age").isJsonObject() ? pref.getAsJsonObject("age") : new JsonObject();
        JsonArray found = new JsonArray();
        int fitting = 0;
        for (JsonObject u : users.values()) {
            if (u == me || !flag(u, "active", true) || dob(u) == null) continue;
            if (genders.size() > 0 && !genders.contains(new com.google.gson.JsonPrimitive(3)) && !genders.contains(u.get("genderId"))) continue;
            int[] d = dob(u);
            int years = java.time.Period.between(java.time.LocalDate.of(d[0], d[1], d[2]), java.time.LocalDate.now()).getYears();
            if ((str(age, "min") != null && years < age.get("min").getAsDouble()) || (str(age, "max") != null && years > age.get("max").getAsDouble())) continue;
            if (fitting++ >= skip && found.size() < limit) found.add(pub(u));
        }
        return found;
    }

    private JsonObject sendInvite(JsonObject b) {
        JsonObject inviter = users.get(str(b, "userId"));
        List<String> targets = new ArrayList<>();
        for (String k : new String[]{"emails", "phones"})
            if (b.has(k) && b.get(k).isJsonArray()) for (JsonElement e : b.getAsJsonArray(k)) if (!blank(e.getAsString())) targets.add(e.getAsString());
        if (targets.isEmpty()) throw new Fail(400, "No invitees");
        String llId = inviter == null ? null : str(inviter, "loveLabId");
        String from = inviter == null || blank(str(inviter, "firstName")) ? "A friend" : str(inviter, "firstName");
        for (String to : targets) {
            send(to, from + " invited you to get verified on Love Lab" + (llId == null ? "." : " (Love Lab ID " + llId + ")."), null);
            if (inviter == null) continue;
            JsonObject receipt = new JsonObject();
            receipt.addProperty("to", to);
            receipt.addProperty("llId", llId);
            receipt.addProperty("statusId", 1);
            for (String k : new String[]{"sentAt", "createdAt", "updatedAt"}) receipt.addProperty(k, now());
            inviter.getAsJsonArray("invitations").add(receipt);
        }
        return result(String.valueOf(targets.size()));
    }

    // ---- photos ----
    private void putPhotos(JsonObject u, JsonArray in) {
        JsonArray photos = u.getAsJsonArray("photos");
        for (JsonElement e : in) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (blank(str(p, "url"))) continue;
            // a photo sent again (step two re-sends the one the account was created with) replaces the stored copy
            for (Iterator<JsonElement> it = photos.iterator(); it.hasNext(); ) if (str(p, "url").equals(str(it.next().getAsJsonObject(), "url"))) it.remove();
            p.addProperty("_id", String.format("%024x", random.nextLong() & Long.MAX_VALUE));
            p.addProperty("verified", false);
            p.remove("match");
            if ("profile".equalsIgnoreCase(str(p, "tag"))) for (JsonElement q : photos) q.getAsJsonObject().addProperty("tag", "album");
            else p.addProperty("tag", "album");
            photos.add(p);
        }
        boolean hasProfile = false;
        for (JsonElement q : photos) hasProfile |= "profile".equals(str(q.getAsJsonObject(), "tag"));
        if (!hasProfile && photos.size() > 0) photos.get(0).getAsJsonObject().addProperty("tag", "profile");
    }

    private JsonObject photosOf(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", str(u, "userId"));
        r.add("photos", u.getAsJsonArray("photos").deepCopy());
        return r;
    }

    private JsonObject photo(JsonObject u, String photoId) {
        for (JsonElement p : u.getAsJsonArray("photos")) if (photoId.equals(str(p.getAsJsonObject(), "_id"))) return p.getAsJsonObject();
        throw new Fail(404, "Photo not found");
    }

    private JsonObject addPhotos(JsonObject me, JsonObject b) {
        if (!b.has("photos") || !b.get("photos").isJsonArray() || b.getAsJsonArray("photos").size() == 0) throw new Fail(400, "No Photos included");
        putPhotos(me, b.getAsJsonArray("photos"));
        return photosOf(me);
    }

    private JsonObject deletePhoto(JsonObject me, String photoId) {
        me.getAsJsonArray("photos").remove(photo(me, photoId));
        putPhotos(me, new JsonArray());
        return photosOf(me);
    }

    private JsonObject setProfilePhoto(JsonObject me, String photoId) {
        JsonObject chosen = photo(me, photoId);
        for (JsonElement p : me.getAsJsonArray("photos")) p.getAsJsonObject().addProperty("tag", p == chosen ? "profile" : "album");
        return photosOf(me);
    }

    byte[] file(String url) {
        byte[] bytes = files.get(URI.create(url).getPath());
        if (bytes == null) throw new Fail(404, "Image not found: " + url);
        return bytes;
    }

    // ---- verification codes ----
    private JsonObject verifyEmail(JsonObject me, JsonObject b, String base) {
        String email = blank(str(b, "email")) ? required(me, "email") : str(b, "email"), code = code(6);
        me.addProperty("emailVerificationCode", code);
        send(email, "Your Love Lab e-mail verification code is: " + code + ". Confirm it at " + base
                + "/api/v2/verify/email-confirm?userId=" + str(me, "userId") + "&code=" + code, code);
        return result("true");
    }

    private JsonObject confirmEmail(JsonObject b) {
        JsonObject u = find(str(b, "userId"));
        if (!required(b, "code").equals(str(u, "emailVerificationCode"))) throw new Fail(400, "Invalid code");
        u.remove("emailVerificationCode");
        u.addProperty("emailVerified", true);
        return result("true");
    }

    private JsonObject verifyPhone(JsonObject me, JsonObject b) {
        String phone = required(b, "phone"), code = code(6);
        me.addProperty("phoneVerificationCode", code);
        me.addProperty("pendingPhone", phone);
        send(phone, "Your Love Lab verification code is: " + code, code);
        return result("true");
    }

    private JsonObject verifyPhoneCode(JsonObject me, JsonObject b) {
        boolean ok = required(b, "code").equals(str(me, "phoneVerificationCode"))
                && digits(required(b, "phone")).equals(digits(str(me, "pendingPhone")));
        if (ok) {
            me.addProperty("phone", str(me, "pendingPhone"));
            me.addProperty("phoneVerified", true);
            me.remove("phoneVerificationCode");
            me.remove("pendingPhone");
        }
        return result(String.valueOf(ok));
    }

    /**
     * Each message is only appended to the in-memory outbox, and a message carrying a code also
     * records that code in the code map under its normalised address. Nothing is sent by e-mail or
     * SMS. A test reads the text back through messagesTo and the code through lastCode. A live
     * verification flow, in contrast, has to get the code to the member's inbox or phone before
     * the code can be typed in.
     */
    private void send(String to, String text, String code) {
        outbox.add(new String[]{to, text});
        if (code != null) codes.put(address(to), code);
    }

    // ---- chat invitations ----
    private JsonObject inviteToChat(JsonObject me, JsonObject other) {
        String roomId = roomId(str(me, "userId"), str(other, "userId"));
        if (has(me.getAsJsonArray("chatRoomIds"), roomId)) throw new Fail(409, "You are already chatting");
        if (str(me, "userId").equals(str(other, "userId"))) throw new Fail(400, "You cannot invite yourself");
        if (has(other.getAsJsonArray("chatInvitations"), str(me, "userId"))) throw new Fail(409, "Chat invitation already sent");
        other.getAsJsonArray("chatInvitations").add(str(me, "userId"));
        return result("true");
    }

    private JsonObject answerInvitation(JsonObject me, JsonObject inviter, boolean accept) {
        String inviterId = str(inviter, "userId");
        if (!has(me.getAsJsonArray("chatInvitations"), inviterId)) throw new Fail(404, "Invitation not found");
        me.getAsJsonArray("chatInvitations").remove(new com.google.gson.JsonPrimitive(inviterId));
        if (!accept) return result("true");
        String roomId = roomId(str(me, "userId"), inviterId);
        for (JsonObject u : new JsonObject[]{me, inviter}) {
            if (!has(u.getAsJsonArray("chatRoomIds"), roomId)) u.getAsJsonArray("chatRoomIds").add(roomId);
            u.addProperty("userHasNewChats", true);
        }
        return result(roomId);
    }

    static String roomId(String a, String b) { return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a; }

    // ---- views and helpers ----
    JsonObject own(JsonObject u) {
        // the trust ladder, climbed step by step: social, photo, contact (e-mail), identity, background proof
        int level = 0;
        boolean photoVerified = false;
        for (JsonElement p : u.getAsJsonArray("photos")) photoVerified |= flag(p.getAsJsonObject(), "verified", false);
        boolean social = u.has("authData") && u.get("authData").isJsonArray() && u.getAsJsonArray("authData").size() > 0;
        for (boolean step : new boolean[]{social, photoVerified, flag(u, "emailVerified", false),
                flag(u, "lxNxVerified", false), flag(u, "hasTakenBgCheck", false)}) {
            if (!step) break;
            level++;
        }
        u.addProperty("trustLevel", level);
        JsonObject view = u.deepCopy();
        for (String k : PRIVATE) view.remove(k);
        return view;
    }

    JsonObject pub(JsonObject u) {
        JsonObject view = own(u);
        for (String k : PERSONAL) view.remove(k);
        return view;
    }

    JsonObject find(String userId) {
        JsonObject u = userId == null ? null : users.get(userId);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private JsonObject byLoveLabId(String llId) {
        for (JsonObject u : users.values()) if (llId.trim().equalsIgnoreCase(str(u, "loveLabId"))) return u;
        return null;
    }

    private void requireSocial(JsonObject b, String network) {
        if (blank(str(b, "socialMediaAccessToken"))) throw new Fail(400, "Social Media Access Token is required for " + network);
        if (blank(str(b, "socialMediaUserId"))) throw new Fail(400, "Social Media User Id is required for " + network);
    }

    private static boolean isSocial(String network) { return !blank(network) && !"local".equalsIgnoreCase(network); }

    /** {year, month, day} of the stored date of birth (the date part as the client wrote it). */
    static int[] dob(JsonObject u) {
        String d = str(u, "dob");
        if (d == null || !d.matches("\\d{4}-\\d{2}-\\d{2}.*")) return null;
        return new int[]{Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(5, 7)), Integer.parseInt(d.substring(8, 10))};
    }

    static String now() { return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()); }

    static JsonObject result(String value) {
        JsonObject r = new JsonObject();
        r.addProperty("result", value);
        return r;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String required(JsonObject o, String k) {
        if (blank(str(o, k))) throw new Fail(400, k + " cannot be blank");
        return str(o, k);
    }

    static boolean flag(JsonObject o, String k, boolean dflt) { return str(o, k) == null ? dflt : o.get(k).getAsBoolean(); }
    static int num(JsonObject o, String k) { return str(o, k) == null ? 0 : o.get(k).getAsInt(); }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    static boolean has(JsonArray a, String v) { return a.contains(new com.google.gson.JsonPrimitive(v)); }

    /** The last ten digits of a phone number. */
    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static String address(String to) { return to.contains("@") ? to.trim().toLowerCase(Locale.US) : digits(to); }

    String code(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    String token() { return String.format("%016x%016x", random.nextLong(), random.nextLong()); }
}
