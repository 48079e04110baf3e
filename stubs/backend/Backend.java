// Stand-in for the app's servers: one small program on the JDK's HTTP server that answers every
// server call the app makes (the hosts in stubs/hosts resolve to 127.0.0.1), on http :80 and https :443.
// Answers are computed from the request and the state kept here (in memory; uploads and the built
// certificate and dictionary under work/), and from the plain files in data/.
// Run from the repository root: java stubs/backend/Backend.java [backend folder]  (see with-backend).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

	static Path dir, data, work;
	static final Properties settings = new Properties();
	static final String[] TYPES = { "study", "test", "revise" };
	static final String PASS = "changeit";

	// ---- state (guarded by LOCK: every request is answered while holding it) ----
	static final Object LOCK = new Object();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> sessions = new HashMap<>();            // sid -> username
	static final Map<String, Integer> points = new HashMap<>();             // userId -> points
	static final Map<String, Map<String, String>> gcmIds = new TreeMap<>(); // user -> regId -> group
	static final List<Object> openGraphActions = new ArrayList<>();
	static final SecureRandom random = new SecureRandom();
	static int nextUserId = 1001, uploads = 0;

	static final class User {
		int id;
		String username, password, name, registerDate;
		final List<String> groups = new ArrayList<>();
		final Map<String, String> meta = new LinkedHashMap<>();      // userMetaData (aboutMe, profileImg, ...)
		final Set<String> purchased = new LinkedHashSet<>();         // productIds
		final Set<String> unlocked = new LinkedHashSet<>();          // projectIds unlocked with points
		final Map<String, String> progress = new LinkedHashMap<>();  // lessonId -> completion
		final Set<Integer> readAnnouncements = new HashSet<>();
	}

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args.length > 0 ? args[0] : "stubs/backend").toAbsolutePath().normalize();
		data = dir.resolve("data");
		work = dir.resolve("work");
		Files.createDirectories(work.resolve("uploads"));
		try (InputStream in = Files.newInputStream(data.resolve("settings.txt"))) {
			settings.load(in);
		}
		for (String[] u : records("users.txt"))
			addUser(u[0], u[1], u[2], u[3].split(","));
		makeCertificate(hostNames());
		makeDictionary();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : List.of(http, https)) {
			server.createContext("/", Backend::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("backend: serving " + data + " on 127.0.0.1:80 and :443");
	}

	// ---- routing ----

	interface Handler {
		Reply handle(Req r) throws Exception;
	}

	record Route(String method, String host, String path, boolean prefix, Handler handler) {
		boolean matches(Req r) {
			if (!host.equals(r.host))
				return false;
			return prefix ? r.path.startsWith(path) && r.path.length() > path.length() : r.path.equals(path);
		}
	}

	static Route exact(String method, String host, String path, Handler h) {
		return new Route(method, host, path, false, h);
	}

	static Route under(String method, String host, String prefix, Handler h) {
		return new Route(method, host, prefix, true, h);
	}

	static final List<Route> ROUTES = List.of(
			exact("POST", "learn.example", "/mobile/user/doLoginv2", Backend::login),
			exact("POST", "learn.example", "/mobile/user/registerUser", Backend::register),
			exact("POST", "learn.example", "/mobile/user/getFBUserDetails", Backend::facebookDetails),
			exact("GET", "author.example", "/user/userClient/checkLoginWithGroupId", Backend::checkLogin),
			exact("POST", "learning.example", "/mobile/groupData/getGroupHierarchyForType", Backend::hierarchyCall),
			under("POST", "author.learnsite.example", "/user/user/updateGCMDataOfUser/", Backend::gcmRegistration),
			exact("POST", "learnsite.example", "/mobile/user/uploadUserImage", Backend::uploadImage),
			exact("POST", "learnsite.example", "/mobile/user/updateUserMetaData", Backend::userMetaData),
			under("GET", "learnsite.example", "/uploads/", r -> file(work.resolve("uploads"), r.tail)),
			exact("POST", "courses.example", "/mobile/user/getUserRecommededCourses", Backend::recommended),
			under("GET", "courses.example", "/images/", Backend::image),
			exact("POST", "coursesite.example", "/user/user/getUserPoints", Backend::userPoints),
			under("POST", "graph.facebook.com", "/me/", Backend::openGraph),
			under("GET", "learning-portal.example", "/images/", Backend::image),
			under("POST", "learning-portal.example", "/mobile/payment/getPriceOfProductsOfGroup/", Backend::prices),
			exact("POST", "learning-portal.example", "/mobile/groupData/getUserCompletionDetails", Backend::completion),
			exact("POST", "learning-portal.example", "/mobile/payment/updateProductStatus", Backend::productStatus),
			exact("POST", "progress.example", "/user/user/updateCompletionStatus", Backend::progressUpload),
			exact("POST", "studyportal.example", "/mobile/user/getAnnouncementGroupData", Backend::announcements),
			exact("POST", "studyportal.example", "/mobile/user/updateAnnouncementStatus", Backend::announcementRead),
			under("POST", "portal.example", "/mobile/asset/updates/", Backend::assetPage),
			exact("POST", "author.publisher.example", "/action/action/add_app_action", Backend::appAction),
			under("GET", "content.example", "/project/project/getObjectDataForGroupIdAndType/", Backend::flashData),
			exact("GET", "downloads.example", "/static/dictionary.zip",
					r -> new Reply(200, "application/zip", Files.readAllBytes(work.resolve("dictionary.zip")))),
			under("GET", "app.example", "/images/", Backend::image),
			under("GET", "videos.example", "/", Backend::onlineVideo),
			under("GET", "books.example", "/book/downloadHTMLBook/", r -> bookZip(r.tail, false)),
			under("GET", "books.example", "/book/downloadEncryptHTMLBook/", r -> bookZip(r.tail, true)));

	static void serve(HttpExchange ex) throws IOException {
		Reply reply;
		Req r = null;
		try {
			r = new Req(ex);
			Route route = null;
			for (Route candidate : ROUTES)
				if (candidate.matches(r)) {
					route = candidate;
					break;
				}
			if (route == null)
				reply = failure(404, "Not found", "No call " + r.host + r.path, "The stand-in does not know this call.");
			else if (!route.method().equals(r.method))
				reply = failure(405, "Wrong method", r.method + " is not answered here", "Use " + route.method() + ".");
			else {
				r.tail = route.prefix() ? r.path.substring(route.path().length()) : "";
				synchronized (LOCK) {
					reply = route.handler().handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = failure(500, "Server error", String.valueOf(e), "The stand-in failed on this call.");
		}
		System.out.println(ex.getRequestMethod() + " " + (r == null ? "?" : r.host + r.path) + " -> " + reply.status);
		for (String c : reply.cookies)
			ex.getResponseHeaders().add("Set-Cookie", c);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	static final class Req {
		final String method, host, path;
		final Map<String, String> query;
		final com.sun.net.httpserver.Headers headers;
		final byte[] body;
		Map<String, String> form;
		String tail = "";

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			headers = ex.getRequestHeaders();
			String h = headers.getFirst("Host") == null ? "" : headers.getFirst("Host").toLowerCase(Locale.ROOT);
			host = h.replaceFirst(":\\d+$", "");
			// the app doubles some slashes (".../getPriceOfProductsOfGroup//3091"): read as one
			path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			query = decodeForm(ex.getRequestURI().getRawQuery(), UTF_8);
			body = ex.getRequestBody().readAllBytes();
		}

		String f(String key) {
			if (form == null) {
				String type = headers.getFirst("Content-Type");
				form = type != null && type.startsWith("application/x-www-form-urlencoded")
						? decodeForm(new String(body, ISO_8859_1), charsetOf(type)) : new HashMap<>();
			}
			return form.containsKey(key) ? form.get(key) : query.get(key);
		}

		String cookie(String name) {
			for (String line : headers.getOrDefault("Cookie", List.of()))
				for (String part : line.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name))
						return kv[1];
				}
			return null;
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final List<String> cookies = new ArrayList<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Reply json(int status, Object value) {
		return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(UTF_8));
	}

	static Reply text(int status, String type, String text) {
		return new Reply(status, type + "; charset=utf-8", text.getBytes(UTF_8));
	}

	/** The error fields LoginTask parses and shows. */
	static Reply failure(int status, String title, String message, String description) {
		return json(status, obj("error", 1, "title", title, "code", status, "message", message, "showPopup", 1,
				"description", description));
	}

	static Reply notLoggedIn() {
		return json(401, obj("error", 1, "done", 0, "title", "Not logged in", "code", 401,
				"message", "This call needs the session cookie that login sets", "showPopup", 0));
	}

	// ---- accounts ----

	static User addUser(String username, String password, String name, String... groups) {
		User u = new User();
		u.id = nextUserId++;
		u.username = username;
		u.password = password;
		u.name = name;
		u.registerDate = LocalDate.now().toString();
		u.groups.addAll(Arrays.asList(groups));
		users.put(username, u);
		return u;
	}

	static User sessionUser(Req r) {
		String sid = r.cookie("sid");
		String name = sid == null ? null : sessions.get(sid);
		return name == null ? null : users.get(name);
	}

	static User withPassword(String username, String password) {
		User u = username == null ? null : users.get(username);
		return u != null && u.password.equals(password) ? u : null;
	}

	static Reply withSession(Reply reply, User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String sid = HexFormat.of().formatHex(b);
		sessions.put(sid, u.username);
		reply.cookies.add("sid=" + sid + "; Path=/");
		return reply;
	}

	static Map<String, Object> userData(User u) {
		return obj("groupId", "," + String.join(",", u.groups), "username", u.username, "name", u.name,
				"password", u.password, "user_id", u.id, "isAuthor", 0, "isActivated", "true", "useType", "student",
				"registerDate", u.registerDate, "isUserTemp", "false");
	}

	static Reply loginAnswer(User u) {
		List<Object> meta = new ArrayList<>();
		u.meta.forEach((k, v) -> meta.add(obj("meta_key", k, "meta_value", v)));
		return withSession(json(200, obj("userMetaData", meta, "userData", userData(u))), u);
	}

	/** learn.example doLoginv2: username, password. */
	static Reply login(Req r) {
		User u = users.get(r.f("username"));
		if (u == null)
			return failure(404, "Login failed", "No account for " + r.f("username"), "Register first, then log in.");
		if (!u.password.equals(r.f("password")))
			return failure(401, "Login failed", "Wrong password", "The password for " + u.username + " is not correct.");
		return loginAnswer(u);
	}

	/** learn.example registerUser: phoneNumber, username, password (accessToken). The answer's fields sit at the root. */
	static Reply register(Req r) throws IOException {
		String username = r.f("username"), password = r.f("password");
		if (blank(username) || blank(password))
			return failure(400, "Registration failed", "Username and password are needed", "Fill in both.");
		if (users.containsKey(username))
			return failure(409, "Registration failed", "Account exists", "An account for " + username + " exists: log in.");
		// a Facebook registration brings the access token Facebook gave for this e-mail
		if (r.f("accessToken") != null) {
			String[] profile = facebookProfile(r.f("accessToken"));
			if (profile == null || !profile[2].equals(username))
				return failure(401, "Registration failed", "Unknown access token", "Facebook did not accept this login.");
		}
		String name = username.contains("@") ? username.substring(0, username.indexOf('@')) : username;
		User u = addUser(username, password, name, settings.getProperty("defaultGroup"));
		return withSession(json(200, userData(u)), u);
	}

	/** learn.example getFBUserDetails: accessToken. A known account logs in; otherwise the Facebook profile. */
	static Reply facebookDetails(Req r) throws IOException {
		String[] profile = facebookProfile(r.f("accessToken"));
		if (profile == null)
			return failure(401, "Facebook login failed", "Unknown access token", "Facebook did not accept this login.");
		User u = users.get(profile[2]);
		if (u != null)
			return loginAnswer(u);
		return json(200, obj("name", profile[1], "pic", profile[3], "email", profile[2]));
	}

	static String[] facebookProfile(String token) throws IOException {
		for (String[] f : records("facebook.txt"))
			if (f[0].equals(token))
				return f;
		return null;
	}

	/** author.example checkLoginWithGroupId?email&password&groupId (GET; errors are 200 answers without email). */
	static Reply checkLogin(Req r) {
		User u = withPassword(r.f("email"), r.f("password"));
		if (u == null)
			return json(200, obj("error", 1, "code", 401, "message", "Wrong e-mail or password"));
		if (!u.groups.contains(r.f("groupId")))
			return json(200, obj("error", 1, "code", 403, "message", u.username + " is not in group " + r.f("groupId")));
		return json(200, obj("email", u.username, "name", u.name, "serverUserId", u.id, "connectId", "zx" + u.id));
	}

	/** author.learnsite.example updateGCMDataOfUser/<user>/<regId>/<groupId or -10> (path only). */
	static Reply gcmRegistration(Req r) {
		String[] p = r.tail.split("/");
		if (p.length != 3)
			return json(400, obj("done", 0, "message", "Expected <user>/<regId>/<groupId>"));
		String user = URLDecoder.decode(p[0], UTF_8), regId = URLDecoder.decode(p[1], UTF_8);
		gcmIds.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(regId, URLDecoder.decode(p[2], UTF_8));
		return json(200, obj("done", 1, "user", user, "registrations", gcmIds.get(user).size()));
	}

	/** learnsite.example uploadUserImage: multipart part profileImg, session cookie. */
	static Reply uploadImage(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		byte[] image = multipart(r).get("profileImg");
		if (image == null || image.length == 0)
			return json(400, obj("done", 0, "message", "No profileImg part"));
		String name = "user" + u.id + "-" + (++uploads) + ".jpg";
		Files.write(work.resolve("uploads").resolve(name), image);
		String url = "http://learnsite.example/uploads/" + name;
		u.meta.put("profileImg", url);
		return json(200, obj("done", 1, "url", url));
	}

	/** learnsite.example updateUserMetaData: userData = {aboutMe, gender, birthday, name, bookstore}, session cookie. */
	static Reply userMetaData(Req r) {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		Map<String, Object> m;
		try {
			m = Json.map(Json.parse(r.f("userData")));
		} catch (RuntimeException e) {
			return json(400, obj("done", 0, "message", "userData is not a JSON object"));
		}
		m.forEach((k, v) -> {
			if (!k.equals("bookstore"))
				u.meta.put(k, String.valueOf(v));
		});
		if (m.get("name") != null)
			u.name = String.valueOf(m.get("name"));
		return json(200, obj("done", 1, "saved", u.meta.size()));
	}

	// ---- courses ----

	/** learning.example getGroupHierarchyForType: groupId, session cookie. Per user: bought books unpaid, unlocked books free. */
	static Reply hierarchyCall(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		String gid = r.f("groupId");
		List<Object> h = hierarchy(gid);
		if (h == null)
			return failure(404, "Unknown course", "No course " + gid, "There is no course with this id.");
		String groupProduct = null;
		for (String[] p : records("prices.txt"))
			if (p[0].equals(gid) && p[1].equals("group"))
				groupProduct = p[3];
		for (Map<String, Object> book : books(h)) {
			if (u.purchased.contains(String.valueOf(book.get("productId"))) || u.purchased.contains(groupProduct))
				book.put("paid", 0);
			if (u.unlocked.contains(String.valueOf(book.get("projectId"))))
				book.put("points", 0);
		}
		String checkSum = sha1(Json.write(h));
		for (Object top : h)
			Json.map(top).put("checkSum", checkSum);
		return json(200, h);
	}

	/** The course hierarchy of a group from data/hierarchy/<groupId>.json, or null. */
	static List<Object> hierarchy(String gid) throws IOException {
		if (gid == null || !gid.matches("\\d+"))
			return null;
		Path f = data.resolve("hierarchy").resolve(gid + ".json");
		return Files.isRegularFile(f) ? Json.list(Json.parse(Files.readString(f))) : null;
	}

	/** Every project (book) object under a hierarchy. */
	static List<Map<String, Object>> books(Object node) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (node instanceof Map<?, ?> m) {
			if (m.containsKey("bookId"))
				out.add(Json.map(m));
			for (Object v : m.values())
				out.addAll(books(v));
		} else if (node instanceof List<?> l)
			for (Object v : l)
				out.addAll(books(v));
		return out;
	}

	/** Every book once, though a book may stand in more than one chapter group (projectsArrMeta). */
	static Collection<Map<String, Object>> distinctBooks(Object node) {
		Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
		for (Map<String, Object> book : books(node))
			byId.putIfAbsent(book.get("bookId"), book);
		return byId.values();
	}

	static boolean isFlash(Map<String, Object> book) {
		for (String t : TYPES)
			if ("flashCard".equalsIgnoreCase(String.valueOf(book.get(t + "Action"))))
				return true;
		return false;
	}

	/** The book with this id in any group's hierarchy, or null. */
	static Map<String, Object> findBook(String bookId) throws IOException {
		try (Stream<Path> files = Files.list(data.resolve("hierarchy"))) {
			for (Path f : files.sorted().collect(Collectors.toList()))
				for (Map<String, Object> b : books(Json.parse(Files.readString(f))))
					if (b.get("bookId").equals(bookId))
						return b;
		}
		return null;
	}

	/** Lessons of one type of a book (data/books/<bookId>/<type>.json), or null. */
	static List<Object> lessons(String bookId, String type) throws IOException {
		Path f = data.resolve("books").resolve(bookId).resolve(type + ".json");
		return Files.isRegularFile(f) ? Json.list(Json.parse(Files.readString(f))) : null;
	}

	/** courses.example getUserRecommededCourses: session cookie; courses the user is not in yet. */
	static Reply recommended(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		List<Object> out = new ArrayList<>();
		for (Object o : Json.list(Json.parse(Files.readString(data.resolve("recommended.json"))))) {
			Map<String, Object> course = Json.map(o);
			if (u.groups.contains(String.valueOf(Json.map(course.get("groupData")).get("group_id"))))
				continue;
			// the app reads these four as JSON-array text
			Map<String, Object> meta = Json.map(course.get("groupMetaData"));
			for (String key : List.of("moduleId", "moduleKey", "moduleValue", "moduleCompletionDetails"))
				if (meta.get(key) instanceof List)
					meta.put(key, Json.write(meta.get(key)));
			out.add(course);
		}
		return json(200, out);
	}

	/** coursesite.example getUserPoints: userId, consume. Points never go below 0. */
	static Reply userPoints(Req r) {
		String userId = r.f("userId");
		if (blank(userId))
			return json(400, obj("error", 1, "message", "userId is needed"));
		int consume;
		try {
			consume = blank(r.f("consume")) ? 0 : Integer.parseInt(r.f("consume").trim());
		} catch (NumberFormatException e) {
			return json(400, obj("error", 1, "message", "consume is not a number"));
		}
		if (consume < 0)
			return json(400, obj("error", 1, "message", "consume is negative"));
		int left = Math.max(0, points.getOrDefault(userId, Integer.parseInt(settings.getProperty("startPoints"))) - consume);
		points.put(userId, left);
		return json(200, obj("userId", userId, "points", left));
	}

	/** learning-portal.example getPriceOfProductsOfGroup/<groupId>: session cookie; prices of the group and its books. */
	static Reply prices(Req r) throws IOException {
		if (sessionUser(r) == null)
			return notLoggedIn();
		List<Object> out = new ArrayList<>();
		for (String[] p : records("prices.txt"))
			if (p[0].equals(r.tail))
				out.add(obj("amount", p[4], "currencyTxt", p[5], p[1].equals("group") ? "groupId" : "projectId", p[2], "id", p[3]));
		return json(200, out);
	}

	/** learning-portal.example getUserCompletionDetails: groupId, session cookie; lesson counts and the lessons read. */
	static Reply completion(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		List<Object> h = hierarchy(r.f("groupId"));
		if (h == null)
			return failure(404, "Unknown course", "No course " + r.f("groupId"), "There is no course with this id.");
		List<Object> projectData = new ArrayList<>(), completionDetails = new ArrayList<>();
		for (Map<String, Object> book : distinctBooks(h))
			for (String type : TYPES) {
				List<Object> lessons = lessons(String.valueOf(book.get("bookId")), type);
				if (lessons == null)
					continue;
				String projectId = String.valueOf(book.get("projectId"));
				projectData.add(obj("project_id", Integer.parseInt(projectId), "type", type, "cnt", lessons.size()));
				for (Object lesson : lessons) {
					String lessonId = String.valueOf(Json.map(lesson).get("lessonId"));
					if ("1".equals(u.progress.get(lessonId)))
						completionDetails.add(obj("project_id", projectId, "topic_id", lessonId,
								"group_id", String.valueOf(book.get("parentGroupId")), "type", type));
				}
			}
		return json(200, obj("projectData", projectData, "completionDetails", completionDetails));
	}

	/** progress.example updateCompletionStatus: userName, password, jsonData (= JSONString) [{type:"topic",typeId,completionPercentage}]. */
	static Reply progressUpload(Req r) {
		User u = withPassword(r.f("userName"), r.f("password"));
		if (u == null)
			return text(401, "text/plain", "0");
		List<Object> items;
		try {
			items = Json.list(Json.parse(r.f("jsonData") != null ? r.f("jsonData") : r.f("JSONString")));
		} catch (RuntimeException e) {
			return text(400, "text/plain", "0");
		}
		for (Object o : items) {
			Map<String, Object> item = Json.map(o);
			if (!"topic".equals(item.get("type")))
				continue;
			String lessonId = String.valueOf(item.get("typeId"));
			String value = String.valueOf(item.get("completionPercentage"));
			String before = u.progress.get(lessonId);
			// a lesson read stays read when it is opened again (-1 not opened, 0 opened, 1 read)
			if (before == null || Double.parseDouble(value) > Double.parseDouble(before))
				u.progress.put(lessonId, value);
		}
		return text(200, "text/plain", "1");
	}

	/** learning-portal.example updateProductStatus: productId, orderId, projectId, groupId, type purchase|unlock; session cookie. */
	static Reply productStatus(Req r) {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		String type = r.f("type");
		if ("purchase".equals(type) && !blank(r.f("productId")))
			u.purchased.add(r.f("productId"));
		else if ("unlock".equals(type) && !blank(r.f("projectId")))
			u.unlocked.add(r.f("projectId"));
		else
			return json(400, obj("done", 0, "message", "Needs type purchase with productId, or unlock with projectId"));
		return json(200, obj("done", 1));
	}

	// ---- announcements ----

	/** Live announcements of a group, newest first: id|groupId|type|assetId|liveDate|text. */
	static List<String[]> liveAnnouncements(String gid) throws IOException {
		String today = LocalDate.now().toString();
		List<String[]> out = new ArrayList<>();
		for (String[] a : records("announcements.txt"))
			if (a[1].equals(gid) && a[4].compareTo(today) <= 0)
				out.add(a);
		out.sort(Comparator.comparing((String[] a) -> a[4]).thenComparing(a -> Integer.parseInt(a[0])).reversed());
		return out;
	}

	static boolean anyUnread(User u, String gid) throws IOException {
		for (String[] a : liveAnnouncements(gid))
			if (!u.readAnnouncements.contains(Integer.parseInt(a[0])))
				return true;
		return false;
	}

	/** studyportal.example getAnnouncementGroupData: groupId, session cookie. */
	static Reply announcements(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		String gid = r.f("groupId");
		List<Map<String, Object>> list = new ArrayList<>();
		int lastSeen = 0;
		for (String[] a : liveAnnouncements(gid)) {
			int id = Integer.parseInt(a[0]);
			boolean read = u.readAnnouncements.contains(id);
			if (read)
				lastSeen = Math.max(lastSeen, id);
			list.add(obj("id", id, "isLive", 1, "liveDate", a[4], "type", a[2], "assetId", Integer.parseInt(a[3]),
					"announcementHTML", a[5], "isRead", read ? 1 : 0));
		}
		// unread ones first (newest first within each part): the app marks the first one of the list read
		list.sort(Comparator.comparing(m -> (Integer) m.get("isRead")));
		return json(200, obj("newAnnouncement", anyUnread(u, gid) ? "YES" : "NO", "lastSeenAnnouncementId", lastSeen,
				"announcements", list));
	}

	/** studyportal.example updateAnnouncementStatus: groupId, announcementId, session cookie. */
	static Reply announcementRead(Req r) throws IOException {
		User u = sessionUser(r);
		if (u == null)
			return notLoggedIn();
		String gid = r.f("groupId");
		for (String[] a : liveAnnouncements(gid))
			if (a[0].equals(r.f("announcementId"))) {
				u.readAnnouncements.add(Integer.parseInt(a[0]));
				return json(200, obj("done", 1, "newAnnouncement", anyUnread(u, gid) ? "YES" : "NO"));
			}
		return json(404, obj("done", 0, "message", "No announcement " + r.f("announcementId") + " in group " + gid));
	}

	/** portal.example asset/updates/<assetId>: session cookie; data/assets/<assetId>.txt = title line, then the HTML. */
	static Reply assetPage(Req r) throws IOException {
		if (sessionUser(r) == null)
			return notLoggedIn();
		Path f = data.resolve("assets").resolve(r.tail + ".txt");
		if (!r.tail.matches("\\d+") || !Files.isRegularFile(f))
			return failure(404, "Not found", "No page " + r.tail, "There is no page with this id.");
		List<String> lines = Files.readAllLines(f);
		return json(200, obj("assetId", Integer.parseInt(r.tail), "title", lines.get(0),
				"content", String.join("\n", lines.subList(1, lines.size()))));
	}

	// ---- uploads of the reader ----

	/** author.publisher.example add_app_action: JSONString (notes and highlights), email, password, book_id. */
	static Reply appAction(Req r) {
		User u = withPassword(r.f("email"), r.f("password"));
		if (u == null)
			return json(401, obj("done", 0, "error", 1, "message", "Wrong e-mail or password"));
		if (blank(r.f("book_id")))
			return json(400, obj("done", 0, "message", "book_id is needed"));
		List<Object> actions;
		try {
			actions = Json.list(Json.parse(r.f("JSONString")));
		} catch (RuntimeException e) {
			return json(400, obj("done", 0, "message", "JSONString is not a JSON array"));
		}
		return json(200, obj("done", 1, "book_id", r.f("book_id"), "count", actions.size()));
	}

	/** graph.facebook.com me/<namespace>:<action>: access_token, course. */
	static Reply openGraph(Req r) throws IOException {
		// Tokens are looked up only in data/facebook.txt, and the action is only added to the
		// in-memory list, so its id is just the running count of actions; Facebook's Graph API
		// checks tokens that it issued itself and publishes the action as its own object.
		String[] profile = facebookProfile(r.f("access_token"));
		if (profile == null)
			return json(400, obj("error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
		openGraphActions.add(obj("user", profile[2], "action", r.tail, "course", r.f("course")));
		return json(200, obj("id", String.valueOf(openGraphActions.size())));
	}

	// ---- files: books, flash data, dictionary, images, videos, pages ----

	/** A book as the reader unpacks it: <bookId>/version.txt, json/<type>/json.txt (XOR 0x40 when encrypted), css, images, videos (AES). */
	static Reply bookZip(String bookId, boolean encrypted) throws Exception {
		Map<String, Object> book = findBook(bookId);
		if (book == null)
			return failure(404, "Not found", "No book " + bookId, "There is no book with this id.");
		Path src = data.resolve("books").resolve(bookId);
		Zip zip = new Zip();
		zip.put(bookId + "/version.txt", String.valueOf(book.get("version")).getBytes(UTF_8));
		if (isFlash(book)) {
			zip.put(bookId + "/json.txt", xor(Json.write(List.of(deck(book))).getBytes(UTF_8)));
			addDeckImages(zip, book, bookId + "/");
			return zip.reply();
		}
		for (String type : TYPES) {
			List<Object> lessons = lessons(bookId, type);
			if (lessons != null) {
				byte[] text = Json.write(lessons).getBytes(UTF_8);
				zip.put(bookId + "/json/" + type + "/json.txt", encrypted ? xor(text) : text);
			}
		}
		for (String folder : List.of("css", "images"))
			for (Path f : filesIn(src.resolve(folder)))
				zip.put(bookId + "/" + folder + "/" + f.getFileName(), Files.readAllBytes(f));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(settings.getProperty("videoKey").getBytes(UTF_8), "AES"));
		for (Path f : filesIn(src.resolve("videos")))
			zip.put(bookId + "/videos/" + f.getFileName(), cipher.doFinal(Files.readAllBytes(f)));
		return zip.reply();
	}

	/** A flash-card deck as the app's flash JSON has it: {projectId, data:[cards from data/books/<bookId>/cards.json]}. */
	static Map<String, Object> deck(Map<String, Object> book) throws IOException {
		Path cards = data.resolve("books").resolve(String.valueOf(book.get("bookId"))).resolve("cards.json");
		return obj("projectId", Integer.parseInt(String.valueOf(book.get("projectId"))), "data", Json.list(Json.parse(Files.readString(cards))));
	}

	/** The deck's images under <prefix><projectId>/flashCard/, where the flash cards look for them. */
	static void addDeckImages(Zip zip, Map<String, Object> book, String prefix) throws IOException {
		for (Path f : filesIn(data.resolve("books").resolve(String.valueOf(book.get("bookId"))).resolve("images")))
			zip.put(prefix + book.get("projectId") + "/flashCard/" + f.getFileName(), Files.readAllBytes(f));
	}

	/** content.example getObjectDataForGroupIdAndType/flash/<password>/<groupId>/FlashCard/<n>: the group's decks in one zip. */
	static Reply flashData(Req r) throws IOException {
		String[] p = r.tail.split("/");
		List<Object> h = p.length >= 4 && p[0].equals("flash") && p[3].equalsIgnoreCase("FlashCard") ? hierarchy(p[2]) : null;
		if (h == null)
			return failure(404, "Not found", "No flash data for " + r.tail, "Expected flash/<password>/<groupId>/FlashCard/<n>.");
		Zip zip = new Zip();
		List<Object> decks = new ArrayList<>();
		for (Map<String, Object> book : books(h))
			if (isFlash(book)) {
				decks.add(deck(book));
				addDeckImages(zip, book, "");
			}
		zip.put("json.txt", xor(Json.write(decks).getBytes(UTF_8)));
		return zip.reply();
	}

	/** videos.example/<bookId>/videos/<file>: the plain video of a book. */
	static Reply onlineVideo(Req r) throws IOException {
		String[] p = r.tail.split("/", 3);
		if (p.length != 3 || !p[1].equals("videos"))
			return failure(404, "Not found", "No video " + r.tail, "Expected <bookId>/videos/<file>.");
		return file(data.resolve("books").resolve(p[0]).resolve("videos"), p[2]);
	}

	static Reply image(Req r) throws IOException {
		return file(data.resolve("images"), r.tail);
	}

	/** A file under base (no ".." parts), or 404. */
	static Reply file(Path base, String relative) throws IOException {
		Path f = base.resolve(relative).normalize();
		if (!f.startsWith(base) || !Files.isRegularFile(f))
			return failure(404, "Not found", "No file " + relative, "There is no such file.");
		String name = f.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(f));
	}

	static List<Path> filesIn(Path folder) throws IOException {
		if (!Files.isDirectory(folder))
			return List.of();
		try (Stream<Path> s = Files.list(folder)) {
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	/** The lesson JSON and flash JSON format: each byte XOR 0x40. */
	static byte[] xor(byte[] b) {
		byte[] out = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			out[i] = (byte) (b[i] ^ 0x40);
		return out;
	}

	static final class Zip {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ZipOutputStream out = new ZipOutputStream(bytes);

		void put(String name, byte[] content) throws IOException {
			out.putNextEntry(new ZipEntry(name));
			out.write(content);
			out.closeEntry();
		}

		Reply reply() throws IOException {
			out.close();
			return new Reply(200, "application/zip", bytes.toByteArray());
		}
	}

	// ---- start: certificate, dictionary ----

	/** The names in stubs/hosts (lines "127.0.0.1 name ..."). */
	static List<String> hostNames() throws IOException {
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve("../hosts").normalize())) {
			String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++)
				names.add(words[i]);
		}
		return names;
	}

	/** A self-signed certificate for every host name (work/server.p12) and the truststore the app's JVM uses. */
	static void makeCertificate(List<String> names) throws Exception {
		Path keystore = work.resolve("server.p12"), cert = work.resolve("server.crt"), truststore = work.resolve("truststore.jks");
		for (Path p : List.of(keystore, cert, truststore))
			Files.deleteIfExists(p);
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		String san = names.stream().map(n -> "dns:" + n).collect(Collectors.joining(","));
		run(null, keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=backend stand-in", "-ext", "SAN=" + san, "-keystore", keystore.toString(),
				"-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
		run(null, keytool, "-exportcert", "-rfc", "-alias", "backend", "-keystore", keystore.toString(), "-storepass", PASS,
				"-file", cert.toString());
		run(null, keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(),
				"-keystore", truststore.toString(), "-storetype", "JKS", "-storepass", PASS);
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(work.resolve("server.p12"))) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** work/dictionary.zip holding dictionary.sqlite3, built with the sqlite3 tool from data/words.txt (lemmas|meaning). */
	static void makeDictionary() throws Exception {
		StringBuilder words = new StringBuilder(), synsets = new StringBuilder();
		int synsetId = 0;
		for (String[] w : records("words.txt")) {
			synsetId++;
			synsets.append(synsetId).append(',').append(csv(w[1].trim())).append('\n');
			for (String lemma : w[0].split(","))
				words.append(csv(lemma.trim().toLowerCase(Locale.ROOT))).append(',').append(synsetId).append('\n');
		}
		Path wordsCsv = work.resolve("words.csv"), synsetsCsv = work.resolve("synsets.csv"), db = work.resolve("dictionary.sqlite3");
		Files.writeString(wordsCsv, words);
		Files.writeString(synsetsCsv, synsets);
		Files.deleteIfExists(db);
		run("CREATE TABLE words(lemma TEXT NOT NULL, synset_id INTEGER NOT NULL);\n"
				+ "CREATE TABLE synsets(synset_id INTEGER PRIMARY KEY, definition TEXT NOT NULL);\n"
				+ ".mode csv\n"
				+ ".import \"" + wordsCsv + "\" words\n"
				+ ".import \"" + synsetsCsv + "\" synsets\n", "sqlite3", "-batch", "-bail", db.toString());
		Zip zip = new Zip();
		zip.put("dictionary.sqlite3", Files.readAllBytes(db));
		Files.write(work.resolve("dictionary.zip"), zip.reply().body);
	}

	static String csv(String s) {
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	static void run(String input, String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (var in = p.getOutputStream()) {
			if (input != null)
				in.write(input.getBytes(UTF_8));
		}
		String output = new String(p.getInputStream().readAllBytes(), UTF_8);
		if (p.waitFor() != 0)
			throw new IOException(String.join(" ", command) + " failed: " + output);
	}

	// ---- small helpers ----

	/** Records of a data file: lines split on '|', blank lines and '#' comments skipped. */
	static List<String[]> records(String name) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(name)))
			if (!line.isBlank() && !line.startsWith("#"))
				out.add(line.split("\\|", -1));
		return out;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	static String sha1(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> decodeForm(String raw, Charset charset) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (!pair.isEmpty()) {
					String[] kv = pair.split("=", 2);
					m.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
				}
		return m;
	}

	/** The charset of a form body: its Content-Type's, else ISO-8859-1 (what UrlEncodedFormEntity encodes with by default). */
	static Charset charsetOf(String contentType) {
		Matcher m = Pattern.compile("charset=\"?([^;\"]+)").matcher(contentType);
		return m.find() ? Charset.forName(m.group(1).trim()) : ISO_8859_1;
	}

	/** Parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(Req r) {
		Map<String, byte[]> parts = new HashMap<>();
		String type = r.headers.getFirst("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^;\"]+)").matcher(type == null ? "" : type);
		if (!bm.find())
			return parts;
		byte[] delimiter = ("--" + bm.group(1)).getBytes(ISO_8859_1), body = r.body;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				break;
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headersEnd - start, ISO_8859_1));
			if (name.find())
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Just enough JSON: parse to Map/List/String/Long/Double/Boolean/null, and write back (ASCII, non-ASCII escaped). */
	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			if (text == null)
				throw new IllegalArgumentException("no JSON");
			Json p = new Json(text);
			Object v = p.value();
			p.space();
			if (p.i != text.length())
				throw new IllegalArgumentException("text after JSON at " + p.i);
			return v;
		}

		@SuppressWarnings("unchecked")
		static Map<String, Object> map(Object o) {
			if (!(o instanceof Map))
				throw new IllegalArgumentException("not a JSON object");
			return (Map<String, Object>) o;
		}

		@SuppressWarnings("unchecked")
		static List<Object> list(Object o) {
			if (!(o instanceof List))
				throw new IllegalArgumentException("not a JSON array");
			return (List<Object>) o;
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		boolean take(char c) {
			space();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!take(c))
				throw new IllegalArgumentException("expected '" + c + "' at " + i);
		}

		Object value() {
			space();
			if (take('{')) {
				Map<String, Object> m = new LinkedHashMap<>();
				if (take('}'))
					return m;
				do {
					space();
					String key = string();
					expect(':');
					m.put(key, value());
				} while (take(','));
				expect('}');
				return m;
			}
			if (take('[')) {
				List<Object> l = new ArrayList<>();
				if (take(']'))
					return l;
				do
					l.add(value());
				while (take(','));
				expect(']');
				return l;
			}
			if (i < s.length() && s.charAt(i) == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(start, i);
			if (n.isEmpty())
				throw new IllegalArgumentException("unexpected text at " + i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"')
					return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: b.append(e);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		static void write(StringBuilder b, Object o) {
			if (o instanceof Map<?, ?> m) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : m.entrySet()) {
					b.append(sep);
					quote(b, String.valueOf(e.getKey()));
					b.append(':');
					write(b, e.getValue());
					sep = ",";
				}
				b.append('}');
			} else if (o instanceof Collection<?> l) {
				b.append('[');
				String sep = "";
				for (Object v : l) {
					b.append(sep);
					write(b, v);
					sep = ",";
				}
				b.append(']');
			} else if (o instanceof String str)
				quote(b, str);
			else
				b.append(o); // numbers, booleans, null
		}

		static void quote(StringBuilder b, String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
