/*
 * Stand-in for the tracking server, which can't be had here: serves
 * POST /LightNotification/trackNotifications.php, reads the multipart form's package, category
 * and color fields, prints one line for each notification received and answers 200.
 * Run with: java stubs/TrackerServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/LightNotification/trackNotifications.php", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> fields = new LinkedHashMap<>();
                for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                    int name = part.indexOf("name=\"");
                    int value = part.indexOf("\r\n\r\n");
                    if (name >= 0 && value > name)
                        fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                                part.substring(value + 4, part.lastIndexOf("\r\n")));
                }
                System.out.println("package=" + fields.get("package") + " category=" + fields.get("category")
                        + " color=" + fields.get("color"));
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Tracker stub on http://127.0.0.1:" + args[0] + "/LightNotification/trackNotifications.php");
    }
}
