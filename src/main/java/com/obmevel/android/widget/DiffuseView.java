/*
 * Draws a radar-style pulse: concentric rings that widen and fade around a solid core circle, with
 * an optional bitmap centred on it. Two parallel lists hold one alpha and one extra radius per
 * ring, and every onDraw call draws each ring, advances it one step, and may add or drop rings.
 * While mIsDiffuse is set, onDraw requests another frame. The overridden invalidate lets that
 * happen only while the window has focus, so onWindowFocusChanged resumes the loop. Call start to
 * run the animation and stop to reset it to a single ring.
 */
package com.obmevel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.soldarel.android.p1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达效果
 */
public class DiffuseView extends View {
    private Paint mPaint;
    /**
     * Field initializers run before the constructor body, so these resource colours are only
     * fallbacks for the XML attributes read there.
     */
    private int mColor = getResources().getColor(R.color.colorAccent);
    private int mCoreColor = getResources().getColor(R.color.colorPrimary);
    //雷达中的圆心半径
    private float mCoreRadius = 150;
    //波纹与半径差距
    private int mDiffuseWidth = 3;
    //波纹最大宽度
    private Integer mMaxWidth = 255;
    //波纹速度
    private int mDiffuseSpeed = 5;
    /**
     * Keeps onDraw scheduling the next frame; start sets it and stop clears it.
     */
    private boolean mIsDiffuse = false;
    //波纹颜色透明度
    private List<Integer> mAlphas = new ArrayList<>();
    //波纹宽度
    private List<Integer> mWidths = new ArrayList<>();
    //圆心位图
    private Bitmap mBitmap;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // init runs first so the seed ring exists, and any attribute missing from the XML keeps
        // the field value passed as its fallback.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiffuseView, defStyleAttr, 0);
        mColor = typedArray.getColor(R.styleable.DiffuseView_diffuse_color, mColor);
        mCoreColor = typedArray.getColor(R.styleable.DiffuseView_diffuse_coreColor, mCoreColor);
        mCoreRadius = typedArray.getFloat(R.styleable.DiffuseView_diffuse_coreRadius, mCoreRadius);
        mDiffuseWidth = typedArray.getInt(R.styleable.DiffuseView_diffuse_width, mDiffuseWidth);
        mMaxWidth = typedArray.getInt(R.styleable.DiffuseView_diffuse_maxWidth, mMaxWidth);
        mDiffuseSpeed = typedArray.getInt(R.styleable.DiffuseView_diffuse_speed, mDiffuseSpeed);
        // -1 marks an unset attribute, leaving mBitmap null so no image is drawn.
        int resourceId = typedArray.getResourceId(R.styleable.DiffuseView_diffuse_coreImage, -1);
        if (resourceId != -1) {
            mBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        typedArray.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mAlphas.add(255);
        mWidths.add(0);
    }

    @Override
    public void invalidate() {
        // Dropping redraw requests while the window lacks focus pauses the self-repeating onDraw
        // loop until onWindowFocusChanged calls invalidate again.
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    public boolean isDiffuse() {
        return mIsDiffuse;
    }

    @Override
    public void onDraw(Canvas canvas) {
        mPaint.setColor(mColor);
        int i = 0;
        while (i < mAlphas.size()) {
            Integer alpha = mAlphas.get(i);
            mPaint.setAlpha(alpha);
            Integer width = mWidths.get(i);
            //中心点在自身宽度的4/5处，调整时自行修改或设置
            canvas.drawCircle(getWidth() - getWidth() / 5, getHeight() / 2, mCoreRadius + width, mPaint);
            // Default trace: at speed 5 a ring grows 5 px and loses 5 alpha per frame, reaching
            // width 255 after 51 frames; alpha would hit 0 on that step, so it is clamped to 1 and
            // the ring then stays at full width, barely visible.
            if (alpha > 0 && width < mMaxWidth) {
                mAlphas.set(i, alpha - mDiffuseSpeed > 0 ? alpha - mDiffuseSpeed : 1);
                mWidths.set(i, width + mDiffuseSpeed);
            }
            i++;
        }
        // Adds a ring once the newest one has grown mMaxWidth / mDiffuseWidth in integer division,
        // by default 255 / 3 = 85, which is every 17 frames at speed 5. This reads the last
        // element, so both lists must never be empty.
        if (mWidths.get(mWidths.size() - 1) >= mMaxWidth / mDiffuseWidth) {
            mAlphas.add(255);
            mWidths.add(0);
        }
        // Drops the oldest ring from both lists at the same index, keeping them aligned and
        // leaving at most nine rings between frames.
        if (mWidths.size() >= 10) {
            mWidths.remove(0);
            mAlphas.remove(0);
        }
        mPaint.setAlpha(255);
        mPaint.setColor(mCoreColor);
        canvas.drawCircle(getWidth() - getWidth() / 5, getHeight() / 2, mCoreRadius, mPaint);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, getWidth() - getWidth() / 5 - mBitmap.getWidth() / 2, getHeight() / 2 - mBitmap.getHeight() / 2, mPaint);
        }
        // The rings were already advanced above whether or not the animation runs; this only
        // decides whether to schedule the next frame.
        if (mIsDiffuse) {
            invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // This also draws one frame when not diffusing, which advances every ring by one step.
        if (hasWindowFocus) {
            invalidate();
        }
    }

    /**
     * Setters take effect on the next draw and request no redraw themselves.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setCoreColor(int color) {
        mCoreColor = color;
    }

    public void setCoreImage(int resId) {
        mBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setCoreRadius(int radius) {
        mCoreRadius = radius;
    }

    public void setDiffuseSpeed(int speed) {
        mDiffuseSpeed = speed;
    }

    public void setDiffuseWidth(int diffuseWidth) {
        mDiffuseWidth = diffuseWidth;
    }

    public void setMaxWidth(int maxwidth) {
        mMaxWidth = maxwidth;
    }

    /**
     * If the window lacks focus this invalidate is dropped, and the loop begins when focus
     * returns.
     */
    public void start() {
        mIsDiffuse = true;
        invalidate();
    }

    public void stop() {
        mIsDiffuse = false;
        // Restores the single seed ring that init creates, then redraws once to show it.
        mWidths.clear();
        mAlphas.clear();
        mAlphas.add(255);
        mWidths.add(0);
        invalidate();
    }
}
