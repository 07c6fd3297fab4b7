/*
 * Stand-in for the portal's servers (domain list, IPTV senders, administrator data, screenshots
 * and the portal's websocket relay), so that the client runs on this machine. It is no part of the
 * library: the tests start it in-process, and `mvn -q test-compile exec:java` starts it by hand.
 * Its data comes from a JSON file (stubs/data.json); the hosts file stubs/hosts points the
 * client's fixed host names at 127.0.0.1, and target/standin.p12 is its key pair and the client's
 * truststore.
 */
package net.lorsavo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.websocket.server.config.JettyWebSocketServletContainerInitializer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketOpen;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

public class Standin {

	// surefire names the project's folder as basedir
	private static final Path BASEDIR = Paths.get(System.getProperty("basedir", "."));
	public static final Path DATA = BASEDIR.resolve(Paths.get("stubs", "data.json"));
	public static final Path PICTURES = BASEDIR.resolve(Paths.get("target", "screenshots"));
	private static final String PASSWORD = "changeit";
	private static Standin running;

	private final JsonObject data;
	private final Path pictures;
	private final AtomicLong pictureCounter = new AtomicLong();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

	private Standin(JsonObject data, Path pictures) {
		this.data = data;
		this.pictures = pictures;
	}

	/** By hand: arguments are the data file and the folder for the saved pictures; stop with Ctrl-C. */
	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]), Paths.get(args[1])).join();
	}

	/** For the tests: starts the stand-in on stubs/data.json once per JVM. */
	public static synchronized void startOnce() throws Exception {
		if (running == null) {
			start(DATA, PICTURES);
		}
	}

	public static synchronized Server start(Path dataFile, Path pictures) throws Exception {
		final JsonObject data;
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			data = new Gson().fromJson(reader, JsonObject.class);
		}
		Files.createDirectories(pictures);
		running = new Standin(data, pictures);
		final Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"));
		createKeystore(keystore);

		final Server server = new Server();
		final HttpConfiguration https = new HttpConfiguration();
		https.addCustomizer(new SecureRequestCustomizer());
		final SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore.toAbsolutePath().toString());
		ssl.setKeyStorePassword(PASSWORD);
		final ServerConnector tls = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
		tls.setHost("127.0.0.1");
		tls.setPort(443);
		final ServerConnector plain = new ServerConnector(server);
		plain.setHost("127.0.0.1");
		plain.setPort(80);
		server.addConnector(tls);
		server.addConnector(plain);

		final ServletContextHandler context = new ServletContextHandler("/");
		final ServletHolder rest = new ServletHolder(running.new Rest());
		rest.getRegistration().setMultipartConfig(new MultipartConfigElement(pictures.toAbsolutePath().toString()));
		context.addServlet(rest, "/");
		JettyWebSocketServletContainerInitializer.configure(context,
				(servletContext, container) -> container.addMapping("/javacommserver/portal", (request, response) -> running.new Relay()));
		server.setHandler(context);
		server.start();
		return server;
	}

	private static void createKeystore(Path keystore) throws IOException, InterruptedException {
		if (Files.exists(keystore)) {
			return;
		}
		Files.createDirectories(keystore.toAbsolutePath().getParent());
		final Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=chat.example",
				"-ext", "SAN=dns:chat.example,dns:screencast.example,dns:app.example,dns:media.example,dns:messenger.example,dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not create " + keystore);
		}
	}

	/** The REST paths the client calls. */
	private class Rest extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			switch (request.getMethod() + " " + request.getRequestURI()) {
				case "GET /restful/jaxrs/domains" -> json(response, data.get("domains"));
				case "GET /lorsavo/jaxrs/iptvsender/read/senderliste" -> json(response, data.get("iptvsenders"));
				case "POST /javacommserver/administrator/read/accounts" -> administrator(request, response, "admin", "accounts");
				case "POST /javacommserver/administrator/read/config" -> administrator(request, response, "userid", "config");
				case "POST /javacommserver/administrator/roomfilter" -> administrator(request, response, "userid", "roomfilters");
				case "POST /javacommserver/administrator/user" -> administrator(request, response, "userid", "users");
				case "GET /javacommserver/administrator/read/nicknames" -> {
					final JsonArray nicknames = new JsonArray();
					data.getAsJsonArray("users").forEach(user -> nicknames.add(user.getAsJsonObject().get("nickname")));
					json(response, nicknames);
				}
				case "GET /javacommserver/administrator/read/outdated" -> json(response, data.get("outdated"));
				case "POST /javacommserver/screenshot/save" -> screenshot(request, response);
				default -> response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}

		private void administrator(HttpServletRequest request, HttpServletResponse response, String useridField, String member)
				throws IOException, ServletException {
			final JsonObject administrator = data.getAsJsonObject("administrator");
			if (administrator.get("userid").getAsString().equals(text(request, useridField))
					&& administrator.get("password").getAsString().equals(text(request, "password"))) {
				json(response, data.get(member));
			} else {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
		}

		/** Over TLS only: keeps the picture for each receiver as receiver/userid-n.png and answers true; 400 without receivers. */
		private void screenshot(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			if (!request.isSecure()) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			final JsonArray receivers = new Gson().fromJson(text(request, "receivers"), JsonArray.class);
			if (receivers.isEmpty()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			final byte[] image;
			try (InputStream in = request.getPart("image").getInputStream()) {
				image = in.readAllBytes();
			}
			final String userid = text(request, "userid");
			final long number = pictureCounter.incrementAndGet();
			for (JsonElement receiver : receivers) {
				final Path folder = Files.createDirectories(pictures.resolve(receiver.getAsString()));
				Files.write(folder.resolve(userid + "-" + number + ".png"), image);
			}
			response.setContentType("text/plain");
			response.getWriter().write("true");
		}

		private String text(HttpServletRequest request, String name) throws IOException, ServletException {
			final Part part = request.getPart(name);
			if (part == null) {
				return null;
			}
			try (InputStream in = part.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}

		private void json(HttpServletResponse response, JsonElement body) throws IOException {
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(body.toString());
		}
	}

	/** The portal's websocket: every text and binary message goes, unchanged, to every open session. */
	@WebSocket
	public class Relay {

		@OnWebSocketOpen
		public void open(Session session) {
			sessions.add(session);
		}

		@OnWebSocketClose
		public void close(Session session, int status, String reason) {
			sessions.remove(session);
		}

		@OnWebSocketMessage
		public void text(String message) {
			for (Session session : sessions) {
				session.sendText(message, Callback.NOOP);
			}
		}

		@OnWebSocketMessage
		public void binary(ByteBuffer payload, Callback callback) {
			final ByteBuffer copy = ByteBuffer.allocate(payload.remaining()).put(payload).flip();
			for (Session session : sessions) {
				session.sendBinary(copy.slice(), Callback.NOOP);
			}
			callback.succeed();
		}
	}
}
