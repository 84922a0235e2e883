import java.awt.Color;

/**
 * Every node plotted: red leaves, yellow ancestors, both outlined in black.
 */
public class RedYellowRambautTreeScheme implements WrightFisherTreeScheme {

	public boolean plotNode(WrightFisherTree.Node node) {
		return true;
	}

	public Color getFillColor(WrightFisherTree.Node node) {
		return node.isExternal() ? Color.red : Color.yellow;
	}

	public Color getColor(WrightFisherTree.Node node) {
		return Color.black;
	}

	public float getDiameter() {
		return 0.2F;
	}
}
