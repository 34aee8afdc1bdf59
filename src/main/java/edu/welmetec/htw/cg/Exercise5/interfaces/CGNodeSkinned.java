package edu.welmetec.htw.cg.Exercise5.interfaces;

import java.util.List;

/**
 * A node whose mesh is bent by the world matrices of its joints.
 */
public interface CGNodeSkinned extends CGAnimatedNode {
	/** The joint node names (String). */
	void setJoints(List joints);

	/** One inverse bind Matrix4f per joint. */
	void setInverseMatrices(List matrices);

	/** One DSVertexWeights per vertex of the mesh. */
	void setWeights(List weights);

	/**
	 * The skin's bind shape matrix; the importer passes the identity where the file has none.
	 */
	void setBindTransform(Matrix4f m);
}
