/*
 * Plays two turns between two humans and long-presses the notation. The clipboard then holds, for
 * each turn, the FEN at its start followed by a line with the turn's moves, each preceded by a
 * space. The static clipboard helper is reused by Chess960Test.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CopyGameTest extends AppTest {
    static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aLongPressCopiesEachTurnsPositionAndMoves() {
        start();
        newGame("Human");
        // e4 ends turn 1 and e5 d5 end Black's turn 2, so both rows are complete when they are
        // copied.
        play("e2e4", "e7e5", "d7d5");
        notation().performLongClick();
        idle();
        assertEquals("Game saved to clipboard!", ShadowToast.getTextOfLatestToast());
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w 1\n e4\n"
                + "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b 2\n e5 d5\n", clipboard(activity));
    }
}
