import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Small helpers shared by the models: files, rounding and colours.
 */
public class Stuff {

	/**
	 * Writes text to the file name, after what it holds when append is true.
	 */
	public static void writeFile(String name, String text, boolean append) {
		try (FileWriter writer = new FileWriter(name, append)) {
			writer.write(text);
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Rounds value to the given number of decimal places, e.g. round(1.23456, 2) = 1.23.
	 */
	public static double round(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.round(value * factor) / factor;
	}

	/**
	 * n distinct colours, with hues spread evenly around the colour wheel.
	 */
	public static Color[] colorArray(int n) {
		Color[] colors = new Color[n];
		for (int i = 0; i < n; i++) {
			colors[i] = Color.getHSBColor((float) i / n, 0.9f, 0.8f);
		}
		return colors;
	}
}
