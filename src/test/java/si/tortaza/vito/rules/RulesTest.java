/*
 * Checks a chess variant in which each side makes several moves per turn, the count being the
 * number after the colour in each FEN string. The tests cover checks allowed only on a turn's last
 * move, mate, stalemate and bare-material draws, castling rights, promotion and FEN round trips.
 * Helpers turn the board's legal moves into sortable text such as "e2e4." so tests can compare
 * whole sets. play replays moves from a FEN, starting the next turn whenever the current one ends.
 */
package si.tortaza.vito.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class RulesTest {
    /** The legal moves as "e2e4" with a promotion letter and "+" or "#" where they check or mate. */
    static TreeSet<String> moves(Chessboard board) {
        TreeSet<String> moves = new TreeSet<String>();
        for (Move move : board.getMoves()) {
            // A promotion of 0 picks '.', so an ordinary move from e2 to e4 reads "e2e4."; a
            // checkmate value of 1 adds "+" and any other nonzero value adds "#".
            moves.add(square(move.from_x, move.from_y) + square(move.to_x, move.to_y) + ".PBNRQ".charAt(move.promotion) + (move.checkmate == 0 ? "" : move.checkmate == 1 ? "+" : "#"));
        }
        return moves;
    }

    static String square(int row, int column) {
        // The first argument is the row and gives the rank, the second is the column and gives the
        // file: row 0, column 4 gives "e1".
        return "" + (char) ('a' + column) + (row + 1);
    }

    static Move find(Chessboard board, String move) {
        for (Move m : board.getMoves()) {
            // Matching leaves out the check suffix, so callers pass "a1a8." even when that move
            // gives check.
            if ((square(m.from_x, m.from_y) + square(m.to_x, m.to_y) + ".PBNRQ".charAt(m.promotion)).equals(move)) {
                return m;
            }
        }
        // The failure message lists every legal move, so a mistyped move string is easy to spot.
        throw new AssertionError("no move " + move + " in " + moves(board));
    }

    static Chessboard play(String fen, String... moves) {
        Chessboard board = Chessboard.getChessboardFromFEN(fen);
        for (String move : moves) {
            board.makeMove(find(board, move), true);
            // nextTurn runs only once the turn's moves are used up, so with "w 2" two moves in a
            // row stay with White.
            if (board.isTurnEnded()) {
                board.nextTurn();
            }
        }
        return board;
    }

    @Test
    public void aCheckIsAllowedOnlyAsTheTurnsLastMove() {
        // With two moves left, the rook check on a8 must be absent in any form; searching the
        // set's text ignores the suffix.
        assertFalse(moves(play("4k3/8/8/8/8/8/8/R3K3 w 2")).toString().contains("a1a8"));
        assertTrue(moves(play("4k3/8/8/8/8/8/8/R3K3 w 1")).contains("a1a8.+"));
        // A king may not step into check at any move.
        assertFalse(moves(play("4k3/8/8/8/8/8/r7/4K3 w 2")).toString().contains("e1e2"));
        // The a2 rook covers the whole second rank, so only sideways king steps remain.
        assertTrue(moves(play("4k3/8/8/8/8/8/r7/4K3 w 2")).contains("e1d1."));
        // Black, in check after White's last move, must answer it with its first move.
        Chessboard board = play("4k3/8/8/8/8/8/7P/R3K3 w 1", "a1a8.");
        // Being in check is not an ending while an answer exists.
        assertEquals(Chessboard.NONE, board.getGameStatus());
        for (String move : moves(board)) {
            assertTrue(move, move.startsWith("e8e7") || move.startsWith("e8d7") || move.startsWith("e8f7"));
        }
    }

    @Test
    public void gamesEndInMateOrDraw() {
        Chessboard mate = play("4k3/8/4K3/8/8/8/7P/R7 w 1", "a1a8.");
        assertEquals(Chessboard.CHECKMATE, mate.getGameStatus());
        assertTrue(mate.isOver());
        // A mate delivered by Black is reported as the negative of CHECKMATE.
        assertEquals(-Chessboard.CHECKMATE, play("rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR b 1", "d8h4.").getGameStatus());
        // No move and no check: stalemate.
        assertEquals(Chessboard.DRAW, play("k7/8/1Q6/8/8/8/8/7K w 1", "h1g1.").getGameStatus());
        // Two kings and one knight or bishop cannot mate; a rook can.
        assertEquals(Chessboard.DRAW, play("4k3/8/8/8/8/8/8/4K1N1 w 1", "e1d1.").getGameStatus());
        // A rook, or a knight while a pawn is still on the board, leaves the game running.
        assertEquals(Chessboard.NONE, play("4k3/8/8/8/8/8/8/4K1R1 w 1", "e1d1.").getGameStatus());
        assertEquals(Chessboard.NONE, play("4k3/7p/8/8/8/8/8/4K1N1 w 1", "e1d1.").getGameStatus());
    }

    @Test
    public void castlingNeedsUnmovedPiecesAndSafeSquares() {
        Chessboard board = play("r3k2r/8/8/8/8/8/8/R3K2R w 3");
        assertTrue(moves(board).containsAll(Arrays.asList("e1g1.", "e1c1.")));
        Move long_castle = find(board, "e1c1.");
        assertEquals("O-O-O", long_castle.toString());
        board.makeMove(long_castle, true);
        // Board indices are [row][column], so [0][3] is d1, where the rook lands.
        assertEquals(Chessboard.ROOK, board.getBoard()[0][3]);
        assertEquals(Chessboard.EMPTY, board.getBoard()[0][0]);

        // A rook that has moved and come back no longer castles, nor does a king.
        board = play("r3k2r/8/8/8/8/8/8/R3K2R w 3", "a1a2.", "a2a1.");
        // Moving the a1 rook out and back costs only the queen-side right.
        assertFalse(moves(board).contains("e1c1."));
        assertTrue(moves(board).contains("e1g1."));
        board = play("r3k2r/8/8/8/8/8/8/R3K2R w 3", "e1e2.", "e2e1.");
        assertFalse(moves(board).toString().contains("e1g1"));
        // Only with the side's own rook: not once it was taken on its square.
        assertFalse(moves(play("r3k2r/8/8/8/8/8/8/b3K2R w 3")).toString().contains("e1c1"));
        // Not out of, through or into an attacked square.
        assertFalse(moves(play("r3kr2/8/8/8/8/8/8/R3K2R w 3")).toString().contains("e1g1"));
        // Here the attacked square is the king's destination g1.
        assertFalse(moves(play("r3k1r1/8/8/8/8/8/8/R3K2R w 3")).toString().contains("e1g1"));
        // The f8 rook blocks only the king side.
        assertTrue(moves(play("r3kr2/8/8/8/8/8/8/R3K2R w 3")).contains("e1c1."));
        // Trying moves for legality leaves the board and its rights as they were.
        board = play("r3k2r/8/8/8/8/8/8/R3K2R w 3");
        String before = board.getFullFEN();
        // The rules engine is called directly; afterwards both the FEN and the move list must
        // match a fresh board.
        Rules.getPossibleMoves(board);
        assertEquals(before, board.getFullFEN());
        assertEquals(moves(play("r3k2r/8/8/8/8/8/8/R3K2R w 3")), moves(board));
    }

    @Test
    public void aPawnPromotesToFourPiecesUnlessOneWouldCheckTooEarly() {
        // With two moves left, a queen or rook on b8 would check the e8 king along the eighth
        // rank, so only the bishop and knight promotions remain.
        assertEquals(new TreeSet<String>(Arrays.asList("b7b8B", "b7b8N")), pawnMoves(play("4k3/1P6/8/8/8/8/8/4K3 w 2"), "b7"));
        assertEquals(new TreeSet<String>(Arrays.asList("b7b8B", "b7b8N", "b7b8Q+", "b7b8R+")), pawnMoves(play("4k3/1P6/8/8/8/8/8/4K3 w 1"), "b7"));
        Chessboard board = play("4k3/8/8/8/8/8/1p6/7K b 2", "b2b1N");
        // Black pieces are stored as negated codes.
        assertEquals(-Chessboard.KNIGHT, board.getBoard()[0][1]);
        // The notation gives only the destination and the promoted piece.
        assertEquals("b1N", find(play("4k3/8/8/8/8/8/1p6/7K b 2"), "b2b1N").toString());
    }

    static TreeSet<String> pawnMoves(Chessboard board, String from) {
        TreeSet<String> moves = new TreeSet<String>();
        for (String move : moves(board)) {
            if (move.startsWith(from)) {
                moves.add(move);
            }
        }
        return moves;
    }

    @Test
    public void fenGoesOutAndComesBack() {
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1", Chessboard.getInitialBoard().getFullFEN());
        String fen = "r3k2r/1p3ppp/p1n5/3Pp3/8/2N5/PPP2PPP/R3K2R b 4";
        Chessboard board = Chessboard.getChessboardFromFEN(fen);
        assertEquals(fen, board.getFullFEN());
        assertEquals(Chessboard.BLACK, board.getColor());
        assertEquals(4, board.getMovesLeft());
        // [5][2] is c6, holding Black's knight; [4][3] is d5, holding White's pawn.
        assertEquals(Chessboard.KNIGHT_B, board.getBoard()[5][2]);
        assertEquals(Chessboard.PAWN, board.getBoard()[4][3]);
    }
}
