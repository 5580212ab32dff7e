package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import si.tortaza.vito.progressivechess.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsNewGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("0 / 1", ((TextView) activity.findViewById(R.id.game_status)).getText().toString());
        LinearLayout rows = (LinearLayout) ((ScrollView) activity.findViewById(R.id.notationScroll)).getChildAt(0);
        assertEquals("1. ", ((TextView) rows.getChildAt(0)).getText().toString());
    }
}
