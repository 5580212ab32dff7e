/*
 * Scores chess positions held in a Bitboard, choosing among several formulas by a mode code and a
 * variation number. setMode fixes the mode and prepares per-position state. For GREED it may
 * switch to the QUEEN or ROOK endgame scorers and store their targets in queenSquare and
 * kingSquares. For the mate modes it records pinned squares, which kingDistance reads. evaluate
 * then dispatches on mode and returns a three-element array whose first element is the score and
 * whose other two are 0. Mate scorers return -1 when check is 2 or -2, and material scores are
 * negated, so a larger advantage also gives a smaller number.
 */
package si.tortaza.vito.ai;

import java.util.ArrayList;

import si.tortaza.vito.notes.Notebook;
import si.tortaza.vito.rules.Bitboard;

public class BitHeuristic {

	/**
	 * Active formula code, one of the constants below; setMode for GREED can replace it with QUEEN
	 * or ROOK.
	 */
	int mode;
	/**
	 * Selects which optional terms a formula includes; its meaning differs per method, e.g. in
	 * heuristic 0 and 1 enable the promotion terms and 0 and 2 enable the king terms.
	 */
	int variation;
	public static final int MATE = 0;
	public static final int GREED = 1;
	public static final int QUEEN = 2;
	public static final int ROOK = 3;
	public static final int MATE_MANHATTAN = 4;
	public static final int MATE_SQUARES = 5;
	public static final int MATE_GHOST = 6;
	public static final int MATE_BASELINE = 7;
	public static final int MATE_SQUARE_COVERING = 8;
	public static final int GREED_END = 9;
	public static final int GREED_LEARN = 10;
	/**
	 * Seven weights read by greedLearn at indices 0 to 6; they must be set before GREED_LEARN is
	 * evaluated.
	 */
	double[] pieces;
	/**
	 * True for the greedy modes and false for the mate modes, as set by setMode.
	 */
	boolean shouldFinish;
	/**
	 * -900 for the greedy modes, -1 for the mate modes, -95 in the queen ending and -105 in the
	 * rook ending; the first constructor leaves it at 0.
	 */
	int treshold;
	/**
	 * Square indices (rank times 8 plus file) filled by preparePinned; an empty list makes
	 * kingDistance return 10.
	 */
	ArrayList<Integer> pinned = new ArrayList<Integer>();
	/**
	 * In the queen ending these hold the queen's target square and a pattern of target squares for
	 * the own king; in the rook ending queenSquare holds the enemy king and kingSquares one square
	 * two ranks from it.
	 */
	long queenSquare, kingSquares;

	/**
	 * Stores mode without calling setMode, so pinned stays empty and no endgame targets or
	 * thresholds are prepared.
	 */
	public BitHeuristic(int mode, int variation) {
		this.mode = mode;
		this.variation = variation;
	}

	public BitHeuristic(int mode, Bitboard bb) {
		setMode(mode, bb);
		this.variation = 0;
	}

	/**
	 * Re-runs setMode with the current mode; once GREED has switched to QUEEN or ROOK, those codes
	 * trigger no preparation, so the switch persists.
	 */
	public void update(Bitboard bb) {
		setMode(mode, bb);
	}

	public void setMode(int mode, Bitboard bb) {
		this.mode = mode;
		if ((mode == GREED_LEARN) | (mode == GREED_END)) {
			treshold = -900;
			shouldFinish = true;
		}
		// GREED also probes for a queen or a rook ending, and each probe may switch mode and
		// overwrite queenSquare and kingSquares.
		if (mode == GREED) {
			treshold = -900;
			shouldFinish = true;
			prepareQueenEnding(bb);
			prepareRookEnding(bb);
		}
		// Every mate variant records pinned squares computed from the pieces of the side not to
		// move.
		if (mode == MATE || mode == MATE_MANHATTAN || mode == MATE_GHOST || mode == MATE_SQUARES || mode == MATE_BASELINE || mode == MATE_SQUARE_COVERING) {
			treshold = -1;
			shouldFinish = false;
			preparePinned(bb);
		}
	}

