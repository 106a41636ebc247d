package kd.tsc.tsrbd.common.constants;

import kd.bos.db.DBRoute;

/**
 * Stand-in for tsrbd's base constants: the TSC database route (every route reaches the in-memory store).
 */
public class TSCBaseConstants {

    public static final DBRoute DB_ROUTE_TSC = DBRoute.of("tsc");

    private TSCBaseConstants() {
    }
}
