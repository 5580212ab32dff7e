/*
 * Holds one opening-book line: its list of moves and the weight that getMoves uses when it picks
 * among lines.
 */
package si.tortaza.vito.ai;

import java.util.ArrayList;

import si.tortaza.vito.rules.Move;

class Opening {
	ArrayList<Move> moves;
	double probability;
	Opening(ArrayList<Move> moves, double probability){
		this.moves = moves;
		this.probability = probability;
	}
}
