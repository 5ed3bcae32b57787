/*
 * Stand-in for the app's API server: one small in-memory HTTPS server on 127.0.0.1 answering every
 * endpoint of the app's ApiService (https://<host>/api/v1/...) from the request and its own state.
 * Tests and the launcher start it in-process; the public helpers below let them set and read state.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * In-memory API server. Balances, prices of cases and transaction amounts are in hundredths of a
 * coin; item prices are plain floats. All state is guarded by this object's lock.
 */
public final class ApiServer {

    static final long START_BALANCE = 1000;
    static final int REFERRAL_BONUS = 100;
    static final int REFERRAL_INCOME = 50;
    static final int TIME_TO_ACCEPT_TRADE = 3600;
    static final long PRIZE_LIFETIME_MS = 3600_000L;
    static final String[] PIECES = {"top", "left", "right", "bottom"};
    static final Pattern TRADE_URL = Pattern.compile(
            "https?://steamcommunity\\.com/tradeoffer/new/\\?partner=(\\d+)&token=([A-Za-z0-9_-]+)");
    static final Pattern ID_ACTION = Pattern.compile("(blog_posts|prizes)/(\\d{1,9})/(like|dislike|retry)");
    static final Set<String> FAILED = new LinkedHashSet<String>(java.util.Arrays.asList("invalid_items",
            "invalid", "user_declined", "cancelled_by_second_factor", "canceled_by_second_factor", "countered",
            "invalid_trade_url", "unknown_error", "private_inventory", "not_available_to_trade",
            "steam_unreachable", "bot_cancelled", "bot_canceled"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random codes = new Random();
    private HttpsServer server;
    private ExecutorService executor;

    private final Map<String, CaseDef> cases = new LinkedHashMap<String, CaseDef>();
    private final Map<Integer, PostDef> posts = new LinkedHashMap<Integer, PostDef>();
    private final Map<Integer, Prize> prizes = new HashMap<Integer, Prize>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Set<String> privatePartners = new LinkedHashSet<String>();
    private final Set<String> unavailablePartners = new LinkedHashSet<String>();
    private final Set<String> purchaseTokens = new LinkedHashSet<String>();
    private final Map<String, Integer> skuCoins = new LinkedHashMap<String, Integer>();
    private final int[] impressions = new int[2];
    private Random random = new Random();
    private Integer forcedItem;
    private boolean steamUnreachable;
    private boolean refuseValidation;

    /** Starts the server on 127.0.0.1 with a free port and the seeded catalogue. */
    public static ApiServer start() {
        ApiServer s = new ApiServer();
        try {
            s.seed();
            s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.server.setExecutor(s.executor);
            s.server.createContext("/", s::handle);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in failed to start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("apiserver.keystore", "target/stub-server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** "127.0.0.1:<port>", the host to point the app's ApiClient at. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and its threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- Helpers for tests and the launcher. subject = Google subject or Facebook id; an unknown
    // subject becomes a new Google user, except in balanceOf and expireToken ----

    /** Signs the Google user in (created on first sight) and returns a fresh auth token. */
    public synchronized String signIn(String subject) { return issueToken(account(subject)); }

    /** Balance in hundredths, or -1 when no user has this subject. */
    public synchronized long balanceOf(String subject) {
        Account a = find(subject);
        return a != null ? a.balance : -1;
    }

    /** Sets the balance in hundredths. */
    public synchronized void setBalance(String subject, long hundredths) { account(subject).balance = hundredths; }

    /** The user's trade URL, or null when none is set. */
    public synchronized String tradeUrlOf(String subject) { return account(subject).tradeUrl; }

    /** Sets the trade URL without the server's checks; null clears it. */
    public synchronized void setTradeUrl(String subject, String url) { account(subject).tradeUrl = url; }

    /** The user's referral code. */
    public synchronized String referralCodeOf(String subject) { return account(subject).referralCode; }

    /** Disables the offerwall for the user with this message; null enables it again. */
    public synchronized void setOfferwallDisabled(String subject, String message) {
        account(subject).offerwallDisabledMessage = message;
    }

    /** Invalidates every token of the user, so its next authed call gets 401. */
    public synchronized void expireToken(String subject) {
        Account a = find(subject);
        tokens.values().removeIf(x -> x == a);
    }

    /** Puts a prize with this order_status (e.g. "reserved", "user_declined") into the inventory; returns its id. */
    public synchronized int addPrize(String subject, String name, float price, String orderStatus) {
        Prize p = newPrize(account(subject), new Item(0, name, slug(name), price, 0, null));
        p.orderStatus = orderStatus;
        return p.id;
    }

    /** Sets a prize's order_status, as the trade bot would (e.g. "accepted", "user_declined"). */
    public synchronized void setPrizeStatus(int prizeId, String orderStatus) { prize(prizeId).orderStatus = orderStatus; }

    /** A prize's current order_status (a reserved one past its expiry reads "expired"), or null when unknown. */
    public synchronized String prizeStatus(int prizeId) {
        Prize p = prize(prizeId);
        return p != null ? p.orderStatus() : null;
    }

    /** Number of offerwall impressions reported (video ones when video is true). */
    public synchronized int impressions(boolean video) { return impressions[video ? 1 : 0]; }

    /** Purchase tokens validated so far, in order. */
    public synchronized List<String> validatedTokens() { return new ArrayList<String>(purchaseTokens); }

    /** While true, purchase validations answer 503 (to test resending). */
    public synchronized void setRefuseValidation(boolean refuse) { refuseValidation = refuse; }

    /** Steam partner id whose inventory is private. */
    public synchronized void addPrivatePartner(String partnerId) { privatePartners.add(partnerId); }

    /** Steam partner id that cannot trade. */
    public synchronized void addUnavailablePartner(String partnerId) { unavailablePartners.add(partnerId); }

    /** While true, Steam counts as unreachable. */
    public synchronized void setSteamUnreachable(boolean unreachable) { steamUnreachable = unreachable; }

    /** Seeds the random choice of opened items. */
    public synchronized void setSeed(long seed) { random = new Random(seed); }

    /** The next cases/open drops this catalogue item (if it belongs to the opened case). */
    public synchronized void forceNextItem(int itemId) { forcedItem = itemId; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/icons/")) {
                icon(ex, path.substring(7));
                return;
            }
            require(path.startsWith("/api/v1/"), 404, "not_found", "Unknown path " + path);
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(form, params);
            }
            body = answer(ex.getRequestMethod(), path.substring(8), ex.getRequestHeaders().getFirst("Auth-Token"),
                    new Params(params));
        } catch (Fail f) {
            status = f.status;
            body = obj("error", f.code, "error_description", f.getMessage());
        } catch (Exception e) {
            status = 500;
            body = obj("error", "internal_error", "error_description", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8",
                gson.toJson(body != null ? body : obj()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** A plain 64x64 square in a colour taken from the name, for the icon URLs the server hands out. */
    private void icon(HttpExchange ex, String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, List<String>> into) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
        }
    }

    private synchronized Object answer(String method, String path, String token, Params p) {
        Matcher m = ID_ACTION.matcher(path);
        String route = method + " " + (m.matches() ? m.group(1) + "/{id}/" + m.group(3) : path);
        switch (route) {
            case "POST users/google_login":
                return login(googleSubject(p.get("id_token")), null, p.get("device_fingerprint"));
            case "POST users/fb_login":
                require(!p.get("fbToken").isEmpty(), 400, "invalid_token", "Facebook token is missing");
                return login(null, p.get("fbId"), p.get("device_fingerprint"));
            case "POST users/logout":
                tokens.remove(token);
                return obj();
            default:
                break;
        }
        Account a = tokens.get(token);
        require(a != null, 401, "unauthorized", "Missing or unknown Auth-Token");
        switch (route) {
            case "POST users/user_info":
                return userJson(a, token);
            case "POST users/set_trade_url":
                setTradeUrl(a, p.get("trade_url").trim());
                return userJson(a, token);
            case "GET cases/list_types":
                return caseTypes();
            case "GET cases/show":
                return caseInfo(caseDef(p.get("case_type")));
            case "POST cases/open":
                return open(a, caseDef(p.get("case_type")), "true".equals(p.get("boosted")), token);
            case "GET prizes":
                return prizes(a, p);
            case "POST prizes/trade":
                return trade(a, p.all("prize_ids[]"), false);
            case "POST prizes/{id}/retry":
                return trade(a, Collections.singletonList(m.group(2)), true);
            case "GET user_transactions":
                return page(a.txs, p, t -> obj("id", t.id.toString(), "created_at", iso(t.at),
                        "localized_comment", t.comment, "amount", t.amount));
            case "GET referrals":
                return referrals(a);
            case "POST activate_referral_code":
                activateReferral(a, p.get("code").trim());
                return obj();
            case "POST users/offerwall_impression":
                impressions["true".equals(p.get("is_video")) ? 1 : 0]++;
                return obj();
            case "GET blog_posts":
                return page(new ArrayList<PostDef>(posts.values()), p, post -> postJson(post, a));
            case "POST blog_posts/{id}/like":
            case "POST blog_posts/{id}/dislike":
                PostDef post = posts.get(Integer.parseInt(m.group(2)));
                require(post != null, 404, "post_not_found", "No post " + m.group(2));
                if (m.group(3).equals("like")) {
                    post.likes.add(a.id);
                } else {
                    post.likes.remove(a.id);
                }
                return postJson(post, a);
            case "POST puzzles/list":
                List<Object> out = new ArrayList<Object>();
                for (Map.Entry<Item, Set<String>> e : a.puzzles.entrySet()) {
                    out.add(obj("skin", itemJson(e.getKey(), null), "pieces", new ArrayList<String>(e.getValue())));
                }
                return out;
            case "POST inapp/validate_android_purchase":
                validatePurchase(a, p.get("purchase_token"), p.get("sku"));
                return obj();
            default:
                throw new Fail(404, "not_found", "No endpoint " + route);
        }
    }

    // ---- Endpoints ----

    /** The subject of a Google id token: the "sub" claim of a JWT, else the opaque token itself. */
    private static String googleSubject(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = new JsonParser().parse(json).getAsJsonObject();
                if (claims.has("sub")) {
                    return claims.get("sub").getAsString();
                }
            } catch (RuntimeException ignored) {
                // not a JWT after all
            }
        }
        return idToken;
    }

    private Object login(String googleSub, String fbId, String fingerprint) {
        String subject = googleSub != null ? googleSub : fbId;
        require(!subject.isEmpty(), 400, "invalid_token", "The sign-in token is missing");
        Account a = accounts.stream().filter(x -> googleSub != null ? googleSub.equals(x.googleSub) : fbId.equals(x.fbId))
                .findFirst().orElseGet(() -> newAccount(googleSub, fbId));
        if (!fingerprint.isEmpty()) {
            a.fingerprint = fingerprint;
        }
        return userJson(a, issueToken(a));
    }

    private void setTradeUrl(Account a, String url) {
        Matcher m = TRADE_URL.matcher(url);
        require(m.matches(), 400, "invalid_trade_url_format", "This is not a Steam trade URL");
        String partner = m.group(1);
        for (Account x : accounts) {
            require(x == a || !partner.equals(partnerOf(x.tradeUrl)), 400, "trade_url_used",
                    "This trade URL belongs to another user");
        }
        String steam = steamProblem(partner);
        require(steam == null, 400, steam, "Steam check failed: " + steam);
        a.tradeUrl = url;
    }

    /** What Steam says about trading with this partner id, or null when a trade can go out. */
    private String steamProblem(String partner) {
        return steamUnreachable ? "steam_unreachable" : privatePartners.contains(partner) ? "private_inventory"
                : unavailablePartners.contains(partner) ? "not_available_to_trade" : null;
    }

    private Object caseTypes() {
        List<Object> out = new ArrayList<Object>();
        for (CaseDef c : cases.values()) {
            out.add(obj("case_type", c.type, "open_price", c.price, "icon_url", iconUrl("case_" + c.type),
                    "display_name", c.name, "start_color", c.startColor, "end_color", c.endColor));
        }
        return out;
    }

    private Object caseInfo(CaseDef c) {
        List<Object> list = new ArrayList<Object>();
        for (Item i : c.items) {
            list.add(itemJson(i, null));
        }
        return obj("id", c.id, "open_case", c.price, "items", list, "boost_info", obj("enabled", c.boostPrice > 0,
                "price", c.boostPrice,
                "active_message", "Boost on: rarer items drop more often",
                "inactive_message", "Turn boost on to raise the chance of rare items"));
    }

    private Object open(Account a, CaseDef c, boolean boosted, String token) {
        int cost = c.price + (boosted ? c.boostPrice : 0);
        require(a.balance >= cost, 400, "insufficient_funds", "Not enough coins to open " + c.name);
        tx(a, -cost, "Opened " + c.name + (boosted ? " with boost" : ""));
        Item won = pick(c, boosted);
        Map<String, Object> json;
        if (won.coins > 0) {
            tx(a, won.coins * 100, "Won " + won.coins + " coins in " + c.name);
            json = itemJson(won, null);
        } else if (won.skin != null) {
            String piece = PIECES[random.nextInt(PIECES.length)];
            Set<String> have = a.puzzles.computeIfAbsent(won.skin, k -> new LinkedHashSet<String>());
            have.add(piece);
            json = itemJson(won, null);
            json.put("puzzle_item_piece", obj("skin", itemJson(won.skin, null), "piece", piece));
        } else {
            json = itemJson(won, iso(newPrize(a, won).expires));
        }
        json.put("user", userJson(a, token));
        return json;
    }

    /** Cheaper items are likelier (weight 1 / (price + 1)); a boost halves the lead of the cheap ones. */
    private Item pick(CaseDef c, boolean boosted) {
        Integer forced = forcedItem;
        forcedItem = null;
        double total = 0;
        double[] w = new double[c.items.size()];
        for (int i = 0; i < w.length; i++) {
            Item it = c.items.get(i);
            if (forced != null && forced == it.id) {
                return it;
            }
            w[i] = 1.0 / (it.price + 1);
            w[i] = boosted ? Math.sqrt(w[i]) : w[i];
            total += w[i];
        }
        double r = random.nextDouble() * total;
        for (int i = 0; i < w.length; i++) {
            r -= w[i];
            if (r < 0) {
                return c.items.get(i);
            }
        }
        return c.items.get(w.length - 1);
    }

    private Object prizes(Account a, Params p) {
        List<Prize> list = new ArrayList<Prize>();
        for (Prize x : a.prizes) {
            if (!"false".equals(p.get("show_expired")) || !"expired".equals(x.orderStatus())) {
                list.add(x);
            }
        }
        return page(list, p, x -> obj("id", x.id, "created_at", iso(x.created), "order_status", x.orderStatus(),
                "status", x.status(), "name", x.item.name, "icon_url", iconUrl(x.item.slug),
                "price", x.item.price, "expires_at", iso(x.expires)));
    }

    /** Sends reserved or failed prizes as a trade offer; the Steam side decides their new order_status. */
    private Object trade(Account a, List<String> ids, boolean retry) {
        require(a.tradeUrl != null, 400, "no_trade_url", "Set your trade URL first");
        List<Prize> sending = new ArrayList<Prize>();
        for (String id : ids) {
            Prize x = id.matches("\\d{1,9}") ? prize(Integer.parseInt(id)) : null;
            require(x != null && a.prizes.contains(x), 400, "prize_not_found", "No prize " + id + " in your inventory");
            String st = x.orderStatus();
            if (st.equals("reserved") || FAILED.contains(st)) {
                sending.add(x);
            } else if (retry) {
                throw new Fail(400, "prize_not_failed", "Prize " + id + " is " + st);
            }
        }
        require(!sending.isEmpty(), 400, "nothing_to_trade", "None of these prizes can be sent");
        String steam = steamProblem(partnerOf(a.tradeUrl));
        for (Prize x : sending) {
            x.orderStatus = steam != null ? steam : "sended";
        }
        return obj("time_to_accept_trade", TIME_TO_ACCEPT_TRADE);
    }

    private Object referrals(Account a) {
        List<Object> users = new ArrayList<Object>();
        int total = 0;
        for (Map.Entry<Integer, Integer> e : a.referralIncome.entrySet()) {
            Account r = accounts.get(e.getKey() - 1);
            users.add(obj("login", r.login, "amount", e.getValue(), "first_name", r.firstName, "last_name", r.lastName));
            total += e.getValue();
        }
        return obj("referral_code", a.referralCode, "total_income_from_referrals", total,
                "referrals_text", "You get " + coins(REFERRAL_INCOME) + " coins for every friend who enters your code",
                "share_text", "Enter my code " + a.referralCode + " and get " + coins(REFERRAL_BONUS) + " free coins!",
                "code_activated", a.referredBy != null, "income_by_users", users);
    }

    private void activateReferral(Account a, String code) {
        Account owner = null;
        for (Account x : accounts) {
            owner = x.referralCode.equalsIgnoreCase(code) ? x : owner;
        }
        require(owner != null, 400, "invalid_referral_code", "No such referral code");
        require(owner != a, 400, "own_referral_code", "You cannot enter your own code");
        require(a.referredBy == null, 400, "referral_code_already_activated", "You have already entered a code");
        for (Account x : accounts) {
            require(x == a || x.referredBy == null || a.fingerprint == null || !a.fingerprint.equals(x.fingerprint),
                    403, "identifier_has_user", "A code was already entered on this device");
        }
        a.referredBy = owner.referralCode;
        tx(a, REFERRAL_BONUS, "Bonus for entering code " + owner.referralCode);
        owner.referralIncome.merge(a.id, REFERRAL_INCOME, Integer::sum);
        tx(owner, REFERRAL_INCOME, "Income from referral " + a.login);
    }

    private void validatePurchase(Account a, String purchaseToken, String sku) {
        require(!refuseValidation, 503, "service_unavailable", "Purchase validation is unavailable, try again later");
        Integer n = skuCoins.get(sku);
        require(n != null, 400, "invalid_sku", "Unknown product " + sku);
        require(!purchaseToken.isEmpty(), 400, "invalid_purchase_token", "The purchase token is missing");
        require(purchaseTokens.add(purchaseToken), 400, "purchase_already_validated",
                "This purchase was already credited");
        tx(a, n * 100, "Purchased " + n + " coins");
    }

    // ---- State ----

    private Account find(String subject) {
        return accounts.stream().filter(a -> subject.equals(a.googleSub) || subject.equals(a.fbId)).findFirst().orElse(null);
    }

    private Account account(String subject) {
        Account a = find(subject);
        return a != null ? a : newAccount(subject, null);
    }

    private Account newAccount(String googleSub, String fbId) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.googleSub = googleSub;
        a.fbId = fbId;
        a.login = (googleSub != null ? "google_" : "fb_") + a.id;
        a.email = a.login + "@example.com";
        a.firstName = "Player";
        a.lastName = String.valueOf(a.id);
        a.balance = START_BALANCE;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(codes.nextInt(32)));
            }
            a.referralCode = sb.toString();
        } while (accounts.stream().anyMatch(x -> x.referralCode.equals(a.referralCode)));
        accounts.add(a);
        return a;
    }

    private String issueToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a);
        return t;
    }

    private Prize newPrize(Account a, Item item) {
        Prize p = new Prize();
        p.id = prizes.size() + 1;
        p.item = item;
        p.created = now();
        p.expires = p.created + PRIZE_LIFETIME_MS;
        p.orderStatus = "reserved";
        prizes.put(p.id, p);
        a.prizes.add(p);
        return p;
    }

    private Prize prize(int id) {
        return prizes.get(id);
    }

    private CaseDef caseDef(String type) {
        CaseDef c = type.isEmpty() ? cases.values().iterator().next() : cases.get(type);
        require(c != null, 400, "invalid_case_type", "No case " + type);
        return c;
    }

    private static void tx(Account a, int amount, String comment) {
        a.balance += amount;
        a.txs.add(new Tx(amount, comment));
    }

    private static String partnerOf(String tradeUrl) {
        Matcher m = TRADE_URL.matcher(tradeUrl != null ? tradeUrl : "");
        return m.matches() ? m.group(1) : "";
    }

    // ---- JSON ----

    private Map<String, Object> userJson(Account a, String token) {
        return obj("id", a.id, "login", a.login, "email", a.email, "first_name", a.firstName,
                "last_name", a.lastName, "trade_url", a.tradeUrl, "user_balance", a.balance, "auth_token", token,
                "referral_code", a.referralCode, "offerwall_disabled", a.offerwallDisabledMessage != null,
                "offerwall_disabled_message", a.offerwallDisabledMessage);
    }

    private Map<String, Object> itemJson(Item i, String expiresAt) {
        return obj("id", i.id, "name", i.name, "icon_url", i.coins > 0 || i.skin != null ? "$coins_" + i.coins : iconUrl(i.slug),
                "price", i.price, "expires_at", expiresAt);
    }

    private Map<String, Object> postJson(PostDef p, Account a) {
        return obj("id", p.id, "published_at", p.publishedAt, "liked_count", p.baseLikes + p.likes.size(),
                "user_post_like", p.likes.contains(a.id), "author", obj("name", "Case Team"),
                "attachments", attachments(p));
    }

    /** The post's attachments with their relative image paths on this server's host. */
    private List<Object> attachments(PostDef p) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : p.attachments) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(a);
            copy.replaceAll((k, v) -> v instanceof String && ((String) v).startsWith("/") ? "https://" + host() + v : v);
            out.add(copy);
        }
        return out;
    }

    /** Newest first (the list is kept oldest first), cut by the limit and offset parameters. */
    private static <T> List<Object> page(List<T> list, Params p, java.util.function.Function<T, Object> json) {
        int offset = p.getInt("offset", 0);
        int limit = p.getInt("limit", Integer.MAX_VALUE);
        List<Object> out = new ArrayList<Object>();
        for (int i = list.size() - 1 - offset; i >= 0 && out.size() < limit; i--) {
            out.add(json.apply(list.get(i)));
        }
        return out;
    }

    private String iconUrl(String slug) {
        return "https://" + host() + "/icons/" + slug + ".png";
    }

    /** Key/value pairs to a JSON object; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static void require(boolean ok, int status, String code, String description) {
        if (!ok) {
            throw new Fail(status, code, description);
        }
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String coins(int hundredths) {
        return String.format(java.util.Locale.US, "%.2f", hundredths / 100f);
    }

    static String slug(String name) {
        return name.toLowerCase(java.util.Locale.US).replaceAll("[^a-z0-9]+", "_");
    }

    // ---- Seeded catalogue: the server's data ----

    private void seed() {
        Item lore = item(101, "AWP | Dragon Lore", 1450f);
        Item howl = item(102, "M4A4 | Howl", 980f);
        Item doppler = item(103, "Karambit | Doppler", 620f);
        addCase(1, "classic", "Classic Case", 100, 50, "#4B6CB7", "#182848",
                item(1, "P250 | Sand Dune", 0.05f), item(2, "MP9 | Storm", 0.12f), item(3, "Nova | Predator", 0.30f),
                item(4, "AK-47 | Elite Build", 1.80f), new Item(5, "2 coins", null, 2.00f, 2, null),
                new Item(6, "AWP | Dragon Lore (puzzle piece)", lore.slug, 3.00f, 0, lore));
        addCase(2, "milspec", "Mil-Spec Case", 300, 100, "#11998E", "#38EF7D",
                item(7, "Desert Eagle | Conspiracy", 1.10f), item(8, "M4A1-S | Cyrex", 2.40f),
                item(9, "USP-S | Orion", 3.10f), new Item(10, "5 coins", null, 5.00f, 5, null),
                new Item(11, "M4A4 | Howl (puzzle piece)", howl.slug, 6.00f, 0, howl));
        addCase(3, "covert", "Covert Case", 1000, 250, "#C31432", "#240B36",
                item(12, "Glock-18 | Fade", 7.20f), item(13, "AWP | Hyper Beast", 9.80f),
                item(14, "AK-47 | Vulcan", 14.50f), new Item(15, "25 coins", null, 25.00f, 25, null),
                new Item(16, "Karambit | Doppler (puzzle piece)", doppler.slug, 20.00f, 0, doppler));
        String[] skus = {"first", "second", "third", "fourth", "fifth", "sixth"};
        int[] packs = {100, 250, 550, 1200, 2500, 6500};
        for (int i = 0; i < skus.length; i++) {
            skuCoins.put(skus[i] + "_gocases_coins_pack", packs[i]);
        }
        addPost(1, "2017-04-20T10:00:00Z", 12, obj("type", "text", "text", "Welcome! Open cases, collect skins "
                + "and send them to your Steam inventory."), obj("type", "image", "url", "/icons/post_welcome.png"));
        addPost(2, "2017-04-27T16:30:00Z", 31, obj("type", "text", "text", "How to set your trade URL, step by step."),
                obj("type", "video", "provider", "youtube", "id", "tradeUrlHowTo", "thumbnail", "/icons/post_video.png"));
        addPost(3, "2017-05-01T12:00:00Z", 7, obj("type", "image", "url", "/icons/post_covert.png"),
                obj("type", "text", "text", "The Covert Case is here: collect all four pieces of a Karambit puzzle!"));
    }

    private static Item item(int id, String name, float price) {
        return new Item(id, name, slug(name), price, 0, null);
    }

    private void addCase(int id, String type, String name, int price, int boost, String start, String end, Item... list) {
        CaseDef c = new CaseDef();
        c.id = id;
        c.type = type;
        c.name = name;
        c.price = price;
        c.boostPrice = boost;
        c.startColor = start;
        c.endColor = end;
        Collections.addAll(c.items, list);
        cases.put(type, c);
    }

    @SafeVarargs
    private final void addPost(int id, String publishedAt, int likes, Map<String, Object>... attachments) {
        PostDef p = new PostDef();
        p.id = id;
        p.publishedAt = publishedAt;
        p.baseLikes = likes;
        Collections.addAll(p.attachments, attachments);
        posts.put(id, p);
    }

    // ---- Model ----

    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    /** Query and form parameters; a missing one reads as "". */
    static final class Params {
        final Map<String, List<String>> map;

        Params(Map<String, List<String>> map) {
            this.map = map;
        }

        String get(String k) {
            List<String> v = map.get(k);
            return v != null ? v.get(0) : "";
        }

        List<String> all(String k) {
            List<String> v = map.get(k);
            return v != null ? v : Collections.<String>emptyList();
        }

        int getInt(String k, int def) {
            try {
                return get(k).isEmpty() ? def : Math.max(0, Integer.parseInt(get(k)));
            } catch (NumberFormatException e) {
                throw new Fail(400, "invalid_parameter", k + " must be a number");
            }
        }
    }

    static final class Item {
        final int id;
        final String name;
        final String slug;
        final float price;
        final int coins;
        final Item skin;

        Item(int id, String name, String slug, float price, int coins, Item skin) {
            this.id = id;
            this.name = name;
            this.slug = slug;
            this.price = price;
            this.coins = coins;
            this.skin = skin;
        }
    }

    static final class CaseDef {
        int id, price, boostPrice;
        String type, name, startColor, endColor;
        final List<Item> items = new ArrayList<Item>();
    }

    static final class PostDef {
        int id, baseLikes;
        String publishedAt;
        final List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        final Set<Integer> likes = new LinkedHashSet<Integer>();
    }

    static final class Prize {
        int id;
        Item item;
        long created, expires;
        String orderStatus;

        /** A reserved prize past its expiry reads as expired. */
        String orderStatus() {
            return orderStatus.equals("reserved") && now() > expires ? "expired" : orderStatus;
        }

        String status() {
            String s = orderStatus();
            return s.equals("accepted") ? "finished" : s.equals("expired") ? "expired" : "opened";
        }
    }

    static final class Tx {
        final UUID id = UUID.randomUUID();
        final long at = now();
        final int amount;
        final String comment;

        Tx(int amount, String comment) {
            this.amount = amount;
            this.comment = comment;
        }
    }

    static final class Account {
        int id;
        long balance;
        String googleSub, fbId, login, email, firstName, lastName, tradeUrl;
        String referralCode, referredBy, fingerprint, offerwallDisabledMessage;
        final List<Prize> prizes = new ArrayList<Prize>();
        final List<Tx> txs = new ArrayList<Tx>();
        final Map<Integer, Integer> referralIncome = new LinkedHashMap<Integer, Integer>();
        final Map<Item, Set<String>> puzzles = new LinkedHashMap<Item, Set<String>>();
    }
}
