/*
 * Runs a stochastic SIR epidemic, or SIS when the flag is set, over several locations with the
 * Gillespie method, then plots or exports the resulting trajectories. A caller builds the model
 * and calls initialize with per-location susceptible and infected counts. It then calls simulate,
 * which calls step until maxTime is reached or no infected remain. Each step rebuilds a cumulative
 * rate table from the shared count arrays, draws an exponential waiting time and picks one event
 * by binary search in that table. simulate samples the counts into one Trajectory per location,
 * which drawTrajectories, drawTikzTrajectories and savePDF render; extinctionProbability repeats
 * fixed three-location runs.
 */
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

/**
 * Simple SIR epidemic model. Population is split in different locations.
 * Animal can migrate from one location to another with a migration rate.
 * Parameters:
 * <ul>
 * <li>recoveryRate (infected -> recovered, or susceptible in the SIS case),</li>
 * <li>transmissionRate(susceptible + infected -> 2 infected),</li>
 * <li>birthRate (-> susceptible),</li>
 * <li>deathRate (any individual -> X),</li>
 * <li>migration rate.</li>
 * </ul>
 */
public class BasicVirusGeoModel {

	double recoveryRate;
	double transmissionRate;
	double birthRate; 
	double deathRate;

	int[] susceptible; 
	int[] infected;
	int[] recovered;
	/**
	 * Row 0 holds the highest infected count seen at each location and row 1 the time it was
	 * reached; the array has four columns, one per location index.
	 */
	double[][] Ymax = {{0, 0, 0, 0}, {0, 0, 0, 0}}; 
	double time; 
	double[] logState;
	
	/**
	 * When true, trajectories record natural logs of the counts instead of the raw counts.
	 */
	Boolean log = false;

	/**
	 * Rates laid out as infection, recovery, birth and death blocks of locs entries each, followed
	 * by locs*(locs-1) migration entries; step rebuilds it and turns it into a running sum on
	 * every call.
	 */
	double []rates;
	/**
	 * Per-pair migration rates in the same order as the migration block: entry k moves individuals
	 * out of location k/(locs-1).
	 */
	double []migMatrix;
	/**
	 * Count of completed migrations for each ordered pair, indexed like migMatrix.
	 */
	double [] migsDone;
	/**
	 * Weight between 0 and 1 that splits each migration rate between infected movers (infMig) and
	 * susceptible movers (1-infMig); step also uses it as the threshold for which class a drawn
	 * migration moves.
	 */
	double infMig;
	/**
	 * Scratch totals of susceptible, infected and recovered over all locations; step overwrites
	 * sums[1] and toString refreshes all three.
	 */
	int[] sums = new int[3];

	/**
	 * Number of infection events applied so far; extinctionProbability compares it with the
	 * population size.
	 */
	int infCount = 0;

	/**
	 * When true, recovery sends an individual back to susceptible instead of to recovered.
	 */
	Boolean SIS = false;
	Boolean extinct = false;

	int locs;

	List<sirEvent> events = new ArrayList<sirEvent>(); // every infection, recovery, migration event

	/*
	 * Total number of events previous to current state
	 */
	int steps = 0;


	/* Classes of events */
	class sirEvent {
	    double time;
	    /**
	     * pop is the location of the event, or the source of a migration; pop2 is the migration
	     * destination and stays -1 for events at a single location.
	     */
	    int pop = -1;
	    int pop2 = -1;
	    String type;
	    public sirEvent(double time, int pop, String type) {this.time=time; this.pop=pop;this.type=type;}
	    public sirEvent(double time, int pop, int pop2, String type) {this.time=time; this.pop=pop; this.pop2=pop2;this.type=type;}
	    public String toString() {return "Time: "+time+", PopFrom: "+pop+", PopTo: "+pop2 + ", Type: " + type;}
	}

	public BasicVirusGeoModel(double recoveryRate, double transmissionRate,  double birthRate, double deathRate, int locs, double[]migMatrix, double infMig) {
		this.recoveryRate = recoveryRate;
		this.transmissionRate = transmissionRate;
		this.birthRate = birthRate;
		this.deathRate = deathRate;
		
		this.locs = locs;
		this.migMatrix = migMatrix;
		this.infMig = infMig;
		SIS = false;
	}
	
