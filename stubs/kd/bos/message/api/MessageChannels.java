package kd.bos.message.api;

/**
 * Stand-in for the platform's message channels: the notify type a message is sent through.
 */
public enum MessageChannels {

    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
