/*
 * Parses a COLLADA document with DOM, indexes every element that has an id, then walks the visual
 * scene's nodes depth first, passing each parent's world matrix down so cameras and lights get
 * world positions. Geometry, skins and materials are resolved through the id index while their
 * node is read. Animations are read only after the whole node tree exists, because each channel is
 * attached to the node its target names. The static factory is shared by the static helpers and by
 * the scene's classes. positionIndices links readMesh to the readSkin call that follows it for the
 * same node.
 */
package edu.welmetec.htw.cg.Exercise5.utilities;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimatedNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGAnimationChannel;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGMesh;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGNodeSkinned;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGObjectFactory;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGSceneNode;
import edu.welmetec.htw.cg.Exercise5.interfaces.Matrix4f;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a COLLADA 1.4.1 file into a scene built with the given factory: the visual scene's nodes
 * with their meshes, materials and textures, cameras, lights and skins, and the animations.
 */
public class ColladaImporter {
	/**
	 * Set by readScene before the constructor runs, because the constructor and the static vector
	 * helper create objects through it; a later readScene replaces it for all users.
	 */
	private static CGObjectFactory factory;

	/**
	 * getElementsByTagName("*") lists elements in document order, so when two elements share an id
	 * the later one wins.
	 */
	private final Map<String, Element> ids = new HashMap<>();
	/**
	 * Image paths from materials are resolved against this folder; for a bare file name it is
	 * null, and new File(null, name) then keeps the name as given.
	 */
	private final File folder;
	private final CGScene scene;
	// The POSITION index of each vertex of the last mesh read; a skin's weights follow it.
	private int[] positionIndices;

	/**
	 * The factory handed to the last readScene; the scene's classes create their matrices with
	 * it.
	 */
	public static CGObjectFactory factory() {
		return factory;
	}

	/**
	 * Returns null, after printing why, when the file can't be read or is not COLLADA.
	 */
	public static CGScene readScene(String path, CGObjectFactory f) {
		factory = f;
		// Every exception raised while parsing or building, including a NullPointerException from
		// an element the code expects but doesn't find, ends in the catch and yields null.
		try {
			File file = new File(path);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement();
			if (!root.getTagName().equals("COLLADA")) {
				System.err.println(path + " is not a COLLADA file");
				return null;
			}
			return new ColladaImporter(file.getParentFile(), root).scene;
		} catch (Exception e) {
			System.err.println("Cannot read " + path + ": " + e);
			return null;
		}
	}

	private ColladaImporter(File folder, Element root) {
		this.folder = folder;
		for (Element e : elements(root.getElementsByTagName("*"))) {
			if (e.hasAttribute("id")) {
				ids.put(e.getAttribute("id"), e);
			}
		}
		scene = factory.createScene();
		scene.setObjectFactory(factory);
		// The root's world matrix is computed from its parent's like any other node's.
		scene.getRoot().setParent(factory.createSceneNode());
		// Follows scene/instance_visual_scene to the visual_scene element; byId drops the leading
		// '#' of the url.
		Element visualScene = byId(child(child(root, "scene"), "instance_visual_scene").getAttribute("url"));
		for (Element node : children(visualScene, "node")) {
			// Top-level nodes start from an identity parent world matrix, so the root's own
			// transform takes no part in camera and light positions.
			readNode(node, scene.getRoot(), factory.createMatrix());
		}
		// Without library_animations, child returns null and children returns an empty list, so
		// the scene simply has no animations.
		for (Element animation : children(child(root, "library_animations"), "animation")) {
			readAnimation(animation);
		}
	}

