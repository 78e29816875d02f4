/*
 * Serves the switch configuration endpoint and keeps the switch ZooKeeper node in step with the
 * t_monitor_cage_switch table. The single instance is built on first access: it names itself after
 * the switch node, registers a thread life-cycle listener when the cgroup runtime is on, starts
 * the base class watcher, then pushes the database content to ZooKeeper. Each POST is first gated
 * on a configured database, then dispatched by requestType to edit a switch value, add or delete
 * an excluded app, read the global switch, or list excluded apps. Each write that changes at least
 * one row triggers another sync, so watching processes pick up the change.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.cage.commons.CageException;
import kd.bos.cage.controller.CageThreadLifeCycleListener;
import kd.bos.cage.funswitch.CageSwitch;
import kd.bos.eye.api.cage.vo.CageSwitchInfo;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 关闭cpu 资源隔离的应用记录操作
 *
 */
public class SwitchHandler extends AbstractCageHandler {

    private static final Log log = LogFactory.getLog(SwitchHandler.class);

    private static final String DUPLICATE_APP_EXCEPTION_KEY_WORD = "Duplicate";

    private static final String PERCENT_SIGN= "%";

    /**
     * Separate from the base class's private nodeName; the constructor passes the same value to
     * setNodeName, so both hold "switch".
     */
    private String nodeName;

    public static SwitchHandler getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance, and with it the ZooKeeper watcher and the first sync, is created
     * on the first getInstance call.
     */
    private static class SingletonHolder{
        private static final SwitchHandler instance = new SwitchHandler();
    }

    private SwitchHandler(){
        try{
            //该Handler对应类型为switch
            nodeName = CageHandlerConstants.KEY_SWITCH;
            //设置该Handler对应zk节点名称
            super.setNodeName(nodeName);

            // Registered once, since this constructor runs only for the singleton.
            if(CageSwitch.cgroupRuntimeEnvIsOn()){
                //添加线程listener
                ThreadLifeCycleManager.addListener(new CageThreadLifeCycleListener());
            }

            //zk监听生成，并将返回数据集中应用配置信息进行处理
            createZKListener();

            //将最新配置信息同步至zk
            synCfgInfoToZK();

        }catch (Exception e){
            // Only synchronous errors land here; failures inside the async watcher setup and sync
            // are logged by the base class.
            log.error(e);
        }
    }


    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        final ApiResponse<Object> response = new ApiResponse<>();

        // When false, the not-configured reply has already been written.
        boolean checkDB = super.checkStorageDBCfg(exchange,response);
        if(!checkDB){
            return;
        }

