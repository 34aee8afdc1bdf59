package edu.welmetec.htw.cg.Exercise5.interfaces;

import java.nio.FloatBuffer;

/**
 * Key frames of one transformation of one node.
 */
public interface CGAnimationChannel {
	void setName(String name);

	String getName();

	/**
	 * values holds valuesPerKey floats per key, e.g. 3 keys of 16 give 48.
	 */
	void setKeys(int keyCount, int valuesPerKey, FloatBuffer times, FloatBuffer values);

	/** targetName is the node's id, transformation the part of the target after '/'. */
	void setTransformation(String targetName, String transformation);

	String getTargetName();

	/**
	 * time is in seconds, on the same scale as getTimes.
	 */
	Matrix4f getTransformationForTime(double time);

	FloatBuffer getTimes();
}
