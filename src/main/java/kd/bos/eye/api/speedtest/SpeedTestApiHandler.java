/*
 * Serves the component check on /eye/speedtest. A web node that does not also host microservices
 * first forwards the request to a bos instance (in a split deployment) or else to a mservice
 * instance, and returns that instance's JSON unchanged. When no target is found or the forward
 * fails, it runs every registered tester locally through SpeedTestExecuter and returns code 0,
 * data and msg "success". Both paths write an operation-log entry before responding.
 */
package kd.bos.eye.api.speedtest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.proxy.EyeProxyHandler;
import kd.bos.eye.util.EyeHttpClients;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.WebPortUtil;
import kd.bos.util.resource.Resources;

public class SpeedTestApiHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

	private static final OpLogger opLogger = OpLogManager.getLogger();
	private static final String PROXY_PROTOCOL = "http://";
	private static final String SPEED_TEST = "/monitor/eye/speedtest";
	private static final Log log = LogFactory.getLog(SpeedTestApiHandler.class);

	@Override
	public String[] getPaths() {
		// Both forms are registered so a request with or without a trailing slash reaches the same
		// handler.
		return new String[] { "/eye/speedtest/", "/eye/speedtest" };
	}

	/**
	 * getHandler always hands back this one shared instance.
	 */
	private static final SpeedTestApiHandler instance = new SpeedTestApiHandler();

	@Override
	public HttpHandler getHandler() {
		return instance;
	}

	@Override
	public boolean isApiClose() {
		return true;
	}

	@Override
	protected void handle0(HttpExchange exchange) throws IOException {
        // 如果是webnode根据web实例信息/或者mservice组件信息路由到bos/或者mservice去执行组件检测
        JSONObject jsonObject = requestForwardingToBos();
        // 拿不到url或者请求异常进行兼容
        if (jsonObject != null) {
            // The forwarded body is written as received, without re-wrapping it in the local
            // response shape.
            opLogger.opLog(exchange, OpType.EXECUTE,
                    Resources.getString("组件检测", "SpeedTestApiHandler_0", "bos-eye-api-enterprise"),
                    Resources.getString("执行了组件检测", "SpeedTestApiHandler_1", "bos-eye-api-enterprise"));
            writeJson(JSONUtils.toString(jsonObject), exchange);
            return;
        }
		// Local fallback; blocks for up to the executor's six-second wait.
		List<TestResultInfo> rs = SpeedTestExecuter.test();
		List<SpeedTestResult> resultList = new ArrayList<>();
		rs.forEach(v -> {
			SpeedTestResult speedTestResult = new SpeedTestResult();
			// Subject is the tester's name, e.g. "Redis" or "Zookeeper".
			speedTestResult.setSubject(v.getName());
			speedTestResult.setUrl(v.getUrl());
			speedTestResult.setStatus(v.getStatus());
			// Tests that failed or did not finish in time keep timestamp -1 and are shown as "-";
			// otherwise 42 becomes "42ms".
			String timeStamp = v.getTimestap() >= 0 ? v.getTimestap() + "ms" : "-";
			speedTestResult.setElapsedTime(timeStamp);
			speedTestResult.setDesc(v.getDes());
			speedTestResult.setStatusDesc(v.getStatusDes());
			resultList.add(speedTestResult);
		});

		// Code 0 and msg "success" are set even when individual tests failed; per-test failures
		// show only in status and desc.
		Map response = new HashMap<>();
		response.put("code", 0);
		response.put("data", resultList);
		response.put("msg", "success");
		String responseJson = JSONUtils.toString(response);
		opLogger.opLog(exchange, OpType.EXECUTE,
				Resources.getString("组件检测", "SpeedTestApiHandler_0", "bos-eye-api-enterprise"),
				Resources.getString("执行了组件检测", "SpeedTestApiHandler_1", "bos-eye-api-enterprise"));
		writeJson(responseJson, exchange);
	}

    /**
     * 将组件检测请求转发到目标实例
     *
     * @return 目标实例返回的结果，无目标或请求异常时为null
     */
    private JSONObject requestForwardingToBos() {
        try {
            // An empty or null url means there is no forwarding target.
            String url = getRequestUrl();
            //没有拿到url的直接走兜底
            if (!StringUtils.isNotEmpty(url)) {
                return null;
            }
            Map<String, String> proxyHeader = getProxyHeaderMap();
            // The extra header marks the request as proxied, and 5000 and 60000 are passed as the
            // client's timeouts; a failed request or unparsable body lands in the catch and
            // returns null.
            return JSON.parseObject(EyeHttpClients.get(url, proxyHeader, 5000, 60000));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取组件检测转发的目标地址
     *
     * @return 目标地址，无需转发时为空串
     */
    public String getRequestUrl() {
        //应用拆分部署
        if (Instance.isAppSplit()) {
            // bos+mservice分离部署，获取bos实例
            if (WebPortUtil.isWebNode() && !Instance.isWebMserviceInOne()) {
                // 获取服务信息
                List<ServiceInfo> serviceInfoList = ServiceInfoFactory.get().getServiceList();
                // The first listed service whose appIds include "bos" wins, and its host monitor
                // port builds the target URL.
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    String[] appIds = serviceInfo.getAppIds();
                    for (String appId : appIds) {
                        if ("bos".equals(appId)) {
                            log.info("组件检测-web节点跳转到的bos实例为： {},ip为： {}",serviceInfo.getInstanceId(),serviceInfo.getIp());
                            return getSpeedTestUrl(serviceInfo.getIp(), serviceInfo.getHostMonitorPort());
                        }
                    }
                }
            }
        } else {
            // web与mservice分离部署，获取mservice实例
            if (WebPortUtil.isWebNode() && !Instance.isWebMserviceInOne()) {
                List<ServiceInfo> serviceInfoList = ServiceInfoFactory.get().getServiceList();
                // The first service whose configured app name contains "mservice" is chosen.
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    String configAppName = serviceInfo.getConfigAppName();
                    if (configAppName.contains("mservice")) {
                        log.info("组件检测-web节点跳转到的mservice实例为： {},ip为： {}" ,serviceInfo.getInstanceId(), serviceInfo.getIp());
                        return getSpeedTestUrl(serviceInfo.getIp(), serviceInfo.getHostMonitorPort());
                    }
                }
            }
        }
        // Reached on non-web nodes, on nodes hosting web and mservice together, or when no
        // matching service exists.
        return "";
    }

	private String getSpeedTestUrl(String ip, String port) {
        return PROXY_PROTOCOL + ip + ":"
                + port + SPEED_TEST;
    }

    private Map getProxyHeaderMap() {
        Map<String, String> proxyHeader = new HashMap<>(1);
        // 区分是代理请求
        proxyHeader.put(EyeProxyHandler.PROXY_HEADER_KEY, EyeProxyHandler.PROXY_HEADER_VALUE);
        return proxyHeader;
    }

    /**
     * One entry of the response's data list, filled from a TestResultInfo, with elapsedTime
     * already formatted as text.
     */
    private static class SpeedTestResult {
		private String subject;
		private String url;
		private String elapsedTime;
		private String desc;
		private int status;
		private String statusDesc;

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getElapsedTime() {
			return elapsedTime;
		}

		public void setElapsedTime(String elapsedTime) {
			this.elapsedTime = elapsedTime;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getStatusDesc() {
			return statusDesc;
		}

		public void setStatusDesc(String statusDesc) {
			this.statusDesc = statusDesc;
		}
	}

}
