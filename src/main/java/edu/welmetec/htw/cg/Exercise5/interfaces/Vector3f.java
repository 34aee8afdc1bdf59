package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * A point or direction in 3D. addVector, subtractVector, mult, cross and copy return new
 * vectors; only set and setLength change this one.
 */
public interface Vector3f {
	void set(float x, float y, float z);

	void get(float[] dest);

	Vector3f addVector(Vector3f vec2);

	Vector3f subtractVector(Vector3f vec2);

	Vector3f mult(float scale);

	Vector3f cross(Vector3f vec2);

	/**
	 * Changes this vector in place, unlike mult, which returns a new one.
	 */
	void setLength(float newLength);

	float length();

	float getX();

	float getY();

	float getZ();

	/**
	 * A new vector with the same x, y and z.
	 */
	Vector3f copy();
}