	public BasicVirusGeoModel(double recoveryRate, double transmissionRate,  double birthRate, double deathRate, int locs, double[]migMatrix, double infMig, Boolean SIS) {
		this(recoveryRate, transmissionRate,  birthRate,  deathRate, locs, migMatrix, infMig);
		this.SIS = SIS;
	}
	
	/**
	 * Starts the run at time 0, prints the totals before and after, and returns one trajectory per
	 * location.
	 */
	public Trajectory[] sim(int[] initialSusceptible, int[] initialInfected, Random random, double stime) {
		initialize( initialSusceptible, initialInfected, 0);
		System.out.println("Start state = " + this);
		Trajectory[] trajectories = simulate(random, stime);
		System.out.println("Final state = " + this);
		return trajectories;
	}

	/**
	 * Initialize population with multiple locations, plus migration counters and the rate table
	 * @param susceptible
	 * @param infected
	 * @param time
	 */
	public void initialize(int[] susceptible, int[] infected, double time) {
		// The caller's susceptible and infected arrays are kept as they are and change as the run
		// proceeds; recovered starts as all zeros.
		this.susceptible = new int[locs];
		this.infected = new int[locs];
		this.recovered = new int[locs];

		// One counter for each ordered pair of distinct locations.
		this.migsDone = new double[(locs-1)*locs];
		this.susceptible = susceptible;
		this.infected = infected;
		this.time = time;
		logState =  new double[3];

		// Four blocks of locs entries plus the migration slots; for example, locs=3 gives
		// 3*(4+2)=18 entries.
		rates = new double[locs*(4+locs-1)];
	}

	public Trajectory[] simulate(Random random, double maxTime) {
		StringBuffer sirLog = new StringBuffer();

		// A point is recorded only after more than a thousandth of maxTime has passed, so a run
		// keeps roughly 1000 points however many events occur.
		double dt = maxTime/1000;
		Trajectory[] t = new Trajectory[locs];
		for (int i = 0; i < t.length; i++) {
			// The first point has two values per location when there are several locations and
			// three, including recovered, for a single location; points added later carry three
			// values unless log is set.
			if (log)
				t[i] = new Trajectory(0f, getLogState(i));
			else if (locs > 1)
				t[i] = new Trajectory(0f, new double[]{(susceptible[i]), infected[i]});
			else
				t[i] = new Trajectory(0f, new double[]{(susceptible[i]), infected[i], recovered[i]});
		}	

		double lastTime = 0f;

		while (time < maxTime && (!extinct) ) {
			// The log line is written before the step, so it records the state each event starts
			// from.
			sirLog.append(this.toLogString());

			step(random, maxTime);
			steps++;

			if ((time > lastTime + dt) && !extinct) {
				for (int i = 0; i < t.length; i++) {
					if (log)
						t[i].add(time, getLogState(i));
					else
						t[i].add(time, new double[]{susceptible[i], infected[i], recovered[i]});
				}
				lastTime = time;
			} else if (extinct) {
				for (int i = 0; i < t.length; i++) {
					if (log)
						t[i].add(lastTime+dt, getLogState(i));
					else
						t[i].add(lastTime+dt, new double[]{susceptible[i], infected[i], recovered[i]});
				}
			}
		}
		for (int i = 0; i < t.length; i++) {
			t[i].closeTrajectory();
		}
		
		// Each line of the log holds the time followed by the susceptible and infected counts of
		// every location.
		Stuff.writeFile("SIR.log", sirLog.toString(), true);

		return t;
	}