	private void readNode(Element e, CGSceneNode parent, Matrix4f parentWorld) {
		Element controller = child(e, "instance_controller");
		// An instance_controller marks a skinned node, which readSkin fills further down.
		CGSceneNode node = controller == null ? factory.createSceneNode() : factory.createSkinnedNode();
		node.setName(e.getAttribute("id"));
		// getAttribute returns an empty string for a missing attribute, so a node with neither sid
		// nor name gets an empty short name.
		node.setShortName(e.hasAttribute("sid") ? e.getAttribute("sid") : e.getAttribute("name"));
		// The transformation elements apply in document order.
		Matrix4f local = factory.createMatrix();
		// All child elements are visited; tags other than the four transforms leave m as the
		// identity, so multiplying by it changes nothing.
		for (Element t : children(e, null)) {
			Matrix4f m = factory.createMatrix();
			switch (t.getTagName()) {
			case "matrix":
				m.set(floats(t));
				break;
			case "translate":
				float[] d = floats(t);
				m.setTranslation(d[0], d[1], d[2]);
				break;
			case "rotate":
				float[] r = floats(t);
				// An axis-angle "0 0 1 90" becomes angleRotation(0, 0, 90); multiplying each axis
				// component by the angle gives the COLLADA rotation when the axis is X, Y or Z.
				m.angleRotation(r[0] * r[3], r[1] * r[3], r[2] * r[3]);
				break;
			case "scale":
				float[] s = floats(t);
				m.set(0, 0, s[0]);
				m.set(1, 1, s[1]);
				m.set(2, 2, s[2]);
				break;
			}
			// Right-multiplying keeps document order: translate then rotate gives T × R, so a
			// point is rotated first and translated after.
			local = local.mult(m);
		}
		node.setLocalMatrix(local);
		parent.addChildNode(node);

		Matrix4f world = parentWorld.mult(local);
		// Transforming the origin yields the world translation, used as the camera's and the
		// lights' position.
		Vector3f position = world.mult(factory.createVector());
		Element geometry = child(e, "instance_geometry");
		if (geometry != null) {
			node.addMesh(readMesh(byId(geometry.getAttribute("url")), geometry));
		}
		if (controller != null) {
			readSkin((CGNodeSkinned) node, controller);
		}
		if (child(e, "instance_camera") != null) {
			// A camera looks along its -Z axis.
			scene.setCamPos(position);
			// multNormal drops the translation, so only the node's rotation and scale turn the -Z
			// direction.
			scene.setCamDir(world.multNormal(vector(new float[] {0, 0, -1})));
		}
		for (Element light : children(e, "instance_light")) {
			// The light's colour is the first color element anywhere inside the light; every light
			// gets intensity 1.
			scene.addLight(position, vector(floats(first(byId(light.getAttribute("url")), "color"))), 1);
		}
		for (Element c : children(e, "node")) {
			readNode(c, node, world);
		}
	}

	/**
	 * One vertex per corner of the geometry's triangles, or of its polylist of all triangles or
	 * all quads, with the material that the instance binds.
	 */
	private CGMesh readMesh(Element geometry, Element instance) {
		// triangles is used when present; otherwise the first vcount entry of the polylist decides
		// between triangles and quads for the whole list.
		Element mesh = child(geometry, "mesh");
		Element primitives = child(mesh, "triangles");
		int drawType = GL.GL_TRIANGLES;
		if (primitives == null) {
			primitives = child(mesh, "polylist");
			if (ints(child(primitives, "vcount"))[0] == 4) {
				drawType = GL2.GL_QUADS;
			}
		}
		int[] p = ints(child(primitives, "p"));
		int stride = 0;
		for (Element input : children(primitives, "input")) {
			// stride is the highest input offset plus one: inputs at offsets 0, 1 and 2 give
			// stride 3, and a p of 36 indices then holds 12 corners.
			stride = Math.max(stride, Integer.parseInt(input.getAttribute("offset")) + 1);
		}
		int count = p.length / stride;
		CGMesh result = factory.createMesh();
		for (Element input : children(primitives, "input")) {
			int offset = Integer.parseInt(input.getAttribute("offset"));
			Element source = byId(input.getAttribute("source"));
			// A VERTEX input points at a vertices element whose own inputs (POSITION and others)
			// all share the VERTEX offset in p.
			if (input.getAttribute("semantic").equals("VERTEX")) {
				for (Element vertexInput : children(source, "input")) {
					readInput(result, vertexInput.getAttribute("semantic"),
							byId(vertexInput.getAttribute("source")), p, offset, stride, count);
				}
			} else {
				readInput(result, input.getAttribute("semantic"), source, p, offset, stride, count);
			}
		}
		// Every attribute was already expanded to one entry per corner, so the indices are just 0
		// to count - 1 and no vertex is shared.
		int[] indices = new int[count];
		for (int i = 0; i < count; i++) {
			indices[i] = i;
		}
		result.setIndices(indices);
		result.setDrawType(drawType);

		// The instance_material whose symbol matches the primitives' material attribute can lie at
		// any depth below the instance; if none matches, the mesh gets no material.
		String symbol = primitives.getAttribute("material");
		for (Element bound : elements(instance.getElementsByTagName("instance_material"))) {
			if (bound.getAttribute("symbol").equals(symbol)) {
				readMaterial(result, byId(bound.getAttribute("target")));
			}
		}
		return result;
	}

