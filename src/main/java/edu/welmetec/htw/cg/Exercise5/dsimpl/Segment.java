/*
 * Groups two endpoints with a width and a count that starts at zero.
 */
package edu.welmetec.htw.cg.Exercise5.dsimpl;

import edu.welmetec.htw.cg.Exercise5.interfaces.Vector3f;

final class Segment {
	Vector3f start;
	Vector3f end;
	float width;
	int count = 0;
}
