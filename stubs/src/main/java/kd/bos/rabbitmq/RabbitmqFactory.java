// Stand-in for the platform's RabbitMQ connections: the setting under the key is a properties
// text with host, port, user, password and vhost.
package kd.bos.rabbitmq;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class RabbitmqFactory {

    public static Connection getConnection(String key) throws IOException, TimeoutException {
        String text = System.getProperty(key);
        if (text == null) {
            throw new IOException("mq server not configured: " + key);
        }
        Properties config = new Properties();
        config.load(new StringReader(text));
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(config.getProperty("host"));
        factory.setPort(Integer.parseInt(config.getProperty("port", "5672")));
        factory.setUsername(config.getProperty("user"));
        factory.setPassword(config.getProperty("password"));
        factory.setVirtualHost(config.getProperty("vhost", "/"));
        factory.setConnectionTimeout(5000);
        return factory.newConnection();
    }
}
