package edu.welmetec.htw.cg.Exercise5.interfaces;

import java.nio.FloatBuffer;

/**
 * A 4x4 matrix, created as the identity. Only the set methods, setTranslation, angleRotation,
 * readFloatBuffer and transposeLocal change it; mult, add and clone return new matrices.
 */
public interface Matrix4f {
	/** Takes the 16 elements in row order. */
	void set(float[] rows);

	/**
	 * row and col run from 0 to 3.
	 */
	void set(int row, int col, float value);

	/**
	 * Writes only the translation column; the 3x3 part stays.
	 */
	void setTranslation(float x, float y, float z);

	/** Writes the translation column into v. */
	void toTranslationVector(Vector3f v);

	/** Makes the 3x3 part the rotation by these angles in degrees about X, then Y, then Z. */
	void angleRotation(float x, float y, float z);

	/** Reads 16 floats from the buffer's position in GL's column order. */
	void readFloatBuffer(FloatBuffer buffer);

	/** The 16 elements in GL's column order, at position 0. */
	FloatBuffer toFloatBuffer();

	void transposeLocal();

	/** this × m */
	Matrix4f mult(Matrix4f m);

	/**
	 * All 16 elements, including the bottom row, are scaled.
	 */
	Matrix4f mult(float scale);

	/** Transforms a point (w = 1). */
	Vector3f mult(Vector3f v);

	/** Transforms a direction by the 3x3 part only. */
	Vector3f multNormal(Vector3f v);

	/**
	 * Element by element, into a new matrix.
	 */
	Matrix4f add(Matrix4f m);

	/**
	 * A new matrix with the same 16 elements, independent of this one.
	 */
	Matrix4f clone();
}
