/*
 * Serializable envelope for an induction event: an int message type plus one field for a launch
 * payload and one for a stop payload. The nested MessageType enum pairs launch with code 1 and
 * terminate with code 2. getCode returns that code as an int, the same type messageType holds.
 */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.io.Serializable;

public class InductionCommModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain int, so it reads 0 when unset, which matches neither enum code.
     */
    private int messageType;

    private LaunchInductionInfo launchInductionInfo;

    private StopInductionInfo stopInductionInfo;


    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public LaunchInductionInfo getLaunchInductionInfo() {
        return launchInductionInfo;
    }

    public void setLaunchInductionInfo(LaunchInductionInfo launchInductionInfo) {
        this.launchInductionInfo = launchInductionInfo;
    }

    public StopInductionInfo getStopInductionInfo() {
        return stopInductionInfo;
    }

    public void setStopInductionInfo(StopInductionInfo stopInductionInfo) {
        this.stopInductionInfo = stopInductionInfo;
    }

    public enum MessageType {
        LAUNCH_INDUCTION(1),
        TERMINATE_INDUCTION(2);

        private final int code;

        public int getCode() {
            return this.code;
        }

        MessageType(int code) {
            this.code = code;
        }
    }
}
