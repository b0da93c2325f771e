/*
 * Base for a RecyclerView swipe handler: rows can be swiped only to the left, dragging is refused,
 * and subclasses decide what a completed swipe does. While a row moves, onChildDraw paints a red
 * strip in the space the row uncovers on its right, with a delete icon centered vertically, and
 * then lets the default drawing move the row. When the row is back at zero offset and no longer
 * touched, it clears that strip instead.
 */
package com.yy.adam.yplayer.playlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.yy.adam.yplayer.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback
{
    private final Drawable deleteIcon;
    private final ColorDrawable background;
    private final Paint clearPaint;
    private final int backgroundColor;
    private final int iconWidth;
    private final int iconHeight;

    public SwipeToDeleteCallback(Context context)
    {
        // No drag directions and LEFT as the only swipe direction; onSwiped stays abstract for
        // subclasses.
        super(0, ItemTouchHelper.LEFT);

        this.deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24);
        // A missing drawable gives zero size, so the icon math below still runs and only the
        // drawing is skipped.
        this.iconWidth = (this.deleteIcon != null ? this.deleteIcon.getIntrinsicWidth() : 0);
        this.iconHeight = (this.deleteIcon != null ? this.deleteIcon.getIntrinsicHeight() : 0);
        this.background = new ColorDrawable();
        this.backgroundColor = Color.parseColor("#f44336");

        Paint clearPaint = new Paint();
        // CLEAR mode makes drawRect erase pixels to transparent instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = clearPaint;
    }

    private final void drawClearRect(Canvas canvas, float left, float top, float right, float bottom)
    {
        if (canvas != null) {
            canvas.drawRect(left, top, right, bottom, this.clearPaint);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Returning false refuses every move between positions.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getBottom() - itemView.getTop();

        // A swipe counts as canceled only when the row sits at dX 0 and the user is no longer
        // touching it.
        boolean noOffset = dX == 0.0F ? true:false;
        boolean isCanceled = noOffset && !isCurrentlyActive;

        if (isCanceled == false) {
            this.background.setColor(this.backgroundColor);
            // dX is negative for a left swipe, so right + dX is the uncovered left edge, e.g.
            // right 1080 and dX -200 give a strip from 880 to 1080.
            this.background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            this.background.draw(c);

            // Icon is vertically centered, with the same margin on the right side
            int deleteIconTop = itemView.getTop() + (itemHeight - this.iconHeight) / 2;
            // The margin equals the vertical gap, e.g. a 120px row with a 48px icon leaves 36px
            // above, below and to the right of the icon.
            int deleteIconMargin = (itemHeight - this.iconHeight) / 2;
            int deleteIconLeft = itemView.getRight() - deleteIconMargin - iconWidth;
            int deleteIconRight = itemView.getRight() - deleteIconMargin;
            int deleteIconBottom = deleteIconTop + this.iconHeight;

            if (this.deleteIcon != null) {
                this.deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            }
            if (this.deleteIcon != null) {
                this.deleteIcon.draw(c);
            }
        }
        else {
            // Swipe canceled: clear the area left behind by the item
            drawClearRect(c, itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        }

        // Runs last so the default translation of the row by dX comes after the strip and icon are
        // drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