	/**
	 * QUEEN, ROOK and MATE_BASELINE ignore side and read bb.side or nothing. In GREED, onlyPawns
	 * picks endHeuristic, truncated before movesLeft is added, or heuristic, whose sum with
	 * movesLeft is scaled by 10 before truncation. Unknown codes give all zeros.
	 */
	public int[] evaluate(Bitboard bb, int side, Notebook notebook) {
		return mode == GREED ? ( ( onlyPawns(bb) ) ? new int[] { -((int) endHeuristic(bb, side)) + bb.movesLeft, 0, 0 } : new int[] { -((int) ((heuristic(bb, side, notebook) + bb.movesLeft) * 10)), 0, 0 } )
				: mode == GREED_END ? new int[] { -((int) endHeuristic(bb, side)) + bb.movesLeft, 0, 0 }
				: mode == MATE ? new int[] { heuristicCovering2(bb, side), 0, 0 }
				: mode == QUEEN ? queenHeuristic(bb)
				: mode == ROOK ? rookHeuristic(bb)
				: mode == MATE_BASELINE ? baseline(bb)
				: mode == MATE_MANHATTAN ? manhattan(bb, side)
				: mode == MATE_SQUARES ? square(bb, side)
				: mode == MATE_GHOST ? ghost(bb, side)
				: mode == MATE_SQUARE_COVERING ? squareCovering(bb, side)
				: mode == GREED_LEARN ? greedLearn(bb, side)
				: new int[] { 0, 0, 0 };
	}

	/**
	 * The masks drop only pawns, so the king is counted: the result is true when either side has
	 * at most its king and one other non-pawn piece.
	 */
	public boolean onlyPawns(Bitboard bb) {
		return bb.popCount(bb.color[0] & ~bb.pieces[0][1]) <= 2 || bb.popCount(bb.color[1] & ~bb.pieces[1][1]) <= 2;
	}

	/**
	 * Example: 3 up in material with no other terms gives 3 * 13 = 39; an enemy king two steps
	 * from the border with landing squares adds 30 - 10 = 20, and one undefended piece within its
	 * reach subtracts 20, giving 39.
	 */
	public double endHeuristic(Bitboard bb, int color) {
		int sideB = (color + 1) % 2;
		double value = 0;
		double coloredValue = 0;
		long covered = bb.allCovered(color);
		long kingTargets = bb.kingReaches(sideB, covered);
		long kingLands = bb.kingLands(sideB, covered, bb.movesTotal + 1);
		// When the opponent's king has no landing squares and the opponent has no moves, the
		// result is 0 regardless of material.
		if (bb.popCount(kingLands) == 0 && bb.getMoves(sideB).size() == 0) {
			value = 0;
		} else {
			value += bb.material(color);
			value -= bb.material(sideB);
			// The promotion terms are built from white's view and flipped for black below; a side
			// with no promotion squares loses 6.
			if (variation == 0 || variation == 1) {
				int pawnsWhite = bb.promotionSquares(0);
				int pawnsBlack = bb.promotionSquares(1);
				if (pawnsWhite == 0)
					coloredValue -= 6;
				if (pawnsBlack == 0)
					coloredValue += 6;
			}
			if (color == 1)
				coloredValue *= -1;
			value += coloredValue;
			// Each own piece on an enemy bishop line costs 0.1 here, which is 1.3 after the
			// scaling by 13.
			value -= bb.popCount(bb.bishopReaches(sideB) & bb.color[color]) * 0.1;
			value *= 13;
			if (bb.popCount(bb.color[color]) == 1) {
				value += bb.kingAtBorder(bb.pieces[color][6]);
			} else {
				long target = bb.pieces[sideB][6];
				long around = bb.nortOne(target) | target | bb.soutOne(target) | bb.eastOne(target) | bb.westOne(target) | bb.noWeOne(target) | bb.noEaOne(target) | bb.soWeOne(target)
						| bb.soEaOne(target);
				long coveredAround = covered & around;
				int distToBorder = bb.kingToBorder(sideB, kingLands);
				// XOR with all ones is a complement, so this keeps own pieces that are not in
				// covered.
				long undefended = bb.color[color] & (0xFFFFFFFFFFFFFFFFL ^ covered);
				long undefendedReach = undefended & kingTargets;
				// The border bonus applies only while the enemy king has landing squares and drops
				// by 5 per step of distance.
				if (bb.popCount(kingLands) > 0)
					value += 30 - distToBorder * 5;
				value -= (bb.popCount(undefendedReach) * 20);

			}
		}
		return value;
	}

