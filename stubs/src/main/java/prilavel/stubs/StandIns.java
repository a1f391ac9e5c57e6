/*
 * Stand-ins, on localhost, for the servers the program talks to:
 *  - POST /sms: the operator's SMS centre. org.microemu.cldc.sms.Connection posts each message
 *    (number, port, text) here; it is kept in memory and appended to the log file.
 *  - /activate: the licence/activation server behind Settings.url. It always refuses: its answer
 *    "REFUSED" has no ':' and no ',', so the app shows its warning.
 *  - /request: the server behind the "send a request" screen (Settings.requestUrl). It answers
 *    with what it received in query parameters a and b, and records the request.
 * The log file is system property "standins.log" (default "standins.log").
 */
package prilavel.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandIns implements HttpHandler {
    private static final Vector messages = new Vector();
    private static final Vector requests = new Vector();

    /** Serves the stand-ins on the port in args[0] (default 8765) until the process ends. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    /** Starts the stand-ins on localhost:port and returns the running server. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        StandIns handler = new StandIns();
        server.createContext("/sms", handler);
        server.createContext("/activate", handler);
        server.createContext("/request", handler);
        server.start();
        return server;
    }

    /** Stops a server that start returned. */
    public static void stop(HttpServer server) {
        server.stop(0);
    }

    /** The SMS messages received, in order, each a String[] {number, port, text}. */
    public static Vector messages() {
        return messages;
    }

    /** The /request calls received, in order, each a String[] {a, b}. */
    public static Vector requests() {
        return requests;
    }

    /** Answers one call; parameters and answers are UTF-8, as the app and the Connection send. */
    public void handle(HttpExchange exchange) throws IOException {
        String context = exchange.getHttpContext().getPath();
        String answer;
        if (context.equals("/sms")) {
            Hashtable form = parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"));
            record(messages, new String[]{get(form, "number"), get(form, "port"), get(form, "text")}, "sms");
            answer = "OK";
        } else if (context.equals("/activate")) {
            answer = "REFUSED";
        } else {
            Hashtable query = parse(exchange.getRequestURI().getRawQuery());
            String a = get(query, "a"), b = get(query, "b");
            record(requests, new String[]{a, b}, "request");
            answer = "received: " + a + " / " + b;
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // Keeps the entry in memory and appends it, tab separated, as one line to the log file.
    private static synchronized void record(Vector list, String[] fields, String kind) throws IOException {
        list.addElement(fields);
        StringBuffer line = new StringBuffer(kind);
        for (int i = 0; i < fields.length; i++) {
            line.append('\t').append(fields[i].replace('\n', ' ').replace('\t', ' '));
        }
        FileOutputStream log = new FileOutputStream(System.getProperty("standins.log", "standins.log"), true);
        log.write(line.append('\n').toString().getBytes("UTF-8"));
        log.close();
    }

    // Splits "k=v&k=v" (URL-encoded UTF-8) into a table.
    private static Hashtable parse(String query) throws IOException {
        Hashtable table = new Hashtable();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                table.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return table;
    }

    private static String get(Hashtable table, String key) {
        return table.containsKey(key) ? (String) table.get(key) : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }
}
