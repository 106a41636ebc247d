package kd.tsc.tsrbs.business.domain.workflow.entity;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;

/**
 * Stand-in for tsrbs' free-flow user task info: node name and participants.
 */
public class WFUserInfo {

    private LocaleString name;
    private List<WFParticipantEntity> participant;

    public static WFUserInfo init() {
        return new WFUserInfo();
    }

    public LocaleString getName() {
        return name;
    }

    public WFUserInfo setName(LocaleString name) {
        this.name = name;
        return this;
    }

    public List<WFParticipantEntity> getParticipant() {
        return participant;
    }

    public WFUserInfo setParticipant(List<WFParticipantEntity> participant) {
        this.participant = participant;
        return this;
    }
}
