package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * This is the implementation class of the animation interface {@link
 * CGAnimationChannel}.
 */
public class DSAnimationChannelImpl implements CGAnimationChannel {

    private int keyCount = 0;
    private int valuesPerKey = 0;
    private FloatBuffer times = null;
    private FloatBuffer values = null;
    private String name = "";
    private String targetName = "";
    private String transformation = "";
    private CGSceneNode target;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    // This method helps to get the correct matrix from a single value
    private Matrix4f matrixFromValue(float v) {
        // Every branch writes into this fresh matrix. A transformation name matching none of the
        // prefixes returns it unchanged.
        Matrix4f mat = ColladaImporter.factory().createMatrix();

        // Translation
        if (transformation.startsWith("location") || transformation.startsWith("translate")) {
            float tx = 0;
            float ty = 0;
            float tz = 0;
            // The last character picks the axis. For example, "locationX" sets tx = v. The other
            // two components stay 0, and an unknown letter gives a zero translation.
            char axis = transformation.charAt(transformation.length() - 1);
            switch (axis) {
                case 'x':
                case 'X': {
                    tx = v;
                }
                break;
                case 'y':
                case 'Y': {
                    ty = v;
                }
                break;
                case 'z':
                case 'Z': {
                    tz = v;
                }
                break;
            }
            mat.setTranslation(tx, ty, tz);
        } else if (transformation.startsWith("rotation")) {
            // angle axis.
            char axis = transformation.charAt(8);
            // The character right after the 8-letter "rotation" selects the axis, and v is passed
            // as the angle for that axis only. Any other character leaves the matrix as created.
            switch (axis) {
                case 'x':
                case 'X': {
                    // X-Achse
                    mat.angleRotation(v, 0, 0);
                }
                break;
                case 'y':
                case 'Y': {
                    // Y-Achse
                    mat.angleRotation(0, v, 0);
                }
                break;
                case 'z':
                case 'Z': {
                    // Z-Achse
                    mat.angleRotation(0, 0, v);
                }
                break;

            }
        } else if (transformation.startsWith("rotate")) {
            // angle axis.
            char axis = transformation.charAt(6);
            // Same as above, but the axis letter follows the 6-letter "rotate".
            switch (axis) {
                case 'x':
                case 'X': {
                    // X-Achse
                    mat.angleRotation(v, 0, 0);
                }
                break;
                case 'y':
                case 'Y': {
                    // Y-Achse
                    mat.angleRotation(0, v, 0);
                }
                break;
                case 'z':
                case 'Z': {
                    // Z-Achse
                    mat.angleRotation(0, 0, v);
                }
                break;

            }
        } else if (transformation.startsWith("transform")) {
            // A single digit is expected at index 10 and at index 13. For example,
            // "transform(3)(1)" gives x = 3 and y = 1. Anything else at those positions makes
            // parseInt throw NumberFormatException.
            int x = Integer.parseInt(transformation.substring(10, 11));
            int y = Integer.parseInt(transformation.substring(13, 14));
            mat.set(y, x, v);
        }

        return mat;
    }

    /**
     * Set the values to be interpolated as defined in the COLLADA document
     *
     * @param keyCount number of keys
     * @param valuesPerKey number of values per key
     * @param times key times
     * @param values key values
     */
    public void setKeys(int keyCount, int valuesPerKey, FloatBuffer times, FloatBuffer values) {
        this.keyCount = keyCount;
        this.valuesPerKey = valuesPerKey;
        this.times = times;
        this.values = values;

    }

    /**
     * Set the transformation and the name of the affected scene node as defined
     * by the collada document. This is used to assign an animation channel to a
     * scene node.
     *
     * @param targetName
     * @param transformation
     */
    public void setTransformation(String targetName, String transformation) {
        this.targetName = targetName;
        this.transformation = transformation;

    }

