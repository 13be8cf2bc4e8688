/*
 * String helpers of the cash-investment module.
 */
package kd.tmc.cim.common.util;

import java.util.Objects;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
