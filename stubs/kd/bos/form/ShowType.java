package kd.bos.form;

/** Stand-in for the platform's ways of opening a form. */
public enum ShowType {
    MainNewTabPage,
    Modal,
    InContainer
}
