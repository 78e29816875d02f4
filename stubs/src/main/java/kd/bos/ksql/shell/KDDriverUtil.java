// Stand-in for the platform's driver: connects to the JDBC URL found from "jdbc:" on.
package kd.bos.ksql.shell;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class KDDriverUtil {
    public static Connection connect(String url, Properties info) throws SQLException {
        return DriverManager.getConnection(url.substring(url.indexOf("jdbc:")), info);
    }
}
