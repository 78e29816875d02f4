// Stand-in for the data center's account model.
package kd.bos.dc.api.model;

public class Account {
    private final String accountId;
    private final String tenantId;
    private final String accountName;

    public Account(String accountId, String tenantId, String accountName) {
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountName() {
        return accountName;
    }
}
