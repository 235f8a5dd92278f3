package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * An object that State can save to and load from a stream.
 */
public interface Statable {

    /**
     * Fills this object from the stream; false when it cannot be read.
     */
    boolean stateIntoObj(DataInputStream in);

    /**
     * Writes this object to the stream; false when it cannot be written.
     */
    boolean objIntoState(DataOutputStream out);

    void markDirty();

    void markClean();

    boolean isDirty();
}
