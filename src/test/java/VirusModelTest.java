/*
 * Runs the virus models and their drawing helpers on seeded random numbers. A simulation must stop
 * exactly at its end time with log-scale paths, and the three-location model must keep its
 * population total and write one log line per step. TikZ, panel, image and PDF output are checked
 * for colours and format.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class VirusModelTest {

	@Test
	public void basicVirusModelRunsToMaxTimeAndRecordsTheLogState() {
		BasicVirusModel bvm = new BasicVirusModel(0.5, 0.0000002, 100000, 100, 0.1, 5);
		bvm.initialize(10000, 0, 10, 0.0);
		Trajectory t = bvm.simulate(new Random(1), 0.2);
		// Exact equality: the model's time must end at 0.2, not past it.
		assertEquals(0.2, bvm.time);
		assertEquals(0.2, t.maxTime, 1e-12);
		assertEquals(Math.log(bvm.state[0]), t.path[0].getCurrentPoint().getY(), 1e-12);
		// Path 2 holds the log of state 2, or 0 when that count is zero, where a log would be
		// negative infinity.
		assertEquals(bvm.state[2] > 0 ? Math.log(bvm.state[2]) : 0, t.path[2].getCurrentPoint().getY(), 1e-12);

		bvm.getRunner(2, 100, 0, 10, 0.05, new Random(2)).run();
		assertEquals(0.05, bvm.time);
	}

	@Test
	public void geoModelKeepsPopulationLogsAndTotals() throws Exception {
		// The file is removed first so that the line count below covers only this run's output.
		new File("SIR.log").delete();
		int[] susceptible = {100, 100, 100};
		int[] infected = {1, 0, 0};
		BasicVirusGeoModel bmo = new BasicVirusGeoModel(1.0 / 7, 0.005, 0, 0, 3, new double[]{0.01, 0.01, 0.01, 0.01, 0.01, 0.01}, 0.5);
		// The count arrays are read again after sim, so the test expects sim to update them in
		// place. 100 per location plus the one infected makes the 301 checked below.
		Trajectory[] t = bmo.sim(susceptible, infected, new Random(5), 20);
		int S = Arrays.stream(susceptible).sum(), I = Arrays.stream(infected).sum(), R = Arrays.stream(bmo.recovered).sum();
		assertEquals(301, S + I + R);
		assertTrue(R > 0);
		assertEquals(3, t.length);
		assertEquals(bmo.steps, Files.readAllLines(Path.of("SIR.log")).size());
		String s = bmo.toString();
		assertTrue(s.contains("(" + S + ")") && s.contains("(" + R + ")"), s);
		assertArrayEquals(new int[]{S, I, R}, bmo.sums);
	}

	@Test
	public void tikzDrawsLargerValuesHigherAndDefinesColours() {
		Trajectory t = new Trajectory(0, new double[]{0});
		t.add(1, new double[]{2});
		t.closeTrajectory();
		t.setColor(0, new Color(10, 20, 30));
		StringBuilder builder = new StringBuilder();
		// The check uses contains, not equals, because Tikz keeps its colours in a static map that
		// also holds every colour drawn in earlier calls.
		String colours = BasicVirusGeoModel.drawTikzTrajectories(new Trajectory[]{t}, new Random(), new Dimension(1, 1), builder);
		// c0A141E is 10, 20, 30 in hexadecimal, and 1.00pt is the width of the one-unit stroke
		// each Trajectory path starts with.
		assertEquals("\\draw[color=c0A141E, line width=1.00pt] (0.0000,1.0000) -- (1.0000,2.0000);\n", builder.toString());
		assertTrue(colours.contains("\\definecolor{c0A141E}{RGB}{10,20,30}\n"), colours);
	}

	@Test
	public void panelPaintsTrajectoriesIntoImageAndPdf(@TempDir Path dir) throws Exception {
		Trajectory[] t = {new Trajectory(0, new double[]{1, 2}), new Trajectory(0, new double[]{3})};
		for (Trajectory trajectory : t) {
			trajectory.step(5, new double[]{4, 4});
			trajectory.closeTrajectory();
		}
		TrajectoryPanel panel = new TrajectoryPanel();
		BasicVirusGeoModel.drawTrajectories(t, new Random(), panel);
		// paintComponent scales by the panel size. 180 by 80 pixels inside the margins, over
		// maxTime 5 and maxX 4, give 36 pixels per time unit and 20 per value.
		panel.setSize(200, 100);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.createGraphics());
		for (Trajectory trajectory : t) {
			int rgb = trajectory.getColor(0).getRGB();
			assertTrue(Arrays.stream(image.getRGB(0, 0, 200, 100, null, 0, 200)).anyMatch(p -> p == rgb));
		}

		File pdf = dir.resolve("panel.pdf").toFile();
		BasicVirusGeoModel.savePDF(panel, pdf.getPath());
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
	}

	@Test
	public void geoModelSeesNoOutbreakInAShortRun() {
		assertEquals(1.0, BasicVirusGeoModel.extinctionProbability(2, 0.01));
	}
}
