package kd.bos.entity.validate;

/** Stand-in for the platform's level of a validation error. */
public enum ErrorLevel {
    Error,
    Warning
}