	/**
	 * Linear material score from white's view, flipped for black, plus uniform noise in [-0.1,
	 * 0.1). Example: one pawn up with pawn weight 1 and every other term 0 gives about 1.0, times
	 * 100 is 100, returned as -100 give or take 10.
	 */
	public int[] greedLearn(Bitboard bb, int side) {
		// pieces array: pawn, knight, bishop, rook, queen, promotion squares, can promote
		int pawns = bb.popCount(bb.pieces[0][1]) - bb.popCount(bb.pieces[1][1]);
		int knights = bb.popCount(bb.pieces[0][2]) - bb.popCount(bb.pieces[1][2]);
		int bishops = bb.popCount(bb.pieces[0][3]) - bb.popCount(bb.pieces[1][3]);
		int rooks = bb.popCount(bb.pieces[0][4]) - bb.popCount(bb.pieces[1][4]);
		int queens = bb.popCount(bb.pieces[0][5]) - bb.popCount(bb.pieces[1][5]);
		int pawnsWhite = bb.promotionSquares(0);
		int pawnsBlack = bb.promotionSquares(1);
		int canPromote = 0;
		double score = 0;
		score += pawns * pieces[0];
		score += knights * pieces[1];
		score += bishops * pieces[2];
		score += rooks * pieces[3];
		score += queens * pieces[4];
		score += (pawnsWhite - pawnsBlack) * pieces[5];
		// canPromote ends at -1, 0 or +1: white having no promotion squares counts against white,
		// black having none counts for white.
		if (pawnsWhite == 0) {
			canPromote--;
		}
		if (pawnsBlack == 0) {
			canPromote++;
		}
		score += canPromote * pieces[6];
		score += (Math.random() * 0.2) - 0.1;
		if (side == 1)
			score *= -1;
		return new int[] { -((int) (score * 100)), 0, 0 };
	}

	/**
	 * Material is taken relative to color, while coloredValue collects white-relative terms and is
	 * negated for black before it is added.
	 */
	public double heuristic(Bitboard bb, int color, Notebook notebook) {
		double value = 0;
		int colorB = (color + 1) % 2;
		value += bb.material(color);
		value -= bb.material(colorB);
		value *= 1.2;
		value -= bb.popCount(bb.bishopReaches(colorB) & bb.color[color]) * 0.2;
		int pawnsWhite = bb.promotionSquares(0);
		int pawnsBlack = bb.promotionSquares(1);

		int pawnsPathLenW = bb.pawnPathsLengthWhite(bb.movesTotal + 1);
		int pawnsPathLenB = bb.pawnPathsLengthBlack(bb.movesTotal + 1);
		// Each counts 1 when white's king is on bits 8 to 15 or black's king is on bits 48 to 55.
		int kingRankWhite = bb.popCount(bb.pieces[0][6] & 0x000000000000FF00L);
		int kingRankBlack = bb.popCount(bb.pieces[1][6] & 0x00FF000000000000L);
		int kingSpaceWhite = bb.popCount(bb.kingAttacks(bb.pieces[0][6]) & bb.empty);
		int kingSpaceBlack = bb.popCount(bb.kingAttacks(bb.pieces[1][6]) & bb.empty);
		int mate = 0;

		// A check of ±2 adds ±1000 and a check of ±1 adds ±1 from white's view, so a mate
		// outweighs every other term.
		if (bb.check == 2)
			mate = 1000;
		if (bb.check == -2)
			mate = -1000;
		if (bb.check == 1)
			mate = 1;
		if (bb.check == -1)
			mate = -1;
		double coloredValue = 0;
		if (variation == 0 || variation == 1) {
			// The promotion-square difference enters only once movesTotal reaches 7; shorter white
			// pawn paths raise the value below.
			if (bb.movesTotal >= 7) {
				coloredValue = (pawnsWhite - pawnsBlack) * .4;
			}
			coloredValue += (pawnsPathLenB - pawnsPathLenW) * .4;
			if (pawnsWhite == 0)
				coloredValue -= 6;
			if (pawnsBlack == 0)
				coloredValue += 6;
		}
		if (variation == 0 || variation == 2) {
			coloredValue += (kingRankWhite - kingRankBlack) * .8;
			coloredValue += (kingSpaceWhite - kingSpaceBlack) * .25;
			// The bishopDefence results are already relative to color, so they go into value
			// rather than coloredValue.
			if (bb.bishopDefence(color))
				value += 1.5;
			if (bb.bishopDefence(colorB))
				value -= 1.5;
		}
		coloredValue += mate;
		// Example: 10 games and a stored evaluation of 0.5 add up to 0.5 * 2 * 20 = 20, scaled by
		// a random factor in [0, 1).
		if (notebook != null) {
			int games = notebook.getBitGameNumber(bb.getHash() + "");
			coloredValue += notebook.getBitEvaluation(bb.getHash() + "") * (games / 5.) * 20 * Math.random();
		}
		if (color == 1)
			coloredValue *= -1;
		value += coloredValue;
		// White gains 3 when black has no pieces on bits 0 to 15 and 2 when it has none on bits 16
		// to 31; black mirrors this on bits 48 to 63 and 32 to 47.
		if (color == 0) {
			if ((bb.color[1] & 0x000000000000FFFFL) == 0)
				value += 3;
			if ((bb.color[1] & 0x00000000FFFF0000L) == 0)
				value += 2;
		}
		if (color == 1) {
			if ((bb.color[0] & 0xFFFF000000000000L) == 0)
				value += 3;
			if ((bb.color[0] & 0x0000FFFF00000000L) == 0)
				value += 2;
		}
		return value;
	}

