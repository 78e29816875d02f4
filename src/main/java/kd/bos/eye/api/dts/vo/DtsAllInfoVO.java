/*
 * Carries DTS status for display: whether DTS is enabled, whether business sync may run in the
 * current data center, the app ID DTS runs on, and lists of account and app entries. It is a plain
 * holder of getters and setters whose fields start as null.
 */
package kd.bos.eye.api.dts.vo;

import java.util.List;

public class DtsAllInfoVO {
    private Boolean isEnable;
    // 当前数据中心是否可数据同步
    private Boolean isBizRunEnable;
    private String dtsRunAppid;
    private List<DtsAccountVO> dtsAccountVOS;
    private List<DtsAppVO> dtsAppVOS;

    public Boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * The accessor names drop the "is" prefix, so bean-style mappers see this property as
     * bizRunEnable, while getIsEnable keeps isEnable.
     */
    public Boolean getBizRunEnable() {
        return isBizRunEnable;
    }

    public void setBizRunEnable(Boolean bizRunEnable) {
        isBizRunEnable = bizRunEnable;
    }

    public List<DtsAccountVO> getDtsAccountVOS() {
        return dtsAccountVOS;
    }

    public void setDtsAccountVOS(List<DtsAccountVO> dtsAccountVOS) {
        this.dtsAccountVOS = dtsAccountVOS;
    }

    public String getDtsRunAppid() {
        return dtsRunAppid;
    }

    public void setDtsRunAppid(String dtsRunAppid) {
        this.dtsRunAppid = dtsRunAppid;
    }

    public List<DtsAppVO> getDtsAppVOS() {
        return dtsAppVOS;
    }

    public void setDtsAppVOS(List<DtsAppVO> dtsAppVOS) {
        this.dtsAppVOS = dtsAppVOS;
    }
}
