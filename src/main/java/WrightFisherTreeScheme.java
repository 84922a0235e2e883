import java.awt.Color;

/**
 * How the nodes of a Wright-Fisher tree are drawn.
 */
public interface WrightFisherTreeScheme {

	boolean plotNode(WrightFisherTree.Node node);

	Color getFillColor(WrightFisherTree.Node node);

	Color getColor(WrightFisherTree.Node node);

	/**
	 * The diameter of a node's circle, in picture units.
	 */
	float getDiameter();
}
