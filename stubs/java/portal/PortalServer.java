/*
 * Stand-in for the portal's server, which can't be had here. It answers the app's API and web
 * pages on 127.0.0.1 with real work on state kept in memory per instance (users and balances from
 * stubs/data, one-time codes, tokens, recharges, wallet and coupon entries, PAN applications).
 * Start: PortalServer.start(port) from a test, or `java portal.PortalServer [port]` (default 8585)
 * from the project folder, next to stubs/data.
 *
 * API: POST /<endpoint> with a JSON body, answered with a JSON object (HTTP 200 also for refusals):
 *   userLogin (username, password | otp, otp_token), socialLinks, getOperator, getOperatorCheck,
 *   getPlans, getDthPlans, getRecharge, getDthInfo, walletHistory, tokensHistory, rechargeHistory,
 *   newPanList (each history also takes type "dispute" with order_id).
 * Pages: GET /<page>?app_token=T (paywait: ?user_id=U), plain HTML naming the page and the user.
 *
 * PAN upload: POST /panUpload, multipart/form-data, one endpoint for both forms. Parts, in order:
 *   files:  photo, sign, addhar_front, addhar_back (optional); minor form also other_docs, other_docs2
 *   fields: title, first_name, middle_name, last_name, name_on_card, dob, gender, father_first_name,
 *           father_middle_name, father_last_name, aadhar_number, aadhar_name, mobile_no, email_id,
 *           address1, address2, address3, address4, district, state, pin_code, type ("Normal" or "Minor"),
 *           minor form also r_title, r_first_name, r_middle_name, r_last_name, r_address1, r_address2,
 *           r_address3, r_address4, r_district, r_state, r_pin_code; last app_token.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class PortalServer {
	public static class User {
		public String user_id, username, password, name, tpin, is_tpin, status;
		public volatile double balance;
	}

	/** An accepted PAN application: its text fields, its files by part name, and its history row. */
	public static class PanApplication {
		public final Map<String, String> fields;
		public final Map<String, Multipart.Part> files;
		public final Map<String, Object> row;

		PanApplication(Map<String, String> fields, Map<String, Multipart.Part> files, Map<String, Object> row) {
			this.fields = fields;
			this.files = files;
			this.row = row;
		}
	}

	// What it has recorded, for tests to read (newest first).
	public final Map<String, User> users = new ConcurrentHashMap<>();
	public final List<Map<String, Object>> recharges = new CopyOnWriteArrayList<>();
	public final List<Map<String, Object>> walletEntries = new CopyOnWriteArrayList<>();
	public final List<Map<String, Object>> couponEntries = new CopyOnWriteArrayList<>();
	public final List<PanApplication> panApplications = new CopyOnWriteArrayList<>();
	/** File part names of the last multipart upload received, accepted or not. */
	public volatile List<String> lastUploadFileParts = Collections.emptyList();
	/** Endpoint -> the body to answer it with instead, for a test to set; the request is still carried out. */
	public final Map<String, String> answers = new ConcurrentHashMap<>();

	private static final Set<String> PAGES = Set.of("signUp", "forgotPassword", "paywait", "newpanlist", "userList",
			"userCreate", "mobileRecharge", "dthRecharge", "addMoney", "myAccount", "commission", "raiseQuery", "helpDesk",
			"ekycpanNsdl", "purchaseTokens", "nsdlekycReports", "referEarn", "bbpsPay", "electricityBillPay");
	private static final Set<String> API = Set.of("userLogin", "socialLinks", "getOperator", "getOperatorCheck", "getPlans",
			"getDthPlans", "getRecharge", "getDthInfo", "walletHistory", "tokensHistory", "rechargeHistory", "newPanList");
	private static final List<String> PAN_FIELDS = List.of("title", "last_name", "name_on_card", "dob", "gender",
			"father_last_name", "aadhar_number", "aadhar_name", "mobile_no", "email_id", "address1", "address2",
			"address3", "address4", "district", "state", "pin_code");
	private static final List<String> PAN_FILES = List.of("photo", "sign", "addhar_front");
	private static final List<String> MINOR_FILES = List.of("photo", "sign", "addhar_front", "other_docs", "other_docs2");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> tokens = new HashMap<>(); // app_token -> username
	private final Map<String, String[]> otps = new HashMap<>(); // otp_token -> {username, code}
	private final Map<String, List<Map<String, String>>> operators; // MOBILE/DTH -> entries (with "type" added)
	private final List<String> circles;
	private final List<Map<String, String>> prefixes;
	private final Map<String, List<Map<String, String>>> plans, dthPlans;
	private final JsonObject settings;
	private final HttpServer server;
	private int seq = 1000;

	private PortalServer(int port, File data) throws IOException {
		Type userList = new TypeToken<List<User>>() { }.getType();
		Type planMap = new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType();
		for (User u : gson.<List<User>>fromJson(read(data, "users.json").get("users"), userList)) {
			users.put(u.username, u);
		}
		JsonObject ops = read(data, "operators.json");
		operators = gson.fromJson(ops.get("operators"), planMap);
		operators.forEach((type, list) -> list.forEach(o -> o.put("type", type)));
		circles = gson.fromJson(ops.get("circles"), new TypeToken<List<String>>() { }.getType());
		prefixes = gson.fromJson(ops.get("prefixes"), new TypeToken<List<Map<String, String>>>() { }.getType());
		JsonObject p = read(data, "plans.json"), d = read(data, "dth_plans.json");
		p.remove("_comment");
		d.remove("_comment");
		plans = gson.fromJson(p, planMap);
		dthPlans = gson.fromJson(d, planMap);
		settings = read(data, "settings.json");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static PortalServer start(int port) {
		try {
			PortalServer s = new PortalServer(port, new File("stubs/data"));
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("portal stand-in cannot start on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
		start(port);
		System.out.println("Portal stand-in listening on http://127.0.0.1:" + port + "/ (Ctrl+C stops it)");
	}

	private static JsonObject read(File dir, String name) throws IOException {
		return JsonParser.parseString(Files.readString(new File(dir, name).toPath())).getAsJsonObject();
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(1);
			boolean get = "GET".equals(ex.getRequestMethod()), post = "POST".equals(ex.getRequestMethod());
			if (PAGES.contains(name) && get) {
				page(ex, name);
			} else if ("panUpload".equals(name) && post) {
				String answer = gson.toJson(panUpload(ex));
				send(ex, 200, "application/json", answers.getOrDefault(name, answer));
			} else if (API.contains(name) && post) {
				Map<String, String> p = body(ex);
				Object answer = p == null ? no("Bad request: the body must be a JSON object") : api(name, p);
				send(ex, p == null ? 400 : 200, "application/json", answers.getOrDefault(name, gson.toJson(answer)));
			} else {
				boolean known = PAGES.contains(name) || API.contains(name) || "panUpload".equals(name);
				send(ex, known ? 405 : 404, "text/plain", "No " + ex.getRequestMethod() + " /" + name);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json", gson.toJson(no("Server error: " + e)));
		}
	}

	private Map<String, String> body(HttpExchange ex) throws IOException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		Map<String, String> p = new HashMap<>();
		if (text.isEmpty()) {
			return p;
		}
		JsonElement json;
		try {
			json = JsonParser.parseString(text);
		} catch (RuntimeException e) {
			return null;
		}
		if (!json.isJsonObject()) {
			return null;
		}
		for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
			JsonElement v = e.getValue();
			p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object api(String name, Map<String, String> p) {
		if ("userLogin".equals(name)) {
			return p.containsKey("otp_token") ? verify(p) : login(p);
		}
		if ("socialLinks".equals(name)) {
			Map<String, Object> m = yes("Social links");
			for (String k : List.of("whatsapp_link", "youtube_link", "whatsapp_channel_link", "playstore_link")) {
				m.put(k, settings.get(k).getAsString());
			}
			return m;
		}
		User u = userOf(p.get("app_token"));
		if (u == null) {
			return no("Invalid app_token: please log in again");
		}
		switch (name) {
			case "getOperator": return operatorList(p);
			case "getOperatorCheck": return operatorCheck(p);
			case "getPlans": return plans(p);
			case "getDthPlans": return dthPlans(p);
			case "getRecharge": return recharge(u, p);
			case "getDthInfo": return dthInfo(p);
			default: return "dispute".equals(p.get("type")) ? dispute(u, p.get("order_id")) : history(name, u, p);
		}
	}

	// ---- login ----

	private Map<String, Object> login(Map<String, String> p) {
		User u = users.get(p.getOrDefault("username", ""));
		if (u == null || !u.password.equals(p.get("password"))) {
			return no("Invalid username or password", "user_status", "");
		}
		if (!"active".equals(u.status)) {
			return no("paywait".equals(u.status) ? "Your account is waiting for payment: pay to activate it"
					: "Your account is " + u.status, "user_status", u.status, "user_id", u.user_id);
		}
		String code = String.format("%05d", random.nextInt(100000)), otpToken = newToken();
		otps.put(otpToken, new String[] {u.username, code});
		return yes("OTP sent to your registered mobile number. Your OTP is " + code, "otp_token", otpToken);
	}

	private Map<String, Object> verify(Map<String, String> p) {
		String[] otp = otps.remove(p.get("otp_token")); // one attempt per code
		if (otp == null) {
			return no("OTP expired: please log in again");
		}
		if (!otp[1].equals(p.get("otp"))) {
			return no("Wrong OTP: please log in again");
		}
		String token = newToken();
		tokens.put(token, otp[0]);
		return yes("Login successful", "app_token", token, "is_tpin", users.get(otp[0]).is_tpin);
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private User userOf(String token) {
		String username = token == null ? null : tokens.get(token);
		return username == null ? null : users.get(username);
	}

	// ---- operators and plans ----

	private Map<String, String> operator(String id) {
		for (List<Map<String, String>> list : operators.values()) {
			for (Map<String, String> o : list) {
				if (o.get("operator_id").equals(id)) {
					return o;
				}
			}
		}
		return null;
	}

	private Object operatorList(Map<String, String> p) {
		List<Map<String, String>> list = operators.get(p.getOrDefault("type", ""));
		if (list == null) {
			return no("Unknown operator type: " + p.get("type"));
		}
		List<Map<String, Object>> rows = list.stream()
				.map(o -> row("operator_id", o.get("operator_id"), "operator_name", o.get("operator_name")))
				.collect(Collectors.toList());
		return yes(rows.size() + " operators", "results", rows);
	}

	private Object operatorCheck(Map<String, String> p) {
		String number = p.getOrDefault("number", "");
		if (!number.matches("\\d{10}")) {
			return no("Enter a valid 10-digit mobile number");
		}
		Map<String, String> best = null;
		for (Map<String, String> e : prefixes) {
			if (number.startsWith(e.get("prefix")) && (best == null || e.get("prefix").length() > best.get("prefix").length())) {
				best = e;
			}
		}
		if (best == null) {
			return no("Operator not found for " + number);
		}
		return yes("Operator found", "results", row("operator", best.get("operator"), "circle", best.get("circle")));
	}

	private Object plans(Map<String, String> p) {
		Map<String, String> op = operator(p.get("operator_id"));
		if (op == null || !"MOBILE".equals(op.get("type"))) {
			return no("Unknown operator: " + p.get("operator_id"));
		}
		String circle = p.getOrDefault("circle", "");
		if (!circles.contains(circle)) {
			return no("Select a valid circle");
		}
		Map<String, Object> groups = new LinkedHashMap<>();
		for (String g : List.of("data", "topup", "fulltt", "romaing")) {
			groups.put(g, plans.getOrDefault(op.get("operator_name"), List.of()).stream()
					.filter(x -> g.equals(x.get("group")) && (x.get("circle") == null || x.get("circle").equals(circle)))
					.map(x -> row("rs", x.get("rs"), "validity", x.get("validity"), "desc", x.get("desc")))
					.collect(Collectors.toList()));
		}
		return yes(op.get("operator_name") + " plans for " + circle, "results", groups);
	}

	private Object dthPlans(Map<String, String> p) {
		String code = p.getOrDefault("operator", "");
		if (!dthPlans.containsKey(code)) {
			return no("Unknown DTH operator: " + code);
		}
		return yes("DTH plans for " + code, "results", dthPlans.get(code));
	}

	// ---- recharge ----

	private Object recharge(User u, Map<String, String> p) {
		Map<String, String> op = operator(p.get("operator"));
		String number = p.getOrDefault("number", "").trim();
		if (op == null) {
			return no("Select a valid operator");
		}
		boolean mobile = "MOBILE".equals(op.get("type"));
		if (!number.matches(mobile ? "\\d{10}" : "\\d{4,}")) {
			return no(mobile ? "Enter a valid 10-digit mobile number" : "Enter a valid customer number");
		}
		double amount = amount(p.get("amount"));
		if (amount <= 0) {
			return no("Enter a valid amount");
		}
		if ("ON".equals(u.is_tpin) && !u.tpin.equals(p.get("tpin"))) {
			return no("Wrong transaction PIN");
		}
		if (amount > u.balance) {
			return no("Insufficient balance: your wallet has Rs " + money(u.balance));
		}
		String id = "RC" + (++seq), now = LocalDateTime.now().format(STAMP);
		recharges.add(0, row("order_id", id, "username", u.username, "number", number, "operator", op.get("operator_name"),
				"operator_id", op.get("operator_id"), "type", op.get("type"), "amount", money(amount),
				"ref_id", String.valueOf(1_000_000_000L + random.nextInt(999_999_999)), "status", "Success",
				"date_time", now, "is_dispute", "No"));
		debit(u, amount, id, "Recharge of " + number + " (" + op.get("operator_name") + ")");
		return yes("Recharge of Rs " + money(amount) + " to " + number + " successful", "results", row("order_id", id,
				"number", number, "operator", op.get("operator_name"), "amount", money(amount), "status", "Success", "date_time", now));
	}

	private void debit(User u, double amount, String orderId, String remark) {
		double opening = u.balance;
		u.balance = Math.round((opening - amount) * 100) / 100.0;
		walletEntries.add(0, row("order_id", orderId, "username", u.username, "type", "Debit", "amount", money(amount),
				"opening_balance", money(opening), "closing_balance", money(u.balance), "remark", remark,
				"date_time", LocalDateTime.now().format(STAMP), "status", "Success"));
	}

	private Object dthInfo(Map<String, String> p) {
		Map<String, String> op = operator(p.get("operator_id"));
		String number = p.getOrDefault("number", "").trim();
		if (op == null || !"DTH".equals(op.get("type"))) {
			return no("Unknown DTH operator: " + p.get("operator_id"), "results", List.of());
		}
		List<Map<String, Object>> done = recharges.stream()
				.filter(r -> number.equals(r.get("number")) && op.get("operator_id").equals(r.get("operator_id")))
				.collect(Collectors.toList());
		if (done.isEmpty()) {
			return no("No record for " + number + " with " + op.get("operator_name"), "results", List.of());
		}
		Map<String, Object> last = done.get(0);
		double lastAmount = amount((String) last.get("amount"));
		LocalDate lastDate = dateOf(last);
		Map<String, Object> info = row("tel", number, "operator", op.get("operator_name"), "status", "Active", "monthlyrecharge", money(lastAmount),
				"balance", money(done.stream().mapToDouble(r -> amount((String) r.get("amount"))).sum()),
				"lastrechargedate", lastDate.toString(), "lastrechargeamount", money(lastAmount),
				"nextrechargedate", lastDate.plusDays(30).toString());
		dthPlans.getOrDefault(op.get("code"), List.of()).stream().filter(x -> amount(x.get("rs")) == lastAmount)
				.findFirst().ifPresent(x -> info.put("planname", x.get("plan_name")));
		return yes("Account found", "results", List.of(info));
	}

	// ---- histories ----

	private Object history(String name, User u, Map<String, String> p) {
		LocalDate from = date(p.get("from_date")), to = date(p.get("to_date"));
		if (from == null || to == null) {
			return no("Wrong date " + (from == null ? "from_date" : "to_date") + ": use yyyy-M-d");
		}
		List<Map<String, Object>> source = "walletHistory".equals(name) ? walletEntries
				: "tokensHistory".equals(name) ? couponEntries : "rechargeHistory".equals(name) ? recharges
				: panApplications.stream().map(a -> a.row).collect(Collectors.toList());
		String q = p.getOrDefault("search_input", "").trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> rows = source.stream()
				.filter(r -> u.username.equals(r.get("username")) && !dateOf(r).isBefore(from) && !dateOf(r).isAfter(to))
				.filter(r -> q.isEmpty() || r.values().stream().anyMatch(v -> String.valueOf(v).toLowerCase(Locale.ROOT).contains(q)))
				.collect(Collectors.toList());
		return yes("Found " + rows.size(), "results", rows);
	}

	private Object dispute(User u, String orderId) {
		Map<String, Object> r = recharges.stream()
				.filter(x -> x.get("order_id").equals(orderId) && u.username.equals(x.get("username"))).findFirst().orElse(null);
		if (r == null) {
			return no("No recharge with order id " + orderId);
		}
		if (!"No".equals(r.get("is_dispute"))) {
			return no("A dispute is already raised for " + orderId);
		}
		r.put("is_dispute", "Yes");
		return yes("Dispute raised for order " + orderId);
	}

	private static LocalDate date(String s) {
		if (s == null || !s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return null;
		}
		String[] f = s.split("-");
		try {
			return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (DateTimeException e) {
			return null;
		}
	}

	private static LocalDate dateOf(Map<String, Object> row) {
		return LocalDate.parse(((String) row.getOrDefault("date_time", row.get("datetime"))).substring(0, 10));
	}

	// ---- PAN upload ----

	private Object panUpload(HttpExchange ex) throws IOException {
		List<Multipart.Part> parts;
		try {
			parts = Multipart.parse(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
		} catch (IOException e) {
			return no("Bad upload: " + e.getMessage());
		}
		Map<String, String> f = new LinkedHashMap<>();
		Map<String, Multipart.Part> files = new LinkedHashMap<>();
		for (Multipart.Part part : parts) {
			if (part.filename != null) {
				files.put(part.name, part);
			} else {
				f.put(part.name, part.text().trim());
			}
		}
		lastUploadFileParts = new ArrayList<>(files.keySet());
		User u = userOf(f.get("app_token"));
		if (u == null) {
			return no("Invalid app_token: please log in again");
		}
		String type = f.getOrDefault("type", "");
		if (!type.equals("Normal") && !type.equals("Minor")) {
			return no("Unknown application type: " + type);
		}
		List<String> missing = new ArrayList<>();
		PAN_FIELDS.stream().filter(k -> f.getOrDefault(k, "").isEmpty()).forEach(missing::add);
		(type.equals("Minor") ? MINOR_FILES : PAN_FILES).stream()
				.filter(k -> !files.containsKey(k) || files.get(k).data.length == 0).forEach(missing::add);
		if (!missing.isEmpty()) {
			return no("Missing: " + String.join(", ", missing));
		}
		double fee = settings.get("pan_fee").getAsDouble();
		if (fee > u.balance) {
			return no("Insufficient balance: a PAN application costs Rs " + money(fee) + ", your wallet has Rs " + money(u.balance));
		}
		String id = "PAN" + (++seq), now = LocalDateTime.now().format(STAMP);
		String ack = "ACK" + LocalDate.now().toString().replace("-", "") + seq;
		String fullName = join(" ", f, "first_name", "middle_name", "last_name");
		debit(u, fee, id, "PAN application " + ack + " (" + type + ")");
		couponEntries.add(0, row("order_id", id, "username", u.username, "type", type, "qty", "1", "debit_amt", money(fee),
				"mode", "Wallet", "remark", "Coupon used for PAN application " + ack, "date_time", now, "status", "Success"));
		panApplications.add(0, new PanApplication(f, files, row("order_id", id, "username", u.username, "datetime", now,
				"fullname", fullName, "address", join(", ", f, "address1", "address2", "address3", "address4", "district", "pin_code"),
				"aadhar_number", f.get("aadhar_number"), "mobile_no", f.get("mobile_no"), "email_id", f.get("email_id"),
				"amount", money(fee), "ack_no", ack, "type", type, "dob", f.get("dob"), "status", "Pending")));
		return yes("PAN application of " + fullName + " submitted. Acknowledgement No. " + ack, "order_id", id, "ack_no", ack);
	}

	private static String join(String sep, Map<String, String> f, String... keys) {
		return Arrays.stream(keys).map(k -> f.getOrDefault(k, "")).filter(v -> !v.isEmpty()).collect(Collectors.joining(sep));
	}

	// ---- pages ----

	private void page(HttpExchange ex, String name) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		User u = "paywait".equals(name)
				? users.values().stream().filter(x -> x.user_id.equals(q.get("user_id"))).findFirst().orElse(null)
				: userOf(q.get("app_token"));
		boolean open = "signUp".equals(name) || "forgotPassword".equals(name) || q.containsKey("encrypted_data");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(name).append("</title></head><body><h1>").append(name).append("</h1>");
		if (u != null) {
			html.append("<p>User: ").append(esc(u.name)).append(" (").append(esc(u.username)).append("), wallet Rs ")
					.append(money(u.balance)).append(", account ").append(esc(u.status)).append("</p>");
		} else {
			html.append("<p>Not signed in</p>");
		}
		q.forEach((k, v) -> {
			if (!k.equals("app_token") && !k.equals("user_id")) {
				html.append("<p>").append(esc(k)).append(": ").append(esc(v)).append("</p>");
			}
		});
		send(ex, u != null || open ? 200 : 401, "text/html", html.append("</body></html>").toString());
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- small helpers ----

	private static double amount(String s) {
		try {
			double d = Double.parseDouble(s == null ? "" : s.trim());
			return Double.isFinite(d) ? d : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> yes(String message, Object... kv) {
		return answer(true, message, kv);
	}

	private static Map<String, Object> no(String message, Object... kv) {
		return answer(false, message, kv);
	}

	private static Map<String, Object> answer(boolean status, String message, Object... kv) {
		Map<String, Object> m = row("status", status, "message", message);
		m.putAll(row(kv));
		return m;
	}
}
