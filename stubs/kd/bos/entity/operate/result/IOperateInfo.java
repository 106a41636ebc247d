package kd.bos.entity.operate.result;

/** Stand-in for the platform's operation message: one line of an operation's outcome. */
public interface IOperateInfo {

    String getMessage();
}