	public boolean isMate(Bitboard bb) {
		return bb.check == 2 || bb.check == -2;
	}

	/**
	 * Rooks, bishops and knights count 1 each, and queens count 2.
	 */
	public int pieceCount(Bitboard bb, int side) {
		int count = bb.popCount(bb.pieces[side][4] | bb.pieces[side][3] | bb.pieces[side][2]);
		count += bb.popCount(bb.pieces[side][5]) * 2;
		return count;
	}

	public int pawnDistance(Bitboard bb, int side) {
		int pawnDistance = bb.pawnPathsLengthWhite(bb.movesLeft);
		if (side == 1)
			pawnDistance = bb.pawnPathsLengthBlack(bb.movesLeft);
		return pawnDistance;
	}

	/**
	 * Manhattan distance from side's own king to the nearest pinned square, capped at 10.
	 */
	public int kingDistance(Bitboard bb, int side) {
		int king = bb.bitScanForward(bb.pieces[side][6]);
		int king_distance = 10;
		for (Integer s : pinned) {
			int x_p = s / 8;
			int y_p = s % 8;
			int king_x = king / 8;
			int king_y = king % 8;
			king_distance = Math.min(Math.abs(x_p - king_x) + Math.abs(y_p - king_y), king_distance);
		}
		return king_distance;
	}

