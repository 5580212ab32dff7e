/*
 * Carries a search outcome back to its caller: the moves to play, plus optional counters and three
 * timings. GameController reads only moves, and plays them in list order.
 */
package si.tortaza.vito.ai;

import java.util.ArrayList;

import si.tortaza.vito.rules.Move;

/**
 * Use this class to provide other classes what they should know about AI
 */
public class Statistics {
	int matingMoves;
	int matingMovesFirst;
	int serchingMoves;
	int matesPrevented;

	/** Computation times */
	long time1;
	long time2;
	long time3;
	public ArrayList<Move> moves;
	
	public Statistics(long time1, long time2, long time3, int matingMovesFirst, int matingMoves, int serchingMoves, int matesPrevented, ArrayList<Move> moves){
		this.matingMoves = matingMoves;
		this.serchingMoves = serchingMoves;
		this.matesPrevented = matesPrevented;
		this.moves = moves;
		this.matingMovesFirst = matingMovesFirst;
		this.time1 = time1;
		this.time2 = time2;
		this.time3 = time3;
	}
	/**
	 * Sets only the moves, so all counters and times stay at zero.
	 */
	public Statistics(ArrayList<Move> moves){
		this.moves = moves;
	}
}
