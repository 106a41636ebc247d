package kd.bos.dataentity.metadata;

import java.io.Serializable;

/** Stand-in for the platform's entity property metadata: a property known by its name. */
public interface IDataEntityProperty extends IMetadata {

    String getName();

    /** A property that is only its name. */
    final class Named implements IDataEntityProperty, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        public Named(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
