package ng.jiji.views.bg_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of falling star streaks, with two layered waves filling a strip waveHeight tall at
 * the bottom. It asks for a new frame on every draw.
 */
public class WavesBGView extends View {

    private MixedWave[] waves;
    private FlyingStar[] stars;
    int prevHeight = 0, prevWidth = 0;
    int waveHeight, waveYOffset;

    public WavesBGView(Context context) {
        super(context);
        init(context);
    }

    public WavesBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WavesBGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WavesBGView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) invalidate();
    }

    void init(Context context) {
        waves = new MixedWave[] {
                new MixedWave(0xff3bad2b, 2),
                new MixedWave(0xff40b830, 1),
        };

        waveHeight = (int)(200*getResources().getDisplayMetrics().density);
        waveYOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth(), h = getHeight();
        // Only a height change, or a first draw at zero height, builds the stars and updates
        // prevWidth. A width-only change keeps the old width for both stars and waves.
        if (h != prevHeight || stars == null) {
            prevWidth = w;
            prevHeight = h;
            // Waves fill the bottom 200 dp. On views shorter than that the offset is negative.
            waveYOffset = h - waveHeight;
            initStars();
        }

        // Seconds with millisecond resolution; e.g. 5,123,456,789 ns gives 5.123.
        double animationFraction = System.nanoTime()/1000000/1000.0;

        // Stars are drawn first so the waves cover them.
        for (FlyingStar star : stars)
            star.draw(canvas, prevWidth, prevHeight, animationFraction);

        for (MixedWave wave : waves)
            wave.draw(canvas, prevWidth, waveHeight, waveYOffset, animationFraction);
        invalidate();
    }

    private void initStars() {
        float p = getContext().getResources().getDisplayMetrics().density;

        float starLength = 140 * p;

        // The gradients run along the vertical axis in canvas coordinates and mirror every
        // starLength, so a streak's brightness depends on where it is on screen. Each keeps the
        // color's RGB and sets alpha to 0xaf, 0x01 and 0x00.
        Paint whiteStarPaint = FlyingStar.createStarPaint(0, starLength, 0, 0, Color.WHITE);
        Paint yellowStarPaint = FlyingStar.createStarPaint(0, 0, 0, starLength, Color.YELLOW);

        float[] w = {5 * p, 3 * p, 1 * p};
        float[] spped = {70 * p, 60 * p, 50 * p};

        stars = new FlyingStar[] {
                new FlyingStar(whiteStarPaint, w[0], spped[0]),
                new FlyingStar(yellowStarPaint, w[1], spped[1]),
                new FlyingStar(yellowStarPaint, w[2], spped[2]),

                new FlyingStar(whiteStarPaint, w[0], spped[0]),
                new FlyingStar(whiteStarPaint, w[2], spped[2]),
                new FlyingStar(yellowStarPaint, w[1], spped[1]),

                new FlyingStar(yellowStarPaint, w[0], spped[0]),
                new FlyingStar(whiteStarPaint, w[1], spped[1]),
                new FlyingStar(whiteStarPaint, w[2], spped[2]),

                new FlyingStar(yellowStarPaint, w[0], spped[0]),
                new FlyingStar(yellowStarPaint, w[2], spped[2]),
                new FlyingStar(whiteStarPaint, w[1], spped[1]),

                new FlyingStar(whiteStarPaint, w[0], spped[0]),
                new FlyingStar(yellowStarPaint, w[1], spped[1]),
                new FlyingStar(yellowStarPaint, w[2], spped[2]),

                new FlyingStar(whiteStarPaint, w[0], spped[0]),
        };

        // Stars are spread evenly across the width with up to ±10% of the spacing as jitter. Even
        // indices start in the lower half, odd ones in the upper half.
        double part = prevWidth / (double)stars.length;
        for (int i = 0; i < stars.length; i++) {
            stars[i].startX = (i * part) + (part * (Math.random()*0.2 - 0.1));
            stars[i].startY = i%2 == 0 ?
                    (prevHeight * (1.0 - Math.random()*0.5)) :
                    (prevHeight * (Math.random()*0.5));
        }
    }

    private static class MixedWave {
        Paint paint;
        Path path;
        Wave[] childs;

        MixedWave(int color, int heightFactor) {
            this.paint = new Paint();
            this.paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            path = new Path();
            childs = new Wave[] {
                    new Wave(0.34f + Math.random() * 0.33f, 0.005 + Math.random() * 0.015, Math.random() * Math.PI, heightFactor),
                    new Wave(0.17f + Math.random() * 0.16f, 0.01 + Math.random() * 0.03, Math.random() * Math.PI, heightFactor - 1),
            };
        }

        /**
         * Each later child gets half the phase, so it moves half as fast.
         */
        double y(double x, double p) {
            double r = 0;
            double q = p;
            for (Wave child : childs) {
                r += child.y(x, q);
                q /= 2.0;
            }
            return r;
        }

        void fillPath(final int w, final int h, float offsetY, double p) {
            int x = 0;
            path.reset();
            // The path runs from bottom-left along the curve and back along the bottom, closing
            // the filled shape.
            path.moveTo(x, offsetY + h);
            for (x = 0; x <= w; x++) {
                // Scaling by h/w measures the wave in height units, so the width does not stretch
                // its shape.
                double y = y(x * h/(double)w, p);
                // y is a fraction of the strip height, measured up from its bottom; 1 reaches the
                // top.
                path.lineTo(x, offsetY + (float) (h * (1 - y)));
            }
            path.lineTo(w, offsetY + h);
            path.lineTo(0, offsetY + h);
        }

        public void draw(Canvas canvas, int w, int h, int offsetY, double p) {
            if (h <= 0) return;
            fillPath(w, h, offsetY, p);
            canvas.drawPath(path, paint);
        }

    }

    private static class Wave {
        double amplitude;
        double frequency;
        double offset;
        int heightFactor;

        Wave(double amplitude, double frequency, double offset, int heightFactor) {
            // The result then stays between amplitude*(f-1)/(f+1) and amplitude; e.g. factor 2
            // gives amplitude/3 to amplitude, and factor 0 gives -amplitude to amplitude.
            this.amplitude = amplitude / (heightFactor + 1);
            this.frequency = frequency;
            this.offset = offset;
            this.heightFactor = heightFactor;
        }

        double y(double x, double p) {
            return amplitude * (heightFactor + Math.sin(frequency * x + offset + p));
        }

    }

    // Stars:

    private static class FlyingStar {
        double angle;
        double speed;
        double startX, startY;
        double dx, dy;
        double absdx, absdy;
        float width;
        double speedFactor;
        Paint paint;

        FlyingStar(Paint paint, float width, double speed) {
            this.paint = paint;
            this.width = width;
            this.speed = speed;
            angle = generateAngle();
            startX = 0;
            startY = 0;
            dx = speed * Math.cos(angle);
            dy = speed * Math.sin(angle);
            absdx = Math.abs(dx);
            absdy = Math.abs(dy);
            // Multiplies travel per second: speed 70 dp gives 70 to 350 dp/s.
            speedFactor = 1 + 4*Math.random();
        }

        static Paint createStarPaint(float startX, float startY, float endX, float endY, int color) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setAntiAlias(true);

            p.setShader(new LinearGradient(startX, startY, endX, endY,
                    new int[] { 0xafffffff & color, 0x1ffffff & color, 0xffffff & color },
                    new float[]{ 0, 0.6f, 1.0f },
                    Shader.TileMode.MIRROR));
            return p;
        }

        static double generateAngle() {
            final double PI = Math.PI;
            // 0.45π to 0.55π is 81° to 99°, so streaks fall nearly straight down, leaning slightly
            // either way.
            return PI * (0.45 + Math.random()*0.10);
        }

        void draw(Canvas canvas, int width, int height, double p) {
            // The paint is shared between stars, so the width has to be set on every draw.
            paint.setStrokeWidth(this.width);
            // Position wraps over a span widened by |dx| (or |dy|) on each side, so a streak fully
            // leaves the screen before it reappears.
            double x = (startX + p * speedFactor * dx) % (width + absdx * 2)  - absdx;
            double y = (startY + p * speedFactor * dy) % (height + absdy * 2) - absdy;
            // Java % keeps the dividend's sign, so negative results are moved forward by one span.
            if (x < -absdx) x += width + absdx*2;
            if (y < -absdy) y += height + absdy*2;

            // The streak covers one dx,dy step, so its length equals speed.
            canvas.drawLine((float)x, (float)y, (float)(x+dx), (float)(y+dy), paint);
        }
    }
}
