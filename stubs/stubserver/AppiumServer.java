package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an Appium server and the device behind it (neither can be had here): HTTP on
 * 127.0.0.1 at the given port, answering the JSON wire protocol commands that the Android and iOS
 * branches of test.common send through java-client. The device's screen is read from a JSON file
 * (stubs/android-screen.json, stubs/ios-screen.json): the window's size, the device's adb serial
 * and its widgets, each with class, id, name or text, bounds [x, y, width, height], checked and
 * enabled state and children. Only what a device itself does is modelled: sent keys set a widget's
 * text; a click on a checkable widget turns its checked state; a click on a widget that "steps"
 * another moves that widget's text "by" places along its "values"; a click on a widget that
 * "closes" another removes that one; a tap at a point clicks the innermost widget there; a new
 * session, and launching the app after closing it, give the file's screen back. Swipes change
 * nothing, hiding the keyboard fails (stubs/adb reports none shown), and a screenshot is a blank
 * PNG of the window's size.
 * Start: java -cp CLASSPATH stubserver.AppiumServer SCREEN.json PORT
 */
public class AppiumServer {
	private static final Pattern XPATH = Pattern.compile("\\.?//\\*\\[(contains\\()?@(\\w+)(?:,|=)'([^']*)'\\)?\\]");
	private JSONObject device;
	private JSONObject screen = new JSONObject();
	private JSONObject capabilities;
	private String sessionId;
	private int sessions = 0;
	private List<JSONObject> elements = new ArrayList<JSONObject>();
	private String orientation = "PORTRAIT";
	private HttpServer server;