	/**
	 * Sums coveredNum over the enemy king's square and its eight neighbours, so a square attacked
	 * twice counts twice.
	 */
	public int coveredDuplicate(Bitboard bb, int side) {
		int sideB = (side + 1) % 2;
		long target = bb.pieces[sideB][6];
		long[] squares = new long[] { target, bb.nortOne(target),
				bb.soutOne(target), bb.eastOne(target), bb.westOne(target), bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target) };
		int covered = 0;
		for (long square : squares) {
			covered += bb.coveredNum(square, side);
		}
		return covered;
	}

	/**
	 * Counts the squares among those nine that isCovered reports, from 0 to 9.
	 */
	public int coveredSingle(Bitboard bb, int side) {
		int sideB = (side + 1) % 2;
		long target = bb.pieces[sideB][6];
		long[] squares = new long[] { target, bb.nortOne(target),
				bb.soutOne(target), bb.eastOne(target), bb.westOne(target), bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target) };
		int covered = 0;
		for (long square : squares) {
			if (bb.isCovered(square, side))
				covered++;
		}
		return covered;
	}

	/**
	 * Counts side's rooks on the enemy king's rank and file fills, its bishops on the diagonal
	 * fills and its queens on either.
	 */
	public int rayCount(Bitboard bb, int side) {
		long king = bb.pieces[ (side + 1) % 2][6];
		long rook = bb.soutFill(king) | bb.nortFill(king) | bb.westFill(king) | bb.eastFill(king);
		long bishop = bb.soEaFill(king) | bb.noEaFill(king) | bb.soWeFill(king) | bb.noWeFill(king);
		int count = bb.popCount(bb.pieces[side][4] & rook);
		count += bb.popCount(bb.pieces[side][3] & bishop);
		count += bb.popCount((rook | bishop) & bb.pieces[side][5]);
		return count;
	}

	public int squareDistance(Bitboard bb, int side) {
		int sideB = (side + 1) % 2;
		long target = bb.pieces[sideB][6];
		long[] squares = new long[] { target, bb.nortOne(target),
				bb.soutOne(target), bb.eastOne(target), bb.westOne(target), bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target) };
		int distance = 0;
		for (long square : squares) {
			distance += bb.getSquareDistance(side, square);
		}
		return distance;
	}

	/**
	 * Passes the whole nine-square neighbourhood of the enemy king as one mask.
	 */
	public int ghostDistance(Bitboard bb, int side) {
		int sideB = (side + 1) % 2;
		long target = bb.pieces[sideB][6];
		long around = bb.nortOne(target) | target | bb.soutOne(target) | bb.eastOne(target) | bb.westOne(target) | bb.noWeOne(target) | bb.noEaOne(target) | bb.soWeOne(target)
				| bb.soEaOne(target);
		return bb.getGhostDistance(side, around);
	}

	/**
	 * Sums, over every piece of side including its king, the Manhattan distance to the enemy king;
	 * x &= x - 1 clears the lowest set bit each round.
	 */
	public int manhattanDistance(Bitboard bb, int side) {
		int king = bb.bitScanForward(bb.pieces[(side + 1) % 2][6]);
		int king_x = king / 8;
		int king_y = king % 8;
		int distance = 0;
		for (long x = bb.color[side]; x != 0; x &= x - 1) {
			int idx = bb.bitScanForward(x);
			int x_p = idx / 8;
			int y_p = idx % 8;
			distance += Math.abs(x_p - king_x) + Math.abs(y_p - king_y);
		}
		return distance;
	}

	/**
	 * Mate gives -1. Before move 14, variation 0 uses all terms, 2 drops kingDistance, 3 keeps
	 * only coverage and the tempo term, and others except 1 give 0. Variation 1, or move 14
	 * onward, drops the tempo term. Example for variation 0: movesTotal 10, movesLeft 5,
	 * coveredDuplicate 12, kingDistance 10, pawnDistance 0 and pieceCount 2 give (140 - 24 + 10 +
	 * 0 - 8 - 7) * 10 = 1110.
	 */
	public int heuristicCovering2(Bitboard bb, int side) {
		return isMate(bb) ? -1
				: variation == 0 && bb.movesTotal < 14 ? (int) ((140 - coveredDuplicate(bb, side) * 2 + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - (((double) bb.movesLeft)
				/ bb.movesTotal * 14)) * 10)
				: variation != 1 && bb.movesTotal < 14 ? (variation == 2 ? (int) ((140 - coveredDuplicate(bb, side) * 2 + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - (((double) bb.movesLeft)
						/ bb.movesTotal * 14)) * 10)
						: (variation == 3 ? (int) ((140 - coveredDuplicate(bb, side) * 2 - (((double) bb.movesLeft) / bb.movesTotal * 14)) * 10)
								: 0))
						: (140 - coveredDuplicate(bb, side) * 2 + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4) * 10;
	}

	/**
	 * Computes the covering score inline: base 70, only queens weighed 4 each, and a tempo term of
	 * movesLeft / movesTotal * 8.
	 */
	public int heuristicCovering(Bitboard bb, int side) {
		int result;
		if (bb.check == 2 || bb.check == -2)
			return -1;
		else {
			int sideB = (side + 1) % 2;
			int king = bb.bitScanForward(bb.pieces[side][6]);
			int queens = bb.popCount(bb.pieces[side][5]);
			int pawnDistance = bb.pawnPathsLengthWhite(bb.movesLeft);
			if (side == 1)
				pawnDistance = bb.pawnPathsLengthBlack(bb.movesLeft);
			int king_distance = 10;
			for (Integer s : pinned) {
				int x_p = s / 8;
				int y_p = s % 8;
				int king_x = king / 8;
				int king_y = king % 8;
				king_distance = Math.min(Math.abs(x_p - king_x) + Math.abs(y_p - king_y), king_distance);
			}
			long target = bb.pieces[sideB][6];
			long[] squares = new long[] { target, bb.nortOne(target),
					bb.soutOne(target), bb.eastOne(target), bb.westOne(target), bb.noWeOne(target), bb.noEaOne(target), bb.soWeOne(target), bb.soEaOne(target) };
			double covered = 0;
			for (long square : squares) {
				covered += bb.coveredNum(square, side);
			}
			result = (int) ((70 - 2. * covered + king_distance + pawnDistance - queens * 4 - bb.movesLeft * (1. / bb.movesTotal) * 8) * 10);
		}
		return result;
	}

	/**
	 * Variation 0 subtracts movesLeft * 16 / movesTotal as a double before truncation; other
	 * variations use integer arithmetic with no tempo term.
	 */
	public int[] manhattan(Bitboard bb, int side) {
		int[] result;
		if (bb.check == 2 || bb.check == -2)
			result = new int[] { -1, 0, 0 };
		else {
			int distance = this.manhattanDistance(bb, side);
			result =
					variation == 0 ? new int[] { (int) ((20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) - ((double) bb.movesLeft * 16) / bb.movesTotal) * 10), 0, 0 }
							: new int[] { (20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0 };
		}
		return result;
	}

	/**
	 * Same formula as manhattan, with the ghost distance and a tempo weight of 5.
	 */
	public int[] ghost(Bitboard bb, int side) {
		int[] result;
		if (bb.check == 2 || bb.check == -2)
			result = new int[] { -1, 0, 0 };
		else {
			int distance = this.ghostDistance(bb, side);
			result =
					variation == 0 ? new int[] { (int) ((20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) - ((double) bb.movesLeft * 5) / bb.movesTotal) * 10), 0, 0 }
							: new int[] { (20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0 };
		}
		return result;
	}

	/**
	 * pieceCount weighs 4 only in variation 0, with tempo weight 10; other variations weigh it 1
	 * and drop the tempo term.
	 */
	public int[] square(Bitboard bb, int side) {
		int[] result;
		if (bb.check == 2 || bb.check == -2)
			result = new int[] { -1, 0, 0 };
		else {
			int distance = this.squareDistance(bb, side);
			result = variation == 0 ? new int[] { (int) ((20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - ((double) bb.movesLeft * 10) / bb.movesTotal) * 10), 0, 0 }
					: new int[] { (20 + (distance * 2) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side)) * 10, 0, 0 };
		}
		return result;
	}

	/**
	 * Ignores variation and adds coveredDuplicate at weight 1 to a base of 150.
	 */
	public int[] squareCovering(Bitboard bb, int side) {
		int[] result;
		if (bb.check == 2 || bb.check == -2)
			result = new int[] { -1, 0, 0 };
		else {
			int distance = this.squareDistance(bb, side);
			result = new int[] { (int) ((distance + 150 - coveredDuplicate(bb, side) + kingDistance(bb, side) + pawnDistance(bb, side) - pieceCount(bb, side) * 4 - ((double) bb.movesLeft * 16) / bb.movesTotal)
					* 10), 0, 0 };
		}
		return result;
	}

	public int[] baseline(Bitboard bb) {
		return bb.check == 2 || bb.check == -2 ? new int[] { -1, 0, 0 } : new int[] { bb.movesLeft, 0, 0 };
	}

	// Queen

	public void prepareQueenEnding(Bitboard bb) {
		// Applies only when exactly three pieces remain and the side to move has a queen.
		boolean queen = bb.pieces[bb.side][5] != 0;
		if (bb.popCount(bb.full) == 3 && queen) {
			mode = QUEEN;
			treshold = -95;
			int king = bb.bitScanForward(bb.pieces[(bb.side + 1) % 2][6]);
			int king_x = king / 8;
			int king_y = king % 8;
			int dir_x;
			if (king_x <= 3)
				dir_x = 1;
			else
				dir_x = -1;
			int dir_y;
			if (king_y <= 3)
				dir_y = 1;
			else
				dir_y = -1;
			// On an edge the target moves only away from that edge. Example: a king at index 2 (x
			// 0, y 2) clears dir_y, giving queenIndex 1 * 8 + 2 = 10.
			if (king_x == 0 || king_x == 7)
				dir_y = 0;
			if (king_y == 0 || king_y == 7)
				dir_x = 0;
			int queenIndex = (king_x + dir_x) * 8 + ((king_y + dir_y) % 8);
			queenSquare = 1l << queenIndex;
			kingSquares = 460039;
			// The fixed pattern is moved by genShift so that it sits relative to queenIndex - 9.
			kingSquares = bb.genShift(kingSquares, queenIndex - 9);
		}
	}

	public void prepareRookEnding(Bitboard bb) {
		int sideB = (bb.side + 1) % 2;
		boolean hasRook = (bb.pieces[bb.side][4] != 0);
		// Needs the king plus at least two other non-pawn pieces, against a lone piece with a rook
		// present.
		int pieces = bb.popCount(bb.color[bb.side]) - bb.popCount(bb.pieces[bb.side][1]);
		int piecesB = bb.popCount(bb.color[sideB]);
		if (pieces > 2 && piecesB == 1 && hasRook) {
			mode = ROOK;
			treshold = -105;
			long king = bb.pieces[(bb.side + 1) % 2][6];
			int king_idx = bb.bitScanForward(king);
			int dir_x;
			// A shift by 16 moves the enemy king's bit two ranks toward the middle, and that
			// square becomes the own king's target.
			if (king_idx / 8 <= 3)
				dir_x = 1;
			else
				dir_x = -1;
			queenSquare = king;
			if (dir_x == 1)
				kingSquares = king << 16;
			if (dir_x == -1)
				kingSquares = king >> 16;
		}
	}

	/**
	 * Rewards the lowest-indexed rook of the side to move: 10 if no other own piece is in the
	 * mask, 30 on the enemy king's rank and 20 if defended. It adds (9 - d) * 5 for the own king's
	 * rounded-up Euclidean distance d to the target, then negates the total.
	 */
	public int[] rookHeuristic(Bitboard bb) {
		int score = 0;
		int rook_idx = bb.bitScanForward(bb.pieces[bb.side][4]);
		int rook_x = rook_idx / 8;
		int kingB_x = bb.bitScanForward(bb.pieces[(bb.side + 1) % 2][6]) / 8;

		long rook = 1L << rook_idx;
		int king = bb.bitScanForward(bb.pieces[bb.side][6]);
		int king_square = bb.bitScanForward(kingSquares);
		long white = bb.color[bb.side] & (0xFFFFFFFFFFFFFFFFL ^ rook);
		long fill = 0xFFFFFFFFFFFFFFFFL;
		// For rook_x of 4 or more the mask covers ranks rook_x - 1 to 7; below 4 it covers ranks 0
		// to rook_x + 1, e.g. rook_x 2 shifts right by 32, leaving ranks 0 to 3.
		long mask = fill << ((rook_x - 1) * 8);
		if (rook_x < 4)
			mask = fill >>> ((6 - rook_x) * 8);
		if ((mask & white) == 0)
			score += 10;
		if (rook_x == kingB_x)
			score += 30;
		if (bb.isCovered(rook, bb.side))
			score += 20;
		int dx = (king / 8) - (king_square / 8);
		int dy = (king % 8) - (king_square % 8);
		// Example: dx 3 and dy 4 give 5, adding 20.
		int min = (int) Math.ceil(Math.sqrt((dx * dx) + (dy * dy)));
		score += (9 - min) * 5;
		return new int[] { -score, 0, 0 };
	}

	public int[] queenHeuristic(Bitboard bb) {
		int score = 0;
		long king = bb.pieces[bb.side][6];
		int steps = 0;

		// Grows the king's bitboard one king step per round, so steps becomes the king-move
		// distance to kingSquares; the loop ends only on overlap, so kingSquares must be
		// non-empty.
		while ((kingSquares & king) == 0) {
			king |= (bb.nortOne(king) | bb.soutOne(king) | bb.eastOne(king) | bb.westOne(king) | bb.noWeOne(king) | bb.noEaOne(king) | bb.soWeOne(king) | bb.soEaOne(king));
			steps++;
		}
		// Example: queen on its target and king two steps away give 50 + 35, returned as -85.
		if ((queenSquare & bb.pieces[bb.side][5]) != 0)
			score += 50;
		score += (9 - steps) * 5;
		return new int[] { -score, 0, 0 };
	}

	// Pins

	public void preparePinned(Bitboard bb) {
		// Uses the side not to move: its straight sliders and its diagonal sliders, queens
		// included in both, with its king removed from the second mask and added to the third.
		int side = (bb.side + 1) % 2;
		long king = bb.pieces[side][6];
		long rook = bb.rookPinned(bb.pieces[side][4] | bb.pieces[side][5], 0xFFFFFFFFFFFFFFFFL ^ king, bb.empty | king);
		long bishop = bb.bishopPinned(bb.pieces[side][3] | bb.pieces[side][5], 0xFFFFFFFFFFFFFFFFL ^ king, bb.empty | king);
		long x = rook | bishop;
		// A fresh list replaces the old one, so pins from an earlier board do not remain.
		pinned = new ArrayList<Integer>();
		for (; x != 0; x &= x - 1) {
			int idx = bb.bitScanForward(x);
			pinned.add(idx);
		}
	}

}
