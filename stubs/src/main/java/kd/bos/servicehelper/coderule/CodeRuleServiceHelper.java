/*
 * Stand-in for the host platform's code rules: the entity name in capitals and an increasing
 * number per entity.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> LAST_NUMBER = new HashMap<>();

    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        int number = LAST_NUMBER.merge(entity, 1, Integer::sum);
        return String.format("%s-%04d", entity.toUpperCase(), number);
    }
}
