/*
 * Keeps a mesh's vertex, index, normal, colour and UV data in direct native-order buffers and
 * renders it with OpenGL 2 client-side arrays through glDrawElements. The setters copy caller
 * arrays into those buffers; draw then applies the material, enables client states for whichever
 * optional arrays exist, uploads the texture on the first textured draw, issues the indexed draw,
 * disables the states again and resets the front material to black. Texturing happens only when
 * both UV coordinates and a texture source are set. The vertex and index buffers must be set
 * before drawing, since the index buffer's limit is the element count.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGMesh;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGMesh.CGMaterial;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.TextureReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * Representation of an object's surface. Class implements draw method to render
 * a set of triangles or quads.
 */
public class DSMeshImpl implements CGMesh {

    /**
     * Opaque white, shared by all meshes, used as diffuse colour for textured meshes whose
     * material has no diffuse colour.
     */
    private static float[] defaultDiffuse = new float[]{1, 1, 1, 1};
    /**
     * RGBA arrays handed to glMaterialfv; applyMaterial refills them from the material, and
     * colours the material leaves null keep their previous values, initially black.
     */
    private float[] ambient = new float[]{0, 0, 0, 1};
    private float[] diffuse = new float[]{0, 0, 0, 1};
    private float[] specular = new float[]{0, 0, 0, 1};
    /**
     * One-element array because glMaterialfv takes an array; it holds the material's intensity.
     */
    private float[] shininess = new float[]{0};
    /**
     * The plain arrays are kept only for the getters; rendering reads the direct buffers.
     */
    private float[] vertices = null;
    private float[] normals = null;
    private FloatBuffer vertexBuffer;
    private IntBuffer indexBuffer;
    private FloatBuffer normalBuffer = null;
    private FloatBuffer colorBuffer = null;
    private FloatBuffer uvBuffer = null;
    // Draw Triangles
    private int drawType = GL.GL_TRIANGLES;
    /**
     * Null until loadTexture first runs, so a non-null value means the texture was already
     * uploaded and later draws reuse it.
     */
    private int[] textureIds = null;
    private CGMaterial material = null;
    private String textureSource = null;

    /**
     * Fills the colour arrays from each non-null colour of the material and always takes shininess
     * from intensity; draw and setMaterial both call it.
     */
    private void applyMaterial(CGMaterial mat) {

        if (mat.diffuse != null) {
            mat.diffuse.get(diffuse);
        }

        if (mat.ambient != null) {
            mat.ambient.get(ambient);
        }

        if (mat.specular != null) {
            mat.specular.get(specular);
        }

        shininess[0] = mat.intensity;
    }

    @Override
    public void setVertices(float[] floats) {
        // Calculate needed buffer size
        vertices = floats;
        // Direct buffer in native byte order so OpenGL can read it; size is count times four
        // bytes, e.g. 9 floats for three vertices give 36 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(floats.length * Float.BYTES);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(floats);
        // put moves the position to the end, and GL reads from the current position, so it is
        // reset to 0.
        vertexBuffer.position(0);
    }

    public void setIndices(int[] ints) {

        // Same layout for indices; the buffer's limit later becomes the number of elements drawn.
        ByteBuffer ind = ByteBuffer.allocateDirect(ints.length * Integer.BYTES);
        ind.order(ByteOrder.nativeOrder());
        this.indexBuffer = ind.asIntBuffer();
        indexBuffer.put(ints);
        indexBuffer.position(0);

    }

    /**
     * Draws each normal as a green line from its vertex to vertex plus normal, stepping three
     * floats at a time, with lighting off so the line colour shows; it assumes the vertex buffer
     * is at least as long as the normal buffer.
     */
    private void drawNormals(GL2 gl2) {
        gl2.glLineWidth(2.0f);
        gl2.glDisable(GL2.GL_LIGHTING);

        gl2.glColor4f(0, 1, 0, 1);

        // One line per normal, starting at its vertex
        gl2.glBegin(GL2.GL_LINES);
        for (int i = 0; i < normalBuffer.limit(); i = i + 3) {
            Vector3f v = new Vector3fImpl(vertexBuffer.get(i), vertexBuffer.get(i + 1), vertexBuffer.get(i + 2));
            Vector3f n = v.addVector(new Vector3fImpl(normalBuffer.get(i), normalBuffer.get(i + 1), normalBuffer.get(i + 2)));
            gl2.glVertex3f(v.getX(), v.getY(), v.getZ());
            gl2.glVertex3f(n.getX(), n.getY(), n.getZ());
        }
        gl2.glEnd();
        // Lighting is switched back on here whatever its state was before the call.
        gl2.glEnable(GL2.GL_LIGHTING);
    }

