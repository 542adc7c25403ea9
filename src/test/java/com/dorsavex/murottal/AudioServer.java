/*
 * Test HTTP server whose answers depend only on the request path, so a downloaded file can be
 * checked by its length. Requests run on a cached thread pool, which lets other files be served
 * while /held.mp3 blocks on the held latch until release or close counts it down.
 */
package com.dorsavex.murottal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A static file server on 127.0.0.1 for the tests: any *.mp3 answers generated audio bytes,
 * *.html answers a page, and /held.mp3 sends its first bytes and waits for release() before the
 * rest.
 */
final class AudioServer implements AutoCloseable {
    /**
     * Length of every audio answer, which tests compare with downloaded file sizes and with the
     * progress maximum.
     */
    static final int SIZE = 40000;
    private final HttpServer server;
    private final CountDownLatch held = new CountDownLatch(1);

    AudioServer() throws IOException {
        // Port 0 lets the system choose a free port, and url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean html = path.endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "audio/mpeg");
            byte[] body = new byte[html ? 100 : SIZE];
            for (int i = 0; i < body.length; i++) {
                // Each byte is computed from its index and the path's length, so two paths of
                // different lengths give different content of equal size.
                body[i] = (byte) (i * 31 + path.length());
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/held.mp3")) {
                    // The first 1000 bytes are flushed so the client sees progress; the handler
                    // then waits at most 15 seconds for release before sending the rest.
                    out.write(body, 0, 1000);
                    out.flush();
                    held.await(15, TimeUnit.SECONDS);
                    out.write(body, 1000, body.length - 1000);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    void release() {
        held.countDown();
    }

    @Override
    public void close() {
        // Releasing first frees any handler still waiting on the latch before the server stops.
        release();
        server.stop(0);
    }
}
