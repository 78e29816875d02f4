// Stand-in for the platform's array helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class ArrayUtils {
    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (Objects.equals(array[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) != -1;
    }
}
