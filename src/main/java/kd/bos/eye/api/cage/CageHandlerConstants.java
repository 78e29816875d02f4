/*
 * Holds the string keys, SQL statements, ZooKeeper lock paths and numeric limits shared by the
 * cage handlers: request operation names, response keys, statements for the quota and switch
 * tables, and the JSON field names used in the ZooKeeper node data.
 */
package kd.bos.eye.api.cage;

public class CageHandlerConstants {
    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private CageHandlerConstants() {

    }

    public static final String KEY_TRUE = "true";

    public static final String KEY_DB_CONFIG_YET = "dbConfigYet";

    /**
     * The code that the handlers shown set both on the not-configured reply and on error replies.
     */
    public static final int KEY_HANDLER_OPT_RESPONSE_CODE = 0;

    public static final String KEY_HANDLER_SUCCESS_RESPONSE_MSG = "success";

    public static final String KEY_HANDLER_FAILURE_RESPONSE_MSG = "failure";

    public static final String KEY_HANDLER_OPT_EDIT = "edit";

    public static final String KEY_HANDLER_OPT_ADD = "add";

    public static final String KEY_HANDLER_OPT_DEL = "del";

    public static final String KEY_QUOTA_TYPE_CPU = "CPU";
    /***
     * 分布式锁
     */
    public static final String KEY_DLOCK_QUOTA_PATH = "/dlock/monitor/cage/tenantQuotaHandler/initQuotaConfigInfo";
    /**
     * 更新默认租户额度
     */
    public static final String KEY_QUOTA_DEFAULT_UPDATE = "updateDefaultQuota";
    /**更新单个租户cpu额度**/
    public static final String KEY_QUOTA_TENANT_UPDATE = "updateTenantQuota";
    /**
     * 删除单个租户cpu额度
     */
    public static final String KEY_QUOTA_TENANT_DELETE = "delTenantQuota";
    /***
     * 自定义额度租户查询
     */
    public static final String KEY_QUOTA_TENANT_QUERY = "queryTenantQuota";
    /***
     * 添加自定义额度的租户
     */
    public static final String KEY_QUOTA_TENANT_ADD_CUSTOMIZED = "addTenantQuota";

    /**默认租户fid 存储与数据库中**/
    public static final int CONFIG_QUOTA_DEFAULT_TENANT_FID = -1;

    /**
     * Returns the tenant id and quota of every row in the quota table.
     */
    public static final String SQL_QUERY_ALL_QUOTA = "select ftenantid, fquota from t_monitor_cage_quota";

    public static final String SQL_QUOTA_UPDATE = "update t_monitor_cage_quota set fquota=?,fupdatetime = ? where  fid= ?";

    /**
     * A positional insert with five values, so the parameter order must follow the table's column
     * order.
     */
    public static final String SQL_QUOTA_INSERT = "insert into  t_monitor_cage_quota values (?,?,?,?,?)";

    public static final String SQL_QUOTA_DELETE_TENANT_BY_FID = "delete from t_monitor_cage_quota  where fid=?";

    /**
     * AND binds tighter than OR, so a row matching the fid parameter is returned whatever its type
     * or tenant id.
     */
    public static final String SQL_QUOTA_QUERY_FOR_TENANT_LIKE = "select  fid,ftenantid, fquota from t_monitor_cage_quota ar" +
            " where ftype=? and ftenantid like ? or fid= ?  ORDER BY ar.fupdatetime desc";
    public static final String SQL_QUOTA_QUERY_FOR_TENANT = "select  fid,ftenantid, fquota from t_monitor_cage_quota ar" +
            " where ftype=?  or fid= ? ORDER BY ar.fupdatetime desc";

    public static final String FID_FILED_QUOTA_TABLE = "fid";

    public static final String FTENANTID_FILED_QUOTA_TABLE = "ftenantid";

    public static final String FQUOTA_FILED_QUOTA_TABLE = "fquota";

    public static final String FUPDATETIME_FILED_QUOTA_TABLE = "fupdatetime";

