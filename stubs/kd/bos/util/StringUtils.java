package kd.bos.util;

/** Stand-in for the platform's string utilities (the same checks as the data-entity ones). */
public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
