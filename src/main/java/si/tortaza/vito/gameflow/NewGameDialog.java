/*
 * Builds the new game dialog from four radio groups and preselects them from the activity's
 * remembered choices. On Start it pushes the selected difficulty, sides and mode into the
 * GameController and then starts a new game. The chosen button ids are saved back to
 * MainActivity.newGameDefaults, so the next opening shows the same choices. Cancel changes
 * nothing.
 */
package si.tortaza.vito.gameflow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import si.tortaza.vito.progressivechess.R;

public class NewGameDialog extends DialogFragment {
    MainActivity activity;

    public GameController controller;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates with the activity is handed nothing, so both are
        // taken from the activity it is attached to.
        activity = (MainActivity) getActivity();
        controller = activity.controller;

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.new_game_dialog, null);

        builder.setView(dialogView);

        final RadioGroup difficultyGroup = dialogView.findViewById(R.id.radio_difficulty);
        final RadioGroup colorGroup = dialogView.findViewById(R.id.radio_color);
        final RadioGroup opponentGroup = dialogView.findViewById(R.id.radio_opponent);
        final RadioGroup modeGroup = dialogView.findViewById(R.id.radio_mode);

        // On first use the stored defaults still hold -1, so they are replaced with a four-entry
        // array of child ids: the second difficulty button and the first button of each other
        // group.
        if(activity.newGameDefaults[0] == -1) {
            activity.newGameDefaults = new int[]{difficultyGroup.getChildAt(1).getId(),
                    colorGroup.getChildAt(0).getId(), opponentGroup.getChildAt(0).getId(), modeGroup.getChildAt(0).getId()};
        }

        // check takes view ids, so the saved values must be button ids from this same layout.
        difficultyGroup.check(activity.newGameDefaults[0]);
        colorGroup.check(activity.newGameDefaults[1]);
        opponentGroup.check(activity.newGameDefaults[2]);
        modeGroup.check(activity.newGameDefaults[3]);

        // Add action buttons
        builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                int difficulty = difficultyGroup.getCheckedRadioButtonId();
                int color = colorGroup.getCheckedRadioButtonId();
                int opponent = opponentGroup.getCheckedRadioButtonId();
                int mode = modeGroup.getCheckedRadioButtonId();
                // Each selection is mapped back through its button's label text. A label that
                // matches none of the strings below leaves that controller setting as it was.
                RadioButton radioDifficulty = dialogView.findViewById(difficulty);
                RadioButton radioOpponent = dialogView.findViewById(opponent);
                RadioButton radioColor = dialogView.findViewById(color);
                RadioButton radioMode = dialogView.findViewById(mode);

                Log.d("ChessTest","Diff set: "+radioDifficulty.getText());

                if(radioDifficulty.getText().equals("Easy")) {
                    controller.setDifficulty(GameController.EASY);
                }
                if(radioDifficulty.getText().equals("Medium")) {
                    controller.setDifficulty(GameController.MEDIUM);
                }
                if(radioDifficulty.getText().equals("Hard")) {
                    controller.setDifficulty(GameController.HARD);
                }
                // Sides are kept as two flags, one per color, and true marks a side the user
                // plays.
                if(radioColor.getText().equals("White")) {
                    controller.playerWhite = true;
                    controller.playerBlack = false;
                }
                if(radioColor.getText().equals("Black")) {
                    controller.playerWhite = false;
                    controller.playerBlack = true;
                }
                // This is checked after color, so Human gives both sides to the user whatever
                // color was picked.
                if(radioOpponent.getText().equals("Human")) {
                    controller.playerWhite = true;
                    controller.playerBlack = true;
                }
                if(radioMode.getText().equals("Standard")) {
                    controller.setGameMode(GameController.STANDARD);
                }
                if(radioMode.getText().equals("Chess960")) {
                    controller.setGameMode(GameController.CHESS960);
                }

                // The ids are stored rather than the labels, because onCreateDialog passes them
                // straight to check.
                activity.newGameDefaults = new int[]{difficulty, color, opponent, mode};

                // newGame runs only after every setting is applied, so it starts with the new
                // difficulty, players and mode.
                controller.newGame();

            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // The listeners keep the groups and dialogView captured above, and DialogFragment shows
        // the returned dialog.
        return builder.create();

    }
}
