// Stand-in for the cage's tenant service: the tenants of the environment's accounts; it keeps the
// quotas it is given.
package kd.bos.cage.tenant.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cage.tenant.ICageTenantService;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;

public class CageTenantService implements ICageTenantService {
    private static final CageTenantService INSTANCE = new CageTenantService();
    private volatile Map<String, String> quotas = new HashMap<>();

    public static CageTenantService getInstance() {
        return INSTANCE;
    }

    @Override
    public List<String> listAllTenantID() {
        List<String> tenants = new ArrayList<>();
        for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
            if (account.getTenantId() != null && !tenants.contains(account.getTenantId())) {
                tenants.add(account.getTenantId());
            }
        }
        return tenants;
    }

    @Override
    public void updateTenantsQuota(Map<String, String> quotas) {
        this.quotas = new HashMap<>(quotas);
    }
}
