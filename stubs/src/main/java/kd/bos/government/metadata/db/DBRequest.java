// Stand-in for the metadata service's database request: one SQL statement with its parameters.
package kd.bos.government.metadata.db;

import java.util.List;

public class DBRequest {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setQueryRequest(QueryRequest request) {
        this.request = request;
    }

    public void setUpdateRequest(UpdateRequest request) {
        this.request = request;
    }

    public void setInsertRequest(InsertRequest request) {
        this.request = request;
    }

    public void setDeleteRequest(DeleteRequest request) {
        this.request = request;
    }

    public static class Request {
        private final String sql;
        private final List<?> params;

        Request(String sql, List<?> params) {
            this.sql = sql;
            this.params = params;
        }

        public String getSql() {
            return sql;
        }

        public List<?> getParams() {
            return params;
        }
    }

    public static class QueryRequest extends Request {
        public QueryRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class UpdateRequest extends Request {
        public UpdateRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class InsertRequest extends Request {
        public InsertRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }

    public static class DeleteRequest extends Request {
        public DeleteRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }
}
