// Stand-in for the platform's data source of a route: a pooled DataSource.
package kd.bos.db.datasource;

import javax.sql.DataSource;

public class DataSourceInfo {
    private final DataSource dataSource;

    DataSourceInfo(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
