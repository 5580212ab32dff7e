package si.tortaza.vito.rules;

import java.util.ArrayList;

/**
 *
 * The rules of chess are all here. All possible moves are calculated from a
 * given chessboard state (current position).
 *
 *
 */
public class Rules {

	/**
	 * Returns all legal moves in a given position.
	 *
	 * @param state Current state (position) from which the moves are
	 *            calculated
	 * @return Legal moves
	 */
	public static ArrayList<Move> getPossibleMoves(final Chessboard state) {
		return getPossibleMoves(state, true);
	}

	/**
	 * You can choose to return all moves or only legal moves.
	 *
	 * @param state Current state (position) from which the moves are
	 *            calculated
	 * @param onlyLegal Indicates whether to calculate all moves or only legal
	 *            ones
	 * @return All/legal moves
	 */
	public static ArrayList<Move> getPossibleMoves(final Chessboard state,
			final boolean onlyLegal) {
		int i;
		int j;
		int k;
		final ArrayList<Move> moves = new ArrayList<Move>();
		int[][] board = state.getBoard();

		// Calculates all possible moves
		// For every square
		for (i = 0; i < 8; i += 1) {
			for (j = 0; j < 8; j += 1) {
				// For every type of piece
				if (state.getColor() == Chessboard.WHITE) {
					switch (board[i][j]) {
						case Chessboard.PAWN:
							// If it's a pawn
							moves.addAll(getPawnMoves(board, i, j, Chessboard.WHITE, state));
							break;
						case Chessboard.BISHOP:
							// If it's a bishop
							moves.addAll(getBishopMoves(board, i, j, Chessboard.WHITE, state));
							break;
						case Chessboard.KNIGHT:
							// If it's a knight
							moves.addAll(getKnightMoves(board, i, j, Chessboard.WHITE, state));
							break;
						case Chessboard.ROOK:
							// If it's a rook
							moves.addAll(getRookMoves(board, i, j, Chessboard.WHITE, state));
							break;
						case Chessboard.QUEEN:
							// If it's a queen
							moves.addAll(getQueenMoves(board, i, j, Chessboard.WHITE, state));
							break;
						case Chessboard.KING:
							// If it's a king
							moves.addAll(getKingMoves(board, i, j, Chessboard.WHITE, state));
							break;
						default:
							break;
					}
				} else {
					switch (board[i][j]) {
						case Chessboard.PAWN_B:
							// If it's a pawn
							moves.addAll(getPawnMoves(board, i, j, Chessboard.BLACK, state));
							break;
						case Chessboard.BISHOP_B:
							// If it's a bishop
							moves.addAll(getBishopMoves(board, i, j, Chessboard.BLACK, state));
							break;
						case Chessboard.KNIGHT_B:
							// If it's a knight
							moves.addAll(getKnightMoves(board, i, j, Chessboard.BLACK, state));
							break;
						case Chessboard.ROOK_B:
							// If it's a rook
							moves.addAll(getRookMoves(board, i, j, Chessboard.BLACK, state));
							break;
						case Chessboard.QUEEN_B:
							// If it's a queen
							moves.addAll(getQueenMoves(board, i, j, Chessboard.BLACK, state));
							break;
						case Chessboard.KING_B:
							// If it's a king
							moves.addAll(getKingMoves(board, i, j, Chessboard.BLACK, state));
							break;
						default:
							break;
					}
				}
			}
		}
		// With onlyLegal false the raw moves are returned, including ones that leave the mover's
		// own king attacked.
		if (onlyLegal) {
			// Checking which ones are legal
			for (k = 0; k < moves.size(); k += 1) {
				boolean removed = false;
				final Move move = moves.get(k);
				// The target square is read before makeMove because it holds the captured piece (0
				// if none), and reverseMove needs that piece to restore the square.
				final int piece = state.getBoard()[move.to_x][move.to_y];
				// makeMove changes state in place. Every pass through this loop reaches
				// reverseMove below, so state is back to its starting position when the method
				// returns.
				state.makeMove(move, false);
				// The board is re-read so the scan below sees the position after the tried move.
				board = state.getBoard();
				for (i = 0; i < 8; i += 1) {
					for (j = 0; j < 8; j += 1) {
						// Once a move has been removed, the rest of the scan is skipped so the
						// same index is never removed twice.
						if (!removed) {
							// If it's a king
							if (board[i][j] * state.getColor() == Chessboard.KING) {
								if (isCovered(board, i, j, -state.getColor())) {
									// Illegal -> cannot make a move to a
									// covered square
									moves.remove(k);
									removed = true;
									// To count every move
									k -= 1;
								}
							}
							// Enemy king = opponent king
							if ((board[i][j] * state.getColor() == -Chessboard.KING)
									&& (isCovered(board, i, j, state.getColor()))) {
								// Attacked opponent king: illegal while moves
								// are left, otherwise marked as check or
								// checkmate
								if (state.getMovesLeft() != 0) {
									moves.remove(k);
									removed = true;
									k -= 1;
								} else {
									move.checkmate = Chessboard.CHECK;
									// Colors are switched so the recursive call lists the other
									// side's legal replies with the tried move still on the board.
									// They are switched back before reverseMove.
									state.switchColors();
									if (getPossibleMoves(state).size() == 0) {
										move.checkmate = Chessboard.CHECKMATE;
									}
									state.switchColors();
								}
							}
						}
					}
				}
				state.reverseMove(move, piece, false);
			}
		}
		return moves;
	}

