/*
 * Checks OpeningBook against the rules. load reads the book named "openings" through the test
 * application, and getMoves answers a known position with a whole turn of moves, or with null for
 * an unknown one. The static play helper applies such moves to a Chessboard and is shared with
 * AStarTest.
 */
package si.tortaza.vito.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

@RunWith(RobolectricTestRunner.class)
public class OpeningBookTest {
    /** Plays a move on board by its squares, as GameController does, failing if it is not legal. */
    static void play(Chessboard board, Move move) {
        // Only the from and to squares are compared, so the move actually played is the board's
        // own legal move, and the first match in getMoves order wins.
        for (Move legal : board.getMoves()) {
            if (legal.from_x == move.from_x && legal.from_y == move.from_y && legal.to_x == move.to_x && legal.to_y == move.to_y) {
                board.makeMove(legal, true);
                // nextTurn is called only once the turn's moves are used up, so a move in mid-turn
                // leaves the same side to play.
                if (board.isTurnEnded()) {
                    board.nextTurn();
                }
                return;
            }
        }
        throw new AssertionError(move + " is not legal in " + board.getFullFEN());
    }

    @Test
    public void theBookAnswersItsPositionsWithLegalLines() {
        OpeningBook.load("openings", RuntimeEnvironment.getApplication());
        OpeningBook book = new OpeningBook();
        ArrayList<Move> first = book.getMoves(Chessboard.getInitialBoard());
        assertEquals(1, first.size());
        // The single move for turn 1 must be d4 or e4.
        assertTrue(first.get(0).toString(), first.get(0).toString().matches("[de]4"));

        // Black's first turn has a line after any first move of White.
        int count = Chessboard.getInitialBoard().getMoves().size();
        // A fresh board is built for each index so that index i names the same first move as it
        // did on the board used for the count.
        for (int i = 0; i < count; i++) {
            Chessboard board = Chessboard.getInitialBoard();
            play(board, board.getMoves().get(i));
            ArrayList<Move> answer = book.getMoves(board);
            assertEquals(2, answer.size());
            for (Move move : answer) {
                play(board, move);
            }
            // After Black's two book moves White is to move again, which shows the book's answer
            // filled Black's whole turn.
            assertEquals(Chessboard.WHITE, board.getColor());
        }

        // This is the placement after 1. e4, but with turn number 3, which the book does not know,
        // so the lookup yields null rather than an empty list.
        assertNull(book.getMoves(Chessboard.getChessboardFromFEN("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b 3")));
    }
}
