/*
 * Imports the scene with a factory whose skinned nodes record the joint names, inverse bind
 * matrices and vertex weights handed to them, then pass them on. The tests check those lists and
 * the skinned column drawn at 1.5 s. The captured lists land in fields during readScene. Setting
 * missingJoint before readScene renames the second joint to a name that the scene lacks.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import static edu.welmetec.htw.cg.Exercise5.tests.SceneTest.assertVector;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.welmetec.htw.cg.Exercise5.dsimpl.DSNodeSkinnedImpl;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGNodeSkinned;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;
import edu.welmetec.htw.cg.Exercise5.utilities.DSVertexWeights;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The column of data/stillscene1b.dae, skinned to the joints Lower and Upper.
 */
public class SkinTest {
	private List joints;
	private List inverseMatrices;
	private List weights;
	private String missingJoint;

	private CGScene readScene() {
		return ColladaImporter.readScene("data/stillscene1b.dae", new DSObjectFactoryImpl() {
			public CGNodeSkinned createSkinnedNode() {
				return new DSNodeSkinnedImpl() {
					public void setJoints(List list) {
						if (missingJoint != null) {
							// Because the same list is passed on, replacing entry 1 also changes
							// what the node itself receives.
							list.set(1, missingJoint);
						}
						joints = list;
						super.setJoints(list);
					}

					public void setInverseMatrices(List list) {
						inverseMatrices = list;
						super.setInverseMatrices(list);
					}

					public void setWeights(List list) {
						weights = list;
						super.setWeights(list);
					}
				};
			}
		});
	}

	@Test
	public void importsJointsInverseMatricesAndWeights() {
		readScene();
		assertEquals(Arrays.asList("Lower", "Upper"), joints);
		Vector3f v = new DSObjectFactoryImpl().createVector();
		((Matrix4f) inverseMatrices.get(1)).toTranslationVector(v);
		// The inverse bind translation of Upper is its negated pivot (0, 2.5, -3).
		assertVector(0, -2.5f, 3, v);
		// One entry per corner of the 10 quads; corner 0 lies on the bottom ring, corner 2 on the
		// middle ring and corner 18 on the top ring.
		assertEquals(40, weights.size());
		DSVertexWeights bottom = (DSVertexWeights) weights.get(0);
		DSVertexWeights middle = (DSVertexWeights) weights.get(2);
		DSVertexWeights top = (DSVertexWeights) weights.get(18);
		// Each vertex has eight joint slots, and unused slots hold index -1 and weight 0; by the
		// order of joints, index 0 is Lower and index 1 is Upper.
		assertArrayEquals(new int[] {0, -1, -1, -1, -1, -1, -1, -1}, bottom.jointIndex);
		assertArrayEquals(new int[] {0, 1, -1, -1, -1, -1, -1, -1}, middle.jointIndex);
		assertArrayEquals(new float[] {0.5f, 0.5f, 0, 0, 0, 0, 0, 0}, middle.weight, 0);
		assertArrayEquals(new int[] {1, -1, -1, -1, -1, -1, -1, -1}, top.jointIndex);
	}

	private static void assertCorner(float x, float y, float z, FloatBuffer buffer, int corner) {
		assertEquals(x, buffer.get(corner * 3), 1e-3f);
		assertEquals(y, buffer.get(corner * 3 + 1), 1e-3f);
		assertEquals(z, buffer.get(corner * 3 + 2), 1e-3f);
	}

	@Test
	public void bendsVerticesAndNormalsWithTheUpperJoint() throws Exception {
		// At 1.5 s the upper joint is turned 40 degrees about Z, around its pivot (0, 2.5, -3).
		RecordingGL gl = SceneTest.draw(readScene(), 1.5);
		// The third draw is the column; argument 3 of glVertexPointer and argument 2 of
		// glNormalPointer are the buffers.
		FloatBuffer vertices = (FloatBuffer) gl.args("glVertexPointer").get(2)[3];
		FloatBuffer normals = (FloatBuffer) gl.args("glNormalPointer").get(2)[2];
		float c = (float) Math.cos(Math.toRadians(40)), s = (float) Math.sin(Math.toRadians(40));
		assertCorner(-0.4f, 0.5f, -2.6f, vertices, 0);
		// Corner 2 binds at (0.4, 2.5, -2.6), 0.4 along X and Z from the pivot; turned 40° it
		// becomes (0.4c, 2.5 + 0.4s, -2.6), and the equal weights average this with the unmoved
		// bind position.
		assertCorner((0.4f + 0.4f * c) / 2, 2.5f + 0.4f * s / 2, -2.6f, vertices, 2);
		// Corner 18 binds at (0.4, 4.5, -2.6), offset (0.4, 2) in X and Y from the pivot, and the
		// rotation turns that offset into (0.4c - 2s, 0.4s + 2c).
		assertCorner(0.4f * c - 2 * s, 2.5f + 0.4f * s + 2 * c, -2.6f, vertices, 18);
		// Corners 4 and 22 are on the +X face, at the bottom and at the top.
		assertCorner(c, s, 0, normals, 22);
		assertCorner(1, 0, 0, normals, 4);
	}

	@Test
	public void keepsVerticesOfAMissingJointInTheBindPose() throws Exception {
		missingJoint = "Missing";
		RecordingGL gl = SceneTest.draw(readScene(), 1.5);
		FloatBuffer vertices = (FloatBuffer) gl.args("glVertexPointer").get(2)[3];
		// With Upper renamed, the top corner stays at its bind position despite the 40° turn.
		assertCorner(0.4f, 4.5f, -2.6f, vertices, 18);
	}
}
