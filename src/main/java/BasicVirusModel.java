/*
 * Simulates susceptible cells, infected cells and free virions as a continuous-time Markov chain
 * with the Gillespie method, and records the log of each count over time. A caller sets the counts
 * with initialize, then simulate calls step until time reaches maxTime and adds each new state to
 * a Trajectory. step draws the waiting time from the total of six event rates and picks an event
 * by subtracting those rates, in a fixed order, from a scaled uniform draw. getRunner wraps
 * repeated runs for a thread, and main runs one case and shows it in a window.
 */
import java.awt.BorderLayout;
import java.util.Random;

import javax.swing.JFrame;

// stochastic virus dynamics with susceptible cells (X), infected cells (Y)
// and free virions (Z)
public class BasicVirusModel {

	/**
	 * Indices into state.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	private static final int Z = 2;

	double infectedDeathRate;
	double transmissionRate;
	double birthRate; 
	double virionProductionRate;
	double deathRate;
	double virionClearanceRate;

	int[] state;		/* the state: X, Y, Z */
	double[] logState;
	double time; 			// the current time

	public BasicVirusModel(double infectedDeathRate, double transmissionRate, double birthRate, double virionProductionRate, double deathRate, double virionClearanceRate) {
		this.infectedDeathRate = infectedDeathRate;
		this.transmissionRate = transmissionRate;
		this.birthRate = birthRate;
		this.virionProductionRate = virionProductionRate;
		this.deathRate = deathRate;
		this.virionClearanceRate = virionClearanceRate;
		state = new int[3];
		logState =  new double[3];
	}
	
	public void initialize(int susceptible, int infected, int virions, double time) {
		state[0] = susceptible;
		state[1] = infected;
		state[2] = virions;
		this.time = time;
	}
	
	/**
	 * Each repetition re-initializes this instance's state and discards the resulting trajectory.
	 */
	public Runnable getRunner(final int reps, final int susceptible, final int infected, final int virions, final double maxTime, final Random random) {
		return new Runnable() {
			public void run() {
				for (int i = 0; i < reps; i++) {
					initialize(susceptible, infected, virions, 0);
					simulate(random, maxTime);
				}
			}
		};
	}
	
	public Trajectory simulate(Random random, double maxTime) {
		Trajectory t = new Trajectory(0f, getLogState());
		
		while(time < maxTime) {			
			step(random,maxTime);			
			t.step(time, getLogState());			
		}		
		t.closeTrajectory();
		return t;
	}	

	
	public void step(Random random, double maxTime) {
		
		double U = random.nextDouble();
		
		// rates for all events
		double VBirthRate = virionProductionRate * state[Y]; // O.state[Y] ->
																// .state[Z]
		double VDeathRate = state[Z] * virionClearanceRate; // .state[Z] -> O

		// Susceptible cells arrive at a constant rate that does not depend on any count.
		double XBirthRate = birthRate; // O-> .state[X]
		double XDeathRate = deathRate * state[X]; // .state[X] -> O

		double infectionRate = transmissionRate * state[X] * state[Z];
		double YDeathRate = infectedDeathRate * state[Y]; // .state[Y] -> O

		
		double rate = VBirthRate + VDeathRate + XBirthRate + XDeathRate
				+ infectionRate + YDeathRate;
		// The waiting time is exponential with the total rate as its parameter.
		time += -Math.log(U) / rate;
			
		// An event that would land past maxTime is dropped and time is clamped to maxTime, which
		// ends the loop in simulate.
		if(time < maxTime) {
				
			// For example, with VBirthRate 2, VDeathRate 1 and U=2.5, the draw passes the first
			// rate and 0.5 falls within VDeathRate, so one virion is cleared.
			U = random.nextDouble() * rate; // find where t should go

			if (U < VBirthRate) {
				state[Z]++;
			} else { // if not, move on to next rate...
				U -= VBirthRate;
				if (U < VDeathRate) {
					state[Z]--;
				} else {
					U -= VDeathRate;
					if (U < XBirthRate) {
						state[X]++;
					} else {
						U -= XBirthRate;
						if (U < XDeathRate) {
							state[X]--;
						} else {
							U -= XDeathRate;
							// Infection uses up one susceptible cell and one virion to make one
							// infected cell.
							if (U < infectionRate) {
								state[Y]++;
								state[X]--;
								state[Z]--;
							} else {
								// The remaining part of the draw belongs to YDeathRate.
								state[Y]--;
							}
						}
					}
				}
			}
		} else {
			time = maxTime;
		}
	}

	/**
	 * Returns the shared logState array, refilled on each call, with 0 for any empty count.
	 */
	public double[] getLogState() {
		for(int i = 0; i < state.length; i++) {
			if(state[i] > 0)
				logState[i] = Math.log(state[i]);
			else
				logState[i] = 0;
		}
		return logState;
	}

	public String toString() {
		return "("+state[X] + ", " + state[Y]	+ ", " + state[Z] + ")";
	}

	/**
	 * Starts from 10000 susceptible cells, no infected cells and 10 virions, runs to time 20, and
	 * plots the log counts.
	 */
	public static void main(String[] arg) {		// test the model interactively
		double infectedDeathRate		= 0.5;
		double transmissionRate		= 0.0000002;
		double birthRate = 100000;
		double virionProductionRate = 100;
		double deathRate = 0.1;
		double virionClearanceRate = 5;
		int reps = 10;
	
		Random random = new Random();
		BasicVirusModel bvm = new BasicVirusModel(infectedDeathRate, transmissionRate, birthRate, 
				virionProductionRate, deathRate, virionClearanceRate);
		bvm.initialize(10000, 0, 10, 0.0);
		Trajectory trajectory = bvm.simulate(random, 20);
		System.out.println("Final state = " + bvm);
		
		TrajectoryPanel panel = new TrajectoryPanel();
			
		panel.addTrajectory(trajectory);
		JFrame frame = new JFrame();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
	
	

}
