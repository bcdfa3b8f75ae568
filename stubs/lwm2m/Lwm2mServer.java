// Stand-in for the LwM2M server (its REST client API), which is not served here.
// In memory: a device registers its endpoint with its object links, the terminal service reads
// the registration back and asks for observes, which are recorded.
// Run: java stubs/lwm2m/Lwm2mServer.java [port]   (default 8088)
//   POST /api/clients/{endpoint}            body: CoRE links, e.g. </3/0>,</3303/0>
//   GET  /api/clients/{endpoint}            -> {"endpoint":..,"objectLinks":[{"url":"/3/0"},..]} or 404
//   POST /api/clients/{endpoint}/{o}/{i}/{r}/observe   records an observe (404 for an unknown endpoint)
//   GET  /api/clients/{endpoint}/observe    -> the recorded observe paths
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Lwm2mServer {

    private static final String PREFIX = "/api/clients/";
    private static final Pattern LINK = Pattern.compile("<(/\\d+(?:/\\d+)*)>");
    private static final Map<String, List<String>> LINKS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> OBSERVES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, Lwm2mServer::handle);
        server.start();
        System.out.println("LwM2M server stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        String endpoint = path[0];
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.length == 1 && post) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> urls = new CopyOnWriteArrayList<>();
            Matcher m = LINK.matcher(body);
            while (m.find()) {
                urls.add(m.group(1));
            }
            LINKS.put(endpoint, urls);
            OBSERVES.put(endpoint, new CopyOnWriteArrayList<>());
            send(exchange, 201, "{\"registrationId\":\"" + endpoint + "\"}");
        } else if (!LINKS.containsKey(endpoint)) {
            send(exchange, 404, "{\"error\":\"unknown endpoint\"}");
        } else if (path.length == 1) {
            String links = LINKS.get(endpoint).stream().map(u -> "{\"url\":\"" + u + "\"}").collect(Collectors.joining(","));
            send(exchange, 200, "{\"endpoint\":\"" + endpoint + "\",\"objectLinks\":[" + links + "]}");
        } else if ("observe".equals(path[path.length - 1]) && post) {
            String target = String.join("/", List.of(path).subList(1, path.length - 1));
            OBSERVES.get(endpoint).add("/" + target);
            // Returns a fixed CONTENT status with no resource value. A real LwM2M server would
            // send the observe to the device and return the value the device reports.
            send(exchange, 200, "{\"status\":\"CONTENT\"}");
        } else if (path.length == 2 && "observe".equals(path[1])) {
            String observed = OBSERVES.get(endpoint).stream().map(u -> "\"" + u + "\"").collect(Collectors.joining(","));
            send(exchange, 200, "[" + observed + "]");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
