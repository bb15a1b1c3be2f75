package widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import pdd.app.y2016.free.R;

/**
 * A ticket number in the ticket grid. Its colour tells the answers: none (blue),
 * all given right (green), or some wrong (red).
 */
public class TicketButton extends AppCompatTextView {
    private final int number;

    public TicketButton(Context context, int number) {
        super(context);
        this.number = number;
        setText(String.valueOf(number));
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.WHITE));
        setStats(0, 0);
    }

    public byte getByte() {
        return (byte) number;
    }

    public void setStats(int right, int wrong) {
        int color = wrong > 0 ? R.color.WRONG : right > 0 ? R.color.RIGHT : R.color.BLUE;
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }
}