	/**
	 * Performs one Gillespie event: it fills the per-event rates, turns them into a running sum,
	 * advances time by an exponential draw with the total rate, and applies the event whose
	 * cumulative interval contains a uniform draw.
	 */
	public void step(Random random, double maxTime) {
		double U = random.nextDouble();
		double V;

		for (int i=0; i<locs; i++) {
			rates[i] = transmissionRate*susceptible[i]*infected[i]; //infection
			rates[i+locs] = recoveryRate*infected[i]; //recovery
			rates[i+2*locs] = birthRate*(susceptible[i]+infected[i]+recovered[i]); //birth
			rates[i+3*locs] = deathRate*(susceptible[i]+infected[i]+recovered[i]); //death
		}

		// Migration entry k leaves location k/(locs-1): with locs=3, entries 0-1 leave location 0,
		// entries 2-3 leave location 1 and entries 4-5 leave location 2.
		for (int i=4*locs;i<(4+locs-1)*locs;i++) {
			rates[i] = (1-infMig)*(migMatrix[i-4*locs])*(susceptible[(i-4*locs)/(locs-1)])+
			infMig*(migMatrix[i-4*locs])*(infected[(i-4*locs)/(locs-1)]); //migration
		}

		// After this loop, each slot holds the upper bound of its event's interval and the last
		// slot holds the total rate.
		for (int i=1;i<rates.length;i++)
			rates[i] += rates[i-1];

		double totalRate = rates[rates.length-1];
		// Time advances even on the step that then finds no infected and flags extinction.
		time += -Math.log(U)/totalRate; // find t with Exp(totalRate)

		sums[1] = 0;
		for (int i=0;i < locs;i++)
			sums[1] += infected[i];

		System.out.println("step time: " + time);

		if (sums[1] >= 1) {
			U = random.nextDouble()*totalRate; // find where t should go
			// rates never decreases, so a missed search gives the insertion point, which is the
			// first slot whose cumulative rate exceeds U; for example, cumulative [0.5, 0.7, 1.0]
			// with U=0.6 returns -2 and pos becomes 1.
			int pos = Arrays.binarySearch(rates, U); 

			if (pos < 0) 
				pos = -(pos+1);
			if (pos < locs && susceptible[pos]>0) {
				susceptible[pos]--; // infection
				infected[pos]++;
				if (infected[pos] > Ymax[0][pos]) {
					Ymax[0][pos] = infected[pos];
					Ymax[1][pos] = time;
				}
				events.add(new sirEvent(time, pos, "infection"));
				infCount++;
			} else {
				// Each failed block test subtracts locs, so pos becomes an index into the next
				// block: recovery, then birth, death and migration.
				pos -= locs;
				if (pos < locs) {
					if (infected[pos]>0) {
						infected[pos]--;
						if (SIS)
							susceptible[pos]++;
						else recovered[pos]++; //recovery	
						events.add(new sirEvent(time, pos, "recovery"));
					}
				} else {
					pos -= locs;
					if (pos < locs)
						susceptible[pos]++; //birth
					else {
						pos -= locs;
						if (pos < locs) { 
							//death
							V = random.nextDouble();
							// The class of the individual that dies is chosen in proportion to the
							// counts: V below S/N removes a susceptible, V below (S+I)/N an
							// infected, otherwise a recovered.
							int Npos = susceptible[pos]+infected[pos]+recovered[pos];
							if (V < ((double) susceptible[pos]/Npos) && susceptible[pos] > 0) 
								susceptible[pos]--;
							else if (V < ((double) (susceptible[pos]+infected[pos])/Npos)&& infected[pos] > 0) 
								infected[pos]--;
							else if (recovered[pos] > 0)
								recovered[pos]--;
						}
						else {
							pos -= locs;
							if (pos < (locs-1)*locs) {
								//migration
								V = random.nextDouble();
								// Comparing the draw with infMig picks the moving class with the
								// same weights used in the migration rate.
								if (V > (infMig)) {
									if (susceptible[pos/(locs-1)] > 0) {
										susceptible[pos/(locs-1)]--;
										// The destination index skips the source: with locs=3,
										// pos=2 gives source 1 and destination 0, and pos=3 gives
										// source 1 and destination 2.
										susceptible[(pos%(locs-1))+((pos%(locs-1)<pos/(locs-1))?0:1)]++;
										migsDone[pos] += 1;
									}
								} else
									if (infected[pos/(locs-1)] > 0) {
										infected[pos/(locs-1)]--;
										infected[(pos%(locs-1))+((pos%(locs-1)<pos/(locs-1))?0:1)]++;
										migsDone[pos] += 1;
										// Only migrations of infected individuals are added to the
										// event list.
										events.add(new sirEvent(time, pos/(locs-1), (pos%(locs-1))+((pos%(locs-1)<pos/(locs-1))?0:1), "migration"));
									}
							}
						}
					}
				}
			}
		} else {
			System.out.println("extinction time: " + time);
			extinct = true;
		}
	}

	/**
	 * Returns the shared logState array, which is overwritten on each call; only the first two
	 * entries are set, and an empty class gives 0 instead of the log of zero.
	 */
	public double[] getLogState(int i) {
		if (susceptible[i] > 0) 			
			logState[0] = Math.log(susceptible[i]);
		else 
			logState[0] = 0;
		if (infected[i] > 0) 
			logState[1] = Math.log(infected[i]);
		else 
			logState[1] = 0;
		return(logState);
	}