        try {
            CageSwitchInfo paramInfo = ExchangeVueUtils.parseJsonFromPost(exchange, CageSwitchInfo.class);

            String requestType = paramInfo.getRequestType();

            // String.valueOf turns a missing requestType into "null", which falls to the default
            // list query instead of throwing on a null switch value.
            switch (String.valueOf(requestType)) {
                case CageHandlerConstants.KEY_HANDLER_OPT_EDIT: {
                    updateSwitchStatus(paramInfo);
                    break;
                }
                case CageHandlerConstants.KEY_HANDLER_OPT_DEL: {
                    deleteExcludeApp(paramInfo);
                    break;
                }
                case CageHandlerConstants.KEY_HANDLER_OPT_ADD: {
                    addExcludeApp(paramInfo);
                    break;
                }
                case CageHandlerConstants.KEY_HANDLER_OPT_QUERY_SWITCH:{
                    // querySwitchStatus throws when the cageSwitch row is absent, which ends in
                    // the catch as a failure reply.
                    returnMap.put(CageHandlerConstants.SWITCH_TABLE_FIELD_SWITCH_KEY,querySwitchStatus());
                    break;
                }
                default: {
                    // Any unrecognised type lists excluded app keys, filtered by the key parameter
                    // when one is given.
                    returnMap.put(CageHandlerConstants.SWITCH_QUERY_RESPONSE_CONFIG_KEY, query(paramInfo));
                    response.setData(returnMap);
                    break;
                }
            }

            response.setData(returnMap);
            response.setMsg(CageHandlerConstants.KEY_HANDLER_SUCCESS_RESPONSE_MSG);
        }catch (Exception e) {
            // The same code 0 is used for the not-configured reply; the message tells duplicates
            // apart from other failures.
            response.setCode(CageHandlerConstants.KEY_HANDLER_OPT_RESPONSE_CODE);
            // Duplicate detection depends on the exception text containing "Duplicate", such as
            // the exception addExcludeApp raises for an existing key.
            if(e.getMessage() != null && e.getMessage().contains(DUPLICATE_APP_EXCEPTION_KEY_WORD)){
                response.setMsg(CageHandlerConstants.ADD_APP_DUPLICATE_KEY);
            }else{
                response.setMsg(CageHandlerConstants.KEY_HANDLER_FAILURE_RESPONSE_MSG);
            }
            log.error("SwitchHandler exception",e);
        }
        // Every path except the early return after the database check writes exactly one response
        // here.
        writeJson(JSONUtils.toString(response), exchange);
    }

    /**
     * Builds the array the switch listener parses, one {key, status} object per table row
     * including the global cageSwitch row; e.g. fkey=app1, fvalue=OFF gives
     * {"key":"app1","status":"OFF"}. An empty table yields [], the same content as a newly created
     * node.
     */
    @Override
    JSONArray getConfigData(){
        JSONArray jsonArray = new JSONArray();
        DBRequest dbRequest = new DBRequest();
        String querySql = CageHandlerConstants.SQL_QUERY_SWITCH_ALL;
        List<Object> queryList = new ArrayList<>(1);
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(querySql, queryList));

        List<Result> rows = MetadataFactory.getStatement().executeQuery(dbRequest);
        for (Result row : rows) {
            JSONObject jsonObject = new JSONObject();
            String key = row.getString(CageHandlerConstants.SWITCH_TABLE_FIELD_KEY);
            String status = row.getString(CageHandlerConstants.SWITCH_TABLE_FIELD_VALUE);

            jsonObject.put(CageHandlerConstants.SWITCH_KEY,key);
            jsonObject.put(CageHandlerConstants.SWITCH_STATUS,status);

            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Uses the newest cageSwitch row when several exist; having none is reported as a failure.
     */
    private String querySwitchStatus(){
        DBRequest dbRequest = new DBRequest();
        List<String> paramList = new ArrayList<>(1);
        paramList.add(CageHandlerConstants.SWITCH_TABLE_FIELD_SWITCH_KEY);

        dbRequest.setQueryRequest(new DBRequest.QueryRequest(CageHandlerConstants.SQL_QUERY_SWITCH_CONFIG,paramList));

        List<Result> queryList = MetadataFactory.getStatement().executeQuery(dbRequest);

        if(!queryList.isEmpty()){
            return queryList.get(0).getString(CageHandlerConstants.SWITCH_TABLE_FIELD_VALUE);
        }else {
            log.error("not find fkey='cageSwitch' record from t_monitor_cage_switch table!");
            throw new CageException(CageHandlerConstants.KEY_HANDLER_FAILURE_RESPONSE_MSG);
        }
    }


    /**
     * Lists the keys of every row except the global switch row, newest first; a key parameter "ab"
     * becomes the pattern %ab%.
     */
    private List<String> query(CageSwitchInfo paramInfo){
        DBRequest dbRequest = new DBRequest();

        List<Object> queryList = new ArrayList<>(10);
        queryList.add(CageHandlerConstants.SWITCH_TABLE_FIELD_SWITCH_KEY);

        if(StringUtils.isEmpty(paramInfo.getKey())){
            dbRequest.setQueryRequest(new DBRequest.QueryRequest(CageHandlerConstants.SQL_QUERY_SWITCH_EXCLUDE_APP,queryList));
        }else{
            queryList.add(new StringBuffer(PERCENT_SIGN).append(paramInfo.getKey()).append(PERCENT_SIGN).toString());
            dbRequest.setQueryRequest(new DBRequest.QueryRequest(CageHandlerConstants.SQL_QUERY_SWITCH_EXCLUDE_APP_LIKE,queryList));
        }
        List<Result> list = MetadataFactory.getStatement().executeQuery(dbRequest);
        List<String> appSwitchList = new ArrayList<>();
        list.forEach(row -> appSwitchList.add(row.getString(CageHandlerConstants.SWITCH_TABLE_FIELD_KEY)));
        return appSwitchList;
    }

    /**
     * Updates the value of the row with the given key; when no row matches the count is zero and
     * no sync runs.
     */
    private void updateSwitchStatus(CageSwitchInfo cageSwitchInfo){
        try {
            DBRequest dbRequest = new DBRequest();

            List<Object> updateList = new ArrayList<>(1);
            // The order must match the placeholders: fvalue, fupdatetime, fkey.
            Collections.addAll(updateList, cageSwitchInfo.getValue(), LocalDateTime.now(),cageSwitchInfo.getKey());

            dbRequest.setUpdateRequest(new DBRequest.UpdateRequest(CageHandlerConstants.SQL_QUERY_SWITCH_UPDATE,updateList));

            int count = MetadataFactory.getStatement().executeUpdate(dbRequest);
            if(0 < count){
                synCfgInfoToZK();
            }
        }catch (Exception e){
            log.error(e);
            throw new CageException(CageHandlerConstants.KEY_HANDLER_FAILURE_RESPONSE_MSG,e);
        }
    }

    /**
     * Inserts the app key with status OFF, a generated long id, an empty fourth column and the
     * current time.
     */
    private void addExcludeApp(CageSwitchInfo cageSwitchInfo){
        DBRequest dbRequest = new DBRequest();
        String appName = cageSwitchInfo.getKey();
        List<Object> insertList = new ArrayList<>(5);
        Collections.addAll(insertList, ID.genLongId(),appName,CageHandlerConstants.CAGE_SWITCH_OFF,"", LocalDateTime.now());
        try {
            dbRequest.setInsertRequest(new DBRequest.InsertRequest(CageHandlerConstants.SQL_QUERY_SWITCH_EXCLUDE_APP_INSERT,insertList));
            int count = MetadataFactory.getStatement().executeInsert(dbRequest);
            if (0 < count) {
               // The success marker goes under the same response key that the default query uses
               // for its list.
               returnMap.put(CageHandlerConstants.SWITCH_QUERY_RESPONSE_CONFIG_KEY, CageHandlerConstants.KEY_HANDLER_SUCCESS_RESPONSE_MSG);

                synCfgInfoToZK();
            }
        }catch (Exception e){
            log.error(e);

            String msg = e.getLocalizedMessage();

            // A duplicate failure is rethrown with the word Duplicate, so handle0 can answer
            // appDuplicate.
            if(msg.contains(DUPLICATE_APP_EXCEPTION_KEY_WORD)){
                throw  new CageException(DUPLICATE_APP_EXCEPTION_KEY_WORD,e);
            }else {
                throw  new CageException(CageHandlerConstants.KEY_HANDLER_FAILURE_RESPONSE_MSG,e);
            }
        }
    }

    /**
     * Removes the rows whose fkey equals the given key, then syncs when at least one row was
     * deleted.
     */
    private void deleteExcludeApp(CageSwitchInfo cageSwitchInfo){
        DBRequest dbRequest = new DBRequest();

        String appName = cageSwitchInfo.getKey();

        List<Object> delList = new ArrayList<>(1);
        Collections.addAll(delList,appName);

        dbRequest.setDeleteRequest(new DBRequest.DeleteRequest(CageHandlerConstants.SQL_QUERY_SWITCH_EXCLUDE_APP_DEL,delList));

        try {
            int count = MetadataFactory.getStatement().executeDelete(dbRequest);
            if(0 < count){
                synCfgInfoToZK();
            }
        }catch (Exception e){
            log.error(e);
            // The original message becomes the new exception's message, so handle0 still sees the
            // database text.
            throw new CageException(e.getMessage(),e);
        }
    }
}
