// Stand-in for the cage's tenant service.
package kd.bos.cage.tenant;

import java.util.List;
import java.util.Map;

public interface ICageTenantService {
    List<String> listAllTenantID();

    void updateTenantsQuota(Map<String, String> quotas);
}