    // Draws a marker at each key position and lines between the key positions
    private void drawChannel(GL gl, Matrix4f parentMatrix) {
        // For single value animation not needed
        if (valuesPerKey != 16) {
            return;
        }
        GL2 gl2 = gl.getGL2();
        gl2.glPushMatrix();
        for (int i = 0; i < keyCount; i++) {
            Matrix4f ma = parentMatrix.clone(); // Startmatrix = Parent
            Matrix4f mt = ColladaImporter.factory().createMatrix(); // Translation

            // The position is moved to key i's first float so readFloatBuffer starts there. This
            // changes the position of the shared values buffer.
            values.position(i * valuesPerKey);
            mt.readFloatBuffer(values);
            mt.transposeLocal();
            ma = ma.mult(mt);
            if (keyCount != 0) {
                gl2.glLoadMatrixf(ma.toFloatBuffer());
                gl2.glScalef(0.25f, 0.25f, 0.25f);
                DSSceneNodeImpl.drawAxes(gl2);
                if (!name.isEmpty()) {
                    // Texts can be written to OpenGL raster poisition
                    gl2.glRasterPos3f(-0.26f, 0.18f, -0.5f);
                    gl2.glColor4f(1.0f, 1.0f, 1.0f, 0.85f);
                }
            }
        }

        gl2.glPopMatrix();

        gl2.glPushMatrix();
        // Draw connection lines
        Vector3f lastPoint = ColladaImporter.factory().createVector();
        for (int i = 0; i < keyCount - 2; i++) {
            // Transformation parent hierarchy
            Matrix4f ma = parentMatrix.clone(); // Startmatrix = Parent
            Matrix4f mt = ColladaImporter.factory().createMatrix(); // Translation

            values.position(i * valuesPerKey);
            mt.readFloatBuffer(values);
            mt.transposeLocal();

            gl2.glLoadMatrixf(ma.toFloatBuffer());
            gl2.glColor4f(1.0f, 1.0f, 1.0f, 1.85f);
            gl2.glBegin(GL.GL_LINES);
            gl2.glVertex3f(lastPoint.getX(), lastPoint.getY(), lastPoint.getZ());
            Vector3f newPoint = ColladaImporter.factory().createVector();
            mt.toTranslationVector(newPoint);
            gl2.glVertex3f(newPoint.getX(), newPoint.getY(), newPoint.getZ());
            lastPoint = newPoint;
            gl2.glEnd();
        }

        gl2.glPopMatrix();
    }

    // The target scene node is not stored by this channel.
    public void setTarget(CGSceneNode target) {
    }

    public String getTargetName() {
        return targetName;
    }

    // Helper 
    private Matrix4f getKeyMatrix(int key) {
        Matrix4f mat = ColladaImporter.factory().createMatrix();

        // Only 16 floats per key (a full matrix) and 1 float per key (one scalar) are handled. Any
        // other count yields the fresh matrix from createMatrix().
        if (valuesPerKey == 16) {
            // Transforms stored in values. (Important!)
            values.position(key * valuesPerKey);
            mat.readFloatBuffer(values);
            // The matrix is transposed after reading, as COLLADA lists matrix elements row by row.
            mat.transposeLocal();

        } else if (valuesPerKey == 1) {
            // There are only singel values given. We have to transform them
            // according to the transformation.
            // Choose transform   
            float v = values.get(key);
            // values.get(key) is an absolute read, so it ignores any position left behind by the
            // matrix path or drawChannel.
            mat = matrixFromValue(v);
        }

        return mat;
    }

    @Override
    public Matrix4f getTransformationForTime(double currentTime) {
        Matrix4f mat = ColladaImporter.factory().createMatrix();
        float lastTime = 0f;
        float nextTime = 0f;

        int interpolationIndex;
        // Finds the first key time strictly after currentTime. With times {0, 1, 2} and
        // currentTime 1.5, the loop stops at index 2 with lastTime 1 and nextTime 2.
        for (interpolationIndex = 0; interpolationIndex < times.limit(); interpolationIndex++) {
            nextTime = times.get(interpolationIndex);

            if (currentTime >= lastTime && currentTime < nextTime) {
                // Interpolate between matrix i-1 and i
                break;
            }
            lastTime = nextTime;
        }

        // Equal times mean either the loop ran past the last key (both hold the final time) or it
        // hit a zero-length step. The earlier key is returned without blending, so times after the
        // end hold the last key.
        if (lastTime == nextTime) {
            mat = getKeyMatrix((interpolationIndex == 0) ? (interpolationIndex) : interpolationIndex - 1);
        } else {
            // factor is 0 at lastTime and approaches 1 at nextTime. In the example above it is
            // 0.5, giving equal parts of key 1 and key 2, blended element by element.
            double factor = (currentTime - lastTime) / (nextTime - lastTime);
            // With index 0 (a time before the first key) both operands are key 0, so the result is
            // key 0.
            Matrix4f ma = getKeyMatrix((interpolationIndex > 0) ? (interpolationIndex - 1) : 0);
            Matrix4f mb = getKeyMatrix((interpolationIndex));
            ma = ma.mult((float) (1.0 - factor));
            mb = mb.mult((float) (factor));
            mat = ma.add(mb);
        }


        return mat;
    }

    @Override
    public FloatBuffer getTimes() {
        return times;
    }
}