	private void readInput(CGMesh mesh, String semantic, Element source, int[] p, int offset, int stride,
			int count) {
		// sourceStride is the accessor's stride: with stride 3, p index 5 copies data[15] to
		// data[17], and a TEXCOORD copies only the first 2 of each entry.
		int size = semantic.equals("TEXCOORD") ? 2 : 3;
		float[] data = floats(child(source, "float_array"));
		int sourceStride = accessorStride(source);
		float[] values = new float[count * size];
		int[] indices = new int[count];
		for (int i = 0; i < count; i++) {
			indices[i] = p[i * stride + offset];
			System.arraycopy(data, indices[i] * sourceStride, values, i * size, size);
		}
		switch (semantic) {
		case "POSITION":
			mesh.setVertices(values);
			// Kept so readSkin can map per-corner vertices back to the skin's per-position
			// weights.
			positionIndices = indices;
			break;
		case "NORMAL":
			mesh.setNormals(values);
			break;
		case "TEXCOORD":
			mesh.setUVCoords(values);
			break;
		case "COLOR":
			mesh.setColors(values);
			break;
		}
	}

	/**
	 * The colours of the material's phong, blinn or lambert shading; a diffuse texture becomes the
	 * mesh's texture source.
	 */
	private void readMaterial(CGMesh mesh, Element material) {
		Element effect = byId(first(material, "instance_effect").getAttribute("url"));
		// phong is tried first, then blinn, then lambert; the first found supplies all colours.
		Element shading = first(effect, "phong");
		if (shading == null) {
			shading = first(effect, "blinn");
		}
		if (shading == null) {
			shading = first(effect, "lambert");
		}
		CGMesh.CGMaterial result = new CGMesh.CGMaterial();
		result.ambient = color(shading, "ambient");
		result.diffuse = color(shading, "diffuse");
		result.specular = color(shading, "specular");
		// first and child both accept null, so a missing shininess leaves intensity at 0.
		Element shininess = first(child(shading, "shininess"), "float");
		if (shininess != null) {
			result.intensity = floats(shininess)[0];
		}
		Element texture = first(child(shading, "diffuse"), "texture");
		if (texture != null) {
			// texture names a sampler2D param, its source a surface param, and that an image.
			String sampler = param(effect, texture.getAttribute("texture"), "sampler2D", "source");
			String ref = param(effect, sampler, "surface", "init_from");
			String image = first(byId(ref), "init_from").getTextContent().trim();
			mesh.setTextureSource(0, new File(folder, image).getPath());
		}
		mesh.setMaterial(result);
	}

	/**
	 * The text of the inner element of the effect's newparam with this sid, where that param
	 * holds a kind element; else the sid itself.
	 */
	private static String param(Element effect, String sid, String kind, String inner) {
		// Searches every newparam at any depth in the effect, so profile-level and technique-level
		// params are both found.
		for (Element param : elements(effect.getElementsByTagName("newparam"))) {
			if (param.getAttribute("sid").equals(sid) && first(param, kind) != null) {
				return first(param, inner).getTextContent().trim();
			}
		}
		// Returning sid unchanged lets a texture attribute that already names an image id resolve
		// directly through byId.
		return sid;
	}

