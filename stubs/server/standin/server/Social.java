// Stand-in for the outside web services the app calls, answered from the stand-in server's state: Facebook Graph
// reads (facebook.FacebookGraphService), Instagram API v1 (instagram.InstagramService), the match API
// (api2.ApiService), Cloudinary upload/destroy with the stored files, and the push send (api.PushNotificationSender).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static standin.server.Backend.blank;
import static standin.server.Backend.str;

public class Social {
    private final Backend backend;
    private final Map<String, JsonObject> facebook = new LinkedHashMap<>();   // users, albums and photos by id
    private final Map<String, JsonObject> instagram = new LinkedHashMap<>();  // users and media by id
    private final Map<String, String> matchTokens = new LinkedHashMap<>();    // X-Auth-Token -> userId
    private final Map<String, String> cloudIds = new LinkedHashMap<>();       // resource type/public id -> file path
    private final List<JsonObject> pushes = new ArrayList<>();
    private String instagramSession;                                          // the account signed in on the device

    Social(Backend backend) { this.backend = backend; }

    // ---- accessors for tests ----
    public String addFacebookUser(String firstName, String lastName, String email, String birthday, String gender) {
        synchronized (backend) {
            JsonObject u = node(facebook, "user", null);
            u.addProperty("first_name", firstName);
            u.addProperty("last_name", lastName);
            u.addProperty("name", firstName + " " + lastName);
            u.addProperty("email", email);
            u.addProperty("birthday", birthday);
            u.addProperty("gender", gender);
            u.addProperty("verified", true);
            u.addProperty("access_token", backend.token());
            return str(u, "id");
        }
    }

    public String facebookToken(String facebookUserId) { synchronized (backend) { return str(facebook.get(facebookUserId), "access_token"); } }

    /** Adds a photo (JPEG or PNG bytes) to the named album of a Facebook user; returns the photo id. */
    public String addFacebookPhoto(String facebookUserId, String albumName, byte[] image) {
        synchronized (backend) {
            JsonObject album = null;
            for (JsonObject n : facebook.values())
                if ("album".equals(str(n, "kind")) && facebookUserId.equals(str(n, "owner")) && albumName.equals(str(n, "name"))) album = n;
            if (album == null) {
                album = node(facebook, "album", facebookUserId);
                album.addProperty("name", albumName);
            }
            JsonObject photo = node(facebook, "photo", facebookUserId);
            photo.addProperty("album", str(album, "id"));
            store(photo, "/files/facebook/" + str(photo, "id") + "." + imageFormat(image), image);
            return str(photo, "id");
        }
    }

    public String addInstagramUser(String username, String fullName) {
        synchronized (backend) {
            JsonObject u = node(instagram, "user", null);
            u.addProperty("username", username);
            u.addProperty("full_name", fullName);
            u.addProperty("access_token", backend.token());
            return str(u, "id");
        }
    }

    /** Signs the Instagram account in on the device (as a browser session would): OAuth authorizes it without a page. */
    public void signInInstagram(String instagramUserId) { synchronized (backend) { instagramSession = instagramUserId; } }

    public String instagramToken(String instagramUserId) { synchronized (backend) { return str(instagram.get(instagramUserId), "access_token"); } }

    public String addInstagramPhoto(String instagramUserId, byte[] image) {
        synchronized (backend) {
            JsonObject media = node(instagram, "media", instagramUserId);
            store(media, "/files/instagram/" + str(media, "id") + "." + imageFormat(image), image);
            return str(media, "id");
        }
    }

    /** Every push received: {to, userId (null when no user has that FCM id), payload}. */
    public List<JsonObject> pushes() { synchronized (backend) { return new ArrayList<>(pushes); } }

    boolean tokenValid(String network, String userId, String token) {
        JsonObject u = ("instagram".equalsIgnoreCase(network) ? instagram : facebook).get(userId);
        return u != null && "user".equals(str(u, "kind")) && token.equals(str(u, "access_token"));
    }

