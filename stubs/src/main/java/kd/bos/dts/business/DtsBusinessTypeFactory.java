// Stand-in for the registered DTS business types: the name is the setting dts.businesstype.<id>,
// else the id itself.
package kd.bos.dts.business;

public class DtsBusinessTypeFactory {
    public static String getName(String id) {
        return System.getProperty("dts.businesstype." + id, id);
    }
}
