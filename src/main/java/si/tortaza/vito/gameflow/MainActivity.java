/*
 * Sets up the game screen: it builds a GameController, gives it the board and notation views, then
 * initializes it and starts a game. The button handlers open the new game dialog or undo through
 * that same controller. newGameDefaults carries the dialog's last choices from one opening to the
 * next.
 */
package si.tortaza.vito.gameflow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ScrollView;

import si.tortaza.vito.progressivechess.R;

public class MainActivity extends AppCompatActivity {

    ChessboardView chessboard;
    GameController controller;

    // -1: unset. Otherwise has values corresponding to changeable menu items.
    public int [] newGameDefaults = new int [] { -1, -1, -1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        controller = new GameController();

        controller.boardView = findViewById(R.id.chessboardView);
        controller.boardView.context = this;
        controller.notationView = findViewById(R.id.notationScroll);

        // The views are attached before init and newGame so that both calls can reach them.
        controller.init(this);
        controller.newGame();
    }

    public void newGameButton(View v) {
        NewGameDialog newFragment = new NewGameDialog();
        newFragment.controller = controller;
        newFragment.activity = this;
        newFragment.show(getFragmentManager(), "New Game");
    }

    public void undoButton(View v) {
        controller.undo();

    }
}
