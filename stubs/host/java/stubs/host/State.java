package stubs.host;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The in-memory state of the web-service replacement (see WebServiceReplacement), read from
 * stubs/host/seed.json with Gson. Fields are public so that tests can change the state directly,
 * e.g. make a user paid with {@code state.user(1).paid.add(1)}; nothing else changes `paid` or
 * `plus`. Relative times in the seed (`*_days_ago`) are turned into absolute times at load.
 * Callers that change the state while the server runs synchronize on this object.
 */
public class State {

    public static class User {
        public int id;
        public String uid, email, alias, avatar, face_mask = "";
        public int points, stealth, mailing, plus;
        /** Ids of the modules this user has paid for: the module is enabled for the user. */
        public List<Integer> paid = new ArrayList<>();
        /** Epoch seconds of the user's last request. */
        public long last_connected_at;
        public double seen_days_ago;
    }

    public static class Friendship {
        public int id, a, b;
        /** Epoch seconds. */
        public long since;
        public double days_ago;
    }

    /** A pending friendship request from user `from` to user `to`. */
    public static class Request {
        public int id, from, to;
        /** Epoch seconds. */
        public long at;
        public double days_ago;
    }

    public static class Module {
        public int id;
        public String identifier, title, image, content, offer_title = "";
        public int type, beta, offer, book, audiobook;
        /** Milliseconds. */
        public long expired_at;
    }

    public static class Topic {
        public String id, module, title, description = "";
        public int new_questions, simulation, exam;
        /** 1 when the topic is listed in the pre-listing (topic_getTopicsPre) and open to all. */
        public int preview;
    }

    public static class Question {
        public int id;
        public String topic, type = "text", title, justification = "";
        public String image0, image1, image2, image3, image4;
        public List<String> answers = new ArrayList<>();
        /** 1-based position of the correct answer in `answers`. */
        public int correct;
        public String created_at = "", updated_at = "";
    }

    public static class PlayMode {
        public String id, title, description, icon;
    }

    public static class Payment {
        public int id, user, module_id;
        public String amount;
        /** Milliseconds. */
        public long created_at, expired_at;
        public double days_ago, expired_days_ago;
    }

    public static class Media {
        public int id, module_id;
        public String type, title, url, image = "";
        public int duration;
        /** 1 when the file is listed in the pre-listing (media_getMediaFilesPre) and open to all. */
        public int preview;
    }

    public static class News {
        public int id, views;
        public String title, description = "", link, image = "";
        /** Epoch seconds. */
        public long created_at;
        public double days_ago;
    }

    /** A push campaign sent to the listed users (all users when `users` is empty). */
    public static class Push {
        public int id;
        public String title, message, url = "";
        public List<Integer> users = new ArrayList<>();
        /** Epoch seconds. */
        public long created_at;
        public double days_ago;
        public Set<Integer> opened = new HashSet<>(), clicked = new HashSet<>();
    }

    /**
     * A test: generated (graded false) until test_setTest3 grades it. `questions`, `selected` and
     * `orders` run in parallel.
     */
    public static class TestRecord {
        public int id, user, module_id;
        public String topic_id, playmode_id, total_time = "0", used_time = "0";
        public List<Integer> questions = new ArrayList<>();
        public List<Integer> selected = new ArrayList<>();
        public List<Integer> orders = new ArrayList<>();
        /** Milliseconds. */
        public long created_at;
        public double days_ago;
        public boolean graded;
        public double grade;
        public int points, corrects, wrongs, blanks;
    }

    public List<User> users = new ArrayList<>();
    public List<Friendship> friendships = new ArrayList<>();
    public List<Request> requests = new ArrayList<>();
    public List<Module> modules = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<PlayMode> playmodes = new ArrayList<>();
    public List<String> bgs = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Media> medias = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Push> pushes = new ArrayList<>();
    /** Seeded history; graded at load like any submitted test. */
    public List<TestRecord> tests = new ArrayList<>();

    public int nextId = 1000;

    public static State load(Path seed) throws IOException {
        State s;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, State.class);
        }
        long nowS = System.currentTimeMillis() / 1000;
        for (User u : s.users) u.last_connected_at = nowS - (long) (u.seen_days_ago * 86400);
        for (Friendship f : s.friendships) f.since = nowS - (long) (f.days_ago * 86400);
        for (Request q : s.requests) q.at = nowS - (long) (q.days_ago * 86400);
        for (Payment p : s.payments) {
            p.created_at = (nowS - (long) (p.days_ago * 86400)) * 1000;
            p.expired_at = (nowS - (long) (p.expired_days_ago * 86400)) * 1000;
        }
        for (News n : s.news) n.created_at = nowS - (long) (n.days_ago * 86400);
        for (Push p : s.pushes) p.created_at = nowS - (long) (p.days_ago * 86400);
        for (TestRecord t : s.tests) {
            t.created_at = (nowS - (long) (t.days_ago * 86400)) * 1000;
            if (t.orders.isEmpty()) {
                for (int i = 1; i <= t.questions.size(); i++) t.orders.add(i);
            }
            s.grade(t);
            if (t.id == 0) t.id = s.nextId++;
        }
        return s;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByUid(String uid) {
        for (User u : users) if (u.uid != null && u.uid.equals(uid)) return u;
        return null;
    }

    public Module module(int id) {
        for (Module m : modules) if (m.id == id) return m;
        return null;
    }

    public Module moduleByIdentifier(String identifier) {
        for (Module m : modules) if (m.identifier.equals(identifier)) return m;
        return null;
    }

    public Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    public Question question(int id) {
        for (Question q : questions) if (q.id == id) return q;
        return null;
    }

    public PlayMode playmode(String id) {
        for (PlayMode p : playmodes) if (p.id.equals(id)) return p;
        return null;
    }

    public boolean enabled(User u, Module m) {
        return u.paid.contains(m.id);
    }

    public Friendship friendship(int a, int b) {
        for (Friendship f : friendships) {
            if ((f.a == a && f.b == b) || (f.a == b && f.b == a)) return f;
        }
        return null;
    }

    public Request request(int from, int to) {
        for (Request r : requests) if (r.from == from && r.to == to) return r;
        return null;
    }

    public List<User> friendsOf(int id) {
        List<User> out = new ArrayList<>();
        for (Friendship f : friendships) {
            if (f.a == id) out.add(user(f.b));
            else if (f.b == id) out.add(user(f.a));
        }
        return out;
    }

    /**
     * Grades a test from its selected answers against the questions' correct answers: grade is the
     * share of correct answers out of 10, points are corrects minus wrongs (never below 0).
     */
    public void grade(TestRecord t) {
        t.corrects = 0;
        t.wrongs = 0;
        t.blanks = 0;
        for (int i = 0; i < t.questions.size(); i++) {
            int sel = t.selected.get(i);
            Question q = question(t.questions.get(i));
            if (sel == 0) t.blanks++;
            else if (q != null && sel == q.correct) t.corrects++;
            else t.wrongs++;
        }
        int n = t.questions.size();
        t.grade = n == 0 ? 0 : t.corrects * 10.0 / n;
        t.points = Math.max(0, t.corrects - t.wrongs);
        t.graded = true;
    }
}
