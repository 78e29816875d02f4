// Stand-in for the service registry: the services are the JSON array in the setting
// mservice.services (ServiceInfo fields).
package kd.bos.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

public class ServiceInfoFactory {
    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        return JSON.parseArray(System.getProperty("mservice.services", "[]"), ServiceInfo.class);
    }
}
