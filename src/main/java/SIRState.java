/**
 * One state of an SIR history: the numbers susceptible, infected and recovered at a time.
 */
public class SIRState {

	int S;
	int I;
	int R;
	double time;

	public SIRState(int S, int I, int R, double time) {
		this.S = S;
		this.I = I;
		this.R = R;
		this.time = time;
	}
}
