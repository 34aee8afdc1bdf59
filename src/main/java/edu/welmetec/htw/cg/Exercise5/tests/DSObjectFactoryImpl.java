/*
 * Each create method returns a new object of the matching dsimpl class, so every scene part built
 * through this factory uses one family of implementations. Tests subclass it anonymously and
 * override single methods to watch what the importer builds.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import edu.welmetec.htw.cg.Exercise5.dsimpl.DSAnimationChannelImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.DSMeshImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.DSNodeSkinnedImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.DSSceneImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.DSSceneNodeImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.Matrix4fImpl;
import edu.welmetec.htw.cg.Exercise5.dsimpl.Vector3fImpl;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGMesh;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGNodeSkinned;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGObjectFactory;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

/**
 * Creates the dsimpl classes.
 */
public class DSObjectFactoryImpl implements CGObjectFactory {
	public Vector3f createVector() {
		return new Vector3fImpl();
	}

	public Matrix4f createMatrix() {
		// Matrix4fImpl's mult and add cast their argument to Matrix4fImpl, so matrices combined
		// with these must also come from this factory.
		return new Matrix4fImpl();
	}

	public CGSceneNode createSceneNode() {
		return new DSSceneNodeImpl();
	}

	public CGNodeSkinned createSkinnedNode() {
		return new DSNodeSkinnedImpl();
	}

	public CGScene createScene() {
		return new DSSceneImpl();
	}

	public CGMesh createMesh() {
		return new DSMeshImpl();
	}

	public CGAnimationChannel createAnimationChannel() {
		return new DSAnimationChannelImpl();
	}
}
