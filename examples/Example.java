import java.util.Random;

/**
 * The library calls: the genealogy of four individuals of a Wright-Fisher population in TikZ,
 * and the extinction probability of the three-location SIR model.
 */
public class Example {

	public static void main(String[] args) {
		WrightFisher wrightFisher = new WrightFisher(10, 30, new Random(3));
		WrightFisherTreeTikz tikz = new WrightFisherTreeTikz(wrightFisher, 4, 6, 8);
		int count = tikz.tree.getTimes().size();
		String[] labels = new String[count];
		String[] intervalLabels = new String[count - 1];
		for (int i = 0; i < count; i++) {
			labels[i] = "$t_" + i + "$";
			if (i > 0)
				intervalLabels[i - 1] = "$\\tau_" + i + "$";
		}
		tikz.setCoalescentLabels(labels);
		tikz.intervalLabels = intervalLabels;
		System.out.println(tikz.getTikz());

		System.out.println("Extinction probability over 3 runs to time 1: " + epiTools.extinctionProbability(3, 1.0));
	}
}
