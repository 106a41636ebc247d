package kd.hr.hbp.bussiness.cert;

/**
 * Stand-in for the HR platform's licence prompt types: what the licence server answers.
 */
public enum HRCertPromptInfoTypeEnum {

    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
