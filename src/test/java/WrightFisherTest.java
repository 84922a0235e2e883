/*
 * Builds seeded Wright-Fisher populations and checks that the tree picture draws one fill per node
 * and one label or arrow per time and interval. It also checks that trees join lineages only in
 * true common ancestors, with merge times falling towards the root, and that impossible inputs
 * throw.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class WrightFisherTest {

	@Test
	public void treeTikzDrawsNodesLabelsAndIntervals() {
		WrightFisherTreeTikz tikz = new WrightFisherTreeTikz(new WrightFisher(10, 40, new Random(1)), 4, 6, 8);
		List<Integer> times = tikz.tree.getTimes();
		String[] labels = new String[times.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = "label" + i;
		tikz.setCoalescentLabels(labels);
		// One interval label is given for each gap between consecutive times.
		tikz.intervalLabels = new String[times.size() - 1];
		String picture = tikz.getTikz();
		assertTrue(picture.startsWith("\\begin{tikzpicture}") && picture.endsWith("\\end{tikzpicture}\n"));
		assertEquals(4, count(picture, "\\fill[color=red]"));
		assertEquals(internalNodes(tikz.tree.getRoot()), count(picture, "\\fill[color=yellow]"));
		for (String label : labels)
			assertEquals(1, count(picture, "{" + label + "}"));
		assertEquals(times.size() - 1, count(picture, "\\draw[<->]"));

		tikz.intervalLabels = new String[times.size()];
		// One label more than there are gaps must make getTikz throw.
		assertThrows(RuntimeException.class, () -> tikz.getTikz());
	}

	@Test
	public void treeMergesLineagesInTheirCommonAncestors() {
		WrightFisherTree tree = new WrightFisherTree(new WrightFisher(8, 60, new Random(4)), 5);
		assertEquals(5, tree.getRoot().getLeafCount());
		Set<Integer> mergeGenerations = new TreeSet<Integer>();
		checkAncestors(tree.getRoot(), mergeGenerations);
		List<Integer> times = tree.getTimes();
		// Sampling starts in the last of the 60 generations, index 59.
		assertEquals(59, times.get(0));
		assertEquals(mergeGenerations.size() + 1, times.size());
		for (int i = 1; i < times.size(); i++)
			assertTrue(times.get(i) < times.get(i - 1) && mergeGenerations.contains(times.get(i)));

		// With one generation, the sample sits in generation 0, so the two lineages cannot go back
		// and the constructor throws at once.
		assertThrows(RuntimeException.class, () -> new WrightFisherTree(new WrightFisher(8, 1, new Random(4)), 2));
	}

	// Each internal node is an ancestor of its children, whose lineages are still apart one
	// generation later.
	void checkAncestors(WrightFisherTree.Node node, Set<Integer> mergeGenerations) {
		if (node.isExternal())
			return;
		WrightFisher.Individual ancestor = node.getIndividual();
		mergeGenerations.add(ancestor.getGeneration());
		Set<WrightFisher.Individual> below = new java.util.HashSet<WrightFisher.Individual>();
		for (WrightFisherTree.Node child : node.getChildren()) {
			WrightFisher.Individual i = child.getIndividual();
			// Climb the child's lineage to one generation below the ancestor. Its parent there
			// must be the ancestor, and the lineages of different children must still be different
			// individuals, or they would have met in a more recent generation.
			while (i.getGeneration() > ancestor.getGeneration() + 1)
				i = i.getParent();
			assertSame(ancestor, i.getParent());
			assertTrue(below.add(i));
			checkAncestors(child, mergeGenerations);
		}
	}

	int internalNodes(WrightFisherTree.Node node) {
		int count = node.isExternal() ? 0 : 1;
		for (WrightFisherTree.Node child : node.getChildren())
			count += internalNodes(child);
		return count;
	}

	int count(String text, String part) {
		// Pattern.quote treats backslashes and brackets literally, and limit −1 keeps trailing
		// empty strings. So "xAyA" split on "A" gives three pieces and counts 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
