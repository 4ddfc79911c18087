package ng.jiji.imageloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that draws a spinning arc while its image loads and, when the load failed, a
 * retry mark; a tap on it loads the image again through the reloader.
 */
public class RetriableImageView extends AppCompatImageView implements IRetriableImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean loading;
    private PhotoToLoad failedImage;
    private IImageReloader reloader;

    public RetriableImageView(Context context) {
        this(context, null);
    }

    public RetriableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RetriableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF9E9E9E);
        setOnClickListener(v -> {
            PhotoToLoad image = failedImage;
            if (image != null && reloader != null) {
                failedImage = null;
                reloader.reloadImage(image);
            }
        });
        setClickable(false);
    }

    @Override
    public void showError(PhotoToLoad img) {
        failedImage = img;
        loading = false;
        setClickable(reloader != null);
        invalidate();
    }

    @Override
    public void showLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            failedImage = null;
            setClickable(false);
        }
        invalidate();
    }

    @Override
    public void setImageReloader(IImageReloader reloader) {
        this.reloader = reloader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading && failedImage == null) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (loading) {
            float startAngle = (System.currentTimeMillis() % 1000) * 0.36f;
            canvas.drawArc(arcBounds, startAngle, 270, false, paint);
            postInvalidateDelayed(32);
        } else {
            // a circular arrow: the arc with a head at its end
            canvas.drawArc(arcBounds, -60, 300, false, paint);
            float hx = cx + radius * (float) Math.cos(Math.toRadians(-60));
            float hy = cy + radius * (float) Math.sin(Math.toRadians(-60));
            canvas.drawLine(hx, hy, hx, hy - radius / 2, paint);
            canvas.drawLine(hx, hy, hx - radius / 2, hy, paint);
        }
    }
}