    public static final String KEY_QUOTA_DEFAULT_QUERY_RESPONSE= "defaultQuota";

    public static final String KEY_QUOTA_TENANTS_RESPONSE = "tenants";

    public static final String KEY_QUOTA_CONFIG_TENANTS_RESPONSE = "quotaConfigList";

    public static final String KEY_QUOTA_DEFAULT_VALUE = "80";

    public static final String KEY_TID = "tid";

    public static final String KEY_QUOTA = "quota";

    /**
     * 增加租户额度出现重复key
     */
    public static final String ADD_TENANT_DUPLICATE_KEY = "tenantDuplicate";

    /**
     * The switch handler's node name and the value the listener compares against to choose switch
     * parsing.
     */
    public static final String KEY_SWITCH ="switch";
    /**查询开关状态**/
    public static final String KEY_HANDLER_OPT_QUERY_SWITCH = "querySwitch";

    /**
     * The status stored for an app added through the add operation.
     */
    public static final String CAGE_SWITCH_OFF = "OFF";

    public static final String SWITCH_TABLE_FIELD_KEY = "fkey";

    public static final String SWITCH_TABLE_FIELD_VALUE = "fvalue";

    /**
     * The fkey of the global switch row; the exclusion-list queries leave it out with fkey !=.
     */
    public static final String SWITCH_TABLE_FIELD_SWITCH_KEY = "cageSwitch";

    /**
     * Parameters in order: new value, update time, key.
     */
    public static final String SQL_QUERY_SWITCH_UPDATE = "update t_monitor_cage_switch set fvalue= ?,fupdatetime = ? where fkey = ?";

    /**
     * Five positional values, supplied by addExcludeApp as id, key, value, an empty string and
     * time.
     */
    public static final String SQL_QUERY_SWITCH_EXCLUDE_APP_INSERT = "insert into t_monitor_cage_switch values(?,?,?,?,?)";

    public static final String SQL_QUERY_SWITCH_EXCLUDE_APP_DEL = "delete from  t_monitor_cage_switch where fkey = ?";

    public static final String SQL_QUERY_SWITCH_ALL = "select fkey, fvalue from t_monitor_cage_switch";

    /**
     * Newest row first; querySwitchStatus reads only the first one.
     */
    public static final String SQL_QUERY_SWITCH_CONFIG = " select fvalue from t_monitor_cage_switch where fkey=? order by fupdatetime desc";

    public static final String SQL_QUERY_SWITCH_EXCLUDE_APP = "select fkey from t_monitor_cage_switch where fkey !=? order by fupdatetime desc";

    /**
     * The caller wraps the like parameter in % for a contains match.
     */
    public static final String SQL_QUERY_SWITCH_EXCLUDE_APP_LIKE ="select fkey from t_monitor_cage_switch where  fkey !=? and fkey like ?  order by fupdatetime desc";

    public static final String SWITCH_QUERY_RESPONSE_CONFIG_KEY = "cageConfigInfo";

    public static final String ADD_APP_DUPLICATE_KEY = "appDuplicate";

    /**
     * The lock taken while creating the switch node; the quota node uses KEY_DLOCK_QUOTA_PATH
     * instead.
     */
    public static final String SWITCH_LOCK_PATH = "/dlock/monitor/cage/switchInit";

    /**
     * JSON field names inside each entry of the switch node array.
     */
    public static final String SWITCH_KEY = "key";

    public static final String SWITCH_STATUS = "status";

    public static final String CONTAINER_LOCK_PATH =  "/dlock/monitor/cage/container";

    public static final String TIME_GMT_TIMEZONE_KEY = "GMT-8:00";

    public static final int METRICS_QUERY_X_SERIES_POINT_MAX_NUMBER = 60;
    public static final int METRICS_QUERY_MIN_TIME_INTERVAL = 15;
    public static final String CAGE_FIELD_METRIC = "kd.metrics.cage.usage";

    public static final int METRICS_QUERY_MAX_DATA_LINES= 10000;

}
