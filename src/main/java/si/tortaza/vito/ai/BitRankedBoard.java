/*
 * Holds a board with its three-part rank and orders boards by rank[0], then rank[1], then rank[2],
 * each ascending, so sorting puts the smallest first score first.
 */
package si.tortaza.vito.ai;

import si.tortaza.vito.rules.Bitboard;

class BitRankedBoard implements Comparable<BitRankedBoard> {
	Bitboard board;
	int[] rank;

	public BitRankedBoard(Bitboard board, int[] rank) {
		this.board = board;
		this.rank = rank;
	}

	@Override
	public String toString() {
		return rank[0] + " " + rank[1] + " " + rank[2] + "\n" + board.toString();
	}

	@Override
	public int compareTo(BitRankedBoard b) {
		if (rank[0] != b.rank[0]) {
			return rank[0] - b.rank[0];
		} else if (rank[1] != b.rank[1]) {
			return rank[1] - b.rank[1];
		} else {
			return rank[2] - b.rank[2];
		}
	}
}
