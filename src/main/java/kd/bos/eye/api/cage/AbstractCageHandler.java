/*
 * Keeps one ZooKeeper node per cage configuration type in step with the database and feeds the
 * node's content back into the running process. A subclass sets the node name, then calls
 * createZKListener, which builds the node path under the cluster's cage root, creates the node
 * holding an empty JSON array if it is absent, and watches it so each change is parsed and passed
 * to CageSwitch or CageTenantService, chosen by the name. synCfgInfoToZK reads the subclass's
 * getConfigData, compares it with the node content and overwrites the node when they differ; that
 * write then reaches every watcher. Both run asynchronously and share the client and nodeZKPath
 * fields, which the listener task assigns and the sync task reads, so the sync needs the listener
 * task to have set them first. checkStorageDBCfg gates HTTP handling on a configured database and
 * records the outcome in the shared returnMap.
 */
package kd.bos.eye.api.cage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kd.bos.cage.funswitch.CageSwitch;
import kd.bos.cage.tenant.impl.CageTenantService;
import kd.bos.dlock.DLock;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;

/***
 * 监听ZK节点变化，并将数据库中的配置信息同步至ZK
 *
 */
public abstract class AbstractCageHandler extends AbstractHttpHandler {

    private static final Log log = LogFactory.getLog(AbstractCageHandler.class);

    private static final String CAGE_ZK_LINUX_FILE_SEPARATOR = "/";

    private static final String CAGE_ZK_ROOT_PATH = "/runtime/monitor/cage";

    /**
     * Response data map kept on the instance and reused across calls; checkStorageDBCfg,
     * responseStorageNotCfg and subclasses put keys into it and hand the whole map to ApiResponse.
     */
    protected Map<String, Object> returnMap = new HashMap<>(2);

    /***
     * zk客户端
     */
    private CuratorFramework client;
    /**
     * 当前节点在ZK上的绝对路径
     */
    private String nodeZKPath;

    /***
     * 当前节点名称
     */
    private String nodeName;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * zk接收listener
     */
    protected void createZKListener() {
        // Runs on the common fork-join pool, so the subclass constructor does not wait on
        // ZooKeeper; any failure during setup is only logged.
        CompletableFuture.runAsync(() -> {
            try{
                StringBuilder quotaZKPath = new StringBuilder(50);
                // The path is the cage root plus a slash and the node name, e.g. root R and name
                // "switch" give R/switch; synCfgInfoToZK later reads this same field.
                this.nodeZKPath = quotaZKPath.append(getCageZKRoot()).append(CAGE_ZK_LINUX_FILE_SEPARATOR).append(this.nodeName).toString();
                this.client = ZKFactory.getZKClient(System.getProperty("configUrl"));

                // The node is created before the cache starts, so the watcher has data to read.
                createZKNode(nodeZKPath,client);

                // The third argument false tells NodeCache that the node data is not compressed.
                final NodeCache nodeCache = new NodeCache(client, this.nodeZKPath,false);
                // Fires on each change to the node; the full JSON array is reparsed and turned
                // into a fresh map every time.
                nodeCache.getListenable().addListener(() -> {
                    try {
                        ChildData childData = nodeCache.getCurrentData();
                        JSONArray zkData = JSONArray.parseArray(new String(childData.getData(), StandardCharsets.UTF_8));

                        Map<String,String> dataMap = new HashMap<>();
                        // Switch entries are objects with key and status, e.g.
                        // [{"key":"app1","status":"OFF"}] becomes the map app1 -> OFF.
                        if(nodeName.equals(CageHandlerConstants.KEY_SWITCH)){
                            zkData.forEach(jsonObj -> {
                                JSONObject object = (JSONObject) jsonObj;
                                dataMap.put(object.getString(CageHandlerConstants.SWITCH_KEY),object.getString(CageHandlerConstants.SWITCH_STATUS));
                            });

                            CageSwitch.updatedSwitch(dataMap);
                        }else if (nodeName.equals(CageHandlerConstants.KEY_QUOTA)){
                            zkData.forEach(jsonObj -> {
                                JSONObject object = (JSONObject) jsonObj;
                                dataMap.put(object.getString(CageHandlerConstants.KEY_TID),object.getString(CageHandlerConstants.KEY_QUOTA));
                            });

                            CageTenantService.getInstance().updateTenantsQuota(dataMap);
                        }
                    } catch (Exception e1) {
                        // Errors in one notification are logged here rather than propagated to the
                        // cache.
                        log.error(e1);
                    }
                });

                // Watching starts only after the listener is attached, so no change arrives before
                // it can be handled.
                nodeCache.start();
            }catch (Exception e){
                log.error(e);
            }
        });
    }

    /**
     * Empty base behaviour; SwitchHandler overrides it to serve its requests.
     */
    @Override
    protected void handle0(HttpExchange exchange) throws IOException {

    }

    /**
     * 存储db是否已配置
     */
    protected boolean checkStorageDBCfg(HttpExchange exchange,ApiResponse<Object> response) {
        // A false result means the not-configured response has already been written, so the caller
        // must return without writing again; true only marks dbConfigYet in returnMap.
        boolean result = true;
        try {
            if(!DBHelper.dbIsConfigured()) {
                responseStorageNotCfg(exchange,response);
                result = false;
            }else {
                returnMap.put(CageHandlerConstants.KEY_DB_CONFIG_YET,true);
            }
        }catch (Exception e) {
            // An exception from the check is handled like an unconfigured database; an I/O error
            // while replying is only logged.
            try {
                responseStorageNotCfg(exchange,response);
            } catch (IOException ioException) {
                log.error(ioException);
            }
            result = false;
            log.error(e);
        }

        return result;
    }

