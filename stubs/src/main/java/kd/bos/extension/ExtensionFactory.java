// Stand-in for the platform's extension registry: the implementations of an interface are listed
// in the resource META-INF/extensions/<interface name>.properties as type=class.
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ExtensionFactory<T> {
    private final Class<T> type;
    private final Properties registry = new Properties();
    private final Map<String, T> instances = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        try (InputStream in = type.getClassLoader().getResourceAsStream("META-INF/extensions/" + type.getName() + ".properties")) {
            if (in != null) {
                registry.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    public boolean existsExtension(String name) {
        return name != null && registry.containsKey(name);
    }

    /** The registered implementation of the name, one instance per name; null when none is registered. */
    public T getExtension(String name) {
        if (!existsExtension(name)) {
            return null;
        }
        return instances.computeIfAbsent(name, n -> {
            try {
                return type.cast(Class.forName(registry.getProperty(n)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("extension " + n + " of " + type.getName() + " can't be created", e);
            }
        });
    }
}
