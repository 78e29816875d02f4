// Stand-in for the metadata service's database settings: monitor.db.url, monitor.db.user,
// monitor.db.password.
package kd.bos.government.metadata.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBHelper {
    public static boolean dbIsConfigured() {
        String url = System.getProperty("monitor.db.url");
        return url != null && !url.isEmpty();
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("monitor.db.url"), System.getProperty("monitor.db.user"),
                System.getProperty("monitor.db.password"));
    }
}
