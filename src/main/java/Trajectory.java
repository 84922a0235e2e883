import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Path2D;

/**
 * Paths of values over time, one path for each value the trajectory starts with. x is the time
 * and y the value.
 */
public class Trajectory {

	Path2D.Double[] path;
	Color[] colors;
	BasicStroke[] strokes;
	double maxTime;
	double maxX;

	public Trajectory(double time, double[] values) {
		path = new Path2D.Double[values.length];
		colors = Stuff.colorArray(values.length);
		strokes = new BasicStroke[values.length];
		for (int i = 0; i < path.length; i++) {
			path[i] = new Path2D.Double();
			path[i].moveTo(time, values[i]);
			strokes[i] = new BasicStroke(1f);
		}
	}

	/**
	 * Extends each path by a straight line to the values at time; values beyond the paths are
	 * ignored.
	 */
	public void add(double time, double[] values) {
		for (int i = 0; i < path.length; i++) {
			path[i].lineTo(time, values[i]);
		}
	}

	/**
	 * Extends each path by a step: the last value holds until time, then changes to the new one.
	 */
	public void step(double time, double[] values) {
		for (int i = 0; i < path.length; i++) {
			path[i].lineTo(time, path[i].getCurrentPoint().getY());
			path[i].lineTo(time, values[i]);
		}
	}

	/**
	 * Ends the recording: maxTime and maxX become the largest time and value of all paths.
	 */
	public void closeTrajectory() {
		maxTime = Double.NEGATIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		for (Path2D.Double p : path) {
			maxTime = Math.max(maxTime, p.getBounds2D().getMaxX());
			maxX = Math.max(maxX, p.getBounds2D().getMaxY());
		}
	}

	public void setColor(int i, Color c) {
		colors[i] = c;
	}

	public Color getColor(int i) {
		return colors[i];
	}

	public BasicStroke getStroke(int i) {
		return strokes[i];
	}
}
