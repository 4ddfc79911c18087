package ng.jiji.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ng.jiji.app.R;

/**
 * The rocket game: steer the rocket with a finger, catch the coins and miss the rocks. Hitting a
 * rock ends the game; the best score is kept between games.
 */
public class GameActivity extends Activity {

    static final String PREFS = "ng.jiji.game";
    static final String KEY_BEST_SCORE = "best_score";

    private GameView gameView;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.bg_game_sky));

        gameView = new GameView(this);
        root.addView(gameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(22);
        message.setTextColor(getResources().getColor(R.color.bg_game_text));
        message.setText(getString(R.string.bg_game_start, getBestScore()));
        message.setOnClickListener(v -> startGame());
        root.addView(message, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);
    }

    void startGame() {
        message.setVisibility(View.GONE);
        gameView.start();
    }

    @Override
    protected void onPause() {
        gameView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.resume();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public int getBestScore() {
        return prefs().getInt(KEY_BEST_SCORE, 0);
    }

    /** Called by the game when the rocket hits a rock: keeps the best score and shows the result. */
    void onGameOver(int score) {
        boolean newRecord = score > getBestScore();
        if (newRecord) {
            prefs().edit().putInt(KEY_BEST_SCORE, score).apply();
        }
        showGameOver(score, newRecord);
    }

    public void showGameOver(int score, boolean newRecord) {
        message.setText(newRecord
                ? getString(R.string.bg_game_new_record, score)
                : getString(R.string.bg_game_over, score, getBestScore()));
        message.setVisibility(View.VISIBLE);
    }

    GameView getGameView() {
        return gameView;
    }
}
