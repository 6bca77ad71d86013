/*
 * Holds the settings for pushing message-code counts to the jlot server and switches collection on
 * and off. start turns on MessageSourceStatsAspect, starts the JlotClient with getProperties, and
 * schedules a StatsDumper that pushes the aspect's shared harvester through a StatsPushRestCommand
 * on a one-thread executor. stop turns the aspect off, stops the client and shuts the executor
 * down. The setters are only read by start, so changes take effect at the next start.
 */
package org.renlevan.stats.client;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.renlevan.client.config.JlotClient;
import org.renlevan.client.remote.StatsPushRestCommand;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsConfig {

	/**
	 * Server root.
	 */
	private String server = "https://www.renlevan.org/";

	/**
	 * Project identification under jlot.
	 */
	private String projectName;

	/**
	 * Jlot server username (email).
	 */
	private String username;

	/**
	 * Jlot server password.
	 */
	private String password;

	private StatsDumper statsDumper;

	/**
	 * Delay between two pushes of the collected stats to the server, in
	 * seconds.
	 */
	private long delayInSeconds = 180;

	/**
	 * Client used to talk to the jlot server.
	 */
	private JlotClient jlotClient = new JlotClient();

	/**
	 * Runs the stats dumper periodically.
	 */
	private ScheduledExecutorService executor;

	private static final Logger logger = LoggerFactory.getLogger(StatsConfig.class);

	private Boolean started = false;

	public void stop() {

		synchronized (started) {
			if (!started) {
				logger.info("Can't stop JlotStats, it was already stopped");
				return;
			}

			// disable aspect
			MessageSourceStatsAspect.setActive(false);

			if (jlotClient.isStarted()) {
				jlotClient.stop();
			}
			if (executor != null) {
				// Shutdown does not interrupt a push already running; it only prevents later runs.
				executor.shutdown();
			}

			started = false;
			logger.info("Jlot Stats stopped");
		}
	}

	public void start() {

		synchronized (started) {
			if (started) {
				logger.info("Can't start JlotStats, it was already started");
				return;
			}

			// enable aspect
			MessageSourceStatsAspect.setActive(true);

			if (!jlotClient.isStarted()) {
				jlotClient.start(getProperties());
			}

			// Only one dumper schedule may run, so an executor left from an earlier start is shut
			// down before it is replaced.
			if (executor != null) {
				executor.shutdown();
			}

			// finally, start dumper
			StatsPushRestCommand statsPushRestCommand = jlotClient.getRestCommand(StatsPushRestCommand.class);
			final StatsHarvester statsHarvester = MessageSourceStatsAspect.getStatsHarvester();
			statsDumper = new StatsDumper(projectName, statsHarvester, statsPushRestCommand);
			executor = Executors.newScheduledThreadPool(1);
			// The first push comes after delayInSeconds, and each later delay counts from the end
			// of the previous push: with 180 and a 10 s push, runs start at 180 s, 370 s and 560
			// s. A delay of zero or less makes scheduleWithFixedDelay throw.
			executor.scheduleWithFixedDelay(statsDumper, delayInSeconds, delayInSeconds, TimeUnit.SECONDS);

			started = true;
			logger.info("Jlot Stats started");
		}

	}

	public long getDelayInSeconds() {
		return delayInSeconds;
	}

	public void setDelayInSeconds(final long delayInSeconds) {
		this.delayInSeconds = delayInSeconds;
	}

	public String getServer() {
		return server;
	}

	public void setServer(final String server) {
		this.server = server;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public Properties getProperties() {
		final Properties properties = new Properties();
		// Keys carry the server URL, e.g. server "s" gives "server.s.password". Properties rejects
		// null values, so username, password and project name must be set before start.
		final String serverPrefix = String.format("server.%s.", this.getServer());
		properties.put(serverPrefix + "password", this.getPassword());
		properties.put(serverPrefix + "email", this.getUsername());
		properties.put("projectName", this.getProjectName());
		properties.put("serverUrl", this.getServer());
		return properties;
	}

}
