package org.renlevan.client.remote;

import org.renlevan.client.config.JlotClient;
import org.renlevan.core.form.StatsForm;

/**
 * Pushes the message code counts of a project to the jlot server.
 */
public class StatsPushRestCommand {

    public static final String PATH = "/api/stats";

    private JlotClient jlotClient;

    public StatsPushRestCommand(final JlotClient jlotClient) {
        this.jlotClient = jlotClient;
    }

    /**
     * POSTs the form as JSON. An error answer throws HttpClientErrorException (4xx) or
     * HttpServerErrorException (5xx).
     */
    public void execute(final StatsForm statsForm) {
        jlotClient.getRestTemplate().postForEntity(PATH, statsForm, Void.class);
    }

}
