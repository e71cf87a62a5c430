/*
 * Stand-in for the file store of the IM core's server (release packages, avatars, chat files, conference attachments
 * and files sent in calls): an HTTP server on 127.0.0.1, on a free port, that serves each stored file whole, as a
 * plain file server does: every request is answered with the whole file (200, no Accept-Ranges), so a downloader
 * fetches it in one piece, not in byte ranges.
 */
package com.cysavan.stubs.imcore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class ImFiles {
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    ImFiles(ImCore core) {
    }

    static ImFiles get() {
        return ImCore.get().part(ImFiles.class, ImFiles::new);
    }

    /** Keeps the file under the path and returns the address it is served at. */
    synchronized String put(String path, byte[] content) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
            server.start();
        }
        files.put(path, content);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** What the store serves at the address, or null when it serves nothing there. */
    synchronized byte[] content(String address) {
        String root = server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
        return root == null || address == null || !address.startsWith(root) ? null
                : files.get(address.substring(root.length()));
    }

    static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(exchange.getRequestURI().getPath());
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
        int length = content.length;
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        exchange.sendResponseHeaders(200, head || length == 0 ? -1 : length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }
}
