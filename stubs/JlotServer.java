/*
 * Stand-in for the jlot server, which can't be had here. It takes the stats push of
 * StatsPushRestCommand on localhost, checks its Basic credentials, adds the counts to the
 * project's running totals and prints them. It serves nothing else.
 *
 * Run after the build: java -cp "$(cat target/classpath)" stubs/JlotServer.java PORT EMAIL PASSWORD
 */
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

public class JlotServer {

    public static void main(final String[] args) throws Exception {
        final int port = Integer.parseInt(args[0]);
        final String credentials = "Basic "
                + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        final ObjectMapper objectMapper = new ObjectMapper();
        // One dispatcher thread serves every exchange, so the totals need no lock.
        final Map<String, Map<String, Long>> totals = new HashMap<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The path of StatsPushRestCommand.
        server.createContext("/api/stats", exchange -> {
            int status = 405;
            if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                System.out.println("refused: wrong credentials");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                final JsonNode form = objectMapper.readTree(exchange.getRequestBody());
                final String projectName = form.path("projectName").asText();
                final Map<String, Long> projectTotals = totals.computeIfAbsent(projectName, name -> new TreeMap<>());
                form.path("tokenStats").fields().forEachRemaining(
                        count -> projectTotals.merge(count.getKey(), count.getValue().asLong(), Long::sum));
                System.out.println("push of " + projectName + ": " + form.path("tokenStats"));
                System.out.println("totals of " + projectName + ": " + projectTotals);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Stand-in jlot server on http://localhost:" + port + "/");
    }

}
