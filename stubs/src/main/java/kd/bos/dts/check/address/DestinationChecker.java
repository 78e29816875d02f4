// Stand-in for a DTS destination check: isAvailable really opens a TCP connection to the address.
package kd.bos.dts.check.address;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DestinationChecker {
    private final String address;
    private String lastCheckInfo;

    DestinationChecker(String address) {
        this.address = address;
    }

    public String getAddrString() {
        return address;
    }

    public boolean isAvailable() {
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
            lastCheckInfo = null;
            return true;
        } catch (IOException e) {
            lastCheckInfo = "connect " + address + " failed: " + e.getMessage();
            return false;
        }
    }

    public String getLastCheckInfo() {
        return lastCheckInfo;
    }
}
