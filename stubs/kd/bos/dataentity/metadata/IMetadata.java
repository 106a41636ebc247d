package kd.bos.dataentity.metadata;

/** Stand-in for the platform's metadata marker. */
public interface IMetadata {

    String getName();
}
