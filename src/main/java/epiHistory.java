/*
 * Holds a timed sequence of SIR states and scores it with two log-likelihoods. The first is an
 * approximation that treats each step's infections and recoveries as Poisson counts, with rates
 * taken at the step midpoint. The second is a per-event form that scores single infections, single
 * recoveries and no-change steps. Both walk consecutive pairs of states, starting from the first
 * state, and require every later state to sum to the population. readHistoryFile builds the list
 * from a text file, and main scores one file with both methods.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class epiHistory {

	double infectionRate;
	double recoveryRate;
	int compNumber;
	List<SIRState> stateList;
	
	
	
	public epiHistory(int compNumber, double infectionRate, double recoveryRate){
		this.compNumber = compNumber;
		this.infectionRate = infectionRate;
		this.recoveryRate = recoveryRate;

	}
	
	public epiHistory(int compNumber, double infectionRate, double recoveryRate, List<SIRState> stateList){
		this.compNumber = compNumber;
		this.infectionRate = infectionRate;
		this.recoveryRate = recoveryRate;
		this.stateList = stateList;

	}

	/**
	 * Index of the first state that is scored; state 0 supplies only the initial conditions.
	 */
	int start = 1;
	public double calculateSIRlogLikelihood(int pop) throws IOException{
		//Initial conditions
		if (stateList.size() < 1){
			throw new RuntimeException("Error: epiHistory is empty!");
		}
		if (!(stateList.get(0) instanceof SIRState)){
			throw new RuntimeException("Error: epiHistory is not SIR!");
		}
		if (stateList.size() < start){
			return 0;
		}
		SIRState sir = stateList.get(0); //initial conditions.
		double t = sir.time;
		double S = sir.S;
		double I = sir.I;
		double R = sir.R;
		
		double logL = 0;
		for (int i = start; i < stateList.size(); i++){
			sir = stateList.get(i);
			
			double tau = sir.time - t;
			// Counts the susceptibles lost in the step, so infections are positive here, unlike in
			// exactSIRlogLikelihood, which uses the opposite sign.
			double dS = S - sir.S;
			double dI = sir.I - I;
			double dR = sir.R - R;
			if (sir.S + sir.I + sir.R != pop){
				throw new RuntimeException("invalid step! history not allowed.");
			}
			// Rates use midpoint values: S=99, I=1 moving to S=98, I=2 gives
			// infectionRate*98.5*1.5.
			double beta = infectionRate*(S - dS/2)*(I + dI/2);
			double gamma = recoveryRate*(I + dI/2);
			// Adds the log Poisson probability of dS infections and dR recoveries over tau, each
			// term k*log(rate*tau) - rate*tau - log k!.
			logL = logL + dS*Math.log(beta*tau) + dR*Math.log(gamma*tau) -
					tau*(beta + gamma) - Math.log(factorial((long) dS)) - Math.log(factorial((long) dR));
			t = sir.time;
			S = sir.S;
			I = sir.I;
			R = sir.R;
		}

		return logL;
	};
	
	public double exactSIRlogLikelihood(int pop) throws IOException{
		//Initial conditions
		if (stateList.size() < 1){
			throw new RuntimeException("Error: epiHistory is empty!");
		}
		if (!(stateList.get(0) instanceof SIRState)){
			throw new RuntimeException("Error: epiHistory is not SIR!");
		}
		if (stateList.size() < start){
			return 0;
		}
		SIRState sir = stateList.get(0); //initial conditions.
		double t = sir.time;
		double S = sir.S;
		double I = sir.I;
		double R = sir.R;
		
		double logL = 0;
		for (int i = start; i < stateList.size(); i++){
			sir = stateList.get(i);
			
			double tau = sir.time - t;
			double dS = sir.S - S;
			double dI = sir.I - I;
			double dR = sir.R - R;
			if (sir.S + sir.I + sir.R != pop){
				
				throw new RuntimeException("invalid step! history not allowed.");
			}
			double beta = infectionRate*S*I*tau;
			double gamma = recoveryRate*I*tau;
			// Only a single infection, a single recovery or no change adds a term; any other
			// change leaves logL unchanged.
			if (dS == -1 && dI == 1) {
				logL += -(beta + gamma) + Math.log(beta);
			} else if (dI == -1 && dR == 1) {
				logL += -(beta + gamma) + Math.log(gamma);
			} else if (dS == 0 && dI == 0 && dR == 0) {
				logL += Math.log(1 - ((beta+gamma)*Math.exp(-(beta+gamma))));
			}
			t = sir.time;
			S = sir.S;
			I = sir.I;
			R = sir.R;
		}

		return logL;
	};
	
	public String toString(Double[] step){
		String str = "[";
		for (int i = 0; i < step.length-1; i++){
			str = str + Double.toString(step[i]) + "   ";
		}
		str = str + Double.toString(step[step.length - 1]) + "]";
		return str;
	}
	
	public static long factorial(long n) {
		// Recursive; the result is exact in a long only for n up to 20.
		return n < 2 ? 1 : n * factorial(n - 1);
	}
	
	public static epiHistory readHistoryFile(String historyFile, double beta, double gamma) throws IOException{
		epiHistory history = new epiHistory(3,beta,gamma, new ArrayList<SIRState>());
		try (BufferedReader reader = new BufferedReader(new FileReader(historyFile))) {
			String line = reader.readLine();
			while (line != null) {
				String[] step = line.substring(1, line.length()-1).split("\\s+");
				// Counts are parsed as doubles and truncated to int, so values written like 99.0
				// are accepted.
				history.stateList.add(new SIRState((int) Double.parseDouble(step[1]),(int) Double.parseDouble(step[2]),
						(int) Double.parseDouble(step[3]),Double.parseDouble(step[0])));
			
				line = reader.readLine();

			}
		}
		return history;
	}
	
	public static void main(String[] args) throws IOException{

		
		int pop = 100;
		double gamma = (double) 1/7;
		// Infection rate per contact, scaled by population size.
		double beta = ((double) 2/6)/pop;
		String historyFile = args.length > 0 ? args[0] : "/Users/analyst/Documents/Data/SIR/sir6.log";
		
		epiHistory history = readHistoryFile(historyFile,beta,gamma);
		double logL = history.calculateSIRlogLikelihood(pop);
		System.out.println("Log-Likelihood: " + logL +  " Likelihood: " + Math.exp(logL));
		double elogL = history.exactSIRlogLikelihood(pop);
		System.out.println("EXACT Log-Likelihood: " + elogL +  " Likelihood: " + Math.exp(elogL));
	}
}
