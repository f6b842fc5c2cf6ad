/*
 * A custom view that draws one of two drawables in a fixed rectangle, chosen by a highlight bit.
 * The options passed at construction become flags. Bit 4 selects the compact drawable pair and the
 * wide bounds; bit 1 is the highlight state, which setHighlighted changes and onDraw reads.
 * onMeasure requests 20 dp plus padding on each axis unless the parent fixes the size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import renroro.guidejet.com.R;

public final class SegmentToggleView extends View
{
    private Drawable normalDrawable;
    private Drawable activeDrawable;
    private Rect narrowBounds;
    private Rect wideBounds;
    /**
     * Bit 1 means highlighted and bit 4 means compact. Other bits are kept but not read here, and
     * bit 4 never changes after construction.
     */
    private int flags;

    private boolean isCompact() {
        return (flags & 4) == 4;
    }

    public SegmentToggleView(Context context, int id, int options)
    {
        super(context);
        this.setId(id);
        this.flags = options;
        Resources resources = this.getResources();
        if (this.isCompact()) {
            this.normalDrawable = resources.getDrawable(R.drawable.seg_tn);
            this.activeDrawable = resources.getDrawable(R.drawable.seg_ta);
        }
        else {
            this.normalDrawable = resources.getDrawable(R.drawable.seg_n);
            this.activeDrawable = resources.getDrawable(R.drawable.seg_a);
        }
        float density = this.getResources().getDisplayMetrics().density;
        // Bounds are in pixels converted from dp. For example, density 2 gives narrow 22..38 by
        // 0..100 and wide 0..60 by 0..100.
        this.narrowBounds = new Rect((int)(11.0f * density), 0, (int)(19.0f * density), (int)(50.0f * density));
        this.wideBounds = new Rect(0, 0, (int)(30.0f * density), (int)(50.0f * density));
    }

    public final void setHighlighted(boolean highlighted) {
        // -2 is all ones except the lowest bit, so &= -2 clears only the highlight bit and keeps
        // the compact bit.
        if (highlighted) this.flags |= 1;
        else this.flags &= -2;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if ((this.flags & 1) == 1) {
            // Compact views draw into the wide rectangle; the others draw into the narrow one.
            if (this.isCompact()) this.activeDrawable.setBounds(this.wideBounds);
            else this.activeDrawable.setBounds(this.narrowBounds);
            this.activeDrawable.draw(canvas);
        }
        else {
            if (this.isCompact()) this.normalDrawable.setBounds(this.wideBounds);
            else this.normalDrawable.setBounds(this.narrowBounds);
            this.normalDrawable.draw(canvas);
        }
        // Invalidating on every draw schedules the next draw. This is how a setHighlighted change,
        // which does not invalidate itself, appears on the following frame.
        this.invalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // With EXACTLY the given size is used; otherwise 20 dp plus padding, capped by AT_MOST.
        if (mode != View.MeasureSpec.EXACTLY) {
            // Only the 20 is scaled, and padding is added in pixels. For example, density 1.5 with
            // padding 4+4 gives 30+8 = 38 px, and AT_MOST 32 caps it at 32.
            width = (int)(20.0f * this.getResources().getDisplayMetrics().density)
                    + this.getPaddingLeft() + this.getPaddingRight();
            if (mode == View.MeasureSpec.AT_MOST) width = Math.min(width, size);
        }
        else width = size;
        mode = View.MeasureSpec.getMode(heightMeasureSpec);
        size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode != View.MeasureSpec.EXACTLY) {
            height = (int)(20.0f * this.getResources().getDisplayMetrics().density)
                    + this.getPaddingTop() + this.getPaddingBottom();
            if (mode == View.MeasureSpec.AT_MOST) height = Math.min(height, size);
        }
        else height = size;
        this.setMeasuredDimension(width, height);
    }
}
