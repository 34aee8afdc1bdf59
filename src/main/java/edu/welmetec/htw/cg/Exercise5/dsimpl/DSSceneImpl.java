/*
 * Holds the scene graph root, the lights, the camera and the animation channels, and renders them
 * with fixed-function OpenGL. init stores the GL context and initialises every node under the
 * root; this must happen before draw, because the nodes take their GL handle from the scene at
 * that point. Each frame, update moves the node tree to a given time. draw then sets the camera
 * with gluLookAt, enables blending and lighting, draws a floor quad, and hands the resulting
 * modelview matrix to the root. getMaxtime gives the end time of the longest animation channel.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import com.jogamp.opengl.util.gl2.GLUT;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGObjectFactory;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

public class DSSceneImpl implements CGScene
{
	/**
	 * Channels are keyed by name, so adding a channel with an existing name replaces the earlier
	 * one.
	 */
	private Map 		 animations 		= new HashMap();
	/**
	 * Static, so light numbering is shared by every scene instance; starting at -1 makes the first
	 * addLight return 0.
	 */
	private static int   	 lightCount 		= -1;
	private List		 lights     		= new ArrayList();
	/**
	 * The root exists from construction; nodes are attached beneath it before init is called.
	 */
	private	CGSceneNode	 rootNode   		= ColladaImporter.factory().createSceneNode();
	private Vector3f 	 camPos;
	private Vector3f 	 camDir;
	private CGObjectFactory	 objectFactory;
	private GL		 gl 				= null;
	private static GLU       glu 				= new GLU();
	private static GLUT      glut;

	static
	{
		glut = new GLUT();
	}

	/**
	* Represents main data of a light source.
	*/
	private static class LightInfo
	{
		public Vector3f	 color;
		public Vector3f  position;
		public int	 lightId;
	}
		
	private void attachGL(GL gl)
	{
		this.gl = gl;
		rootNode.init(this);
 	}
	
	private GL currentGL()
	{
		return gl;
	}

	public void setObjectFactory(CGObjectFactory factory)
	{
		this.objectFactory = factory;
	}

	public CGObjectFactory getObjectFactory()
	{
		return objectFactory;
	}

	public void setCamPos(Vector3f pos)
	{
		this.camPos = pos;
	}

	public void setCamDir(Vector3f dir)
	{
		this.camDir = dir;
	}

	public Vector3f getCamPos()
	{
		return camPos;
	}

	public Vector3f getCamDir()
	{
		return camDir;
	}

			
	
	public int addLight(Vector3f position, Vector3f color, float intensity)
	{
		LightInfo current = new LightInfo();
		
		// The first call sets lightCount to 0, uses GL_LIGHT0 and returns 0; the second uses
		// GL_LIGHT0 + 1 and returns 1.
		current.lightId = ++lightCount + GL2.GL_LIGHT0;
		current.color = color;
		current.position = position;
		
		lights.add(current);
		return lightCount;
	}

	public void update(double time)
	{
		rootNode.update(time);
	}

	private void applyLight(GL2 gl)
	{
		applyLight(gl, null);
	}
		

	/**
	* Sets the light parameteres and enables the light instance associated with the lightInfo.
	* If  no lightInfo is given a default light will be set up.
	*/
	private static void applyLight(GL2 gl, LightInfo lightInfo)
	{
		// These defaults apply when lightInfo is null: GL_LIGHT0, white, at (10, 30, 0).
		int lightInstance = GL2.GL_LIGHT0;
		float ambient  [] =  {.250f, .250f, .250f, 1.000f};
		float diffuse  [] =  {1.000f, 1.000f, 1.000f, 1.000f};
		// A w of 1 makes OpenGL treat this as a positional light, not a directional one.
		float position [] =  {10.000f, 30.000f, 0.00f, 1.000f};
		
		if(lightInfo != null)
		{
			position[0] = lightInfo.position.getX();
			position[1] = lightInfo.position.getY();
			position[2] = lightInfo.position.getZ();

			// The color vector fills RGB of the diffuse array, and the same array is passed as
			// specular; ambient stays at 0.25 grey.
			diffuse[0] = lightInfo.color.getX();
			diffuse[1] = lightInfo.color.getY();
			diffuse[2] = lightInfo.color.getZ();

			lightInstance = lightInfo.lightId;
		}
		gl.glLightfv(lightInstance, GL2.GL_AMBIENT, ambient, 0);
		gl.glLightfv(lightInstance, GL2.GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(lightInstance, GL2.GL_SPECULAR, diffuse, 0);
		// OpenGL transforms the light position by the current modelview, so calling this after
		// gluLookAt fixes the lights in world space.
		gl.glLightfv(lightInstance, GL2.GL_POSITION, position, 0);
		gl.glEnable(lightInstance);
	} 

	private void drawScene(GL gl)
	{
		GL2 gl2 = gl.getGL2();
		gl.glEnable(GL2.GL_LIGHTING);
		// The look-at target is camPos + camDir, so camDir may have any non-zero length; both must
		// be set before the first draw.
		Vector3f target = camPos.addVector(camDir);
		glu.gluLookAt(camPos.getX(), camPos.getY(), camPos.getZ(),
			      target.getX(), target.getY(), target.getZ(),
			      0, 1, 0);
		// set up blend mode
		gl2.glEnable(GL2.GL_BLEND);
		gl2.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		
		// register lights
		if(lights.size() != 0 )
		{
			Iterator it = lights.iterator();
			while(it.hasNext())
			{
				LightInfo currentInfo = (LightInfo) it.next();
				applyLight(gl2,currentInfo);
			}
		}
		else
		{
			// The default light is used only when no light was added.
			applyLight(gl2);
		}
		
		gl2.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		gl2.glEnable(GL2.GL_COLOR_MATERIAL); // modify Material according to current color

		// define floor color
		Color planeColor = new Color(255,255,255);

		// draw floor
		gl2.glColor4f(planeColor.getRed() / 255.0f, 
			      planeColor.getGreen() / 255.0f, 
			      planeColor.getBlue() / 255.0f,
			      1.0f);
		gl2.glColor4f(0.5f, 0.5f,0.5f,.75f);
		gl2.glBegin(GL2.GL_QUADS);
		{
			gl2.glVertex3f(-200.0f, 0.0f, -200.0f);
			gl2.glVertex3f(-200.0f, 0.0f,  200.0f);
			gl2.glVertex3f( 200.0f, 0.0f,  200.0f);
			gl2.glVertex3f( 200.0f, 0.0f, -200.0f);
		}
		gl2.glEnd();	
		
		gl2.glDisable(GL2.GL_COLOR_MATERIAL);
	        
		float[] transform = new float[16];
		// After gluLookAt the modelview holds just the camera transform; OpenGL returns it in
		// column-major order, which transposeLocal reorders for Matrix4f.
		gl2.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, transform, 0);
		Matrix4f t = ColladaImporter.factory().createMatrix();
		t.set(transform);
		t.transposeLocal();
		// The root and its subtree receive this view matrix; skinned nodes load it directly.
		rootNode.draw(t);

		gl2.glDisable(GL2.GL_BLEND);
	}
	
	public CGSceneNode getRoot()
	{
		return rootNode;	
	}


	public void addAnimation(CGAnimationChannel channel)
	{
		animations.put(channel.getName(), channel);
	}


	public double getMaxtime()
	{
		double time = 0.0;

		Iterator it = animations.values().iterator();
		while(it.hasNext())
		{
			CGAnimationChannel currChannel = (CGAnimationChannel)it.next();
			FloatBuffer timeBuffer = currChannel.getTimes();
			// The last entry is taken as the channel's end time. Example: channels ending at 2.0
			// and 3.5 give 3.5; with no channels the result is 0.0.
			double newTime = timeBuffer.get(timeBuffer.capacity() - 1);
			time =  (time >= newTime) ? time : newTime;
		}
		return time;
	}

	public Object getGL()
	{
		return gl;
	}

	public void draw(Object gl)
	{
		drawScene((GL)gl);
	}

	public void init(Object gl)
	{
		attachGL((GL)gl);
	}
}
