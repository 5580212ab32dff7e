package si.tortaza.vito.rules;

import java.util.ArrayList;

/**
 * Special chess move object.
 */
public class BitMove implements Comparable<BitMove> {
    // from square number 0-63
    public int from;

    // to square number 0-63
    public int to;

    // moved piece, as given by pieceToBit
    public int piece;
    // 0 or 1, as given by colorToBit
    public int color;

    /**
     * These use the same encoding as piece, with 0 meaning none.
     */
    public int captured;
    public int promote;
    public int castle;
    public int check;

    public boolean moveReversed;

    public double score;

    // Constructor holding only a score
    public BitMove(int score) {
        // All other fields stay 0 or false.
        this.score=score;
    }

    // Constructor for chess move without promotion and castling
    public BitMove(int from, int to, int piece, int color, int captured) {
        this.from=from;
        this.to=to;
        this.piece=piece;
        this.color=color;
        this.captured=captured;
        promote=0;
        castle=0;
        check=0;
        moveReversed=false;
    }

    // Constructor for complete chess move
    public BitMove(int from, int to, int piece, int color, int captured, int promote, int castle) {
        this.from=from;
        this.to=to;
        this.piece=piece;
        this.color=color;
        this.captured=captured;
        this.promote=promote;
        this.castle=castle;
        check=0;
        moveReversed=false;
    }

    public static ArrayList<Move> getMoves(ArrayList<BitMove> bitMoves) {
        ArrayList<Move> moves = new ArrayList<Move>();

        for(BitMove move : bitMoves)
            moves.add(new Move(move.from / 8, move.from % 8, move.to / 8, move.to % 8, move.check, bitToPiece(move.promote), move.castle, null));

        return moves;
    }
    public static ArrayList<BitMove> getBitMoves(ArrayList<Move> moves, Chessboard cb) {
        ArrayList<BitMove> bitMoves = new ArrayList<BitMove>();

        // Each move is converted before it is played, because the captured piece is read from the
        // target square. Swapping the two steps would record the moving piece as captured. cb is
        // changed by this call.
        for(Move move : moves) {
            // bitMove is created from given move
            bitMoves.add(getBitMove(move, cb));
            // and then it's played on given chessboard
            cb.makeMove(move, false);
        }

        return bitMoves;
    }

    // converts a Move to a BitMove using the pieces on cb
    public static BitMove getBitMove(Move move, Chessboard cb) {
        // store piece (absolute value) and it's color made from cb
        int piece = pieceToBit(cb.board[move.from_x][move.from_y]);
        int captured = pieceToBit(cb.board[move.to_x][move.to_y]);
        // Color comes from cb's side to move, not from the sign of the piece.
        int color = colorToBit(cb.color);

        // store move into bitMove
        return new BitMove(move.from_x*8+move.from_y, move.to_x*8+move.to_y, piece, color, captured, pieceToBit(move.promotion), move.castle);
    }

    public static int colorToBit(int color) {
        // WHITE maps to 0, and every other value maps to 1.
        return color == Chessboard.WHITE ? 0 : 1;
    }

    // reverses conversion done in pieceToBit
    public static int bitToPiece(int bit) {
        int piece = Math.abs(bit);

        // The swap is its own inverse, so this matches pieceToBit. The sign is dropped either way:
        // -3 becomes 2.
        if(piece == 2) piece = 3;
        else if(piece == 3) piece = 2;

        return piece;
    }

    // takes the absolute value and swaps values 2 and 3
    public static int pieceToBit(int bit) {
        int piece = Math.abs(bit);

        if(piece == 2) piece = 3;
        else if(piece == 3) piece = 2;

        return piece;
    }



    @Override
    public String toString() {
        String[] ind = {"a", "b", "c", "d", "e", "f", "g", "h"};

        // Square 12 gives file "e" (12%8=4) and rank 2 (12/8+1), so "e2".
        String str = ind[from % 8] + (from / 8 + 1);
        str += "-";
        str += ind[to % 8] + (to / 8 + 1);

        return str;
    }

    @Override
    public int compareTo(BitMove c)
    {
        // The order is descending: a higher score sorts first. Scores 5 and 3 sort as 5, then 3.
        return (c.score - this.score == 0) ? 0 :
                (c.score - this.score > 0) ? 1 : -1;
    }

}
