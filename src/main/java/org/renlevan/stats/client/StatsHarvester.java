package org.renlevan.stats.client;

import com.google.common.util.concurrent.AtomicLongMap;

import java.util.Map;

public class StatsHarvester {

    private AtomicLongMap<String> map = AtomicLongMap.create();

    /**
     * Collect stats, go fast!
     */
    public void collect(final String code) {
        try {
            map.getAndIncrement(code);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * Collect stats, go fast!
     */
    public void collect(final String[] codes) {
        try {
            // If one code fails, the later codes in the array are skipped while the earlier ones
            // stay counted. A null array is swallowed as well.
            for (final String code : codes) {
                map.getAndIncrement(code);
            }
        } catch (Exception e) {
            // failures are ignored
        }
    }

    public void reset() {
        map.clear();
    }

    /**
     * Takes pushed counts off, so that codes collected since stay.
     */
    public void subtract(final Map<String, Long> counts) {
        for (final Map.Entry<String, Long> entry : counts.entrySet()) {
            map.addAndGet(entry.getKey(), -entry.getValue());
            map.removeIfZero(entry.getKey());
        }
    }

    public Map<String, Long> getMap() {
        return map.asMap();
    }

}
