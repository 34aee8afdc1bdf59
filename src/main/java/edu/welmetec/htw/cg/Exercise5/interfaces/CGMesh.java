package edu.welmetec.htw.cg.Exercise5.interfaces;

/**
 * A surface drawn with one glDrawElements call; each vertex array holds one entry per vertex.
 */
public interface CGMesh {
	/**
	 * Colours of a surface as r, g, b; null where the file gives none. intensity is the
	 * shininess.
	 */
	public static class CGMaterial {
		public Vector3f diffuse;
		public Vector3f ambient;
		public Vector3f specular;
		public float intensity;
	}

	/**
	 * Three floats, x, y and z, per vertex.
	 */
	void setVertices(float[] vertices);

	void setNormals(float[] normals);

	float[] getVertices();

	float[] getNormals();

	void setIndices(int[] indices);

	/** GL.GL_TRIANGLES or GL2.GL_QUADS */
	void setDrawType(int drawType);

	void setColors(float[] colors);

	/**
	 * Two floats, u and v, per vertex.
	 */
	void setUVCoords(float[] uv);

	/**
	 * path is an image file's path; the importer always passes sampler 0.
	 */
	void setTextureSource(int sampler, String path);

	/**
	 * Colours left null were not given by the file.
	 */
	void setMaterial(CGMaterial material);

	/** gl is the GL2 to draw with. */
	void draw(Object gl);
}
