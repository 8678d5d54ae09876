package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in ad server on 127.0.0.1 (the real ad services are not rebuilt). Paths starting with
 * /scm get the SCM provider's JSON, built from the request: the address it came from as "ip",
 * and one ad of the kind set up ("text", "html", "img" or "email") with the url, pingurl,
 * demographics and config that are set. /img and /ninepatch serve a small solid image; any
 * other path, requests through it as an http proxy included, gets an HTML ad with a link. Every
 * request is kept, so a run can read its query arguments.
 */
public class AdServer implements HttpHandler {
	public volatile String kind = "text";
	public volatile String content = "Your ad here";
	public volatile String url;
	public volatile String pingUrl;
	public volatile String scmpconf;
	public volatile String scmset;
	public volatile Boolean gender;
	public volatile String age;
	/** Answer the SCM request with nothing, as when no ad fills it. */
	public volatile boolean empty;

	private final HttpServer server;
	private final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** "http://127.0.0.1:port" */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests so far whose path starts with the prefix, oldest first. */
	public List<URI> requests(String pathPrefix) {
		List<URI> result = new ArrayList<URI>();
		synchronized (requests) {
			for (URI uri : requests) {
				if (uri.getPath().startsWith(pathPrefix)) {
					result.add(uri);
				}
			}
		}
		return result;
	}

	public static Map<String, String> query(URI uri) throws IOException {
		Map<String, String> args = new LinkedHashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return args;
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri);
		String path = uri.getPath();
		byte[] body;
		String type = "text/html";
		if (path.startsWith("/scm")) {
			type = "application/json";
			body = (empty ? "" : scmJson(exchange.getRemoteAddress().getAddress().getHostAddress())).getBytes("UTF-8");
		} else if (path.startsWith("/img") || path.startsWith("/ninepatch")) {
			// Not image/png: the JVM's URL.getContent() would decode that into an AWT image.
			type = "application/octet-stream";
			body = image();
		} else if (path.startsWith("/ping")) {
			body = new byte[0];
		} else {
			body = ("<div><a href=\"" + (url != null ? url : base() + "/click") + "\">" + content + "</a></div>").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String scmJson(String ip) {
		try {
			JSONObject json = new JSONObject().put("ip", ip);
			if (kind.equals("img")) {
				json.put("img", base() + "/img.png");
			} else if (kind.equals("email")) {
				json.put("text", content).put("email", url).put("contents", "Tell me more about: " + content);
			} else {
				json.put(kind, content);
			}
			if (!kind.equals("email")) {
				json.putOpt("url", url);
			}
			json.putOpt("pingurl", pingUrl).putOpt("scmpconf", scmpconf).putOpt("scmset", scmset);
			json.putOpt("g", gender).putOpt("a", age);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 64x32 orange rectangle. */
	private static byte[] image() throws IOException {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, new Color(240, 140, 20).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
