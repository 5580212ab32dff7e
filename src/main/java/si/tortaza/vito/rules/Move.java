/*
 * Describes one move by its from and to squares in the board's [rank][file] coordinates, plus a
 * check or mate marker, a promotion code and a castling kind. It carries a score for ordering and
 * a board used to write its notation. Chessboard.makeMove and reverseMove read these fields, and
 * makeMove sets reverseMoved so the undo knows which flags to clear.
 */
package si.tortaza.vito.rules;

public class Move implements Comparable<Move> {
	public int from_x, from_y, to_x, to_y;
	public int checkmate;
	public int promotion;
	public int castle = 0;
			
	public boolean reverseMoved;
	
	public double score;
	/**
	 * Should hold the position before the move, since toString reads the moving piece from the
	 * from square.
	 */
	public Chessboard board;
	
	/**
	 * Static, so it switches every Move between algebraic and coordinate notation at once.
	 */
	public static boolean algebraic = true;
	
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion) {
		this.from_x = from_x;
		this.from_y = from_y;
		this.to_x = to_x;
		this.to_y = to_y;
		this.checkmate = checkmate;
		this.promotion = promotion;
		
		// Without a board, notation is read from a fresh starting position.
		board = Chessboard.getInitialBoard();
	}
	
	
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion, Chessboard board) {
		this.from_x = from_x;
		this.from_y = from_y;
		this.to_x = to_x;
		this.to_y = to_y;
		this.checkmate = checkmate;
		this.promotion = promotion;
		
		this.board = board;
		
		if(board == null) {
			this.board = Chessboard.getInitialBoard();
		}
	}	
	
	
	public Move(int from_x, int from_y, int to_x, int to_y, int checkmate, int promotion, int castle, Chessboard board) {
		this(from_x, from_y, to_x, to_y, checkmate, promotion, board);
		this.castle = castle;
	}	
	

	public String toString() {
		String note = "";
		if(algebraic) {
			switch(board.board[from_x][from_y]) {
				case Chessboard.BISHOP_B :
				case Chessboard.BISHOP :
					note += "B";
					break;
				case Chessboard.KNIGHT_B :
				case Chessboard.KNIGHT :
					note += "N";
					break;
				case Chessboard.ROOK :
				case Chessboard.ROOK_B :
					note += "R";
					break;
				case Chessboard.QUEEN : 
				case Chessboard.QUEEN_B :
					note += "Q";
					break;
				case Chessboard.KING : 
				case Chessboard.KING_B :
					note += "K";
					break;
				case Chessboard.PAWN_B :
				case Chessboard.PAWN :
					note += "";
					break;
			}
			
			String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h"};
			if(board.board[to_x][to_y] != 0) {
				if(board.board[from_x][from_y] == Chessboard.PAWN || board.board[from_x][from_y] == Chessboard.PAWN_B)
					note += letters[from_y];
				note += "x";
			}
			
			note += letters[to_y] + (to_x+1);
			
			if(promotion == Chessboard.QUEEN) note += "Q";
			if(promotion == Chessboard.ROOK) note += "R";
			if(promotion == Chessboard.BISHOP) note += "B";
			if(promotion == Chessboard.KNIGHT) note += "N";
			
			// Castling replaces the whole note, but the check and mate suffixes are still added
			// after it.
			if(castle == Chessboard.CASTLE_SHORT) note = "O-O";
			if(castle == Chessboard.CASTLE_LONG) note = "O-O-O";
			
			if(checkmate == Chessboard.CHECK) note += "+";
			if(checkmate == Chessboard.CHECKMATE) note += "#";
		} else {
			String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h"};
			// Coordinate form: a move from (1,4) to (3,4) reads "e2-e4".
			note += letters[from_y] + (from_x+1);
			note += "-";
			note += letters[to_y] + (to_x+1);
		}
		return note;
	}
	
	
	@Override
	public int compareTo(Move o) {
		// Sorts by descending score: with score 2 and o.score 5 this returns 1, so this move comes
		// after o.
		return (o.score - score == 0) ? 0 : (o.score - score > 0) ? 1 : -1;
	}
}