	/**
	 * Also refreshes sums with the current totals; main reads them right after printing the final
	 * state.
	 */
	public String toString() {
		sums[0] = 0; sums[1] = 0; sums[2] = 0; 
		for (int i = 0; i < susceptible.length; i++) {
			sums[0] += susceptible[i];
			sums[1] += infected[i];
			sums[2] += recovered[i];
		}
		return ("Susceptible: " + Arrays.toString(susceptible) + " (" + sums[0] + ") " + " , Infected: " +
				Arrays.toString(infected)+ " (" + sums[1] + ") " + " , Recovered: " +
				Arrays.toString(recovered)+ " (" + sums[2] + ") " + "\n "+ "Migrations done: " + Arrays.toString(migsDone));
	}
	
	public String toLogString()
	{
		String s = Double.toString(Stuff.round(time, 4)) + ' ';
		for (int i = 0; i < susceptible.length; i++) {
			s += Integer.toString(susceptible[i]) + ' ';
			s += Integer.toString(infected[i]) + ' ';
		}
		return s + '\n';
	}


	/**
	 * Runs one single-location epidemic of 100 susceptibles and one infected up to time 1000, then
	 * shows the curves in a window and prints their TikZ paths.
	 */
	public static void main(String args[]) {
		int pop = 100;
		double recoveryRate = 1.0/7.0;
		double transmissionRate = 0.5;
		// Dividing by the population makes the per-pair rate 0.5/100 = 0.005.
		transmissionRate = transmissionRate/(1.0*pop);
		double birthRate = 0;
		double deathRate = 0;
		int locs = 1;
		double[] migMatrix = new double[locs*(locs-1)];
		int rep = 1;
		int[][] reps = new int[rep][3];
		int[] average = new int[3];
		long seed1; long seed2;
		if (args.length==2) {
			seed1 = Long.parseLong(args[0]);
			seed2 = Long.parseLong(args[1]);
			rep = 1;
		} else {
			seed1 = System.currentTimeMillis();
			seed2 =  (long) Math.sqrt(Math.pow((System.currentTimeMillis()),3.14159265));
		}
		Random random = new Random(seed1);
			migMatrix = new double[]{0.0001,0.0001,0.0001,0.001,0.0001,0.001};
		double infMig = 0.5;
				
		Trajectory[][] trajectories = new Trajectory[rep][];
		for (int i = 0; i < rep; i++) {
			int[] initialSusceptible = new int[locs];
			int[] initialInfected = new int[locs];	
			Arrays.fill(initialSusceptible, pop);
			initialInfected[0] = 1;
			BasicVirusGeoModel bmo = new BasicVirusGeoModel(recoveryRate, transmissionRate,  birthRate, deathRate, locs, migMatrix, infMig);
			bmo.initialize( initialSusceptible, initialInfected, 0);
			System.out.println("Start state: " + bmo);
			trajectories[i] = bmo.simulate(random, 1000);
			System.out.println("Final state = " + bmo);
			// reps[i] refers to the model's own sums array, which the print just before it filled
			// with the final totals.
			reps[i] = bmo.sums;
			// Each total is divided by rep with integer division before it is added.
			for (int j = 0; j < 3; j++) {average[j] += bmo.sums[j]/rep;}
		}		
		System.out.println("Average: " + Arrays.toString(average));
		TrajectoryPanel panel = new TrajectoryPanel();	
		for (Trajectory[] T: trajectories) {
			drawTrajectories(T, random, panel);	
			StringBuilder builder = new StringBuilder();
			drawTikzTrajectories(T, random, new Dimension(1,1), builder);
			System.out.println(builder.toString());
		}
		showPanel(panel);
	}

	/**
	 * Gives each location its own colour on every one of its path segments.
	 */
	public static void drawTrajectories(Trajectory[] trajectories, Random random, TrajectoryPanel panel) {
		Color[] colors = Stuff.colorArray(trajectories.length);
		for (int i = 0; i < trajectories.length; i++) {
			Trajectory t = trajectories[i];
			for (int j = 0; j < t.path.length; j++) {
				t.setColor(j, colors[i]);
			}
			panel.addTrajectory(t);
		}
	}
	
