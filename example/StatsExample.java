/*
 * Example: the part that a user's Spring application plays. A parent context holds the messages;
 * the child context has no messageSource bean, so Spring puts the woven DelegatingMessageSource in
 * it, and its StatsConfig pushes the counts of the codes asked for.
 *
 * Run after the build: java -cp "target/classes:$(cat target/classpath)" example/StatsExample.java
 *     SERVER_URL EMAIL PASSWORD PROJECT_NAME CODE...
 */
import java.util.Locale;

import org.renlevan.stats.client.StatsConfig;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

public class StatsExample {

    public static void main(final String[] args) throws InterruptedException {
        final StaticApplicationContext parent = new StaticApplicationContext();
        parent.getStaticMessageSource().addMessage("greeting", Locale.ENGLISH, "Hello {0}");
        parent.getStaticMessageSource().addMessage("farewell", Locale.ENGLISH, "Goodbye {0}");
        parent.refresh();

        final GenericApplicationContext context = new GenericApplicationContext(parent);
        context.registerBean(StatsConfig.class, () -> {
            final StatsConfig statsConfig = new StatsConfig();
            statsConfig.setServer(args[0]);
            statsConfig.setUsername(args[1]);
            statsConfig.setPassword(args[2]);
            statsConfig.setProjectName(args[3]);
            statsConfig.setDelayInSeconds(1);
            return statsConfig;
        }, definition -> {
            definition.setInitMethodName("start");
            definition.setDestroyMethodName("stop");
        });
        context.refresh();

        for (int i = 4; i < args.length; i++) {
            try {
                System.out.println(context.getMessage(args[i], new Object[] { "World" }, Locale.ENGLISH));
            } catch (NoSuchMessageException e) {
                System.out.println(e.getMessage());
            }
        }
        // Waits a little past one delay, so that a push goes out.
        Thread.sleep(1500);
        context.close();
        parent.close();
    }

}
