/*
 * Checks four things: that epiHistory reads a file of states and prints two log-likelihoods, that
 * empty or invalid histories raise errors, that binomC gives equal values for k and n−k, and that
 * epiTools reports certain extinction for a very short run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EpiTest {

	@Test
	public void epiHistoryPrintsBothLikelihoodsOfAFile(@TempDir Path dir) throws Exception {
		epiHistory writer = new epiHistory(3, 0, 0);
		Path file = dir.resolve("sir.log");
		// The states are at times 0, 2, 3.5 and 5, with S, I, R going 99,1,0 then 98,2,0 twice
		// then 98,1,1. So the steps last 2, 1.5 and 1.5 and hold one infection, no event and one
		// recovery.
		Files.writeString(file, writer.toString(new Double[]{0.0, 99.0, 1.0, 0.0}) + "\n"
				+ writer.toString(new Double[]{2.0, 98.0, 2.0, 0.0}) + "\n"
				+ writer.toString(new Double[]{3.5, 98.0, 2.0, 0.0}) + "\n"
				+ writer.toString(new Double[]{5.0, 98.0, 1.0, 1.0}) + "\n");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			epiHistory.main(new String[]{file.toString()});
		} finally {
			// System.out is restored in finally so that a failing main does not leave later output
			// captured.
			System.setOut(out);
		}
		String[] lines = bytes.toString().split("\n");
		double b = 1.0 / 300, g = 1.0 / 7;
		// over 2: one infection at midpoint S=98.5, I=1.5; over 1.5: no change at S=98, I=2;
		// over 1.5: one recovery at S=98, I=1.5
		double midpoint = Math.log(b * 98.5 * 1.5 * 2) - 2 * (b * 98.5 * 1.5 + g * 1.5) - 1.5 * (b * 98 * 2 + g * 2)
				+ Math.log(g * 1.5 * 1.5) - 1.5 * (b * 98 * 1.5 + g * 1.5);
		// the same steps with the rates of the states before them, times the step length
		double still = 1.5 * (b * 98 * 2 + g * 2);
		// The middle step, with no event, adds log(1 − still·e^(−still)) here, where the midpoint
		// form only subtracts the rate total over that step.
		double exact = Math.log(b * 99 * 2) - 2 * (b * 99 + g) + Math.log(1 - still * Math.exp(-still))
				+ Math.log(g * 2 * 1.5) - still;
		// The first printed line's second field must match the midpoint form, and the second
		// line's third field the exact form, both to within 1e-12.
		assertEquals(midpoint, Double.parseDouble(lines[0].split(" ")[1]), 1e-12);
		assertEquals(exact, Double.parseDouble(lines[1].split(" ")[2]), 1e-12);
	}

	@Test
	public void epiHistoryRejectsEmptyAndInvalidHistories() {
		List<SIRState> states = new ArrayList<SIRState>();
		epiHistory history = new epiHistory(3, 0.01, 0.1, states);
		assertTrue(assertThrows(RuntimeException.class, () -> history.calculateSIRlogLikelihood(10)).getMessage().contains("empty"));
		states.add(new SIRState(9, 1, 0, 0));
		states.add(new SIRState(9, 2, 0, 1));
		assertThrows(RuntimeException.class, () -> history.calculateSIRlogLikelihood(10));
		assertThrows(RuntimeException.class, () -> history.exactSIRlogLikelihood(10));
	}

	@Test
	public void binomCOnBothSidesOfHalf() {
		assertEquals(120, binomCoeff.binomC(10, 3));
		assertEquals(120, binomCoeff.binomC(10, 7));
	}

	@Test
	public void epiToolsSeesNoOutbreakInAShortRun() {
		assertEquals(1.0, epiTools.extinctionProbability(2, 0.01));
	}
}
