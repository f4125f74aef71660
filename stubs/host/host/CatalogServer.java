// Stand-in for the app catalog server: answers GET /exit_6/<appID> with
// {"data":[{"application_name": …, "application_link": …, "icon": …}, …]}, built from a data file
// of one app a line (name, link and icon file, tab-separated), and 404 to anything else.
// Run: java stubs/host/host/CatalogServer.java [port, 8080] [data file, stubs/catalog.tsv]
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int code = 404;
            StringBuilder body = new StringBuilder("Not found");
            if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().matches("/exit_6/[^/]+")) {
                code = 200;
                body = new StringBuilder("{\"data\":[");
                for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                    String[] app = line.split("\t");
                    if (app.length == 3) {
                        body.append(body.charAt(body.length() - 1) == '[' ? "" : ",")
                                .append("{\"application_name\":").append(quote(app[0]))
                                .append(",\"application_link\":").append(quote(app[1]))
                                .append(",\"icon\":").append(quote(app[2])).append('}');
                    }
                }
                body.append("]}");
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/catalog.tsv"));
        System.out.println("App catalog stand-in on http://127.0.0.1:" + port + "/");
    }
}
