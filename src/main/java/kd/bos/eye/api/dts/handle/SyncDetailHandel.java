/*
 * Serves an HTTP endpoint that returns DTS sync counts grouped by account, optionally narrowed to
 * one account and a time window taken from the query string, as JSON with code 0, or code -1 and
 * the error message.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dts.log.DateUtil;
import kd.bos.dts.log.DtsStatusQuery;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class SyncDetailHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {
    private final static Log LOGGER = LogFactory.getLog(SyncDetailHandel.class);

    private static final SyncDetailHandel instance = new SyncDetailHandel();

    public SyncDetailHandel() {
    }

    @Override
    public String[] getPaths() {
        return new String[]{"/eye/syncDetail/", "/eye/syncDetail"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(2);
        try {
            // Missing parameters come back as null, so an absent account or window is passed on to
            // the query as null.
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getQuery());
            String beginTimeStr = params.get("beginTime");
            String endTimeStr = params.get("endTime");
            String accountId = params.get("account");
            Date beginTime = null;
            Date endTime = null;
            // The window is applied only when both bounds are present. If either one is missing,
            // both stay null.
            if (StringUtils.isNotEmpty(beginTimeStr) && StringUtils.isNotEmpty(endTimeStr)) {
                beginTime = DateUtil.utcDateToDate(beginTimeStr);
                endTime = DateUtil.utcDateToDate(endTimeStr);
                // Both parsed bounds are moved forward by eight hours, so 10:00 becomes 18:00
                // before the query runs.
                beginTime = DateUtil.addHours(beginTime, 8);
                endTime = DateUtil.addHours(endTime, 8);
            }
            response.put("code", 0);
            List<Map<String, String>> maps = DtsStatusQuery.get().queryCountsGroupByAccount(accountId, beginTime, endTime);
            // Each row's timestamp is reformatted in place by DateUtil.utcDateToString before the
            // list is serialized.
            for (Map<String, String> mp : maps) {
                mp.put("timestamp", DateUtil.utcDateToString(mp.get("timestamp")));
            }
            response.put("data", maps);
        } catch (Exception e) {
            LOGGER.error("query dts sync detail error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        String json = JSONUtils.toString(response);
        writeJson(json, exchange);
    }
}
