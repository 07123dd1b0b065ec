package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * A replacement for the app's XML web service (WebService2.asmx and WebService3.asmx, called by
 * utils/XML.java), for tests and the local start. It runs on the JDK's HTTP server, bound to
 * 127.0.0.1, and answers from the in-memory {@link State} seeded from stubs/host/seed.json.
 *
 * Requests: POST or GET to /webservice/WebService2.asmx/&lt;op&gt; or /webservice/WebService3.asmx/&lt;op&gt;
 * (webservice_dev/ too), parameters in a form-urlencoded UTF-8 body and/or the query string.
 * The Authorization header "idtoken-&lt;uid&gt;" or "Impersonate &lt;id&gt;" names the user (app_getApp needs
 * none). Answers are 200 text/xml bare documents: result_id/result_text/timeout (result for
 * user_getFriendshipStatus) then the data; an app-level error is result_id 0 with a result_text.
 * The friend actions and notification marks answer by status code only, media_getMedia2 with
 * plain text.
 *
 * Users stay unpaid: no operation changes User.paid or User.plus; tests alone may, through
 * {@link #state()}.
 *
 * Start: {@code java -cp <classes>:<gson.jar> stubs.host.WebServiceReplacement [port] [seed.json]}.
 */
public class WebServiceReplacement {

    public static final String DEFAULT_SEED = "stubs/host/seed.json";

    /** A request the server refuses: an app-level error, or a status code for status-only ops. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private enum Kind { XML, XML_RESULT, STATUS, TEXT }

    private interface Op {
        /** Returns the XML data after the envelope, the text body, or null for status ops. */
        String run(Call c);
    }

    private static class Route {
        final Kind kind;
        final Op op;

        Route(Kind kind, Op op) {
            this.kind = kind;
            this.op = op;
        }
    }

    /** One request: its parameters and the user named by its Authorization header. */
    private class Call {
        final Map<String, String> params;
        final String auth;

        Call(Map<String, String> params, String auth) {
            this.params = params;
            this.auth = auth;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                throw new Refusal(400, "Parámetro no válido: " + name);
            }
        }

        State.User user() {
            State.User u = null;
            if (auth != null && auth.startsWith("idtoken-")) {
                u = state.userByUid(auth.substring("idtoken-".length()));
            } else if (auth != null && auth.startsWith("Impersonate ")) {
                try {
                    u = state.user(Integer.parseInt(auth.substring("Impersonate ".length()).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
            if (u == null) throw new Refusal(401, "Sesión no válida");
            u.last_connected_at = nowS();
            return u;
        }
    }

    private static WebServiceReplacement shared;

    private final Path seed;
    private volatile State state;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();

    public WebServiceReplacement(int port, Path seed) throws IOException {
        this.seed = seed;
        this.state = State.load(seed);
        register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) seeded from stubs/host/seed.json. */
    public static WebServiceReplacement start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static WebServiceReplacement start(int port, Path seed) throws IOException {
        WebServiceReplacement ws = new WebServiceReplacement(port, seed);
        ws.server.start();
        return ws;
    }

    /**
     * For tests: one server per class loader (Robolectric loads the app's XML class once per
     * sandbox), started on a free port on first use, with the system property igub2.webservice
     * pointed at it before the app's XML class reads it.
     */
    public static synchronized WebServiceReplacement shared() throws IOException {
        if (shared == null) {
            // The app's XML class reads igub2.webservice when the application starts (HostApp
            // starts this server first, on a free port).
            shared = start(0);
            System.setProperty("igub2.webservice", shared.url());
        }
        return shared;
    }

    /** Drops every change and goes back to the seed's state. */
    public void reset() throws IOException {
        state = State.load(seed);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base the client's igub2.webservice property takes, e.g. http://127.0.0.1:8080/webservice. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/webservice";
    }

    /** The held state; synchronize on it to change it while requests run. */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        WebServiceReplacement ws = start(port, seed);
        System.out.println("Web service replacement at " + ws.url());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = null;
            int slash = path.lastIndexOf('/');
            String prefix = path.substring(0, Math.max(slash, 0));
            if (prefix.endsWith("/webservice/WebService2.asmx") || prefix.endsWith("/webservice_dev/WebService2.asmx")) {
                route = routes.get("WebService2.asmx/" + path.substring(slash + 1));
            } else if (prefix.endsWith("/webservice/WebService3.asmx") || prefix.endsWith("/webservice_dev/WebService3.asmx")) {
                route = routes.get("WebService3.asmx/" + path.substring(slash + 1));
            }
            String method = ex.getRequestMethod();
            if (route == null) {
                send(ex, 404, "text/plain", "Unknown operation: " + path);
                return;
            }
            if (!method.equals("POST") && !method.equals("GET")) {
                send(ex, 405, "text/plain", "Method not allowed");
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            Call call = new Call(params, ex.getRequestHeaders().getFirst("Authorization"));

            String out;
            try {
                synchronized (state) {
                    out = route.op.run(call);
                }
            } catch (Refusal r) {
                if (route.kind == Kind.STATUS || route.kind == Kind.TEXT) {
                    send(ex, r.status, "text/plain; charset=utf-8", r.getMessage());
                } else {
                    send(ex, 200, "text/xml; charset=utf-8",
                            envelope(route.kind == Kind.XML_RESULT ? "result" : "result_id", false, r.getMessage()) + "</response>");
                }
                return;
            }
            if (route.kind == Kind.STATUS) {
                send(ex, 200, "text/plain; charset=utf-8", "OK");
            } else if (route.kind == Kind.TEXT) {
                send(ex, 200, "text/plain; charset=utf-8", out);
            } else {
                send(ex, 200, "text/xml; charset=utf-8",
                        envelope(route.kind == Kind.XML_RESULT ? "result" : "result_id", true, "OK") + out + "</response>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static String envelope(String resultTag, boolean ok, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response><" + resultTag + ">" + (ok ? 1 : 0) + "</" + resultTag + ">"
                + "<result_text>" + esc(text) + "</result_text><timeout>0</timeout>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ XML output

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(ch);
            }
        }
        return b.toString();
    }

    /** Appends &lt;tag&gt;value&lt;/tag&gt;. */
    private static void el(StringBuilder b, String tag, Object value) {
        b.append('<').append(tag).append('>').append(esc(value == null ? "" : String.valueOf(value)))
                .append("</").append(tag).append('>');
    }

    private static long nowS() {
        return System.currentTimeMillis() / 1000;
    }

    private static String dateTime(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String decimal(double d) {
        String s = String.format(Locale.US, "%.2f", d);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static int flag(String mode) {
        if (mode.equalsIgnoreCase("true") || mode.equals("1")) return 1;
        if (mode.equalsIgnoreCase("false") || mode.equals("0")) return 0;
        throw new Refusal(400, "Modo no válido");
    }

    private static boolean live(State.User u) {
        return nowS() - u.last_connected_at < 300;
    }

    // ------------------------------------------------------------------ operations

    private void register() {
        // WebService2
        routes.put("WebService2.asmx/news_getNews", new Route(Kind.XML, this::getNews));
        routes.put("WebService2.asmx/news_addView", new Route(Kind.XML, this::addViewNews));
        routes.put("WebService2.asmx/playmode_getPlayModes", new Route(Kind.XML, this::getPlayModes));
        routes.put("WebService2.asmx/topic_getTopics", new Route(Kind.XML, c -> getTopics(c, false)));
        routes.put("WebService2.asmx/topic_getTopicsPre", new Route(Kind.XML, c -> getTopics(c, true)));
        routes.put("WebService2.asmx/test_getTests", new Route(Kind.XML, this::getTests));
        routes.put("WebService2.asmx/test_getTest", new Route(Kind.XML, this::getTest));
        routes.put("WebService2.asmx/test_generateTest", new Route(Kind.XML, this::generateTest));
        routes.put("WebService2.asmx/test_repeatTest", new Route(Kind.XML, this::repeatTest));
        routes.put("WebService2.asmx/test_setTest3", new Route(Kind.XML, this::setTest));
        // WebService3
        routes.put("WebService3.asmx/app_getApp", new Route(Kind.XML, this::getApp));
        routes.put("WebService3.asmx/user_getUser", new Route(Kind.XML, this::getUser));
        routes.put("WebService3.asmx/user_setAlias", new Route(Kind.XML, this::setAlias));
        routes.put("WebService3.asmx/user_setAvatar", new Route(Kind.XML, this::setAvatar));
        routes.put("WebService3.asmx/user_setStealthMode", new Route(Kind.XML, c -> {
            c.user().stealth = flag(c.p("mode"));
            return "";
        }));
        routes.put("WebService3.asmx/user_setMailingMode", new Route(Kind.XML, c -> {
            c.user().mailing = flag(c.p("mode"));
            return "";
        }));
        routes.put("WebService3.asmx/user_getPayments", new Route(Kind.XML, this::getPayments));
        routes.put("WebService3.asmx/module_getModules", new Route(Kind.XML, this::getModules));
        routes.put("WebService3.asmx/media_getMediaFiles", new Route(Kind.XML, c -> getMedias(c, false)));
        routes.put("WebService3.asmx/media_getMediaFilesPre", new Route(Kind.XML, c -> getMedias(c, true)));
        routes.put("WebService3.asmx/media_getMedia2", new Route(Kind.TEXT, this::getMedia));
        routes.put("WebService3.asmx/classification_getClassificationsByModuleInterval", new Route(Kind.XML, this::getClassification));
        routes.put("WebService3.asmx/user_getFriends", new Route(Kind.XML, this::getFriends));
        routes.put("WebService3.asmx/user_searchNewFriendships", new Route(Kind.XML, this::searchFriends));
        routes.put("WebService3.asmx/user_getFriendshipRequests", new Route(Kind.XML, this::getRequests));
        routes.put("WebService3.asmx/user_getFriendshipStatus", new Route(Kind.XML_RESULT, this::getFriendshipStatus));
        routes.put("WebService3.asmx/user_getFriendHistorical", new Route(Kind.XML, this::getFriendHistorical));
        routes.put("WebService3.asmx/user_approveFriend", new Route(Kind.STATUS, this::approveFriend));
        routes.put("WebService3.asmx/user_rejectFriend", new Route(Kind.STATUS, this::rejectFriend));
        routes.put("WebService3.asmx/user_removeFriend", new Route(Kind.STATUS, this::removeFriend));
        routes.put("WebService3.asmx/user_requestFriend", new Route(Kind.STATUS, this::requestFriend));
        routes.put("WebService3.asmx/user_cancelFriend", new Route(Kind.STATUS, this::cancelFriend));
        routes.put("WebService3.asmx/notifications_getNotifications", new Route(Kind.XML, this::getPushs));
        routes.put("WebService3.asmx/notifications_setOpen", new Route(Kind.STATUS, c -> markPush(c, false)));
        routes.put("WebService3.asmx/notifications_setClick", new Route(Kind.STATUS, c -> markPush(c, true)));
    }

    // --- app, user

    private String getApp(Call c) {
        StringBuilder b = new StringBuilder("<bgs>");
        for (String bg : state.bgs) el(b, "bg", bg);
        return b.append("</bgs>").toString();
    }

    private String getUser(Call c) {
        State.User u = c.user();
        boolean all = !state.modules.isEmpty();
        for (State.Module m : state.modules) all &= state.enabled(u, m);
        StringBuilder b = new StringBuilder();
        el(b, "stealth", u.stealth);
        el(b, "mailing_accept", u.mailing);
        el(b, "plus", u.plus);
        el(b, "all", all ? 1 : 0);
        el(b, "face_mask", u.face_mask);
        el(b, "points", u.points);
        return b.toString();
    }

    private String setAlias(Call c) {
        State.User u = c.user();
        String alias = c.p("alias");
        if (alias.isEmpty()) throw new Refusal(400, "El alias no puede estar vacío");
        for (State.User o : state.users) {
            if (o != u && alias.equalsIgnoreCase(o.alias)) throw new Refusal(409, "Alias ya en uso");
        }
        u.alias = alias;
        return "";
    }

    private String setAvatar(Call c) {
        State.User u = c.user();
        String avatar = c.p("avatar");
        if (avatar.isEmpty() || avatar.equals("null")) throw new Refusal(400, "Avatar no válido");
        u.avatar = avatar;
        return "";
    }

    private String getPayments(Call c) {
        State.User u = c.user();
        StringBuilder b = new StringBuilder("<payments>");
        for (State.Payment p : state.payments) {
            if (p.user != u.id) continue;
            State.Module m = state.module(p.module_id);
            b.append("<payment>");
            el(b, "id", p.id);
            el(b, "module_title", m == null ? "" : m.title);
            el(b, "amount", p.amount);
            el(b, "created_at", p.created_at / 1000);
            el(b, "expired_at", p.expired_at / 1000);
            b.append("</payment>");
        }
        return b.append("</payments>").toString();
    }

    // --- modules, topics, media, play modes

    private String getModules(Call c) {
        State.User u = c.user();
        StringBuilder b = new StringBuilder("<modules>");
        for (State.Module m : state.modules) {
            b.append("<module>");
            el(b, "id", m.id);
            el(b, "identifier", m.identifier);
            el(b, "title", m.title);
            el(b, "image", m.image);
            el(b, "content", m.content);
            el(b, "type", m.type);
            el(b, "enabled", state.enabled(u, m) ? 1 : 0);
            el(b, "beta", m.beta);
            el(b, "offer", m.offer);
            el(b, "offer_title", m.offer_title);
            el(b, "expired_at", m.expired_at);
            el(b, "book", m.book);
            el(b, "audiobook", m.audiobook);
            b.append("</module>");
        }
        return b.append("</modules>").toString();
    }

    private State.Module requireModule(State.Module m) {
        if (m == null) throw new Refusal(404, "Módulo desconocido");
        return m;
    }

    /** The full list needs the module enabled for the user; the pre-listing gives preview topics. */
    private String getTopics(Call c, boolean pre) {
        State.User u = c.user();
        State.Module m = requireModule(state.moduleByIdentifier(c.p("module")));
        if (!pre && !state.enabled(u, m)) throw new Refusal(403, "Módulo no adquirido");
        StringBuilder b = new StringBuilder("<topics>");
        for (State.Topic t : state.topics) {
            if (!t.module.equals(m.identifier) || (pre && t.preview != 1)) continue;
            b.append("<topic>");
            el(b, "id", t.id);
            el(b, "title", t.title);
            el(b, "description", t.description);
            el(b, "new_questions", t.new_questions);
            el(b, "simulation", t.simulation);
            el(b, "exam", t.exam);
            b.append("</topic>");
        }
        return b.append("</topics>").toString();
    }

    private String getMedias(Call c, boolean pre) {
        State.User u = c.user();
        State.Module m = requireModule(state.module(c.i("module_id")));
        if (!pre && !state.enabled(u, m)) throw new Refusal(403, "Módulo no adquirido");
        StringBuilder b = new StringBuilder("<medias>");
        for (State.Media md : state.medias) {
            if (md.module_id != m.id || (pre && md.preview != 1)) continue;
            b.append("<media>");
            el(b, "id", md.id);
            el(b, "type", md.type);
            el(b, "title", md.title);
            el(b, "url", md.url);
            el(b, "image", md.image);
            el(b, "duration", md.duration);
            b.append("</media>");
        }
        return b.append("</medias>").toString();
    }

    /** The file's URL as plain text, for a module the user has or a preview file. */
    private String getMedia(Call c) {
        State.User u = c.user();
        int id = c.i("media_id");
        for (State.Media md : state.medias) {
            if (md.id != id) continue;
            State.Module m = state.module(md.module_id);
            if (md.preview != 1 && (m == null || !state.enabled(u, m))) throw new Refusal(403, "Módulo no adquirido");
            return md.url;
        }
        throw new Refusal(404, "Archivo desconocido");
    }

    private String getPlayModes(Call c) {
        c.user();
        StringBuilder b = new StringBuilder("<playmodes>");
        for (State.PlayMode p : state.playmodes) {
            b.append("<playmode>");
            el(b, "id", p.id);
            el(b, "title", p.title);
            el(b, "description", p.description);
            el(b, "icon", p.icon);
            b.append("</playmode>");
        }
        return b.append("</playmodes>").toString();
    }

    // --- tests

    /** Picks number_of_questions of the topic's questions at random and keeps the test to grade. */
    private String generateTest(Call c) {
        State.User u = c.user();
        State.Topic t = state.topic(c.p("topicid"));
        if (t == null) throw new Refusal(404, "Tema desconocido");
        State.Module m = state.moduleByIdentifier(t.module);
        if (t.preview != 1 && (m == null || !state.enabled(u, m))) throw new Refusal(403, "Módulo no adquirido");
        List<State.Question> pool = new ArrayList<>();
        for (State.Question q : state.questions) if (q.topic.equals(t.id)) pool.add(q);
        int n;
        try {
            n = Integer.parseInt(c.p("number_of_questions"));
        } catch (NumberFormatException e) {
            n = pool.size();
        }
        Collections.shuffle(pool, random);
        State.TestRecord r = newTest(u, m, t.id, c.p("playmodeid"));
        // A topic without questions gives a test without questions (the app then says so: dialog 600).
        for (State.Question q : pool.subList(0, Math.min(Math.max(1, n), pool.size()))) {
            r.questions.add(q.id);
            r.orders.add(r.questions.size());
            r.selected.add(0);
        }
        return testXml(r, false, false);
    }

    /** The same questions as a stored test of the user, in the same order, as a new test. */
    private String repeatTest(Call c) {
        State.User u = c.user();
        State.TestRecord old = ownTest(u, c.p("testid"), false);
        State.TestRecord r = newTest(u, state.module(old.module_id), old.topic_id, old.playmode_id);
        for (int i = 0; i < old.questions.size(); i++) {
            r.questions.add(old.questions.get(i));
            r.orders.add(old.orders.get(i));
            r.selected.add(0);
        }
        return testXml(r, false, false);
    }

    private State.TestRecord newTest(State.User u, State.Module m, String topicId, String playmode) {
        State.TestRecord r = new State.TestRecord();
        r.id = state.nextId++;
        r.user = u.id;
        r.module_id = m == null ? 0 : m.id;
        r.topic_id = topicId;
        r.playmode_id = playmode;
        r.created_at = System.currentTimeMillis();
        state.tests.add(r);
        return r;
    }

    private State.TestRecord ownTest(State.User u, String id, boolean graded) {
        for (State.TestRecord r : state.tests) {
            if (String.valueOf(r.id).equals(id) && r.user == u.id && (r.graded || !graded)) return r;
        }
        throw new Refusal(404, "Test no encontrado");
    }

    /**
     * Grades `questions` ("qid,0,selected,order#...") and stores the result. The user's latest
     * generated test with the same questions becomes the stored test; otherwise a new one is made.
     */
    private String setTest(Call c) {
        State.User u = c.user();
        List<Integer> qids = new ArrayList<>(), sels = new ArrayList<>(), orders = new ArrayList<>();
        for (String entry : c.p("questions").split("#")) {
            String[] f = entry.split(",");
            try {
                if (f.length != 4) throw new NumberFormatException();
                qids.add(Integer.parseInt(f[0].trim()));
                sels.add(Integer.parseInt(f[2].trim()));
                orders.add(Integer.parseInt(f[3].trim()));
            } catch (NumberFormatException e) {
                throw new Refusal(400, "Formato de preguntas no válido");
            }
            if (state.question(qids.get(qids.size() - 1)) == null) throw new Refusal(404, "Pregunta desconocida: " + f[0]);
        }
        State.TestRecord r = null;
        for (int i = state.tests.size() - 1; i >= 0 && r == null; i--) {
            State.TestRecord t = state.tests.get(i);
            if (t.user == u.id && !t.graded && new HashSet<>(t.questions).equals(new HashSet<>(qids))) r = t;
        }
        if (r == null) {
            r = newTest(u, null, "", "");
        }
        int moduleId;
        try {
            moduleId = Integer.parseInt(c.p("moduleid"));
        } catch (NumberFormatException e) {
            moduleId = r.module_id;
        }
        r.module_id = moduleId;
        if (!c.p("topicid").isEmpty()) r.topic_id = c.p("topicid");
        if (!c.p("playmodeid").isEmpty()) r.playmode_id = c.p("playmodeid");
        r.total_time = c.p("total_time");
        r.used_time = c.p("spent_time");
        r.questions = qids;
        r.selected = sels;
        r.orders = orders;
        r.created_at = System.currentTimeMillis();
        state.grade(r);
        u.points += r.points;

        StringBuilder b = new StringBuilder("<results>");
        el(b, "id", r.id);
        el(b, "grade", decimal(r.grade));
        el(b, "points", r.points);
        el(b, "corrects", r.corrects);
        el(b, "wrongs", r.wrongs);
        el(b, "blanks", r.blanks);
        return b.append("</results>").toString();
    }

    private String getTests(Call c) {
        State.User u = c.user();
        StringBuilder b = new StringBuilder("<tests>");
        for (State.TestRecord r : graded(u.id)) b.append(testXml(r, true, false));
        return b.append("</tests>").toString();
    }

    private String getTest(Call c) {
        State.User u = c.user();
        return testXml(ownTest(u, c.p("id"), true), true, true);
    }

    /** The user's graded tests, newest first. */
    private List<State.TestRecord> graded(int userId) {
        List<State.TestRecord> out = new ArrayList<>();
        for (State.TestRecord r : state.tests) if (r.user == userId && r.graded) out.add(r);
        out.sort(Comparator.comparingLong((State.TestRecord r) -> r.created_at).reversed());
        return out;
    }

    /**
     * A &lt;test&gt;: with results (graded tests), with questions (generated tests and test_getTest).
     */
    private String testXml(State.TestRecord r, boolean results, boolean questions) {
        boolean withQuestions = questions || !results;
        State.Module m = state.module(r.module_id);
        State.Topic t = state.topic(r.topic_id);
        State.PlayMode pm = state.playmode(r.playmode_id);
        StringBuilder b = new StringBuilder("<test>");
        el(b, "id", r.id);
        el(b, "created_at", dateTime(r.created_at));
        el(b, "number_of_questions", r.questions.size());
        el(b, "total_time", r.total_time);
        el(b, "used_time", r.used_time);
        if (results) {
            el(b, "grade", decimal(r.grade));
            el(b, "points", r.points);
            el(b, "corrects", r.corrects);
            el(b, "wrongs", r.wrongs);
            el(b, "blanks", r.blanks);
        }
        el(b, "purged", 0);
        el(b, "enabled", 1);
        el(b, "module_id", r.module_id);
        el(b, "module", m == null ? "" : m.title);
        el(b, "module_image", m == null ? "" : m.image);
        el(b, "topic_id", r.topic_id);
        el(b, "topic", t == null ? "" : t.title);
        el(b, "topic_description", t == null ? "" : t.description);
        el(b, "play_mode_id", r.playmode_id);
        el(b, "play_mode", pm == null ? "" : pm.title);
        el(b, "play_mode_icon", pm == null ? "" : pm.icon);
        if (withQuestions) {
            b.append("<questions>");
            for (int i = 0; i < r.questions.size(); i++) {
                State.Question q = state.question(r.questions.get(i));
                if (q == null) continue;
                b.append("<question>");
                el(b, "id", q.id);
                el(b, "order", r.orders.get(i));
                el(b, "type", q.type);
                el(b, "title", q.title);
                String[] images = {q.image0, q.image1, q.image2, q.image3, q.image4};
                for (int k = 0; k < images.length; k++) {
                    if (images[k] != null) el(b, "image" + k, images[k]);
                }
                b.append("<answers>");
                for (int k = 0; k < q.answers.size(); k++) {
                    b.append("<answer>");
                    el(b, "id", k + 1);
                    el(b, "title", q.answers.get(k));
                    b.append("</answer>");
                }
                b.append("</answers>");
                el(b, "correct_answer", q.correct);
                if (results) {
                    int sel = r.selected.get(i);
                    el(b, "selected", sel);
                    el(b, "result", sel == 0 ? "blank" : sel == q.correct ? "correct" : "wrong");
                }
                el(b, "justification", q.justification);
                el(b, "created_at", q.created_at);
                el(b, "updated_at", q.updated_at);
                b.append("</question>");
            }
            b.append("</questions>");
        }
        return b.append("</test>").toString();
    }

    // --- classification

    /** Users ranked by points from their graded tests of the module in the interval. */
    private String getClassification(Call c) {
        State.User me = c.user();
        State.Module m = requireModule(state.module(c.i("module")));
        long[] days = {7, 30, 365, -1};
        int interval = c.i("interval");
        if (interval < 0 || interval > 3) throw new Refusal(400, "Intervalo no válido");
        long from = days[interval] < 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days[interval] * 86400000L;

        Map<Integer, int[]> agg = new HashMap<>(); // user -> {tests, points}
        Map<Integer, Double> grades = new HashMap<>();
        for (State.TestRecord r : state.tests) {
            if (!r.graded || r.module_id != m.id || r.created_at < from) continue;
            int[] a = agg.computeIfAbsent(r.user, k -> new int[2]);
            a[0]++;
            a[1] += r.points;
            grades.merge(r.user, r.grade, Double::sum);
        }
        List<Integer> ids = new ArrayList<>(agg.keySet());
        ids.sort((x, y) -> {
            int byPoints = Integer.compare(agg.get(y)[1], agg.get(x)[1]);
            if (byPoints != 0) return byPoints;
            int byAvg = Double.compare(grades.get(y) / agg.get(y)[0], grades.get(x) / agg.get(x)[0]);
            return byAvg != 0 ? byAvg : Integer.compare(x, y);
        });
        StringBuilder b = new StringBuilder("<classifications>");
        int position = 0;
        for (int id : ids) {
            State.User u = state.user(id);
            if (u == null) continue;
            b.append("<classification>");
            el(b, "id", u.id);
            el(b, "position", ++position);
            el(b, "alias", u.alias);
            el(b, "avatar", u.avatar);
            el(b, "average_score", decimal(grades.get(id) / agg.get(id)[0]));
            el(b, "points", agg.get(id)[1]);
            el(b, "tests", agg.get(id)[0]);
            el(b, "me", u == me ? 1 : 0);
            el(b, "stealth", u.stealth);
            b.append("</classification>");
        }
        return b.append("</classifications>").toString();
    }

    // --- friends

    private State.User other(Call c) {
        State.User o = state.user(c.i("user_id"));
        if (o == null) throw new Refusal(404, "Usuario desconocido");
        return o;
    }

    private void friendXml(StringBuilder b, State.User u, State.Friendship f, Integer requestId) {
        b.append("<user>");
        el(b, "id", u.id);
        el(b, "request_id", requestId != null ? requestId : f != null ? f.id : "");
        el(b, "alias", u.alias);
        el(b, "avatar", u.avatar);
        el(b, "last_connected_at", u.last_connected_at);
        el(b, "friendship_at", f == null ? "" : f.since);
        el(b, "live", live(u) ? 1 : 0);
        b.append("</user>");
    }

    private String getFriends(Call c) {
        State.User me = c.user();
        StringBuilder b = new StringBuilder("<users>");
        for (State.User f : state.friendsOf(me.id)) friendXml(b, f, state.friendship(me.id, f.id), null);
        return b.append("</users>").toString();
    }

    /** Other users whose alias contains the text, ignoring case. */
    private String searchFriends(Call c) {
        State.User me = c.user();
        String text = c.p("text").toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder("<users>");
        if (!text.isEmpty()) {
            for (State.User u : state.users) {
                if (u == me || u.alias == null || !u.alias.toLowerCase(Locale.ROOT).contains(text)) continue;
                State.Request r = state.request(me.id, u.id);
                if (r == null) r = state.request(u.id, me.id);
                friendXml(b, u, state.friendship(me.id, u.id), r == null ? null : r.id);
            }
        }
        return b.append("</users>").toString();
    }

    /** Requests sent to the user. */
    private String getRequests(Call c) {
        State.User me = c.user();
        StringBuilder b = new StringBuilder("<users>");
        for (State.Request r : state.requests) {
            if (r.to != me.id) continue;
            State.User u = state.user(r.from);
            b.append("<user>");
            el(b, "id", u.id);
            el(b, "request_id", r.id);
            el(b, "alias", u.alias);
            el(b, "avatar", u.avatar);
            el(b, "requested_at", r.at);
            b.append("</user>");
        }
        return b.append("</users>").toString();
    }

    private String getFriendshipStatus(Call c) {
        State.User me = c.user();
        State.User o = other(c);
        StringBuilder b = new StringBuilder();
        el(b, "is_friend", state.friendship(me.id, o.id) != null ? 1 : 0);
        el(b, "is_requested_by_me", state.request(me.id, o.id) != null ? 1 : 0);
        el(b, "is_requested_to_me", state.request(o.id, me.id) != null ? 1 : 0);
        return b.toString();
    }

    private String approveFriend(Call c) {
        State.User me = c.user();
        State.User o = other(c);
        State.Request r = state.request(o.id, me.id);
        if (r == null) throw new Refusal(409, "No hay solicitud de amistad");
        state.requests.remove(r);
        State.Request back = state.request(me.id, o.id);
        if (back != null) state.requests.remove(back);
        State.Friendship f = new State.Friendship();
        f.id = state.nextId++;
        f.a = o.id;
        f.b = me.id;
        f.since = nowS();
        state.friendships.add(f);
        return null;
    }

    private String rejectFriend(Call c) {
        State.User me = c.user();
        return dropRequest(other(c).id, me.id);
    }

    /** Deletes the pending request from one user to another; refused when there is none. */
    private String dropRequest(int from, int to) {
        State.Request r = state.request(from, to);
        if (r == null) throw new Refusal(409, "No hay solicitud de amistad");
        state.requests.remove(r);
        return null;
    }

    private String removeFriend(Call c) {
        State.User me = c.user();
        State.Friendship f = state.friendship(me.id, other(c).id);
        if (f == null) throw new Refusal(409, "No sois amigos");
        state.friendships.remove(f);
        return null;
    }

    private String requestFriend(Call c) {
        State.User me = c.user();
        State.User o = other(c);
        if (o == me) throw new Refusal(409, "No puedes enviarte una solicitud");
        if (state.friendship(me.id, o.id) != null) throw new Refusal(409, "Ya sois amigos");
        if (state.request(me.id, o.id) != null || state.request(o.id, me.id) != null) throw new Refusal(409, "Ya hay una solicitud pendiente");
        State.Request r = new State.Request();
        r.id = state.nextId++;
        r.from = me.id;
        r.to = o.id;
        r.at = nowS();
        state.requests.add(r);
        return null;
    }

    private String cancelFriend(Call c) {
        State.User me = c.user();
        return dropRequest(me.id, other(c).id);
    }

    /** A friend's profile, friends and graded tests (epoch-second dates). */
    private String getFriendHistorical(Call c) {
        State.User me = c.user();
        State.User o = other(c);
        State.Friendship fs = state.friendship(me.id, o.id);
        if (fs == null && o != me) throw new Refusal(403, "No sois amigos");
        List<State.TestRecord> tests = graded(o.id);
        double sum = 0;
        for (State.TestRecord r : tests) sum += r.grade;
        StringBuilder b = new StringBuilder();
        el(b, "alias", o.alias);
        el(b, "avatar", o.avatar);
        el(b, "average_score", decimal(tests.isEmpty() ? 0 : sum / tests.size()));
        el(b, "points", o.points);
        el(b, "number_of_tests", tests.size());
        el(b, "friendship_at", fs == null ? "" : fs.since);
        el(b, "last_connected_at", o.last_connected_at);
        b.append("<users>");
        for (State.User f : state.friendsOf(o.id)) friendXml(b, f, state.friendship(o.id, f.id), null);
        b.append("</users><tests>");
        for (State.TestRecord r : tests) {
            State.Module m = state.module(r.module_id);
            State.Topic t = state.topic(r.topic_id);
            State.PlayMode pm = state.playmode(r.playmode_id);
            b.append("<test>");
            el(b, "created_at", r.created_at / 1000);
            el(b, "play_mode", pm == null ? "" : pm.title);
            el(b, "play_mode_id", r.playmode_id);
            el(b, "play_mode_icon", pm == null ? "" : pm.icon);
            el(b, "number_of_questions", r.questions.size());
            el(b, "grade", decimal(r.grade));
            el(b, "total_time", r.total_time);
            el(b, "used_time", r.used_time);
            el(b, "topic_id", r.topic_id);
            el(b, "topic", t == null ? "" : t.title);
            el(b, "topic_description", t == null ? "" : t.description);
            el(b, "module_id", r.module_id);
            el(b, "module", m == null ? "" : m.title);
            el(b, "module_image", m == null ? "" : m.image);
            el(b, "enabled", 1);
            b.append("</test>");
        }
        return b.append("</tests>").toString();
    }

    // --- news, pushes

    private String getNews(Call c) {
        c.user();
        List<State.News> list = new ArrayList<>(state.news);
        list.sort(Comparator.comparingLong((State.News n) -> n.created_at).reversed());
        StringBuilder b = new StringBuilder("<news>");
        for (State.News n : list) {
            b.append("<new>");
            el(b, "id", n.id);
            el(b, "title", n.title);
            el(b, "description", n.description);
            el(b, "link", n.link);
            el(b, "image", n.image);
            el(b, "created_at", n.created_at);
            b.append("</new>");
        }
        return b.append("</news>").toString();
    }

    private String addViewNews(Call c) {
        c.user();
        String id = c.p("id");
        for (State.News n : state.news) {
            if (String.valueOf(n.id).equals(id)) {
                n.views++;
                StringBuilder b = new StringBuilder();
                el(b, "views", n.views);
                return b.toString();
            }
        }
        throw new Refusal(404, "Noticia desconocida");
    }

    private boolean sentTo(State.Push p, State.User u) {
        return p.users.isEmpty() || p.users.contains(u.id);
    }

    private String getPushs(Call c) {
        State.User u = c.user();
        List<State.Push> list = new ArrayList<>();
        for (State.Push p : state.pushes) if (sentTo(p, u)) list.add(p);
        list.sort(Comparator.comparingLong((State.Push p) -> p.created_at).reversed());
        StringBuilder b = new StringBuilder("<pushs>");
        for (State.Push p : list) {
            b.append("<push>");
            el(b, "id", p.id);
            el(b, "title", p.title);
            el(b, "message", p.message);
            el(b, "url", p.url);
            el(b, "created_at", p.created_at);
            b.append("</push>");
        }
        return b.append("</pushs>").toString();
    }

    private String markPush(Call c, boolean click) {
        State.User u = c.user();
        String id = c.p("campaign_id");
        for (State.Push p : state.pushes) {
            if (String.valueOf(p.id).equals(id) && sentTo(p, u)) {
                (click ? p.clicked : p.opened).add(u.id);
                return null;
            }
        }
        throw new Refusal(404, "Campaña desconocida");
    }
}
