package edu.welmetec.htw.cg.Exercise5.utilities;

/**
 * A position on the screen.
 */
public class Vector2 {
	/**
	 * Public and mutable, so every holder of a reference sees a change.
	 */
	public float x;
	public float y;

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
