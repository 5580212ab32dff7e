/*
 * Builds pseudo-random keys for each square and piece, each moves-left count, and one initial
 * value; the fixed seed gives every instance identical keys.
 */
package si.tortaza.vito.rules;

import java.util.Random;

public class ZobristHashing {

	long[][] keys;
	long[] movesLeft;
	long initial;

	ZobristHashing() {
		keys = new long[64][12];
		movesLeft = new long[100];
		Random r = new Random(1);
		for(int i=0; i<64; i++)
			for(int j=0; j<12; j++)
				keys[i][j] = (long)(r.nextDouble() * Long.MAX_VALUE);
		for(int i=0; i<100; i++)
			movesLeft[i] = (long)(r.nextDouble() * Long.MAX_VALUE);
		initial = (long)(r.nextDouble() * Long.MAX_VALUE);
	}
	
	public long getMovesValue(int i) {
		// Index is shifted by one, so i ranges from -1 to 98.
		return movesLeft[i + 1];
	}
	
	public long getValue(int square, int piece, int who){
		// Piece 3 with who 1 reads column 8.
		piece--; //[0, 5]
		if(who == 1) piece += 6;
		return keys[square][piece];
	}
}
