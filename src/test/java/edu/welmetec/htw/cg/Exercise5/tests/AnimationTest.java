/*
 * Reads a sample COLLADA file through factory subclasses that record each setKeys and
 * addAnimationChannel call, checks the order and key shapes the importer produces, then drives the
 * scene to chosen times and checks node positions and rotations. A last test builds two-key
 * channels by hand to check each form of transformation name.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import static edu.welmetec.htw.cg.Exercise5.tests.SceneTest.assertVector;
import static edu.welmetec.htw.cg.Exercise5.tests.SceneTest.translation;
import static org.junit.Assert.assertEquals;

import edu.welmetec.htw.cg.Exercise5.dsimpl.DSAnimationChannelImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.DSSceneNodeImpl;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The file's animation channels and how nodes follow them.
 */
public class AnimationTest {
	/**
	 * Filled in call order by both overrides, so its order shows setKeys running before the
	 * channel reaches its node.
	 */
	private final List<String> imported = new ArrayList<>();

	private CGScene readScene() {
		return ColladaImporter.readScene("data/stillscene1b.dae", new DSObjectFactoryImpl() {
			public CGSceneNode createSceneNode() {
				return new DSSceneNodeImpl() {
					public void addAnimationChannel(CGAnimationChannel channel) {
						imported.add(getName() + " <- " + channel.getName());
						super.addAnimationChannel(channel);
					}
				};
			}

			public CGAnimationChannel createAnimationChannel() {
				return new DSAnimationChannelImpl() {
					public void setKeys(int keys, int valuesPerKey, FloatBuffer times, FloatBuffer values) {
						// Recorded as name, keys x values per key and buffer capacity, as in
						// "BoxKeys 3x16 48": 3 matrix keys of 16 floats each.
						imported.add(getName() + " " + keys + "x" + valuesPerKey + " " + values.capacity());
						super.setKeys(keys, valuesPerKey, times, values);
					}
				};
			}
		});
	}

	/**
	 * A new vector on each call, so no assertion sees one changed by an earlier one.
	 */
	private static Vector3f x() {
		Vector3f v = new DSObjectFactoryImpl().createVector();
		v.set(1, 0, 0);
		return v;
	}

	@Test
	public void importsChannelsOntoTheirNodes() {
		CGScene scene = readScene();
		assertEquals(Arrays.asList("BoxKeys 3x16 48", "Box <- BoxKeys", "PyramidKeys 13x1 13", "Pyramid <- PyramidKeys",
				"UpperKeys 9x16 144", "Upper <- UpperKeys"), imported);
		// 3.0 is the latest key time over all three channels.
		assertEquals(3.0, scene.getMaxtime(), 0);
	}

	@Test
	public void nodesFollowTheirKeys() {
		CGScene scene = readScene();
		CGSceneNode root = scene.getRoot();
		// Halfway between the box's first two keys, and the pyramid's rotation blended between 0 and 30 degrees.
		scene.update(0.75);
		assertVector(-3, 2.5f, 0, translation(root.getChildNode("Box")));
		scene.update(0.125);
		Matrix4f pyramid = root.getChildNode("Pyramid").getWorldMatrix();
		assertVector(3, 0.5f, 0, translation(root.getChildNode("Pyramid")));
		// The X axis is blended linearly: ((1, 0, 0) + (cos 30°, 0, -sin 30°)) / 2 gives z = -0.5
		// / 2 = -0.25.
		assertVector((1 + (float) Math.cos(Math.toRadians(30))) / 2, 0, -0.25f, pyramid.multNormal(x()));
		// After the last key the last key holds; the column's upper joint stays on top of the lower.
		scene.update(3.1);
		assertVector(-3, 1.5f, 0, translation(root.getChildNode("Box")));
		assertVector(0, 2.5f, -3, translation(root.getChildNode("Upper")));
	}

	private static Matrix4f channel(String transformation, double time) {
		DSAnimationChannelImpl channel = new DSAnimationChannelImpl();
		// Keys at times 1 and 2 with values 90 and 20: before time 1 the value is 90, at 1.5 it is
		// (90 + 20) / 2 = 55, and from 2 on it stays 20.
		channel.setKeys(2, 1, FloatBuffer.wrap(new float[] {1, 2}), FloatBuffer.wrap(new float[] {90, 20}));
		channel.setTransformation("node", transformation);
		return channel.getTransformationForTime(time);
	}

	@Test
	public void singleValueChannelsReadEachForm() {
		// Called only to set ColladaImporter's static factory, which the hand-made channels use to
		// create their matrices.
		ColladaImporter.readScene("data/stillscene1b.dae", new DSObjectFactoryImpl());
		Vector3f v = new DSObjectFactoryImpl().createVector();
		channel("location.X", 0.5).toTranslationVector(v);
		assertVector(90, 0, 0, v);
		channel("translateY", 1.5).toTranslationVector(v);
		assertVector(0, 55, 0, v);
		channel("location.Z", 3).toTranslationVector(v);
		assertVector(0, 0, 20, v);
		// A 90 degree key about Z turns X into Y, and one about Y turns X into -Z.
		assertVector(0, 1, 0, channel("rotationZ", 1).multNormal(x()));
		assertVector(0, 0, -1, channel("rotateY.ANGLE", 1).multNormal(x()));
		// The key's 90 lands in the translation's Y element, m[7].
		channel("transform(3)(1)", 1).toTranslationVector(v);
		assertVector(0, 90, 0, v);
	}
}