		public static String drawTikzTrajectories(Trajectory[] trajectories, 
			Random random, Dimension dim, StringBuilder builder) {
		double maxTime = Float.NEGATIVE_INFINITY;
		double maxX = 0;
		
		for (Trajectory trajectory : trajectories) {
			if (trajectory.maxTime > maxTime)
				maxTime = trajectory.maxTime;
			if (trajectory.maxX > maxX)
				maxX = trajectory.maxX;
		}

		// Time is scaled so the longest run spans the width; with dim 1x1 and maxTime 1000, scaleX
		// is 0.001, and each y becomes -(y+maxX)/maxX times the height.
		double scaleX = dim.getWidth()/maxTime;
		double scaleY = -dim.getHeight()/maxX;
		
		for(Trajectory t : trajectories) {			
			for(int i = 0; i < t.path.length; i++) {					
				GeneralPath toDraw = new GeneralPath(t.path[i]);				
				toDraw.transform(AffineTransform.getTranslateInstance(0, maxX));
				PathIterator iterator = 
							toDraw.getPathIterator(AffineTransform.getScaleInstance(scaleX, scaleY));

				Tikz.path(iterator, random, t.getColor(i), t.getStroke(i), builder);
			}
		}
		return Tikz.getColorString();
	}
	
	public static void showPanel(TrajectoryPanel panel) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Renders the panel at its current size onto a one-page PDF written to outFile, or to standard
	 * output when outFile is null; any failure is rethrown as a RuntimeException.
	 */
	public static void savePDF(TrajectoryPanel panel, String outFile) {
		int width = panel.getWidth();
		int height = panel.getHeight();
		try {
		OutputStream   stream;
		if(outFile != null)
			stream =  new FileOutputStream(outFile);
		else
			stream = System.out;
		Document document = new Document();
		document.setPageSize(new Rectangle(width, height));
		
		try
        {
        	PdfWriter writer = PdfWriter.getInstance(document, stream); 
            document.open(); 
            PdfContentByte cb = writer.getDirectContent();
            PdfTemplate tp = cb.createTemplate(width,height);
            Graphics2D g2 = tp.createGraphics(width,height);
            tp.setWidth(width);
            tp.setHeight(height);
            panel.print(g2);
            g2.dispose();
            tp.sanityCheck();
            cb.addTemplate(tp, 0, 0);
            cb.sanityCheck();
        }
        catch(Exception e)
        {
        	// The document is closed, and the failure handed on, when writing the page failed.
        	document.close();
        	throw new RuntimeException(e);
        }
        document.close();
		} catch (FileNotFoundException e) { throw new RuntimeException(e);}
	}

	/**
	 * Runs n independent simulations and returns one minus the fraction that passed the infection
	 * threshold; for example, n=4 with two runs returning 1 gives 0.5.
	 */
	public static double extinctionProbability(int n, double time) {
		double total = 0.0;
		for (int i=0;i<n;i++)
			total += extinctionProbability(time);
		return 1.0-(total/n);
	}

	/**
	 * Sets up three locations of 1000 susceptibles with one infected at location 0; returns 1 when
	 * the run applied more than 1000 infection events and 0 otherwise, using a new unseeded Random
	 * on each call.
	 */
	public static double extinctionProbability(double time) {
		int pop = 1000;
		int locs = 3;
		double recoveryRate = 2.0/7.0;
		double transmissionRate = 0.004;
		double birthRate = 2.68493e-05;
		// Equal per-capita birth and death rates keep the expected population size steady.
		double deathRate = birthRate;
		double[] migMatrix = {0.001, 0.001, 0.001, 0.002, 0.001, 0.002};
		Random random = new Random();
		double infMig = 0.5;

		int[] initialSusceptible = new int[locs];
		int[] initialInfected = new int[locs];
		Arrays.fill(initialSusceptible, pop);
		initialInfected[0] = 1;
		BasicVirusGeoModel bmo = new BasicVirusGeoModel(recoveryRate, transmissionRate, birthRate, deathRate, locs, migMatrix, infMig);
		bmo.initialize( initialSusceptible, initialInfected, 0);
		Trajectory[] t = bmo.simulate(random, time);
		System.out.println("Total infected = " + bmo.infCount);
		
		return (bmo.infCount > pop ? 1.0 : 0.0);
	}

}
