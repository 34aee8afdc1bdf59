package edu.welmetec.htw.cg.Exercise5.dsimpl;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.gl2.GLUT;

import edu.welmetec.htw.cg.Exercise5.interfaces.CGObjectFactory;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGScene;
import edu.welmetec.htw.cg.Exercise5.interfaces.CGView3D;
import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;
import edu.welmetec.htw.cg.Exercise5.tests.DSObjectFactoryImpl;
import edu.welmetec.htw.cg.Exercise5.utilities.ColladaImporter;
import edu.welmetec.htw.cg.Exercise5.utilities.Vector2;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.GLU;

/**
 * JOGL view that, on every frame, moves the camera by the key-driven speeds, advances the looping
 * animation timeline and draws the scene.
 */
public class DSView3D implements CGView3D {

	// Factory used for creating vectors and for loading the scene.
	private static final CGObjectFactory objectFactory =
			new DSObjectFactoryImpl();
	private GL2 gl;
	private GLU glu;
	private int width, height;
	private Vector3f camDir = objectFactory.createVector();
	private Vector3f camPos = objectFactory.createVector();

	private float sideSpeed = 0;
	private float forwardSpeed = 0;

	// Our viewing frustum's near clip plane is this distance
	// in front of the camera.
	private double nearPlane = 1d / 10;

	// Distance of the far clip plane from the camera.
	private double farPlane = 7000;

	private Vector2 screenPos;

	private Vector3f pivot;
	private Vector3f target;

	private List vertices = new ArrayList<>();

	private List lines = new ArrayList<>();

	// Colors recorded on mouse clicks.
	private List colors = new ArrayList<>();

	private List markers = new ArrayList<>();

	private CGScene scene = null;
	private double yaw = 0;
	private double pitch = 0;

	// Real clock time, needed for our simulation.
	private Calendar clock = null;

	// End of timeline animation (seconds). Can be changed dynamically.
	private double duration = 1.3;

	// The current time in the animation timeline. It will be updated
	// regularly by the animator.
	private double elapsed = duration;

	// Whether to re-base the start time on the current timeline position,
	// i.e. the animation is paused. Toggled with the space bar.
	private boolean paused = true;

	private float zoomStep;
	private float panStep;
	private boolean recordColors;

	private int lastMouseX = 0;
	private int lastMouseY = 0;
	private float orbitRadius = 100;
	private boolean firstMove = true;
	private FPSAnimator animator;

	public void init(GLAutoDrawable gld) {
		// This is how we get hold of the OpenGL object.
		gl = gld.getGL().getGL2();
		// This is a "Utility" class that holds some aspects of the OpenGL
		// display.
		glu = GLU.createGLU();
		// The animator calls display about 100 times per second. A swap interval of 0 turns off
		// vsync, so the monitor refresh rate does not cap that rate.
		animator = new FPSAnimator(gld, 100);
		animator.start();
		gl.setSwapInterval(0);

		gl.glPointSize(4f);
		gl.glLineWidth(2f);
		camPos.set(10f, 30f, -20f);
		camDir.set(0f, 0f, 1f);

		scene = ColladaImporter.readScene("./data/stillscene1b.dae",
                objectFactory);
		scene.init(gl);

		// Set the animation duration to 0.2 sec beyond end of scene time-line.
		elapsed = duration = scene.getMaxtime() + 0.2d;

		// Initialize starting viewpoint from scene:
		if (scene != null && scene.getCamPos() != null
				&& scene.getCamDir() != null) {
			camPos = scene.getCamPos().copy();
			camDir = scene.getCamDir();
			// Yaw is 0 when looking along +z. Pitch is the angle below the horizon, as in
			// mouseMoved, where camDir.y = -length * sin(pitch).
			yaw = Math.atan2(camDir.getX(), camDir.getZ());
			pitch = Math.atan2(-camDir.getY(),
					Math.sqrt(camDir.getX() * camDir.getX() + camDir.getZ() * camDir.getZ()));
			if(pitch > Math.PI/2){
				pitch = pitch - Math.PI/2;
			}else if(pitch < -Math.PI/2){
				pitch = pitch + Math.PI;
			}
			// Scales camDir to length orbitRadius, the same length mouseMoved keeps. Example: a
			// scene direction of length 5 gives a factor of 20.
			camDir = camDir.mult(orbitRadius/scene.getCamDir().length());
			System.err.println("pitch"+pitch+" yaw:"+yaw+"llo: "+camDir);
		}

		gl.glEnable(GL2.GL_DEPTH_TEST);
	}

	public void dispose(GLAutoDrawable gld) {
		// init starts a new animator on the drawable if it runs again.
		animator.stop();
		animator.remove(gld);
	}

