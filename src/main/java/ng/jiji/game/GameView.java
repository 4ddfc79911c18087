package ng.jiji.game;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ng.jiji.app.R;

/**
 * The playing field: the rocket sits at the bottom and follows the finger; coins and rocks fall
 * from the top, faster as the score grows.
 */
@SuppressLint("ViewConstructor")
class GameView extends View {

    static final long FRAME_MS = 16;

    /** A falling coin or rock; positions and sizes are in pixels. */
    static final class Thing {
        final boolean coin;
        float x, y;
        final float radius;

        Thing(boolean coin, float x, float y, float radius) {
            this.coin = coin;
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }

    private final GameActivity game;
    private final Random random = new Random();
    private final Paint rocketPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float unit;

    final List<Thing> things = new ArrayList<>();
    float rocketX;
    int score;
    boolean running;
    private boolean paused;
    private long sinceSpawn;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running && !paused) {
                step(FRAME_MS);
                if (running) {
                    postDelayed(this, FRAME_MS);
                }
            }
        }
    };

    GameView(GameActivity game) {
        super(game);
        this.game = game;
        unit = getResources().getDisplayMetrics().density * 16;
        rocketPaint.setColor(getResources().getColor(R.color.bg_game_rocket));
        coinPaint.setColor(getResources().getColor(R.color.bg_game_coin));
        rockPaint.setColor(getResources().getColor(R.color.bg_game_rock));
        scorePaint.setColor(getResources().getColor(R.color.bg_game_text));
        scorePaint.setTextSize(unit * 1.5f);
    }

    float rocketY() {
        return getHeight() - unit * 3;
    }

    float rocketRadius() {
        return unit;
    }

    void start() {
        things.clear();
        score = 0;
        sinceSpawn = 0;
        rocketX = getWidth() / 2f;
        running = true;
        removeCallbacks(frame);
        post(frame);
    }

    void pause() {
        paused = true;
        removeCallbacks(frame);
    }

    void resume() {
        paused = false;
        if (running) {
            post(frame);
        }
    }

    /** Moves the game on by the given time: falling, spawning, catching and crashing. */
    void step(long ms) {
        float speed = unit * (6 + score / 5f) * ms / 1000f;
        Iterator<Thing> it = things.iterator();
        while (it.hasNext()) {
            Thing t = it.next();
            t.y += speed;
            float dx = t.x - rocketX, dy = t.y - rocketY(), reach = t.radius + rocketRadius();
            if (dx * dx + dy * dy <= reach * reach) {
                if (!t.coin) {
                    running = false;
                    invalidate();
                    game.onGameOver(score);
                    return;
                }
                score++;
                it.remove();
            } else if (t.y - t.radius > getHeight()) {
                it.remove();
            }
        }
        sinceSpawn += ms;
        if (sinceSpawn >= 700 && getWidth() > 0) {
            sinceSpawn = 0;
            boolean coin = random.nextInt(3) > 0;
            float radius = coin ? unit * 0.6f : unit * (0.8f + random.nextFloat());
            things.add(new Thing(coin, radius + random.nextFloat() * (getWidth() - 2 * radius), -radius, radius));
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!running) {
            return false;
        }
        rocketX = Math.max(0, Math.min(getWidth(), event.getX()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Thing t : things) {
            canvas.drawCircle(t.x, t.y, t.radius, t.coin ? coinPaint : rockPaint);
        }
        if (running) {
            float y = rocketY(), r = rocketRadius();
            canvas.drawRect(rocketX - r / 2, y - r * 1.5f, rocketX + r / 2, y + r, rocketPaint);
            canvas.drawCircle(rocketX, y - r * 1.5f, r / 2, rocketPaint);
        }
        canvas.drawText(String.valueOf(score), unit, unit * 2, scorePaint);
    }
}
