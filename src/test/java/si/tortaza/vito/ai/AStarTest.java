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
        Statistics found = new AStar().calculateMoves(new Bitboard(board), 2000, null, new Settings(0, 1, 0), null);
        assertEquals(2, found.moves.size());
        for (Move move : found.moves) {
            OpeningBookTest.play(board, move);
        }
        assertEquals(Chessboard.CHECKMATE, board.getGameStatus());
    }
}
