package kd.bos.algo;

/** Stand-in for the platform's data set join types. */
public enum JoinType {
    INNER, LEFT, RIGHT, FULL
}
