/*
 * Stand-in for the app's content server, for tests and the start (StartApp).
 * A JDK HttpServer on 127.0.0.1 at a free port that serves the sample content of stubs/content:
 * GET /catalogue.json - the catalogue, with "{server}" replaced by the server's own address;
 * GET /icons/<file>   - a series icon;
 * GET /zips/<eid>.zip - the folder episodes/<eid> zipped flat, made on request.
 */
package com.bc.avm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer implements HttpHandler {

    private final File root;
    private final HttpServer server;
    private volatile boolean failDownloads;

    public ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's base address, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Lets episode downloads fail with a server error from now on. */
    public void setFailDownloads(boolean failDownloads) {
        this.failDownloads = failDownloads;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/catalogue.json")) {
            String catalogue = new String(Files.readAllBytes(new File(root, "catalogue.json").toPath()),
                    StandardCharsets.UTF_8);
            body = catalogue.replace("{server}", getUrl()).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/icons/")) {
            File icon = new File(root, "icons/" + new File(path).getName());
            body = icon.isFile() ? Files.readAllBytes(icon.toPath()) : null;
        } else if (path.startsWith("/zips/") && path.endsWith(".zip") && !failDownloads) {
            String episodeId = new File(path).getName().replace(".zip", "");
            body = zip(new File(root, "episodes/" + episodeId));
        }
        if (body == null) {
            exchange.sendResponseHeaders(failDownloads ? 500 : 404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] zip(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
