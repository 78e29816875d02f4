/*
 * Looks up the DTS master instance ID for an application. It first makes sure the request context
 * carries a trace ID, then resolves the service app ID. It remotely invokes
 * MasterFindService.getMasterByAppId through the DispatchService found for that app. Any failure
 * is logged and yields null instead of an exception.
 */
package kd.bos.eye.api.dts.master;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.trace.util.TraceIdUtil;

public class ElectorMaster {
    private static final Log LOGGER = LogFactory.getLog(ElectorMaster.class);

    /**
     * 根据应用ID查询master.
     * @param appid 应用ID
     * @return master's instance ID.
     */
    public static String getMasterByAppId(String appid) {
        RequestContext rc = RequestContext.getOrCreate();
        if (rc.getTraceId() == null){
            rc.setTraceId(TraceIdUtil.createTraceIdString());
        }
        // The resolved app ID serves both as the lookup target and as the argument sent to the
        // remote method, so the original value passed in is not forwarded.
        appid = ServiceLookup.getServiceAppId(appid);
        DispatchService service = ServiceLookup.lookup(DispatchService.class, appid);
        try {
            String instanceId = (String) service.invoke("kd.bos.eye.api.dts.master.MasterFindService",
                "MasterFindService", "getMasterByAppId", new Object[]{appid});
            LOGGER.info("ElectorMaster getMasterByAppId appid: " + appid + ",instanceId:" + instanceId);
            return instanceId;
        } catch (Exception e) {
            LOGGER.error("ElectorMaster getMasterByAppId error: ", e);
        }
        return null;

    }
}