	/**
	 * Draws the segment as a quad with half-width 0.1. The quad is spanned across the segment and
	 * across the line to the camera, so it faces the viewer. If the camera lies on the segment's
	 * line, the cross product is zero and setLength yields NaN corners.
	 */
	private void drawSegment(Vector3f start, Vector3f end) {
		float ri = 0.1f;
		// Draw a quad around the segment, spanned perpendicular to the
		// segment and to the direction towards the camera.
		Vector3f axis = end.subtractVector(start);
		Vector3f ortho = axis.cross(camPos.subtractVector(start));
		ortho.setLength(ri);
		// Four corner points:
		Vector3f p1 = start.addVector(ortho);
		Vector3f p2 = start.subtractVector(ortho);
		Vector3f p3 = end.addVector(ortho);
		Vector3f p4 = end.subtractVector(ortho);
		// The order p1, p3, p4, p2 walks around the outline. Taking p1 to p4 in order would give a
		// self-crossing quad.
		gl.glBegin(GL2.GL_QUADS);
		gl.glVertex3f(p1.getX(), p1.getY(), p1.getZ());
		gl.glVertex3f(p3.getX(), p3.getY(), p3.getZ());
		gl.glVertex3f(p4.getX(), p4.getY(), p4.getZ());
		gl.glVertex3f(p2.getX(), p2.getY(), p2.getZ());
		gl.glEnd();
	}
	// Both start at the animator's rate: the first frame closes the first one-second window and
	// reports frameCount as fps, and W/A/S/D divide by fps.
	private int frameCount = 100;
	private int fps = 100;
	private long lastFpsTime = 0;
	private long startTime = 0;
	private double timeScale = 0.1d;
	private void updateTime(){
		clock = Calendar.getInstance();

		// Handle pausing the play through the space bar.
		if (paused) {
			// While paused, shift the start time so the timeline stays
			// where it is.
			double shiftTime = elapsed * 1000 / timeScale; // ms
			startTime = clock.getTimeInMillis() - (long) shiftTime;
		}

		// When elapsed time is at end-time, set start-time to now:
		if (elapsed >= duration) {
			startTime = clock.getTimeInMillis();
		}

		// Elapsed time until now:
		elapsed = timeScale * (clock.getTimeInMillis() - startTime)/(1000d);

		if (clock.getTimeInMillis() >= lastFpsTime + 1000) {
			lastFpsTime = clock.getTimeInMillis();
            fps = frameCount;
			frameCount = 1;
		} else{
			++frameCount;
		}


	}
	public void display(GLAutoDrawable gld) {

		GLUT glut = new GLUT();
		gl = gld.getGL().getGL2();
		gl.glClearColor(0.75f, 0.75f, 0.75f, 1f); // clear with light gray
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
		gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();

		// This step moves along camDir. Example: forwardSpeed 1.5 gives 0.225 units per frame. A
		// negative speed makes setLength flip the step backwards.
		Vector3f moveForward = objectFactory.createVector();
		moveForward.set(camDir.getX(), camDir.getY(), camDir.getZ());
		moveForward.setLength(forwardSpeed * 0.15f);
		camPos = camPos.addVector(moveForward);

        Vector3f up = objectFactory.createVector();
		up.set(0, 1f, 0);
        // up × camDir is horizontal and sideways; for camDir (0,0,1) it is (1,0,0). It becomes
        // zero if camDir points straight up or down.
        Vector3f strafe = up.cross(camDir);
		strafe.setLength(sideSpeed * 0.15f);
		camPos = camPos.addVector(strafe);

		clock = Calendar.getInstance();
		
		// While paused, startTime is re-based so that elapsed comes out unchanged, which
		// pauses the timeline. Example: elapsed 0.5 at timeScale 0.1 shifts startTime back 5000
		// ms. Since elapsed starts equal to duration, the first frame resets it to 0 and the
		// timeline stays paused there.
		if( paused ){
			startTime = clock.getTimeInMillis() - (long)(elapsed * 1000/timeScale);
		}
		// Once the end of the timeline is reached, it restarts at 0.
		if(elapsed >= this.duration){
			startTime = clock.getTimeInMillis();
		}
		// At timeScale 0.1, ten seconds of wall time advance the timeline by one second.
		elapsed = timeScale * (clock.getTimeInMillis() - startTime)/(1000d);
		
		// Counts the frames in each one-second window. The counter restarts at 1 because the
		// current frame belongs to the new window.
		if (clock.getTimeInMillis() >= lastFpsTime + 1000) {
            lastFpsTime = clock.getTimeInMillis();
            fps = frameCount;
            frameCount = 1;
        } else{
            ++frameCount;
        }
		
		// The scene gets this frame's camera before it updates and draws.
		scene.setCamPos(camPos);
		scene.setCamDir(camDir);
		scene.update(elapsed);

		scene.draw(gl);
		// Set matrix mode:
		gl.glMatrixMode(GL2.GL_MODELVIEW);

		// Selects and initializes a modelview matrix
		gl.glLoadIdentity();

		// Display elapsed time and current FPS at window corner:
		// The raster position takes the current color, unlit, when it is set.
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glColor4f(0.8f, 1.0f, 0.8f, 0.85f);
		gl.glRasterPos3f(-0.26f, 0.18f, -0.5f);
		glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, "time:"+this.elapsed+" FPS: "+fps);

	}

	/**
	 * The JOGL reshape method: sets the viewport and the perspective
	 * projection.
	 */
	public void reshape(GLAutoDrawable gld, int x, int y,
			int w, int h) {
		gl = gld.getGL().getGL2();

		// Set the viewport:
		gl.glViewport(x, y, w, h);

		// Switch matrix mode:
		gl.glMatrixMode(GL2.GL_PROJECTION);

		// Load identity matrix, the simplest matrix:
		gl.glLoadIdentity();

		// Define the viewing volume with nearPlane - farPlane clipping planes:
		glu.gluPerspective(45, (float) w / h, nearPlane, farPlane);
	}

	/**
	 * Unprojects a mouse screen-location from the screen to world
	 * coordinates at window depth 0.99.
	 * 
	 * @param mousex
	 * @param mousey
	 * @return World 3D coordinates of the given screen-position
	 */
	private Vector3f screenToWorld(float mousex, float mousey) {
		int viewport[] = new int[4];
		double mvmatrix[] = new double[16];
		double projmatrix[] = new double[16];
		double wcoord[] = new double[4];

		gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, mvmatrix, 0);
		gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projmatrix, 0);

		// glReadPixel coordinates start with y pointing up, mouse coordinates
		// with y pointing down:
		int mouseySwap = viewport[3] - (int) mousey - 1;

		System.out.println("Coordinates at cursor are (" + mousex + ", "
				+ mouseySwap);
		glu.gluUnProject(mousex, mouseySwap, 0.99, mvmatrix, 0, projmatrix, 0,
				viewport, 0, wcoord, 0);

		// Prints the world coordinate (x, y, and z) below the cursor:
		System.out.println("World coords at z=0.0" + " are ( " + wcoord[0]
				+ ", " + wcoord[1] + ", " + wcoord[2] + ")");
		Vector3f screenPoint = objectFactory.createVector();
		screenPoint.set((float) wcoord[0], (float) wcoord[1],
				(float) wcoord[2]);
		return (screenPoint);
	}

	public void keyPressed(KeyEvent e) {
		switch (e.getKeyChar()) {
		case 'w':
			// Speeds are divided by the measured fps, so travel per second stays about constant.
			// At 100 fps, 'w' gives 150/100 × 0.15 × 100 = 22.5 units per second. Until the first
			// full one-second window completes, fps holds the animator's rate.
			this.forwardSpeed = 150f/fps;
			break;

		case 's':

			this.forwardSpeed = -50f/fps;
			break;

		case 'a':

			this.sideSpeed = 50f/fps;
			break;

		case 'd':

			this.sideSpeed = -150f/fps;
			break;
		case 'x':
			timeScale = Math.max(0.1d, timeScale - 0.1d);
			break;
		case 'y':
			timeScale += 0.1d;
			break;
		case ' ':
			paused = !paused;
			break;

		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyChar()) {
		case 'w':
			this.forwardSpeed = 0f;
			break;

		case 's':

			this.forwardSpeed = 0f;
			break;

		case 'a':

			this.sideSpeed = 0f;
			break;

		case 'd':

			this.sideSpeed = 0f;
			break;
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {
		switch (e.getKeyChar()) {
			case KeyEvent.VK_ESCAPE:
				System.exit(0);
				break;
			case 'b':
				recordColors = !recordColors;
				break;

		}
	}

	public void mouseClicked(MouseEvent e) {
		System.out.println("MC: (" + e.getX() + ", " + e.getY() + ")");

		// creating a random light color
		float red = (float) (Math.random() * 0.7 + 0.3d);
		float green = (float) (Math.random() * 0.7 + 0.3d);
		float blue = (float) (Math.random() * 0.7 + 0.3d);
		// Colors are only recorded while recordColors is false; 'b' toggles it.
		if (!recordColors) {
			colors.add(new Color(red, green, blue));
		}

	}

	/*
	 * ------------------------------------------------------------------------
	 * Mouse listener methods; most of them do nothing.
	 * ------------------------------------------------------------------------
	 */

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		lastMouseX = e.getX();
		lastMouseY = e.getY();
	}

	public void mouseMoved(MouseEvent e) {
		// The first move only records the position, so no jump is computed from the initial 0,0.
		if(!firstMove){

			yaw -= 0.02*(e.getX()-lastMouseX);
			// The rate is 0.02 radians per pixel. Moving the mouse down increases pitch.
			pitch-=-0.02*(e.getY()-lastMouseY);

			// We dont want positions where we are looking straight up or down
			pitch = Math.max(-Math.PI / 2 * 0.9d, pitch);
			pitch = Math.min(Math.PI / 2 * 0.9d, pitch);


			// Spherical coordinates with radius orbitRadius. y is negated, so a positive pitch
			// looks downward.
			camDir.set((float)( orbitRadius*Math.sin(yaw)*Math.cos(pitch))
					, -(float) ( orbitRadius*Math.sin(pitch))
				, (float) ( orbitRadius*Math.cos(yaw)*Math.cos(pitch))

			);
			camDir.setLength(orbitRadius);
			System.out.println("pitch"+pitch+" yaw:"+yaw+"llo: "+camDir);
		}else firstMove  = false;

		lastMouseX = e.getX();
		lastMouseY = e.getY();

	}

	public void mouseDragged(MouseEvent e) {
	}


}