	/**
	 * When given a rook's position in game, it returns all the rooks possible
	 * moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return Rook's moves
	 */
	public static ArrayList<Move> getRookMoves(final int[][] board, final int i,
			final int j, final int color, final Chessboard state) {
		final ArrayList<Move> moves = new ArrayList<Move>();
		final int[][] directions = new int[][] {new int[] {1, 0},
				new int[] {0, 1}, new int[] {-1, 0}, new int[] {0, -1}};
		// Checking directions in which the rook can move
		for (final int[] direction : directions) {
			int x = i;
			int y = j;
			while (true) {
				x += direction[0];
				y += direction[1];
				// If out of board
				if ((x < 0) || (y < 0) || (x > 7) || (y > 7)) {
					break;
				}
				// An own piece blocks the ray. An enemy piece is captured and ends the ray, and an
				// empty square lets it continue.
				if (board[x][y] * color > 0) {
					break;
				}
				if (board[x][y] == 0) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
				} else if (board[x][y] * color < 0) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
					break;
				}
			}
		}
		return moves;
	}

	/**
	 * When given a bishop's position in game, it returns all the bishops
	 * possible moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return Bishop's moves
	 */
	public static ArrayList<Move> getBishopMoves(final int[][] board,
			final int i, final int j, final int color, final Chessboard state) {
		final ArrayList<Move> moves = new ArrayList<Move>();
		final int[][] directions = new int[][] {new int[] {1, 1},
				new int[] {-1, 1}, new int[] {-1, -1}, new int[] {1, -1}};
		// Checking directions in which the bishop can move
		for (final int[] direction : directions) {
			int x = i;
			int y = j;
			while (true) {
				x += direction[0];
				y += direction[1];
				// If out of board
				if ((x < 0) || (y < 0) || (x > 7) || (y > 7)) {
					break;
				}
				// Same ray rule as for the rook.
				if (board[x][y] * color > 0) {
					break;
				}
				if (board[x][y] == 0) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
				} else if (board[x][y] * color < 0) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
					break;

				}
			}
		}
		return moves;
	}

	/**
	 * When given a queen's position in game, it returns all the queen's possible
	 * moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return Queen's moves
	 */
	public static ArrayList<Move> getQueenMoves(final int[][] board,
			final int i, final int j, final int color, final Chessboard state) {
		// Combining rook and bishops moves
		final ArrayList<Move> moves = getRookMoves(board, i, j, color, state);
		// The rook and bishop direction sets do not overlap, so the combined list has no
		// duplicates.
		moves.addAll(getBishopMoves(board, i, j, color, state));
		return moves;
	}

	/**
	 * When given a kings's position in game, it returns all the kings's possible
	 * moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return King's moves
	 */
	public static ArrayList<Move> getKingMoves(final int[][] board, final int i,
			final int j, final int color, final Chessboard state) {
		final ArrayList<Move> moves = new ArrayList<Move>();
		final int[][] directions = new int[][] {new int[] {1, 1},
				new int[] {-1, 1}, new int[] {-1, -1}, new int[] {1, -1},
				new int[] {1, 0}, new int[] {0, 1}, new int[] {-1, 0},
				new int[] {0, -1}};
		int x;
		int y;
		// Checking directions in which the king can move
		for (final int[] direction : directions) {
			x = i + direction[0];
			y = j + direction[1];
			// If out of board
			if ((x < 0) || (y < 0) || (x >= 8) || (y >= 8)) {
				continue;
			} else {
				// If empty square or opponents piece
				if ((board[x][y] == 0) || (board[x][y] * color < 0)) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
				}
			}
		}

		// Castling
		if ((i == 0) && (j == 4)) {
			// The long castle moves the king two columns toward 0.
			if ((!state.e1) && (!state.a1) && (board[0][1] == 0)
					&& (board[0][2] == 0) && (board[0][3] == 0)
					&& (board[0][0] * color == Chessboard.ROOK) && (!isCovered(board, 0, 4, color * -1))
					&& (!isCovered(board, 0, 3, color * -1))) {
				// Castling long
				moves.add(new Move(i, j, i, j - 2, 0, 0, Chessboard.CASTLE_LONG, state));
			}
			if ((!state.e1) && (!state.h1) && (board[0][5] == 0)
					&& (board[0][6] == 0) && (board[0][7] * color == Chessboard.ROOK)
					&& (!isCovered(board, 0, 4, color * -1))
					&& (!isCovered(board, 0, 5, color * -1))) {
				// Castling short
				moves.add(new Move(i, j, i, j + 2, 0, 0, Chessboard.CASTLE_SHORT, state));
			}
		}
		if ((i == 7) && (j == 4)) {
			if ((!state.e8) && (!state.a8) && (board[7][1] == 0)
					&& (board[7][2] == 0) && (board[7][3] == 0)
					&& (board[7][0] * color == Chessboard.ROOK) && (!isCovered(board, 7, 4, color * -1))
					&& (!isCovered(board, 7, 3, color * -1))) {
				moves.add(new Move(i, j, i, j - 2, 0, 0, Chessboard.CASTLE_LONG, state));
			}
			if ((!state.e8) && (!state.h8) && (board[7][5] == 0)
					&& (board[7][6] == 0) && (board[7][7] * color == Chessboard.ROOK)
					&& (!isCovered(board, 7, 4, color * -1))
					&& (!isCovered(board, 7, 5, color * -1))) {
				moves.add(new Move(i, j, i, j + 2, 0, 0, Chessboard.CASTLE_SHORT, state));
			}
		}

		return moves;
	}

	/**
	 * When given a knight's position in game, it returns all the knight's
	 * possible moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return Knight's moves
	 */
	public static ArrayList<Move> getKnightMoves(final int[][] board,
			final int i, final int j, final int color, final Chessboard state) {
		final ArrayList<Move> moves = new ArrayList<Move>();
		final int[][] directions = new int[][] {new int[] {1, 2},
				new int[] {2, 1}, new int[] {-1, 2}, new int[] {2, -1},
				new int[] {-1, -2}, new int[] {-2, -1}, new int[] {-2, 1},
				new int[] {1, -2}};
		int x;
		int y;
		// Checking directions in which the knight can move
		for (final int[] direction : directions) {
			x = i + direction[0];
			y = j + direction[1];
			// If out of board
			if ((x < 0) || (y < 0) || (x >= 8) || (y >= 8)) {
				continue;
			} else {
				// If empty square or opponents piece
				if ((board[x][y] == 0) || (board[x][y] * color < 0)) {
					moves.add(new Move(i, j, x, y, 0, 0, state));
				}
			}
		}
		return moves;
	}

	/**
	 * When given a pawn's position in game, it returns all the pawn's possible
	 * moves.
	 *
	 * @param board State of the board
	 * @param i Position
	 * @param j Position
	 * @param color Color of piece
	 * @param state Current game (position)
	 * @return Pawn's moves
	 */
	public static ArrayList<Move> getPawnMoves(final int[][] board, final int i,
			final int j, final int color, final Chessboard state) {
		final ArrayList<Move> moves = new ArrayList<Move>();
		// One square moves
		if ((i + color >= 0) && (i + color < 8)
				&& (board[color * 1 + i][j] == 0)) {
			// Color 1 pawns move toward row 7 and color -1 pawns toward row 0, and both promote on
			// arrival. Each promotion yields four moves, one for each piece a pawn can become.
			if (((i + color) == 0) && (color < 0)
					|| ((i + color) == 7) && (color > 0)) {
				// Promotion
				moves.add(new Move(i, j, i + color, j, 0, Chessboard.QUEEN, state));
				moves.add(new Move(i, j, i + color, j, 0, Chessboard.KNIGHT, state));
				moves.add(new Move(i, j, i + color, j, 0, Chessboard.BISHOP, state));
				moves.add(new Move(i, j, i + color, j, 0, Chessboard.ROOK, state));
			} else {
				moves.add(new Move(i, j, (i + color), j, 0, 0, state));
			}
		}
		// Two square moves
		if (((i == 1) && (color > 0)) || ((i == 6) && (color < 0))) {
			// The start rows are 1 for color 1 and 6 for color -1. Both the square passed over and
			// the landing square must be empty.
			if ((board[i + color][j] == 0) && (board[color * 2 + i][j] == 0)) {
				moves.add(new Move(i, j, (i + color * 2), j, 0, 0, state));
			}
		}
		// Taking something
		if ((i + color >= 0) && (i + color < 8)) {
			// A pawn steps diagonally only onto an enemy piece. The j checks keep the column
			// inside 0..7.
			if ((j != 7) && (board[i + color][j + 1] * color < 0)) {
				if (((i + color) == 0) && (color < 0)
						|| ((i + color) == 7) && (color > 0)) {
					moves.add(new Move(i, j, (i + color), j + 1, 0, Chessboard.QUEEN, state));
					moves.add(new Move(i, j, (i + color), j + 1, 0, Chessboard.KNIGHT, state));
					moves.add(new Move(i, j, (i + color), j + 1, 0, Chessboard.BISHOP, state));
					moves.add(new Move(i, j, (i + color), j + 1, 0, Chessboard.ROOK, state));
				} else {
					moves.add(new Move(i, j, (i + color), j + 1, 0, 0, state));
				}
			}

			if ((j != 0) && (board[i + color][j - 1] * color < 0)) {
				if (((i + color) == 0) && (color < 0)
						|| ((i + color) == 7) && (color > 0)) {
					moves.add(new Move(i, j, (i + color), j - 1, 0, Chessboard.QUEEN, state));
					moves.add(new Move(i, j, (i + color), j - 1, 0, Chessboard.KNIGHT, state));
					moves.add(new Move(i, j, (i + color), j - 1, 0, Chessboard.BISHOP, state));
					moves.add(new Move(i, j, (i + color), j - 1, 0, Chessboard.ROOK, state));
				} else {
					moves.add(new Move(i, j, (i + color), j - 1, 0, 0, state));
				}
			}
		}
		return moves;
	}

	/**
	 * color is the attacking side. No check returns early, so the result is true if any attacker
	 * of any type reaches (i, j).
	 */
	public static boolean isCovered(final int[][] board, final int i,
			final int j, final int color) {
		// Checks whether square (i, j) is attacked by a piece of the given color
		int p;
		int q;
		int k;
		int u;
		int x;
		int y;
		boolean covered = false;
		// All directions a Queen or King can move
		final int[][] directions = new int[][] {new int[] {1, 1},
				new int[] {-1, 1}, new int[] {-1, -1}, new int[] {1, -1},
				new int[] {1, 0}, new int[] {0, 1}, new int[] {-1, 0},
				new int[] {0, -1}};

		// King
		for (final int[] direction : directions) {
			x = i + direction[0];
			y = j + direction[1];
			// If out of board
			if (x < 0 || y < 0 || x >= 8 || y >= 8) {
				continue;
			}
			if (board[x][y] * color == Chessboard.KING) {
				covered = true;
				break;
			}
		}

		// All possible moves of knights in L letter
		final int[][] kdir = new int[][] {new int[] {1, 2}, new int[] {2, 1},
				new int[] {-1, 2}, new int[] {2, -1}, new int[] {-1, -2},
				new int[] {-2, -1}, new int[] {-2, 1}, new int[] {1, -2}};

		// Knight
		for (final int[] direction : kdir) {
			final int kx = i + direction[0];
			final int ky = j + direction[1];
			// If out of board
			if (kx < 0 || ky < 0 || kx >= 8 || ky >= 8) {
				continue;
			}
			if (board[kx][ky] * color == Chessboard.KNIGHT) {
				covered = true;
				break;
			}
		}

		// Rooks and Queens
		// Checking directions in which the rook can move
		for (final int[] direction : new int[][] {new int[] {1, 0},
				new int[] {0, 1}, new int[] {-1, 0}, new int[] {0, -1}}) {
			p = i;
			q = j;
			while (true) {
				p += direction[0];
				q += direction[1];
				// If out of board
				if (p < 0 || q < 0 || p > 7 || q > 7) {
					break;
				}
				// An empty square lets the ray continue, and an attacker's rook or queen covers
				// the square. Any other piece of either side blocks the ray.
				if (board[p][q] * color >= 0) {
					if (board[p][q] * color == Chessboard.ROOK || board[p][q] * color == Chessboard.QUEEN) {
						covered = true;
						break;
					}
					if (board[p][q] * color > 0) {
						break;
					}
				} else {
					break;
				}
			}
		}

		// Bishops and Queens
		for (final int[] direction : new int[][] {new int[] {1, 1},
				new int[] {-1, 1}, new int[] {-1, -1}, new int[] {1, -1}}) {
			k = i;
			u = j;
			while (true) {
				k = k + direction[0];
				u = u + direction[1];
				// If out of board
				if (k < 0 || u < 0 || k > 7 || u > 7) {
					break;
				}
				// Same ray rule, with bishop or queen covering.
				if (board[k][u] * color >= 0) {
					if (board[k][u] * color == Chessboard.BISHOP || board[k][u] * color == Chessboard.QUEEN) {
						covered = true;
						break;
					}
					if (board[k][u] * color > 0) {
						break;
					}
				} else {
					break;
				}
			}
		}

		// Pawns
		// Can it be hit from up left, up right?
		if (i - color >= 0 && i - color < 8) {
			if (j != 0) {
				if (board[i - color][j - 1] * color == Chessboard.PAWN) {
					covered = true;
				}
			}
			if (j != 7) {
				if (board[i - color][j + 1] * color == Chessboard.PAWN) {
					covered = true;
				}
			}
		}
		return covered;
	}
}
