// Stand-in for the platform's JMS sessions: the settings under a key.
package kd.bos.mq.jms;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Properties;

public class JMSSessionFactory {
    public static JMSInfo getJMSInfo(String key) {
        Properties config = new Properties();
        try {
            config.load(new StringReader(System.getProperty(key, "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new JMSInfo(config);
    }
}
