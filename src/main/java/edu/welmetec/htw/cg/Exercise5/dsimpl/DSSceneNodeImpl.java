/*
 * Implements a scene graph node that holds an optional mesh, child nodes and animation channels,
 * and walks its subtree for init, update, draw, lookup and finish. update computes each node's
 * world matrix from its parent's world matrix and either the first animation channel or the local
 * matrix, then recurses into the children, so a parent is always updated before its children. draw
 * relies on the GL handle stored by init and multiplies each mesh node's world matrix onto the
 * current modelview.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import com.jogamp.opengl.util.gl2.GLUT;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimatedNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGMesh;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class DSSceneNodeImpl implements CGAnimatedNode
{
	/**
	 * Static counter, so each node constructed gets the next value, starting at 1.
	 */
	private static int   	    nextId 	      = 1;
	private		 int        id	      = 0;
        private 	 CGSceneNode parent	      = null;
	private	 	 Matrix4f    localMatrix  = ColladaImporter.factory().createMatrix();
	private	 	 Matrix4f    worldMatrix  = ColladaImporter.factory().createMatrix();

	/**
	 * Protected so subclasses can draw the mesh themselves, as the skinned node does.
	 */
	protected        CGMesh 	 mesh		  = null;
	private          List	    children	  = new ArrayList();
	private	         List	    animationChannels = new ArrayList();
	private          String	    name	      = new String("");
	private          String	    shortName     = new String("");	
	protected        GL2        gl;
	private static   GLUT       glut;
	private static   boolean    initialized;

	static
	{
		glut = new GLUT();
		initialized = false;
	}

	public DSSceneNodeImpl()
	{
		id = nextId++; 
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setLocalMatrix(Matrix4f m)
	{
	   this.localMatrix = m;
	   // The world matrix is the same object as the local matrix until the next update replaces
	   // it.
	   this.worldMatrix = m;
	}

	public Matrix4f getLocalMatrix()
	{
		return localMatrix;	
	}

	public void setWorldMatrix(Matrix4f m)
	{
	   this.worldMatrix = m;
	}
	
	public Matrix4f getWorldMatrix()
	{
		return worldMatrix;
	}

	public CGSceneNode getParent()
	{
		return parent;
	}
	
	public void addMesh(CGMesh mesh)
	{
		this.mesh = mesh;
	}
	
	public void addChildNode(CGSceneNode node)
	{
		children.add(node);
		node.setParent(this);
	}
	
	public int getID()
	{
		return id;	
	}

	private void updateTransform(double t)
	{
		Matrix4f transform = ColladaImporter.factory().createMatrix();
		
		// only the first animation channel is applied
		Iterator animationChannelsIt = animationChannels.iterator();
		if(animationChannelsIt.hasNext())
		{
			CGAnimationChannel animChannel = (CGAnimationChannel)animationChannelsIt.next();
			// The channel's transformation for time t takes the place of the local matrix; further
			// channels are ignored.
			transform = transform.mult(animChannel.getTransformationForTime(t));
		}	
		if(animationChannels.size() == 0)
			transform = localMatrix;

		// The parent's world matrix must already be current, which update's parent-before-children
		// order provides.
		worldMatrix = parent.getWorldMatrix().mult(transform);
	}
	
	public void update(double t)
	{
		updateTransform(t);
		Iterator it = children.iterator();
		while(it.hasNext())
		{
			CGSceneNode node = (CGSceneNode)it.next();
			node.update(t);
		}
	}
	
	public void draw(Matrix4f viewMatrix)
	{
		if(mesh != null)
		{
			gl.glPushMatrix();
			// Multiplies onto the modelview left by the scene (the camera transform); push and pop
			// keep siblings from inheriting this node's world matrix.
			gl.glMultMatrixf(worldMatrix.toFloatBuffer());
			mesh.draw(gl);
			gl.glPopMatrix();
		}

		Iterator childrenIt = children.iterator();
		while(childrenIt.hasNext())
		{
			CGSceneNode node = (CGSceneNode)childrenIt.next();
			// viewMatrix is only passed down; plain nodes rely on the GL matrix stack instead.
			node.draw(viewMatrix);
		}
	}
	
	public static void drawAxes(GL2 gl)
	{

		gl.glBegin(GL2.GL_LINES);
		{
			gl.glColor4f(1.0f,0.0f,0.0f, 0.5f);
			gl.glVertex3f(0.0f,  0.5f, 0.0f);
			gl.glVertex3f(-0.0f,-0.5f, 0.0f);
			gl.glColor4f(0.0f,1.0f,0.0f, 0.5f);
			gl.glVertex3f(0.5f,  0.0f, 0.0f);
			gl.glVertex3f(-0.5f,-0.0f, 0.0f);
			gl.glColor4f(0.0f,0.0f,1.0f, 0.5f);
			gl.glVertex3f(0.0f,  0.0f, 0.5f);
			gl.glVertex3f(0.0f,  0.0f,-0.5f);
		}
		gl.glEnd();
	
	}

	public CGSceneNode getChildNode(String name)
	{
		CGSceneNode node = null;

		// Matches either the full or the short name in depth-first preorder; the first match wins,
		// and null means no node in the subtree matched.
		if(name.equals(this.name) || name.equals(shortName))
			node = this;
		else
		{
			Iterator currChild = children.iterator();	
			while(currChild.hasNext() && (node == null))
			{
				CGSceneNode currChildNode = (CGSceneNode)currChild.next();
				node = currChildNode.getChildNode(name);
			}
		}
		return node;
	}
	
	public void addAnimationChannel(CGAnimationChannel channel)
	{
		animationChannels.add(channel);	
	}

	public void init(CGScene scene)
	{
		// Each node is initialised before its children; skinned nodes resolve their joints here by
		// searching from the scene root, so the whole tree must already be built.
		initGL(scene);
		Iterator it = children.iterator();
		while(it.hasNext())
		{
			CGSceneNode c = (CGSceneNode)it.next();
			c.init(scene);
		}

	}

	/**
	* Attaches the graphics context of the scene to this node.
	*/
	protected void initGL(CGScene scene)
	{
		gl = ((GL)scene.getGL()).getGL2();
	}

	public void finish()
	{
		Iterator it = children.iterator();
		while(it.hasNext())
		{
			CGSceneNode c = (CGSceneNode)it.next();
			c.finish();
		}
	}

	public void setShortName(String name)
	{
		this.shortName = name;
	}
	
	public void setParent(CGSceneNode parent)
	{
		this.parent = parent;
	}
}
