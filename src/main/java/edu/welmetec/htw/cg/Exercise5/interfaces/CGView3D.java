package edu.welmetec.htw.cg.Exercise5.interfaces;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.opengl.GLEventListener;

/**
 * A view that draws with JOGL and is steered with keys and mouse.
 */
public interface CGView3D extends GLEventListener, KeyListener, MouseListener, MouseMotionListener {
}
