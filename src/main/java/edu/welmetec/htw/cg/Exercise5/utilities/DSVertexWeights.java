package edu.welmetec.htw.cg.Exercise5.utilities;

import java.util.Arrays;

/**
 * Up to eight joint influences of one vertex; the slots after the last have joint index -1.
 */
public class DSVertexWeights {
	public int[] jointIndex = new int[8];
	public float[] weight = new float[8];

	public DSVertexWeights() {
		// -1 marks an unused slot; its weight stays 0.
		Arrays.fill(jointIndex, -1);
	}
}
