/*
 * Records a game Black wins, then restarts the app and reads GameController's private notebook by
 * reflection. The notebook must have loaded the record under both the full FEN and the Bitboard
 * hash. BitHeuristic must then score the start lower with that notebook than without it.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import si.tortaza.vito.ai.BitHeuristic;
import si.tortaza.vito.notes.Notebook;
import si.tortaza.vito.rules.Bitboard;
import si.tortaza.vito.rules.Chessboard;

public class LearningTest extends AppTest {
    @Test
    public void aRestartedAppReadsTheRecordedGamesBack() throws Exception {
        mountStorage();
        start();
        newGame("Human");
        play(BLACK_MATES);

        // A second start builds a new activity, so its controller can only know the game from the
        // files written by the first.
        start();
        Field field = GameController.class.getDeclaredField("notebook");
        field.setAccessible(true);
        Notebook notebook = (Notebook) field.get(activity.controller);
        Chessboard initial = Chessboard.getInitialBoard();
        // One game, lost by White: (0 + 1) / (0 + 1 + 2) - 0.5.
        assertEquals(1, notebook.getGameNumber(initial.getFullFEN()));
        assertEquals(-1 / 6.0, notebook.getEvaluation(initial.getFullFEN()), 1e-9);
        Bitboard start = new Bitboard(initial);
        // The hash lookup keys are the hash written as a decimal string.
        assertEquals(1, notebook.getBitGameNumber(start.getHash() + ""));
        assertEquals(-1 / 6.0, notebook.getBitEvaluation(start.getHash() + ""), 1e-9);

        // The search's heuristic marks the lost position down for White.
        BitHeuristic heuristic = new BitHeuristic(BitHeuristic.GREED, start);
        // Passing null instead of the notebook gives the score with no recorded games, which is
        // the baseline here.
        assertTrue(heuristic.heuristic(start, 0, notebook) < heuristic.heuristic(start, 0, null));
    }
}