    /**
     * Subclasses return the current database configuration as a JSON array in the shape the
     * listener parses for their node name.
     */
    abstract JSONArray getConfigData();

    /**
     * 同步配置信息至zk
     *
     */
    protected void synCfgInfoToZK(){
        CompletableFuture.runAsync(() -> {
            DLock dLock = null;
            try {
                // The whole sync is skipped unless the isDBConfigured system property is exactly
                // "true".
                if(!"true".equals(System.getProperty("isDBConfigured"))){
                    return;
                }

               JSONArray configInDB = getConfigData();
               // Reads the current node content through the client and path that
               // createZKListener's async task assigned.
               byte[] obj = client.getData().forPath(this.nodeZKPath);
               JSONArray zkData = JSONArray.parseArray(new String(obj, StandardCharsets.UTF_8));

               // The node is written only when the content differs, so an unchanged config does
               // not wake every watcher.
               boolean dataChanged = dataChanged(zkData,configInDB);
                if(dataChanged){

                    // The lock is released in finally even when the write fails.
                    dLock = DLock.create(CageHandlerConstants.KEY_DLOCK_QUOTA_PATH);

                    // The config is read from the database a second time for the bytes written, so
                    // the node gets the rows as they are at write time.
                    byte [] dataBytes = getConfigData().toJSONString().getBytes(StandardCharsets.UTF_8);

                    client.setData()
                            .forPath(this.nodeZKPath,dataBytes);
                }
            }catch (Exception e){
                // Only the exception message is logged, not its stack trace.
                log.error("config synchronize data from db to zk exception path={},error={}",this.nodeZKPath,e.getMessage());
            }finally {
                if(dLock != null){
                    dLock.unlock();
                }
            }
        });
    }

    /**
     * New nodes start as "[]", so the listener and dataChanged can parse them as an empty JSON
     * array. If the existence check throws, exists stays null and creation is still attempted; a
     * create that fails, for example because the node appeared meanwhile, is logged.
     */
    private void createZKNode(String nodeZKPath,CuratorFramework zkClient){
        Stat exists = null;
        try {
            exists = zkClient.checkExists().forPath(nodeZKPath);
        } catch (Exception e) {
            log.error(e);
        }

        if (exists == null) {
            DLock dLock = null;
            try {
                // The lock path depends on the node type; for any other name no lock is taken.
                if(nodeName.equals(CageHandlerConstants.KEY_SWITCH)){
                    dLock = DLock.create(CageHandlerConstants.SWITCH_LOCK_PATH);
                }else if (nodeName.equals(CageHandlerConstants.KEY_QUOTA)){
                    dLock =  DLock.create(CageHandlerConstants.KEY_DLOCK_QUOTA_PATH);
                }

                // Missing parent container nodes are created too; the node is persistent, so its
                // data outlives the session, and it carries the world-open ACL.
                zkClient.create()
                        .creatingParentContainersIfNeeded()
                        .withMode(CreateMode.PERSISTENT)
                        .withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
                        .forPath(nodeZKPath,new JSONArray().toJSONString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                log.error(e);
            }finally {
                if(dLock != null){
                    dLock.unlock();
                }
            }
        }
    }

    /**
     * 响应服务未配置存储错误信息
     * @param exchange
     * @throws IOException
     */
    private void responseStorageNotCfg(HttpExchange exchange,ApiResponse<Object> response) throws IOException {
        // Sets code 0 and dbConfigYet false, then writes the whole shared map as the JSON
        // response.
        response.setCode(CageHandlerConstants.KEY_HANDLER_OPT_RESPONSE_CODE);
        returnMap.put(CageHandlerConstants.KEY_DB_CONFIG_YET,false);
        response.setData(returnMap);
        writeJson(JSONUtils.toString(response), exchange);
    }

    /***
     * 获取cage目录根目录
     */
    private static String getCageZKRoot(){
        final String hosts = System.getProperty("configUrl");
        StringBuilder rootPath = new StringBuilder(50);
        // Joins the ZooKeeper root for configUrl, the cluster name and /runtime/monitor/cage in
        // that order, adding no separator of its own between the first two.
        return rootPath.append(ZKFactory.getZkRootPath(hosts)).append(Instance.getClusterName()).append(CAGE_ZK_ROOT_PATH).toString();
    }


    /**
     * Null on either side counts as unchanged, and a size difference counts as changed. Equal
     * sizes are compared by membership, ignoring order: [a,b] against [b,a] leaves both sides
     * empty, so false; [a,a] against [a,b] leaves [b] on the database side, so true.
     */
    private static boolean dataChanged(JSONArray zkData,JSONArray dbData){
        if(zkData == null || dbData ==null){
            return false;
        }

        if(zkData.size() != dbData.size()){
            return true;
        }

        // Cloning leaves the caller's arrays intact; JSONObject equality compares map entries, so
        // key order inside an entry does not matter.
        JSONArray zkClone = (JSONArray) zkData.clone();
        JSONArray dbClone = (JSONArray) dbData.clone();

        zkClone.removeAll(dbClone);
        dbClone.removeAll(zkData);
        return !(zkClone.isEmpty()&& dbClone.isEmpty());
    }
}
