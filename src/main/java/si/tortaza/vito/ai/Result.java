/*
 * Pairs a list of candidate bitboards with a list of best moves.
 */
package si.tortaza.vito.ai;

import java.util.ArrayList;

import si.tortaza.vito.rules.Bitboard;
import si.tortaza.vito.rules.Move;

class Result{
	ArrayList<Bitboard> candidates; 
	ArrayList<Move> bestMoves;
}
