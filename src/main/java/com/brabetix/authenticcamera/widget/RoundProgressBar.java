/*
 * Draws a circular progress indicator: a thin base circle; an arc or pie wedge that covers
 * progress/max of a turn, starting at the top; and optionally the percentage in the center.
 * Colors, sizes, max, text visibility and style come from XML attributes or their defaults.
 * setProgress clamps the value and schedules a redraw from any thread. onDraw derives all geometry
 * from the view width on every call.
 */
package com.brabetix.authenticcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brabetix.authenticcamera.R;

public class RoundProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * 圆环的颜色
     */
    private int circleColor;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体大小
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress = 0;
    /**
     * 是否显示中间的进度
     */
    private boolean textVisible;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * Values for style: STROKE_STYLE draws an open arc and can show text; FILL_STYLE draws a
     * filled wedge with no text.
     */
    public static final int STROKE_STYLE = 0;
    public static final int FILL_STYLE = 1;

    public RoundProgressBar(Context context) {
        // The shorter constructors delegate with null attributes and style 0, so every default
        // applies.
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        // textSize defaults to 30 px and roundWidth to 5 px.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.BLACK);
        progressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 30);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        // max defaults to 100, text visibility to true and style to STROKE_STYLE.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textVisible = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE_STYLE);

        // Recycle only after every attribute has been read; the TypedArray cannot be used
        // afterwards.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both center coordinates use the width, so the ring sits in the top square of the view; a
        // height smaller than the width clips it.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2);
        // Example: width 200 and roundWidth 5 give centre 100 and radius (int) 97.5 = 97, then 95
        // after this inset.
        radius -= 2;
        paint.setColor(circleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置画笔形状样式
        // The base ring is 2 px thinner than the progress arc drawn later with the full
        // roundWidth.
        paint.setStrokeWidth(roundWidth - 2); //设置圆环线宽
        paint.setAntiAlias(true);           //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint);  //画出圆环

        Log.e("log", "" + centre);

        paint.setStrokeWidth(0);

        // 设置中间百分比的文字的字体颜色
        paint.setColor(textColor);

        //设置中间百分比的文字的字体大小
        paint.setTextSize(textSize);

        //设置中间百分比的文字的字体格式
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Truncated, not rounded: progress 37 of max 200 gives 18.5, shown as 18%.
        int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0

        //测量中间的text文字有多大
        float textWidth = paint.measureText(percent + "%");


        // 如果显示文字，且是"STROKE_STYLE",就显示中间的百分比
        if (textVisible && style == STROKE_STYLE) {
            // 画出进度百分比
            // percent 百分比
            // textWidth  文字的宽度
            // textSize 文字的大小
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        // 设置画笔样式
        paint.setStrokeWidth(roundWidth);  //设置画笔宽度
        // The oval built below is the ring circle grown by 1 px on each side: with centre 100 and
        // radius 95 it spans 4 to 196.
        paint.setColor(progressColor);  //设置画笔颜色

        // 新建一个矩阵 （矩形）用于存放弧形
        RectF oval = new RectF(centre - radius - 1, centre - radius - 1, centre + radius + 1, centre + radius + 1); // 用于定义的圆弧的形状和大小的界限

        // 根据风格进行相应的操作
        switch (style) {
            // 根据进度画圆弧
            case STROKE_STYLE:
                //设置画笔形状，STROKE为空心圆，FILL是实心
                paint.setStyle(Paint.Style.STROKE);
                // Start -90 degrees is twelve o'clock and the sweep grows clockwise; 37 of 200
                // sweeps 66.6 degrees, and useCenter false leaves an open arc.
                canvas.drawArc(oval, -90, (float) progress / max * 360, false, paint);  //根据进度画圆弧
                break;
            case FILL_STYLE:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);  //SOROKE为空心，FILL和FILL_AND_STROKE为实心
                if (progress != 0) {
                    // useCenter true joins the arc to the center as a pie wedge; nothing is drawn
                    // at zero progress.
                    canvas.drawArc(oval, -90, (float) progress / max * 360, true, paint);  //根据进度画圆弧
                }
                break;

        }

    }

    /**
     * 获取进度最大值
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度最大值
     */
    public synchronized void setMax(int max) {
        // Zero is accepted; only negative values throw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，通过此来更新UI
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped: with max 100, 150 is stored as 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate may be called off the UI thread; onDraw runs later on that thread
            // with the new value.
            postInvalidate();  // 刷新界面，这里是线程安全的
        }
    }


    // 以下的代码是对外面，提供了一系列的对于圆弧的自定义操作

    /**
     * 获取圆环的颜色
     */
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * 设置圆环的颜色
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    /**
     * 获取圆环当前进度的颜色
     */
    public int getCricleProgressColor() {
        return progressColor;
    }

    /**
     * 设置圆环当前进度的颜色
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    /**
     * 获取中间进度百分比的字符串的颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置中间进度百分比的字符串的颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 获取中间进度百分比的字符串的字体大小
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * 设置中间进度百分比的字符串的字体大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 获取圆环的宽度
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 设置圆环的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
