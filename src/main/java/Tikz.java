import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.PathIterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Writes Java2D paths as TikZ. Java2D's y grows downward and TikZ's upward, so y changes sign.
 */
public class Tikz {

	// Every colour path has drawn with, under the name it was written with.
	static Map<String, Color> colors = new LinkedHashMap<String, Color>();

	/**
	 * Appends one \draw of the path in the colour and line width given.
	 */
	public static void path(PathIterator iterator, Random random, Color color, BasicStroke stroke, StringBuilder builder) {
		String name = String.format("c%06X", color.getRGB() & 0xFFFFFF);
		colors.put(name, color);
		builder.append(String.format(Locale.US, "\\draw[color=%s, line width=%.2fpt]", name, stroke.getLineWidth()));
		double[] coords = new double[6];
		String join = " ";
		for (; !iterator.isDone(); iterator.next()) {
			int type = iterator.currentSegment(coords);
			if (type == PathIterator.SEG_CLOSE) {
				builder.append(" -- cycle");
			} else {
				builder.append(type == PathIterator.SEG_MOVETO ? join : " -- ");
				builder.append(String.format(Locale.US, "(%.4f,%.4f)", coords[0], -coords[1]));
			}
			join = "\n ";
		}
		builder.append(";\n");
	}

	/**
	 * A \definecolor line for each colour that path has used.
	 */
	public static String getColorString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Color> e : colors.entrySet()) {
			Color c = e.getValue();
			builder.append("\\definecolor{" + e.getKey() + "}{RGB}{" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "}\n");
		}
		return builder.toString();
	}
}
