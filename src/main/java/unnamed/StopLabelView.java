/*
 * A focusable and clickable view that shows a stop marker drawable followed by the stop's label.
 * The options given at construction become flags: bit 1 is highlighted, bit 2 is blinking and bit
 * 4 is transfer. onDraw picks a drawable from the focus, transfer, highlight and blink state, then
 * draws the label in either the plain paint or the larger underlined focused paint. It invalidates
 * itself after every draw, so the view redraws continuously and the blink timer keeps advancing.
 * Transfer stops use the same image for both highlight states and never blink.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import renroro.guidejet.com.R;

public final class StopLabelView extends View
{
    private Drawable plainDrawable;
    private Drawable plainHighlightedDrawable;
    /**
     * activeDrawable and focusedAltDrawable are loaded only for non-transfer stops. Every draw
     * path that reads them requires the transfer bit to be clear, and that bit never changes after
     * construction.
     */
    private Drawable activeDrawable;
    private Drawable focusedDrawable;
    private Drawable focusedHighlightedDrawable;
    private Drawable focusedAltDrawable;
    private Paint plainPaint;
    private Paint focusedPaint;
    private Rect narrowBounds;
    private Rect wideBounds;
    private Point textPosition;
    private String label;
    /**
     * Starts at 0, so the first blinking draw sees a huge interval and at once toggles blinkOn to
     * true. The focused and unfocused branches share this phase, so it carries over when focus
     * changes.
     */
    private long lastBlinkTime = 0;
    private boolean blinkOn = false;
    /**
     * The number of milliseconds that must be exceeded, not just reached, before the blink phase
     * flips again.
     */
    private long blinkInterval = 1000;
    /**
     * Only bit 1 changes after construction, through setHighlighted, which clears it with &= -2
     * and leaves the other bits alone.
     */
    private int flags = 0;

    private boolean isBlinking() {
        return (flags & 2) == 2;
    }

    private boolean isHighlighted() {
        return (flags & 1) == 1;
    }

    private boolean isTransfer() {
        return (flags & 4) == 4;
    }

    public StopLabelView(Context context, int id, String stopName, int options)
    {
        super(context);
        this.setId(id);
        this.label = stopName;
        this.flags = options;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        Resources resources = this.getResources();
        if (this.isTransfer()) {
            this.plainDrawable = resources.getDrawable(R.drawable.trn_n);
            // The same image is loaded as both the plain and the highlighted image, and likewise
            // for the focused pair, so highlighting does not change a transfer stop's look.
            this.plainHighlightedDrawable = resources.getDrawable(R.drawable.trn_n);
            this.focusedDrawable = resources.getDrawable(R.drawable.trn_fn);
            this.focusedHighlightedDrawable = resources.getDrawable(R.drawable.trn_fn);
        }
        else {
            this.plainDrawable = resources.getDrawable(R.drawable.stp_n);
            this.plainHighlightedDrawable = resources.getDrawable(R.drawable.stp_a);
            this.activeDrawable = resources.getDrawable(R.drawable.stp_c);
            this.focusedDrawable = resources.getDrawable(R.drawable.stp_fn);
            this.focusedHighlightedDrawable = resources.getDrawable(R.drawable.stp_fa);
            this.focusedAltDrawable = resources.getDrawable(R.drawable.stp_fc);
        }

        float density = this.getResources().getDisplayMetrics().density;
        this.plainPaint = new Paint();
        this.plainPaint.setColor(resources.getColor(R.color.blue));
        this.plainPaint.setTextSize((int) (14.0f * density));
        this.focusedPaint = new Paint();
        this.focusedPaint.setColor(resources.getColor(R.color.blue));
        this.focusedPaint.setTextSize((int) (16.0f * density));
        this.focusedPaint.setUnderlineText(true);
        // With density 2, narrow is 10..50 by 0..40 and wide is 0..60 by 0..40. The label baseline
        // sits at (80, 30), with text sizes of 28 px plain and 32 px focused.
        this.narrowBounds = new Rect((int) (5.0f * density), 0, (int) (25.0f * density), (int) (20.0f * density));
        this.wideBounds = new Rect(0, 0, (int) (30.0f * density), (int) (20.0f * density));
        this.textPosition = new Point();
        this.textPosition.x = (int) (40.0f * density);
        this.textPosition.y = (int) (15.0f * density);
    }

    public final void setHighlighted(boolean highlighted) {
        if (highlighted) this.flags |= 1;
        else this.flags &= -2;
    }

    @Override
    protected final  void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isFocused()) {
            if (this.isTransfer()) {
                if (this.isHighlighted()) {
                    this.focusedHighlightedDrawable.setBounds(this.wideBounds);
                    this.focusedHighlightedDrawable.draw(canvas);
                }
                else {
                    this.focusedDrawable.setBounds(this.wideBounds);
                    this.focusedDrawable.draw(canvas);
                }
            }
            else if (this.isHighlighted()) {
                if (this.isBlinking()) {
                    // Alternates between the highlighted and alternate images. For example, after
                    // a flip at t=5000 ms, draws at up to t=6000 keep the phase, since 1000 is not
                    // greater than blinkInterval, and the first draw after that flips it.
                    long time = System.currentTimeMillis();
                    long interval = time - this.lastBlinkTime;
                    if (interval > this.blinkInterval) {
                        this.blinkOn = !this.blinkOn;
                        this.lastBlinkTime = time;
                    }
                    if (this.blinkOn) {
                        this.focusedHighlightedDrawable.setBounds(this.narrowBounds);
                        this.focusedHighlightedDrawable.draw(canvas);
                    }
                    else {
                        this.focusedAltDrawable.setBounds(this.narrowBounds);
                        this.focusedAltDrawable.draw(canvas);
                    }
                }
                else {
                    this.focusedHighlightedDrawable.setBounds(this.narrowBounds);
                    this.focusedHighlightedDrawable.draw(canvas);
                }
            }
            else {
                // When blinking but not highlighted, the alternate image is shown steadily, with
                // no timer involved.
                if (this.isBlinking()) {
                    this.focusedAltDrawable.setBounds(this.narrowBounds);
                    this.focusedAltDrawable.draw(canvas);
                }
                else {
                    this.focusedDrawable.setBounds(this.narrowBounds);
                    this.focusedDrawable.draw(canvas);
                }
            }
            // A focused label uses the larger underlined paint at the same origin as the plain
            // label.
            canvas.drawText(this.label, this.textPosition.x, this.textPosition.y, this.focusedPaint);
        }
        else {
            if (this.isTransfer()) {
                if (this.isHighlighted()) {
                    this.plainHighlightedDrawable.setBounds(this.wideBounds);
                    this.plainHighlightedDrawable.draw(canvas);
                }
                else {
                    this.plainDrawable.setBounds(this.wideBounds);
                    this.plainDrawable.draw(canvas);
                }
            }
            else if (this.isHighlighted()) {
                if (this.isBlinking()) {
                    long time = System.currentTimeMillis();
                    long interval = time - this.lastBlinkTime;
                    if (interval > this.blinkInterval) {
                        this.blinkOn = !this.blinkOn;
                        this.lastBlinkTime = time;
                    }
                    if (this.blinkOn) {
                        this.plainHighlightedDrawable.setBounds(this.narrowBounds);
                        this.plainHighlightedDrawable.draw(canvas);
                    }
                    else {
                        this.activeDrawable.setBounds(this.narrowBounds);
                        this.activeDrawable.draw(canvas);
                    }
                }
                else {
                    this.plainHighlightedDrawable.setBounds(this.narrowBounds);
                    this.plainHighlightedDrawable.draw(canvas);
                }
            }
            else {
                // The same rule applies unfocused: blinking without highlight shows the active
                // image steadily, and the timer only runs when both bits are set.
                if (this.isBlinking()) {
                    this.activeDrawable.setBounds(this.narrowBounds);
                    this.activeDrawable.draw(canvas);
                }
                else {
                    this.plainDrawable.setBounds(this.narrowBounds);
                    this.plainDrawable.draw(canvas);
                }
            }
            canvas.drawText(this.label, this.textPosition.x, this.textPosition.y, this.plainPaint);
        }
        // Continuous invalidation is what advances the blink. Without it, blinkOn would change
        // only when something else triggered a redraw.
        this.invalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mode != View.MeasureSpec.EXACTLY) {
            // Padding is added before the density multiply, so it is scaled too. For example,
            // density 2 with padding 5+5 gives (200+10)*2 = 420 px, capped by AT_MOST.
            width = (int)((200 + this.getPaddingLeft() + this.getPaddingRight()) * this.getResources().getDisplayMetrics().density);
            if (mode == View.MeasureSpec.AT_MOST) width = Math.min(width, size);
        }
        else width = size;
        mode = View.MeasureSpec.getMode(heightMeasureSpec);
        size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode != View.MeasureSpec.EXACTLY) {
            // For example, density 2 with no padding gives (20+0)*2 = 40 px, which matches the 20
            // dp height of the drawable bounds.
            height = (int)((20 + this.getPaddingTop() + this.getPaddingBottom()) * this.getResources().getDisplayMetrics().density);
            if (mode == View.MeasureSpec.AT_MOST) height = Math.min(height, size);
        }
        else height = size;
        this.setMeasuredDimension(width, height);
    }
}
