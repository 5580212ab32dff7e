/*
 * Starts the app and checks the first screen. Each square's centre pixel must show white pieces on
 * ranks 1 and 2 and black pieces on ranks 7 and 8. The status must read "0 / 1", the result must
 * be empty, and the notation must hold one bare row. New Game and Undo must have click listeners.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsTheBoardOfANewGame() {
        start();
        Bitmap picture = draw();
        for (char file = 'a'; file <= 'h'; file++) {
            for (char rank = '1'; rank <= '8'; rank++) {
                // Ranks are compared as characters, '1' to '8'.
                char expected = rank <= '2' ? 'w' : rank >= '7' ? 'b' : '.';
                assertEquals("" + file + rank, expected, pieceAt(picture, "" + file + rank));
            }
        }
        assertEquals("0 / 1", status());
        assertEquals("", result());
        assertEquals(1, notation().getChildCount());
        assertEquals("1. ", row(1));
        // find returns the first view whose text matches, searched depth-first from the window's
        // root.
        assertTrue(find(activity.getWindow().getDecorView(), "New Game").hasOnClickListeners());
        assertTrue(find(activity.getWindow().getDecorView(), "Undo").hasOnClickListeners());
    }
}
