import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A Wright-Fisher population of constant size n: generation 0 has n individuals, and each
 * individual of every next generation picks its parent uniformly at random from the one before.
 */
public class WrightFisher {

	int n;
	List<Generation> generations = new ArrayList<Generation>();

	public WrightFisher(int n, int generationCount, Random random) {
		this.n = n;
		Generation previous = null;
		for (int g = 0; g < generationCount; g++) {
			Generation generation = new Generation();
			for (int i = 0; i < n; i++) {
				Individual parent = (previous == null) ? null : previous.individuals[random.nextInt(n)];
				generation.individuals[i] = new Individual(g, i, parent);
			}
			generations.add(generation);
			previous = generation;
		}
	}

	public Generation getGeneration(int i) {
		return generations.get(i);
	}

	public int getGenerationCount() {
		return generations.size();
	}

	public class Generation {
		Individual[] individuals = new Individual[n];
		String label = null;

		public Individual getIndividual(int i) {
			return individuals[i];
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	public static class Individual {
		int generation;
		int index;
		Individual parent;	// null in generation 0

		Individual(int generation, int index, Individual parent) {
			this.generation = generation;
			this.index = index;
			this.parent = parent;
		}

		public int getGeneration() {
			return generation;
		}

		public int getIndex() {
			return index;
		}

		public Individual getParent() {
			return parent;
		}
	}
}
