/*
 * Loads data/stillscene1b.dae through ColladaImporter and checks the node tree, world transforms
 * and camera directly. It checks the lights, materials, meshes and textures through the GL calls
 * that a RecordingGL captures. The draw helper runs init, update and draw in that order on a fresh
 * recorder, whose constructor makes its own context current. assertVector and draw are also used
 * by the other test classes.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.welmetec.htw.cg.Exercise5.dsimpl.DSMeshImpl;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports data/stillscene1b.dae and draws it as DSView3D does.
 */
public class SceneTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void assertVector(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.getX(), 1e-3f);
		assertEquals(y, v.getY(), 1e-3f);
		assertEquals(z, v.getZ(), 1e-3f);
	}

	/**
	 * Reads the world translation, which lives in the matrix's last column, as Matrix4fImplTest
	 * shows.
	 */
	static Vector3f translation(CGSceneNode node) {
		Vector3f v = new DSObjectFactoryImpl().createVector();
		node.getWorldMatrix().toTranslationVector(v);
		return v;
	}

	static RecordingGL draw(CGScene scene, double time) throws Exception {
		RecordingGL recorder = new RecordingGL();
		scene.init(recorder.gl);
		scene.update(time);
		scene.draw(recorder.gl);
		return recorder;
	}

	@Test
	public void importsNodeTreeTransformsAndCamera() {
		CGScene scene = ColladaImporter.readScene("data/stillscene1b.dae", new DSObjectFactoryImpl());
		// World matrices and the camera are read only after the scene has been updated at time 0.
		scene.update(0);
		CGSceneNode root = scene.getRoot();
		assertNotNull(root.getChildNode("PyramidBase").getChildNode("Pyramid"));
		assertNull(root.getChildNode("Box").getChildNode("Pyramid"));
		assertVector(3, 0.5f, 0, translation(root.getChildNode("Pyramid")));
		assertVector(-3, 1.5f, 0, translation(root.getChildNode("Box")));

		float sin = (float) Math.sin(Math.toRadians(15)), cos = (float) Math.cos(Math.toRadians(15));
		assertVector(0, 6, 14, scene.getCamPos());
		// The camera looks 15 degrees below the -Z axis; the direction has unit length since sin²
		// + cos² = 1.
		assertVector(0, -sin, -cos, scene.getCamDir());
	}

	@Test
	public void drawsLightsMaterialsAndMeshes() throws Exception {
		RecordingGL gl = draw(ColladaImporter.readScene("data/stillscene1b.dae", new DSObjectFactoryImpl()), 0);

		List<String> lights = new ArrayList<>();
		int light = 0;
		// Each glLightfv call is (light, pname, values); light keeps the id from the last call,
		// and that id must also appear among glEnable's arguments.
		for (Object[] a : gl.args("glLightfv")) {
			lights.add(a[1] + " " + Arrays.toString((float[]) a[2]));
			light = (Integer) a[0];
		}
		// A w of 1 makes this a positional light at (5, 10, 8).
		assertTrue(lights.contains(GL2.GL_POSITION + " [5.0, 10.0, 8.0, 1.0]"));
		assertTrue(lights.contains(GL2.GL_DIFFUSE + " [1.0, 1.0, 1.0, 1.0]"));
		assertTrue(gl.args("glEnable").stream().anyMatch(a -> a[0].equals(GL2.GL_LIGHTING)));
		final int enabled = light;
		assertTrue(gl.args("glEnable").stream().anyMatch(a -> a[0].equals(enabled)));

		List<String> materials = new ArrayList<>();
		for (Object[] a : gl.args("glMaterialfv")) {
			materials.add(a[1] + " " + Arrays.toString((float[]) a[2]));
		}
		assertTrue(materials.contains(GL2.GL_DIFFUSE + " [0.8, 0.3, 0.2, 1.0]"));
		assertTrue(materials.contains(GL2.GL_SPECULAR + " [0.4, 0.4, 0.4, 1.0]"));
		assertTrue(materials.contains(GL2.GL_SHININESS + " [30.0]"));
		// The textured box has no diffuse colour, so it is drawn white under its texture.
		assertTrue(materials.contains(GL2.GL_DIFFUSE + " [1.0, 1.0, 1.0, 1.0]"));
		assertTrue(materials.contains(GL2.GL_DIFFUSE + " [0.3, 0.5, 0.9, 1.0]"));

		List<String> draws = new ArrayList<>();
		for (Object[] a : gl.args("glDrawElements")) {
			draws.add(a[0] + " " + a[1]);
		}
		// The draw order and index counts are a box of 6 quads (24 indices), 6 triangles (18) and
		// the column of 10 quads (40).
		assertEquals(Arrays.asList(GL2.GL_QUADS + " 24", GL.GL_TRIANGLES + " 18", GL2.GL_QUADS + " 40"), draws);
		List<Integer> vertexFloats = new ArrayList<>();
		for (Object[] a : gl.args("glVertexPointer")) {
			vertexFloats.add(((Buffer) a[3]).capacity());
		}
		// Each mesh gives three floats per index (72 = 24 × 3, 54 = 18 × 3, 120 = 40 × 3), so no
		// corners are shared; 48 = 24 × 2 texture floats and 54 = 18 × 3 colour floats match the
		// box's and the triangle mesh's corners.
		assertEquals(Arrays.asList(72, 54, 120), vertexFloats);
		assertEquals(48, ((Buffer) gl.args("glTexCoordPointer").get(0)[3]).capacity());
		assertEquals(54, ((Buffer) gl.args("glColorPointer").get(0)[3]).capacity());

		// box.jpg is orange.
		ByteBuffer texels = (ByteBuffer) gl.args("glTexImage2D").get(0)[8];
		// Argument 8 of glTexImage2D is the pixel buffer; bytes 0 and 2 are the first texel's red
		// and blue, masked with 0xff so that they compare as unsigned values.
		assertTrue((texels.get(0) & 0xff) > (texels.get(2) & 0xff));
	}

	@Test
	public void texturedMeshWithoutMaterialIsDrawnWhite() throws Exception {
		DSMeshImpl mesh = new DSMeshImpl();
		// Three zero vertices and one triangle are enough, because only the first material and the
		// draw call are checked.
		mesh.setVertices(new float[9]);
		mesh.setIndices(new int[] {0, 1, 2});
		mesh.setUVCoords(new float[6]);
		mesh.setTextureSource(0, "data/textures/box.jpg");
		RecordingGL gl = new RecordingGL();
		mesh.draw(gl.gl);
		assertArrayEquals(new float[] {1, 1, 1, 1}, (float[]) gl.args("glMaterialfv").get(0)[2], 0);
		assertEquals(1, gl.args("glDrawElements").size());
	}

	@Test
	public void missingTextureFallsBackToTestPattern() throws Exception {
		File copy = folder.newFile("scene.dae");
		// Only the .dae goes into the temporary folder, so the texture files it names are not
		// beside it, and the drawn texture is the test pattern instead.
		Files.copy(new File("data/stillscene1b.dae").toPath(), copy.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		RecordingGL gl = draw(ColladaImporter.readScene(copy.getPath(), new DSObjectFactoryImpl()), 0);

		// TestPattern.jpg is blue.
		ByteBuffer texels = (ByteBuffer) gl.args("glTexImage2D").get(0)[8];
		assertTrue((texels.get(2) & 0xff) > (texels.get(0) & 0xff));
	}

	@Test
	public void missingOrForeignFileGivesNull() {
		assertNull(ColladaImporter.readScene("data/missing.dae", new DSObjectFactoryImpl()));
		// A missing file and an XML file that is not COLLADA both give null rather than throwing.
		assertNull(ColladaImporter.readScene("pom.xml", new DSObjectFactoryImpl()));
	}
}
