/*
 * Answers master lookups for ElectorMaster by delegating to DtsService; getService ignores its
 * name argument and always returns one shared instance.
 */
package kd.bos.eye.api.dts.master;

import kd.bos.dts.service.DtsService;

public class MasterFindService {
    private static MasterFindService instance = new MasterFindService();

    public static MasterFindService getService(String servicename) {
        return instance;
    }

    public String getMasterByAppId(String appid) {
        return DtsService.getMasterByAppId(appid);
    }
}