    /**
     * Runs the same material, client-state, texture and draw sequence as draw, but on a GL2 passed
     * in directly.
     */
    private void drawElements(GL2 gl2) {

        if (material != null) {
            applyMaterial(material);

            gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT, ambient, 0);
            gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, diffuse, 0);
            gl2.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, specular, 0);
            gl2.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, shininess, 0);
        }
        if (hasNormals()) {
            gl2.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        }

        if (hasColors()) {
            gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
        }

        if (hasUV()) {

            if (material == null || material.diffuse == null) {
                // No diffuse color specified. Set default color to white allowing
                // textures to show up in the right color
                gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, defaultDiffuse, 0);

            }

            gl2.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            // Must run before glBindTexture, because it is what fills textureIds on the first
            // call.
            loadTexture(gl2);
            gl2.glEnable(GL.GL_TEXTURE_2D);
            gl2.glBindTexture(GL.GL_TEXTURE_2D, textureIds[0]);
            gl2.glColor4f(1, 1, 1, 1);
        }

        gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        if (hasNormals()) {
            gl2.glNormalPointer(GL2.GL_FLOAT, 0, this.normalBuffer);
        }

        if (hasColors()) {
            // Colours are read as three floats per vertex, so the colour array is RGB, not RGBA.
            gl2.glColorPointer(3, GL2.GL_FLOAT, 0, this.colorBuffer);
        }

        if (hasUV()) {
            // UVs are read as two floats per vertex.
            gl2.glTexCoordPointer(2, GL2.GL_FLOAT, 0, this.uvBuffer);

        }

        // Despite the name this is the index count, e.g. two triangles with 6 indices draw 6
        // elements.
        int numberOfVertices = indexBuffer.limit();
        gl2.glVertexPointer(3, GL2.GL_FLOAT, 0, this.vertexBuffer);

        gl2.glDrawElements(drawType, numberOfVertices, GL.GL_UNSIGNED_INT, this.indexBuffer);

        gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        if (hasUV()) {

            gl2.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            gl2.glDisable(GL.GL_TEXTURE_2D);

        }

        if (hasNormals()) {
            gl2.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        }

        if (hasColors()) {
            gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
        }

        // Reset Material
        resetMaterial(gl2);
    }

    // Sets the array pointers and draws; client states are not touched here
    private void drawArrays(GL2 gl2) {
        if (hasNormals()) {
            gl2.glNormalPointer(GL2.GL_FLOAT, 0, this.normalBuffer);
        }

        if (hasColors()) {
            gl2.glColorPointer(3, GL2.GL_FLOAT, 0, this.colorBuffer);
        }

        if (hasUV()) {
            gl2.glTexCoordPointer(2, GL2.GL_FLOAT, 0, this.uvBuffer);

        }

        // Relies on the caller having enabled the matching client states; this method does not.
        int numberOfVertices = indexBuffer.limit();
        gl2.glVertexPointer(3, GL2.GL_FLOAT, 0, this.vertexBuffer);

        gl2.glDrawElements(drawType, numberOfVertices, GL.GL_UNSIGNED_INT, this.indexBuffer);
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;

    }

    @Override
    public void setNormals(float[] normal) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(normal.length * Float.BYTES);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.normalBuffer = byteBuffer.asFloatBuffer();
        normalBuffer.put(normal);
        normalBuffer.position(0);
        this.normals = normal;
    }

    public void setColors(float[] floats) {
        ByteBuffer cbb = ByteBuffer.allocateDirect(floats.length * Float.BYTES);
        cbb.order(ByteOrder.nativeOrder());
        this.colorBuffer = cbb.asFloatBuffer();
        colorBuffer.put(floats);
        colorBuffer.position(0);
    }

    /**
     * True only when setDrawType was given GL_QUADS; the default type is triangles.
     */
    public boolean isQuads() {
        if (drawType == GL2.GL_QUADS) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNormals() {
        if (normalBuffer != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasColors() {
        if (colorBuffer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null array clears the UV buffer, which turns texturing off through hasUV.
     */
    public void setUVCoords(float[] floats) {

        if (floats == null) {
            uvBuffer = null;
            return;
        }
        ByteBuffer ubb = ByteBuffer.allocateDirect(floats.length * Float.BYTES);
        ubb.order(ByteOrder.nativeOrder());
        this.uvBuffer = ubb.asFloatBuffer();
        uvBuffer.put(floats);
        uvBuffer.position(0);
    }

    /**
     * UVs alone are not enough: without a texture source the UV array and texture are both
     * skipped.
     */
    public boolean hasUV() {
        if (uvBuffer != null && textureSource != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries the configured source first; any exception from it falls back to the default test
     * pattern, and a failure there is rethrown unchecked.
     */
    private void loadTexture(GL2 gl2) {
        if (textureIds != null) {
            return;
        }
        TextureReader.Texture texture = null;

        try {
            texture = TextureReader.readTexture(textureSource, true);
            System.err.println("Texture found: " + textureSource);
        } catch (Exception e) {
            System.err.println("Textur not found: " + textureSource);
            System.err.println("**Loading default texture");
        }

        // Load default texture, if requested texture was not found
        if (texture == null) {
            try {
                texture = TextureReader.readTexture("Data/textures/TestPattern.jpg", true);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        // Two texture names are generated, but only the first receives the image and is bound
        // during drawing.
        textureIds = new int[2];
        gl2.glGenTextures(2, textureIds, 0);

        // Create Linear Filtered Texture
        gl2.glBindTexture(GL.GL_TEXTURE_2D, textureIds[0]);
        gl2.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, texture.getWidth(),
                texture.getHeight(), 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
                texture.getPixels());
        // Linear minification without mipmaps, so the single uploaded level is sufficient for the
        // texture to be complete.
        gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);


    }

    /**
     * Only the path is stored; reading the image waits for the first textured draw, when a GL
     * context is available.
     */
    public void setTextureSource(int sampler, String textureSource) {
        // store source path for later texture binding.
        this.textureSource = textureSource;

    }

    @Override
    public float[] getVertices() {
        return vertices;
    }

    @Override
    public float[] getNormals() {
        return normals;
    }

    /**
     * The colours are loaded into the arrays at once and refreshed from the same material on every
     * draw.
     */
    public void setMaterial(CGMaterial material) {
        this.material = material;
        applyMaterial(material);

    }

    /**
     * Sets the front material to black after each draw so a following mesh without a material does
     * not inherit these colours.
     */
    private static void resetMaterial(GL2 glCon) {
        // Reset Material
        float[] ambient2 = new float[]{0, 0, 0, 1};
        float[] diffuse2 = new float[]{0, 0, 0, 1};
        float[] specular2 = new float[]{0, 0, 0, 1};
        float[] shininess2 = new float[]{0};

        glCon.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT, ambient2, 0);
        glCon.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, diffuse2, 0);
        glCon.glMaterialfv(GL2.GL_FRONT, GL2.GL_SPECULAR, specular2, 0);
        glCon.glMaterialfv(GL2.GL_FRONT, GL2.GL_SHININESS, shininess2, 0);
    }

    @Override
    public void draw(Object glCon) {
        // The caller must pass a GL2 instance; any other object fails this cast.
        GL2 gl2 = (GL2) glCon;
        if (material != null) {
            applyMaterial(material);

            gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT, ambient, 0);
            gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, diffuse, 0);
            gl2.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, specular, 0);
            gl2.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, shininess, 0);
        }

        if (hasNormals()) {
            gl2.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        }

        if (hasColors()) {
            gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
        }

        if (hasUV()) {

            // A material with a diffuse colour keeps it, and the texture is combined with that
            // colour instead of white.
            if (material == null || material.diffuse == null) {
                // No diffuse color specified. Set default color to white allowing
                // textures to show up in the right color
                gl2.glMaterialfv(GL2.GL_FRONT, GL2.GL_DIFFUSE, defaultDiffuse, 0);

            }

            gl2.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            loadTexture(gl2);
            gl2.glEnable(GL.GL_TEXTURE_2D);
            gl2.glBindTexture(GL.GL_TEXTURE_2D, textureIds[0]);
            // Current colour is set to white before textured drawing.
            gl2.glColor4f(1, 1, 1, 1);
        }

        gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        if (hasNormals()) {
            gl2.glNormalPointer(GL2.GL_FLOAT, 0, this.normalBuffer);
        }

        if (hasColors()) {
            gl2.glColorPointer(3, GL2.GL_FLOAT, 0, this.colorBuffer);
        }

        if (hasUV()) {
            gl2.glTexCoordPointer(2, GL2.GL_FLOAT, 0, this.uvBuffer);

        }

        int numberOfVertices = indexBuffer.limit();
        gl2.glVertexPointer(3, GL2.GL_FLOAT, 0, this.vertexBuffer);

        gl2.glDrawElements(drawType, numberOfVertices, GL.GL_UNSIGNED_INT, this.indexBuffer);

        // States are switched off after the draw so later draws by other meshes do not pick up
        // this mesh's arrays.
        gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        if (hasUV()) {

            gl2.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            gl2.glDisable(GL.GL_TEXTURE_2D);

        }

        if (hasNormals()) {
            gl2.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        }

        if (hasColors()) {
            gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
        }

        // Reset Material
        resetMaterial(gl2);
    }

}
