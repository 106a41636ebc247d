package kd.hr.hbp.common.util;

/** Stand-in for the HR platform's type container: creates an instance of a class named in data. */
public class HRTypesContainer {

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
