package kd.bos.exception;

/** Stand-in for the platform's base runtime exception. */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private ErrorCode errorCode;

    public KDException(String message) {
        super(message);
    }

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? "" : errorCode.getMessage();
        if (message != null && args != null && args.length > 0 && message.contains("%")) {
            return String.format(message, args);
        }
        return message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
