package kd.tsc.tsrbd.common.constants;

/** Stand-in for the tsrbd channel constants: the id of the internal-referral channel. */
public class ChannelConstants {

    public static final Long INTRECO_CHANNEL_ID = 1180L;

    private ChannelConstants() {
    }
}
