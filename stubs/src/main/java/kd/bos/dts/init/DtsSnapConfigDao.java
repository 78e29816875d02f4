// Stand-in for the DTS configuration of the current context's account, from settings:
// dts.destinations.<accountId> = "type:region,..." and dts.entities.<accountId> = "number,...".
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dts.check.address.DestinationCheckerFactory;

public class DtsSnapConfigDao {
    public static final DtsSnapConfigDao instance = new DtsSnapConfigDao();

    private static List<String> setting(String prefix) {
        List<String> values = new ArrayList<>();
        for (String v : System.getProperty(prefix + RequestContext.get().getAccountId(), "").split(",")) {
            if (!v.isBlank()) {
                values.add(v.trim());
            }
        }
        return values;
    }

    public List<AddressStatus> getDestinationInfo() {
        List<AddressStatus> list = new ArrayList<>();
        for (String dest : setting("dts.destinations.")) {
            String[] parts = dest.split(":", 2);
            String region = parts.length > 1 ? parts[1] : "default";
            list.add(new AddressStatus(parts[0], region, DestinationCheckerFactory.address(parts[0], region)));
        }
        return list;
    }

    public Set<String> getEntityNumberSet() {
        return new LinkedHashSet<>(setting("dts.entities."));
    }
}
