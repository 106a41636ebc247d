package kd.bos.workflow.engine.dynprocess.freeflow;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the platform's free-flow decision option: number, name, audit type ("approve", "reject")
 * and whether it is the default one.
 */
public class WFDecisionOption {

    private String auditType;
    private boolean defaultDecision;
    private String number;
    private LocaleString name;

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public void setDefaultDecision(boolean defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
