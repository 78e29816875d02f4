// Stand-in for the data center's account list: the setting dc.accounts, entries
// "accountId:tenantId:name" separated by commas.
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>();
        for (String entry : System.getProperty("dc.accounts", "").split(",")) {
            if (!entry.isBlank()) {
                String[] parts = entry.trim().split(":", 3);
                accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : parts[0]));
            }
        }
        return accounts;
    }
}