    // ---- Facebook Graph ----
    Object graph(String[] path, Map<String, String> query, String base) {
        if (path.length == 2 && "picture".equals(path[1]) && facebook.containsKey(path[0])) {
            for (JsonObject n : facebook.values())
                if ("photo".equals(str(n, "kind")) && path[0].equals(str(n, "album".equals(str(facebook.get(path[0]), "kind")) ? "album" : "owner")))
                    return backend.files.get(str(n, "path"));
            throw new Backend.Fail(404, "No picture");
        }
        JsonObject me = byToken(facebook, query.get("access_token"));
        if (me == null) throw new Backend.Fail(400, "Invalid OAuth access token.");
        JsonObject node = facebook.get("me".equals(path[0]) ? str(me, "id") : path[0]);
        if (node == null || !str(me, "id").equals(blank(str(node, "owner")) ? str(node, "id") : str(node, "owner")))
            throw new Backend.Fail(400, "Unsupported get request. Object with ID '" + path[0] + "' does not exist or cannot be read");
        String edge = path.length > 1 ? path[1] : "", kind = str(node, "kind");
        if (edge.isEmpty()) return pick("photo".equals(kind) ? fbPhoto(node, base) : "album".equals(kind) ? fbAlbum(node) : fbUser(node), query.get("fields"));
        JsonArray data = new JsonArray();
        for (JsonObject n : facebook.values()) {
            if ("albums".equals(edge) && "user".equals(kind) && "album".equals(str(n, "kind")) && str(node, "id").equals(str(n, "owner")))
                data.add(pick(fbAlbum(n), query.get("fields")));
            if ("photos".equals(edge) && "photo".equals(str(n, "kind"))
                    && str(node, "id").equals(str(n, "user".equals(kind) ? "owner" : "album")))
                data.add(pick(fbPhoto(n, base), query.get("fields")));
        }
        if (!edge.equals("albums") && !edge.equals("photos")) throw new Backend.Fail(400, "Unknown path components: /" + edge);
        JsonObject r = new JsonObject();
        r.add("data", data);
        // Paging is always an empty object here and every matching album or photo comes back in
        // one response, whereas the Graph API splits edge results into pages and gives cursors and
        // next links in paging.
        r.add("paging", new JsonObject());
        return r;
    }

