/*
 * Builds nothing until initStyle is called. initStyle replaces all children with a row of equal
 * cells separated by thin lines, then lays a transparent numeric EditText over the whole row to
 * take the typing. Each text change redraws one dot per typed digit, and reaching the length set
 * in initStyle passes the digits to onFinish. The listener may be set before or after initStyle,
 * because the watcher reads the field at every change. Calling initStyle again rebuilds the row
 * and empties the input.
 */
package com.talbeza.mobilepos.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 支付密码输入框：一排格子，每输入一位显示一个圆点；输满 initStyle 给出的位数时回调 onFinish。
 * 输入由盖在格子上的透明 EditText 接收。
 */
public class PayPwdEditText extends FrameLayout {

    /**
     * One cell per digit; null until initStyle runs.
     */
    private TextView[] cells;
    private OnTextFinishListener onTextFinishListener;

    public PayPwdEditText(Context context) {
        super(context);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param bgDrawable 外框背景（drawable 资源）
     * @param pwdLength  密码位数
     * @param lineWidth  格子间分隔线宽度（px）
     * @param lineColor  分隔线颜色（color 资源）
     * @param textColor  圆点颜色（color 资源）
     * @param textSize   圆点大小（sp）
     */
    public void initStyle(int bgDrawable, final int pwdLength, float lineWidth, int lineColor, int textColor, int textSize) {
        // Clears the previous row and input field so that repeated calls do not stack them.
        removeAllViews();
        Context context = getContext();
        LinearLayout cellLayout = new LinearLayout(context);
        cellLayout.setBackgroundResource(bgDrawable);
        // The row is at least 44dp high.
        cellLayout.setMinimumHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        cells = new TextView[pwdLength];
        for (int i = 0; i < pwdLength; i++) {
            // A separator goes before every cell except the first, so 6 cells get 5 lines.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(ContextCompat.getColor(context, lineColor));
                // The width is rounded and kept at least 1 px; for example, 0.4f still gives 1 px.
                cellLayout.addView(line, new LinearLayout.LayoutParams(Math.max(1, Math.round(lineWidth)),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextColor(ContextCompat.getColor(context, textColor));
            cells[i].setTextSize(textSize);
            // Zero width with weight 1 makes all cells share the row width equally.
            cellLayout.addView(cells[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        EditText editText = new EditText(context);
        editText.setBackground(null);
        // Transparent text and a hidden cursor keep the digits out of sight; only the dots in the
        // cells show.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // A numeric password type brings up the number keypad.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input stops at pwdLength characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < cells.length; i++) {
                    // For example, with 3 of 6 digits typed the first three cells show a dot and
                    // the rest are blank.
                    cells[i].setText(i < s.length() ? "●" : "");
                }
                // Fires each time the length reaches pwdLength, so deleting a digit and typing it
                // again fires a second time.
                if (s.length() == pwdLength && onTextFinishListener != null) {
                    onTextFinishListener.onFinish(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Focus goes to the hidden field so that key input reaches it.
        editText.requestFocus();
    }

    public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
        this.onTextFinishListener = onTextFinishListener;
    }

    public interface OnTextFinishListener {
        void onFinish(String pwd);
    }
}
