package ng.jiji.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Records what the game over reports, as RocketGameActivity receives it. */
    public static class RecordingGameActivity extends GameActivity {
        int lastScore = -1;
        boolean lastNewRecord;

        @Override
        public void showGameOver(int score, boolean newRecord) {
            super.showGameOver(score, newRecord);
            lastScore = score;
            lastNewRecord = newRecord;
        }
    }

    private static RecordingGameActivity startGame() {
        ActivityController<RecordingGameActivity> controller =
                Robolectric.buildActivity(RecordingGameActivity.class).setup();
        RecordingGameActivity activity = controller.get();
        GameView view = activity.getGameView();
        view.layout(0, 0, 480, 800);
        activity.startGame();
        return activity;
    }

    /** Plays until the rocket has caught the given number of coins, then runs it into a rock. */
    private static void play(GameView view, int coins) {
        view.things.clear();
        for (int i = 0; i < coins; i++) {
            view.things.add(new GameView.Thing(true, view.rocketX, view.rocketY(), 5));
            view.step(1);
        }
        view.things.add(new GameView.Thing(false, view.rocketX, view.rocketY(), 5));
        view.step(1);
    }

    @Test
    public void gameOverKeepsTheBestScore() {
        RecordingGameActivity activity = startGame();
        GameView view = activity.getGameView();

        play(view, 3);
        assertFalse(view.running);
        assertEquals(3, activity.lastScore);
        assertTrue(activity.lastNewRecord);
        assertEquals(3, activity.getBestScore());

        activity.startGame();
        assertEquals(0, view.score);
        play(view, 1);
        assertEquals(1, activity.lastScore);
        assertFalse(activity.lastNewRecord);
        assertEquals(3, activity.getBestScore());

        TextView message = (TextView) ((FrameLayout) view.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().contains("Best: 3"));
    }

    @Test
    public void coinsFallPastTheRocketAndAreDropped() {
        RecordingGameActivity activity = startGame();
        GameView view = activity.getGameView();
        view.rocketX = 400;
        view.things.clear();
        view.things.add(new GameView.Thing(true, 50, 790, 5));
        view.step(1000);
        assertTrue(view.running);
        assertEquals(0, view.score);
        assertTrue(view.things.isEmpty() || view.things.get(0).y < 0);
    }
}
