/*
 * Skins a mesh on the CPU. At initialisation the bind shape matrix is baked into the mesh vertices
 * and each joint name is resolved to a scene node. On each draw every vertex is blended from its
 * joints' current world matrices times their inverse bind matrices. Joint names, inverse matrices
 * and the joint indices inside the weights are parallel lists, and all of them plus the bind
 * transform must be set before initGL runs. Draw swaps the skinned arrays into the mesh, renders
 * it, and then puts the bind-pose arrays back.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGNodeSkinned;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.utilities.DSVertexWeights;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DSNodeSkinnedImpl extends DSSceneNodeImpl implements CGNodeSkinned
{
	/**
	 * Joint names, in the order that the joint indices in the weights refer to; initGL turns them
	 * into jointNodes.
	 */
	private List  joints        = new ArrayList();
	/**
	 * One inverse bind matrix per joint, stored at the same index as its name in joints.
	 */
	private List  inverseMatrices = new ArrayList();
	/**
	 * One DSVertexWeights per vertex, in vertex order; draw iterates it, so it must be set before
	 * the first draw.
	 */
	private List  weights 		= null;
	private Matrix4f  bindTransform  = null;
	private CGScene   scene = null;
	private List  jointNodes    = new ArrayList();
	
	public void setJoints(List joints)
	{
		this.joints = joints;
	}

	public void setInverseMatrices(List matrices)
	{
		this.inverseMatrices = matrices;
	}

	public void setWeights(List weights)
	{
		this.weights = weights;
	}

	public void setBindTransform(Matrix4f m)
	{
		this.bindTransform = m.clone();
	}

	/**
	* Transforms the local coordinates of the mesh by the bind shape matrix
	* and resolves the joint nodes by their names.
	*/
	protected final void initGL(CGScene scene) 
	{
		Vector3f v = scene.getObjectFactory().createVector();
		this.scene = scene;
		super.initGL(scene);
		// The bind shape matrix is applied here once, so draw always starts from vertices already
		// in bind-shape space; every further call of init would apply it again.
		float [] vertices = mesh.getVertices();
		float [] newVertices = new float[vertices.length]; 
		for(int i = 0; i< vertices.length; i+=3)
		{
			v.set(vertices[i], vertices[i+1], vertices[i+2]);
			v = bindTransform.mult(v);
			newVertices[i    ] = v.getX();
			newVertices[i + 1] = v.getY();
			newVertices[i + 2] = v.getZ();
		}
		mesh.setVertices(newVertices);

		Iterator it = joints.iterator();
		while(it.hasNext())
		{
			CGSceneNode joint = null;
			String name = (String)it.next();
			// A missing joint is only reported; null is still added so list indices stay aligned
			// with inverseMatrices and the joint indices in the weights, and draw keeps its
			// vertices in the bind pose.
			if((joint = scene.getRoot().getChildNode(name)) == null)
			{
				//DEBUG
				System.err.println("Node with name: " + name + " is not found!!");
			}
			jointNodes.add(joint);
		}
	}
	
	public void draw(Matrix4f m)
	{
		gl.glLoadIdentity();
		// The node's own world matrix is not multiplied in, because the joint world matrices
		// already place the skinned vertices; only the matrix passed in by the scene is loaded.
		gl.glLoadMatrixf(m.toFloatBuffer());

		List jointMatrices = new ArrayList();
		for(int i = 0; i < jointNodes.size(); i++)
		{
			CGSceneNode joint = (CGSceneNode)jointNodes.get(i) ;
			Matrix4f    inverseMatrix = (Matrix4f)inverseMatrices.get(i);
			// Joint world matrix times inverse bind matrix maps a bind-pose vertex into the
			// joint's current pose; a joint that was not found gets a fresh factory matrix
			// instead.
			Matrix4f jointMatrix = joint == null ? scene.getObjectFactory().createMatrix()
					: joint.getWorldMatrix().mult(inverseMatrix);
			jointMatrices.add(jointMatrix);
		}

		// set up the correct vertex positions and normals
		int k = 0;
		// These are the bind-pose arrays; they are restored after drawing so that each frame skins
		// from the bind pose and not from the previous frame's result.
		float[] vertices = mesh.getVertices();
		float[] normals  = mesh.getNormals();
		float[] newVertices = new float[vertices.length];   
		float[] newNormals  = new float[vertices.length];   
        	float[] newWeights  = new float[vertices.length];   
            	 
        	      
		// iterate through all vertices
		Iterator it = weights.iterator();
		while(it.hasNext())	
		{
			DSVertexWeights vWeights = (DSVertexWeights)it.next();
			
			Vector3f vCurrPosLocal = scene.getObjectFactory().createVector();

			Vector3f vCurrPosStart = scene.getObjectFactory().createVector();
			vCurrPosStart.set(vertices[k], vertices[k+1], vertices[k+2]);
			
			Vector3f vCurrNormalLocal = scene.getObjectFactory().createVector();
			Vector3f vCurrNormalStart = scene.getObjectFactory().createVector();
			if(normals != null)
			{
				vCurrNormalStart.set(normals[k], normals[k+1], normals[k+2]);
			}

			// Up to eight influences per vertex, and -1 ends the list. Example: jointIndex {0, 1,
			// -1, …} with weights {0.25, 0.75} gives 0.25·J0·p + 0.75·J1·p.
			for(int i = 0; i < 8; i++)
			{
				if( vWeights.jointIndex[i] == 0)
				{
					newWeights[k] = vWeights.weight[i];
				}
				if( vWeights.jointIndex[i] == 1)
				{
					newWeights[k+1] = vWeights.weight[i];
				}
				if( vWeights.jointIndex[i] == 2)
				{
					newWeights[k+2] = vWeights.weight[i];
				}
                		
				if(vWeights.jointIndex[i] != -1)
				{
					vCurrPosLocal = vCurrPosLocal.addVector(((Matrix4f)jointMatrices.get(vWeights.jointIndex[i])).mult(vCurrPosStart).mult(vWeights.weight[i]));
					
					// Normals use multNormal with the same joint matrix and weight, so they follow
					// the same blend as the position.
					vCurrNormalLocal = vCurrNormalLocal.addVector(((Matrix4f)jointMatrices.get(vWeights.jointIndex[i])).multNormal(vCurrNormalStart).mult(vWeights.weight[i]));
				}
				else
					break;	
			}

			//
			// store the newly calculated position and normal values
			//	
			newVertices[k  ] = vCurrPosLocal.getX();
			newVertices[k+1] = vCurrPosLocal.getY();
			newVertices[k+2] = vCurrPosLocal.getZ();
			
			if(normals != null)
			{
				newNormals[k  ] = vCurrNormalLocal.getX();
				newNormals[k+1] = vCurrNormalLocal.getY();
				newNormals[k+2] = vCurrNormalLocal.getZ();
			}
			
			k = k+3;
		}

		mesh.setVertices(newVertices);
		
		if(normals != null)
		{
			mesh.setNormals(newNormals);
		}
		
		mesh.draw(gl);

		// Restoring both arrays leaves the mesh in bind pose for the next frame and for any other
		// user of the mesh.
		mesh.setVertices(vertices);
		mesh.setNormals(normals);
	}
}
