package kd.bos.metadata.form;

/** Stand-in for the platform's style metadata of a control. */
public class Style {
}
