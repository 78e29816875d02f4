// Stand-in for the platform's database instances: the setting db.instances is a JSON array of
// [url, user, password, tenant, account, route key], the url as "<type>:jdbc:...". A route gets a
// pool (MariaDB's pooled DataSource) on its instance.
package kd.bos.db.datasource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mariadb.jdbc.MariaDbPoolDataSource;

public class DataSourceFactory {
    private static final Map<String, DataSourceInfo> POOLS = new ConcurrentHashMap<>();

    public static List<String[]> getAllDBInstanceDataSource() {
        List<String[]> instances = new ArrayList<>();
        for (Object row : JSON.parseArray(System.getProperty("db.instances", "[]"))) {
            instances.add(((JSONArray) row).toArray(new String[0]));
        }
        return instances;
    }

    public static DataSourceInfo getDataSource(String tenantId, String routeKey, String accountId, boolean readOnly) {
        for (String[] instance : getAllDBInstanceDataSource()) {
            if (instance[3].equals(tenantId) && instance[4].equals(accountId) && instance[5].equals(routeKey)) {
                return POOLS.computeIfAbsent(String.join("|", instance), k -> {
                    String url = instance[0].substring(instance[0].indexOf("jdbc:"));
                    String sep = url.contains("?") ? "&" : "?";
                    try {
                        return new DataSourceInfo(new MariaDbPoolDataSource(url + sep + "user=" + instance[1] + "&password=" + instance[2]
                                + "&maxPoolSize=4&connectTimeout=3000"));
                    } catch (SQLException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                });
            }
        }
        throw new IllegalArgumentException("no database instance for tenant " + tenantId + ", account " + accountId + ", route " + routeKey);
    }
}
