/*
 * Holds a position for a chess variant in which each side's turn is a run of moves whose length
 * grows: the first turn has one move, and nextTurn raises the per-turn maximum by one each time.
 * board is indexed [rank][file], with rank 0 as White's back row; positive codes are White's
 * pieces and negative codes Black's. makeMove and reverseMove apply and undo single moves in place
 * and track which corner and king squares have been moved from, for castling. When asked, they
 * refresh the legal move list from Rules and re-evaluate the game status. Positions come from the
 * standard start, a shuffled start, or a compact FEN-like string that getFullFEN also writes.
 */
package si.tortaza.vito.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Chessboard {
	/**
	 * board[x][y]: x is the rank (0 to 7 from White's side) and y the file (a to h); a code's sign
	 * gives the colour and its magnitude the piece kind.
	 */
	int[][] board;
	/**
	 * NONE while play goes on, DRAW, or plus or minus CHECKMATE, where the sign is the winner's
	 * colour as set in checkGameStatus.
	 */
	int gameStatus = 0;
	int color;
	/**
	 * movesLeft counts the moves still to play in the current turn; movesMax is the number of
	 * moves the turn started with.
	 */
	int movesLeft;
	int movesMax;
	/**
	 * Only moves applied with calculateMoves set are stored here; checkGameStatus reads its
	 * checkmate field to tell mate from stalemate.
	 */
	private Move lastMove;
	public static final int EMPTY = 0, PAWN = 1, BISHOP = 2, KNIGHT = 3, ROOK = 4, QUEEN = 5, KING = 6;
	public static final int PAWN_B = -1, BISHOP_B = -2, KNIGHT_B = -3, ROOK_B = -4, QUEEN_B = -5, KING_B = -6;
	public static final int GAME = 4, DRAW = 3, CHECKMATE = 2, CHECK = 1, NONE = 0;
	
	/**
	 * Legal moves for the side to move, as returned by Rules.getPossibleMoves.
	 */
	private ArrayList<Move> moves;
	
	/**
	 * Colours are +1 and -1, so they multiply piece codes and flip with a sign change.
	 */
	public static final int WHITE = 1, BLACK = -WHITE;
	
	static final int CASTLE_SHORT = 1, CASTLE_LONG = 2;
	/**
	 * Each flag is set once a move leaves the named square and is cleared again by reverseMove;
	 * the flags follow squares, not pieces.
	 */
	boolean a1 = false, a8 = false, h1 = false, h8 = false, e1 = false, e8 = false;
	
	public Chessboard(int board[][], int gameStatus, int color, int movesLeft, int movesMax) {
		this.board = board;
		this.gameStatus = gameStatus;
		this.color = color;
		this.movesLeft = movesLeft;
		this.movesMax = movesMax;
		// The move list is built last, so Rules sees every field assigned above.
		moves = Rules.getPossibleMoves(this);
	}

	
	public int getGameStatus() {
		return gameStatus;
	}
	
	
	public ArrayList<Move> getMoves() {
		return moves;
	}
	
	
	public int[][] getBoard() {
		return board;
	}
	

	public int getColor() {
		return color;
	}

	
	public int getMovesLeft() {
		return movesLeft;
	}
	

	public int getMovesMax() {
		return movesMax;
	}
	
	
	public void switchColors() {
		// Flips WHITE to BLACK and back, since they are 1 and -1.
		color = ((color * -1));
	}
	
	
	public void setColor(int color) {
		this.color = color;
	}

	
	public static Chessboard getInitialBoard() {
		int initialBoard[][] = {
				{ ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK },
				{ PAWN, PAWN, PAWN, PAWN, PAWN, PAWN, PAWN, PAWN },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B },
				{ ROOK_B, KNIGHT_B, BISHOP_B, QUEEN_B, KING_B, BISHOP_B, KNIGHT_B, ROOK_B }
		};
		
		// White to play, with one move in the first turn.
		return new Chessboard(initialBoard, NONE, WHITE, 1, 1);
	}
	
	
	// The function pseudo randomly places king between the two rooks and the bishops on squares of opposite colours
	public static Chessboard get960Board() {
		// Starts from the standard layout; only ranks 0 and 7 are overwritten below, so the pawns
		// stay as given.
		int initialBoard[][] = {
				{ ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK },
				{ PAWN, PAWN, PAWN, PAWN, PAWN, PAWN, PAWN, PAWN },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY },
				{ PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B, PAWN_B },
				{ ROOK_B, KNIGHT_B, BISHOP_B, QUEEN_B, KING_B, BISHOP_B, KNIGHT_B, ROOK_B }
		};
		
		// Boxed values in a list so Collections.shuffle can permute the back-rank pieces.
		Integer[] pos = {ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK};
		ArrayList<Integer> positions = new ArrayList<Integer>(Arrays.asList(pos));
		
		boolean wrong;
		
		// Try it 1000 times, then give up and pick the most recent one
		for(int times=0; times<1000; times++) {
			Collections.shuffle(positions);
			wrong = false;
			// c counts rooks seen so far, and the king is accepted only when exactly one rook lies
			// left of it. bishopColor holds the square parity of the first bishop, and stays -1
			// until one is seen.
			int c = 0;
			int bishopColor = -1;
			// Go through every position to make sure there are no bishops on the same color and that the king is between two rooks
			for(int i=0; i<positions.size(); i++) {
				if(positions.get(i) == ROOK)
					c++;
				// If king not between two rooks, mark invalid
				if(positions.get(i) == KING) {
					if(c != 1)
						wrong = true;
				}
				if(positions.get(i) == BISHOP) {
					// Example: bishops at indices 2 and 4 both have parity 0, so the second one
					// sets wrong; at indices 2 and 5 the parities differ and the layout stands.
					if(i%2 == bishopColor)
						wrong = true;
					bishopColor = i%2;
				}
			}
			if(!wrong)	
				break;
		}
		
		// Black's back row mirrors White's file for file with negated codes, so both sides get the
		// same arrangement.
		for(int i=0; i<positions.size(); i++) {
			initialBoard[0][i] = positions.get(i);
			initialBoard[7][i] = -positions.get(i);	
		}
		
		return new Chessboard(initialBoard, NONE, WHITE, 1, 1);
	}
	
	
	public String toString() {
		String display = "";
		
		// Rank 8 is printed first so White sits at the bottom, with files a to h running left to
		// right.
		for (int i = 7; i >= 0; i--) {
			display += (i + 1) + "| ";
			for (int j = 0; j < 8; j++) {
				switch (board[i][j]) {
					case EMPTY: display += "."; break;
					case PAWN: display += "P"; break;
					case PAWN_B: display += "p"; break;
					case BISHOP: display += "B"; break;
					case BISHOP_B: display += "b"; break;
					case ROOK: display += "R"; break;
					case ROOK_B: display += "r"; break;
					case KNIGHT: display += "N"; break;
					case KNIGHT_B: display += "n"; break;
					case QUEEN: display += "Q"; break;
					case QUEEN_B: display += "q"; break;
					case KING: display += "K"; break;
					case KING_B: display += "k"; break;
					// Any code outside the piece range is drawn as an empty square.
					default: display += "."; break;
				}
				display += " ";
			}
			display += "\n";
		}
		display += "   ---------------\n";
		display += "   a b c d e f g h\n";
		display += "\n";
		
		return display;
	}
	
	public static int transformLetter(char s) {
		// Maps 'a' to 'g' onto 0 to 6; any other character, 'h' included, yields 7.
		return s == 'a' ? 0 : s == 'b' ? 1 : s == 'c' ? 2 : s == 'd' ? 3 : s == 'e' ? 4 : s == 'f' ? 5 : s == 'g' ? 6 : 7;
	}
	
	
	public void makeMove(Move move, boolean calculateMoves) {
		// A move that first leaves a tracked square sets its flag and marks reverseMoved on
		// itself. reverseMove then clears only the flags this move set, and leaves flags set by
		// earlier moves alone.
		if (move.from_y == 0 && move.from_x == 0 && a1 == false) {
			a1 = true;
			move.reverseMoved = true;
		}

		if (move.from_y == 7 && move.from_x == 0 && h1 == false) {
			h1 = true;
			move.reverseMoved = true;
		}

		if (move.from_y == 0 && move.from_x == 7 && a8 == false) {
			a8 = true;
			move.reverseMoved = true;
		}

		if (move.from_y == 7 && move.from_x == 7 && h8 == false) {
			h8 = true;
			move.reverseMoved = true;
		}

		if (move.from_y == 4 && move.from_x == 0 && e1 == false) {
			e1 = true;
			move.reverseMoved = true;
		}

		if (move.from_y == 4 && move.from_x == 7 && e8 == false) {
			e8 = true;
			move.reverseMoved = true;
		}

		
		// Only the rook is moved here; the king goes through the normal from/to copy below. Long
		// castling moves the rook from file a to file d, and short castling from file h to file f,
		// on the king's rank.
		if (move.castle == CASTLE_LONG) {
			board[move.from_x][3] = board[move.from_x][0];
			board[move.from_x][0] = EMPTY;

			if (move.from_x == 0)
				a1 = true;

			if (move.from_x == 7)
				a8 = true;
		}
		
		
		if (move.castle == CASTLE_SHORT) {
			board[move.from_x][5] = board[move.from_x][7];
			board[move.from_x][7] = EMPTY;

			if (move.from_x == 0)
				h1 = true;

			if (move.from_x == 7)
				h8 = true;
		}
		

		// The target's former piece is overwritten, so callers must pass it to reverseMove to get
		// it back.
		board[move.to_x][move.to_y] = board[move.from_x][move.from_y];
		board[move.from_x][move.from_y] = EMPTY;
		
		movesLeft--;
		
		if (move.promotion != EMPTY) {
			// The new piece takes the pawn's sign: a black pawn, -1, promoting to QUEEN gives 5 *
			// (-1 / 1) = -5.
			board[move.to_x][move.to_y] = move.promotion * (board[move.to_x][move.to_y] / Math.abs(board[move.to_x][move.to_y]));
		}
		
		if(calculateMoves)
			lastMove = move;
		
		// After the last move of a turn, the moves and status are left for nextTurn to refresh
		// once it has switched colour.
		if(movesLeft != 0 && calculateMoves) {
			moves = Rules.getPossibleMoves(this);
			checkGameStatus();
		}
	}

	
	/**
	 * Undoes makeMove. piece is what stood on the target square before the move, or EMPTY if it
	 * was empty.
	 */
	public void reverseMove(Move move, int piece, boolean calculateMoves) {
		if (move.castle == CASTLE_LONG) {
			board[move.from_x][0] = board[move.from_x][3];
			board[move.from_x][3] = EMPTY;

			if (move.from_x == 0)
				a1 = false;

			if (move.from_x == 7)
				a8 = false;
		}

		
		if (move.castle == CASTLE_SHORT) {
			board[move.from_x][7] = board[move.from_x][5];
			board[move.from_x][5] = EMPTY;

			if (move.from_x == 0)
				h1 = false;

			if (move.from_x == 7)
				h8 = false;
		}

		if (move.from_y == 0 && move.from_x == 0 && move.reverseMoved) {
			a1 = false;
		}

		if (move.from_y == 7 && move.from_x == 0 && move.reverseMoved) {
			h1 = false;
		}

		if (move.from_y == 0 && move.from_x == 7 && move.reverseMoved) {
			a8 = false;
		}

		if (move.from_y == 7 && move.from_x == 7 && move.reverseMoved) {
			h8 = false;
		}

		if (move.from_y == 4 && move.from_x == 0 && move.reverseMoved) {
			e1 = false;
		}

		if (move.from_y == 4 && move.from_x == 7 && move.reverseMoved) {
			e8 = false;
		}
		
		// The order matters: the mover returns first, then the saved piece is put back on the
		// target.
		board[move.from_x][move.from_y] = board[move.to_x][move.to_y];
		board[move.to_x][move.to_y] = piece;
		
		if (move.promotion != EMPTY) {
			// A promoted piece turns back into a pawn of the same sign: -5 becomes (-5 / 5) * 1 =
			// -1.
			board[move.from_x][move.from_y] = (board[move.from_x][move.from_y] / (Math.abs(board[move.from_x][move.from_y]))) * PAWN;
		}
		
		movesLeft++;
		// Any draw or mate found after the move is discarded along with it.
		gameStatus = NONE;
		
		if(calculateMoves)
			moves = Rules.getPossibleMoves(this);
	}

	
	public boolean isTurnEnded() {
		// A turn ends when its moves are used up or the game is decided.
		if (movesLeft <= 0 || isOver())
			return true;

		return false;
	}
	
	
	public boolean isOver() {
		return gameStatus != NONE;
	}
	
	
	public void nextTurn() {
		// Each turn gets one more move than the last (1, 2, 3, ...); the colour is switched before
		// the list is rebuilt, so the list belongs to the new side.
		if (isOver() == false) {
			switchColors();
			movesMax++;
			movesLeft = movesMax;
			moves = Rules.getPossibleMoves(this);
		}
		// With the new side's move list in place, an empty list here means that side cannot move.
		checkGameStatus();
	}
	
	
	private void checkGameStatus() {
		int count = 0, queen = 0;
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				if (board[i][j] != EMPTY) {
					// count tallies every occupied square, kings included.
					count++;
					if (board[i][j] == QUEEN || board[i][j] == QUEEN_B)
						queen++;
					if (board[i][j] == PAWN || board[i][j] == PAWN_B)
						queen++;
					if (board[i][j] == ROOK || board[i][j] == ROOK_B)
						queen++;
				}
		// queen counts pawns and rooks as well as queens, so three pieces with none of them means
		// two kings plus one bishop or knight.
		if (count == 2 || (queen == 0 && count == 3) || movesLeft > 25) {
			// A turn with more than 25 moves left is also scored as a draw.
			gameStatus = DRAW;
		} else if (moves.size() == 0) {
			// The side to move loses: if White (1) is mated, the status is 2 * 1 * -1 = -2, which
			// carries BLACK's sign.
			if (lastMove.checkmate == CHECKMATE)
				gameStatus = CHECKMATE * color * (-1);
			else
				gameStatus = DRAW;
		}
	}
	
	
	Chessboard copy() {
		// Each row is copied, so changes to the copy leave this board untouched.
		int newBoard[][] = new int[board.length][board[0].length];
	    for (int i = 0; i < newBoard.length; i++)
	      newBoard[i] = Arrays.copyOf(board[i], board[i].length);
	    
	    Chessboard copied = new Chessboard(newBoard, gameStatus, color, movesLeft, movesMax);
	    copied.a1 = a1;
	    copied.a8 = a8;
	    copied.e1 = e1;
	    copied.e8 = e8;
	    copied.h1 = h1;
	    copied.h8 = h8;
	    
	    // The same list object replaces the list the constructor computed; lastMove is not carried
	    // over.
	    copied.moves = moves;
	    
	    return copied;
	}
	
	
	/**
	 * Writes placement, side to move and movesMax; the starting board gives
	 * "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1".
	 */
	public String getFullFEN() {
		String FEN = getPartialFEN();
		
		if(getColor() == WHITE)
			FEN += " w";
		else 
			FEN += " b";
		
		// movesMax is written rather than movesLeft, and getChessboardFromFEN reads it back into
		// both fields.
		return FEN + " " + getMovesMax();
	}
	
	
	private String getPartialFEN() {
		String FEN = "";
		
		for(int i=7; i>=0; i--) {
			for(int j=0; j<8; j++) {
				if(board[i][j] == PAWN) FEN += "P";
				if(board[i][j] == KNIGHT) FEN += "N";
				if(board[i][j] == BISHOP) FEN += "B";
				if(board[i][j] == ROOK) FEN += "R";
				if(board[i][j] == QUEEN) FEN += "Q";
				if(board[i][j] == KING) FEN += "K";
				if(board[i][j] == PAWN_B) FEN += "p";
				if(board[i][j] == KNIGHT_B) FEN += "n";
				if(board[i][j] == BISHOP_B) FEN += "b";
				if(board[i][j] == ROOK_B) FEN += "r";
				if(board[i][j] == QUEEN_B) FEN += "q";
				if(board[i][j] == KING_B) FEN += "k";
				if(board[i][j] == EMPTY) {
					// Runs of empty squares are merged by raising the trailing digit, so a rank of
					// two empties, a pawn and five empties reads "2P5". After a '/' the last
					// character is not a digit, so a new run starts.
					if(FEN.length() == 0)
						FEN += "1";
					else {
						char c = FEN.charAt(FEN.length() - 1);
						if(c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8') {
							int count = Integer.valueOf(c + "");
							count++;
							FEN = FEN.substring(0, FEN.length() - 1) + count;
						} else
							FEN += "1";
					}
				}
			}
			if(i != 0)
				FEN += "/";
		}
	
		return FEN;
	}
	
	
	public static Chessboard getChessboardFromFEN(String FEN) {
		// The initial board supplies the fields the string lacks: NONE status and castling flags
		// still false. Its squares and move list are replaced.
		Chessboard board = getInitialBoard();
		String tokens[] = FEN.split(" ");

		// Board
		int [][] chessboard = getBoardFromFEN(tokens[0]);
		board.board = chessboard;
		board.color = WHITE;
		if(tokens[1].equals("b"))
			board.color = BLACK;
		// Expects at least three space-separated tokens; the third sets both move counts.
		board.movesLeft = Integer.valueOf(tokens[2]);
		board.movesMax = board.movesLeft;
		board.moves = Rules.getPossibleMoves(board);
		return board;
	}

	private static int[][] getBoardFromFEN(String FEN) {
		int [][] chessboard = new int[8][8];
		// count is the square index 0 to 63 in reading order, mapping to rank 7 - count/8 and file
		// count%8.
		int count=0;
		for(int i=0; i<FEN.length(); i++) {
			if(FEN.charAt(i) == 'P') chessboard[7-(count/8)][(count%8)] = PAWN;
			else if(FEN.charAt(i) == 'R') chessboard[7-(count/8)][(count%8)] = ROOK;
			else if(FEN.charAt(i) == 'N') chessboard[7-(count/8)][(count%8)] = KNIGHT;
			else if(FEN.charAt(i) == 'B') chessboard[7-(count/8)][(count%8)] = BISHOP;
			else if(FEN.charAt(i) == 'Q') chessboard[7-(count/8)][(count%8)] = QUEEN;
			else if(FEN.charAt(i) == 'K') chessboard[7-(count/8)][(count%8)] = KING;
			else if(FEN.charAt(i) == 'p') chessboard[7-(count/8)][(count%8)] = PAWN_B;
			else if(FEN.charAt(i) == 'r') chessboard[7-(count/8)][(count%8)] = ROOK_B;
			else if(FEN.charAt(i) == 'n') chessboard[7-(count/8)][(count%8)] = KNIGHT_B;
			else if(FEN.charAt(i) == 'b') chessboard[7-(count/8)][(count%8)] = BISHOP_B;
			else if(FEN.charAt(i) == 'q') chessboard[7-(count/8)][(count%8)] = QUEEN_B;
			else if(FEN.charAt(i) == 'k') chessboard[7-(count/8)][(count%8)] = KING_B;
			else if(FEN.charAt(i) == '/') count--;
			else {
				// A digit stands for that many empty squares
				int spaces = Integer.valueOf(FEN.charAt(i) + "");
				// Each empty square advances count, and the decrement afterwards cancels the
				// loop's common increment. In "3p", squares 0 to 2 are filled and the pawn lands
				// at count 3, file d of rank 8.
				for(int j=0; j<spaces; j++) {
					chessboard[7-(count/8)][(count%8)] = EMPTY;
					count++;
				}
				count--;
			}
			// After '/', this increment cancels that branch's decrement, so the separator takes up
			// no square.
			count++;
		}
		return chessboard;
	}
}
