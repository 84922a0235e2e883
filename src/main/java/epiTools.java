/*
 * Estimates a probability by Monte Carlo from repeated runs of a three-location virus model, each
 * seeded with one infected in location 0 and a fixed susceptible count everywhere.
 */
import java.util.Arrays;
import java.util.Random;

public class epiTools {

	public epiTools(){
		
	}
	
	public static double extinctionProbability(int n, double time){
		double total = 0;
		for (int i = 0; i < n; i++){
			total += extinctionProbability(time);
		}
		// Each run returns 1 when more than pop were infected, so this is one minus that fraction.
		return 1-total/n;
	}
	
	public static double extinctionProbability(double time){
		
		//BASIC SIR
		int pop = 1000;
		int locs = 3;
		double a = (double) 2/7;
		double beta = 4.0e-3;
		double lambda = 2.68493e-5;
		double d = lambda;
		double[] migMatrix = new double[]{0.001,0.001,0.001,0.002,0.001,0.002};
		Random random = new Random();
		double infMig = 0.5;
		
		
		int[] X0 = new int[locs];
		int[] Y0 = new int[locs];
		Arrays.fill(X0, pop);
		Y0[0] = 1;
		BasicVirusGeoModel sir = new BasicVirusGeoModel(a, beta,lambda,d, locs, migMatrix, infMig);
		sir.initialize(X0, Y0, 0.0);
		sir.simulate(random, time);
		System.out.println("Total infected = " + sir.infCount);
		return (sir.infCount > pop) ? 1 : 0;
	}

}
