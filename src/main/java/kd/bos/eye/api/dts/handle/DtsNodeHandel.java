/*
 * Serves an HTTP endpoint that reports the cluster's DTS state as JSON: the global DTS flags, the
 * accounts with DTS enabled, and the monitored server nodes. Each node is marked as the elected
 * master for one or more DTS app ids, or not. Node records are read from ZooKeeper under the
 * monitor root path, and masters come from ElectorMaster per app id. getDtsAppList joins the two
 * and filters nodes according to the app-split and business-run flags. An error while listing
 * nodes becomes code -1 with its message, and every request is written to the operation log.
 */
package kd.bos.eye.api.dts.handle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bundle.BosRes;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.dts.service.DtsService;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.appinfo.EyeNodeInfo;
import kd.bos.eye.api.dts.master.ElectorMaster;
import kd.bos.eye.api.dts.vo.DtsAccountVO;
import kd.bos.eye.api.dts.vo.DtsAllInfoVO;
import kd.bos.eye.api.dts.vo.DtsAppVO;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

public class DtsNodeHandel extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    private static final OpLogger opLogger = OpLogManager.getLogger();
    private final Charset charset = Charset.forName("UTF-8");
    private final static Log LOGGER = LogFactory.getLog(DtsNodeHandel.class);

    /**
     * One shared handler serves every request on both paths through getHandler, so handle0 keeps
     * per-request data in locals only.
     */
    private static final DtsNodeHandel instance = new DtsNodeHandel();

    @Override
    public String[] getPaths() {
        return new String[]{"/eye/dtsNode/", "/eye/dtsNode"};
    }

    @Override
    public HttpHandler getHandler() {
        return instance;
    }

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new HashMap<>(3);
        DtsAllInfoVO allInfoVO = new DtsAllInfoVO();
        allInfoVO.setIsEnable(DtsUtils.dtsEnable());
        allInfoVO.setDtsRunAppid(DtsService.DTS_RUNNING_APPID);
        allInfoVO.setBizRunEnable(DtsUtils.dtsBizRunEnable());
        // Accounts are collected before the try block, so an exception here is not turned into
        // code -1 by the catch below.
        allInfoVO.setDtsAccountVOS(getEnableAccounts());
        response.put("code", 0);
        try {
            // getSortedNodeInfos wraps any ZooKeeper failure in a RuntimeException, which the
            // catch below turns into code -1 plus the message.
            allInfoVO.setDtsAppVOS(getDtsAppList(allInfoVO.getDtsRunAppid()));
            response.put("data", allInfoVO);
            opLogger.opLog(exchange, OpType.OPEN, "DTS", BosRes.get("bos-eye-api-enterprise" ,"DtxNodeHandel_0","打开DTS页面"));
        } catch (Exception e) {
            LOGGER.error("query dts node error: ", e);
            response.put("code", -1);
            response.put("errorMsg", e.getMessage());
            opLogger.opLog(exchange, OpType.OPEN, "DTS", BosRes.get("bos-eye-api-enterprise" ,"DtxNodeHandel_1","打开DTS页面异常") + e.getMessage());
        }
        String json = JSONUtils.toString(response);
        writeJson(json, exchange);
    }

    /**
     * Builds one entry per shown node and marks the nodes whose instance id holds a master
     * election, with the app ids it leads. appId is only used for filtering when apps are split
     * and business run is off.
     */
    private List<DtsAppVO> getDtsAppList(String appId) {
        ArrayList<DtsAppVO> dtsAppVOList = new ArrayList<>(4);
        Map<String, Set<String>> masterAppidsMap = getMasters();
        Set<String> masterIds = new HashSet<String>(3);
        Set<String> appIds = new HashSet<String>(3);
        // Flattens the master map into the master instance ids and the union of all app ids they
        // lead.
        for (Map.Entry<String, Set<String>> entry : masterAppidsMap.entrySet()) {
            masterIds.add(entry.getKey());
            appIds.addAll(entry.getValue());
        }
        List<EyeNodeInfo> serverNodes = getSortedNodeInfos();
        // Keeps only the nodes that host the DTS running app, e.g. a node with appIds [fi,
        // dts-app] survives when appId is dts-app.
        if (Instance.isAppSplit() && !DtsUtils.dtsBizRunEnable()) {
            serverNodes = serverNodes.stream().filter(node -> ArrayUtils.contains(node.getAppIds(), appId)).collect(Collectors.toList());
        }
        // Keeps nodes that host at least one led app id. The running app appears in that set only
        // as the label "dts", so a node matches it only if it lists "dts" itself.
        if(DtsUtils.dtsBizRunEnable()) {
            serverNodes = serverNodes.stream().filter(node -> containsOneof(node.getAppIds(), appIds)).collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(serverNodes)) {
            return dtsAppVOList;
        }
        for (EyeNodeInfo nodeInfo : serverNodes) {
            DtsAppVO dtsAppVO = new DtsAppVO();
            dtsAppVO.setAppIds(nodeInfo.getAppIds());
            dtsAppVO.setHostIp(nodeInfo.getHostIp());
            dtsAppVO.setPort(nodeInfo.getMonitorPort());
            dtsAppVO.setInstanceId(nodeInfo.getInstanceId());
            if (masterIds.contains(nodeInfo.getInstanceId())) {
                dtsAppVO.setIsMaster(1);
                Set<String> appids = masterAppidsMap.get(nodeInfo.getInstanceId());
                // Joins the led app ids in HashSet order, so a master of the running app and fi
                // shows "dts,fi" or "fi,dts".
                dtsAppVO.setDtsRunAppids(joinArray(appids.toArray(new String[appids.size()]), ","));
            } else {
                dtsAppVO.setIsMaster(0);
            }
            dtsAppVO.setStartTime(nodeInfo.getStartTime());
            dtsAppVOList.add(dtsAppVO);
        }
        // The sort puts masters (1) before others (0). It is stable, so nodes of equal rank keep
        // the order ZooKeeper returned.
        Collections.sort(dtsAppVOList, Comparator.comparing(DtsAppVO::getIsMaster).reversed());
        return dtsAppVOList;
    }

    /**
     * Maps each elected master instance id to the app ids it leads. Only the running app is
     * included unless business run is enabled, in which case every app id with a queue definition
     * is added too.
     */
    private Map<String, Set<String>> getMasters() {
        Set<String> dtsAppids = new HashSet<String>(2);
        if (DtsUtils.dtsBizRunEnable()) {
            dtsAppids = DtsMQueueDefManager.getDtsAppids();
            dtsAppids.add(DtsService.DTS_RUNNING_APPID);
        } else {
            dtsAppids.add(DtsService.DTS_RUNNING_APPID);
        }
        Map<String, Set<String>> masterAppidsMap = new HashMap<>(3);
        for (String appid : dtsAppids) {
            // A null instance id means no master is elected for that app, so the app is left out
            // of the map.
            String instanceId = ElectorMaster.getMasterByAppId(appid);
            if (instanceId == null) {
                continue;
            }
            Set<String> appids = masterAppidsMap.get(instanceId);
            if (appids == null) {
                appids = new HashSet<>(2);
                masterAppidsMap.put(instanceId, appids);
            }
            // The running app id is stored under the fixed label "dts" rather than its own id, and
            // the match ignores case.
            if (appid.equalsIgnoreCase(DtsService.DTS_RUNNING_APPID)) {
                appids.add("dts");
            } else {
                appids.add(appid);
            }
        }
        return masterAppidsMap;
    }

    /**
     * Concatenates with the delimiter only between elements, so ["a","b"] gives "a,b" and an empty
     * array gives "".
     */
    private static String joinArray(String[] array, String delim) {
        StringBuilder sb = new StringBuilder();
        int n = array.length;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Returns true on the first set member found in the array, and false for an empty set or a
     * null-free miss.
     */
    private static boolean containsOneof(Object[] array, Set<String> objectToFindArray) {
        for (Object objectToFind : objectToFindArray) {
            if (ArrayUtils.indexOf(array, objectToFind) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * The ZooKeeper root resolved from the configUrl property, followed by the cluster name and
     * the monitor nodes suffix.
     */
    public static String getRootPath() {
        String hosts = System.getProperty("configUrl");
        return ZKFactory.getZkRootPath(hosts) + Instance.getClusterName() + "/runtime/monitor/nodes";
    }

    /**
     * Each child node's data is decoded as UTF-8 JSON into an EyeNodeInfo. Any failure aborts the
     * whole listing rather than skipping that node.
     */
    private List<EyeNodeInfo> getSortedNodeInfos() {
        ArrayList<EyeNodeInfo> list = new ArrayList<EyeNodeInfo>();
        try {
            String hosts = System.getProperty("configUrl");
            CuratorFramework client = ZKFactory.getZKClient(hosts);
            String path = getRootPath();
            List<String> child = client.getChildren().forPath(path);
            for (String hk : child) {
                String json = new String(client.getData().forPath(path + "/" + hk), charset);
                EyeNodeInfo nodeInfo = JSONUtils.cast(json, EyeNodeInfo.class, true);
                list.add(nodeInfo);
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException("Get monitor node error", e);
        }
    }

    private List<DtsAccountVO> getEnableAccounts() {
        List<DtsAccountVO> dtsAccountDTOS = new ArrayList<>();
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        accounts.forEach(account -> {
            // DtsAccountPower.isAccountDtsEnable is called without arguments, so each account gets
            // its own thread lifecycle and RequestContext first, with its account and tenant ids
            // set. The finally block ends the lifecycle even if the check throws.
            ThreadLifeCycleManager.start();
            RequestContext context = RequestContext.create();
            context.setAccountId(account.getAccountId());
            context.setTenantId(account.getTenantId());
            try {
                if (DtsAccountPower.isAccountDtsEnable()) {
                    DtsAccountVO dtsAccountDTO = new DtsAccountVO();
                    dtsAccountDTO.setAccountId(account.getAccountId());
                    dtsAccountDTO.setAccountName(account.getAccountName());
                    dtsAccountDTO.setTenantId(account.getTenantId());
                    dtsAccountDTOS.add(dtsAccountDTO);
                }
            } finally {
                ThreadLifeCycleManager.end();
            }
        });
        return dtsAccountDTOS;
    }

}
