package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's validation results of an operation, one per validator that found errors. */
public class ValidateResultCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult validateResult) {
        validateErrors.add(validateResult);
    }
}
