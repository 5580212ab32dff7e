/*
 * Checks the New Game dialog: its default choices, that Start applies the checked choices and that
 * Cancel keeps both the game and the previous choices. It also checks that a dialog recreated with
 * the activity still applies its Start. assertChecked fails with the text of the first radio
 * button that is not checked.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewGameDialogTest extends AppTest {
    static void assertChecked(AlertDialog dialog, String... texts) {
        for (String text : texts) {
            assertTrue(text, radio(dialog, text).isChecked());
        }
    }

    @Test
    public void startAppliesTheChoicesAndCancelKeepsTheGame() {
        start();
        // A fresh app defaults to Medium, White, Computer and Standard.
        assertChecked(openNewGame(), "Medium", "White", "Computer", "Standard");

        newGame("Easy", "Human");
        // Against a human, Black moves by tapping too.
        play("e2e4");
        assertEquals("0 / 2", status());

        AlertDialog dialog = openNewGame();
        assertChecked(dialog, "Easy", "White", "Human", "Standard");
        radio(dialog, "Medium").performClick();
        radio(dialog, "Computer").performClick();
        // Medium and Computer were clicked before Cancel, yet the reopened dialog still shows Easy
        // and Human, so Cancel discards them.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1.  e4", row(1));
        assertEquals("0 / 2", status());
        assertChecked(openNewGame(), "Easy", "White", "Human", "Standard");

        // The system recreates the open dialog with the activity, and its Start still applies.
        recreate();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        radio(dialog, "Human").performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        play("e2e4");
        // With Human in effect Black waits for taps, so the status stays at 0 of 2 instead of
        // starting a search.
        assertEquals("0 / 2", status());
    }
}
