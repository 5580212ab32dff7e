/*
 * With Black and Human picked the board is not turned, and both sides move by tapping.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TwoPlayersTest extends AppTest {
    @Test
    public void bothSidesTapEvenWithBlackPicked() {
        start();
        newGame("Black", "Human");
        // Two players see the board from White's side.
        assertEquals('b', pieceAt(draw(), "a8"));
        play("e2e4");
        assertEquals("0 / 2", status());
        play("e7e5", "d7d6");
        assertEquals("2.  e5 d6", row(2));
        assertEquals("0 / 3", status());
    }
}
