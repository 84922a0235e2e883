import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Paints trajectories scaled to the panel: time across, values upward.
 */
public class TrajectoryPanel extends JPanel {

	List<Trajectory> trajectories = new ArrayList<Trajectory>();
	int margin = 10;

	public TrajectoryPanel() {
		setPreferredSize(new Dimension(800, 500));
		setBackground(Color.white);
	}

	public void addTrajectory(Trajectory t) {
		trajectories.add(t);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double maxTime = 0;
		double maxX = 0;
		for (Trajectory t : trajectories) {
			maxTime = Math.max(maxTime, t.maxTime);
			maxX = Math.max(maxX, t.maxX);
		}
		if (maxTime <= 0 || maxX <= 0)
			return;
		// Time 0 at the left margin, value 0 at the bottom margin and maxX at the top one.
		AffineTransform transform = new AffineTransform((getWidth() - 2 * margin) / maxTime, 0, 0,
				-(getHeight() - 2 * margin) / maxX, margin, getHeight() - margin);
		Graphics2D g2 = (Graphics2D) g;
		for (Trajectory t : trajectories) {
			for (int i = 0; i < t.path.length; i++) {
				g2.setColor(t.getColor(i));
				g2.setStroke(t.getStroke(i));
				g2.draw(transform.createTransformedShape(t.path[i]));
			}
		}
	}
}
