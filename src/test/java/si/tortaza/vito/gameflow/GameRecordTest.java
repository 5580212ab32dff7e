/*
 * Plays BLACK_MATES between two humans with storage mounted and checks the game's end. It checks
 * the result text, that taps no longer move pieces, and the files written for the game: two
 * position records under History, each with five lines, and a single game file under Games.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class GameRecordTest extends AppTest {
    @Test
    public void aMateEndsTheGameAndIsRecorded() throws Exception {
        mountStorage();
        start();
        newGame("Human");
        play(BLACK_MATES);
        assertEquals("4.  a5 b6 c6 Qh4#", row(4));
        assertEquals("Black won!", result());
        assertEquals("", status());
        // The game is over: no side moves any more.
        play("e2e4");
        // e2 still shows a white piece, so the tap pair e2e4 after the mate was ignored.
        assertEquals('w', pieceAt(draw(), "e2"));

        List<String> positions = recorded("History/Positions.txt");
        // Five lines are the positions at the start of each of the four turns plus the final one,
        // which the game file also lists.
        assertEquals(5, positions.size());
        assertTrue(positions.contains("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1, 0, 1, 1"));
        assertEquals(5, recorded("History/PositionsHashed.txt").size());

        String[] games = new File(activity.getExternalFilesDir(null), "Games").list();
        assertEquals(1, games.length);
        assertTrue(games[0], games[0].matches("\\d{14}\\.txt"));
        List<String> game = recorded("Games/" + games[0]);
        // The game file holds header tags at fixed lines. From line index 6 on come pairs of a FEN
        // line and its turn's moves; index 14 holds the final position and the last line the
        // result.
        assertEquals("[White \"Player\"]", game.get(2));
        assertEquals("[Result \"0-1\"]", game.get(4));
        assertEquals("[FEN rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1]", game.get(6));
        assertEquals(" f3", game.get(7));
        assertEquals("[FEN rnbqkbnr/1ppp1ppp/p7/4p3/6P1/PP3P2/2PPP2P/RNBQKBNR b 4]", game.get(12));
        assertEquals(" a5 b6 c6 Qh4#", game.get(13));
        assertEquals("[FEN rnb1kbnr/3p1ppp/1pp5/p3p3/6Pq/PP3P2/2PPP2P/RNBQKBNR w 5]", game.get(14));
        assertEquals("0-1", game.get(game.size() - 1));
    }
}
