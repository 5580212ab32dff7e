/*
 * Cross-checks Bitboard, the board the search uses, against Chessboard, the rules board. Seeded
 * random games compare both boards' move lists, hashes and FEN at every move. Two boards reaching
 * the same position by different move orders must hash alike, and a step into the next turn and
 * back must restore the hash. bishopDefence is checked on two positions.
 */
package si.tortaza.vito.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

public class BitboardTest {
    /** The bitboard's legal moves, written as RulesTest writes the Chessboard's. */
    static TreeSet<String> moves(Bitboard bitboard) {
        TreeSet<String> moves = new TreeSet<String>();
        for (BitMove move : bitboard.getMoves(bitboard.side)) {
            // Each move is written without "-", followed by the character at bitToPiece(promote)
            // in ".PBNRQ" and then "+" for check 1 or "#" for any other nonzero check. The TreeSet
            // sorts the moves, so generation order does not matter.
            moves.add(move.toString().replace("-", "") + ".PBNRQ".charAt(BitMove.bitToPiece(move.promote)) + (move.check == 0 ? "" : move.check == 1 ? "+" : "#"));
        }
        return moves;
    }

    /** Plays random games on both boards as GameController does, comparing them at every move. */
    @Test
    public void theSearchBoardAgreesWithTheRules() {
        // A fixed seed makes the random games the same on every run.
        Random random = new Random(3);
        String[] starts = {"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1", "r3k2r/pP4pp/8/8/8/8/Pp4PP/R3K2R w 1",
                "4k3/8/8/2q5/8/8/3PPP2/3RKR2 b 4"};
        // The starts are the normal position, a castling and promotion position, and a Black turn
        // 4 with a queen against a king and its pawns.
        for (String start : starts) {
            for (int game = 0; game < 4; game++) {
                Chessboard board = Chessboard.getChessboardFromFEN(start);
                Bitboard bitboard = new Bitboard(board);
                // A game stops once it is over or getMovesMax reaches 12, which keeps each game
                // short.
                while (!board.isOver() && board.getMovesMax() < 12) {
                    long hash = bitboard.getHash();
                    assertEquals(board.getFullFEN(), RulesTest.moves(board), moves(bitboard));
                    // The hash is read before and after getMoves, so generating moves must leave
                    // it unchanged.
                    assertEquals(hash, bitboard.getHash());
                    assertEquals(board.getFullFEN(), bitboard.chessboard().getFullFEN());
                    ArrayList<Move> moves = board.getMoves();
                    // A board with no legal moves ends the game even if isOver is false.
                    if (moves.isEmpty()) {
                        break;
                    }
                    Move move = moves.get(random.nextInt(moves.size()));
                    // getBitMove receives the Chessboard before it plays the move, so it converts
                    // the move from the position the move starts in.
                    bitboard.makeMove(BitMove.getBitMove(move, board));
                    board.makeMove(move, true);
                    // Both boards enter the next turn together, only when the rules board says the
                    // turn's moves are used up.
                    if (board.isTurnEnded()) {
                        board.nextTurn();
                        bitboard.nextTurn();
                    }
                }
            }
        }
    }

    @Test
    public void theHashFollowsThePositionNotTheMoveOrder() {
        // Turn 3 gives White three moves, so the two pawn moves below stay within one turn.
        Chessboard board = Chessboard.getChessboardFromFEN("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 3");
        Bitboard first = new Bitboard(board);
        Bitboard second = new Bitboard(board);
        // Squares count from a1 = 0 along the ranks, as BitboardMainTest's b1, c1 and d1 give 14,
        // so 12 to 28 is e2–e4 and 11 to 27 is d2–d4.
        first.makeMove(new BitMove(12, 28, 1, 0, 0));
        first.makeMove(new BitMove(11, 27, 1, 0, 0));
        second.makeMove(new BitMove(11, 27, 1, 0, 0));
        second.makeMove(new BitMove(12, 28, 1, 0, 0));
        assertEquals(first.getHash(), second.getHash());
        // lastTurn().get(1) is the second move played in this turn, which for this board is e2–e4;
        // undoing it leaves a different position.
        second.unmakeMove(second.lastTurn().get(1));
        assertNotEquals(first.getHash(), second.getHash());
        // e2–e3 instead of e2–e4 is yet another position, so the hash still differs.
        second.makeMove(new BitMove(12, 20, 1, 0, 0));
        assertNotEquals(first.getHash(), second.getHash());

        // Into the next turn and back out of it, as a search steps, restores the hash.
        first.makeMove(new BitMove(6, 21, 2, 0, 0));
        // g1–f3 is White's third move and ends the turn; the hash is taken before nextTurn.
        long ended = first.getHash();
        first.nextTurn();
        first.undoTurn();
        assertEquals(ended, first.getHash());
    }

    @Test
    public void aKingBehindItsBishopOnTheBackRankIsDefendedForBothSides() {
        Bitboard board = new Bitboard(Chessboard.getChessboardFromFEN("4k3/4b3/8/8/8/8/4B3/4K3 w 1"));
        assertTrue(board.bishopDefence(0));
        assertTrue(board.bishopDefence(1));
        // With each bishop one rank further out, neither stands directly in front of its king, and
        // both checks turn false.
        board = new Bitboard(Chessboard.getChessboardFromFEN("4k3/8/4b3/8/8/4B3/8/4K3 w 1"));
        assertFalse(board.bishopDefence(0));
        assertFalse(board.bishopDefence(1));
    }
}
