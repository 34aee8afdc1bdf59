package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * Creates the implementations of the scene's types.
 */
public interface CGObjectFactory {
	Vector3f createVector();

	/** The identity. */
	Matrix4f createMatrix();

	/**
	 * The importer creates every node through this factory, so overriding a method changes what it
	 * builds.
	 */
	CGSceneNode createSceneNode();

	CGNodeSkinned createSkinnedNode();

	CGScene createScene();

	CGMesh createMesh();

	CGAnimationChannel createAnimationChannel();
}
