/*
 * Bean for one meeting participant, identified only by an openid string.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

/**
 * 云之家会议参与人
 */
public class Participants {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
