/*
 * Stand-in for the app's mail relay at App.BASE_URL (https://relay.example/public/), which cannot be
 * had. It takes the two calls of apis/Apis.java under the base path /public/:
 *   POST /public/email/sendemail   form fields email, subject, body
 *   POST /public/email/sendimages  multipart: the file part and the email, subject, body parts
 * and, instead of mailing, writes each message (and its attachment) to a folder:
 * <folder>/mail-<n>/message.txt plus the attached file under its own name. It answers each call
 * with a JSON object {"status":true,"message":"..."}. JDK only; run it with
 *   java stubs/mailrelay/MailRelay.java <port> <folder>
 * and start the app with -Dmail.relay.url=http://127.0.0.1:<port>/public/
 */
package mailrelay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MailRelay {
    private final File folder;
    private final AtomicInteger count = new AtomicInteger();

    private MailRelay(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Mail relay on http://127.0.0.1:" + server.getAddress().getPort() + "/public/ writing to " + args[1]);
    }

    /** Starts the relay on 127.0.0.1 at the given port (0 takes a free one). */
    public static HttpServer start(int port, File folder) throws IOException {
        MailRelay relay = new MailRelay(folder);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public/email/sendemail", exchange -> relay.handle(exchange, false));
        server.createContext("/public/email/sendimages", exchange -> relay.handle(exchange, true));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, boolean multipart) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, false, "POST only");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (multipart) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            if (fields.getOrDefault("email", "").isEmpty()) {
                answer(exchange, 400, false, "email is missing");
                return;
            }
            File dir = new File(folder, "mail-" + count.incrementAndGet());
            dir.mkdirs();
            StringBuilder text = new StringBuilder()
                    .append("To: ").append(fields.get("email")).append('\n')
                    .append("Subject: ").append(fields.getOrDefault("subject", "")).append('\n');
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(dir, new File(file.getKey()).getName()).toPath(), file.getValue());
                text.append("Attachment: ").append(file.getKey()).append('\n');
            }
            text.append('\n').append(fields.getOrDefault("body", "")).append('\n');
            Files.write(new File(dir, "message.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, true, "Mail sent to " + fields.get("email"));
        } catch (RuntimeException e) {
            answer(exchange, 400, false, "bad request: " + e);
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so indexes in the string are indexes in the bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = raw.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (raw.startsWith("--", partStart)) {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = raw.indexOf("\r\n" + delimiter, partStart);
            int headerEnd = raw.indexOf("\r\n\r\n", partStart);
            String headers = raw.substring(partStart, headerEnd);
            byte[] content = raw.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = param(headers, "name");
            String filename = param(headers, "filename");
            if (filename != null) {
                files.put(filename, content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String param(String headers, String key) {
        String search = "; " + key + "=\"";
        int i = headers.indexOf(search);
        return i < 0 ? null : headers.substring(i + search.length(), headers.indexOf('"', i + search.length()));
    }

    private static void answer(HttpExchange exchange, int code, boolean status, String message) throws IOException {
        byte[] json = ("{\"status\":" + status + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
