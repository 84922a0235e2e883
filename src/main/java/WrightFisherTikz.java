import java.awt.geom.Point2D;
import java.util.Locale;

/**
 * Draws a Wright-Fisher population as a TikZ picture of realWidth by realHeight. Generations lie
 * along one axis, generation 0 first, and the slots of their individuals along the other.
 */
public abstract class WrightFisherTikz {

	WrightFisher wrightFisher;
	double realWidth;
	double realHeight;
	// generations along x when true, else along y with generation 0 at the top
	boolean orientateHorizontal = false;
	// the circle radius, in picture units
	double hr;
	double slotScale;
	double generationScale;

	public WrightFisherTikz(WrightFisher wrightFisher, double realWidth, double realHeight) {
		this.wrightFisher = wrightFisher;
		this.realWidth = realWidth;
		this.realHeight = realHeight;
	}

	abstract void paintWrightFisher(StringBuilder sb);

	abstract float getMaxN();

	abstract float getRadius();

	/**
	 * The whole tikzpicture, with the label of each labelled generation beside it.
	 */
	public String getTikz() {
		int last = wrightFisher.getGenerationCount() - 1;
		slotScale = (orientateHorizontal ? realHeight : realWidth) / getMaxN();
		generationScale = (orientateHorizontal ? realWidth : realHeight) / Math.max(1, last);
		hr = getRadius();
		StringBuilder sb = new StringBuilder("\\begin{tikzpicture}\n");
		paintWrightFisher(sb);
		for (int g = 0; g <= last; g++) {
			String label = wrightFisher.getGeneration(g).getLabel();
			if (label != null) {
				sb.append("\\node[" + (orientateHorizontal ? "above" : "right") + "] at "
						+ coordinate(getPoint(g, getMaxN())) + " {" + label + "};\n");
			}
		}
		return sb.append("\\end{tikzpicture}\n").toString();
	}

	Point2D getPoint(int generation, double slot) {
		double g = orientateHorizontal ? generation * generationScale
				: (wrightFisher.getGenerationCount() - 1 - generation) * generationScale;
		double s = slot * slotScale;
		return orientateHorizontal ? new Point2D.Double(g, s) : new Point2D.Double(s, g);
	}

	/**
	 * The point of an individual: in the slot given, or, when atIndex, in the slot of its own
	 * index in its generation.
	 */
	Point2D getPoint(WrightFisher.Individual individual, float slot, boolean atIndex) {
		return getPoint(individual.getGeneration(), atIndex ? individual.getIndex() : slot);
	}

	Point2D getPoint(WrightFisher.Individual individual) {
		return getPoint(individual, 0, true);
	}

	void line(Point2D p1, Point2D p2, String options, StringBuilder sb) {
		sb.append("\\draw[" + options + "] " + coordinate(p1) + " -- " + coordinate(p2) + ";\n");
	}

	void path(Point2D[] points, StringBuilder sb) {
		sb.append("\\draw ");
		for (int i = 0; i < points.length; i++) {
			sb.append((i > 0 ? " -- " : "") + coordinate(points[i]));
		}
		sb.append(";\n");
	}

	void fillCircle(double x, double y, double r, String options, StringBuilder sb) {
		circle("\\fill", x, y, r, options, sb);
	}

	void drawCircle(double x, double y, double r, String options, StringBuilder sb) {
		circle("\\draw", x, y, r, options, sb);
	}

	void circle(String command, double x, double y, double r, String options, StringBuilder sb) {
		sb.append(command + "[" + options + "] " + coordinate(new Point2D.Double(x, y)) + " circle (" + format(r) + ");\n");
	}

	String coordinate(Point2D p) {
		return "(" + format(p.getX()) + "," + format(p.getY()) + ")";
	}

	String format(double v) {
		return String.format(Locale.US, "%.3f", v);
	}
}
