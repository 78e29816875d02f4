/*
 * Serves POST requests that chart per-tenant CPU usage and memory bytes from stored cage metrics.
 * Each request gets one of three replies: filter options, a full time series for a range, or one
 * new point for auto-refresh. handle0 parses the JSON body and routes it. The filter and
 * next-point branches write their own reply and return. The series branch builds descending time
 * buckets, queries metrics sorted by time, and averages each bucket per tenant before writing
 * legend, x labels and y series. Bucket averaging consumes the metric list from its tail, so
 * buckets must be visited newest first.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.cage.commons.CageException;
import kd.bos.cage.commons.QueryDataLargeException;
import kd.bos.cage.container.ContainerType;
import kd.bos.cage.metrics.CageMetric;
import kd.bos.cage.metrics.CageMetricDaoFactory;
import kd.bos.cage.metrics.FatMetric;
import kd.bos.cage.metrics.ICageMetricDao;
import kd.bos.cage.metrics.MetricItem;
import kd.bos.cage.metrics.MetricsTenantCondition;
import kd.bos.cage.tenant.ICageTenantService;
import kd.bos.cage.tenant.impl.CageTenantService;
import kd.bos.eye.api.EyeExtendedHandlerHolder;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class TenantMonitorHandler extends AbstractHttpHandler implements EyeExtendedHandlerHolder {

    /**
     * The pattern quotes T and Z as literals, so the zone comes only from setTimeZone. Every user
     * sets it to GMT+0 first, making these strings UTC instants; the field is shared by all calls
     * on the singleton.
     */
    private final SimpleDateFormat DATE_FORMAT_ES = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final String QUERY_TENANTS = "queryTenants";

    private static final String TENANTS = "tenants";
    private static final String QUERY_AUTOQUERY = "autoQuery";

    private static final String HOSTS = "hosts";
    private static final String APPS = "apps";
    private static final String QUERY_PARA_LAST_TIME = "lastTime";
    private static final String QUERY_PARA_INTERVAL = "interval";
    private static final String QUERY_PARA_AUTO_QUERY_TIMES = "autoQueryTimes";

    private static final String QUERY_PARA_TENANT_LIST = "tenantList";
    private static final String QUERY_PARA_LAST_XAXIS_TIME = "lastXAxisTime";
    /**
     * Zone for the Calendars built below. Those Calendars only shift an instant by minutes or
     * seconds, so this zone does not change the resulting times.
     */
    private static final String TIME_ZONE_GMT_SUB = "GMT-8:00";
    private static final String QUERY_RESPONSE_KEY_TIME = "time";
    private static final String METRICS_LEGEND = "legend";
    private static final String METRICS_XDATA = "xData";
    private static final String METRICS_AVGYDATA = "avgYData";
    private static final String RESPONSE_MSG = "msg";
    private static final String RESPONSE_OK = "ok";
    private static final String RESPONSE_ERROR = "error";
    private static final String RESPONSE_DATA_LARGE = "dataLarge";
    private static final String RESPONSE_DATA_TENANT_ID = "tenantId";
    private static final String RESPONSE_DATA_USAGE = "usage";
    private static final String RESPONSE_DATA_BYTES = "bytes";

    private static Log log = LogFactory.getLog(TenantMonitorHandler.class);

    public static TenantMonitorHandler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class SingletonHolder {
        private final static TenantMonitorHandler instance = new TenantMonitorHandler();
    }

    @Override
    public String[] getPaths() {
        // Both spellings are returned so requests to either form of the path reach this handler.
        return new String[]{"/eye/cage/metrics", "/eye/cage/metrics/"};
    }

    @Override
    public HttpHandler getHandler() {
        // Returns the shared singleton rather than a new object, so registration always uses the
        // one instance.
        return getInstance();
    }

    /**
     * Replies are written in one of two places: by the filter or next-point helper, which then
     * returns, or by the write at the end of this method. In the second case the outcome is
     * carried in data.msg as ok, dataLarge, a Cage exception message, or error.
     */
    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

        //1,获取提交参数
        JSONObject retData = new JSONObject();
        // msg on the outer response becomes error only in the data-large and Cage exception
        // catches; the generic catch leaves it unset.
        ApiResponse<Object> apiResponse = new ApiResponse<>();
        // Filled newest first with HH:mm:ss labels by generateTimeSeriesDesc and reversed before
        // output. In the range branch without a time array it stays empty.
        List<String> calendarStrList = new ArrayList<>(100);
        try {
            Map<String, Object> params = ExchangeVueUtils.parseJsonFromPost(exchange, Map.class);
            // A missing flag unboxes null, throws NullPointerException and lands in the generic
            // catch, which answers msg error.
            boolean queryTenants = (boolean) params.get(QUERY_TENANTS);
            //2，判断是否为查询过滤条件
            if (queryTenants) {
                // Passes response code 0. That method writes the reply itself, so returning here
                // avoids a second write.
                queryFilterCondition(retData, 0, apiResponse, exchange);
                return;
            }
            //3，不为查询过滤条件，根据表单提交条件查询监控指标
            ArrayList<String> queryTenantList = (ArrayList<String>) params.get(QUERY_PARA_TENANT_LIST);
            // An empty tenant list is reported through the CageException catch as msg tenant is
            // empty.
            if (queryTenantList.isEmpty()) {
                throw new CageException("tenant is empty");
            }
            ArrayList<String> queryFilterAppList = (ArrayList<String>) params.get(APPS);
            ArrayList<String> queryFilterIPList = (ArrayList<String>) params.get(HOSTS);
            boolean autoQuery = (boolean) params.get(QUERY_AUTOQUERY);
            ArrayList<String> times = new ArrayList<>(50);
            JSONArray tenantLegend = buildTenantLegend(queryTenantList);
            List<Calendar> calendarList = new ArrayList<>(50);
            List<FatMetric> fatMetricsList = new ArrayList<FatMetric>(100);
            //4,构造查询条件
            if (autoQuery) {
                //4.1,构造初始化时的时间序列及器在ES的查询条件
                int lastTime = Integer.parseInt(params.get(QUERY_PARA_LAST_TIME).toString());
                // lastTime is counted in minutes and interval in seconds, matching how
                // buildTimeSeriesForAutoRefresh applies them.
                int interval = Integer.parseInt(params.get(QUERY_PARA_INTERVAL).toString());
                int queryTimes = Integer.parseInt(params.get(QUERY_PARA_AUTO_QUERY_TIMES).toString());
                // Only the first auto query (autoQueryTimes 1) loads the whole window. Later ticks
                // fetch just the next interval after lastXAxisTime.
                if (queryTimes != 1) {
                    queryNextTimeData(params, tenantLegend, retData, queryFilterIPList, queryFilterAppList, apiResponse, exchange);
                    return;
                }
                calendarList = buildTimeSeriesForAutoRefresh(interval, lastTime, calendarStrList);
                fatMetricsList = queryForAutoRefresh(lastTime, queryFilterIPList, queryFilterAppList);
            } else {
                calendarList = new ArrayList<>();
                fatMetricsList = new ArrayList<>();
                //4.2，构建查询选定时间段的时间序列及器在ES的查询条件
                if (params.get(QUERY_RESPONSE_KEY_TIME) != null) {
                    // Expected as two UTC strings in the DATE_FORMAT_ES pattern, start then end.
                    // Both the metrics query and the bucket series parse them.
                    times = (ArrayList<String>) params.get(QUERY_RESPONSE_KEY_TIME);
                    String startStr = times.get(0);
                    String endStr = times.get(1);
                    fatMetricsList = queryForTimePhase(startStr, endStr, queryFilterIPList, queryFilterAppList);
                    calendarList = buildTimeSeriesForTimePhase(startStr, endStr, calendarStrList);
                }
            }

            //5,构建图形展示所需的数据结构
            JSONArray tenantsAvgYSeries = buildAllTenantYSeries(calendarList, fatMetricsList, tenantLegend.toJavaList(String.class));
            // Legend, labels and y series share one order: the legend keeps the request's tenant
            // order, and labels and series both run oldest to newest.
            retData.put(METRICS_LEGEND, tenantLegend);
            Collections.reverse(calendarStrList);
            retData.put(METRICS_XDATA, calendarStrList);
            retData.put(METRICS_AVGYDATA, tenantsAvgYSeries);
            retData.put(RESPONSE_MSG, RESPONSE_OK);
        } catch (QueryDataLargeException dataTooLargeException) {
            apiResponse.setMsg(RESPONSE_ERROR);
            retData.put(RESPONSE_MSG, RESPONSE_DATA_LARGE);
        } catch (CageException cageException) {
            apiResponse.setMsg(RESPONSE_ERROR);
            retData.put(RESPONSE_MSG, cageException.getMessage());
        } catch (Exception e) {
            log.error("cage query error!", e.getMessage());
            retData.put(RESPONSE_MSG, RESPONSE_ERROR);
        }

        apiResponse.setData(retData);
        // Code stays 0 even on failure, so clients must read data.msg to tell success from error.
        apiResponse.setCode(0);
        writeJson(JSONUtils.toString(apiResponse), exchange);
    }

    /**
     * Answers with all tenant ids plus the distinct app names and host IPs of the registered
     * services, in first-seen order; the List.contains checks drop duplicates. A write IOException
     * is only logged, so the caller sees no failure.
     */
    private void queryFilterCondition(JSONObject retData, int responseCode, ApiResponse<Object> apiResponse, HttpExchange exchange) {
        ICageTenantService service = CageTenantService.getInstance();
        retData.put(TENANTS, service.listAllTenantID());
        List<ServiceInfo> serviceList = ServiceInfoFactory.get().getServiceList();
        List<String> appList = new ArrayList<>(20);
        List<String> hostIpList = new ArrayList<>(20);
        serviceList.forEach(serviceInfo -> {
            if (!appList.contains(serviceInfo.getAppName())) {
                appList.add(serviceInfo.getAppName());
            }
            if (!hostIpList.contains(serviceInfo.getHostIp())) {
                hostIpList.add(serviceInfo.getHostIp());
            }
        });
        retData.put(APPS, appList);
        retData.put(HOSTS, hostIpList);
        apiResponse.setData(retData);
        apiResponse.setCode(responseCode);
        try {
            writeJson(JSONUtils.toString(apiResponse), exchange);
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Computes one chart point for the window after lastXAxisTime up to lastXAxisTime plus
     * interval seconds. lastXAxisTime is an HH:mm:ss label joined to today's date in the JVM
     * default zone, then formatted as UTC for the query. Example: label 10:00:00 and interval 30
     * average the records after 10:00:00 up to 10:00:30, and return time 10:00:30 with one cpu and
     * one mem value per legend tenant.
     */
    private void queryNextTimeData(Map<String, Object> params, JSONArray tenantLegend, JSONObject retData,
                                   List<String> filterIPList, List<String> filterAppList, ApiResponse<Object> apiResponse, HttpExchange exchange) throws ParseException {
        String lastXAxisTime = params.get(QUERY_PARA_LAST_XAXIS_TIME).toString();
        int interval = Integer.parseInt(params.get(QUERY_PARA_INTERVAL).toString());
        JSONArray tenantTimeArrayCPU = new JSONArray();
        JSONArray tenantTimeArrayMem = new JSONArray();

        //1,构造查询指标数据的时间段
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(new Date());
        StringBuilder dataTimeStrBuf = new StringBuilder(dateStr).append(" ").append(lastXAxisTime);
        Date start = dateTimeFormat.parse(dataTimeStrBuf.toString());
        Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_GMT_SUB));
        startCalendar.setTime(start);
        DATE_FORMAT_ES.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String startDateTimeStr = DATE_FORMAT_ES.format(startCalendar.getTime());
        Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_GMT_SUB));
        endCalendar.setTime(start);//设置起时间
        endCalendar.add(Calendar.SECOND, interval);//增加interval秒
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The new point's label uses the default zone, as the initial labels from
        // generateTimeSeriesDesc do, so it continues the same x axis.
        String endTimeStr = sdf.format(endCalendar.getTime());
        String endDateTimeStr = DATE_FORMAT_ES.format(endCalendar.getTime());

        //2，查询数据平均值
        List<FatMetric> metrics = queryForTimePhase(startDateTimeStr, endDateTimeStr, filterIPList, filterAppList);
        Map<String, Double> tenantCpuTotal = new HashMap<>();
        Map<String, Long> tenantMemTotal = new HashMap<>();
        for (FatMetric fatMetric : metrics) {
            addToTotal(tenantCpuTotal, tenantMemTotal, fatMetric, tenantLegend.toJavaList(String.class));
        }
        //2.1，如果当前时间段内查询记录数大于1，求取平均数
        List<String> tenantList = tenantLegend.toJavaList(String.class);
        // Seeds every legend tenant with 0 and then sums and averages only the records inside the
        // window, so each legend tenant has a key in both maps below.
        buildYSeriesAvgTimePhase(tenantList, startCalendar, endCalendar, metrics, tenantCpuTotal, tenantMemTotal);
        for (String tenantId : tenantLegend.toJavaList(String.class)) {
            // Always true for legend tenants after that seeding, so both arrays get one entry per
            // tenant, aligned with the legend.
            if (tenantCpuTotal.containsKey(tenantId)) {
                tenantTimeArrayCPU.add(tenantCpuTotal.get(tenantId));
            }
            if (tenantMemTotal.containsKey(tenantId)) {
                tenantTimeArrayMem.add(tenantMemTotal.get(tenantId));
            }
        }
        //3,前台渲染所需的数据
        retData.put(QUERY_RESPONSE_KEY_TIME, endTimeStr);
        // Keys are the ContainerType names, the same ones the full-series objects use.
        retData.put(ContainerType.cpu.toString(), tenantTimeArrayCPU);
        retData.put(ContainerType.mem.toString(), tenantTimeArrayMem);
        apiResponse.setData(retData);
        apiResponse.setCode(0);
        try {
            writeJson(JSONUtils.toString(apiResponse), exchange);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Turns the descending calendar list into one bucket per adjacent pair, from calendar[i+1]
     * exclusive to calendar[i] inclusive. Buckets are visited newest first, as
     * buildYSeriesAvgTimePhase requires, and the per-bucket maps are then pivoted into per-tenant
     * series. The calendar list has one entry more than the labels, so this yields one value per x
     * label; an empty calendar list gives every tenant empty series.
     */
    private JSONArray buildAllTenantYSeries(List<Calendar> calendarList, List<FatMetric> fatMetrics, List<String> tenantIds) {
        //1，构造时间序列内所有租户使用指标数据的存储节点
        JSONArray ySeries = new JSONArray();
        // Index j in these lists is bucket j, newest first.
        List<Map<String, Double>> cpuSet = new ArrayList<>(20);
        List<Map<String, Long>> memSet = new ArrayList<>(20);
        //2，遍历时间序列
        for (int i = 0; i < calendarList.size() - 1; i++) {
            // Index i holds the later instant, so lastCalendar is the bucket end and preCalendar
            // its start.
            Calendar lastCalendar = calendarList.get(i);
            Calendar preCalendar = calendarList.get(i + 1);
            Map<String, Double> tenantCpuTotal = new HashMap<>(20);
            Map<String, Long> tenantMemTotal = new HashMap<>(20);
            //2.1，获取每个epoch周期内所有租户的指标数据
            buildYSeriesAvgTimePhase(tenantIds, preCalendar, lastCalendar, fatMetrics, tenantCpuTotal, tenantMemTotal);
            cpuSet.add(tenantCpuTotal);
            memSet.add(tenantMemTotal);
        }
        //3，遍历所有租户，构建各使用率所需的数据结构
        tenantIds.forEach(tenantId -> {
            List<Double> cpuSeries = new ArrayList<>(20);
            List<Long> memSeries = new ArrayList<>(20);
            //3.1，遍历时间序列上的指标集合
            for (int j = 0; j < cpuSet.size(); j++) {
                // Never null: buildYSeriesAvgTimePhase seeds every tenant in tenantIds with 0
                // before summing.
                double cpuUsage = cpuSet.get(j).get(tenantId);
                cpuSeries.add(cpuUsage);
                long memUsage = memSet.get(j).get(tenantId);
                memSeries.add(memUsage);
            }
            //3.2，构造租户cpu与内存使用率及绩效数据
            JSONObject obj = new JSONObject();
            obj.put(RESPONSE_DATA_TENANT_ID, tenantId);
            // Values were gathered newest first; reversing puts them oldest first, matching the
            // reversed xData labels.
            Collections.reverse(cpuSeries);
            obj.put(ContainerType.cpu.toString(), cpuSeries);
            Collections.reverse(memSeries);
            obj.put(ContainerType.mem.toString(), memSeries);
            ySeries.add(obj);
        });

        return ySeries;
    }

    /**
     * Seeds each listed tenant with 0, then walks fatMetrics from the tail, summing records whose
     * time is after start and at or before end, and averages when more than one record fell
     * inside. fatMetrics must be sorted ascending by timestamp, because the walk stops at the
     * first record at or before start.
     */
    private void buildYSeriesAvgTimePhase(List<String> tenants, Calendar start, Calendar end,
                                          List<FatMetric> fatMetrics, Map<String, Double> tenantCpuTotal, Map<String, Long> tenantMemTotal) {

        tenants.forEach(tenantId -> {
            tenantCpuTotal.put(tenantId, 0.0);
            tenantMemTotal.put(tenantId, 0L);
        });
        if (fatMetrics.isEmpty()) return;
        //1,遍历指标集合，截取epoch周期内的指标，计算租户平均值
        int traverseNum = 0;
        // Every visited record newer than start is removed, counted or not, so the next, older
        // bucket resumes where this one stopped. For this reason buckets must be passed newest
        // first, and the caller's list is consumed.
        for (int i = fatMetrics.size() - 1; i >= 0; i--) {
            FatMetric fatMetric = fatMetrics.get(i);
            long metricTime = fatMetric.getTimeStamp();
            if (metricTime <= start.getTime().getTime()) {
                break;
            } else if (metricTime > start.getTime().getTime() && metricTime <= end.getTime().getTime()) {
                addToTotal(tenantCpuTotal, tenantMemTotal, fatMetric, tenants);
                traverseNum++;
            }
            //2,移除已计算过的指标
            fatMetrics.remove(fatMetric);
        }
        // With no records the seeded zeros stay, and with one record its raw values stand. Each
        // total is divided by the record count, even for a tenant absent from some records.
        // Example: CPU 0.5, 0.8 and 0.9 give 0.73; memory 100, 200 and 250 give 550 / 3 = 183 by
        // truncating long division.
        if (1 < traverseNum) {
            for (Map.Entry<String, Double> entry : tenantCpuTotal.entrySet()) {
                double avg = entry.getValue() / traverseNum;
                entry.setValue(formatDataForDecimal(avg, 2));
            }

            for (Map.Entry<String, Long> entry : tenantMemTotal.entrySet()) {
                long avg = entry.getValue() / traverseNum;
                entry.setValue(avg);
            }
        }
    }

    /**
     * Adds one record's per-tenant CPU usage and memory bytes into the running totals, keeping
     * only tenants in the given list. A tenant first seen here starts at its own value.
     */
    private void addToTotal(Map<String, Double> tenantCpuTotal, Map<String, Long> tenantMemTotal, FatMetric fatMetric, List<String> tenants) {
        //1，遍历所有指标项，累计租户维度使用率
        Map<String, Map> data = getTenantsUsageFromRecord(fatMetric);
        //1.1，累计所有租户的CPU使用率
        Map<String, Double> cpu = data.get(ContainerType.cpu.toString());
        for (Map.Entry<String, Double> cpuEntry : cpu.entrySet()) {
            String tenantId = cpuEntry.getKey();
            if (tenants.contains(tenantId)) {
                double cpuUsage = cpuEntry.getValue();
                if (tenantCpuTotal.containsKey(tenantId)) {
                    double totalUsage = tenantCpuTotal.get(tenantId);
                    totalUsage += cpuUsage;
                    tenantCpuTotal.put(tenantId, totalUsage);
                } else {
                    tenantCpuTotal.put(tenantId, cpuUsage);
                }
            }
        }
        //1.2，累计所有租户的内存使用率
        Map<String, Long> mem = data.get(ContainerType.mem.toString());
        for (Map.Entry<String, Long> memEntry : mem.entrySet()) {
            String tenantId = memEntry.getKey();
            if (tenants.contains(tenantId)) {
                long memUsage = memEntry.getValue();
                if (tenantMemTotal.containsKey(tenantId)) {
                    long totalUsage = tenantMemTotal.get(tenantId);
                    totalUsage += memUsage;
                    tenantMemTotal.put(tenantId, totalUsage);
                } else {
                    tenantMemTotal.put(tenantId, memUsage);
                }
            }
        }
    }

    /**
     * Flattens one record into two maps keyed cpu and mem, each mapping tenant id to a value;
     * classify entries of other types are ignored. If two CageMetric entries share a tenant id,
     * the later one overwrites the earlier.
     */
    private Map<String, Map> getTenantsUsageFromRecord(FatMetric fatMetric) {
        //1,构造一条指标记录内所有租户使用率数据
        Map<String, Map> resultData = new HashMap<>(100);
        List<CageMetric> cageMetricsList = fatMetric.getCageMetricsList();
        Map<String, Double> allTenantCpuUsage = new HashMap<>(100);
        Map<String, Long> allTenantMemUsage = new HashMap<>(100);
        //2,遍历CageMetric集合，从中提取租户相关的使用率数据
        cageMetricsList.forEach(cageMetric -> {
            String tenantId = cageMetric.getCageTid();
            //2.1,遍历cage指标项
            for (Map.Entry<String, MetricItem> entry : cageMetric.getClassify().entrySet()) {
                //2.2,如果指标为cpu类型
                if (entry.getKey().equals(ContainerType.cpu.toString())) {
                    // CPU comes from the item's usage field, parsed from its string form as a
                    // double.
                    Object cpu = entry.getValue().metric.get(RESPONSE_DATA_USAGE);
                    double cpuUsage = Double.parseDouble(cpu.toString());
                    allTenantCpuUsage.put(tenantId, cpuUsage);
                } else if (entry.getKey().equals(ContainerType.mem.toString())) {//2.3,如果指标为mem类型
                    // Memory comes from the bytes field, parsed as a long, so a fractional string
                    // throws NumberFormatException.
                    Object bytes = entry.getValue().metric.get(RESPONSE_DATA_BYTES);
                    long memUsage = Long.parseLong(bytes.toString());
                    allTenantMemUsage.put(tenantId, memUsage);
                }
            }
        });
        resultData.put(ContainerType.cpu.toString(), allTenantCpuUsage);
        resultData.put(ContainerType.mem.toString(), allTenantMemUsage);
        return resultData;
    }

    /**
     * Keeps the requested tenant ids in request order; this order fixes the order of the y series
     * and of the next-point arrays.
     */
    private JSONArray buildTenantLegend(List<String> queryTenantList) {
        JSONArray jsonArray = new JSONArray();
        queryTenantList.forEach(jsonArray::add);
        return jsonArray;
    }


    /**
     * @param interval            时间间隔
     * @param lastTime            多久以前开始
     * @param calendarStrList     HH:mm:ss格式的时间序列
     * @return 时间戳格式的时间序列
     */
    private List<Calendar> buildTimeSeriesForAutoRefresh(int interval, int lastTime, List<String> calendarStrList) {
        // The window runs back from now by lastTime minutes plus one interval. Example: lastTime 5
        // and interval 30 yield labels now, now-30s, and so on to now-330s, twelve in all.
        Date now = new Date();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(now);
        startCalendar.add(Calendar.MINUTE, -lastTime);
        startCalendar.add(Calendar.SECOND, -interval);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(now);
        return generateTimeSeriesDesc(startCalendar, endCalendar, interval, calendarStrList);
    }

    /**
     * @param startStr            时间段起始时间，以时间戳的形式呈现
     * @param endStr              时间段结束时间，以时间戳的形式呈现
     * @param calendarStrList     HH:mm:ss格式的时间序列
     * @return 时间戳格式的时间序列
     */
    private List<Calendar> buildTimeSeriesForTimePhase(String startStr, String endStr, List<String> calendarStrList) {
        // The step in seconds equals the range length in whole minutes, so a range yields about
        // sixty buckets: 120 minutes gives a 120-second step. Short ranges use at least
        // METRICS_QUERY_MIN_TIME_INTERVAL, and start is moved back one step before generation.
        Date startDate = stringToDate(startStr);
        Calendar startCalendar = Calendar.getInstance();

        Date endDate = stringToDate(endStr);
        long timeLong = endDate.getTime() - startDate.getTime();
        int timeInterval = (int) (timeLong / (60 * 1000));
        if (timeInterval < CageHandlerConstants.METRICS_QUERY_MIN_TIME_INTERVAL) {
            timeInterval = CageHandlerConstants.METRICS_QUERY_MIN_TIME_INTERVAL;
        }
        startCalendar.setTime(startDate);
        startCalendar.add(Calendar.SECOND, -timeInterval);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        return generateTimeSeriesDesc(startCalendar, endCalendar, timeInterval, calendarStrList);
    }

    /**
     * 生成降序的CALENDAR集合
     *
     * @param start           起始时间
     * @param end             结束时间
     * @param timeInterval    时间间隔，单位：秒
     * @param calendarStrList x轴时间
     * @return 时间的实体类Calendar集合
     */
    private List<Calendar> generateTimeSeriesDesc(Calendar start, Calendar end, final int timeInterval, List<String> calendarStrList) {
        // Rejects non-positive steps, since with them end would never move past start and the loop
        // would not end.
        if (timeInterval <= 0) {
            throw new CageException("Cage: time interval must be positive!");
        }
        List<Calendar> calendarList = new ArrayList<>();
        // Emits end, then steps it back one interval, stopping after the first emitted value at or
        // before start; end is modified in place. Example: start 10:00:00, end 10:01:00 and step
        // 30 give labels 10:01:00, 10:00:30 and 10:00:00.
        while (true) {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(end.getTime());//设置起时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            calendarStrList.add(sdf.format(newCalendar.getTime()));
            calendarList.add(newCalendar);
            if (end.getTime().after(start.getTime())) {
                end.add(Calendar.SECOND, -timeInterval);
            } else {
                break;
            }
        }
        // start is appended as a final boundary with no label, so calendarList ends up one entry
        // longer than the labels added here.
        calendarList.add(start);
        return calendarList;
    }


    /**
     * 获取初始加载的metrics集合
     *
     * @param lastTime
     * @param filterIpList
     * @param filterAppList
     * @return 按创建时间排序的metrics集合
     */
    private List<FatMetric> queryForAutoRefresh(int lastTime, List<String> filterIpList, List<String> filterAppList) {
        // Fetches from lastTime minutes plus 2 seconds ago up to now, with page size 100 and the
        // host and app filters passed straight to the DAO condition.
        ICageMetricDao dao = CageMetricDaoFactory.buildDao();
        MetricsTenantCondition cageQueryCondition = new MetricsTenantCondition();
        cageQueryCondition.setPageSize(100);
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_GMT_SUB));
        start.add(Calendar.MINUTE, -lastTime);
        start.add(Calendar.SECOND, -2);

        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_GMT_SUB));
        cageQueryCondition.setStart(start.getTime());
        cageQueryCondition.setEnd(endCal.getTime());
        cageQueryCondition.setFilterHosts(filterIpList);
        cageQueryCondition.setFilterApps(filterAppList);
        return dao.queryData(cageQueryCondition);
    }

    /**
     * 获取指定时间段的metrics集合
     *
     * @param startStr
     * @param endStr
     * @param filterIpList
     * @param filterAppList
     * @return 按创建时间排序的metrics集合
     */
    private List<FatMetric> queryForTimePhase(String startStr, String endStr, List<String> filterIpList, List<String> filterAppList) {
        // Both bounds are parsed as UTC strings in the DATE_FORMAT_ES pattern; page size and
        // filters match queryForAutoRefresh.
        ICageMetricDao dao = CageMetricDaoFactory.buildDao();
        MetricsTenantCondition cageQueryCondition = new MetricsTenantCondition();
        cageQueryCondition.setPageSize(100);
        Date start = stringToDate(startStr);
        Date end = stringToDate(endStr);
        cageQueryCondition.setStart(start);
        cageQueryCondition.setEnd(end);
        cageQueryCondition.setFilterHosts(filterIpList);
        cageQueryCondition.setFilterApps(filterAppList);
        return dao.queryData(cageQueryCondition);
    }

    /**
     * @param data          未经处理的数值
     * @param decimalBitNum 结果保留小数位数
     * @return 结果
     */
    private double formatDataForDecimal(double data, int decimalBitNum) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.125 rounds half up to
        // 0.13.
        BigDecimal bd = BigDecimal.valueOf(data);
        return bd.setScale(decimalBitNum, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Parses one DATE_FORMAT_ES string as a UTC instant. An empty string or a parse failure
     * becomes a CageException, whose message handle0 returns as data.msg.
     */
    private Date stringToDate(String date) {
        if (StringUtils.isEmpty(date)) {
            throw new CageException("Cage: date is empty!");
        }
        try {
            // Set on every call because the field is shared with queryNextTimeData, and the zone
            // must be UTC for the literal Z to parse as UTC.
            DATE_FORMAT_ES.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            return DATE_FORMAT_ES.parse(date);
        } catch (ParseException e) {
            log.error(e);
            throw new CageException("Cage: parser date error,".concat(e.getMessage()), e);
        }
    }


}
