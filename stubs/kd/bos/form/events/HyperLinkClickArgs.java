package kd.bos.form.events;

/** Stand-in for the platform's hyperlink-click arguments: wrap the click event. */
public class HyperLinkClickArgs {

    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }
}
