/*
 * A seek bar fixed to 0..100 that draws the score for the current progress as text above the
 * thumb. The constructor enlarges the top padding to leave room for that text; onDraw asks
 * getScoreText for the label and places it over the progress point, kept inside the view's edges.
 * scoreType and sortOrder are read again at every draw.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 打分条：进度 0-100，按 scoreType（5 分或 10 分制）等分。滑块上方显示当前得分：
 * 进度为 0 的一端显示 setDefaultAnswer 设置的文字，另一端的"不知道"位置（正序时）显示"不知道"。
 * sortOrder 为 "1"（正序）时左端为最高分、向右递减；其它值时左端之后从 1 分开始递增。
 */
public class ScoreSeekBar extends AppCompatSeekBar {

    /**
     * 本打分条的分制：5 或 10
     */
    public int scoreType = 10;
    /**
     * 本打分条（矩阵打分题）的排列顺序，"1" 为正序（由矩阵题适配器设置）
     */
    public String sortOrder = "2";

    private static final String UNKNOWN = "不知道";

    private String mDefaultAnswer;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public ScoreSeekBar(Context context) {
        this(context, null);
    }

    public ScoreSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        mTextPaint.setColor(0xff1e6fd9);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        // 上方留出显示得分文字的空间
        int textSpace = (int) (mTextPaint.getTextSize() * 1.6f);
        setPadding(getPaddingLeft(), getPaddingTop() + textSpace, getPaddingRight(), getPaddingBottom());
    }

    /**
     * 进度为 0 时显示的文字（如"不知道"、"未做答"、"10  分"）
     */
    public void setDefaultAnswer(String defaultAnswer) {
        mDefaultAnswer = defaultAnswer;
        invalidate();
    }

    /**
     * 当前进度对应的文字
     */
    private String getScoreText() {
        int progress = getProgress();
        if (progress == 0) {
            return mDefaultAnswer == null ? "" : mDefaultAnswer;
        }
        // Width of one score band: 100/10 = 10 or 100/5 = 20; max(1, ...) keeps the step non-zero
        // if scoreType exceeds the maximum.
        int step = Math.max(1, getMax() / scoreType);
        // With scoreType 10 (step 10): progress 35 gives 65/10 = 6 when the order is "1" and 35/10
        // = 3 otherwise; progress 100 in order "1", or 1 to 9 in the other order, gives 0 and so
        // the unknown text.
        int score = "1".equals(sortOrder) ? (getMax() - progress) / step : progress / step;
        if (score <= 0) {
            return UNKNOWN;
        }
        return score + "  分";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getScoreText();
        if (text.length() == 0) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // The progress fraction of the padded width, e.g. width 500 with 20 px padding each side
        // and progress 50 gives 20 + 460 * 0.5 = 250.
        float x = getPaddingLeft() + available * (float) getProgress() / Math.max(1, getMax());
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        float half = mTextBounds.width() / 2f;
        // Keeps the whole text inside the view: with text 40 px wide, x stays between 20 and width
        // - 20.
        x = Math.max(half, Math.min(getWidth() - half, x));
        // ascent is negative, so -ascent + 2 places the text top just below the view's top edge,
        // inside the padding added in the constructor.
        canvas.drawText(text, x, -mTextPaint.ascent() + 2, mTextPaint);
    }
}