	private Vector3f color(Element shading, String name) {
		Element color = first(child(shading, name), "color");
		// null marks a colour the file doesn't give, as CGMaterial documents.
		return color == null ? null : vector(floats(color));
	}

	/**
	 * Each channel gets its sampler's keys and is added to its target node and to the scene.
	 */
	private void readAnimation(Element animation) {
		// Nested animation elements are read first, recursively, so their channels are added
		// before the outer element's.
		for (Element inner : children(animation, "animation")) {
			readAnimation(inner);
		}
		for (Element channel : children(animation, "channel")) {
			Element sampler = byId(channel.getAttribute("source"));
			float[] times = null;
			float[] values = null;
			// accessorStride of the OUTPUT source sets the values per key, for example 16 for
			// matrix keys and 1 for single angles or offsets.
			int valuesPerKey = 1;
			for (Element input : children(sampler, "input")) {
				Element source = byId(input.getAttribute("source"));
				if (input.getAttribute("semantic").equals("INPUT")) {
					times = floats(child(source, "float_array"));
				} else if (input.getAttribute("semantic").equals("OUTPUT")) {
					values = floats(child(source, "float_array"));
					valuesPerKey = accessorStride(source);
				}
			}
			String target = channel.getAttribute("target");
			// A target "Box/transform" gives node "Box" and transformation "transform"; without a
			// slash substring throws and readScene returns null.
			int slash = target.indexOf('/');
			CGAnimationChannel result = factory.createAnimationChannel();
			result.setName(sampler.getAttribute("id"));
			result.setKeys(times.length, valuesPerKey, FloatBuffer.wrap(times), FloatBuffer.wrap(values));
			result.setTransformation(target.substring(0, slash), target.substring(slash + 1));
			((CGAnimatedNode) scene.getRoot().getChildNode(result.getTargetName())).addAnimationChannel(result);
			// The scene gets every channel too, so it can report the last key time across all of
			// them.
			scene.addAnimation(result);
		}
	}

	/**
	 * The skin's source geometry becomes the node's mesh; its bind shape, joints, inverse bind
	 * matrices and the weights of each mesh vertex are handed to the node.
	 */
	private void readSkin(CGNodeSkinned node, Element instance) {
		// readMesh runs first, so positionIndices belongs to the skin's source geometry when the
		// weights are mapped below.
		Element skin = child(byId(instance.getAttribute("url")), "skin");
		node.addMesh(readMesh(byId(skin.getAttribute("source")), instance));
		Matrix4f bindShape = factory.createMatrix();
		// Without a bind_shape_matrix the bind shape stays the identity.
		if (child(skin, "bind_shape_matrix") != null) {
			bindShape.set(floats(child(skin, "bind_shape_matrix")));
		}
		node.setBindTransform(bindShape);

		List joints = new ArrayList();
		List inverseMatrices = new ArrayList();
		for (Element input : children(child(skin, "joints"), "input")) {
			Element source = byId(input.getAttribute("source"));
			if (input.getAttribute("semantic").equals("JOINT")) {
				joints.addAll(Arrays.asList(words(child(source, "Name_array"))));
			} else if (input.getAttribute("semantic").equals("INV_BIND_MATRIX")) {
				float[] data = floats(child(source, "float_array"));
				// Each run of 16 floats is one inverse bind matrix in row order, the order set
				// expects.
				for (int i = 0; i < data.length; i += 16) {
					Matrix4f inverse = factory.createMatrix();
					inverse.set(Arrays.copyOfRange(data, i, i + 16));
					inverseMatrices.add(inverse);
				}
			}
		}
		node.setJoints(joints);
		node.setInverseMatrices(inverseMatrices);

		Element vertexWeights = child(skin, "vertex_weights");
		int stride = 0;
		int jointOffset = 0;
		int weightOffset = 0;
		float[] weights = null;
		for (Element input : children(vertexWeights, "input")) {
			int offset = Integer.parseInt(input.getAttribute("offset"));
			// As in readMesh, the highest offset plus one is the number of ints each influence
			// takes in v.
			stride = Math.max(stride, offset + 1);
			if (input.getAttribute("semantic").equals("JOINT")) {
				jointOffset = offset;
			} else if (input.getAttribute("semantic").equals("WEIGHT")) {
				weightOffset = offset;
				weights = floats(child(byId(input.getAttribute("source")), "float_array"));
			}
		}
		int[] vcount = ints(child(vertexWeights, "vcount"));
		int[] v = ints(child(vertexWeights, "v"));
		DSVertexWeights[] byPosition = new DSVertexWeights[vcount.length];
		// k walks v across all vertices: with vcount "2 1", stride 2, joint offset 0 and weight
		// offset 1, v "0 0 1 1 0 2" gives vertex 0 joints 0 and 1 with weights[0] and weights[1],
		// and vertex 1 joint 0 with weights[2].
		for (int i = 0, k = 0; i < vcount.length; i++) {
			byPosition[i] = new DSVertexWeights();
			for (int j = 0; j < vcount[i]; j++, k += stride) {
				// Influences past eight are dropped, but k still advances over them so later
				// vertices stay aligned.
				if (j < 8) {
					byPosition[i].jointIndex[j] = v[k + jointOffset];
					byPosition[i].weight[j] = weights[v[k + weightOffset]];
				}
			}
		}
		List vertexWeightList = new ArrayList();
		// Repeats each position's weights once per corner, so the list lines up with the mesh's
		// expanded vertex arrays.
		for (int index : positionIndices) {
			vertexWeightList.add(byPosition[index]);
		}
		node.setWeights(vertexWeightList);
	}

