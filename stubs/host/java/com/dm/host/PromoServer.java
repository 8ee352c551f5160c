/*
 * Stands in for the maker's promotion server (www.apps.example), which can't be had: an HTTP server
 * on 127.0.0.1 that serves the files of a folder by the request's path, with a Content-Length, and
 * answers 404 for a file the folder lacks. The app's URLs stay as they are: useAsProxy() points the
 * JVM's HTTP proxy at this server, so their requests arrive here in absolute form.
 */
package com.dm.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PromoServer implements AutoCloseable {

	private final Path root;
	private final HttpServer server;

	public PromoServer(Path root) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(root) && Files.isRegularFile(file)) {
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/** Sends the JVM's plain HTTP requests, the app's own among them, to this server. */
	public PromoServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
