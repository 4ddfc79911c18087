/*
 * Logs an analytics tag for each game-over result reported to the base game screen, skipping zero
 * scores and repeats.
 */
package ng.jiji.app.windows;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.game.GameActivity;

public class RocketGameActivity extends GameActivity {


    /**
     * Last score that was logged; each new instance starts from 0.
     */
    private int prevCoins = 0;

    @Override
    public void showGameOver(int score, boolean newRecord) {
        super.showGameOver(score, newRecord);
        // For example, scores 5, 5, 7 log 5 and then 7. The second 5 matches prevCoins and is
        // skipped.
        if ((score > 0) && (score != prevCoins)) {
            prevCoins = score;
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                    "app_game",
                    String.valueOf(prevCoins),
                    newRecord ? "best" : "over")
            );
        }
    }
}
