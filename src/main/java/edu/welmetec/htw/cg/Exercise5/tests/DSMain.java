/*
 * Builds an AWT frame holding one GLCanvas and registers a single DSView3D as its GL, key, mouse
 * and mouse-motion listener, so one object both draws and reacts to input; closing the window ends
 * the JVM.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import edu.welmetec.htw.cg.Exercise5.dsimpl.DSView3D;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.awt.GLCanvas;

/**
 * Opens a window with DSView3D; start it from the project's root, where data/ lies.
 */
public class DSMain {
	public static void main(String[] args) {
		Frame frame = new Frame("Exercise5");
		GLCanvas canvas = new GLCanvas();
		DSView3D view = new DSView3D();
		canvas.addGLEventListener(view);
		canvas.addKeyListener(view);
		canvas.addMouseListener(view);
		canvas.addMouseMotionListener(view);
		frame.add(canvas);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setSize(800, 600);
		frame.setVisible(true);
		// Key events reach the view only while the canvas has focus.
		canvas.requestFocus();
	}
}
