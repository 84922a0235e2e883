/*
 * Renders a genealogy tree built from a WrightFisher model as TikZ commands appended to a
 * StringBuilder. The constructor builds the tree from a mark. paintWrightFisher lays the tree out
 * and draws it in two recursive passes, then optionally draws labelled arrows along one side
 * between consecutive coalescent times. Layout state lives in two places: current, a leaf counter
 * reset before each pass, and the point stored on each node. setCoalescentLabels fills times,
 * which the interval labelling then reads.
 */
import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;

public class WrightFisherTreeTikz extends WrightFisherTikz {

    WrightFisherTree tree;
    /**
     * Running position for the next leaf along the tip axis; it is incremented once per leaf, so
     * leaves sit one unit apart in visiting order.
     */
    float current = 0.0F;
    WrightFisherTreeScheme scheme = new RedYellowRambautTreeScheme();
    String[] intervalLabels = null;
    List<Integer> times = null;

    /**
     * @param wrightFisher
     * @param mark
     * @param realWidth
     * @param realHeight
     */
    public WrightFisherTreeTikz(WrightFisher wrightFisher, int mark, final double realWidth, final double realHeight) {

        super(wrightFisher, realWidth, realHeight);

        tree = new WrightFisherTree(wrightFisher, mark);
    }

    /*
     * Labels the generation at each coalescent time of the tree with the matching entry of labels.
     * */
    public void setCoalescentLabels(String[] labels) {
        // Keeps the times for later interval labelling; labels needs at least as many entries as
        // there are times, matched in the same order.
        times = tree.getTimes();
        int index = 0;
        for (int i : times) {
            wrightFisher.getGeneration(i).setLabel(labels[index]);
            index++;
        }
    }

    @Override
    void paintWrightFisher(StringBuilder sb) {

        // Edges come first and nodes second, so circles are appended after the branches and drawn
        // over them; current is reset so both passes give leaves the same positions.
        current = 0.0F;
        paintNode(tree.getRoot(), null, sb, true, false);
        current = 0.0F;
        paintNode(tree.getRoot(), null, sb, false, true);


        if (intervalLabels != null) {

            // n coalescent times bound n-1 intervals, so for example 4 times need exactly 3
            // labels.
            if (times.size() != intervalLabels.length + 1) {
                throw new RuntimeException("times.size()=" + times.size()
                        + " but intervalLabels.length=" + intervalLabels.length);
            }


            for (int i = 1; i < times.size(); i++) {
                int start = times.get(i - 1);
                int end = times.get(i);
                String label = intervalLabels[i - 1];


                //plot double line spanning the coalescent interval so it can be labelled.
                Point2D startP = getPoint(start, -1.0);
                Point2D endP = getPoint(end, -1.0);

                // Double-headed arrow at offset -1, outside the tree, from one coalescent time to
                // the next; the label goes at its midpoint.
                line(startP, endP, "<->", sb);
                sb.append("\\node[" + (orientateHorizontal ? "below" : "left") + "] at " + coordinate(new Point2D.Double(
                        (startP.getX() + endP.getX()) / 2, (startP.getY() + endP.getY()) / 2)) + " {" + label + "};\n");
            }
        }

    }


    private void paintNode(WrightFisherTree.Node node, WrightFisherTree.Node parent, StringBuilder sb, boolean paintEdges, boolean paintNodes) {

        // Post-order: children are placed first, because an internal node's position is computed
        // from its children's points.
        for (WrightFisherTree.Node child : node.getChildren()) {
            paintNode(child, node, sb, paintEdges, paintNodes);
        }

        if (node.isExternal()) {
            Point2D ip = getPoint(node.getIndividual(), current, false);
            node.setPoint(ip);
            current += 1;

        } else {

            // internal nodes sit at the mean position of their children
            float c = 0;

            for (WrightFisherTree.Node child : node.getChildren()) {
                c += orientateHorizontal ? child.getPoint().getY() : child.getPoint().getX();
            }

            // E.g. children at 0 and 1 on the tip axis put the parent at 0.5; the other coordinate
            // comes from the node's own individual.
            c /= node.getChildren().size();

            Point2D p = getPoint(node.getIndividual());
            p.setLocation(orientateHorizontal ? p.getX() : c, orientateHorizontal ? c : p.getY());
            node.setPoint(p);
        }

        if (paintEdges) {
            for (WrightFisherTree.Node child : node.getChildren()) {
                drawTreeBranch(node.getPoint(), child.getPoint(), sb);
            }
        }

        // Only nodes the scheme selects get circles of radius hr, with fill and outline colors
        // taken from the scheme.
        if (scheme.plotNode(node) && paintNodes) {

            String fillColor = getColor(scheme.getFillColor(node));
            fillCircle(node.getPoint().getX(), node.getPoint().getY(), hr, "color=" + fillColor, sb);

            String color = getColor(scheme.getColor(node));
            drawCircle(node.getPoint().getX(), node.getPoint().getY(), hr, "color=" + color, sb);

        }

    }

    /**
     * Convert Java colors to Latex colors!
     */
    String getColor(Color c) {

        // Compares by reference, so only the Color constants themselves match; any other instance,
        // even with equal RGB, maps to 50% grey.
        if (c == Color.red) {
            return "red";
        } else if (c == Color.black) {
            return "black";
        } else if (c == Color.white) {
            return "white";
        } else if (c == Color.green) {
            return "green";
        } else if (c == Color.blue) {
            return "blue";
        } else if (c == Color.yellow) {
            return "yellow";
        } else if (c == Color.orange) {
            return "orange";
        }

        return "black!50";
    }

    @Override
    float getMaxN() {
        // Tip axis extent is the number of leaves, one unit per leaf.
        return tree.getRoot().getLeafCount();
    }

    @Override
    float getRadius() {
        return scheme.getDiameter() / 2.0F;
    }


    private void drawTreeBranch(Point2D p, Point2D ip, StringBuilder sb) {

        // Elbow corner takes the parent's coordinate on the generation axis and the child's on the
        // tip axis, giving a right-angled branch from child to parent.
        Point2D corner = new Point2D.Double(orientateHorizontal ? p.getX() : ip.getX(),
                orientateHorizontal ? ip.getY() : p.getY());

        //connect the points
        path(new Point2D[]{ip, corner, p}, sb);
    }


}
