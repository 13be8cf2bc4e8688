/*
 * Stand-in for the host platform's query condition, evaluated in memory. and/or change this
 * filter and are applied left to right; a basedata value compares by its primary key, numbers
 * numerically. A path that runs through an entry or multi-select field matches when any of its
 * rows matches the rest of the path.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> nested = new ArrayList<>();
    private final List<Boolean> nestedAnd = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nested.add(filter);
        nestedAnd.add(true);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter or(QFilter filter) {
        nested.add(filter);
        nestedAnd.add(false);
        return this;
    }

    public QFilter or(String property, String compare, Object value) {
        return or(new QFilter(property, compare, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public boolean test(DynamicObject record) {
        boolean result = matches(record, property);
        for (int i = 0; i < nested.size(); i++) {
            result = nestedAnd.get(i) ? result && nested.get(i).test(record) : result || nested.get(i).test(record);
        }
        return result;
    }

    private boolean matches(DynamicObject record, String path) {
        String[] names = path.split("\\.", 2);
        if (!record.hasField(names[0])) {
            return false;
        }
        Object first = record.get(names[0]);
        if (names.length > 1 && first instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) first).stream().anyMatch(row -> matches(row, names[1]));
        }
        return compareTo(record.get(path));
    }

    private boolean compareTo(Object actual) {
        switch (compare) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return items().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return items().stream().noneMatch(v -> same(actual, v));
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = compareValues(actual, value);
                switch (compare) {
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    // A compare such as "like" is not handled in this stub and throws here, though
                    // the platform's QFilter accepts it.
                    default:
                        throw new IllegalArgumentException("unknown compare " + compare);
                }
        }
    }

    private Collection<?> items() {
        return value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
    }

    private static Object key(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        a = key(a);
        b = key(b);
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Number && b instanceof Number ? compareValues(a, b) == 0 : a.equals(b);
    }

    /**
     * Orders two values, null first; basedata by primary key, numbers whatever their class.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareValues(Object a, Object b) {
        a = key(a);
        b = key(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
