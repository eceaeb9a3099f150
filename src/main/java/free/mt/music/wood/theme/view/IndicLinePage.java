/*
 * Draws one bar per page of the attached ViewPager across its width, the current page's bar in the
 * selected colour, and redraws when the pager reports a new page. setViewPager must come after the
 * pager has an adapter, since drawing reads its count.
 */
package free.mt.music.wood.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line per page of a ViewPager, the current page's in the selected colour.
 */
public class IndicLinePage extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private int current;
    private int selectedColor, unselectedColor;

    public IndicLinePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        // The pager holds a single listener here, so this replaces any it already had.
        viewPager.setOnPageChangeListener(this);
        // Marks the starting page without waiting for a page change.
        onPageSelected(position);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        // Each page gets an equal slice: 300 px and 3 pages give slices of 100 px.
        float width = count == 0 ? 0 : (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : unselectedColor);
            // Two pixels come off each side of a slice, leaving 4 px between bars: in the example
            // the first bar spans 2 to 98.
            canvas.drawRect(i * width + 2, 0, (i + 1) * width - 2, getHeight(), paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
