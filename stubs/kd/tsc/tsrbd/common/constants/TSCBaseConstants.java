package kd.tsc.tsrbd.common.constants;

import kd.bos.db.DBRoute;

/**
 * Stand-in for tsrbd's base constants: the TSC database route (every route reaches the in-memory store),
 * the time a success notification stays.
 */
public class TSCBaseConstants {

    public static final DBRoute DB_ROUTE_TSC = DBRoute.of("tsc");

    /** How long a success notification stays, in milliseconds. */
    public static final int SUCCESS_NOTIFICATION_DEFAULT_TIME = 2000;

    private TSCBaseConstants() {
    }
}
