/*
 * Holds one DTS destination for display: its type, its address, and a status code with an error
 * message. Status is a primitive int, so an instance that was never set reads 0, the same as
 * unreachable.
 */
package kd.bos.eye.api.dts.vo;

/**
 * A DTS destination with its address and live status (1 reachable, 0 not, with the reason).
 */
public class DtsConfigVO {
    private String destype;
    private String address;
    private int status;
    private String errormsg;

    public String getDestype() {
        return destype;
    }

    public void setDestype(String destype) {
        this.destype = destype;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
