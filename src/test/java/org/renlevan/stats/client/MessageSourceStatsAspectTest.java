/*
 * Checks the counting that MessageSourceStatsAspect puts around getMessage on a
 * DelegatingMessageSource, and the answers that source gives with no parent. The aspect's active
 * flag and its harvester are static, so each test shares them with every other test and must leave
 * them reset.
 */
package org.renlevan.stats.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.context.support.DelegatingMessageSource;
import org.springframework.context.support.StaticMessageSource;

class MessageSourceStatsAspectTest {

    private final DelegatingMessageSource source = new DelegatingMessageSource();

    @AfterEach
    void reset() {
        MessageSourceStatsAspect.setActive(false);
        // Without this reset, counts from one test would show up in the next test's map.
        MessageSourceStatsAspect.getStatsHarvester().reset();
    }

    @Test
    void countsEveryFormOfGetMessageWhileActive() {
        final StaticMessageSource parent = new StaticMessageSource();
        parent.addMessage("greeting", Locale.ENGLISH, "Hello {0}");
        source.setParentMessageSource(parent);
        MessageSourceStatsAspect.setActive(true);

        assertEquals("Hello Ann", source.getMessage("greeting", new Object[] { "Ann" }, Locale.ENGLISH));
        assertEquals("fallback", source.getMessage("other", null, "fallback", Locale.ENGLISH));
        // Each code of a resolvable is counted, so this call adds one to "missing" and one to
        // "greeting", giving greeting its 2.
        source.getMessage(new DefaultMessageSourceResolvable(new String[] { "missing", "greeting" }), Locale.ENGLISH);
        // A failing lookup is still counted: "missing" reaches 2 here.
        assertThrows(NoSuchMessageException.class, () -> source.getMessage("missing", null, Locale.ENGLISH));
        assertEquals(Map.of("greeting", 2L, "other", 1L, "missing", 2L),
                MessageSourceStatsAspect.getStatsHarvester().getMap());

        // Once inactive, calls go through but are no longer counted, so greeting stays at 2.
        MessageSourceStatsAspect.setActive(false);
        source.getMessage("greeting", null, Locale.ENGLISH);
        assertEquals(2L, MessageSourceStatsAspect.getStatsHarvester().getMap().get("greeting"));
    }

    @Test
    void withoutParentRendersDefaultMessagesAndThrowsOtherwise() {
        assertEquals("Hi Ann", source.getMessage("a", new Object[] { "Ann" }, "Hi {0}", Locale.ENGLISH));
        assertEquals("Hi Bob", source.getMessage(
                new DefaultMessageSourceResolvable(new String[] { "a" }, new Object[] { "Bob" }, "Hi {0}"),
                Locale.ENGLISH));
        assertThrows(NoSuchMessageException.class, () -> source.getMessage("a", null, Locale.ENGLISH));
        // With several codes and no parent, the exception is expected to name the first code, not
        // the last.
        final NoSuchMessageException e = assertThrows(NoSuchMessageException.class, () -> source.getMessage(
                new DefaultMessageSourceResolvable(new String[] { "first", "second" }), Locale.ENGLISH));
        assertEquals(new NoSuchMessageException("first", Locale.ENGLISH).getMessage(), e.getMessage());
    }

}
