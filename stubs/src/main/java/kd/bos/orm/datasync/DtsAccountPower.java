// Stand-in for the DTS account switch: the current context's account has DTS on when the setting
// dts.enabled.accounts (comma-separated ids) names it.
package kd.bos.orm.datasync;

import java.util.Arrays;

import kd.bos.context.RequestContext;

public class DtsAccountPower {
    public static boolean isAccountDtsEnable() {
        String accountId = RequestContext.get().getAccountId();
        return Arrays.asList(System.getProperty("dts.enabled.accounts", "").split(",")).contains(accountId);
    }
}
