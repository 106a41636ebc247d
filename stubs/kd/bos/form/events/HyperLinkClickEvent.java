package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform's hyperlink-click event: the control whose link was clicked (source). */
public class HyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public HyperLinkClickEvent(Object source) {
        super(source);
    }
}