	public AppiumServer(String screenFile, int port) throws IOException {
		device = new JSONObject(new String(Files.readAllBytes(Paths.get(screenFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new AppiumServer(args[0], Integer.parseInt(args[1])).start();
		System.out.println("Appium stand-in listening on http://127.0.0.1:" + args[1] + "/wd/hub");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceFirst("^/wd/hub", "").replaceFirst("/$", "");
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
		try {
			if (path.equals("/session") && method.equals("POST")) {
				sessionId = "s" + (++sessions);
				capabilities = body.getJSONObject("desiredCapabilities");
				launchApp();
				send(exchange, 0, capabilities);
				return;
			}
			Matcher session = Pattern.compile("/session/([^/]+)(.*)").matcher(path);
			if (!session.matches() || !session.group(1).equals(sessionId)) {
				send(exchange, 6, "No such session: " + path);
				return;
			}
			send(exchange, 0, command(method, session.group(2), body));
		} catch (DeviceError e) {
			send(exchange, e.status, e.getMessage());
		} catch (Exception e) {
			send(exchange, 13, String.valueOf(e));
		}
	}

	/**
	 * Carries out one command of the session; the answer is the protocol's value.
	 */
	private Object command(String method, String command, JSONObject body) throws Exception {
		Matcher element = Pattern.compile("(?:/appium)?/element/([^/]+)/?(.*)").matcher(command);
		if (command.matches("/elements?")) {
			return find(screen, body, command.endsWith("s"));
		} else if (element.matches()) {
			return elementCommand(widget(element.group(1)), element.group(2), body);
		} else if (command.isEmpty() && method.equals("DELETE")) {
			sessionId = null;
		} else if (command.isEmpty()) {
			return new JSONObject(capabilities.toString()).put("deviceName", device.getString("serial"));
		} else if (command.equals("/window/current/size")) {
			return device.getJSONObject("window");
		} else if (command.equals("/touch/perform")) {
			touch(body.getJSONArray("actions"));
		} else if (command.equals("/appium/device/hide_keyboard")) {
			throw new DeviceError(13, "The keyboard is not shown");
		} else if (command.equals("/appium/app/close")) {
			screen = new JSONObject();
		} else if (command.equals("/appium/app/launch")) {
			launchApp();
		} else if (command.equals("/orientation")) {
			orientation = method.equals("POST") ? body.getString("orientation") : orientation;
			return orientation;
		} else if (command.equals("/screenshot")) {
			JSONObject window = device.getJSONObject("window");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(window.getInt("width"), window.getInt("height"), BufferedImage.TYPE_INT_RGB), "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} else if (!command.matches("/appium/device/press_keycode|/execute")) {
			throw new DeviceError(9, "Unknown command: " + method + " " + command);
		}
		return null;
	}

	private Object elementCommand(JSONObject widget, String command, JSONObject body) throws Exception {
		JSONArray bounds = widget.getJSONArray("bounds");
		if (command.matches("elements?")) {
			return find(widget, body, command.endsWith("s"));
		} else if (command.equals("click")) {
			click(widget);
		} else if (command.equals("value")) {
			Object keys = body.get("value");
			widget.put("text", keys instanceof JSONArray ? String.join("", ((JSONArray) keys).toList().toArray(new String[0])) : keys);
		} else if (command.equals("clear")) {
			widget.put("text", "");
		} else if (command.equals("text")) {
			return widget.optString("text");
		} else if (command.startsWith("attribute/")) {
			return attribute(widget, command.substring("attribute/".length()));
		} else if (command.equals("displayed")) {
			return true;
		} else if (command.equals("enabled")) {
			return widget.optBoolean("enabled", true);
		} else if (command.equals("selected")) {
			return widget.optBoolean("checked");
		} else if (command.equals("location")) {
			return new JSONObject().put("x", bounds.getInt(0)).put("y", bounds.getInt(1));
		} else if (command.equals("size")) {
			return new JSONObject().put("width", bounds.getInt(2)).put("height", bounds.getInt(3));
		} else {
			throw new DeviceError(9, "Unknown element command: " + command);
		}
		return null;
	}

	private void launchApp() {
		screen = new JSONObject().put("children", new JSONArray(device.getJSONArray("widgets").toString()));
	}

	/**
	 * The widgets below the given one, parent before children, in the file's order.
	 */
	private static List<JSONObject> below(JSONObject widget, List<JSONObject> found) {
		for (Object child : widget.optJSONArray("children", new JSONArray())) {
			found.add((JSONObject) child);
			below((JSONObject) child, found);
		}
		return found;
	}

	private static String attribute(JSONObject widget, String name) {
		if (name.equals("name") || name.equals("value")) {
			return widget.optString(name, widget.optString("text"));
		}
		return widget.has(name) ? String.valueOf(widget.get(name)) : null;
	}

	/**
	 * The elements below the context that the locator matches: by id, name (the name, or else the
	 * text), class name, or the XPath forms //*[@ATTRIBUTE='VALUE'] and //*[contains(@ATTRIBUTE,'VALUE')].
	 */
	private Object find(JSONObject context, JSONObject locator, boolean all) throws DeviceError {
		String using = locator.getString("using");
		String value = locator.getString("value");
		Matcher xpath = XPATH.matcher(value);
		if (using.equals("xpath") && !xpath.matches()) {
			// Only the two XPath forms matched by XPATH are understood here, whereas Appium
			// evaluates general XPath against the page source.
			throw new DeviceError(32, "Unsupported XPath: " + value);
		}
		JSONArray found = new JSONArray();
		for (JSONObject widget : below(context, new ArrayList<JSONObject>())) {
			String shown = using.equals("xpath") ? attribute(widget, xpath.group(2))
					: attribute(widget, using.equals("class name") ? "class" : using);
			if (shown != null && (using.equals("xpath") && xpath.group(1) != null ? shown.contains(xpath.group(3))
					: shown.equals(using.equals("xpath") ? xpath.group(3) : value))) {
				if (!elements.contains(widget)) {
					elements.add(widget);
				}
				found.put(new JSONObject().put("ELEMENT", String.valueOf(elements.indexOf(widget))));
			}
		}
		if (all) {
			return found;
		} else if (found.isEmpty()) {
			throw new DeviceError(7, "No element with " + using + " " + value);
		}
		return found.get(0);
	}

	private JSONObject widget(String elementId) throws DeviceError {
		JSONObject widget = elements.get(Integer.parseInt(elementId));
		if (!below(screen, new ArrayList<JSONObject>()).contains(widget)) {
			throw new DeviceError(10, "The element is no longer on the screen");
		}
		return widget;
	}

	private void click(JSONObject widget) {
		if (widget == null) {
			return;
		}
		if (widget.optBoolean("checkable")) {
			widget.put("checked", !widget.optBoolean("checked"));
		}
		List<JSONObject> all = below(screen, new ArrayList<JSONObject>());
		for (JSONObject other : all) {
			if (other.optString("id").equals(widget.optString("steps", null))) {
				List<Object> values = other.getJSONArray("values").toList();
				int at = values.indexOf(other.optString("text")) + widget.getInt("by");
				other.put("text", values.get(Math.floorMod(at, values.size())));
			}
			if (other.optString("id").equals(widget.optString("closes", null))) {
				remove(screen, other);
			}
		}
	}

	private static void remove(JSONObject parent, JSONObject widget) {
		JSONArray children = parent.optJSONArray("children", new JSONArray());
		for (int i = 0; i < children.length(); i++) {
			if (children.get(i) == widget) {
				children.remove(i);
				return;
			}
			remove(children.getJSONObject(i), widget);
		}
	}

	/**
	 * A tap, or a press released where it was made, clicks the innermost widget at that point (the
	 * last one there, children being listed after their parents); a long press or a move clicks
	 * nothing.
	 */
	private void touch(JSONArray actions) throws DeviceError {
		int[] pressed = null;
		for (Object item : actions) {
			JSONObject action = (JSONObject) item;
			JSONObject options = action.optJSONObject("options", new JSONObject());
			int[] point = { options.optInt("x"), options.optInt("y") };
			if (options.has("element")) {
				JSONArray bounds = widget(options.getString("element")).getJSONArray("bounds");
				point[0] = bounds.getInt(0) + (options.has("x") ? point[0] : bounds.getInt(2) / 2);
				point[1] = bounds.getInt(1) + (options.has("y") ? point[1] : bounds.getInt(3) / 2);
			}
			String name = action.getString("action");
			if (name.equals("tap") || (name.equals("release") && pressed != null)) {
				click(widgetAt(name.equals("tap") ? point : pressed));
			}
			pressed = name.equals("press") ? point : name.equals("wait") ? pressed : null;
		}
	}

	private JSONObject widgetAt(int[] point) {
		JSONObject innermost = null;
		for (JSONObject widget : below(screen, new ArrayList<JSONObject>())) {
			JSONArray bounds = widget.getJSONArray("bounds");
			if (point[0] >= bounds.getInt(0) && point[0] < bounds.getInt(0) + bounds.getInt(2) && point[1] >= bounds.getInt(1)
					&& point[1] < bounds.getInt(1) + bounds.getInt(3)) {
				innermost = widget;
			}
		}
		return innermost;
	}

	private void send(HttpExchange exchange, int status, Object value) throws IOException {
		byte[] body = new JSONObject().put("sessionId", sessionId == null ? JSONObject.NULL : sessionId).put("status", status)
				.put("value", status == 0 ? (value == null ? JSONObject.NULL : value) : new JSONObject().put("message", value))
				.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status == 0 ? 200 : status == 9 ? 404 : 500, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A command that fails on the device, with the protocol's status for it.
	 */
	private static class DeviceError extends Exception {
		int status;

		DeviceError(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
