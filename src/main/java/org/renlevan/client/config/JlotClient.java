package org.renlevan.client.config;

import java.util.Properties;

import org.springframework.http.client.support.BasicAuthenticationInterceptor;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Client of one jlot server: started with the server URL and that server's credentials, it hands
 * out the REST commands bound to it.
 */
public class JlotClient {

    /**
     * Null while the client is stopped.
     */
    private RestTemplate restTemplate;

    public boolean isStarted() {
        return restTemplate != null;
    }

    public void start(final Properties properties) {
        final String serverUrl = properties.getProperty("serverUrl");
        final String serverPrefix = String.format("server.%s.", serverUrl);
        final RestTemplate template = new RestTemplate();
        template.setUriTemplateHandler(new DefaultUriBuilderFactory(serverUrl));
        template.getInterceptors().add(new BasicAuthenticationInterceptor(
                properties.getProperty(serverPrefix + "email"), properties.getProperty(serverPrefix + "password")));
        restTemplate = template;
    }

    public void stop() {
        restTemplate = null;
    }

    /**
     * Requests go to paths under the server URL, with HTTP Basic authentication.
     */
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Makes a command of the given class, which takes this client in its constructor.
     */
    public <T> T getRestCommand(final Class<T> commandClass) {
        try {
            return commandClass.getConstructor(JlotClient.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a REST command: " + commandClass.getName(), e);
        }
    }

}
