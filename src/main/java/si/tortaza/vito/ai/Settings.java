/*
 * Holds the mating heuristic, algorithm and variation values that GameController passes to AStar.
 */
package si.tortaza.vito.ai;

public class Settings {
	int variation, matingHeuristic, algorithm;
	public Settings(int matingHeuristic, int algorithm, int variation){
		this.variation = variation;
		this.matingHeuristic = matingHeuristic;
		this.algorithm = algorithm;
	}
}
