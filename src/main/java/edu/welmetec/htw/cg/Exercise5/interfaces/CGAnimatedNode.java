package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * A scene node whose local transform can be driven by animation channels.
 */
public interface CGAnimatedNode extends CGSceneNode {
	/**
	 * A node may take several channels, one per animated transformation.
	 */
	void addAnimationChannel(CGAnimationChannel channel);
}
