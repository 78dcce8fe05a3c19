package app.orders3;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Kept between calls: true only right after an item at the start of a row was measured.
     */
    private boolean firstRow = false;
    private int spacing;
    private int spanCount;

    public ItemSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // figure out the size of the left/right spacing
        // for the grid-based layout
        float totalSpacing = spacing * (spanCount - 1);
        // The per-column share of the total gap. Width 1000, spanCount 3, spacing 30: totalSpacing
        // 60, 333 - 313 = 20. The row then gets right 20, then 10 + 10, then left 20, so it adds
        // up to 60.
        int spacingH = parent.getWidth() / spanCount - (int) (((float) parent.getWidth() - totalSpacing) / (float) spanCount);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(); // item position

        // first row
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }

        // first item in a row - no left spacing
        if (position % spanCount == 0) {
            outRect.left = 0;
            outRect.right = spacingH;
            firstRow = true;
        }
        // last item in a row - no right spacing
        else if ((position + 1) % spanCount == 0) {
            firstRow = false;
            outRect.right = 0;
            outRect.left = spacingH;
        }
        // item right after the first one in a row
        else if (position % spanCount == 1) {
            firstRow = false;
            outRect.left = spacing - spacingH;
            // Shifting by two makes the test below true for the second-to-last column.
            position += 2;
            // second to last item in a row
            if (position % spanCount == 0) {
                outRect.right = spacing - spacingH;
            }
            // everything else has half of the spacing on the right
            else {
                outRect.right = spacing / 2;
            }
        }
        // other items keep half of the left spacing; the second to last
        // item in a row cuts its right spacing
        else {
            firstRow = false;
            position += 2;
            if (position % spanCount == 0) {
                outRect.left = spacing / 2;
                outRect.right = spacing - spacingH;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
        // No bottom offset; vertical gaps come only from the top of rows after the first.
        outRect.bottom = 0;
    }

}
