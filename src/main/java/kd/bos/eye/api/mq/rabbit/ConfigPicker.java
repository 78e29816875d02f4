/*
 * Parses the mq.server system property as properties text once, in the constructor, and answers
 * its keys. A later change to the property is not seen by an instance that already exists.
 */
package kd.bos.eye.api.mq.rabbit;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The RabbitMQ connection details of the setting mq.server, a properties text with host, user,
 * password, webport and vhost.
 */
public class ConfigPicker {
    private final Properties config = new Properties();

    public ConfigPicker() {
        try {
            // A missing mq.server loads as empty text, so every getter then answers null instead
            // of throwing.
            config.load(new StringReader(System.getProperty("mq.server", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getHost() {
        return config.getProperty("host");
    }

    public String getUser() {
        return config.getProperty("user");
    }

    public String getPassword() {
        return config.getProperty("password");
    }

    /**
     * Answered as text. AbstractRabbitmqActionProcessor parses it with Integer.parseInt, which
     * throws on null or on non-numeric text.
     */
    public String getWebPort() {
        return config.getProperty("webport");
    }

    public String getVhost() {
        return config.getProperty("vhost");
    }
}
