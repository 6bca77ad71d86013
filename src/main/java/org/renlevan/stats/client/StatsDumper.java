package org.renlevan.stats.client;

import java.util.HashMap;
import java.util.Map;

import org.renlevan.client.remote.StatsPushRestCommand;
import org.renlevan.core.form.StatsForm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Runnable class responsible by dumping statistical data from
 * {@link StatsHarvester} into the server.
 */
public class StatsDumper implements Runnable {

    private StatsHarvester statsHarvester;

    private StatsPushRestCommand statsPushRestCommand;

    private String projectName;

    private static final Logger logger = LoggerFactory.getLogger(StatsDumper.class);

    public StatsDumper(final String projectName, final StatsHarvester statsHarvester,
            final StatsPushRestCommand statsPushRestCommand) {
        this.projectName = projectName;
        this.statsHarvester = statsHarvester;
        this.statsPushRestCommand = statsPushRestCommand;
    }

    public void dumpStats() {
        try {
            // An empty map is still pushed. The copy holds what this push sends, while other
            // threads go on counting into the harvester.
            final Map<String, Long> map = new HashMap<>(statsHarvester.getMap());

            logger.info("Sending stats, size: {}", map.size());

            StatsForm statsForm = new StatsForm();
            statsForm.setProjectName(projectName);
            statsForm.setTokenStats(map);
            statsPushRestCommand.execute(statsForm);

            // Pushed counts are taken off only after a successful push, so codes counted during
            // the push stay. After a failure all are kept and sent with the next run.
            statsHarvester.subtract(map);
        } catch (HttpServerErrorException e) {
            logger.error("Response Body: {}, StatusCode {}", e.getResponseBodyAsString(), e.getStatusCode());
            logger.error(e.getMessage(), e);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        } finally {
            logger.info("Finished sending stats");
        }
    }

    @Override
    public void run() {
        dumpStats();
    }
}
