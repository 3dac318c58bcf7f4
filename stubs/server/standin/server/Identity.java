// Identity checks of the stand-in backend: photo comparison (correlation of downscaled grey pixels), the identity
// quiz built from the user's own stored data, and the criminal-record check against the offenders of the data file.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.server.Backend.Fail;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.server.Backend.blank;
import static standin.server.Backend.dob;
import static standin.server.Backend.flag;
import static standin.server.Backend.required;
import static standin.server.Backend.result;
import static standin.server.Backend.str;

class Identity {
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    private final Backend backend;
    private final Map<String, JsonObject> quizzes = new HashMap<>();

    Identity(Backend backend) { this.backend = backend; }

    JsonObject comparePhotos(JsonObject me, JsonObject b) {
        String album = required(b, "alb_img_url");
        double score = similarity(backend.file(album), backend.file(required(b, "cam_img_url")));
        boolean same = score >= 0.8;
        for (JsonElement p : me.getAsJsonArray("photos")) {
            JsonObject photo = p.getAsJsonObject();
            if (!album.equals(str(photo, "url"))) continue;
            photo.addProperty("match", Math.round(score * 1000) / 1000.0);
            photo.addProperty("verified", same || flag(photo, "verified", false));
        }
        // the app reads any answer as a match and an error as none
        if (!same) throw new Fail(409, "The photos do not match");
        return result("true");
    }

    /** Correlation of the two images' 16x16 grey thumbnails (0..1). */
    static double similarity(byte[] x, byte[] y) {
        double[] a = thumbnail(x), b = thumbnail(y);
        double ma = 0, mb = 0, cov = 0, va = 0, vb = 0;
        for (int i = 0; i < 256; i++) { ma += a[i] / 256; mb += b[i] / 256; }
        for (int i = 0; i < 256; i++) {
            cov += (a[i] - ma) * (b[i] - mb);
            va += (a[i] - ma) * (a[i] - ma);
            vb += (b[i] - mb) * (b[i] - mb);
        }
        if (va == 0 || vb == 0) return va == vb ? 1 - Math.abs(ma - mb) / 255 : 0;
        return Math.max(0, cov / Math.sqrt(va * vb));
    }

