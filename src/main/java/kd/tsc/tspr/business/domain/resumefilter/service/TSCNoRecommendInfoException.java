/*
 * Checked exception carrying an optional message and no state beyond its serialization id.
 */
package kd.tsc.tspr.business.domain.resumefilter.service;

public class TSCNoRecommendInfoException extends Exception {
    private static final long serialVersionUID = -466614287431768570L;

    public TSCNoRecommendInfoException(String message) {
        super(message);
    }

    public TSCNoRecommendInfoException() {
    }

}
