// Stand-in for the node's health manager API (a host, not rebuilt here): a health indicator.
package kd.bos.mservice.monitor.items;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.action.Action;

public interface Indicator {
    HealthLevel getHealthLevel();

    String getName();

    String getDesc();

    String getHealthDetail();

    void touch();

    boolean canResponse();

    boolean isOnlyMservice();

    default boolean isError() {
        return false;
    }

    default List<Action> actionsWhenExceptions() {
        return Collections.emptyList();
    }

    default Set<String> getAssistDiagnoseType() {
        return Collections.emptySet();
    }
}
