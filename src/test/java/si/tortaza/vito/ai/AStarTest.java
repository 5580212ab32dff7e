/*
 * Checks the search and its heuristic on fixed positions. AStar.calculateMoves gets a Bitboard
 * built from a FEN, a limit of 2000 and Settings(0, 1, 0), and returns Statistics whose moves list
 * holds the whole turn it chose. The first two tests replay or inspect that turn. The third
 * compares BitHeuristic scores for a position and its mirror image.
 */
package si.tortaza.vito.ai;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.tortaza.vito.rules.Bitboard;
import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

@RunWith(RobolectricTestRunner.class)
public class AStarTest {
    @Test
    public void theSearchMatesWithTheTurnsLastMove() {
        // White has two moves: the queen goes out, then takes f7 with the bishop behind it.
        Chessboard board = Chessboard.getChessboardFromFEN("r1bqkbnr/pppp1ppp/2n5/4p3/2B1P3/8/PPPP1PPP/RNBQK1NR w 2");
        // The FEN's last field is the turn number, which here is also how many moves White gets,
        // so the list must hold exactly two moves.
        Statistics found = new AStar().calculateMoves(new Bitboard(board), 2000, null, new Settings(0, 1, 0), null);
        assertEquals(2, found.moves.size());
        // Each move goes through OpeningBookTest.play, which fails on an illegal move and ends the
        // turn when it is over. Mate is therefore only reached if the two moves are legal in this
        // order.
        for (Move move : found.moves) {
            OpeningBookTest.play(board, move);
        }
        assertEquals(Chessboard.CHECKMATE, board.getGameStatus());
    }

    @Test
    public void theComputerStillMovesWhenEveryMoveAllowsAMate() {
        // Black's only move is Ka7, after which White's queen mates on the a-file.
        Chessboard board = Chessboard.getChessboardFromFEN("k7/2K4p/7P/8/8/8/8/3Q4 b 1");
        Statistics found = new AStar().calculateMoves(new Bitboard(board), 2000, null, new Settings(0, 1, 0), null);
        assertEquals(1, found.moves.size());
        // to_x counts ranks and to_y files from zero, as ComputerTurnTest turns a move into a
        // square, so 6 and 0 name a7, the king's only square.
        assertEquals(6, found.moves.get(0).to_x);
        assertEquals(0, found.moves.get(0).to_y);
    }

    @Test
    public void aRookEndingScoresTheMirroredPositionAlike() {
        Bitboard board = new Bitboard(Chessboard.getChessboardFromFEN("7k/8/8/4K3/4N3/8/1R6/8 w 1"));
        Bitboard mirrored = new Bitboard(Chessboard.getChessboardFromFEN("8/1R6/8/4N3/4K3/8/8/7k w 1"));
        // The mirror flips only the ranks (b2 to b7, e4 to e5, e5 to e4, h8 to h1) and keeps White
        // to move, so element 0 of the two evaluations must be equal.
        assertEquals(new BitHeuristic(BitHeuristic.GREED, mirrored).evaluate(mirrored, 0, null)[0],
                new BitHeuristic(BitHeuristic.GREED, board).evaluate(board, 0, null)[0]);
    }
}
