/*
 * Runs StatsConfig against an HTTP server in the same JVM that stands in for the push endpoint,
 * with a one-second push delay. Codes are counted through getMessage on a DelegatingMessageSource.
 * Each push with the right credentials, method and project puts its tokenStats on a queue that the
 * tests poll. Counts are cleared on a background thread after a push, so the tests poll for them
 * rather than checking them at once.
 */
package org.renlevan.stats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renlevan.client.remote.StatsPushRestCommand;
import org.springframework.context.support.DelegatingMessageSource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

class StatsConfigTest {

    /**
     * The token stats of each push that came with the credentials below, on the project "demo".
     */
    private final BlockingQueue<Object> pushes = new LinkedBlockingQueue<>();

    private final StatsConfig statsConfig = new StatsConfig();

    private final DelegatingMessageSource source = new DelegatingMessageSource();

    /**
     * The harvester's own map, read again on each check, so it shows clears done by the push
     * thread.
     */
    private final Map<String, Long> counts = MessageSourceStatsAspect.getStatsHarvester().getMap();

    /**
     * Read on the server's thread and set by the test thread, hence volatile.
     */
    private volatile int status = 200;

    /**
     * A code that the server counts while it takes a push, or null.
     */
    private volatile String countedDuringPush;

    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(StatsPushRestCommand.PATH, exchange -> {
            // Read once, so a status change during an exchange cannot mix two answers.
            final int answer = status;
            // Jackson reads the small counts as Integer, which is why expected pushes are
            // Map<String, Integer>.
            final Map<?, ?> form = new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
            // Basic base64("me@example.org:secret")
            if ("Basic bWVAZXhhbXBsZS5vcmc6c2VjcmV0".equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && "POST".equals(exchange.getRequestMethod()) && "demo".equals(form.get("projectName"))) {
                if (countedDuringPush != null) {
                    // Counting here simulates a code used while a push is in flight, after its map
                    // was sent.
                    count(countedDuringPush);
                }
                pushes.add(form.get("tokenStats"));
            }
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        statsConfig.setServer("http://localhost:" + server.getAddress().getPort() + "/");
        statsConfig.setUsername("me@example.org");
        statsConfig.setPassword("secret");
        statsConfig.setProjectName("demo");
        statsConfig.setDelayInSeconds(1);
        statsConfig.start();
    }

    @AfterEach
    void stop() {
        statsConfig.stop();
        server.stop(0);
        // Clears the static counts, so none carry over into the next test.
        MessageSourceStatsAspect.getStatsHarvester().reset();
    }

    private void count(final String code) {
        source.getMessage(code, null, "default", Locale.ENGLISH);
    }

    private void assertNextPush(final Map<String, Integer> expected) throws InterruptedException {
        assertEquals(expected, pushes.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Waits up to 50 × 100 ms = 5 s, the same span as a push poll, because the clear runs after
     * the server has already answered.
     */
    private void awaitCounts(final Map<String, Long> expected) throws InterruptedException {
        for (int i = 0; i < 50 && !counts.equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, counts);
    }

    @Test
    void pushesCountsAndClearsThemOnlyAfterSuccess() throws Exception {
        // Already started: a second start only logs, and one push a delay still follows.
        statsConfig.start();
        count("greeting");
        countedDuringPush = "farewell";
        assertNextPush(Map.of("greeting", 1));
        // Only what was pushed is cleared: a code counted during the push stays for the next one.
        countedDuringPush = null;
        awaitCounts(Map.of("farewell", 1L));

        // A 500 and then a 401 each leave the count in place, so the same map is pushed again on
        // each later delay until a 200 clears it.
        status = 500;
        assertNextPush(Map.of("farewell", 1));
        status = 401;
        assertNextPush(Map.of("farewell", 1));
        status = 200;
        assertNextPush(Map.of("farewell", 1));
        awaitCounts(Map.of());
    }

    @Test
    void stopEndsCountingAndPushingUntilTheNextStart() throws Exception {
        statsConfig.stop();
        statsConfig.stop();
        count("greeting");
        // Two seconds covers two push delays, so a stopped config that still pushed would be
        // caught here.
        assertNull(pushes.poll(2, TimeUnit.SECONDS));
        assertEquals(Map.of(), counts);

        statsConfig.start();
        count("greeting");
        assertNextPush(Map.of("greeting", 1));
        awaitCounts(Map.of());
    }

}
