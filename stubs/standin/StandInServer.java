/*
 * Stand-in for the app's back end (the Odoo-style XML-RPC server) and for the Locus tracking API,
 * for runs and tests on this machine. It is not the real service: it listens on 127.0.0.1 only,
 * loads its data from a seed file (stubs/standin/seed.json), keeps in memory what the app sends,
 * computes every answer from both, and prints one line per request.
 *
 * Start it from the project root (port 8069; -Dexec.args would also replace the arguments of the
 * pom's aapt step, -Dexec.arguments does not):
 *   mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.arguments=8069
 * Tests start it in-process: StandInServer s = StandInServer.start(0, StandInServer.DEFAULT_SEED);
 * then s.port(), s.stop().
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {

    public static final String DEFAULT_SEED = "stubs/standin/seed.json";

    private final HttpServer http;
    private final BackEnd backEnd;

    /** args: [port (default 8069)] [seed path (default stubs/standin/seed.json)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8069;
        StandInServer server = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("standin: back end on http://127.0.0.1:" + server.port()
                + "/xmlrpc/common and /xmlrpc/object, Locus on " + server.locusUrl());
    }

    /** Starts a stand-in on 127.0.0.1; port 0 picks a free one. */
    public static StandInServer start(int port, String seedPath) throws IOException {
        return new StandInServer(port, seedPath);
    }

    private StandInServer(int port, String seedPath) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backEnd = new BackEnd(seed, "http://127.0.0.1:" + http.getAddress().getPort() + "/locus");
        http.createContext("/xmlrpc/common", xmlRpc("login", backEnd::login));
        http.createContext("/xmlrpc/object", xmlRpc("execute", backEnd::execute));
        http.createContext("/locus/", this::locus);
        // No executor: one thread takes the requests in turn, so the state needs no locking.
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The Locus base URL handed to the app as locus_url. */
    public String locusUrl() {
        return backEnd.locusUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** Locus task statuses received: the JSON body plus task, visit and user. */
    public List<JsonObject> locusStatuses() {
        return new ArrayList<>(backEnd.locusStatuses);
    }

    /** Locus positions received: the JSON body plus user. */
    public List<JsonObject> locusLocations() {
        return new ArrayList<>(backEnd.locusLocations);
    }

    /** locus.app.log create_locus_log entries received (their data argument). */
    public List<JsonObject> locusLogs() {
        return new ArrayList<>(backEnd.locusLogs);
    }

    /** Orders of completed routes as set_route_for_delivery received them. */
    public List<JsonObject> completedOrders() {
        return new ArrayList<>(backEnd.finalOrders.values());
    }

    /** One XML-RPC endpoint that serves a single method name. */
    private static HttpHandler xmlRpc(final String method, final XmlRpcHandler handler) {
        final XmlRpcStreamServer server = new XmlRpcStreamServer() {
        };
        server.setHandlerMapping(name -> {
            if (!name.equals(method)) {
                BackEnd.log(name, "-", "fault: no such method");
                throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            }
            return handler;
        });
        // Faults are answers here (wrong password...): the request line already says so.
        server.setErrorLogger(new XmlRpcErrorLogger() {
            @Override
            public void log(String message, Throwable t) {
            }

            @Override
            public void log(String message) {
            }
        });
        return exchange -> {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                server.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                    public InputStream newInputStream() {
                        return exchange.getRequestBody();
                    }

                    public OutputStream newOutputStream() {
                        return out;
                    }

                    public void close() {
                    }
                });
            } catch (XmlRpcException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            send(exchange, 200, out.toByteArray());
        };
    }

    private void locus(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/locus".length());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        int code = backEnd.locus(exchange.getRequestMethod(), path,
                exchange.getRequestHeaders().getFirst("Authorization"),
                new String(body.toByteArray(), StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
