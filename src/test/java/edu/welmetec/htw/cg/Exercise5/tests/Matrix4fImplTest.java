/*
 * Checks Matrix4fImpl's conventions. set takes a row-major array, while toFloatBuffer and
 * readFloatBuffer use column order. Multiplying by a matrix applies the argument before the
 * receiver and leaves both matrices unchanged. multNormal drops the translation that mult applies
 * to points.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import static edu.welmetec.htw.cg.Exercise5.tests.SceneTest.assertVector;
import static org.junit.Assert.assertEquals;

import edu.welmetec.htw.cg.Exercise5.dsimpl.Matrix4fImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.Vector3fImpl;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

import java.nio.FloatBuffer;

import org.junit.Test;

public class Matrix4fImplTest {
	@Test
	public void setTakesRowsAndBuffersHoldColumns() {
		float[] rows = new float[16];
		for (int i = 0; i < 16; i++) {
			rows[i] = i;
		}
		Matrix4f m = new Matrix4fImpl();
		m.set(rows);
		FloatBuffer columns = m.toFloatBuffer();
		assertEquals(0, columns.position());
		// With rows 0..15, index 1 of the column-major buffer is row 1, column 0, which holds 4;
		// index 12 is row 0, column 3, which holds 3.
		assertEquals(4, columns.get(1), 0);
		assertEquals(3, columns.get(12), 0);

		Matrix4f read = new Matrix4fImpl();
		read.readFloatBuffer(columns);
		Vector3f v = new Vector3fImpl();
		read.toTranslationVector(v);
		// The values 3, 7 and 11 are the last column, so the translation lives there.
		assertVector(3, 7, 11, v);
	}

	@Test
	public void multAppliesTheRightOperandFirstAndKeepsBoth() {
		Matrix4f translate = new Matrix4fImpl();
		translate.setTranslation(1, 0, 0);
		Matrix4f rotate = new Matrix4fImpl();
		rotate.angleRotation(0, 0, 90);
		Vector3f x = new Vector3fImpl(1, 0, 0);
		// Rotating (1, 0, 0) first gives (0, 1, 0), and translating then gives (1, 1, 0); the
		// reverse order gives (2, 0, 0), which the rotation turns to (0, 2, 0).
		assertVector(1, 1, 0, translate.mult(rotate).mult(x));
		assertVector(0, 2, 0, rotate.mult(translate).mult(x));
		assertVector(1, 0, 0, translate.mult(new Vector3fImpl()));
	}

	@Test
	public void normalsIgnoreTheTranslation() {
		Matrix4f m = new Matrix4fImpl();
		m.setTranslation(1, 2, 3);
		assertVector(2, 2, 3, m.mult(new Vector3fImpl(1, 0, 0)));
		assertVector(1, 0, 0, m.multNormal(new Vector3fImpl(1, 0, 0)));
	}
}
