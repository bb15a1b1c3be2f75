package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import pdd.app.y2016.free.R;

/**
 * A bar for a part of count questions: the right answers' share in RIGHT from the left, the
 * wrong ones' share in WRONG after it, the rest left to the background.
 */
public class ThemeProgressView extends View {
    private final Paint rightPaint = new Paint();
    private final Paint wrongPaint = new Paint();
    private int count = 1;
    private int right;
    private int wrong;

    public ThemeProgressView(Context context) {
        super(context);
        rightPaint.setColor(ContextCompat.getColor(context, R.color.RIGHT));
        wrongPaint.setColor(ContextCompat.getColor(context, R.color.WRONG));
        setMinimumHeight((int) context.getResources().getDimension(R.dimen.txt_12sp));
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setResults(int right, int wrong) {
        this.right = right;
        this.wrong = wrong;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rightEnd = (float) getWidth() * right / count;
        float wrongEnd = rightEnd + (float) getWidth() * wrong / count;
        canvas.drawRect(0, 0, rightEnd, getHeight(), rightPaint);
        canvas.drawRect(rightEnd, 0, wrongEnd, getHeight(), wrongPaint);
    }
}
