package net.lorralia.colorfil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.lorralia.colorfil.R;

/**
 * On/off switch drawn as a rounded track with a round knob: coloured track with the knob on the
 * right when on, grey track with the knob on the left when off. It takes no touches itself; the
 * row around it handles the click and sets the state.
 */
public class OnOffButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on = false;

    public OnOffButton(Context context) {
        super(context);
    }

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOffButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOn(boolean on) {
        if (this.on != on) {
            this.on = on;
            invalidate();
        }
    }

    public boolean isOn() {
        return on;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(getResources().getColor(on ? R.color.lighter_purple : R.color.gray));
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobRadius = radius * 0.8f;
        float centerX = on ? track.right - radius : track.left + radius;
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(centerX, track.centerY(), knobRadius, paint);
    }
}
