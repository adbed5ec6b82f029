// Stands in for the app's backend server (api.carcare.example, api.example for uploads, and the
// help centre page on app.example): an HTTP server the app reaches as its proxy, answering every
// path from the store in Store.java.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Store store;
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	/** Serves on the port that backend.port gives (8089 by default). */
	public static void main(String[] args) {
		BackendServer server = start(Integer.getInteger("backend.port", 8089));
		System.out.println("backend stand-in: proxy 127.0.0.1:" + server.getPort());
	}

	/** Starts a server with a fresh store from catalogue.json; port 0 takes a free port. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS code sent to a mobile (GetCode, GetEditCode), or null. */
	public static String lastCode(String mobile) {
		return Store.CODES.get(mobile);
	}

	/** The last feedback a customer sent (CustomerId, Content, CustomerMobile, AddTime), or null. */
	public static JSONObject lastFeedback(String customerId) {
		return Store.FEEDBACK.get(customerId);
	}

	private BackendServer(int port) throws IOException, JSONException {
		String file = System.getProperty("backend.catalogue", "stubs/backend/catalogue.json");
		store = new Store(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** A proxied request carries the absolute URI; only its path, raw query and a POST's form body count. */
	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/img/")) {
				type = "image/png";
				body = pictures.computeIfAbsent(path, BackendServer::png);
			} else if (path.startsWith("/upload/")) {
				type = URLConnection.guessContentTypeFromName(path);
				body = store.files.get(path);
			} else {
				Object reply;
				if (path.equals("/Common/GetFileUrl")) {
					reply = upload(exchange);
				} else {
					String raw = uri.getRawQuery();
					if (exchange.getRequestMethod().equals("POST")) {
						String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
						raw = raw == null ? form : raw + "&" + form;
					}
					synchronized (store) {
						reply = dispatch(path, new Store.Q(raw));
					}
				}
				if (reply instanceof String) {
					type = "text/html; charset=utf-8";
				}
				body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A JSONObject reply, a String page, or null for an unknown path. */
	private Object dispatch(String path, Store.Q q) throws JSONException {
		switch (path) {
		case "/Activity/GetActivityProductList": return store.activityProducts(q);
		case "/Activity/GetRecommendActiveProductList": return store.recommendActivity(q);
		case "/Activity/GetActiveProductInfo": return store.activityProduct(q);
		case "/Activity/GetVoucherItem": return store.voucherItems(q);
		case "/Product/GetProductIndex": return store.productIndex(q);
		case "/Product/CarWash": return store.carWash(q);
		case "/Product/GetProductChildTypeInfo": return store.childTypes(q);
		case "/Product/GetProductInfo": return store.productInfo(q);
		case "/Product/GetProductDescrib": return store.productDescrib(q);
		case "/Product/Describ": return store.describPage(q);
		case "/Product/GetProductScoring": return store.productScoring(q);
		case "/Product/GetCompanyScoring": return store.companyScoring(q);
		case "/Product/GetProductComments": return store.productComments(q);
		case "/Product/GetCustomerComments": return store.companyComments(q);
		case "/Product/SubmitComments": return store.submitComment(q);
		case "/Product/AddProductCollect": return store.addProductCollect(q);
		case "/Product/DelProductCollectById": return store.deleteCollect(q.s("customerId"), "product", q.s("productId"));
		case "/Product/SeachProductCollectList": return store.productCollects(q);
		case "/Order/PlaceOrder": return store.placeOrder(q);
		case "/Order/GetOrderList": return store.orderList(q);
		case "/Order/GetOrderInfo": return store.orderInfo(q);
		case "/Order/AbolishOrder": return store.abolishOrder(q);
		case "/Order/EditAppointTime": return store.editAppointTime(q);
		case "/Order/PayOrderItemByVoucher": return store.payByVoucher(q);
		case "/Payment/PayOffLineOrder": return store.payOffLineOrder(q);
		case "/Payment/PayOffline": return store.payProgramOffline(q);
		case "/Requirement/GetQuestionType": return store.questionTypes(q);
		case "/Requirement/QuickReleaseRequirment": return store.releaseRequirement(q);
		case "/Requirement/GetCustomerRequirements": return store.requirementList(q);
		case "/Requirement/GetCustomerRequirementInfo": return store.requirementInfo(q);
		case "/Requirement/GetCustomerProgramInfo": return store.programInfo(q);
		case "/Requirement/CustomerProgramOrder": return store.programInfo(q);
		case "/Requirement/ChooseProgram": return store.chooseProgram(q);
		case "/Requirement/GetCustomerAllProgramList": return store.customerPrograms(q);
		case "/Car/GetBrand": return store.brands(q);
		case "/Car/GetCarLine": return store.carLines(q);
		case "/Car/GetParagraph": return store.paragraphs(q);
		case "/Car/GetCarModelByParagraph": return store.carModels(q);
		case "/Customer/AddCarVersion": return store.addCar(q);
		case "/Customer/GetCarVersionList": return store.carList(q);
		case "/Customer/ModifyDefaultCarVersion": return store.setDefaultCar(q);
		case "/Customer/DeleteDefaultCarVersion": return store.deleteCar(q);
		case "/Customer/GetDefaultCarVersion": return store.defaultCar(q);
		case "/Customer/AddCustomerChart": return store.addFeedback(q);
		case "/Customer/ModifyCustomerName": return store.modifyName(q);
		case "/Customer/ModifyCustomerPhoto": return store.modifyPhoto(q);
		case "/Company/GetNetworkList": return store.networkList(q);
		case "/Company/CompanyInfo": return store.companyInfo(q);
		case "/Company/GetCompanyProduct": return store.companyProducts(q);
		case "/Company/GetCompanyCollectListByCostomerId": return store.companyCollects(q);
		case "/Company/AddCompanyCollectInfo": return store.addCompanyCollect(q);
		case "/Company/DelCompanyCollectInfo": return store.deleteCollect(q.s("customerId"), "company", q.s("companyId"));
		case "/Login/Login": return store.login(q);
		case "/Login/GetCode": return store.getCode(q);
		case "/Login/VerifyMobile": return store.verifyMobile(q);
		case "/Login/Registered": return store.registered(q);
		case "/Login/ComparisonCode": return store.comparisonCode(q);
		case "/Login/ForgotPassword": return store.forgotPassword(q);
		case "/Login/ModifyPassword": return store.modifyPassword(q);
		case "/Login/GetEditCode": return store.getEditCode(q);
		case "/Login/UpdateCustormerMobileByCustomerId": return store.updateMobile(q);
		case "/Area/GetArea": return store.areas(q);
		case "/Notice/GetTopContentImgList": return store.notices(q);
		case "/Notice/Content": return store.noticePage(q);
		case "/Common/Scratch": return store.scratch(q);
		case "/Common/ScratchPage": return store.scratchPage(q);
		case "/helpcenter": return store.helpPage();
		default: return null;
		}
	}

	/** multipart/form-data with the file in the field "file". */
	private JSONObject upload(HttpExchange exchange) throws IOException, JSONException {
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		int field = text.indexOf("name=\"file\"");
		int start = text.indexOf("\r\n\r\n", field) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (field < 0 || start < 4 || end < 0) {
			return new JSONObject().put("MesssageType", "Error").put("MessageContent", "没有文件").put("Data", new org.json.JSONArray());
		}
		Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(field, start));
		synchronized (store) {
			return store.upload(name.find() ? name.group(1) : "", Arrays.copyOfRange(bytes, start, end));
		}
	}

	/** A solid-colour 96x72 PNG, the colour taken from the path. */
	private static byte[] png(String path) {
		int colour = path.hashCode(), width = 96, height = 72;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				rows.write(0);
				for (int x = 0; x < width; x++) {
					rows.write(new byte[] { (byte) (96 + (colour >> 16 & 0x7f)), (byte) (96 + (colour >> 8 & 0x7f)), (byte) (96 + (colour & 0x7f)) });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(name);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
