/*
 * Serves a monitoring endpoint that lists every data-sync destination configured across the
 * accounts of the current environment, each with a reachability status. The handler gathers the
 * list and writes JSON: code 0 with the data, or code -1 with the exception message. Gathering
 * walks the accounts one at a time under a fresh request context and skips accounts where DTS is
 * disabled. A destination is kept only the first time it is seen across all accounts, so a
 * destination shared by several accounts is checked once.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.check.address.DestinationChecker;
import kd.bos.dts.check.address.DestinationCheckerFactory;
import kd.bos.dts.init.AddressStatus;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.dts.vo.DtsConfigVO;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;

public class DtsConfigHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final Log LOGGER = LogFactory.getLog(DtsConfigHandel.class);
    /**
     * Single shared handler that getHandler hands out, so the registry receives this object rather
     * than a new one per call.
     */
    private static final DtsConfigHandel instance = new DtsConfigHandel();

    @Override
    public String[] getPaths() {
        return new String[]{"/goldeye/dtsConfig/","/goldeye/dtsConfig"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(2);
        try {
            List<DtsConfigVO> dtsConfigVOS = getDtsConfig();
            response.put("code", 0);
            response.put("data", dtsConfigVOS);
        } catch (Exception e) {
            LOGGER.error("query dts config error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
        }
        String str = JSONUtils.toString(response);
        writeJson(str, exchange);
    }

    private List<DtsConfigVO> getDtsConfig() {
        List<DtsConfigVO> dtsConfigVOS = new ArrayList<>(32);
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        // Shared across all accounts, so an address returned by two accounts yields one entry,
        // judged by AddressStatus equality.
        Set<AddressStatus> allSet = new HashSet<>(10);
        accounts.forEach(account -> {
            // Each account gets its own thread life cycle and a request context bound to its
            // account and tenant, which the DTS calls below run under. The finally block ends the
            // cycle even on the early return.
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if(!DtsAccountPower.isAccountDtsEnable()) {
                    // Returning from the lambda skips only this account, and the loop moves on to
                    // the next.
                    return;
                }
                List<AddressStatus> ls = DtsSnapConfigDao.instance.getDestinationInfo();
                ls.forEach(address->{
                    if(allSet.add(address)) {
                        addConfig(dtsConfigVOS, address);
                    }
                });
            } finally {
                ThreadLifeCycleManager.end();
            }
        });
        return dtsConfigVOS;
    }

    private void addConfig(List<DtsConfigVO> dtsConfigVOS, AddressStatus address) {
        String destype = address.getDestinationtype();
        String region = address.getRegion();
        DtsConfigVO dtsConfigVO = new DtsConfigVO();
        dtsConfigVO.setDestype(destype);
        // Errors from building or running the checker are caught here, so one bad destination is
        // reported with status 0 and the message instead of failing the whole list.
        try {
            DestinationChecker checker = DestinationCheckerFactory.getChecker(destype, region);
            dtsConfigVO.setAddress(checker.getAddrString());
            if(checker.isAvailable()){
                dtsConfigVO.setStatus(1);
            }else{
                dtsConfigVO.setStatus(0);
                dtsConfigVO.setErrormsg(checker.getLastCheckInfo());
            }
        } catch (Exception e) {
            LOGGER.error("check dts config error: ", e);
            dtsConfigVO.setStatus(0);
            dtsConfigVO.setErrormsg(e.getMessage());
        }
        dtsConfigVOS.add(dtsConfigVO);
    }

    private static <T> Predicate<T> distinctByKey(Function<? super T, ?>
            keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
