/*
 * A TextView that rewraps its own text by hand while it is measured. When both measure modes are
 * exact and the view already has a size, each source line wider than the padded width is broken
 * with inserted newlines before the first character that would overflow. The rewritten string goes
 * back through setText before the normal measuring runs, and setAutoSplitEnabled can switch the
 * rewrapping off.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
    /**
     * Splitting is on by default, and when this is false onMeasure leaves the text untouched.
     */
    private boolean mEnabled = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoSplitEnabled(boolean enabled){
        mEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpace = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpace = MeasureSpec.getMode(heightMeasureSpec);
        if(widthSpace == MeasureSpec.EXACTLY && heightSpace == MeasureSpec.EXACTLY){//精确的模式
            //判断是否满足尺寸
            if(getWidth() > 0 && getHeight() > 0 && mEnabled){
                String newText = autoSplitText(this);
                // An empty result is not applied; for example, empty text splits to one empty
                // line, gains "\n", and loses it again at the end, giving "".
                if(!TextUtils.isEmpty(newText)){
                    this.setText(newText);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // If the padding exceeds the view width this value is negative, and the lineWidth ==
        // charWidth case then puts every character on its own line.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度
        //分隔文本
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // Each char's width is added up. On overflow a newline is inserted, the width
                // resets and --cnt measures the same char again on the new line. E.g. width 100
                // with 40-wide chars turns "abc" into "ab\nc". A char wider than the whole width
                // is kept alone on its line.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float charWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += charWidth;
                    if (lineWidth <= tvWidth || lineWidth == charWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // Every source line gets a newline after it, including the last one.
            sbNewText.append("\n");
        }
        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }
}
