/*
 * A stand-in for Twitter's servers, used by the tests and by the start: a real HTTP server on
 * 127.0.0.1 (a free port) that keeps users, tweets, favourites, retweets, follows, lists and
 * direct messages in memory and serves OAuth 1.0a, REST v1.1, the user stream and generated
 * profile/media PNGs in Twitter's formats, so that Twitter4J parses it unchanged. Every answer
 * is computed from what was posted through it. The static methods are the helper.
 */
package twitterstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class TwitterStandIn implements HttpHandler {

	private static TwitterStandIn server;

	/**
	 * Starts the stand-in once per class loader and points the twitter4j.* system properties at
	 * it (before the first ConfigurationContext.getInstance()); returns its base URL.
	 */
	public static synchronized String start() throws IOException {
		if (server == null)
			server = new TwitterStandIn();
		String b = server.base;
		for (String k : new String[] { "restBaseURL", "streamBaseURL", "userStreamBaseURL" })
			System.setProperty("twitter4j." + k, b + "1.1/");
		String[] o = { "requestTokenURL", "request_token", "authorizationURL", "authorize", "accessTokenURL",
				"access_token", "authenticationURL", "authenticate" };
		for (int i = 0; i < o.length; i += 2)
			System.setProperty("twitter4j.oauth." + o[i], b + "oauth/" + o[i + 1]);
		return b;
	}

	/** Forgets every user, tweet, follow, list and message, and ends the open user streams. */
	public static void reset() {
		desktopApp = false;
		updateLimit = 2400;
		synchronized (server) {
			for (U u : server.users.values())
				for (BlockingQueue<String> q : u.subs)
					q.add(END);
			server.users.clear();
			server.tweets.clear();
			server.dms.clear();
			server.lists.clear();
			server.follows.clear();
			server.reqs.clear();
			server.links.clear();
			server.calls.clear();
			server.served.clear();
		}
	}

	/** How many times the image at url (a profile image or media URL it gave) was served since reset. */
	public static int served(String url) {
		synchronized (server) {
			return server.served.getOrDefault(url.substring(server.base.length() - 1), 0);
		}
	}

	/** Makes a user protected or not, signing it up if new. */
	public static void setProtected(String screenName, boolean on) {
		synchronized (server) {
			server.user(screenName).prot = on;
		}
	}

	/** As for an app registered without a callback URL: request tokens with a callback are refused. */
	public static void setDesktopApp(boolean on) {
		desktopApp = on;
	}

	private static volatile boolean desktopApp;

	/** How many statuses a user may post in 24 hours (Twitter's is 2400); past it updates get 429. */
	public static void setUpdateLimit(int n) {
		updateLimit = n;
	}

	private static volatile int updateLimit = 2400;

	/**
	 * Plays the browser on the authorization page the app opened: approves for screenName and
	 * returns the callback URI it redirects to, or the PIN when the request token has no callback.
	 */
	public static String browse(String authorizationURL, String screenName) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(authorizationURL + "&screen_name=" + enc(screenName))
				.openConnection();
		c.setInstanceFollowRedirects(false);
		if (c.getResponseCode() == 302)
			return c.getHeaderField("Location");
		Matcher m = Pattern.compile("<code>(\\d+)</code>").matcher(new String(read(c.getInputStream()), UTF_8));
		return m.find() ? m.group(1) : null;
	}

	/** A Twitter signed in as screenName (signed up if new) through the OAuth pages, PIN flow. */
	public static Twitter twitter(String screenName) throws IOException, TwitterException {
		Twitter t = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("StandIn")
				.setOAuthConsumerSecret("StandIn").build()).getInstance();
		RequestToken r = t.getOAuthRequestToken();
		t.getOAuthAccessToken(r, browse(server.base + "oauth/authorize?oauth_token=" + r.getToken(), screenName));
		return t;
	}

	private static final String END = new String("end");
	private static final Pattern MENTION = Pattern.compile("(?<![\\w@])@(\\w{1,20})"),
			TAG = Pattern.compile("(?<![\\w&])[#\uff03]([\\p{L}\\p{N}_]*\\p{L}[\\p{L}\\p{N}_]*)"),
			URL_IN_TEXT = Pattern.compile("https?://[\\x21-\\x7e]+"), TCO = Pattern.compile("http://t\\.co/\\w+");
	private static final String LIMITED = "account/verify_credentials statuses/home_timeline statuses/mentions_timeline"
			+ " statuses/user_timeline statuses/show/:id statuses/retweets/:id favorites/list search/tweets lists/list"
			+ " lists/statuses friends/list followers/list friendships/show friendships/lookup users/show"
			+ " direct_messages application/rate_limit_status";

	private static final class U {
		long id, at;
		String name, token, secret;
		boolean prot;
		final List<BlockingQueue<String>> subs = new ArrayList<>();
	}

	private static final class T {
		long id, at;
		Long replyId;
		U u, replyTo;
		T rt;
		String text, source, media;
		Double lat, lon;
		final Set<U> favBy = new LinkedHashSet<>();
	}

	private static final class D {
		long id, at;
		U from, to;
		String text;
	}

	private static final class L {
		long id, at;
		U owner;
		String name, desc;
		boolean pub;
		final Set<U> members = new LinkedHashSet<>();
	}

	private static final class Req {
		String callback, verifier;
		U user;
	}

	private static final class Err extends RuntimeException {
		final int http, code;

		Err(int http, int code, String message) {
			super(message);
			this.http = http;
			this.code = code;
		}
	}

	private final String base;
	private final Random rnd = new Random();
	private final SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	private long seq = 1000;
	private String client;
	private final Map<Long, U> users = new LinkedHashMap<>();
	private final TreeMap<Long, T> tweets = new TreeMap<>();
	private final TreeMap<Long, D> dms = new TreeMap<>();
	private final Map<Long, L> lists = new LinkedHashMap<>();
	private final List<U[]> follows = new ArrayList<>();
	private final Map<String, Req> reqs = new HashMap<>();
	private final Map<String, String> links = new LinkedHashMap<>();
	private final Map<String, Integer> calls = new HashMap<>(), served = new HashMap<>();

	private TwitterStandIn() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "TwitterStandIn");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json;charset=utf-8";
		int code = 200;
		byte[] out;
		try {
			Map<String, String> p = params(x), h = new HashMap<>();
			String a = x.getRequestHeaders().getFirst("Authorization");
			for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(a == null ? "" : a); m.find();)
				h.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			Matcher img = Pattern.compile("^/(img|media)/(\\d+)").matcher(path);
			if (img.find()) {
				boolean media = img.group(1).equals("media");
				out = png(Long.parseLong(img.group(2)), media ? 160 : 48, media ? 120 : 48);
				synchronized (this) {
					served.merge(path, 1, Integer::sum);
				}
				type = "image/png";
			} else if (path.equals("/1.1/user.json")) {
				stream(x, h);
				return;
			} else
				synchronized (this) {
					client = h.containsKey("oauth_consumer_key") ? h.get("oauth_consumer_key") : "web";
					if (path.startsWith("/oauth/")) {
						type = "text/html;charset=utf-8";
						String s = oauth(x, path.substring(7), p, h);
						code = s == null ? 302 : 200;
						out = (s == null ? "" : s).getBytes(UTF_8);
					} else {
						String r = path.replaceFirst("^/1\\.1/", "").replaceFirst("\\.json$", ""),
								key = r.replaceFirst("/\\d+$", "/:id");
						U me = me(h);
						// Each account, path and 15-minute window has its own count against a
						// limit of 180 for every path, and a call past that limit is still
						// answered. Twitter's limits differ by endpoint, and an exhausted limit
						// answers 429.
						String k = System.currentTimeMillis() / 900000 + " " + me.id + " /" + key;
						calls.put(k, calls.containsKey(k) ? calls.get(k) + 1 : 1);
						x.getResponseHeaders().set("X-Rate-Limit-Limit", "180");
						x.getResponseHeaders().set("X-Rate-Limit-Remaining", "" + left(me, key));
						x.getResponseHeaders().set("X-Rate-Limit-Reset", "" + (System.currentTimeMillis() / 900000 + 1) * 900);
						out = json(rest(key, key.equals(r) ? 0 : Long.parseLong(r.substring(r.lastIndexOf('/') + 1)), p, me))
								.getBytes(UTF_8);
					}
				}
		} catch (RuntimeException e) {
			Err r = e instanceof Err ? (Err) e : new Err(500, 131, String.valueOf(e));
			if (r != e)
				e.printStackTrace();
			code = r.http;
			type = "application/json;charset=utf-8";
			out = json(m("errors", Collections.singletonList(m("message", r.getMessage(), "code", r.code)))).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private String oauth(HttpExchange x, String what, Map<String, String> p, Map<String, String> h) {
		if (what.equals("request_token")) {
			Req r = new Req();
			r.callback = h.containsKey("oauth_callback") ? h.get("oauth_callback") : p.get("oauth_callback");
			if (desktopApp && r.callback != null && !r.callback.equals("oob"))
				throw new Err(401, 415, "Desktop applications only support the oauth_callback value 'oob'");
			String tok = "req" + token();
			reqs.put(tok, r);
			return "oauth_token=" + tok + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true";
		}
		if (what.equals("access_token")) {
			Req r = reqs.get(h.get("oauth_token"));
			String v = h.containsKey("oauth_verifier") ? h.get("oauth_verifier") : p.get("oauth_verifier");
			if (r == null || r.verifier == null || !r.verifier.equals(v))
				throw new Err(401, 32, "Could not authenticate you.");
			reqs.remove(h.get("oauth_token"));
			U u = r.user;
			return "oauth_token=" + u.token + "&oauth_token_secret=" + u.secret + "&user_id=" + u.id + "&screen_name=" + u.name;
		}
		// The authorization page asks for no login. It approves at once for the screen_name in its
		// query, signing that user up if new and setting protected when that parameter is given;
		// Twitter shows a sign-in and consent page instead.
		Req r = reqs.get(p.get("oauth_token"));
		if (r == null || p.get("screen_name") == null)
			throw new Err(401, 89, "Invalid or expired token.");
		r.user = user(p.get("screen_name"));
		if (p.containsKey("protected"))
			r.user.prot = Boolean.parseBoolean(p.get("protected"));
		r.verifier = String.valueOf(1000000 + rnd.nextInt(9000000));
		if (r.callback == null || r.callback.equals("oob"))
			return "<html><body><p>Enter this PIN in the app:</p><code>" + r.verifier + "</code></body></html>";
		x.getResponseHeaders().set("Location", r.callback + (r.callback.contains("?") ? "&" : "?") + "oauth_token="
				+ p.get("oauth_token") + "&oauth_verifier=" + r.verifier);
		return null;
	}

	private Object rest(String key, long id, Map<String, String> p, U me) {
		switch (key) {
		case "account/verify_credentials":
			return user(me);
		case "statuses/home_timeline":
			return timeline(me, p, t -> t.u == me || follows(me, t.u));
		case "statuses/mentions_timeline":
			return timeline(me, p, t -> t.rt == null && mentions(t.text).contains(me));
		case "statuses/user_timeline": {
			U u = who(p, "", me);
			return timeline(me, p, t -> t.u == u);
		}
		case "statuses/show/:id":
			return status(tweet(id, me), me);
		case "statuses/update":
		case "statuses/update_with_media": {
			String s = p.get("status");
			if (s == null || s.isEmpty())
				throw new Err(403, 170, "Missing required parameter: status.");
			s = links(s);
			// Links count here with the length of the t.co link made for them, which varies with
			// the sequence number, whereas Twitter counts every link as one fixed length.
			if (s.codePointCount(0, s.length()) > 140)
				throw new Err(403, 186, "Status is over 140 characters.");
			for (T t : tweets.values())
				if (t.u == me && t.rt == null && t.text.equals(s))
					throw new Err(403, 187, "Status is a duplicate.");
			if (tweets.values().stream().filter(o -> o.u == me && o.at > System.currentTimeMillis() - 86400000).count() >= updateLimit)
				throw new Err(429, 88, "Rate limit exceeded");
			T t = add(me);
			// The uploaded image is ignored: the media URL serves a solid PNG coloured by the
			// tweet's id, whereas Twitter stores and serves the posted picture.
			if (key.endsWith("media"))
				s += " " + (t.media = tco("http://twitter.com/" + me.name + "/status/" + t.id + "/photo/1"));
			t.text = s;
			T r = tweets.get(num(p, "in_reply_to_status_id", -1));
			if (r != null) {
				t.replyId = r.id;
				t.replyTo = r.u;
			}
			if (p.containsKey("lat")) {
				t.lat = Double.valueOf(p.get("lat"));
				t.lon = Double.valueOf(p.get("long"));
			}
			return status(publish(t), me);
		}
		case "statuses/destroy/:id": {
			T t = tweet(id, me);
			if (t.u != me)
				throw new Err(403, 183, "You may not delete another user's status.");
			Map<String, Object> r = status(t, me);
			for (T d : new ArrayList<>(tweets.values()))
				if (d == t || d.rt == t) {
					tweets.remove(d.id);
					for (U u : recipients(d))
						push(u, json(m("delete", m("status", m("id", d.id, "id_str", "" + d.id, "user_id", d.u.id,
								"user_id_str", "" + d.u.id)))));
				}
			return r;
		}
		case "statuses/retweet/:id": {
			T o = orig(tweet(id, me));
			if (o.u.prot)
				throw new Err(403, 328, "Retweets are not permissible for this status.");
			if (tweets.values().stream().anyMatch(t -> t.rt == o && t.u == me))
				throw new Err(403, 327, "You have already retweeted this tweet.");
			T t = add(me);
			t.rt = o;
			t.text = "RT @" + o.u.name + ": " + o.text;
			return status(publish(t), me);
		}
		case "statuses/retweets/:id": {
			T o = orig(tweet(id, me));
			return timeline(me, p, t -> t.rt == o);
		}
		case "favorites/list": {
			U u = who(p, "", me);
			return timeline(me, p, t -> t.favBy.contains(u));
		}
		case "favorites/create":
		case "favorites/destroy": {
			T o = orig(tweet(num(p, "id", 0), me));
			boolean add = key.endsWith("create");
			if (add ? !o.favBy.add(me) : !o.favBy.remove(me))
				throw add ? new Err(403, 139, "You have already favorited this status.")
						: new Err(404, 144, "No status found with that ID.");
			event(add ? "favorite" : "unfavorite", me, o.u, o);
			return status(o, me);
		}
		case "search/tweets": {
			String q = p.containsKey("q") ? p.get("q").trim() : "";
			if (q.isEmpty())
				throw new Err(400, 25, "Query parameters are missing.");
			// Each word of q must occur as a case-insensitive substring of the text. Phrases, OR,
			// minus and the other operators that Twitter's search understands are not recognized.
			List<Map<String, Object>> st = timeline(me, p, t -> {
				for (String w : q.toLowerCase(Locale.ROOT).split("\\s+"))
					if (!t.text.toLowerCase(Locale.ROOT).contains(w))
						return false;
				return true;
			});
			return m("statuses", st, "search_metadata", m("completed_in", 0.001, "max_id", st.isEmpty() ? 0 : st.get(0)
					.get("id"), "since_id", num(p, "since_id", 0), "count", num(p, "count", 20), "query", enc(q)));
		}
		case "lists/create": {
			L l = new L();
			l.id = next();
			l.at = System.currentTimeMillis();
			l.owner = me;
			l.name = p.get("name");
			l.desc = p.containsKey("description") ? p.get("description") : "";
			l.pub = !"private".equals(p.get("mode"));
			lists.put(l.id, l);
			return list(l);
		}
		case "lists/list": {
			U u = who(p, "", me);
			// Only lists the user owns come back, and private ones only to their owner. Twitter's
			// lists/list also returns lists the user subscribes to.
			return lists.values().stream().filter(l -> l.owner == u && (l.pub || u == me)).map(this::list)
					.collect(Collectors.toList());
		}
		case "lists/statuses": {
			L l = list(p, me, false);
			return timeline(me, p, t -> l.members.contains(t.u));
		}
		case "lists/members/create":
		case "lists/members/destroy": {
			L l = list(p, me, true);
			U u = who(p, "", null);
			if (key.endsWith("create"))
				l.members.add(u);
			else
				l.members.remove(u);
			return list(l);
		}
		case "friends/list":
		case "followers/list": {
			List<U> us = edges(who(p, "", me), key.startsWith("friends") ? 0 : 1);
			// Cursors here are plain offsets into the newest-first list: -1 or 0 starts at the
			// top, and next_cursor is the offset after the page (20 after a first page of 20), or
			// 0 when none remain. Twitter's cursors are opaque numbers.
			long c = num(p, "cursor", -1), n = num(p, "count", 20);
			int from = (int) Math.min(Math.max(c, 0), us.size()), to = (int) Math.min(us.size(), from + n);
			return m("users", us.subList(from, to).stream().map(this::user).collect(Collectors.toList()), "next_cursor",
					to < us.size() ? to : 0, "previous_cursor", from == 0 ? 0 : from - n > 0 ? from - n : -1);
		}
		case "friendships/create":
		case "friendships/destroy": {
			U t = who(p, "", null);
			if (key.endsWith("destroy"))
				follows.removeIf(e -> e[0] == me && e[1] == t);
			else if (t != me && !follows(me, t)) {
				// Following a protected user takes effect at once, whereas Twitter leaves a
				// pending request until that user accepts.
				follows.add(new U[] { me, t });
				event("follow", me, t, null);
			}
			return user(t);
		}
		case "friendships/show": {
			U s = who(p, "source_", me), t = who(p, "target_", null);
			// blocking and notifications_enabled are always false and want_retweets always true,
			// whereas Twitter reports the account's real settings.
			return m("relationship", m("source", m("id", s.id, "id_str", "" + s.id, "screen_name", s.name, "following",
					follows(s, t), "followed_by", follows(t, s), "can_dm", follows(t, s), "blocking", false,
					"notifications_enabled", false, "want_retweets", true), "target", m("id", t.id, "id_str", "" + t.id,
					"screen_name", t.name, "following", follows(t, s), "followed_by", follows(s, t))));
		}
		case "friendships/lookup": {
			List<Object> r = new ArrayList<>();
			for (String k : new String[] { "user_id", "screen_name" })
				for (String v : p.containsKey(k) ? p.get(k).split(",") : new String[0]) {
					U u = k.equals("user_id") ? users.get(Long.valueOf(v)) : named(v);
					if (u == null)
						continue;
					List<String> c = new ArrayList<>();
					if (follows(me, u))
						c.add("following");
					if (follows(u, me))
						c.add("followed_by");
					r.add(m("name", u.name, "screen_name", u.name, "id", u.id, "id_str", "" + u.id, "connections",
							c.isEmpty() ? Collections.singletonList("none") : c));
				}
			return r;
		}
		case "users/show":
			return user(who(p, "", null));
		case "direct_messages":
			return page(dms, p, d -> d.to == me).stream().map(this::dm).collect(Collectors.toList());
		case "direct_messages/new": {
			U to = who(p, "", null);
			if (!follows(to, me))
				throw new Err(403, 150, "You cannot send messages to users who are not following you.");
			D d = new D();
			d.id = next();
			d.at = System.currentTimeMillis();
			d.from = me;
			d.to = to;
			d.text = links(p.get("text"));
			dms.put(d.id, d);
			for (U r : new LinkedHashSet<>(Arrays.asList(me, to)))
				push(r, json(m("direct_message", dm(d))));
			return dm(d);
		}
		case "application/rate_limit_status": {
			Map<String, Map<String, Object>> res = new TreeMap<>();
			for (String k : LIMITED.split(" ")) {
				if (!res.containsKey(k.split("/")[0]))
					res.put(k.split("/")[0], new TreeMap<String, Object>());
				res.get(k.split("/")[0]).put("/" + k, m("limit", 180, "remaining", left(me, k), "reset",
						(System.currentTimeMillis() / 900000 + 1) * 900));
			}
			return m("rate_limit_context", m("access_token", me.token), "resources", res);
		}
		}
		throw new Err(404, 34, "Sorry, that page does not exist.");
	}

	/** Sends the friends line, then what happens for the user, until the client or reset() ends it. */
	private void stream(HttpExchange x, Map<String, String> h) throws IOException {
		BlockingQueue<String> q = new LinkedBlockingQueue<>();
		U me;
		List<Long> friends = new ArrayList<>();
		synchronized (this) {
			me = me(h);
			me.subs.add(q);
			for (U u : edges(me, 0))
				friends.add(u.id);
		}
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(200, 0);
		try (OutputStream o = x.getResponseBody()) {
			for (String s = json(m("friends", friends)); s != END; s = q.poll(10, TimeUnit.SECONDS)) {
				o.write(((s == null ? "" : s) + "\r\n").getBytes(UTF_8));
				o.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		} finally {
			synchronized (this) {
				me.subs.remove(q);
			}
		}
	}

	/**
	 * The caller is found by oauth_token alone, and the OAuth signature, nonce and consumer key
	 * are never checked; Twitter refuses a request whose signature does not verify.
	 */
	private U me(Map<String, String> h) {
		for (U u : users.values())
			if (u.token.equals(h.get("oauth_token")))
				return u;
		throw new Err(401, 89, "Invalid or expired token.");
	}

	private U named(String name) {
		for (U u : users.values())
			if (u.name.equalsIgnoreCase(name))
				return u;
		return null;
	}

	/** The user of that screen name, signed up if new. */
	private U user(String name) {
		U u = named(name);
		if (u == null) {
			u = new U();
			u.id = next();
			u.at = System.currentTimeMillis();
			u.name = name;
			u.token = u.id + "-" + token();
			u.secret = token();
			users.put(u.id, u);
		}
		return u;
	}

	private U who(Map<String, String> p, String pre, U dflt) {
		String id = p.get(pre.isEmpty() ? "user_id" : pre + "id"), sn = p.get(pre + "screen_name");
		U u = id != null ? users.get(Long.valueOf(id)) : sn != null ? named(sn) : dflt;
		if (u == null)
			throw new Err(404, 50, "User not found.");
		return u;
	}

	private T tweet(long id, U me) {
		T t = tweets.get(id);
		if (t == null)
			throw new Err(404, 144, "No status found with that ID.");
		if (!visible(t, me))
			throw new Err(403, 179, "Sorry, you are not authorized to see this status.");
		return t;
	}

	private L list(Map<String, String> p, U me, boolean own) {
		L l = lists.get(num(p, "list_id", 0));
		if (l == null || (own || !l.pub) && l.owner != me)
			throw new Err(404, 34, "Sorry, that page does not exist.");
		return l;
	}

	private T add(U me) {
		T t = new T();
		t.id = next();
		t.at = System.currentTimeMillis();
		t.u = me;
		t.source = "<a href=\"" + base + "\" rel=\"nofollow\">" + client + "</a>";
		return t;
	}

	/** Stores a new tweet and sends it to the streams of its author, followers and mentioned users. */
	private T publish(T t) {
		tweets.put(t.id, t);
		for (U r : recipients(t))
			if (visible(t, r))
				push(r, json(status(t, r)));
		return t;
	}

	private Set<U> recipients(T t) {
		Set<U> s = new LinkedHashSet<>(Collections.singleton(t.u));
		s.addAll(edges(t.u, 1));
		s.addAll(mentions(t.text));
		if (t.rt != null)
			s.add(t.rt.u);
		return s;
	}

	private void event(String name, U src, U tgt, T o) {
		for (U r : new LinkedHashSet<>(Arrays.asList(src, tgt)))
			push(r, json(m("event", name, "created_at", df.format(new Date()), "source", user(src), "target", user(tgt),
					"target_object", o == null ? null : status(o, r))));
	}

	private static void push(U r, String line) {
		for (BlockingQueue<String> q : r.subs)
			q.add(line);
	}

	private boolean follows(U a, U b) {
		return follows.stream().anyMatch(e -> e[0] == a && e[1] == b);
	}

	/** Whom u follows (side 0) or who follows u (side 1), newest first. */
	private List<U> edges(U u, int side) {
		List<U> r = new ArrayList<>();
		for (U[] e : follows)
			if (e[side] == u)
				r.add(0, e[1 - side]);
		return r;
	}

	private boolean visible(T t, U me) {
		for (U u : t.rt == null ? Collections.singletonList(t.u) : Arrays.asList(t.u, t.rt.u))
			if (u.prot && u != me && !follows(me, u))
				return false;
		return true;
	}

	private static T orig(T t) {
		return t.rt != null ? t.rt : t;
	}

	private List<U> mentions(String text) {
		List<U> r = new ArrayList<>();
		for (Matcher x = MENTION.matcher(text); x.find();)
			if (named(x.group(1)) != null)
				r.add(named(x.group(1)));
		return r;
	}

	private List<Map<String, Object>> timeline(U me, Map<String, String> p, Predicate<T> f) {
		return page(tweets, p, t -> visible(t, me) && f.test(t)).stream().map(t -> status(t, me))
				.collect(Collectors.toList());
	}

	/** Newest first, with since_id, max_id, count and page. */
	private static <X> List<X> page(TreeMap<Long, X> m, Map<String, String> p, Predicate<X> f) {
		long since = num(p, "since_id", 0), max = num(p, "max_id", Long.MAX_VALUE), n = Math.min(num(p, "count", 20), 200);
		return m.subMap(since, false, max, true).descendingMap().values().stream().filter(f)
				.skip((num(p, "page", 1) - 1) * n).limit(n).collect(Collectors.toList());
	}

	/** Replaces each link in the text by a t.co-style link, as Twitter does. */
	private String links(String s) {
		StringBuffer b = new StringBuffer();
		Matcher m = URL_IN_TEXT.matcher(s);
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(links.containsKey(m.group()) ? m.group() : tco(m.group())));
		return m.appendTail(b).toString();
	}

	private String tco(String expanded) {
		for (Map.Entry<String, String> e : links.entrySet())
			if (e.getValue().equals(expanded))
				return e.getKey();
		String k = "http://t.co/" + Long.toString(next() * 7919, 36);
		links.put(k, expanded);
		return k;
	}

	private Map<String, Object> user(U u) {
		String img = base + "img/" + u.id + "_normal.png";
		// location and description are always empty and name is always the screen name, whereas
		// Twitter returns what the profile holds. Profile images are generated solid PNGs.
		return m("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.name, "location", "", "description", "",
				"protected", u.prot, "followers_count", edges(u, 1).size(), "friends_count", edges(u, 0).size(),
				"listed_count", lists.values().stream().filter(l -> l.members.contains(u)).count(), "created_at",
				df.format(new Date(u.at)), "favourites_count", tweets.values().stream().filter(t -> t.favBy.contains(u))
						.count(), "statuses_count", tweets.values().stream().filter(t -> t.u == u).count(),
				"profile_image_url", img, "profile_image_url_https", img);
	}

	private Map<String, Object> status(T t, U me) {
		T o = orig(t), mine = tweets.values().stream().filter(r -> r.rt == o && r.u == me).findFirst().orElse(null);
		boolean re = t.replyTo != null;
		return m("created_at", df.format(new Date(t.at)), "id", t.id, "id_str", "" + t.id, "text", t.text, "source",
				t.source, "truncated", false, "in_reply_to_status_id", t.replyId, "in_reply_to_status_id_str",
				re ? "" + t.replyId : null, "in_reply_to_user_id", re ? t.replyTo.id : null, "in_reply_to_screen_name",
				re ? t.replyTo.name : null, "user", user(t.u), "geo", t.lat == null ? null : m("type", "Point",
						"coordinates", Arrays.asList(t.lat, t.lon)), "coordinates", t.lat == null ? null : m("type",
						"Point", "coordinates", Arrays.asList(t.lon, t.lat)), "retweeted_status", t.rt == null ? null
						: status(t.rt, me), "retweet_count", tweets.values().stream().filter(r -> r.rt == o).count(),
				"favorite_count", o.favBy.size(), "entities", entities(t.text, o), "favorited", o.favBy.contains(me),
				"retweeted", mine != null, "current_user_retweet", mine == null ? null : m("id", mine.id, "id_str", ""
						+ mine.id));
	}

	private Map<String, Object> dm(D d) {
		return m("id", d.id, "id_str", "" + d.id, "text", d.text, "sender_id", d.from.id, "sender_screen_name",
				d.from.name, "recipient_id", d.to.id, "recipient_screen_name", d.to.name, "created_at", df.format(new Date(
						d.at)), "sender", user(d.from), "recipient", user(d.to), "entities", entities(d.text, null));
	}

	private Map<String, Object> list(L l) {
		String slug = l.name.toLowerCase(Locale.ROOT).replaceAll("\\W+", "-");
		// subscriber_count is always 0 and following always false, since no list subscriptions are
		// kept.
		return m("id", l.id, "id_str", "" + l.id, "name", l.name, "full_name", "@" + l.owner.name + "/" + slug, "slug",
				slug, "description", l.desc, "subscriber_count", 0, "member_count", l.members.size(), "uri", "/"
						+ l.owner.name + "/" + slug, "mode", l.pub ? "public" : "private", "following", false, "user",
				user(l.owner), "created_at", df.format(new Date(l.at)));
	}

	/** Mentions, links, hashtags and the media of tweet o, found in the text. */
	private Map<String, Object> entities(String s, T o) {
		List<Object> ms = new ArrayList<>(), us = new ArrayList<>(), hs = new ArrayList<>(), md = new ArrayList<>();
		for (Matcher x = MENTION.matcher(s); x.find();) {
			U u = named(x.group(1));
			if (u != null)
				ms.add(m("screen_name", u.name, "name", u.name, "id", u.id, "id_str", "" + u.id, "indices", at(x)));
		}
		for (Matcher x = TCO.matcher(s); x.find();) {
			String e = links.get(x.group()), d = e == null ? null : e.replaceFirst("^https?://(www\\.)?", "");
			Map<String, Object> size = m("w", 160, "h", 120, "resize", "fit");
			if (o != null && x.group().equals(o.media))
				md.add(m("id", o.id, "id_str", "" + o.id, "media_url", base + "media/" + o.id + ".png", "media_url_https",
						base + "media/" + o.id + ".png", "url", x.group(), "display_url", "pic.twitter.com/"
								+ x.group().substring(12), "expanded_url", e, "type", "photo", "sizes", m("thumb", size,
								"small", size, "medium", size, "large", size), "indices", at(x)));
			else if (e != null)
				us.add(m("url", x.group(), "expanded_url", e, "display_url", d.length() > 26 ? d.substring(0, 25) + "\u2026"
						: d, "indices", at(x)));
		}
		for (Matcher x = TAG.matcher(s); x.find();)
			hs.add(m("text", x.group(1), "indices", at(x)));
		return m("hashtags", hs, "symbols", new ArrayList<>(), "urls", us, "user_mentions", ms, "media", md.isEmpty() ? null
				: md);
	}

	private static List<Integer> at(Matcher x) {
		return Arrays.asList(x.start(), x.end());
	}

	private int left(U me, String key) {
		Integer n = calls.get(System.currentTimeMillis() / 900000 + " " + me.id + " /" + key);
		return Math.max(0, 180 - (n == null ? 0 : n));
	}

	private long next() {
		return ++seq;
	}

	private String token() {
		return Long.toString(rnd.nextLong() & Long.MAX_VALUE, 36);
	}

	private static long num(Map<String, String> p, String k, long d) {
		return p.containsKey(k) ? Long.parseLong(p.get(k)) : d;
	}

	/** Query and body parameters; form-encoded or multipart (update_with_media). */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		String ct = x.getRequestHeaders().getFirst("Content-Type"), q = x.getRequestURI().getRawQuery();
		byte[] body = read(x.getRequestBody());
		if (ct != null && ct.startsWith("multipart/"))
			for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(ct.replaceFirst(".*boundary=", "")))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
				if (m.find())
					p.put(m.group(1), new String(part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1), UTF_8));
			}
		else
			q = (q == null ? "" : q + "&") + new String(body, UTF_8);
		for (String kv : (q == null ? "" : q).split("&"))
			if (kv.contains("="))
				p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
						URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		return p;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/** A solid PNG, its colour chosen by id (a user's id for profile images, a tweet's for media). */
	private static byte[] png(long id, int w, int h) throws IOException {
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int c = Color.HSBtoRGB((float) (id * 0.618034 % 1), 0.6f, 0.9f);
		for (int i = 0; i < w * h; i++)
			b.setRGB(i % w, i / w, c);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return "\"" + b + "\"";
	}
}
