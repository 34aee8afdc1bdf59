/*
 * Stores a 4x4 transform as 16 floats with the translation at indices 3, 7 and 11; the vector
 * methods never read the bottom row, and the matrix-matrix methods read the other operand's array
 * directly, so every operand must be a Matrix4fImpl.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

import java.nio.FloatBuffer;

/**
 * Elements are kept in row order, m[row * 4 + col]; GL's column order is used only by
 * readFloatBuffer and toFloatBuffer.
 */
public class Matrix4fImpl implements Matrix4f {
	private float[] m = new float[16];

	public Matrix4fImpl() {
		// Indices 0, 5, 10 and 15 are the diagonal, so a new matrix is the identity, which
		// angleRotation and setTranslation rely on because each fills only part of it.
		m[0] = m[5] = m[10] = m[15] = 1;
	}

	public void set(float[] rows) {
		// Copies, so later writes to rows don't reach this matrix; rows needs at least 16
		// elements.
		System.arraycopy(rows, 0, m, 0, 16);
	}

	public void set(int row, int col, float value) {
		m[row * 4 + col] = value;
	}

	public void setTranslation(float x, float y, float z) {
		// Only the translation column changes, so this and angleRotation can fill one matrix in
		// either order.
		m[3] = x;
		m[7] = y;
		m[11] = z;
	}

	public void toTranslationVector(Vector3f v) {
		v.set(m[3], m[7], m[11]);
	}

	/**
	 * The 3x3 part becomes Rz * Ry * Rx, so X is applied first.
	 */
	public void angleRotation(float x, float y, float z) {
		double a = Math.toRadians(x), b = Math.toRadians(y), c = Math.toRadians(z);
		float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
		float cb = (float) Math.cos(b), sb = (float) Math.sin(b);
		float cc = (float) Math.cos(c), sc = (float) Math.sin(c);
		// For z = 90 and x = y = 0 this gives m[0] = 0, m[1] = -1, m[4] = 1, m[5] = 0, which turns
		// (1, 0, 0) into (0, 1, 0); row 3 and the translation keep their values.
		m[0] = cb * cc; m[1] = sa * sb * cc - ca * sc; m[2] = ca * sb * cc + sa * sc;
		m[4] = cb * sc; m[5] = sa * sb * sc + ca * cc; m[6] = ca * sb * sc - sa * cc;
		m[8] = -sb;     m[9] = sa * cb;                m[10] = ca * cb;
	}

	public void readFloatBuffer(FloatBuffer buffer) {
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				m[row * 4 + col] = buffer.get();
	}

	public FloatBuffer toFloatBuffer() {
		FloatBuffer buffer = FloatBuffer.allocate(16);
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				buffer.put(m[row * 4 + col]);
		buffer.rewind();
		return buffer;
	}

	public void transposeLocal() {
		// col starts just past the diagonal so each pair is swapped once; starting it at 0 would
		// swap every pair back.
		for (int row = 0; row < 4; row++)
			for (int col = row + 1; col < 4; col++) {
				float t = m[row * 4 + col];
				m[row * 4 + col] = m[col * 4 + row];
				m[col * 4 + row] = t;
			}
	}

	public Matrix4f mult(Matrix4f other) {
		float[] o = ((Matrix4fImpl) other).m;
		Matrix4fImpl r = new Matrix4fImpl();
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				r.m[row * 4 + col] = m[row * 4] * o[col] + m[row * 4 + 1] * o[4 + col]
						+ m[row * 4 + 2] * o[8 + col] + m[row * 4 + 3] * o[12 + col];
		return r;
	}

	public Matrix4f mult(float scale) {
		Matrix4fImpl r = new Matrix4fImpl();
		for (int i = 0; i < 16; i++)
			r.m[i] = m[i] * scale;
		return r;
	}

	public Matrix4f add(Matrix4f other) {
		float[] o = ((Matrix4fImpl) other).m;
		Matrix4fImpl r = new Matrix4fImpl();
		for (int i = 0; i < 16; i++)
			r.m[i] = m[i] + o[i];
		return r;
	}

	public Vector3f mult(Vector3f v) {
		Vector3f r = multNormal(v);
		return new Vector3fImpl(r.getX() + m[3], r.getY() + m[7], r.getZ() + m[11]);
	}

	public Vector3f multNormal(Vector3f v) {
		float x = v.getX(), y = v.getY(), z = v.getZ();
		return new Vector3fImpl(m[0] * x + m[1] * y + m[2] * z,
				m[4] * x + m[5] * y + m[6] * z,
				m[8] * x + m[9] * y + m[10] * z);
	}

	public Matrix4f clone() {
		Matrix4fImpl r = new Matrix4fImpl();
		r.set(m);
		return r;
	}
}
