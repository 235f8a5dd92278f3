import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.Statable;

public class InferenceStatable implements Statable {
// Statable data
	String expression;

// Object fields
	boolean dirty = false;

	/*
	 * Creates a new InferenceStatable.
	 */
	public InferenceStatable (String expression) {
		this.expression = expression;
	}

	/*
	 * Creates a new InferenceStatable.
	 */
	public InferenceStatable () {
	}

	/*
	 * Fill this object with the state information from the
	 * DataInputStream.
	 */
	public boolean stateIntoObj (DataInputStream in) {
		try {
		expression = in.readUTF();
		} catch (IOException e) {
			System.err.println("InferenceStatable.stateIntoObj: got exception " + e);
			return false;
		}
		return true;
	}

	/*
	 * Write the state information from this object to the
	 * DataOutputStream.
	 */
	public boolean objIntoState(DataOutputStream out) {
		// The order of fields written here must match stateIntoObj.
		try {
			out.writeUTF(expression);
		} catch (IOException e) {
			System.err.println("InferenceStatable.objIntoState: got exception " + e);
			return false;
		}
		return true;
	}

	/*
	 * Get expression.
	 */
	public String getExpression () {
		return expression;
	}

	/*
	 * Set expression.
	 */
	public void setExpression (String expression) {
		this.expression = expression;
		markDirty();
	}

	/*
	 * Mark this object dirty.
	 */
	public void markDirty () {
		dirty = true;
	}

	/*
	 * Mark this object clean.
	 */
	public void markClean () {
		dirty = false;
	}

	/*
	 * Returns true when this object is dirty.
	 */
	public boolean isDirty () {
		return dirty;
	}

}