    private JsonObject fbUser(JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String k : new String[]{"kind", "owner", "access_token"}) v.remove(k);
        v.addProperty("link", "https://www.facebook.com/app_scoped_user_id/" + str(u, "id"));
        // The locale is fixed to en_US for every user in this stub, unlike the Graph API, which
        // reports the user's own locale.
        v.addProperty("locale", "en_US");
        return v;
    }

    private JsonObject fbAlbum(JsonObject a) {
        JsonObject v = new JsonObject(), from = fromOf(facebook.get(str(a, "owner")));
        v.addProperty("id", str(a, "id"));
        v.addProperty("name", str(a, "name"));
        int count = 0;
        for (JsonObject n : facebook.values()) {
            if (!"photo".equals(str(n, "kind")) || !str(a, "id").equals(str(n, "album"))) continue;
            if (count++ == 0) {
                JsonObject cover = new JsonObject();
                cover.addProperty("id", str(n, "id"));
                v.add("cover_photo", cover);
            }
        }
        v.addProperty("count", count);
        v.add("from", from);
        // The type, can_upload and privacy values are fixed for every album here, where the Graph
        // API reports each album's own settings.
        v.addProperty("type", "normal");
        v.addProperty("can_upload", false);
        v.addProperty("privacy", "everyone");
        v.addProperty("created_time", str(a, "created_time"));
        // The updated_time is always a copy of created_time in this stub, since albums are never
        // edited.
        v.addProperty("updated_time", str(a, "created_time"));
        return v;
    }

    private JsonObject fbPhoto(JsonObject p, String base) {
        JsonObject v = new JsonObject(), image = new JsonObject();
        String url = base + str(p, "path");
        v.addProperty("id", str(p, "id"));
        v.add("from", fromOf(facebook.get(str(p, "owner"))));
        image.addProperty("height", p.get("height").getAsInt());
        image.addProperty("width", p.get("width").getAsInt());
        image.addProperty("source", url);
        JsonArray images = new JsonArray();
        // Only one entry, the stored original, is listed in images, whereas the Graph API lists
        // several sizes of the same photo.
        images.add(image);
        v.add("images", images);
        for (String k : new String[]{"height", "width", "created_time"}) v.add(k, p.get(k));
        v.addProperty("updated_time", str(p, "created_time"));
        v.addProperty("picture", url);
        v.addProperty("source", url);
        v.addProperty("link", "https://www.facebook.com/photo.php?fbid=" + str(p, "id"));
        return v;
    }

    private static JsonObject fromOf(JsonObject user) {
        JsonObject from = new JsonObject();
        from.addProperty("id", str(user, "id"));
        from.addProperty("name", str(user, "name"));
        return from;
    }

    private static JsonObject pick(JsonObject o, String fields) {
        if (blank(fields)) return o;
        JsonObject v = new JsonObject();
        for (String f : fields.split(",")) if (o.has(f.trim())) v.add(f.trim(), o.get(f.trim()));
        v.add("id", o.get("id"));
        return v;
    }

    // ---- Instagram OAuth and API v1 ----
    JsonObject instagramAuthorize() {
        JsonObject u = instagramSession == null ? null : instagram.get(instagramSession), r = new JsonObject();
        if (u == null) throw new Backend.Fail(400, "The user denied your request.");
        r.addProperty("access_token", str(u, "access_token"));
        r.add("user", igUser(u, null));
        return r;
    }

    JsonElement instagram(String[] path, Map<String, String> query, String base) {
        JsonObject me = byToken(instagram, query.get("access_token"));
        if (me == null) throw new Backend.Fail(400, "The access_token provided is invalid.");
        JsonObject r = new JsonObject(), meta = new JsonObject();
        meta.addProperty("code", 200);
        r.add("meta", meta);
        if (path.length == 2 && "users".equals(path[0])) {
            JsonObject u = instagram.get("self".equals(path[1]) ? str(me, "id") : path[1]);
            if (u == null || !"user".equals(str(u, "kind"))) throw new Backend.Fail(400, "this user does not exist");
            r.add("data", igUser(u, base));
            return r;
        }
        if (path.length != 4 || !"users/self/media/recent".equals(String.join("/", path))) throw new Backend.Fail(404, "invalid path");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : instagram.values()) if ("media".equals(str(n, "kind")) && str(me, "id").equals(str(n, "owner"))) mine.add(0, n);
        int from = 0;
        String maxId = query.get("max_id");
        while (maxId != null && from < mine.size() && !maxId.equals(str(mine.get(from), "id"))) from++;
        if (maxId != null) from++;
        JsonArray data = new JsonArray();
        // Pages here always hold up to 20 items and any count query parameter is ignored, unlike
        // Instagram's API v1, which takes count to set the page size.
        for (int i = from; i < Math.min(mine.size(), from + 20); i++) data.add(igMedia(mine.get(i), me, base));
        JsonObject pagination = new JsonObject();
        // Only next_max_id is given in pagination here; Instagram's API v1 also gave a ready-made
        // next_url.
        if (from + 20 < mine.size()) pagination.addProperty("next_max_id", str(mine.get(from + 19), "id"));
        r.add("pagination", pagination);
        r.add("data", data);
        return r;
    }

    private JsonObject igUser(JsonObject u, String base) {
        JsonObject v = new JsonObject(), counts = new JsonObject();
        int media = 0;
        for (JsonObject n : instagram.values()) if ("media".equals(str(n, "kind")) && str(u, "id").equals(str(n, "owner"))) media++;
        for (String k : new String[]{"id", "username", "full_name"}) v.add(k, u.get(k));
        counts.addProperty("media", media);
        v.add("counts", counts);
        return v;
    }

    private JsonObject igMedia(JsonObject m, JsonObject owner, String base) {
        JsonObject v = new JsonObject(), images = new JsonObject(), standard = new JsonObject(), user = new JsonObject();
        standard.addProperty("url", base + str(m, "path"));
        standard.add("width", m.get("width"));
        standard.add("height", m.get("height"));
        images.add("standard_resolution", standard);
        for (String k : new String[]{"id", "username", "full_name"}) user.add(k, owner.get(k));
        v.addProperty("id", str(m, "id"));
        // Every media item is reported as type image in this stub, while Instagram's API also
        // returned video items.
        v.addProperty("type", "image");
        v.addProperty("created_time", str(m, "created_time"));
        v.addProperty("link", "https://www.instagram.com/p/" + str(m, "id") + "/");
        v.add("images", images);
        v.add("user", user);
        return v;
    }

    // ---- match API ----
    JsonElement match(String path, String token, JsonObject body, String base) {
        JsonObject r = new JsonObject();
        if ("/auth".equals(path)) {
            JsonObject fb = facebook.get(str(body, "facebook_id"));
            if (fb == null || !"user".equals(str(fb, "kind")) || !str(fb, "access_token").equals(str(body, "facebook_token")))
                throw new Backend.Fail(401, "Invalid Facebook credentials");
            JsonObject user = null;
            for (JsonObject u : backend.users.values())
                if (str(fb, "id").equals(str(u, "socialMediaUserId"))) user = u;
            if (user == null) user = backend.byEmail(str(fb, "email"));
            if (user == null) throw new Backend.Fail(401, "No account for this Facebook user");
            String t = backend.token();
            matchTokens.put(t, str(user, "userId"));
            r.addProperty("token", t);
            r.add("user", matchProfile(user, base));
            r.add("versions", new JsonObject());
            r.add("globals", new JsonObject());
            return r;
        }
        JsonObject me = token == null ? null : backend.users.get(matchTokens.get(token));
        if (me == null) throw new Backend.Fail(401, "Unauthorized");
        JsonArray rooms = me.getAsJsonArray("chatRoomIds"), list = new JsonArray();
        if ("/updates".equals(path)) {
            int limit = body.has("limit") ? body.get("limit").getAsInt() : 40;
            for (JsonElement room : rooms) {
                if (list.size() >= limit) break;
                JsonObject other = backend.users.get(room.getAsString().replace(str(me, "userId"), "").replace("-", ""));
                if (other == null) continue;
                JsonObject m = new JsonObject();
                m.addProperty("_id", room.getAsString());
                m.add("participants", new JsonArray());
                m.getAsJsonArray("participants").add(str(me, "userId"));
                m.getAsJsonArray("participants").add(str(other, "userId"));
                m.add("person", matchProfile(other, base));
                list.add(m);
            }
            r.add("matches", list);
            return r;
        }
        if (!"/recs/core".equals(path)) throw new Backend.Fail(404, "Not found");
        for (JsonObject u : backend.users.values())
            if (u != me && Backend.flag(u, "active", true) && !Backend.has(rooms, Backend.roomId(str(me, "userId"), str(u, "userId"))))
                list.add(matchProfile(u, base));
        r.addProperty("status", "200");
        r.add("results", list);
        return r;
    }

    private JsonObject matchProfile(JsonObject u, String base) {
        JsonObject p = new JsonObject();
        p.addProperty("_id", str(u, "userId"));
        p.addProperty("name", str(u, "firstName"));
        p.addProperty("bio", str(u, "about"));
        p.addProperty("birth_date", str(u, "dob"));
        p.addProperty("gender", str(u, "genderId"));
        JsonArray photos = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("photos")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("url", str(e.getAsJsonObject(), "url"));
            photos.add(photo);
        }
        p.add("photos", photos);
        return p;
    }

    // ---- Cloudinary ----
    JsonElement cloudinary(String[] path, Map<String, Object> form, String base) {
        JsonObject config = backend.adminConfig.getAsJsonObject("cloudinery");
        if (path.length != 3 || !path[0].equals(str(config, "cloud_name"))) throw new Backend.Fail(404, "Invalid cloud_name " + path[0]);
        if (!str(config, "api_key").equals(form.get("api_key"))) throw new Backend.Fail(401, "Invalid api_key " + form.get("api_key"));
        TreeMap<String, Object> signed = new TreeMap<>(form);
        for (String k : new String[]{"file", "file.name", "api_key", "signature", "resource_type", "cloud_name"}) signed.remove(k);
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, Object> e : signed.entrySet()) toSign.append(toSign.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        // The signature is checked but the signed timestamp is not checked for age, whereas
        // Cloudinary rejects a request whose timestamp is too old.
        if (!sha1(toSign + str(config, "api_secret")).equals(form.get("signature"))) throw new Backend.Fail(401, "Invalid Signature " + form.get("signature"));
        String type = path[1];
        JsonObject r = new JsonObject();
        if ("destroy".equals(path[2])) {
            String file = cloudIds.remove(type + "/" + form.get("public_id"));
            if (file != null) backend.files.remove(file);
            r.addProperty("result", file != null ? "ok" : "not found");
            return r;
        }
        if (!"upload".equals(path[2])) throw new Backend.Fail(404, "Unknown action " + path[2]);
        Object file = form.get("file");
        byte[] bytes = file instanceof byte[] ? (byte[]) file : backend.file(String.valueOf(file));
        String name = String.valueOf(form.containsKey("file.name") ? form.get("file.name") : file);
        String publicId = form.containsKey("public_id") ? (String) form.get("public_id") : backend.token().substring(0, 20);
        String format = "raw".equals(type) ? (name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null) : imageFormat(bytes);
        long version = System.currentTimeMillis() / 1000;
        String stored = "/cloudinary/" + path[0] + "/" + type + "/upload/v" + version + "/" + publicId + (format == null ? "" : "." + format);
        JsonObject meta = new JsonObject();
        store(meta, stored, bytes);
        cloudIds.put(type + "/" + publicId, stored);
        r.addProperty("public_id", publicId);
        r.addProperty("version", version);
        r.addProperty("resource_type", type);
        if (format != null) r.addProperty("format", format);
        if (meta.has("width")) { r.add("width", meta.get("width")); r.add("height", meta.get("height")); }
        r.addProperty("bytes", bytes.length);
        r.addProperty("type", "upload");
        r.addProperty("created_at", Backend.now());
        r.addProperty("original_filename", name.replaceAll(".*/", "").replaceAll("\\.[^.]*$", ""));
        JsonArray tags = new JsonArray();
        if (form.get("tags") != null) for (String t : String.valueOf(form.get("tags")).split(",")) tags.add(t.trim());
        r.add("tags", tags);
        r.addProperty("url", base + stored);
        // Both url and secure_url are the same address built on the server base here, while
        // Cloudinary gives url with http and secure_url with https.
        r.addProperty("secure_url", base + stored);
        return r;
    }

    private static String imageFormat(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) throw new Backend.Fail(400, "Invalid image file");
            String f = readers.next().getFormatName().toLowerCase();
            return f.equals("jpeg") ? "jpg" : f;
        } catch (IOException e) {
            throw new Backend.Fail(400, "Invalid image file");
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- push send ----
    JsonElement push(String authorization, JsonObject payload) {
        if (!("key=" + str(backend.adminConfig.getAsJsonObject("fcm"), "key")).equals(authorization)) throw new Backend.Fail(401, "Unauthorized");
        String to = str(payload, "to");
        JsonObject target = null;
        for (JsonObject u : backend.users.values()) if (to != null && to.equals(str(u, "fcmId"))) target = u;
        JsonObject kept = new JsonObject(), r = new JsonObject(), result = new JsonObject();
        kept.addProperty("to", to);
        kept.addProperty("userId", str(target, "userId"));
        kept.add("payload", payload);
        pushes.add(kept);
        if (target != null) result.addProperty("message_id", "0:" + pushes.size());
        else result.addProperty("error", "NotRegistered");
        // The multicast_id here is the running count of pushes received, not a random id as FCM
        // returns.
        r.addProperty("multicast_id", pushes.size());
        r.addProperty("success", target != null ? 1 : 0);
        r.addProperty("failure", target != null ? 0 : 1);
        r.addProperty("canonical_ids", 0);
        r.add("results", new JsonArray());
        r.getAsJsonArray("results").add(result);
        return r;
    }

    // ---- helpers ----
    private JsonObject node(Map<String, JsonObject> nodes, String kind, String owner) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(100000000000L + backend.random.nextInt(Integer.MAX_VALUE)));
        n.addProperty("kind", kind);
        if (owner != null) n.addProperty("owner", owner);
        n.addProperty("created_time", Backend.now());
        nodes.put(str(n, "id"), n);
        return n;
    }

    /** Keeps the bytes under the path and notes an image's size on the node. */
    private void store(JsonObject node, String path, byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                node.addProperty("width", image.getWidth());
                node.addProperty("height", image.getHeight());
            }
        } catch (IOException e) {
            // not an image: kept as it is
        }
        node.addProperty("path", path);
        backend.files.put(path, bytes);
    }

    private static JsonObject byToken(Map<String, JsonObject> nodes, String token) {
        for (JsonObject n : nodes.values()) if (token != null && token.equals(str(n, "access_token"))) return n;
        return null;
    }
}
