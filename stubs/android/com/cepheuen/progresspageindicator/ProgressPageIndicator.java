// Stand-in for the ProgressPageIndicator view library, which no registry serves: one dot per page
// of the ViewPager it is given, the current page's dot filled and the others outlined. It reads
// its attributes through the R$styleable under src/main/java.
package com.cepheuen.progresspageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ProgressPageIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotGap;
    private final float radius;
    private final float strokeRadius;
    private ViewPager viewPager;

    public ProgressPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.ProgressPageIndicator);
        dotGap = a.getDimension(R$styleable.ProgressPageIndicator_dotGap, 8 * density);
        fillPaint.setColor(a.getColor(R$styleable.ProgressPageIndicator_fillColor, Color.DKGRAY));
        radius = a.getDimension(R$styleable.ProgressPageIndicator_radius, 5 * density);
        strokePaint.setColor(a.getColor(R$styleable.ProgressPageIndicator_strokeColor, Color.GRAY));
        strokeRadius = a.getDimension(R$styleable.ProgressPageIndicator_strokeRadius, 5 * density);
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float dotSize() {
        return 2 * Math.max(radius, strokeRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = (int) (count * dotSize() + Math.max(0, count - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float size = dotSize();
        float left = (getWidth() - (count * size + Math.max(0, count - 1) * dotGap)) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * (size + dotGap) + size / 2;
            if (i == viewPager.getCurrentItem()) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else {
                canvas.drawCircle(cx, cy, strokeRadius, strokePaint);
            }
        }
    }
}
