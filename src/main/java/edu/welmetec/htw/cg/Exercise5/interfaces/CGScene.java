package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * The scene: root node, lights, animations and the camera, where camDir is the viewing direction.
 */
public interface CGScene {
	void setObjectFactory(CGObjectFactory factory);

	CGObjectFactory getObjectFactory();

	CGSceneNode getRoot();

	/**
	 * The importer passes intensity 1 and doesn't use the returned int.
	 */
	int addLight(Vector3f position, Vector3f color, float intensity);

	void addAnimation(CGAnimationChannel channel);

	/** The last key time of all animations, in seconds. */
	double getMaxtime();

	void setCamPos(Vector3f pos);

	void setCamDir(Vector3f dir);

	Vector3f getCamPos();

	Vector3f getCamDir();

	/** gl is the GL to draw with; it must be handed in before draw. */
	void init(Object gl);

	Object getGL();

	/**
	 * time is in seconds and need not grow between calls.
	 */
	void update(double time);

	void draw(Object gl);
}
