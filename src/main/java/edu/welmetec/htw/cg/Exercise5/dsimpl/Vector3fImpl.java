/*
 * Mutable three-component float vector behind the Vector3f interface. addVector, subtractVector,
 * mult and cross build and return new vectors and leave both operands untouched, whereas set and
 * setLength overwrite this vector's own components. copy and clone both go through copyValues, so
 * each returns a separate vector with equal components.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

import java.io.Serializable;

public class Vector3fImpl implements Vector3f, Serializable {
	private float x;
	
	private float y;
	
	private float z;

	private static Vector3fImpl unitX;
	
	private static Vector3fImpl unitY;
	
	private static Vector3fImpl unitZ;

	static {
		unitX = new Vector3fImpl(1, 0, 0);
		unitY = new Vector3fImpl(0, 1, 0);
		unitZ = new Vector3fImpl(0, 0, 1);
	}

	public Vector3fImpl(double x, double y, double z) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
	}

	public Vector3fImpl() {
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
	}

	public void set(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	};

	/**
	 * dest must hold at least three elements; indices 0 to 2 are overwritten.
	 */
	public void get(float[] dest) {
		dest[0] = this.x;
		dest[1] = this.y;
		dest[2] = this.z;
	}

	public Vector3f addVector(Vector3f vec2) {
		return new Vector3fImpl(this.x + vec2.getX(), this.y + vec2.getY(), this.z + vec2.getZ());
	}

	public Vector3f subtractVector(Vector3f vec2) {
		return new Vector3fImpl(this.x - vec2.getX(), this.y - vec2.getY(), this.z - vec2.getZ());
	}

	public float length() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	public Vector3f mult(float scale) {
		return new Vector3fImpl(this.x * scale, this.y * scale, this.z * scale);
	}

	private static float distance(Vector3fImpl vec1, Vector3fImpl vec2) {
		Vector3f diff = vec1.subtractVector(vec2);
		return diff.length();
	}

	/**
	 * Right-handed cross product, perpendicular to both operands; for example (1,0,0) crossed with
	 * (0,1,0) gives (0,0,1).
	 */
	public Vector3f cross(Vector3f vec2) {
		return new Vector3fImpl(
			this.y * vec2.getZ() - this.z * vec2.getY(),
			this.z * vec2.getX() - this.x * vec2.getZ(),
			this.x * vec2.getY() - this.y * vec2.getX()
		);
	}
	
	// Returns the cosine of the angle between the two vectors.
	private static float cosineBetween(Vector3fImpl vec1, Vector3fImpl vec2) {
		// Gives 0 when either vector is near zero, and exactly 1 above 0.9999.
		double lengthProduct = vec1.length()*vec2.length();
		if (lengthProduct <= 0.0001f) {
			return 0;
		} else {
			// Dot product over the product of the lengths; for (1,0,0) and (1,1,0) this is 1 /
			// 1.414, about 0.707.
			double cosine = (vec1.x * vec2.x + vec1.y * vec2.y + vec1.z * vec2.z) / lengthProduct;
			if (cosine > 0.9999) {
				return 1.0f;
			}
			return (float) cosine;
		}
	}
	
	/**
	 * Scales every component by newLength divided by the current length, so the direction is kept
	 * and a negative length reverses it: (3,4,0) with setLength(-10) gives scale -2 and (-6,-8,0).
	 * A zero vector has no direction, and its components become NaN.
	 */
	public void setLength(float newLength) {
		double scale = (double)newLength/(double)length();
		this.x *= scale;
		this.y *= scale;
		this.z *= scale;
	}
	
	private Vector3fImpl copyValues() {
		return new Vector3fImpl(this.x, this.y, this.z);
	}

	public final String toString() {
		return "( " + this.x + ", " + this.y + ", " + this.z + ")";
	}

	public float getX(){return x;};
	public float getY(){return y;};
	public float getZ(){return z;};
	private void setComponents(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Reads source[offset] through source[offset+2], so the array needs at least offset+3
	 * elements.
	 */
	private void readFrom(float[] source, int offset) {
		this.x = source[offset];
		this.y = source[offset+1];
		this.z = source[offset+2];  
	}
	
	private void writeTo(float[] dest, int offset) {
		dest[offset] = this.x;
		dest[offset+1] = this.y;
		dest[offset+2] = this.z;
	}

	public Vector3f copy() {
		return copyValues();
	}

	public Object clone() {
		return copyValues();
	}
}
