/*
 * Reads an asset file of book lines into a static map, then picks one line's moves at random for a
 * board position. The key of each entry is built from the first three tokens of its line. load
 * must run before getMoves, because the map is null until then, and each call to load replaces the
 * map.
 */
package si.tortaza.vito.ai;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

public class OpeningBook {
	static HashMap<String, ArrayList<Opening>> openings;
	
	/**
	 * Loads openings from an asset file into openings HashMap
	 */
	public static void load(String filename, Context context){
		  openings = new HashMap<String, ArrayList<Opening>>();
		  BufferedReader reader = null;
		  try {
			  reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
			  String line = reader.readLine();
			  while(line != null){
				  // Each line is split on spaces: three key tokens, then moves such as e2-e4, and
				  // the weight as the last token.
				  String[] tokens = line.split(" ");
				  String key = tokens[0] + " " + tokens[1] + " " + tokens[2];
				  ArrayList<Move> moves = new ArrayList<Move>();
				  double probability = Double.valueOf(tokens[tokens.length - 1]);
				  for(int i = 3; i < tokens.length - 1; i++){
					  String[] sub = tokens[i].split("-");
					  // Only the one character after the file letter is read as the rank, and it
					  // is lowered by one, so e2 gives row 1. The letter becomes the column
					  // through transformLetter. The row goes in from_x and the column in from_y,
					  // as ChessboardView expects.
					  int from_x = Integer.valueOf(sub[0].substring(1, 2)) - 1;
					  int from_y = Chessboard.transformLetter(sub[0].charAt(0));
					  int to_x = Integer.valueOf(sub[1].substring(1, 2)) - 1;
					  int to_y = Chessboard.transformLetter(sub[1].charAt(0));
					  Move m = new Move(from_x, from_y, to_x, to_y, 0, 0);
					  moves.add(m);
				  }
				  if(!openings.containsKey(key)){
					  openings.put(key, new ArrayList<Opening>());
				  }
				  openings.get(key).add(new Opening(moves, probability));
				  line = reader.readLine();
			  }
		  }catch(Exception e) {
		    e.printStackTrace();
		  }finally {
			  try { if(reader != null) reader.close(); } catch(Exception e) {}
		  }
	  }
	/**
	 * Returns moves, chosen by probability among the openings stored for the board's position
	 * @param board - chessboard
	 * @return moves of the chosen opening, or null if none was chosen
	 */
	ArrayList<Move> getMoves(Chessboard board){
		ArrayList<Opening> open = openings.get(board.getFullFEN());
		
		// If there is no exact match and two moves are left in the turn, the position falls back
		// to one shared key.
		if(open == null && board.getMovesLeft() == 2){
			open = openings.get("- b 2");
		}
		if(open == null){
			return null;
		}
		
		double r, sum;
		sum = 0;
		// Walks the running total of weights until it passes a uniform r in [0,1). With weights
		// 0.6 and 0.4 and r = 0.7, the first sum (0.6) fails and the second (1.0) wins. If the
		// weights add up to r or less, null is returned.
		r = Math.random();
		for(Opening o : open){
			sum += o.probability;
			if(sum > r){
				return o.moves;
		}
		}
		return null;
	}
}
