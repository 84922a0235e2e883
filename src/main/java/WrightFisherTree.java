import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The genealogy of the first mark individuals of the last generation of a Wright-Fisher
 * population, traced back through their parents until all meet in one ancestor.
 */
public class WrightFisherTree {

	Node root;
	List<Integer> times = new ArrayList<Integer>();

	public WrightFisherTree(WrightFisher wrightFisher, int mark) {
		int generation = wrightFisher.getGenerationCount() - 1;
		times.add(generation);
		// Each lineage's subtree, keyed by its ancestor in the current generation.
		Map<WrightFisher.Individual, Node> lineages = new LinkedHashMap<WrightFisher.Individual, Node>();
		for (int i = 0; i < mark; i++) {
			WrightFisher.Individual leaf = wrightFisher.getGeneration(generation).getIndividual(i);
			lineages.put(leaf, new Node(leaf));
		}
		while (lineages.size() > 1) {
			if (generation == 0) {
				throw new RuntimeException(lineages.size() + " lineages of the sample have not met by generation 0");
			}
			generation--;
			Map<WrightFisher.Individual, List<Node>> byParent = new LinkedHashMap<WrightFisher.Individual, List<Node>>();
			for (Map.Entry<WrightFisher.Individual, Node> e : lineages.entrySet()) {
				byParent.computeIfAbsent(e.getKey().getParent(), k -> new ArrayList<Node>()).add(e.getValue());
			}
			lineages.clear();
			boolean merged = false;
			for (Map.Entry<WrightFisher.Individual, List<Node>> e : byParent.entrySet()) {
				if (e.getValue().size() > 1) {
					// lineages merge in this parent, which becomes an internal node
					Node node = new Node(e.getKey());
					node.children.addAll(e.getValue());
					lineages.put(e.getKey(), node);
					merged = true;
				} else {
					lineages.put(e.getKey(), e.getValue().get(0));
				}
			}
			if (merged) {
				times.add(generation);
			}
		}
		root = lineages.values().iterator().next();
	}

	public Node getRoot() {
		return root;
	}

	/**
	 * The sample's generation, then each generation where lineages merge, towards the root.
	 */
	public List<Integer> getTimes() {
		return times;
	}

	public static class Node {
		WrightFisher.Individual individual;
		List<Node> children = new ArrayList<Node>();
		Point2D point;

		Node(WrightFisher.Individual individual) {
			this.individual = individual;
		}

		public List<Node> getChildren() {
			return children;
		}

		public boolean isExternal() {
			return children.isEmpty();
		}

		public WrightFisher.Individual getIndividual() {
			return individual;
		}

		public Point2D getPoint() {
			return point;
		}

		public void setPoint(Point2D point) {
			this.point = point;
		}

		public int getLeafCount() {
			if (isExternal())
				return 1;
			int count = 0;
			for (Node child : children)
				count += child.getLeafCount();
			return count;
		}
	}
}
