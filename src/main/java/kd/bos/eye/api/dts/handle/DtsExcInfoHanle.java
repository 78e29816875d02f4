/*
 * Serves a paged list of data-sync status exceptions, filtered by optional account, entity number
 * and time window taken from the query string. The parameters go to DtsStatusQuery, and each
 * returned row is rewritten in place so that type codes become display names and the timestamp
 * becomes text. The reply also carries the union of entity numbers configured in every DTS-enabled
 * account, gathered under a per-account request context. Success gives code 0; any exception,
 * including a non-numeric page or size, gives code -1 with the message.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.business.DtsBusinessTypeFactory;
import kd.bos.dts.enmu.DtsDestTypeEnum;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.log.DateUtil;
import kd.bos.dts.log.DtsStatusQuery;
import kd.bos.dts.log.query.PageInfo;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.EyeUriQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class DtsExcInfoHanle extends AbstractHttpHandler implements EyeExtendedHandlerHolder {
    private static final Log LOGGER = LogFactory.getLog(DtsExcInfoHanle.class);
    private static final DtsExcInfoHanle instance = new DtsExcInfoHanle();
    @Override
    public String[] getPaths() {
        return new String[]{"/eye/excInfo/","/eye/excInfo"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(2);
        try {
            Map<String, String> params = EyeUriQuery.toMap(exchange.getRequestURI().getQuery());
            // Page defaults to 1 and size to 100 when absent or empty. Any other non-numeric text
            // makes Integer.parseInt throw, which lands in the catch below.
            int page =  StringUtils.isEmpty(params.get("page"))?1:Integer.parseInt(params.get("page"));
            int size = StringUtils.isEmpty(params.get("size"))?100:Integer.parseInt(params.get("size"));
            String account = params.get("account");
            String number = params.get("number");
            String beginTimeStr = params.get("beginTime");
            String endTimeStr = params.get("endTime");
            Date beginTime = null;
            Date endTime = null;
            // The time filter applies only when both ends are given. With one end or neither, both
            // stay null and are passed to the query as null.
            if(StringUtils.isNotEmpty(beginTimeStr) && StringUtils.isNotEmpty(endTimeStr)) {
                beginTime = DateUtil.utcDateToDate(beginTimeStr);
                endTime = DateUtil.utcDateToDate(endTimeStr);
                // Begin and end receive the same 8-hour adjustment, after parsing and before the
                // query.
                beginTime = DateUtil.addHours(beginTime, 8);
                endTime = DateUtil.addHours(endTime, 8);
            }
            PageInfo<Map<String, String>> pageInfo = DtsStatusQuery.get().queryStatusExceptionList(account, number, null,
                    beginTime, endTime, page, size);
            // Rows are changed in place, so the serialised pageInfo carries the display values
            // rather than the stored codes.
            for(Map<String, String> mp : pageInfo.getList()) {
                mp.put("destination_type", DtsDestTypeEnum.from(mp.get("destination_type")).getValue());
                mp.put("businesstype", DtsBusinessTypeFactory.getName(mp.get("businesstype")));
                mp.put("dts_timestap", DateUtil.utcDateToString(mp.get("dts_timestap")));
            }
            response.put("code", 0);
            response.put("data", pageInfo);
            response.put("entityNumbers", queryEntityNumberSet());
        } catch (Exception e) {
            LOGGER.error("query dts exception info error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    private Set<String> queryEntityNumberSet() {
        Set<String> retSet = new HashSet<>(8);
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        accounts.forEach(account->{
            // Same per-account pattern as in DtsConfigHandel: start a thread life cycle, bind
            // account and tenant to a new request context, and skip DTS-disabled accounts by
            // returning from the lambda. The cycle is ended in finally on every path.
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if(!DtsAccountPower.isAccountDtsEnable()) {
                    return;
                }
                Set<String> entityNumberSet = DtsSnapConfigDao.instance.getEntityNumberSet();
                // Merged into one set, so an entity number configured in several accounts appears
                // only once.
                retSet.addAll(entityNumberSet);
            } finally {
                ThreadLifeCycleManager.end();
            }
        });
        return retSet;
    }
}
