// Stand-in for the metadata service's statement: runs each request's SQL with its parameters over
// JDBC on the database of DBHelper's settings.
package kd.bos.government.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.government.metadata.db.DBHelper;
import kd.bos.government.metadata.db.DBRequest;

public class MetadataFactory {
    private static final Statement STATEMENT = new Statement();

    public static Statement getStatement() {
        return STATEMENT;
    }

    public static class Statement {

        private PreparedStatement prepare(Connection conn, DBRequest.Request request) throws SQLException {
            PreparedStatement ps = conn.prepareStatement(request.getSql());
            List<?> params = request.getParams();
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps;
        }

        public List<Result> executeQuery(DBRequest dbRequest) {
            try (Connection conn = DBHelper.getConnection();
                 PreparedStatement ps = prepare(conn, dbRequest.getRequest());
                 ResultSet rs = ps.executeQuery()) {
                List<Result> rows = new ArrayList<>();
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(new Result(row));
                }
                return rows;
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        private int executeUpdateSql(DBRequest dbRequest) {
            try (Connection conn = DBHelper.getConnection(); PreparedStatement ps = prepare(conn, dbRequest.getRequest())) {
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        public int executeUpdate(DBRequest dbRequest) {
            return executeUpdateSql(dbRequest);
        }

        public int executeInsert(DBRequest dbRequest) {
            return executeUpdateSql(dbRequest);
        }

        public int executeDelete(DBRequest dbRequest) {
            return executeUpdateSql(dbRequest);
        }
    }
}
