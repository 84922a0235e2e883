/*
 * Computes binomial coefficients and prints C(K+N-1, N-1) over a grid of K and N, then prints all
 * values sorted ascending.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class binomCoeff {

public static long binomC(int n, int k) {
    long t = 1;
    int to;
    if (k< (n - k)){
    	//use min(k,n-k) for simplification
    	to = ((n - k)+1);    	
    } else {
    	to = k+1;
    }

    // E.g. binomC(5,2): to=4, t=5/1=5 then 5*4/2=10; each division is exact.
    for (int i = n; i > (to - 1); i--) {
        t = (t * i) / (n - i + 1);
    }
    return t;
}


public static void main (String[] args) {
	List<Long> binoms = new ArrayList<Long>(); 
    for (int K = 2; K < 100; K++) {
    for (int N = 2; N < 10; N++) {
    	int k = N-1;
        int n = K+N-1; 
    	System.out.println("Choose " + k + " out of " + n + ": " + binomC(n,k));
    	binoms.add(binomC(n,k));
    }
    }
    
    Collections.sort(binoms);
    for (int i = 0; i < binoms.size(); i++) {
    	
    	System.out.println(i+": " + binoms.get(i));
    }
}

}
