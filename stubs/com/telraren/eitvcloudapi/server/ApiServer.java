/*
 * Answers the app's HTTP calls from in-memory JSON. serve reads the method, path, query, cookie
 * and body into a Req. dispatch then runs under the instance lock, looks up the session cookie and
 * walks the routes in the order routes() added them, so the first match of method and pattern
 * wins. Handlers build JsonObject replies, and json() swaps each {base} for address(), so links
 * point back at this server on whatever port it got. Users are deep copies of data.json, while
 * other data objects, such as subscriptions and the instance settings, are changed in place. Tests
 * read every state list through copies taken under the same lock.
 */
package com.telraren.eitvcloudapi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server: a small working replacement on the JDK's HTTP server, bound to
 * 127.0.0.1. It serves the endpoints HttpRequester calls, the addresses its URL builders make (a
 * tiny HLS stream, WebVTT subtitles, thumbnails, HTML pages) and the posts of the app's other
 * request interfaces (comments, chat, quiz answers, access codes, the parental PIN, password reset,
 * sign-up, the activation-code login), from data.json beside this class. Lists, pages, search and
 * lookups are computed from that data; users, sessions (the cookie {@code _eitv_session}), views,
 * comments, chat, quiz answers, devices, activation codes entered on another device
 * ({@code activations.json}), e-mails sent and the requests seen on the stream are kept as state and
 * checked. It also stands in, plainly, for the cloud control server that sends a live event's
 * remote commands: it sends none.
 * <p>
 * Billing is not replaced: card tokens (Stripe, Iugu, Vindi), PagSeguro sessions, subscriptions,
 * pay-per-view payments, reactivations and card changes are always declined, and every
 * subscription or rental in the data is unpaid. Iugu refuses a security code that is not 3 or 4
 * digits and Vindi a holder name without a surname, before declining the card.
 * <p>
 * Data: users (login / password) {@value #TEST_LOGIN} / {@value #TEST_PASSWORD} (id 101, verified,
 * parental PIN 1234), bruno@example.com / secret456 (102, e-mail not verified), carla@example.com /
 * secret789 (103, PIN 4321). Videos v1 (subtitle, download), v2 (parental), v3 (private), v4 (paid,
 * rental), v5; audios a1, a2; embeds e1 (m3u8), e2 (web); events ev1 (live, chat), ev2 (tomorrow);
 * archive ar1 (pdf); page pg1; quiz q1 (text qq1, upload qq2); playlist pl1 (forced order v1, v5,
 * a1, 50% to unlock the next); channels ch1 (guide, media, quiz, subchannel sc1) and ch2
 * (restricted to plans); categories c1, c2, c3 (empty); user groups ug1 (Iugu, coupon WELCOME10),
 * ug2 (Vindi) and ug3 (Stripe); communities cm1, cm2; access code ACCESS2024. Lists hold three
 * items a page, the home six. Ana's own channel is ch1; channel ch3 (on demand, subchannel sc2)
 * and category c1 are in ug2, and ug2 is on the home. Also playlist pl2 (v1, v5, a1, a2: two
 * pages) and channel ch4 (Panaccess service 7, whose top-level playlist is served at
 * {@code index.php}).
 * <p>
 * Start: {@code main} (port from the first argument, 8765 by default), or {@link #start(int)} in
 * process, where port 0 takes a free one.
 */
public class ApiServer {

    public static final String TEST_LOGIN = "ana@example.com";
    public static final String TEST_PASSWORD = "secret123";
    public static final String WRONG_LOGIN_MESSAGE = "Invalid e-mail or password.";
    public static final String TEST_VIDEO_ID = "v1";

    /** A views report. */
    public record View(String collection, String id, String program, String action, String userId, JsonObject body) {
    }

    public record Chat(String eventId, String userId, String message) {
    }

    public record Comment(String id, String collection, String mediaId, String parentId, String userId, String text) {
    }

    /** Answers by question id; an uploaded file's answer is its upload id. */
    public record QuizAnswer(String quizId, String userId, Map<String, String> answers) {
    }

    public record Device(String userId, String deviceId, String token) {
    }

    /** A request on a stream path (playlist or segment) with the Cookie header it carried. */
    public record StreamRequest(String path, String cookie) {
    }

    /** An e-mail the server sent: kind "verification" or "password_reset". */
    public record Mail(String to, String kind) {
    }

    private static final String SESSION_COOKIE = "_eitv_session";
    private static final String EXPIRED_COOKIE = SESSION_COOKIE + "=; Max-Age=0; Path=/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final long HOUR = 3_600_000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Every stream item, channels included, gets this same two-segment playlist, and EXT-X-ENDLIST
     * marks it complete, so a player treats even a live channel as a finished four-second video.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
    /**
     * One blank page serves every PDF this server returns: documents, invoices and certificates
     * alike.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    private final HttpServer http;
    private final ExecutorService workers;
    private final JsonObject data;
    private final int pageSize;
    private final byte[] thumb;
    /**
     * Every segment request gets these same bytes, whatever item, account or format it names.
     */
    private final byte[] segment = segment();
    private final List<Route> routes = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Activation codes a logged-in user entered on another device: code to user id. */
    private final Map<String, String> activations = new HashMap<>();
    private final Map<String, Long> lastViews = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> uploads = new HashMap<>();
    private final List<View> views = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<QuizAnswer> quizAnswers = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final List<StreamRequest> streamRequests = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API server stand-in at " + server.address());
    }

    /**
     * Starts a server with fresh state on 127.0.0.1; port 0 takes a free port.
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json");
             InputStream png = ApiServer.class.getResourceAsStream("thumb.png")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            thumb = png.readAllBytes();
        }
        pageSize = data.get("page_size").getAsInt();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject().deepCopy());
        }
        routes();
        // Bound to the loopback address, so only clients on the same machine reach it; a backlog
        // of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        http.createContext("/", this::serve);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, "http://127.0.0.1:port/". */
    public String address() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    //----------------------------------------------------------------------------------------------
    // What the server holds, for tests
    //----------------------------------------------------------------------------------------------

    public synchronized List<View> views() {
        return new ArrayList<>(views);
    }

    public synchronized List<Chat> chats() {
        return new ArrayList<>(chats);
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<>(comments);
    }

    public synchronized List<QuizAnswer> quizAnswers() {
        return new ArrayList<>(quizAnswers);
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<StreamRequest> streamRequests() {
        return new ArrayList<>(streamRequests);
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** The instance's settings as served; a test may change them. */
    public synchronized JsonObject instance() {
        return data.getAsJsonObject("instance");
    }

    /** Copies of the users as kept (keys starting with _ are the server's own, e.g. _password). */
    public synchronized List<JsonObject> users() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject user : users) {
            copies.add(user.deepCopy());
        }
        return copies;
    }

    //----------------------------------------------------------------------------------------------
    // Routes
    //----------------------------------------------------------------------------------------------

    private void routes() {
        String id = "([\\w-]+)";
        String coll = "([a-z_]+)";
        on("GET", false, "instance\\.json", r -> ok(obj("instanceInfo", data.get("instance"))));
        on("GET", false, "home\\.json", this::home);
        on("GET", false, "(videos|audios|embeds|playlists|events)\\.json", this::list);
        on("GET", false, "search\\.json", this::search);
        on("GET", false, "categories\\.json", this::categories);
        on("GET", false, "categories/" + id + "\\.json", this::category);
        on("GET", false, "channels\\.json", r -> ok(paged("list", shown(data.getAsJsonArray("channels")), page(r, "page"))));
        on("GET", false, "communities\\.json", r -> ok(paged("list", shown(data.getAsJsonArray("communities")), page(r, "page"))));
        on("GET", false, "guide\\.json", this::guide);
        on("GET", false, "channels/" + id + "\\.json", this::channel);
        on("GET", false, "channels/" + id + "/subchannels/" + id + "\\.json", this::subChannel);
        on("GET", false, "channels/" + id + "/guide\\.json", this::channelGuide);
        on("GET", false, "channels/" + id + "/programs/" + id + "\\.json", this::program);
        on("GET", false, "playlists/" + id + "\\.json", r -> playlist(r, r.g(1), null));
        on("GET", false, "playlists/" + id + "/" + coll + "/" + id + "\\.json", r -> playlist(r, r.g(1), r.g(3)));
        on("GET", false, "quizzes/" + id + "\\.json", this::quiz);
        on("GET", false, "user_groups\\.json", this::userGroups);
        on("GET", false, "user_groups/" + id + "\\.json", this::userGroup);
        on("GET", false, "sessions/new\\.json", this::verifySocialUser);
        on("GET", false, coll + "/" + id + "\\.json", this::media);
        on("GET", false, coll + "/" + id + "/signed_link\\.json", this::signedLink);
        on("GET", false, coll + "/" + id + "/subtitles\\.json", this::subtitles);
        on("GET", true, coll + "/" + id + "/download\\.json", this::download);
        on("GET", true, "leaderboards\\.json", this::leaderboards);

        on("GET", true, "management/users/current\\.json", r -> ok(userReply(r.user, false)));
        on("GET", true, "management/users/current/payment_info\\.json", r -> ok(userReply(r.user, true)));
        on("GET", true, "management/users/" + id + "/subscriptions\\.json", r -> ownList(r, "subscriptions", "subscriptions"));
        on("GET", true, "management/users/" + id + "/subscriptions/" + id + "\\.json", r -> ownRecord(r, "subscriptions", "info"));
        on("DELETE", true, "management/users/" + id + "/subscriptions/" + id + "\\.json", this::cancelSubscription);
        // Reactivation always fails, but with HTTP 200 and the error only in the body's status
        // field.
        on("POST", true, "management/users/" + id + "/subscriptions/" + id + "/reactivate\\.json",
                r -> ok(obj("status", "error", "message", "Payment declined.")));
        on("POST", true, "management/users/" + id + "/subscriptions/" + id + "/card\\.json", r -> error(422, "Card declined."));
        on("GET", true, "management/users/" + id + "/tvods\\.json", r -> ownList(r, "tvods", "list"));
        on("GET", true, "management/users/" + id + "/tvods/" + id + "\\.json", r -> ownRecord(r, "tvods", "tvod"));
        on("GET", true, "management/users/" + id + "/donations\\.json", r -> ownList(r, "donations", "list"));

        on("POST", false, "sessions\\.json", this::login);
        // Any code is stored for the session's user; nothing checks that a device showed it first,
        // and a later entry of the same code replaces the earlier user.
        on("POST", true, "activations\\.json", r -> {
            activations.put(str(form(r), "code"), r.uid());
            return success("Activated.");
        });
        on("POST", false, "activate_polling\\.json", this::activationLogin);
        on("POST", false, "management/users\\.json", this::signUp);
        on("POST", false, "email_verifies\\.json", this::resendVerification);
        on("POST", false, "password_resets\\.json", this::resetPassword);
        on("POST", true, "management/users/" + id + "/remove\\.json", this::removeUser);
        on("DELETE", false, "device_signout", this::logout);
        on("POST", true, "management/users/parental_control\\.json", this::sendPin);
        on("DELETE", false, "management/users/parental_control\\.json", this::revokePin);
        on("POST", true, "management/users/" + id + "/devices", this::registerDevice);
        on("DELETE", true, "management/users/" + id + "/devices/" + id, this::unregisterDevice);
        on("POST", false, "code_redeems\\.json", this::redeemCode);

        on("POST", false, "channels/" + id + "/programs/" + id + "/views\\.json", r -> views(r, "channels", r.g(1), r.g(2)));
        on("POST", false, coll + "/" + id + "/views\\.json", r -> views(r, r.g(1), r.g(2), null));
        on("POST", true, coll + "/" + id + "/comments\\.json", this::comment);
        on("POST", true, "events/" + id + "/chats", this::chat);
        on("GET", false, "events/" + id + "/commands\\.json", r -> ok(obj("commands", list())));
        on("POST", true, "quizzes/" + id + "\\.json", this::answerQuiz);

        on("POST", true, "user_groups/" + id + "/subscriptions\\.json", r -> group(r.g(1)) == null ? notFound() : declined(form(r)));
        on("POST", true, coll + "/" + id + "/payments\\.json", r -> find(r.g(1), r.g(2)) == null ? notFound() : declined(form(r)));
        on("GET", false, coll + "/" + id + "/coupons/([\\w-]+)\\.json", this::coupon);
        on("POST", true, "user_groups/" + id + "/pagseguro_session\\.json", r -> error(422, "Payments are not available."));
        on("POST", true, coll + "/" + id + "/pagseguro_session\\.json", r -> error(422, "Payments are not available."));
        // Worked example: verification_value 123 or 1234 gives number: was declined; 12, 12345 or
        // a missing value gives verification_value: is invalid. Either way the status is 422.
        on("POST", false, "payment_gateways/iugu/payment_token\\.json",
                r -> json(422, obj("errors", Objects.toString(str(form(r).getAsJsonObject("data"), "verification_value"), "")
                        .matches("\\d{3,4}") ? obj("number", list("was declined")) : obj("verification_value", list("is invalid")))));
        on("POST", false, "payment_gateways/stripe/tokens\\.json",
                r -> json(402, obj("error", obj("code", "card_declined", "message", "Your card was declined."))));
        // Worked example: holder_name "Ana Souza" has an inner space and gets card_number: was
        // declined; "Ana", or " Ana " once trimmed, gets holder_name: needs the full name.
        on("POST", false, "payment_gateways/vindi/payment_profiles\\.json", r -> json(422, obj("errors", list(
                Objects.toString(str(form(r), "holder_name"), "").trim().contains(" ")
                        ? obj("id", "invalid_parameter", "parameter", "card_number", "message", "was declined")
                        : obj("id", "invalid_parameter", "parameter", "holder_name", "message", "needs the full name")))));

        // The item id serves only the lookup and the access check; the playlist body is the same
        // for every item.
        on("GET", false, coll + "/" + id + "/play\\.m3u8", r -> stream(r, "application/vnd.apple.mpegurl", PLAYLIST.getBytes(StandardCharsets.UTF_8)));
        // The account and format in download chunk URLs are matched but ignored: seg0.ts under any
        // account gives the same bytes as a bare seg0.ts.
        on("GET", false, coll + "/" + id + "/(?:account/[\\w-]+/format/[\\w-]+/)?seg[01]\\.ts", r -> stream(r, "video/mp2t", segment));
        // Only streamId and requestMode are read; any other query parameter is ignored.
        on("GET", false, "index\\.php", this::panaccessStream);
        on("GET", false, "videos/" + id + "/subtitles/" + id + "\\.vtt", this::vtt);
        // Every thumbnail name, including the per-programme and per-user ones, returns the same
        // PNG.
        on("GET", false, "thumbs/[\\w-]+\\.png", r -> new Reply(200, "image/png", thumb, null));
        on("GET", false, "achievements/" + id + "/retrieve", r -> new Reply(200, "image/png", thumb, null));
        on("GET", false, coll + "/" + id + "/retrieve", this::retrieve);
        on("GET", false, "terms_of_use", r -> html("Terms of use", "<p>The terms of this service.</p>"));
        on("GET", false, "privacy_policy", r -> html("Privacy policy", "<p>How this service keeps your data.</p>"));
        on("GET", false, "pages/(?:playlists/[\\w-]+/)?" + coll + "/" + id + "/play", this::page);
        on("GET", false, "users/" + id + "/achievements/" + id + "/play", r -> certificate(r, false));
        on("GET", false, "users/" + id + "/achievements/" + id + "\\.pdf", r -> certificate(r, true));
        on("GET", false, "quizzes/" + id + "/uploads/" + id, r -> uploads.containsKey(r.g(2))
                ? html("Uploaded file", "<p>" + uploads.get(r.g(2)) + "</p>") : notFound());
        on("GET", false, "user_groups/" + id + "/subscription", r -> html("Payment", "<p>Payments are not available.</p>"));
        on("GET", false, coll + "/" + id + "/payment", r -> html("Payment", "<p>Payments are not available.</p>"));
        on("GET", false, "urls/invoices/" + id, r -> new Reply(200, "application/pdf", PDF.getBytes(StandardCharsets.US_ASCII), null));
        // Any other urls/ path gets a page that only echoes the path.
        on("GET", false, "urls/.+", r -> html("Link", "<p>" + r.path + "</p>"));
    }

    private void on(String method, boolean needsUser, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), needsUser, handler));
    }

    private interface Handler {
        Reply handle(Req r);
    }

    private record Route(String method, Pattern pattern, boolean needsUser, Handler handler) {
    }

    private record Reply(int status, String type, byte[] body, String cookie) {
    }

    private static final class Session {
        final String userId;
        boolean parental;

        Session(String userId) {
            this.userId = userId;
        }
    }

    /** One request: its path (without the leading "/"), query, body, session and the route's match. */
    private static final class Req {
        String method;
        String path;
        Map<String, String> query;
        String cookie;
        String contentType;
        byte[] body;
        Session session;
        JsonObject user;
        Matcher match;

        String g(int group) {
            return match.group(group);
        }

        String uid() {
            return user == null ? null : str(user, "id");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
            r.query = query(exchange.getRequestURI().getRawQuery());
            r.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            r.body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * A session cookie the server does not know (expired, removed, server restarted) gets 401 and
     * the cookie expired; routes marked as needing a user answer 401 without a session.
     */
    private Reply dispatch(Req r) {
        String token = cookieValue(r.cookie);
        // device_signout is exempt, so a logout with an unknown cookie still expires it instead of
        // failing with 401.
        if (token != null && !sessions.containsKey(token) && !r.path.equals("device_signout")) {
            return withCookie(error(401, "Your session has ended. Log in again."), EXPIRED_COOKIE);
        }
        r.session = token == null ? null : sessions.get(token);
        r.user = r.session == null ? null : userById(r.session.userId);
        for (Route route : routes) {
            Matcher match = route.pattern.matcher(r.path);
            if (route.method.equals(r.method) && match.matches()) {
                if (route.needsUser && r.user == null) {
                    return error(401, "Log in first.");
                }
                r.match = match;
                return route.handler.handle(r);
            }
        }
        return notFound();
    }

    //----------------------------------------------------------------------------------------------
    // Lists, search, medias
    //----------------------------------------------------------------------------------------------

    /** A home page holds home_page_size medias, more than the four the home features. */
    private Reply home(Req r) {
        int page = page(r, "page");
        JsonObject home = paged("medias", infos(r, ids(data, "home")), page, data.get("home_page_size").getAsInt());
        home.add("channels", page == 1 ? array(shown(data.getAsJsonArray("channels"))) : new JsonArray());
        return ok(home);
    }

    private Reply list(Req r) {
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> next = new ArrayList<>();
        for (JsonObject item : items(data.getAsJsonArray("medias"))) {
            if (item.get("collection").getAsString().equals(r.g(1))) {
                items.add(info(r, item));
                if (item.has("_start_minutes") && item.get("_start_minutes").getAsInt() > 0) {
                    next.add(info(r, item));
                }
            }
        }
        JsonObject list = paged("list", items, page(r, "page"));
        if (r.g(1).equals("events")) {
            list.add("next_events", array(next));
        }
        return ok(list);
    }

    /**
     * Medias whose name or description holds the keyword, within the given categories or the
     * given channel; channels by name when there is no such filter.
     */
    private Reply search(Req r) {
        String keyword = Objects.toString(r.query.get("search"), "").toLowerCase();
        String categories = r.query.get("categories");
        String channelId = r.query.get("channel_id");
        JsonObject channel = channelId == null ? null : channel(channelId);
        List<JsonObject> medias = new ArrayList<>();
        for (JsonObject item : items(data.getAsJsonArray("medias"))) {
            boolean inCategory = categories == null
                    || ids(item, "_categories").stream().anyMatch(Arrays.asList(categories.split(","))::contains);
            boolean inChannel = channelId == null || channel != null && ids(channel, "_media").contains(str(item, "id"));
            if (matches(item, keyword) && inCategory && inChannel) {
                medias.add(info(r, item));
            }
        }
        List<JsonObject> channels = new ArrayList<>();
        for (JsonObject item : items(data.getAsJsonArray("channels"))) {
            if (categories == null && channelId == null && matches(item, keyword)) {
                channels.add(shown(item));
            }
        }
        int page = page(r, "page");
        JsonObject search = paged("medias", medias, page);
        search.add("channels", array(pageOf(channels, page)));
        search.add("channel_pagination", pagination(page, channels.size()));
        return ok(search);
    }

    private static boolean matches(JsonObject item, String keyword) {
        return (str(item, "name") + " " + Objects.toString(str(item, "description"), "")).toLowerCase().contains(keyword);
    }

    /** With all false, only the categories that hold medias. */
    private Reply categories(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject category : items(data.getAsJsonArray("categories"))) {
            if ("true".equals(r.query.get("all")) || !categoryMedias(r, str(category, "id")).isEmpty()) {
                list.add(plain(category));
            }
        }
        return ok(obj("list", list));
    }

    private Reply category(Req r) {
        JsonObject category = byId(data.getAsJsonArray("categories"), r.g(1));
        if (category == null) {
            return notFound();
        }
        JsonObject reply = paged("medias", categoryMedias(r, r.g(1)), page(r, "page"));
        reply.add("categoryInfo", plain(category));
        return ok(reply);
    }

    private List<JsonObject> categoryMedias(Req r, String categoryId) {
        List<JsonObject> medias = new ArrayList<>();
        for (JsonObject item : items(data.getAsJsonArray("medias"))) {
            if (ids(item, "_categories").contains(categoryId)) {
                medias.add(info(r, item));
            }
        }
        return medias;
    }

    /**
     * A media of any collection. A private one needs a user; tvod and donation ask for the rental
     * and donation data.
     */
    private Reply media(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        if ("private".equals(text(item, "security")) && r.user == null) {
            return error(401, "Log in to watch this.");
        }
        JsonObject info = info(r, item);
        if (!"true".equals(r.query.get("tvod"))) {
            info.keySet().removeIf(key -> key.toLowerCase().startsWith("tvod"));
        }
        if (!"true".equals(r.query.get("donation"))) {
            info.remove("donation_enabled");
        }
        return ok(obj("info", info, "user_parental_permission", parentalAllowed(r, item)));
    }

    private Reply quiz(Req r) {
        JsonObject quiz = find("quizzes", r.g(1));
        if (quiz == null) {
            return notFound();
        }
        QuizAnswer answered = null;
        for (QuizAnswer answer : quizAnswers) {
            if (answer.quizId().equals(r.g(1)) && Objects.equals(answer.userId(), r.uid())) {
                answered = answer;
            }
        }
        JsonObject info = info(r, quiz);
        JsonArray questions = new JsonArray();
        for (JsonObject question : items(quiz.getAsJsonArray("_questions"))) {
            JsonObject copy = question.deepCopy();
            JsonArray answers = new JsonArray();
            String value = answered == null ? null : answered.answers().get(str(question, "id"));
            if (value != null) {
                JsonObject answer = obj("id", "answer-" + str(question, "id"), "type", str(question, "type"),
                        "question_id", str(question, "id"), "value", uploads.getOrDefault(value, value));
                if (uploads.containsKey(value)) {
                    answer.add("upload", obj("id", value));
                }
                answers.add(answer);
            }
            copy.add("answers", answers);
            questions.add(copy);
        }
        info.add("questions", questions);
        return ok(obj("quiz", info));
    }

    private Reply userGroup(Req r) {
        JsonObject group = group(r.g(1));
        if (group == null) {
            return notFound();
        }
        return ok(obj("userGroupInfo", groupInfo(r, group)));
    }

    private Reply userGroups(Req r) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject group : items(data.getAsJsonArray("user_groups"))) {
            groups.add(groupInfo(r, group));
        }
        return ok(paged("list", groups, page(r, "page")));
    }

    /** A group as the app sees it, with its content. */
    private JsonObject groupInfo(Req r, JsonObject group) {
        JsonObject info = shown(group);
        // Fixed values: no group is ever subscribed, and no user is ever on a trial.
        info.addProperty("subscribed", false);
        info.addProperty("trial_user", false);
        info.add("medias", array(infos(r, ids(group, "_media"))));
        List<JsonObject> channels = new ArrayList<>();
        for (String channelId : ids(group, "_channels")) {
            channels.add(shown(channel(channelId)));
        }
        info.add("channels", array(channels));
        JsonArray categories = new JsonArray();
        for (String categoryId : ids(group, "_categories")) {
            categories.add(plain(byId(data.getAsJsonArray("categories"), categoryId)));
        }
        info.add("categories", categories);
        return info;
    }

    /**
     * The playlist with a page of its medias. In a forced-order playlist a media opens once the
     * user has watched the playlist's percent of the one before it.
     */
    private Reply playlist(Req r, String playlistId, String mediaId) {
        JsonObject playlist = find("playlists", playlistId);
        if (playlist == null) {
            return notFound();
        }
        boolean forced = flag(playlist, "_force_list");
        int needed = playlist.get("_view_percent").getAsInt();
        List<JsonObject> medias = new ArrayList<>();
        JsonArray unblocked = new JsonArray();
        JsonObject initial = null;
        int initialIndex = 0;
        boolean open = true;
        for (String id : ids(playlist, "_media")) {
            JsonObject item = mediaById(id);
            medias.add(info(r, item));
            if (open) {
                unblocked.add(id);
            }
            // Worked example for pl1 at 50%: v1 is always open; v5 opens once the user's furthest
            // v1 position reaches half its duration; a1 needs the same of v5. open is set after
            // the id is added, so it governs the next one.
            open = !forced || percent(r.uid(), item) >= needed;
            if (initial == null && (mediaId == null || mediaId.equals(id))) {
                initial = item;
                initialIndex = medias.size() - 1;
            }
        }
        if (initial == null) {
            return notFound();
        }
        JsonObject info = obj("id", playlistId, "name", str(playlist, "name"), "collection", "playlists",
                "num_media", medias.size(), "description", str(playlist, "description"), "force_list", forced,
                "view_percent", needed);
        // An item's request names no page: it gets the page that holds the item.
        int mediaPage = r.query.containsKey("media_page") ? page(r, "media_page") : initialIndex / pageSize + 1;
        return ok(obj("playlistInfo", info, "media", array(pageOf(medias, mediaPage)),
                "media_pagination", pagination(mediaPage, medias.size()), "initial_media", info(r, initial),
                "view_percent", percent(r.uid(), initial), "unblocked_media", unblocked,
                "user_parental_permission", parentalAllowed(r, initial)));
    }

    private Reply signedLink(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        Reply denied = access(r, item);
        return denied != null ? denied : ok(obj("url", "{base}" + r.g(1) + "/" + r.g(2) + "/play.m3u8"));
    }

    private Reply subtitles(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        JsonArray subtitles = new JsonArray();
        if (item.has("_subtitles")) {
            for (JsonObject subtitle : items(item.getAsJsonArray("_subtitles"))) {
                subtitles.add(obj("id", str(subtitle, "id"), "name", str(subtitle, "name"),
                        "url", "{base}videos/" + r.g(2) + "/subtitles/" + str(subtitle, "id") + ".vtt"));
            }
        }
        return ok(obj("subtitles", subtitles));
    }

    /**
     * The playlist names its segments bare; the chunk URLs hold "account" once, as the app's
     * download task expects.
     */
    private Reply download(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        Reply denied = access(r, item);
        if (denied != null) {
            return denied;
        }
        String chunk = "{base}" + r.g(1) + "/" + r.g(2) + "/account/" + r.uid() + "/format/"
                + Objects.toString(r.query.get("format"), "auto") + "/seg";
        // The key is random on each call and unrelated to the segments, which are served
        // unencrypted.
        return ok(obj("playlist", PLAYLIST, "chunks", list(chunk + "0.ts", chunk + "1.ts"),
                "key", UUID.randomUUID().toString().replace("-", "")));
    }

    //----------------------------------------------------------------------------------------------
    // Channels
    //----------------------------------------------------------------------------------------------

    private Reply guide(Req r) {
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject channel : items(data.getAsJsonArray("channels"))) {
            if (flag(channel, "live_linear")) {
                live.add(shown(channel));
            }
        }
        return ok(obj("list", array(live)));
    }

    private Reply channel(Req r) {
        JsonObject channel = channel(r.g(1));
        if (channel == null) {
            return notFound();
        }
        List<JsonObject> subChannels = new ArrayList<>();
        for (JsonObject subChannel : items(channel.getAsJsonArray("_subchannels"))) {
            subChannels.add(shown(subChannel));
        }
        return ok(obj("channelInfo", shown(channel),
                "medias", array(pageOf(infos(r, ids(channel, "_media")), page(r, "page"))),
                "quizzes", array(pageOf(infos(r, ids(channel, "_quizzes")), page(r, "quiz_page"))),
                "subchannels", array(subChannels), "restricted", flag(channel, "_restricted"),
                "user_parental_permission", parentalAllowed(r, channel)));
    }

    private Reply subChannel(Req r) {
        JsonObject channel = channel(r.g(1));
        JsonObject subChannel = channel == null ? null : byId(channel.getAsJsonArray("_subchannels"), r.g(2));
        if (subChannel == null) {
            return notFound();
        }
        return ok(obj("medias", array(pageOf(infos(r, ids(subChannel, "_media")), page(r, "page")))));
    }

    /**
     * Hourly programmes from two hours ago to three hours ahead, those of the given day (empty:
     * today). A programme's id is its start in hours since the epoch.
     */
    private Reply channelGuide(Req r) {
        JsonObject channel = channel(r.g(1));
        if (channel == null) {
            return notFound();
        }
        String date = r.query.get("date");
        LocalDate day = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
        // Slots are made from the clock, not stored: only the six hours h-2 to h+3 around the
        // current hour h exist, so a date holding none of them gives an empty list.
        long hour = System.currentTimeMillis() / HOUR;
        List<JsonObject> programs = new ArrayList<>();
        for (long h = hour - 2; h <= hour + 3; h++) {
            if (Instant.ofEpochMilli(h * HOUR).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                programs.add(programme(channel, h));
            }
        }
        return ok(obj("programs", array(programs)));
    }

    private Reply program(Req r) {
        JsonObject channel = channel(r.g(1));
        if (channel == null) {
            return notFound();
        }
        // Any hour number names a programme, past or future, since programme() builds it from the
        // id alone.
        return ok(obj("info", programme(channel, Long.parseLong(r.g(2)))));
    }

    private JsonObject programme(JsonObject channel, long hour) {
        JsonArray names = channel.getAsJsonArray("_programmes");
        // Names repeat by hour: with three names, hour 10 takes index 10 % 3 = 1, and the same
        // hour always yields the same programme.
        return obj("id", String.valueOf(hour), "channel_id", str(channel, "id"),
                "name", names.get((int) (hour % names.size())).getAsString(),
                "thumb_url", "{base}thumbs/" + str(channel, "id") + "-" + hour + ".png",
                "start", time(hour * HOUR), "end", time((hour + 1) * HOUR));
    }

    //----------------------------------------------------------------------------------------------
    // Users and sessions
    //----------------------------------------------------------------------------------------------

    /**
     * By login and password, or by a social token given at a social sign-up. An account whose
     * e-mail is not verified is refused with verified false.
     */
    private Reply login(Req r) {
        JsonObject form = form(r);
        JsonObject user;
        if (form.has("access_token")) {
            user = socialUser(str(form, "provider"), str(form, "access_token"));
            if (user == null) {
                return error(422, "No account is linked to this login.");
            }
        } else {
            user = userByEmail(str(form, "login"));
            if (user == null || !Objects.equals(str(user, "_password"), str(form, "password"))) {
                return error(422, WRONG_LOGIN_MESSAGE);
            }
            if (!flag(user, "_verified")) {
                return json(422, obj("status", "error", "message", "Confirm your e-mail address before you log in.",
                        "verified", false));
            }
        }
        // Sessions never expire: a token lasts until logout, account removal or server stop.
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(str(user, "id")));
        return withCookie(success("Logged in."), SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    /**
     * The screen showing a code asks until a user activated it on another device; that user's
     * session then starts here.
     */
    private Reply activationLogin(Req r) {
        String userId = activations.remove(str(form(r), "code"));
        if (userId == null) {
            return ok(obj("status", "pending", "message", "Enter this code on another device."));
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(userId));
        return withCookie(success("Logged in."), SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    private Reply verifySocialUser(Req r) {
        return ok(obj("is_user", socialUser(r.query.get("provider"), r.query.get("access_token")) != null,
                "have_custom_fields", flag(data.getAsJsonObject("instance"), "_sign_up_custom_fields")));
    }

    /**
     * A form sign-up (JSON or multipart user[...] parts) makes an unverified account and sends the
     * verification e-mail; a social one links the provider's token to a new account. With a
     * session, the form edits the logged-in account instead.
     */
    private Reply signUp(Req r) {
        if (r.user != null) {
            return editUser(r.user, form(r).getAsJsonObject("user"));
        }
        JsonObject form = form(r).getAsJsonObject("user");
        // Worked example: with ids 101 to 103 the new account gets 104; with no users it gets 101.
        String id = String.valueOf(users.stream().mapToInt(u -> u.get("id").getAsInt()).max().orElse(100) + 1);
        JsonObject user = obj("id", id, "language", Objects.toString(str(form, "language"), "en"),
                "permission", Objects.toString(str(form, "permission"), "user"), "_achievements", new JsonArray());
        String provider = str(form, "provider");
        if (form.has("access_token")) {
            if (socialUser(provider, str(form, "access_token")) != null) {
                return error(422, "This account already exists.");
            }
            user.addProperty("name", provider + " user");
            user.addProperty(provider, true);
            user.addProperty("_provider", provider);
            user.addProperty("_token", str(form, "access_token"));
            // The social token is stored as given; no provider is asked whether it is valid, and
            // the account counts as verified at once.
            user.addProperty("_verified", true);
            users.add(user);
            return success("Account created.");
        }
        String name = str(form, "name");
        String email = str(form, "email");
        String password = Objects.toString(str(form, "password"), "");
        String message = name == null || name.isBlank() ? "Fill in your name."
                : email == null || !email.contains("@") ? "Enter a valid e-mail."
                : form.has("email_confirmation") && !email.equals(str(form, "email_confirmation")) ? "The e-mails do not match."
                : userByEmail(email) != null ? "This e-mail is already in use."
                : password.length() < 6 ? "The password needs at least 6 characters."
                : form.has("password_confirmation") && !password.equals(str(form, "password_confirmation"))
                ? "The passwords do not match." : null;
        if (message != null) {
            return error(422, message);
        }
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("_password", password);
        user.addProperty("_verified", false);
        users.add(user);
        // No e-mail leaves the server: the mail is only recorded, and nothing here sets _verified
        // to true for this account, so a password login keeps getting the verified-false refusal.
        mails.add(new Mail(email, "verification"));
        return success("Check your e-mail to confirm your account.");
    }

    /** The form of a logged-in user edits that account: its name, language and, when given, password. */
    private Reply editUser(JsonObject user, JsonObject form) {
        String name = str(form, "name");
        String password = Objects.toString(str(form, "password"), "");
        String message = name == null || name.isBlank() ? "Fill in your name."
                : !password.isEmpty() && password.length() < 6 ? "The password needs at least 6 characters."
                : !password.equals(Objects.toString(str(form, "password_confirmation"), "")) ? "The passwords do not match." : null;
        if (message != null) {
            return error(422, message);
        }
        user.addProperty("name", name);
        user.addProperty("language", Objects.toString(str(form, "language"), str(user, "language")));
        if (!password.isEmpty()) {
            user.addProperty("_password", password);
        }
        return success("Your profile was saved.");
    }

    private Reply resendVerification(Req r) {
        JsonObject user = userByEmail(str(form(r), "email"));
        if (user == null) {
            return error(422, "No account has this e-mail.");
        }
        mails.add(new Mail(str(user, "email"), "verification"));
        return success("We sent the confirmation e-mail again.");
    }

    private Reply resetPassword(Req r) {
        JsonObject user = userByEmail(str(form(r), "email"));
        if (user == null) {
            return error(422, "No account has this e-mail.");
        }
        // Only recorded: the password stays as it was, as no route takes a reset.
        mails.add(new Mail(str(user, "email"), "password_reset"));
        return success("We sent you an e-mail to reset your password.");
    }

    /** Removes the session's own account, after its password unless use_password is false. */
    private Reply removeUser(Req r) {
        JsonObject form = form(r);
        if (flag(form, "use_password") && !Objects.equals(str(r.user, "_password"), str(form, "password"))) {
            return error(422, "Wrong password.");
        }
        users.remove(r.user);
        sessions.values().removeIf(session -> session.userId.equals(r.uid()));
        return withCookie(success("Your account was removed."), EXPIRED_COOKIE);
    }

    private Reply logout(Req r) {
        sessions.remove(cookieValue(r.cookie));
        return withCookie(ok(obj("status", "success")), EXPIRED_COOKIE);
    }

    private Reply sendPin(Req r) {
        String pin = str(form(r), "pin");
        if (pin == null || !pin.equals(str(r.user, "_pin"))) {
            return error(422, "Wrong PIN.");
        }
        // The unlock belongs to this session only; another session of the same user still needs
        // the PIN.
        r.session.parental = true;
        return success("Parental control unlocked.");
    }

    private Reply revokePin(Req r) {
        if (r.session != null) {
            r.session.parental = false;
        }
        return success("Parental control locked.");
    }

    private Reply registerDevice(Req r) {
        JsonObject form = form(r);
        String deviceId = str(form, "device_id");
        devices.removeIf(device -> device.deviceId().equals(deviceId));
        devices.add(new Device(r.uid(), deviceId, str(form, "device_token")));
        return success("Device registered.");
    }

    private Reply unregisterDevice(Req r) {
        return devices.removeIf(device -> device.userId().equals(r.uid()) && device.deviceId().equals(r.g(2)))
                ? success("Device removed.") : notFound();
    }

    /** Each access code opens its user group once. */
    private Reply redeemCode(Req r) {
        String code = Objects.toString(str(form(r), "code"), "").trim();
        for (JsonObject accessCode : items(data.getAsJsonArray("access_codes"))) {
            if (str(accessCode, "code").equalsIgnoreCase(code)) {
                if (!usedCodes.add(str(accessCode, "code"))) {
                    return error(422, "This access code was already used.");
                }
                return ok(plain(accessCode));
            }
        }
        return error(422, "Invalid access code.");
    }

    private Reply leaderboards(Req r) {
        List<JsonObject> board = new ArrayList<>();
        for (JsonObject user : ranking()) {
            board.add(obj("position", board.size() + 1, "name", str(user, "name"),
                    "points", points(user), "thumb_url", "{base}thumbs/" + str(user, "id") + ".png"));
        }
        return ok(paged("list", board, page(r, "page")));
    }

    private List<JsonObject> ranking() {
        List<JsonObject> ranking = new ArrayList<>(users);
        // List.sort is stable, so users with equal points keep their data.json order, which fixes
        // their rank.
        ranking.sort((a, b) -> points(b) - points(a));
        return ranking;
    }

    private int points(JsonObject user) {
        int points = 0;
        for (JsonObject achievement : items(data.getAsJsonArray("achievements"))) {
            if (ids(user, "_achievements").contains(str(achievement, "id"))) {
                points += achievement.get("points").getAsInt();
            }
        }
        return points;
    }

    private JsonObject userReply(JsonObject user, boolean withPaymentInfo) {
        JsonArray earned = new JsonArray();
        JsonArray locked = new JsonArray();
        for (JsonObject achievement : items(data.getAsJsonArray("achievements"))) {
            (ids(user, "_achievements").contains(str(achievement, "id")) ? earned : locked).add(achievement.deepCopy());
        }
        JsonObject reply = obj("userInfo", shown(user), "achievements", earned, "achievements_blocked", locked,
                "achievement_points", points(user), "achievement_rank", ranking().indexOf(user) + 1,
                "channelsIds", user.has("_channels") ? user.get("_channels").deepCopy() : new JsonArray());
        if (withPaymentInfo) {
            reply.add("payment_info", user.has("_payment_info") ? user.get("_payment_info").deepCopy() : new JsonObject());
        }
        return reply;
    }

    /** The session user's records of a kind (subscriptions, tvods, donations), paged. */
    private Reply ownList(Req r, String kind, String key) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : items(data.getAsJsonArray(kind))) {
            if (str(record, "_user").equals(r.uid())) {
                records.add(plain(record));
            }
        }
        return ok(paged(key, records, page(r, "page")));
    }

    private Reply ownRecord(Req r, String kind, String key) {
        JsonObject record = byId(data.getAsJsonArray(kind), r.g(2));
        if (record == null || !str(record, "_user").equals(r.uid())) {
            return notFound();
        }
        return ok(obj(key, plain(record)));
    }

    /** Cancels after the user's password, which the app sends as the comment (none for a social account). */
    private Reply cancelSubscription(Req r) {
        JsonObject subscription = byId(data.getAsJsonArray("subscriptions"), r.g(2));
        if (subscription == null || !str(subscription, "_user").equals(r.uid())) {
            return notFound();
        }
        if (!Objects.equals(str(r.user, "_password"), r.query.get("comment"))) {
            return ok(obj("status", "error", "message", "Wrong password."));
        }
        // The change is made on the loaded data, so the subscription stays canceled for every
        // later request until the server stops.
        subscription.addProperty("status", "canceled");
        return success("Your subscription was canceled.");
    }

    /** A coupon of the data for an existing group or media, with its discount; else 404. */
    private Reply coupon(Req r) {
        JsonObject discounts = data.getAsJsonObject("coupon_discounts");
        JsonObject item = r.g(1).equals("user_groups") ? group(r.g(2)) : find(r.g(1), r.g(2));
        if (item == null || !discounts.has(r.g(3))) {
            return error(404, "Invalid coupon.");
        }
        return ok(obj("code", r.g(3), "discount", discounts.get(r.g(3))));
    }

    /**
     * Billing: a payment is declined; an unknown coupon is refused first.
     */
    private Reply declined(JsonObject form) {
        String coupon = str(form, "coupon");
        JsonObject errors = new JsonObject();
        if (coupon != null && !coupon.isEmpty() && !ids(data, "coupons").contains(coupon)) {
            errors.add("base", list("Invalid coupon."));
        } else {
            errors.add("base", list("Payment declined."));
            if ("card".equals(str(form, "payment_method"))) {
                errors.add("card_number", list("Card declined."));
            }
        }
        return json(422, obj("status", false, "errors", errors));
    }

    //----------------------------------------------------------------------------------------------
    // Views, comments, chat, quiz answers
    //----------------------------------------------------------------------------------------------

    /**
     * Records a views report; the same action for the same item within a second answers 429.
     */
    private Reply views(Req r, String collection, String id, String program) {
        if (find(collection, id) == null) {
            return notFound();
        }
        JsonObject body = form(r);
        String action = str(body, "action");
        long now = System.currentTimeMillis();
        // Worked example: user 101 sends action time for videos/v1 twice 400 ms apart; the second
        // put returns the first time, 400 < 1000, so it gets 429 and is not recorded, yet the
        // stored time moves on, so reports every 400 ms are refused each time.
        Long last = lastViews.put(String.join("/", r.uid(), collection, id, program, action), now);
        if (last != null && now - last < 1000) {
            return error(429, "Too many requests.");
        }
        views.add(new View(collection, id, program, action, r.uid(), body));
        return ok(obj("status", "success"));
    }

    private Reply comment(Req r) {
        if (find(r.g(1), r.g(2)) == null) {
            return notFound();
        }
        JsonObject form = form(r);
        String text = str(form, "comment");
        String parentId = str(form, "parent_id");
        Comment comment = new Comment("cm" + (comments.size() + 1), r.g(1), r.g(2), parentId, r.uid(), text);
        comments.add(comment);
        return ok(obj("status", "success", "comment", obj("id", comment.id(), "comment", text, "parent_id", parentId)));
    }

    private Reply chat(Req r) {
        JsonObject event = find("events", r.g(1));
        if (event == null) {
            return notFound();
        }
        // The message is only appended to chats; no route returns it, so other users never see it.
        chats.add(new Chat(r.g(1), r.uid(), str(form(r), "message")));
        return ok(obj("status", "success"));
    }

    /**
     * Multipart answers, one part answers[question id] a question: text, or a file that becomes an
     * upload.
     */
    private Reply answerQuiz(Req r) {
        JsonObject quiz = find("quizzes", r.g(1));
        if (quiz == null) {
            return notFound();
        }
        JsonObject given = form(r).getAsJsonObject("answers");
        Map<String, String> answers = new LinkedHashMap<>();
        for (JsonObject question : items(quiz.getAsJsonArray("_questions"))) {
            answers.put(str(question, "id"), str(given, str(question, "id")));
        }
        quizAnswers.add(new QuizAnswer(r.g(1), r.uid(), answers));
        return ok(obj("status", "success"));
    }

    //----------------------------------------------------------------------------------------------
    // Stream, files and pages
    //----------------------------------------------------------------------------------------------

    private Reply stream(Req r, String type, byte[] body) {
        streamRequests.add(new StreamRequest(r.path, r.cookie));
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        Reply denied = access(r, item);
        return denied != null ? denied : new Reply(200, type, body, null);
    }

    /**
     * The Panaccess DRM server's top-level playlist (requestMode=m3u8) of the channel whose service
     * is streamId: that channel's plain HLS stream, no keys.
     */
    private Reply panaccessStream(Req r) {
        JsonObject channel = items(data.getAsJsonArray("channels")).stream()
                .filter(c -> Objects.equals(str(c, "_panaccess_service"), r.query.get("streamId"))).findFirst().orElse(null);
        if (channel == null || !"m3u8".equals(r.query.get("requestMode"))) {
            return notFound();
        }
        streamRequests.add(new StreamRequest(r.path, r.cookie));
        // Worked example: for ch4 the lines seg0.ts and seg1.ts become channels/ch4/seg0.ts and
        // channels/ch4/seg1.ts, relative to index.php, so they reach the ordinary segment route
        // with its access checks.
        String playlist = PLAYLIST.replace("seg", "channels/" + str(channel, "id") + "/seg");
        return new Reply(200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8), null);
    }

    private Reply vtt(Req r) {
        JsonObject video = find("videos", r.g(1));
        JsonObject subtitle = video == null || !video.has("_subtitles") ? null : byId(video.getAsJsonArray("_subtitles"), r.g(2));
        if (subtitle == null) {
            return notFound();
        }
        String text = "WEBVTT\n\n00:00:00.000 --> 00:00:02.000\n" + str(video, "name") + " (" + str(subtitle, "name") + ")\n";
        return new Reply(200, "text/vtt", text.getBytes(StandardCharsets.UTF_8), null);
    }

    /** The media file itself: a PDF for documents, stream bytes otherwise. */
    private Reply retrieve(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        if (item == null) {
            return notFound();
        }
        Reply denied = access(r, item);
        if (denied != null) {
            return denied;
        }
        String type = Objects.toString(str(item, "media_file_type"), "video") + "/"
                + Objects.toString(str(item, "media_file_sub_type"), "mp2t");
        return new Reply(200, type, type.endsWith("pdf") ? PDF.getBytes(StandardCharsets.US_ASCII) : segment, null);
    }

    private Reply page(Req r) {
        JsonObject item = find(r.g(1), r.g(2));
        return item == null ? notFound() : html(str(item, "name"), Objects.toString(str(item, "_html"), ""));
    }

    private Reply certificate(Req r, boolean pdf) {
        JsonObject user = userById(r.g(1));
        JsonObject achievement = byId(data.getAsJsonArray("achievements"), r.g(2));
        if (user == null || achievement == null || !ids(user, "_achievements").contains(r.g(2))) {
            return notFound();
        }
        return pdf ? new Reply(200, "application/pdf", PDF.getBytes(StandardCharsets.US_ASCII), null)
                : html("Certificate", "<p>" + str(user, "name") + ": " + str(achievement, "name") + "</p>");
    }

    /**
     * Whether the stream of an item may be had: a private item needs a user, a paid one is never
     * paid, a restricted channel needs a plan, a parental one the PIN given in this session.
     */
    private Reply access(Req r, JsonObject item) {
        if ("private".equals(text(item, "security")) && r.user == null) {
            return error(401, "Log in to watch this.");
        }
        if (flag(item, "tvod_enabled")) {
            return error(403, "Rent this title to watch it.");
        }
        if (flag(item, "_restricted")) {
            return error(403, "Subscribe to a plan to watch this.");
        }
        return parentalAllowed(r, item) ? null : error(403, "Enter the parental PIN first.");
    }

    private boolean parentalAllowed(Req r, JsonObject item) {
        return !flag(item, "_parental") || r.session != null && r.session.parental;
    }

    //----------------------------------------------------------------------------------------------
    // Data lookups
    //----------------------------------------------------------------------------------------------

    private JsonObject find(String collection, String id) {
        if (collection.equals("channels")) {
            return channel(id);
        }
        JsonObject item = mediaById(id);
        return item != null && str(item, "collection").equals(collection) ? item : null;
    }

    private JsonObject mediaById(String id) {
        return byId(data.getAsJsonArray("medias"), id);
    }

    private JsonObject channel(String id) {
        return byId(data.getAsJsonArray("channels"), id);
    }

    private JsonObject group(String id) {
        return byId(data.getAsJsonArray("user_groups"), id);
    }

    private JsonObject userById(String id) {
        return users.stream().filter(u -> str(u, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonObject userByEmail(String email) {
        return users.stream().filter(u -> email != null && email.equalsIgnoreCase(str(u, "email"))).findFirst().orElse(null);
    }

    private JsonObject socialUser(String provider, String token) {
        return users.stream().filter(u -> token != null && token.equals(str(u, "_token"))
                && Objects.equals(provider, str(u, "_provider"))).findFirst().orElse(null);
    }

    /**
     * A media as the app sees it: the defaults, then its own fields, then what is computed for the
     * user (event start, last position, comment count).
     */
    private JsonObject info(Req r, JsonObject item) {
        JsonObject info = shown(item);
        data.getAsJsonObject("media_defaults").entrySet().stream().filter(entry -> !info.has(entry.getKey()))
                .forEach(entry -> info.add(entry.getKey(), entry.getValue().deepCopy()));
        if (item.has("_start_minutes")) {
            // Starts move with the clock: _start_minutes 1440 always gives now plus one day, so a
            // listed event never draws nearer.
            info.addProperty("start", time(System.currentTimeMillis() + item.get("_start_minutes").getAsLong() * 60_000));
        }
        String collection = str(item, "collection");
        String id = str(item, "id");
        info.addProperty("last_view_time", positions(r.uid(), collection, id)[0]);
        info.addProperty("comments", comments.stream().filter(c -> c.collection().equals(collection) && c.mediaId().equals(id)).count());
        return info;
    }

    /** The medias of the ids; an id that is no media's is a user group's (the home lists one). */
    private List<JsonObject> infos(Req r, List<String> ids) {
        List<JsonObject> infos = new ArrayList<>();
        for (String id : ids) {
            infos.add(info(r, mediaById(id) != null ? mediaById(id) : group(id)));
        }
        return infos;
    }

    /** A copy without the server's own keys (starting with _). */
    private static JsonObject plain(JsonObject item) {
        JsonObject copy = new JsonObject();
        item.entrySet().stream().filter(entry -> !entry.getKey().startsWith("_"))
                .forEach(entry -> copy.add(entry.getKey(), entry.getValue().deepCopy()));
        return copy;
    }

    /** A plain copy of something the app shows with a picture: its thumbnail is the placeholder. */
    private static JsonObject shown(JsonObject item) {
        JsonObject copy = plain(item);
        copy.addProperty("thumb_url", "{base}thumbs/" + str(copy, "id") + ".png");
        return copy;
    }

    private static List<JsonObject> shown(JsonArray items) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : items(items)) {
            copies.add(shown(item));
        }
        return copies;
    }

    /** The last and the furthest position the user reported for the item, in seconds. */
    private long[] positions(String userId, String collection, String id) {
        long last = 0;
        long furthest = 0;
        for (View view : views) {
            // time reports carry the position under data, statistics reports under time; other
            // actions are ignored.
            String key = view.action().equals("time") ? "data" : view.action().equals("statistics") ? "time" : null;
            if (key != null && Objects.equals(view.userId(), userId) && view.collection().equals(collection)
                    && view.id().equals(id) && view.body().has(key)) {
                last = view.body().get(key).getAsLong();
                furthest = Math.max(furthest, last);
            }
        }
        return new long[] {last, furthest};
    }

    private int percent(String userId, JsonObject item) {
        // Worked example: duration 200 s and a furthest report of 150 s give 150 * 100 / 200 = 75;
        // integer division drops fractions, and the result is capped at 100.
        long duration = Long.parseLong(text(item, "duration_in_seconds"));
        return (int) Math.min(100, positions(userId, str(item, "collection"), str(item, "id"))[1] * 100 / duration);
    }

    /** A field of a media, or its default. */
    private String text(JsonObject item, String key) {
        return item.has(key) ? str(item, key) : str(data.getAsJsonObject("media_defaults"), key);
    }

    /** A boolean field of a media, or its default; false when neither has it. */
    private boolean flag(JsonObject item, String key) {
        JsonElement value = item.has(key) ? item.get(key) : data.getAsJsonObject("media_defaults").get(key);
        return value != null && value.getAsBoolean();
    }

    //----------------------------------------------------------------------------------------------
    // JSON, paging, forms
    //----------------------------------------------------------------------------------------------

    private List<JsonObject> pageOf(List<JsonObject> all, int page) {
        return pageOf(all, page, pageSize);
    }

    private static List<JsonObject> pageOf(List<JsonObject> all, int page, int size) {
        int from = Math.min((page - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private JsonObject pagination(int page, int total) {
        return pagination(page, total, pageSize);
    }

    private static JsonObject pagination(int page, int total, int size) {
        // last is true once this page reaches the total: with three a page and 7 items, page 3 is
        // last since 9 >= 7; page 1 of an empty list is last too.
        return obj("current", page, "last", page * size >= total);
    }

    private JsonObject paged(String key, List<JsonObject> all, int page) {
        return paged(key, all, page, pageSize);
    }

    private static JsonObject paged(String key, List<JsonObject> all, int page, int size) {
        return obj(key, array(pageOf(all, page, size)), "pagination", pagination(page, all.size(), size));
    }

    private static int page(Req r, String name) {
        String page = r.query.get(name);
        return page == null ? 1 : Math.max(1, Integer.parseInt(page));
    }

    /** A time in UTC, as its final "Z" says. */
    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")));
    }

    /** An object from key, value pairs; values that are not JSON elements go through Gson. */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    private static JsonArray list(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return array;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static List<JsonObject> items(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        array.forEach(element -> items.add(element.getAsJsonObject()));
        return items;
    }

    private static JsonObject byId(JsonArray array, String id) {
        return items(array).stream().filter(item -> str(item, "id").equals(id)).findFirst().orElse(null);
    }

    private static List<String> ids(JsonObject object, String key) {
        List<String> ids = new ArrayList<>();
        if (object.has(key)) {
            object.getAsJsonArray(key).forEach(element -> ids.add(element.getAsString()));
        }
        return ids;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private Reply json(int status, JsonElement body) {
        String text = GSON.toJson(body).replace("{base}", address());
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private Reply success(String message) {
        return ok(obj("status", "success", "message", message));
    }

    /** The default error body, which the app reads for its message. */
    private Reply error(int status, String message) {
        return json(status, obj("status", "error", "message", message, "verified", true));
    }

    private Reply notFound() {
        return error(404, "Not found.");
    }

    private static Reply withCookie(Reply reply, String cookie) {
        return new Reply(reply.status, reply.type, reply.body, cookie);
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String cookieValue(String header) {
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] parts = cookie.trim().split("=", 2);
                if (parts[0].equals(SESSION_COOKIE) && parts.length > 1 && !parts[1].isEmpty()) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    /**
     * The body as JSON; a multipart body becomes the same nested object, its part names read as
     * a[b][c], and each file part becomes an upload whose id is the value.
     */
    private JsonObject form(Req r) {
        if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
            String text = new String(r.body, StandardCharsets.UTF_8);
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject form = new JsonObject();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + r.contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (file.find()) {
                // Only the file name is kept; the file's bytes are dropped, so the upload page
                // later shows the name alone.
                value = "upload-" + (uploads.size() + 1);
                uploads.put(value, file.group(1));
            }
            JsonObject target = form;
            String[] keys = name.group(1).replace("]", "").split("\\[");
            for (int i = 0; i < keys.length - 1; i++) {
                if (!target.has(keys[i])) {
                    target.add(keys[i], new JsonObject());
                }
                target = target.getAsJsonObject(keys[i]);
            }
            target.addProperty(keys[keys.length - 1], value);
        }
        return form;
    }

    /** Null MPEG-TS packets: a well-formed transport stream with nothing to decode. */
    private static byte[] segment() {
        byte[] packets = new byte[188 * 4];
        Arrays.fill(packets, (byte) 0xFF);
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1F;
            packets[i + 3] = 0x10;
        }
        return packets;
    }
}
