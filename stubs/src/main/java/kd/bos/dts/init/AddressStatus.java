// Stand-in for a DTS destination of an account: type, region and address; equal when all three are.
package kd.bos.dts.init;

import java.util.Objects;

public class AddressStatus {
    private final String destinationtype;
    private final String region;
    private final String address;

    public AddressStatus(String destinationtype, String region, String address) {
        this.destinationtype = destinationtype;
        this.region = region;
        this.address = address;
    }

    public String getDestinationtype() {
        return destinationtype;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AddressStatus)) {
            return false;
        }
        AddressStatus other = (AddressStatus) o;
        return Objects.equals(destinationtype, other.destinationtype) && Objects.equals(region, other.region)
                && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(destinationtype, region, address);
    }
}