    static double[] thumbnail(byte[] image) {
        BufferedImage src;
        try {
            src = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            src = null;
        }
        if (src == null) throw new Fail(400, "Unreadable image");
        BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, 16, 16, null);
        g.dispose();
        double[] v = new double[256];
        for (int i = 0; i < 256; i++) v[i] = small.getRaster().getSample(i % 16, i / 16, 0);
        return v;
    }

        JsonObject generateQuiz(JsonObject me) {
        if (flag(me, "lxNxVerified", false)) throw new Fail(409, "You have already verified and passed Step 5");
        int[] dob = dob(me);
        if (dob == null) throw new Fail(400, "Identity service provider error");
        List<String> years = new ArrayList<>(), days = new ArrayList<>(), cities = new ArrayList<>(), zips = new ArrayList<>();
        for (int y = dob[0] - 6; y <= dob[0] + 6; y++) years.add(String.valueOf(y));
        for (int d = 1; d <= 28; d++) days.add(String.valueOf(d));
        for (JsonElement c : backend.seed.getAsJsonArray("cities")) cities.add(c.getAsString());
        for (JsonObject u : backend.users.values()) if (!blank(str(u, "city")) && !cities.contains(str(u, "city"))) cities.add(str(u, "city"));
        for (int i = 0; i < 6; i++) zips.add(String.format("%05d", backend.random.nextInt(100000)));
        JsonObject quiz = new JsonObject(), answers = new JsonObject();
        JsonArray questions = new JsonArray();
        addQuestion(questions, answers, "In which year were you born?", String.valueOf(dob[0]), years);
        addQuestion(questions, answers, "In which month were you born?", MONTHS[dob[1] - 1], new ArrayList<>(Arrays.asList(MONTHS)));
        addQuestion(questions, answers, "On which day of the month were you born?", String.valueOf(dob[2]), days);
        if (!blank(str(me, "city"))) addQuestion(questions, answers, "Which of these cities have you lived in?", str(me, "city"), cities);
        if (!blank(str(me, "zipcode"))) addQuestion(questions, answers, "Which of these ZIP codes is yours?", str(me, "zipcode"), zips);
        for (String k : new String[]{"quizId", "transactionID", "responseUniqueId", "lexisNexisID"}) quiz.addProperty(k, backend.token());
        quiz.addProperty("status", "ready");
        quiz.addProperty("respondByMS", "600000");
        quiz.addProperty("numQuestions", String.valueOf(questions.size()));
        quiz.add("question", questions);
        JsonObject kept = quiz.deepCopy();
        kept.addProperty("userId", str(me, "userId"));
        kept.addProperty("expires", System.currentTimeMillis() + 600000);
        kept.add("answers", answers);
        quizzes.put(str(quiz, "quizId"), kept);
        return quiz;
    }

    private void addQuestion(JsonArray questions, JsonObject answers, String text, String answer, List<String> pool) {
        pool.remove(answer);
        Collections.shuffle(pool, backend.random);
        List<String> options = new ArrayList<>(pool.subList(0, 3));
        options.add(answer);
        Collections.shuffle(options, backend.random);
        JsonObject q = new JsonObject();
        String qid = "q" + (questions.size() + 1);
        q.addProperty("text", text);
        q.addProperty("type", "multiple");
        q.addProperty("nseq", String.valueOf(questions.size() + 1));
        q.addProperty("nsquestionId", qid);
        q.addProperty("nssequenceId", String.valueOf(questions.size() + 1));
        JsonArray choices = new JsonArray();
        for (String o : options) {
            JsonObject c = new JsonObject();
            c.addProperty("text", o);
            c.addProperty("choiceId", backend.code(6));
            if (o.equals(answer)) answers.addProperty(qid, str(c, "choiceId"));
            choices.add(c);
        }
        q.add("choice", choices);
        questions.add(q);
    }

    JsonObject verifyQuiz(JsonObject me, JsonObject b) {
        JsonObject quiz = quizzes.get(required(b, "quizId"));
        if (quiz == null || !str(me, "userId").equals(str(quiz, "userId"))) throw new Fail(404, "Quiz not found");
        if (!required(b, "transactionID").equals(str(quiz, "transactionID"))) throw new Fail(400, "Quiz does not match");
        quizzes.remove(str(quiz, "quizId"));
        if (System.currentTimeMillis() > quiz.get("expires").getAsLong()) throw new Fail(410, "Quiz expired");
        JsonObject key = quiz.getAsJsonObject("answers");
        int right = 0;
        if (b.has("answers")) for (JsonElement a : b.getAsJsonArray("answers")) {
            String qid = str(a.getAsJsonObject(), "questionId");
            if (qid != null && key.has(qid) && key.get(qid).getAsString().equals(str(a.getAsJsonObject(), "choiceId"))) right++;
        }
        boolean pass = right * 4 >= key.size() * 3;
        if (pass) {
            me.addProperty("lxNxVerified", true);
            me.addProperty("lxNxId", str(quiz, "lexisNexisID"));
        }
        JsonObject score = new JsonObject();
        score.addProperty("quizId", str(quiz, "quizId"));
        score.addProperty("overallStatus", pass ? "pass" : "fail");
        score.addProperty("score", String.valueOf(right * 100 / key.size()));
        return score;
    }

    JsonObject criminalReport(JsonObject me) {
        int[] dob = dob(me);
        String first = str(me, "firstName"), last = str(me, "lastName");
        if (blank(first) || blank(last) || dob == null) throw new Fail(400, "First name, last name and date of birth are required");
        // a report is run at most once a day
        if (me.has("bgCheckAt") && System.currentTimeMillis() - me.get("bgCheckAt").getAsLong() < 24L * 3600 * 1000)
            throw new Fail(429, "A background report was run for you recently");
        JsonArray found = new JsonArray();
        for (JsonElement e : backend.seed.getAsJsonArray("offenders")) {
            JsonObject o = e.getAsJsonObject(), name = o.getAsJsonObject("Name"), d = o.getAsJsonObject("DOB");
            if (first.trim().equalsIgnoreCase(str(name, "First")) && last.trim().equalsIgnoreCase(str(name, "Last"))
                    && Integer.parseInt(str(d, "Year")) == dob[0] && Integer.parseInt(str(d, "Month")) == dob[1]
                    && Integer.parseInt(str(d, "Day")) == dob[2]) found.add(o.deepCopy());
        }
        me.addProperty("hasTakenBgCheck", true);
        me.addProperty("bgCheckAt", System.currentTimeMillis());
        me.addProperty("hasCriminalRecords", found.size() > 0);
        me.add("criminalRecord", found.deepCopy());
        JsonObject r = new JsonObject();
        r.add("Criminal", found);
        return r;
    }

}