	private Element byId(String ref) {
		// Accepts both "#id" urls and bare ids; an unknown id gives null.
		return ids.get(ref.startsWith("#") ? ref.substring(1) : ref);
	}

	private static Vector3f vector(float[] f) {
		Vector3f v = factory.createVector();
		v.set(f[0], f[1], f[2]);
		return v;
	}

	private static int accessorStride(Element source) {
		String stride = first(source, "accessor").getAttribute("stride");
		// An absent stride attribute reads as an empty string and counts as 1.
		return stride.isEmpty() ? 1 : Integer.parseInt(stride);
	}

	private static List<Element> elements(NodeList list) {
		List<Element> result = new ArrayList<>();
		for (int i = 0; i < list.getLength(); i++) {
			result.add((Element) list.item(i));
		}
		return result;
	}

	/** The child elements with this tag, or all with null; none below a missing element. */
	private static List<Element> children(Element e, String tag) {
		List<Element> result = new ArrayList<>();
		// A null element yields an empty list; only direct children are listed, not deeper
		// descendants.
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static Element child(Element e, String tag) {
		List<Element> result = children(e, tag);
		return result.isEmpty() ? null : result.get(0);
	}

	/** The first element with this tag at any depth below e. */
	private static Element first(Element e, String tag) {
		// Searches all depths in document order; returns null when e is null or no such element
		// exists.
		return e == null ? null : (Element) e.getElementsByTagName(tag).item(0);
	}

	private static String[] words(Element e) {
		String text = e.getTextContent().trim();
		// Empty text gives a zero-length array, so floats and ints return empty arrays instead of
		// failing to parse.
		return text.isEmpty() ? new String[0] : text.split("\\s+");
	}

	private static float[] floats(Element e) {
		String[] words = words(e);
		float[] result = new float[words.length];
		for (int i = 0; i < words.length; i++) {
			result[i] = Float.parseFloat(words[i]);
		}
		return result;
	}

	private static int[] ints(Element e) {
		String[] words = words(e);
		int[] result = new int[words.length];
		for (int i = 0; i < words.length; i++) {
			result[i] = Integer.parseInt(words[i]);
		}
		return result;
	}
}
