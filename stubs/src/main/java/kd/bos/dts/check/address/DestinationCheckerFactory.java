// Stand-in for the DTS destination checkers: the address of a type and region is the setting
// dts.destination.<type>.<region> (host:port).
package kd.bos.dts.check.address;

public class DestinationCheckerFactory {

    public static String address(String destype, String region) {
        return System.getProperty("dts.destination." + destype + "." + region);
    }

    public static DestinationChecker getChecker(String destype, String region) {
        String address = address(destype, region);
        if (address == null) {
            throw new IllegalStateException("no address configured for dts destination " + destype + "." + region);
        }
        return new DestinationChecker(address);
    }
}
