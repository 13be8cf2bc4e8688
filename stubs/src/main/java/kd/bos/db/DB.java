/*
 * Stand-in for the host platform's database access: increasing ids only.
 */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong LAST_ID = new AtomicLong(100000L);

    public static long genLongId(String table) {
        return LAST_ID.incrementAndGet();
    }
}
