// Stands in for the app's backend server: the store (catalogue.json plus what users do) and the
// reply each request computes from it.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static final String HOST = "http://api.carcare.example";
	/** The SMS gateway: the last code sent to each mobile. */
	static final Map<String, String> CODES = new ConcurrentHashMap<>();
	/** The last feedback of each customer, by customer id. */
	static final Map<String, JSONObject> FEEDBACK = new ConcurrentHashMap<>();

	/** Order states; PayStatus filters by them. */
	private static final String[] ORDER_STATUS = { "已取消", "待付款", "未评价", "已评价" };
	/** Program (quote) states, ProgramSatusKey: 2 quoted, 1 another was chosen, 3 chosen and unpaid, 4 paid, before the appointment day, 5 paid, 6 reviewed. */
	private static final String[] PROGRAM_STATUS = { "", "未选中", "待选择", "未支付", "服务中", "未评价", "已评价" };

	private final Map<String, List<JSONObject>> cat = new HashMap<>();
	private final List<JSONObject> customers = new ArrayList<>(), cars = new ArrayList<>(), collects = new ArrayList<>(),
			orders = new ArrayList<>(), requirements = new ArrayList<>(), programs = new ArrayList<>(),
			vouchers = new ArrayList<>(), comments;
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Date started = new Date();
	private final Random random = new Random();
	private int nextId = 10001;
	/** The last location a request carried; distances fall back to it when a request has none. */
	private double[] lastFix;

	Store(String catalogue) throws JSONException {
		JSONObject file = new JSONObject(catalogue);
		for (Iterator<String> names = file.keys(); names.hasNext();) {
			String name = names.next();
			cat.put(name, list(file.getJSONArray(name)));
		}
		comments = cat.get("comments");
		for (JSONObject c : cat.get("customers")) {
			addCustomer(c.getString("Mobile"), c.getString("Password"), c.getString("Name"));
		}
	}

	/** The query (and a POST's form body) of one request; names match case-insensitively, the text "null" reads as empty. */
	static final class Q {
		private final Map<String, String> values = new HashMap<>();

		Q(String raw) {
			if (raw == null) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
				values.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		String s(String name) {
			String v = values.get(name.toLowerCase(Locale.ROOT));
			return v == null || v.equals("null") ? "" : v;
		}

		int i(String name) {
			try {
				return Integer.parseInt(s(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String name) {
			try {
				return Double.parseDouble(s(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** UTF-8 percent-decoding, a '+' read as a space (as URLEncoder writes it). */
		private static String decode(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < b.length; i++) {
				if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
					out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
					i += 2;
				} else {
					out.write(b[i] == '+' ? ' ' : b[i]);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	// ---- envelope and helpers

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("MesssageType", "OK").put("MessageContent", "").put("Data", data);
	}

	/** Data is an empty object, for the parsers that read Data before MesssageType. */
	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("MesssageType", "Error").put("MessageContent", message).put("Data", new JSONObject());
	}

	private static JSONObject page(List<JSONObject> rows, Q q) throws JSONException {
		int index = Math.max(1, q.i("PageInfo.PageIndex"));
		int size = q.i("PageInfo.PageSize") > 0 ? q.i("PageInfo.PageSize") : 10;
		int from = (int) Math.min((long) (index - 1) * size, rows.size());
		int to = (int) Math.min((long) from + size, rows.size());
		return new JSONObject().put("ResultList", new JSONArray(rows.subList(from, to)));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list) {
			if (test.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Values compare as text, so a query's "3" finds the id 3. */
	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static boolean is(JSONObject o, String key, Object value) {
		return String.valueOf(o.opt(key)).equals(String.valueOf(value));
	}

	private List<JSONObject> table(String name) {
		return cat.get(name);
	}

	private JSONObject customer(String id) {
		return find(customers, "CustomerId", id);
	}

	private JSONObject company(Object id) {
		return find(table("companies"), "Id", id);
	}

	private JSONObject product(Object id) {
		return find(table("products"), "Id", id);
	}

	private JSONObject activityOf(JSONObject product) {
		return find(table("activityProducts"), "ProductId", product.opt("Id"));
	}

	private static String img(String name) {
		return HOST + "/img/" + name + ".png";
	}

	private static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date);
	}

	private static String minute(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(date);
	}

	private static Date daysLater(int days) {
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	/** A date the app sends (yyyy-M-d, padded or not, maybe with a time after it) as yyyy-MM-dd; null if none. */
	private static String date(String text) {
		try {
			return day(new SimpleDateFormat("yyyy-M-d", Locale.ROOT).parse(text.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	private int id() {
		return nextId++;
	}

	private String code(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Whether a product type is the given type or lies under it. */
	private boolean inType(int typeId, String ancestor) {
		for (JSONObject t = find(table("productTypes"), "Id", typeId); t != null; t = find(table("productTypes"), "Id", t.opt("ParentId"))) {
			if (is(t, "Id", ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** The request's location, or null when it gives none (0 or null); a given one becomes the last fix. */
	private double[] fix(Q q, String latitude, String longitude) {
		if (q.d(latitude) == 0 && q.d(longitude) == 0) {
			return null;
		}
		lastFix = new double[] { q.d(latitude), q.d(longitude) };
		return lastFix;
	}

	/** Haversine distance in km, rounded to 0.01. */
	private double away(JSONObject company, double[] fix) throws JSONException {
		double[] from = fix != null ? fix : lastFix;
		if (from == null) {
			return 0;
		}
		double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(company.getDouble("Lat"));
		double dLat = lat2 - lat1, dLon = Math.toRadians(company.getDouble("Lon") - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
	}

	private static Comparator<JSONObject> by(String key) {
		return Comparator.comparingDouble(o -> o.optDouble(key, 0));
	}

	// ---- rows built from the store

	/** The four averages of some evaluations, as text with one decimal ("0.0" when there are none). */
	private static JSONObject scores(List<JSONObject> list) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "ServersScoring", "ServersEnvironment", "ServersAttitude", "ServersQuality" }) {
			double sum = 0;
			for (JSONObject c : list) {
				sum += c.optDouble(key, 0);
			}
			out.put(key, String.format(Locale.ROOT, "%.1f", list.isEmpty() ? 0 : sum / list.size()));
		}
		return out;
	}

	private List<JSONObject> companyComments(Object companyId) {
		return where(comments, c -> is(c, "CompanyId", companyId));
	}

	private List<JSONObject> productComments(Object productId) {
		return where(comments, c -> is(c, "ObjectsType", 1) && is(c, "ObjectsId", productId));
	}

	private JSONObject companyRow(JSONObject c, double[] fix) throws JSONException {
		List<JSONObject> evaluations = companyComments(c.get("Id"));
		JSONObject area = find(table("areas"), "AreaId", c.get("AreaId"));
		return new JSONObject().put("CompanyId", c.getInt("Id")).put("CompanyName", c.getString("Name"))
				.put("CompanyAddress", c.getString("Address")).put("CompanyMobil", c.getString("Mobil"))
				.put("CompanyLatitude", c.getDouble("Lat")).put("CompanyLongitude", c.getDouble("Lon"))
				.put("CompanyLogo", img("company" + c.getInt("Id"))).put("CompanyAreaName", area.getString("AreaName"))
				.put("Away", away(c, fix)).put("CommentsCount", evaluations.size())
				.put("ServersScoring", scores(evaluations).getString("ServersScoring"));
	}

	private List<JSONObject> sales(JSONObject product) {
		return where(orders, o -> is(o, "ProductId", product.opt("Id")) && o.optInt("Status") != 0);
	}

	/** Every field the product lists and pages read; an activity product's price is its activity price. */
	private JSONObject productRow(JSONObject p, double[] fix) throws JSONException {
		JSONObject c = company(p.get("CompanyId"));
		JSONObject activity = activityOf(p);
		List<JSONObject> evaluations = productComments(p.get("Id"));
		String today = day(new Date());
		JSONArray images = new JSONArray().put(new JSONObject().put("ImageUrl", img("product" + p.getInt("Id"))))
				.put(new JSONObject().put("ImageUrl", img("product" + p.getInt("Id") + "b")));
		return companyRow(c, fix).put("ProductId", p.getInt("Id")).put("ProductName", p.getString("Name"))
				.put("ProductIntroduction", p.getString("Intro")).put("ProductLabel", p.getString("Label"))
				.put("ProductImage", img("product" + p.getInt("Id"))).put("ProductImageDefaultUrl", img("product" + p.getInt("Id")))
				.put("ProductImgList", images).put("ProductSalePrice", money(p.getDouble("Price")))
				.put("ProductOriginalPrice", money(p.getDouble("OriginalPrice"))).put("CouponType", p.getInt("Coupon"))
				.put("ProductStatus", 1).put("ProductPublishTime", p.getString("Publish"))
				.put("IsNoSale", activity == null ? 0 : 1).put("ActiveProductId", activity == null ? 0 : activity.getInt("Id"))
				.put("ServersScoring", scores(evaluations).getString("ServersScoring")).put("CommentsCount", evaluations.size())
				.put("ProductHasSaleCount", sales(p).size())
				.put("DaySellNum", where(sales(p), o -> o.optString("AddTime").startsWith(today)).size())
				.put("DaySellSum", p.optInt("DaySellSum"));
	}

	private JSONObject activityRow(JSONObject a, double[] fix) throws JSONException {
		JSONObject p = product(a.get("ProductId"));
		int sold = sales(p).size();
		long left = a.getInt("Days") - (System.currentTimeMillis() - started.getTime()) / 86400000L;
		return productRow(p, fix).put("ActiveProductId", a.getInt("Id")).put("ActiveInfoId", a.getInt("ActiveInfoId"))
				.put("ActiveProductPrice", money(p.getDouble("Price"))).put("ActiveProductSoldCount", sold)
				.put("Unsold", Math.max(0, a.getInt("Stock") - sold)).put("ForTheRestString", "剩余" + Math.max(0, left) + "天");
	}

	private boolean collected(String customerId, String kind, Object id) {
		for (JSONObject c : collects) {
			if (is(c, "CustomerId", customerId) && is(c, "Kind", kind) && is(c, "Id", id)) {
				return true;
			}
		}
		return false;
	}

	private String carModelName(Object modelId) throws JSONException {
		JSONObject model = find(table("carModels"), "Id", modelId);
		if (model == null) {
			return "未选择车型";
		}
		JSONObject paragraph = find(table("paragraphs"), "Id", model.get("ParagraphId"));
		JSONObject line = find(table("carLines"), "Id", paragraph.get("LineId"));
		return line.getString("Name") + " " + paragraph.getString("Name") + " " + model.getString("Name");
	}

	private JSONObject brandOf(Object modelId) {
		JSONObject model = find(table("carModels"), "Id", modelId);
		JSONObject paragraph = find(table("paragraphs"), "Id", model.opt("ParagraphId"));
		JSONObject line = find(table("carLines"), "Id", paragraph.opt("LineId"));
		return find(table("brands"), "Id", line.opt("BrandId"));
	}

	private JSONObject orderRow(JSONObject o) throws JSONException {
		JSONObject p = product(o.get("ProductId"));
		return productRow(p, null).put("OrderId", o.getInt("OrderId")).put("OrderItemId", o.getInt("OrderItemId"))
				.put("OrderNumber", o.getString("OrderNumber")).put("OrderProductAmt", o.getString("Amount"))
				.put("OrderStatus", ORDER_STATUS[o.getInt("Status")]).put("PayTypeName", o.getString("PayTypeName"))
				.put("AppointmentTime", o.getString("AppointmentTime")).put("CdKey", o.opt("CdKey"));
	}

	/** Stored 4 (paid) reads as 5 once the appointment day has come. */
	private static int programStatus(JSONObject pr) {
		int status = pr.optInt("Status");
		return status == 4 && pr.optString("AppointmentTime").compareTo(day(new Date())) <= 0 ? 5 : status;
	}

	private JSONObject programRow(JSONObject pr) throws JSONException {
		JSONObject r = find(requirements, "RequirementsId", pr.get("RequirementsId"));
		int status = programStatus(pr);
		return companyRow(company(pr.get("CompanyId")), null).put("ProgramId", pr.getInt("ProgramId"))
				.put("RequirementsId", pr.getInt("RequirementsId")).put("ProgramName", pr.getString("ProgramName"))
				.put("ProgramDetails", pr.getString("ProgramDetails")).put("ProgramPrice", pr.getString("ProgramPrice"))
				.put("AddProgramTime", pr.getString("AddTime")).put("ProgramAddTime", pr.getString("AddTime").substring(0, 10))
				.put("ProgramSatusKey", status).put("ProgramSatusValue", PROGRAM_STATUS[status])
				.put("RequirementsStatus", PROGRAM_STATUS[status]).put("QuestionType", r.getString("QuestionType"))
				.put("ProgramNumber", pr.getString("ProgramNumber")).put("AppointmentTime", pr.getString("AppointmentTime"))
				.put("PayTypeName", pr.getString("PayTypeName")).put("CdKey", pr.opt("CdKey"));
	}

	// ---- Login

	private JSONObject addCustomer(String mobile, String password, String name) throws JSONException {
		JSONObject c = new JSONObject().put("CustomerId", id()).put("Mobile", mobile).put("Password", password)
				.put("Name", name).put("Photo", img("avatar"));
		customers.add(c);
		for (JSONObject v : table("vouchers")) {
			vouchers.add(new JSONObject().put("VoucherItemId", id()).put("CustomerId", c.get("CustomerId"))
					.put("VoucherName", v.getString("Name")).put("VoucherPrice", money(v.getDouble("Price")))
					.put("EndTime", day(daysLater(v.getInt("Days")))).put("Used", false));
		}
		return c;
	}

	private JSONObject sendCode(String mobile) throws JSONException {
		String code = code(6);
		CODES.put(mobile, code);
		// The code only goes to standard output and into CODES. Unlike a real SMS gateway, no text
		// message reaches the phone, so the code that comparisonCode and updateMobile check has to
		// be read from the console.
		System.out.println("[backend SMS] " + mobile + ": 验证码 " + code);
		return ok("");
	}

	JSONObject login(Q q) throws JSONException {
		JSONObject c = find(customers, "Mobile", q.s("mobile"));
		if (c == null || !is(c, "Password", q.s("password"))) {
			return error("手机号或密码错误");
		}
		return ok(new JSONObject().put("CustomerId", c.getInt("CustomerId")).put("CustomerMobile", c.getString("Mobile"))
				.put("CustomerName", c.getString("Name")).put("CustomerPhoto", c.getString("Photo")));
	}

	JSONObject getCode(Q q) throws JSONException {
		if (find(customers, "Mobile", q.s("customerMobile")) == null) {
			return error("手机号未注册");
		}
		return sendCode(q.s("customerMobile"));
	}

	JSONObject verifyMobile(Q q) throws JSONException {
		return find(customers, "Mobile", q.s("customerMobile")) != null ? ok("") : error("手机号未注册");
	}

	JSONObject registered(Q q) throws JSONException {
		String mobile = q.s("customerMobile");
		if (mobile.isEmpty() || q.s("customerPassword").isEmpty() || find(customers, "Mobile", mobile) != null) {
			return error("注册失败");
		}
		addCustomer(mobile, q.s("customerPassword"), "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
		return ok("");
	}

	JSONObject comparisonCode(Q q) throws JSONException {
		JSONObject c = find(customers, "Mobile", q.s("customerMobile"));
		String code = CODES.get(q.s("customerMobile"));
		if (c == null || code == null || !code.equals(q.s("cdkey"))) {
			return error("验证码错误");
		}
		return ok(new JSONObject().put("CustomerId", c.getInt("CustomerId")));
	}

	JSONObject forgotPassword(Q q) throws JSONException {
		JSONObject c = find(customers, "Mobile", q.s("customerAccount"));
		if (c == null || q.s("newPassword").isEmpty()) {
			return error("手机号未注册");
		}
		c.put("Password", q.s("newPassword"));
		return ok("");
	}

	JSONObject modifyPassword(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId"));
		if (c == null || !is(c, "Password", q.s("oldPassword")) || q.s("newPassword").isEmpty()) {
			return error("当前密码错误");
		}
		c.put("Password", q.s("newPassword"));
		return ok("");
	}

	JSONObject getEditCode(Q q) throws JSONException {
		if (find(customers, "Mobile", q.s("oldMobile")) == null || q.s("newMobile").isEmpty()
				|| find(customers, "Mobile", q.s("newMobile")) != null) {
			return error("手机号不可用");
		}
		return sendCode(q.s("newMobile"));
	}

	JSONObject updateMobile(Q q) throws JSONException {
		JSONObject c = customer(q.s("CustomerId"));
		String mobile = q.s("CustomerMobile");
		if (c == null || !q.s("Verification").equals(CODES.get(mobile)) || find(customers, "Mobile", mobile) != null) {
			return error("绑定失败");
		}
		c.put("Mobile", mobile);
		return ok("");
	}

	// ---- Customer

	JSONObject modifyName(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId"));
		if (c == null || q.s("customerName").trim().isEmpty()) {
			return error("修改失败");
		}
		c.put("Name", q.s("customerName").trim());
		return ok("").put("MessageContent", "修改成功");
	}

	JSONObject modifyPhoto(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId"));
		if (c == null || q.s("customerPhoto").isEmpty()) {
			return error("修改失败");
		}
		c.put("Photo", q.s("customerPhoto"));
		return ok("");
	}

	JSONObject addFeedback(Q q) throws JSONException {
		if (customer(q.s("CustomerId")) == null || q.s("Content").trim().isEmpty()) {
			return error("提交失败");
		}
		FEEDBACK.put(q.s("CustomerId"), new JSONObject().put("CustomerId", q.s("CustomerId")).put("Content", q.s("Content"))
				.put("CustomerMobile", q.s("CustomerMobile")).put("AddTime", minute(new Date())));
		return ok("");
	}

	JSONObject addCar(Q q) throws JSONException {
		String customerId = q.s("CustomerId"), modelId = q.s("CustomerCarModelId");
		if (customer(customerId) == null || find(table("carModels"), "Id", modelId) == null) {
			return error("车型不存在");
		}
		for (JSONObject car : cars) {
			if (is(car, "CustomerId", customerId) && is(car, "CarModelId", modelId)) {
				return error("该车型已存在");
			}
		}
		for (JSONObject car : where(cars, car -> is(car, "CustomerId", customerId))) {
			car.put("Default", 0);
		}
		String logo = q.s("CustomerCarLogo").isEmpty() ? img("brand" + brandOf(modelId).getInt("Id")) : q.s("CustomerCarLogo");
		JSONObject car = new JSONObject().put("CustomerCarId", id()).put("CustomerId", customerId)
				.put("CarModelId", Integer.parseInt(modelId)).put("Logo", logo).put("Default", 1);
		cars.add(car);
		return ok(new JSONObject().put("CustomerCarModelId", car.getInt("CarModelId")).put("CustomerCarId", car.getInt("CustomerCarId")));
	}

	JSONObject carList(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject car : where(cars, car -> is(car, "CustomerId", q.s("CustomerId")))) {
			data.put(new JSONObject().put("CustomerCarId", car.getInt("CustomerCarId")).put("CarModelId", car.getInt("CarModelId"))
					.put("BrandName", brandOf(car.get("CarModelId")).getString("Name"))
					.put("CarModelName", carModelName(car.get("CarModelId"))).put("CustomerCarLogo", car.getString("Logo"))
					.put("CustomerCarDefault", car.getInt("Default")));
		}
		return ok(data);
	}

	JSONObject setDefaultCar(Q q) throws JSONException {
		JSONObject chosen = find(cars, "CustomerCarId", q.s("CustomerCarId"));
		if (chosen == null || !is(chosen, "CustomerId", q.s("CustomerId"))) {
			return error("车型不存在");
		}
		for (JSONObject car : where(cars, car -> is(car, "CustomerId", q.s("CustomerId")))) {
			car.put("Default", car == chosen ? 1 : 0);
		}
		return ok(new JSONObject().put("CustomerCarModelId", chosen.getInt("CarModelId")));
	}

	JSONObject deleteCar(Q q) throws JSONException {
		JSONObject car = find(cars, "CustomerCarId", q.s("CustomerCarId"));
		if (car == null) {
			return error("车型不存在");
		}
		cars.remove(car);
		List<JSONObject> left = where(cars, c -> is(c, "CustomerId", car.opt("CustomerId")));
		if (car.getInt("Default") == 1 && !left.isEmpty()) {
			left.get(0).put("Default", 1);
		}
		return ok("");
	}

	JSONObject defaultCar(Q q) throws JSONException {
		for (JSONObject car : cars) {
			if (is(car, "CustomerId", q.s("CustomerId")) && car.getInt("Default") == 1) {
				return ok(new JSONObject().put("CarModelId", car.getInt("CarModelId")).put("CustomerCarId", car.getInt("CustomerCarId")));
			}
		}
		return error("没有默认车型");
	}

	// ---- Car

	JSONObject brands(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject b : table("brands")) {
			if (b.getString("Name").contains(q.s("Condition.BrandName"))) {
				rows.add(new JSONObject().put("BrandId", b.getInt("Id")).put("BrandName", b.getString("Name"))
						.put("BrandLogo", img("brand" + b.getInt("Id"))));
			}
		}
		return ok(page(rows, q));
	}

	JSONObject carLines(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject l : where(table("carLines"), l -> is(l, "BrandId", q.s("BrandId")))) {
			data.put(new JSONObject().put("CarLineId", l.getInt("Id")).put("CarLineName", l.getString("Name")).put("CarLineType", l.getString("Type")));
		}
		return ok(data);
	}

	JSONObject paragraphs(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject p : where(table("paragraphs"), p -> is(p, "LineId", q.s("CarLineId")))) {
			data.put(new JSONObject().put("ParagraphId", p.getInt("Id")).put("ParagraphName", p.getString("Name")));
		}
		return ok(data);
	}

	JSONObject carModels(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject m : where(table("carModels"), m -> is(m, "ParagraphId", q.s("ParagraphId")))) {
			data.put(new JSONObject().put("CarModelId", m.getInt("Id")).put("CarModelName", m.getString("Name")));
		}
		return ok(data);
	}

	// ---- Area, Notice, Common

	JSONObject areas(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject a : where(table("areas"), a -> is(a, "CityId", q.s("cityId")))) {
			data.put(new JSONObject().put("AreaId", a.getInt("AreaId")).put("AreaName", a.getString("AreaName")));
		}
		return ok(data);
	}

	JSONObject notices(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject n : table("notices")) {
			data.put(new JSONObject().put("ContentInfoId", n.getInt("Id")).put("ContentTitle", n.getString("Title"))
					.put("ContentUrl", HOST + "/Notice/Content?id=" + n.getInt("Id")).put("ImgUrl", img("notice" + n.getInt("Id"))));
		}
		return ok(data);
	}

	String noticePage(Q q) throws JSONException {
		JSONObject n = find(table("notices"), "Id", q.s("id"));
		return n == null ? null : html(n.getString("Title"), "<p>" + n.getString("Text") + "</p>");
	}

	JSONObject scratch(Q q) throws JSONException {
		return customer(q.s("customerId")) == null ? error("请先登录")
				: ok(HOST + "/Common/ScratchPage?customerId=" + q.s("customerId"));
	}

	/** The scratch page shows the customer's usable vouchers. */
	String scratchPage(Q q) throws JSONException {
		StringBuilder body = new StringBuilder();
		for (JSONObject v : usableVouchers(q.s("customerId"))) {
			body.append("<p>").append(v.getString("VoucherName")).append(" ￥").append(v.getString("VoucherPrice"))
					.append("，有效期至 ").append(v.getString("EndTime")).append("</p>");
		}
		return html("刮刮卡", body.length() == 0 ? "<p>谢谢参与</p>" : body.toString());
	}

	/** The help centre page (XHelpAcitivity), its questions and answers from the catalogue. */
	String helpPage() throws JSONException {
		StringBuilder body = new StringBuilder();
		for (JSONObject h : table("help")) {
			body.append("<h4>").append(h.getString("Question")).append("</h4><p>").append(h.getString("Answer")).append("</p>");
		}
		return html("帮助中心", body.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	JSONObject upload(String fileName, byte[] data) throws JSONException {
		int dot = fileName.lastIndexOf('.');
		String path = "/upload/" + id() + (dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT));
		files.put(path, data);
		return ok(new JSONArray().put(new JSONObject().put("FileUrl", HOST + path)));
	}

	// ---- Activity

	JSONObject activityProducts(Q q) throws JSONException {
		double[] fix = fix(q, "Condition.CustomerLatitude", "Condition.CustomerLongitude");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : table("activityProducts")) {
			if (q.i("Condition.ActiveInfoId") == 0 || is(a, "ActiveInfoId", q.i("Condition.ActiveInfoId"))) {
				rows.add(activityRow(a, fix));
			}
		}
		if (fix != null) {
			rows.sort(by("Away"));
		}
		return ok(page(rows, q));
	}

	JSONObject recommendActivity(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject a : where(table("activityProducts"), a -> is(a, "ActiveInfoId", q.i("activeInfoId")))) {
			data.put(activityRow(a, null));
		}
		return ok(data);
	}

	JSONObject activityProduct(Q q) throws JSONException {
		JSONObject a = find(table("activityProducts"), "Id", q.s("activeProductId"));
		if (a == null) {
			return error("商品不存在");
		}
		return ok(activityRow(a, null).put("IsCollect", collected(q.s("customerId"), "product", a.get("ProductId")) ? 1 : 0));
	}

	private List<JSONObject> usableVouchers(String customerId) {
		String today = day(new Date());
		return where(vouchers, v -> is(v, "CustomerId", customerId) && !v.optBoolean("Used")
				&& v.optString("EndTime").compareTo(today) >= 0);
	}

	JSONObject voucherItems(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject v : usableVouchers(q.s("custormerId"))) {
			data.put(new JSONObject().put("VoucherItemId", v.getInt("VoucherItemId")).put("VoucherName", v.getString("VoucherName"))
					.put("VoucherPrice", v.getString("VoucherPrice")).put("EndTime", v.getString("EndTime")));
		}
		return ok(data);
	}

	// ---- Product

	/** Products on normal sale (activity products are reached through the activity lists). */
	private List<JSONObject> onSale() {
		return where(table("products"), p -> activityOf(p) == null);
	}

	JSONObject productIndex(Q q) throws JSONException {
		double[] fix = fix(q, "Condition.CustomerLatitude", "Condition.CustomerLongitude");
		String type = q.s("Condition.ProductTypeId"), child = q.s("Condition.ProductChildTypeId"), area = q.s("Condition.CompanyAreaId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : onSale()) {
			JSONObject row = productRow(p, fix);
			if ((type.isEmpty() || inType(p.getInt("TypeId"), type)) && (child.isEmpty() || inType(p.getInt("TypeId"), child))
					&& (area.isEmpty() || is(company(p.get("CompanyId")), "AreaId", area))
					&& (fix == null || q.i("Condition.KmRange") <= 0 || row.getDouble("Away") <= q.i("Condition.KmRange"))) {
				rows.add(row);
			}
		}
		switch (q.s("Condition.Sort")) {
		case "Away":
			rows.sort(by("Away"));
			break;
		case "Surname":
			rows.sort(Comparator.comparingInt(r -> -(r.optInt("ProductHasSaleCount") + r.optInt("CommentsCount"))));
			break;
		case "PriceMin":
			rows.sort(by("ProductSalePrice"));
			break;
		case "Publish":
			rows.sort(Comparator.comparing((JSONObject r) -> r.optString("ProductPublishTime")).reversed());
			break;
		default:
			break;
		}
		return ok(page(rows, q));
	}

	JSONObject carWash(Q q) throws JSONException {
		double[] fix = fix(q, "Condition.CustomerLatitude", "Condition.CustomerLongitude");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : onSale()) {
			if (inType(p.getInt("TypeId"), q.s("Condition.ProductTypeId"))) {
				rows.add(productRow(p, fix));
			}
		}
		if (fix != null) {
			rows.sort(by("Away"));
		}
		return ok(page(rows, q));
	}

	JSONObject childTypes(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject t : where(table("productTypes"), t -> is(t, "ParentId", q.s("typeParentId")))) {
			data.put(new JSONObject().put("CategoryTypeId", t.getInt("Id")).put("productType", t.getString("Name"))
					.put("CategoryTypeName", t.getString("Name")));
		}
		return ok(data);
	}

	JSONObject productInfo(Q q) throws JSONException {
		JSONObject p = product(q.s("productId"));
		if (p == null) {
			return error("商品不存在");
		}
		return ok(productRow(p, null).put("IsCollect", collected(q.s("customerId"), "product", p.get("Id")) ? 1 : 0));
	}

	JSONObject productDescrib(Q q) throws JSONException {
		return product(q.s("productId")) == null ? error("商品不存在") : ok(HOST + "/Product/Describ?productId=" + q.s("productId"));
	}

	String describPage(Q q) throws JSONException {
		JSONObject p = product(q.s("productId"));
		return p == null ? null : html(p.getString("Name"), "<p>" + p.getString("Intro") + "</p><img src=\""
				+ img("product" + p.getInt("Id")) + "\"><img src=\"" + img("product" + p.getInt("Id") + "b") + "\">");
	}

	JSONObject productScoring(Q q) throws JSONException {
		return ok(scores(productComments(q.s("productId"))));
	}

	JSONObject companyScoring(Q q) throws JSONException {
		return ok(scores(companyComments(q.s("companyId"))));
	}

	private JSONObject commentRow(JSONObject c) throws JSONException {
		String object;
		if (c.getInt("ObjectsType") == 1) {
			object = product(c.get("ObjectsId")).getString("Name");
		} else {
			object = find(programs, "ProgramId", c.get("ObjectsId")).getString("ProgramName");
		}
		return new JSONObject().put("CustomerName", c.getString("CustomerName")).put("Contents", c.getString("Contents"))
				.put("AddTimeString", c.getString("AddTime")).put("ServersScoring", c.get("ServersScoring"))
				.put("CompanyName", company(c.get("CompanyId")).getString("Name")).put("StrObjectsName", object);
	}

	private JSONObject commentPage(List<JSONObject> list, Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : list) {
			rows.add(0, commentRow(c));
		}
		return ok(page(rows, q));
	}

	JSONObject productComments(Q q) throws JSONException {
		return commentPage(productComments(q.s("Condition.ObjectsId")), q);
	}

	JSONObject companyComments(Q q) throws JSONException {
		return commentPage(companyComments(q.s("Condition.CompanyId")), q);
	}

	/** ObjectsType 1: a product order item (ParentId) is reviewed; 2: a paid program (ObjectsId). */
	JSONObject submitComment(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId"));
		Object companyId;
		if (c != null && q.s("ObjectsType").equals("1")) {
			JSONObject o = find(orders, "OrderItemId", q.s("ParentId"));
			if (o == null || !is(o, "CustomerId", q.s("customerId")) || o.getInt("Status") != 2 || !is(o, "ProductId", q.s("ObjectsId"))) {
				return error("该订单不能评价");
			}
			o.put("Status", 3);
			companyId = product(o.get("ProductId")).get("CompanyId");
		} else if (c != null && q.s("ObjectsType").equals("2")) {
			JSONObject pr = find(programs, "ProgramId", q.s("ObjectsId"));
			if (pr == null || pr.getInt("Status") != 4 || !is(find(requirements, "RequirementsId", pr.get("RequirementsId")), "CustomerId", q.s("customerId"))) {
				return error("该方案不能评价");
			}
			pr.put("Status", 6);
			companyId = pr.get("CompanyId");
		} else {
			return error("评价失败");
		}
		JSONObject comment = new JSONObject().put("ObjectsType", q.i("ObjectsType")).put("ObjectsId", q.i("ObjectsId"))
				.put("CompanyId", companyId).put("CustomerName", c.getString("Name")).put("Contents", q.s("Contents"))
				.put("AddTime", minute(new Date()));
		for (String key : new String[] { "ServersScoring", "ServersAttitude", "ServersQuality", "ServersEnvironment" }) {
			comment.put(key, Math.max(1, Math.min(5, q.i(key))));
		}
		comments.add(comment);
		return ok("");
	}

	JSONObject addProductCollect(Q q) throws JSONException {
		JSONObject p = product(q.s("ProductId"));
		if (customer(q.s("CustomerId")) == null || p == null || collected(q.s("CustomerId"), "product", p.get("Id"))) {
			return error("收藏失败");
		}
		collects.add(new JSONObject().put("CustomerId", q.s("CustomerId")).put("Kind", "product").put("Id", p.getInt("Id")));
		return ok("");
	}

	JSONObject addCompanyCollect(Q q) throws JSONException {
		JSONObject c = company(q.s("companyId"));
		if (customer(q.s("customerId")) == null || c == null || collected(q.s("customerId"), "company", c.get("Id"))) {
			return error("收藏失败");
		}
		collects.add(new JSONObject().put("CustomerId", q.s("customerId")).put("Kind", "company").put("Id", c.getInt("Id")));
		return ok("");
	}

	JSONObject deleteCollect(String customerId, String kind, String id) throws JSONException {
		for (JSONObject c : collects) {
			if (is(c, "CustomerId", customerId) && is(c, "Kind", kind) && is(c, "Id", id)) {
				collects.remove(c);
				return ok("");
			}
		}
		return error("未收藏");
	}

	JSONObject productCollects(Q q) throws JSONException {
		double[] fix = fix(q, "Condition.CustomerLatitude", "Condition.CustomerLongitude");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : where(collects, c -> is(c, "CustomerId", q.s("Condition.CustomerId")) && is(c, "Kind", "product"))) {
			rows.add(productRow(product(c.get("Id")), fix));
		}
		return ok(page(rows, q));
	}

	JSONObject companyCollects(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : where(collects, c -> is(c, "CustomerId", q.s("Condition.CustomerId")) && is(c, "Kind", "company"))) {
			rows.add(companyRow(company(c.get("Id")), null));
		}
		return ok(page(rows, q));
	}

	// ---- Company

	/** Status too: the company list parser requires it. */
	JSONObject networkList(Q q) throws JSONException {
		double[] fix = fix(q, "Condition.CustomerLatitude", "Condition.CustomerLongitude");
		String area = q.s("Condition.CompanyAreaId"), type = q.s("Condition.ProductTypeId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : table("companies")) {
			JSONObject row = companyRow(c, fix);
			boolean serves = type.isEmpty();
			for (JSONObject p : where(table("products"), p -> is(p, "CompanyId", c.opt("Id")))) {
				serves |= inType(p.getInt("TypeId"), type);
			}
			if (serves && (area.isEmpty() || is(c, "AreaId", area))
					&& (fix == null || q.d("Condition.KmRange") <= 0 || row.getDouble("Away") <= q.d("Condition.KmRange"))) {
				rows.add(row);
			}
		}
		if (q.s("Condition.Away").equalsIgnoreCase("away")) {
			rows.sort(by("Away"));
		}
		if (q.s("Condition.Discuss").equalsIgnoreCase("discuss")) {
			rows.sort(by("ServersScoring").reversed());
		}
		return ok(page(rows, q)).put("Status", "OK");
	}

	/** Data is an array of one company. */
	JSONObject companyInfo(Q q) throws JSONException {
		JSONObject c = company(q.s("companyId"));
		if (c == null) {
			return error("商家不存在");
		}
		return ok(new JSONArray().put(companyRow(c, null).put("CompanyIntro", c.getString("Intro"))
				.put("CompanyImage", img("company" + c.getInt("Id")))
				.put("IsCollet", collected(q.s("customerId"), "company", c.get("Id")) ? 1 : 0)));
	}

	JSONObject companyProducts(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : where(onSale(), p -> is(p, "CompanyId", q.s("Condition.companyId")))) {
			rows.add(productRow(p, null));
		}
		return ok(page(rows, q));
	}

	// ---- Order and payment

	private JSONObject addOrder(JSONObject c, JSONObject p, String amount, String appointment, String remarks, Object couponId) throws JSONException {
		int orderId = id();
		JSONObject o = new JSONObject().put("OrderId", orderId).put("OrderItemId", id())
				.put("OrderNumber", "D" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + orderId)
				.put("CustomerId", c.getInt("CustomerId")).put("ProductId", p.getInt("Id")).put("Amount", amount)
				.put("Status", 1).put("AppointmentTime", appointment).put("Remarks", remarks).put("CouponId", couponId)
				.put("PayTypeName", "").put("CdKey", JSONObject.NULL).put("AddTime", minute(new Date()));
		orders.add(o);
		return o;
	}

	private JSONObject voucher(String customerId, String voucherItemId) {
		return find(usableVouchers(customerId), "VoucherItemId", voucherItemId);
	}

	private static void pay(JSONObject paid, String payType, String code) throws JSONException {
		paid.put("PayTypeName", payType).put("CdKey", code);
	}

	JSONObject placeOrder(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId")), p = product(q.s("productId"));
		String appointment = date(q.s("AppointmentTime"));
		if (c == null || p == null || appointment == null) {
			return error("下单失败");
		}
		double amount = p.getDouble("Price");
		JSONObject v = null;
		if (!q.s("CouponId").isEmpty()) {
			v = voucher(q.s("customerId"), q.s("CouponId"));
			if (v == null || p.getInt("Coupon") != 1) {
				return error("抵用券不可用");
			}
			amount = Math.max(0, amount - v.getDouble("VoucherPrice"));
		}
		JSONObject o = addOrder(c, p, money(amount), appointment, q.s("Remarks"), v == null ? 0 : v.get("VoucherItemId"));
		return ok(new JSONObject().put("OrderNumber", o.getString("OrderNumber")).put("OrderId", o.getInt("OrderId")));
	}

	JSONObject orderList(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders) {
			if (is(o, "CustomerId", q.s("Condition.CustomerId")) && (q.s("Condition.PayStatus").isEmpty() || is(o, "Status", q.s("Condition.PayStatus")))) {
				rows.add(0, orderRow(o));
			}
		}
		return ok(page(rows, q));
	}

	JSONObject orderInfo(Q q) throws JSONException {
		JSONObject o = find(orders, "OrderId", q.s("orderId"));
		return o == null ? error("订单不存在") : ok(orderRow(o));
	}

	JSONObject abolishOrder(Q q) throws JSONException {
		JSONObject o = find(orders, "OrderId", q.s("orderId"));
		if (o == null || o.getInt("Status") != 1) {
			return error("订单不能取消");
		}
		o.put("Status", 0);
		return ok("");
	}

	/** type 1: a product order item; type 2: the chosen program of a requirement. */
	JSONObject editAppointTime(Q q) throws JSONException {
		String appointment = date(q.s("AppointmentTime"));
		JSONObject target = null;
		if (q.i("type") == 1) {
			target = find(orders, "OrderItemId", q.s("OrderItemId"));
		} else if (q.i("type") == 2) {
			for (JSONObject pr : where(programs, pr -> is(pr, "RequirementsId", q.s("OrderItemId")))) {
				target = pr.getInt("Status") >= 3 ? pr : target;
			}
		}
		if (target == null || appointment == null) {
			return error("修改失败");
		}
		target.put("AppointmentTime", appointment);
		return ok("");
	}

	/** Pays an unpaid order at the shop, or with the voucher given (or taken when it was placed). */
	JSONObject payOffLineOrder(Q q) throws JSONException {
		JSONObject o = find(orders, "OrderNumber", q.s("orderNumber"));
		if (o == null || o.getInt("Status") != 1) {
			return error("订单不能支付");
		}
		String voucherId = q.s("VoucherItemId").isEmpty() ? String.valueOf(o.get("CouponId")) : q.s("VoucherItemId");
		JSONObject v = null;
		if (!voucherId.equals("0")) {
			v = voucher(o.getString("CustomerId"), voucherId);
			if (v == null) {
				return error("抵用券不可用");
			}
			v.put("Used", true);
		}
		pay(o.put("Status", 2), v == null ? "到店支付" : "抵用券支付", code(8));
		return ok("");
	}

	/** Places and pays an order of a voucher product with the customer's first usable voucher. */
	JSONObject payByVoucher(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId")), p = product(q.s("productId"));
		List<JSONObject> usable = usableVouchers(q.s("customerId"));
		if (c == null || p == null || p.getInt("Coupon") != 1 || usable.isEmpty()) {
			return error("没有可用的抵用券");
		}
		JSONObject v = usable.get(0).put("Used", true);
		JSONObject o = addOrder(c, p, money(Math.max(0, p.getDouble("Price") - v.getDouble("VoucherPrice"))), day(new Date()), "",
				v.get("VoucherItemId"));
		pay(o.put("Status", 2), "抵用券支付", code(8));
		return ok(new JSONObject().put("OrderNumber", o.getString("OrderNumber")));
	}

	// ---- Requirement

	JSONObject questionTypes(Q q) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject t : table("questionTypes")) {
			data.put(new JSONObject().put("QuestionTypeId", t.getInt("Id")).put("QuestionTypeName", t.getString("Name")));
		}
		return ok(data);
	}

	/** Stores the requirement; each company with products of the question type's kinds quotes its lowest price. */
	JSONObject releaseRequirement(Q q) throws JSONException {
		JSONObject c = customer(q.s("customerId"));
		JSONObject type = find(table("questionTypes"), "Id", q.s("questionType"));
		if (c == null || type == null) {
			return error("发布失败");
		}
		fix(q, "companyLatitude", "companyLongitude");
		JSONObject r = new JSONObject().put("RequirementsId", id()).put("CustomerId", c.getInt("CustomerId"))
				.put("CarModelId", q.s("carModelId")).put("QuestionType", type.getString("Name"))
				.put("AreaName", q.s("AreaName")).put("CurrentLocation", q.s("custormerLocation"))
				.put("VoiceUrl", q.s("custormerRecord")).put("Images", q.s("requirementsImage"))
				.put("RequirementsDescribe", q.s("proDetails").isEmpty() ? JSONObject.NULL : q.s("proDetails"))
				.put("Latitude", q.d("companyLatitude")).put("Longitude", q.d("companyLongitude")).put("AddTime", minute(new Date()));
		requirements.add(r);
		JSONArray kinds = type.getJSONArray("ProductTypes");
		for (JSONObject company : table("companies")) {
			JSONObject cheapest = null;
			StringBuilder items = new StringBuilder();
			for (JSONObject p : where(onSale(), p -> is(p, "CompanyId", company.opt("Id")))) {
				boolean serves = false;
				for (int i = 0; i < kinds.length(); i++) {
					serves |= inType(p.getInt("TypeId"), kinds.getString(i));
				}
				if (serves) {
					items.append(items.length() == 0 ? "" : "、").append(p.getString("Name"));
					cheapest = cheapest == null || p.getDouble("Price") < cheapest.getDouble("Price") ? p : cheapest;
				}
			}
			if (cheapest != null) {
				programs.add(new JSONObject().put("ProgramId", id()).put("RequirementsId", r.getInt("RequirementsId"))
						.put("CompanyId", company.getInt("Id")).put("ProgramName", type.getString("Name") + "：" + cheapest.getString("Name"))
						.put("ProgramDetails", company.getString("Name") + "可提供：" + items + "。报价按" + cheapest.getString("Name") + "计。")
						.put("ProgramPrice", money(cheapest.getDouble("Price"))).put("Status", 2).put("ProgramNumber", "")
						.put("AppointmentTime", "").put("Remarks", "").put("PayTypeName", "").put("CdKey", JSONObject.NULL)
						.put("AddTime", minute(new Date())));
			}
		}
		return ok("");
	}

	JSONObject requirementList(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : where(requirements, r -> is(r, "CustomerId", q.s("Condition.customerId")))) {
			rows.add(0, new JSONObject().put("RequirementsId", r.getInt("RequirementsId")).put("AddTime", r.getString("AddTime"))
					.put("QuestionType", r.getString("QuestionType"))
					.put("ProgramCount", where(programs, pr -> is(pr, "RequirementsId", r.opt("RequirementsId"))).size()));
		}
		return ok(page(rows, q));
	}

	JSONObject requirementInfo(Q q) throws JSONException {
		JSONObject r = find(requirements, "RequirementsId", q.s("requirementsId"));
		if (r == null) {
			return error("需求不存在");
		}
		JSONArray images = new JSONArray(), quotes = new JSONArray();
		for (String url : r.getString("Images").split(",")) {
			if (!url.trim().isEmpty()) {
				images.put(new JSONObject().put("RequirementsImage", url.trim()));
			}
		}
		for (JSONObject pr : where(programs, pr -> is(pr, "RequirementsId", r.opt("RequirementsId")))) {
			quotes.put(programRow(pr));
		}
		return ok(new JSONObject().put("CarModelName", carModelName(r.get("CarModelId"))).put("QuestionType", r.getString("QuestionType"))
				.put("CurrentLocation", r.getString("CurrentLocation")).put("RequirementsDescribe", r.get("RequirementsDescribe"))
				.put("VoiceUrl", r.getString("VoiceUrl")).put("IamgeList", images).put("ProgramList", quotes));
	}

	JSONObject programInfo(Q q) throws JSONException {
		JSONObject pr = find(programs, "ProgramId", q.s("programId"));
		return pr == null ? error("方案不存在") : ok(programRow(pr));
	}

	JSONObject chooseProgram(Q q) throws JSONException {
		JSONObject pr = find(programs, "ProgramId", q.s("programId"));
		String appointment = date(q.s("AppointmentTime"));
		if (pr == null || pr.getInt("Status") != 2 || appointment == null
				|| !is(find(requirements, "RequirementsId", pr.get("RequirementsId")), "CustomerId", q.s("custormerId"))) {
			return error("方案不能选择");
		}
		for (JSONObject other : where(programs, o -> is(o, "RequirementsId", pr.opt("RequirementsId")))) {
			other.put("Status", 1);
		}
		pr.put("Status", 3).put("AppointmentTime", appointment).put("Remarks", q.s("remarks"))
				.put("ProgramNumber", "F" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + pr.getInt("ProgramId"));
		return ok(new JSONObject().put("ProgramNumber", pr.getString("ProgramNumber")));
	}

	JSONObject customerPrograms(Q q) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject pr : programs) {
			JSONObject r = find(requirements, "RequirementsId", pr.opt("RequirementsId"));
			if (pr.optInt("Status") >= 3 && is(r, "CustomerId", q.s("Condition.customerId"))
					&& (q.s("Condition.Status").isEmpty() || String.valueOf(programStatus(pr)).equals(q.s("Condition.Status")))) {
				rows.add(0, programRow(pr));
			}
		}
		return ok(page(rows, q));
	}

	JSONObject payProgramOffline(Q q) throws JSONException {
		JSONObject pr = find(programs, "ProgramId", q.s("ProgramId"));
		if (pr == null || pr.getInt("Status") != 3) {
			return error("该订单已经线下支付了");
		}
		pay(pr.put("Status", 4), "到店支付", code(8));
		return ok("");
	}
}
