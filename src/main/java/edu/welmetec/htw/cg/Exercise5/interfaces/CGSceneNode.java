package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * A node of the scene graph: a local transform, an optional mesh and child nodes.
 */
public interface CGSceneNode {
	void setName(String name);

	/**
	 * getChildNode matches this too; the importer passes the node's sid or name.
	 */
	void setShortName(String name);

	void setLocalMatrix(Matrix4f m);

	Matrix4f getWorldMatrix();

	/**
	 * The importer gives the root a parent of its own, so the root's world matrix is computed like
	 * any other node's.
	 */
	void setParent(CGSceneNode parent);

	void addChildNode(CGSceneNode node);

	void addMesh(CGMesh mesh);

	/** This node or the first below it whose name or short name matches, else null. */
	CGSceneNode getChildNode(String name);

	/** Recomputes the world matrices of this subtree for animation time t in seconds. */
	void update(double t);

	/** m is the camera's view matrix. */
	void draw(Matrix4f m);

	void init(CGScene scene);

	void finish();
}
