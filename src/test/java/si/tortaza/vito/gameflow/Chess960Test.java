/*
 * Starts a Chess960 game with the computer playing White on Easy and waits for its first turn. It
 * then long-presses the notation and reads the starting FEN back from the clipboard, to check that
 * the shuffled back rank keeps the Chess960 rules.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class Chess960Test extends AppTest {
    @Test
    public void theComputerSearchesAShuffledBackRank() throws Exception {
        start();
        newGame("Easy", "Black", "Chess960");
        // No book line fits, so White's first move comes from the search.
        waitForUser();
        // "0 / 2" means Black is to move and has played none of its two moves.
        assertEquals("0 / 2", status());
        // The row is longer than its bare "1.  " prefix only if the computer's move was written
        // into it.
        assertTrue(row(1), row(1).length() > "1.  ".length());

        notation().performLongClick();
        // The clipboard's first line is the FEN of turn 1. Its placement field, split on "/",
        // lists ranks 8 down to 1, so ranks[7] is White's back rank and ranks[0] is Black's.
        String[] ranks = CopyGameTest.clipboard(activity).split("\n")[0].split(" ")[0].split("/");
        String white = ranks[7];
        assertEquals(white.toLowerCase(), ranks[0]);
        char[] pieces = white.toCharArray();
        Arrays.sort(pieces);
        assertEquals("BBKNNQRR", new String(pieces));
        int king = white.indexOf('K');
        assertTrue(white, white.indexOf('R') < king && king < white.lastIndexOf('R'));
        // Bishops on squares of different parity within a rank stand on opposite colours.
        assertNotEquals(white, white.indexOf('B') % 2, white.lastIndexOf('B') % 2);
    }
}
