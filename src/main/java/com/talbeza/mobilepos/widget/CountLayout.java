/*
 * Builds three children in code: a minus image, a non-focusable text that holds the count, and a
 * plus image. The two images are 28dp squares. A click reads the current number back from the
 * text, computes the new value and passes it to changeCount. changeCount updates the text, shows
 * or hides the minus and the number, and notifies the listener. The count lives only in that text,
 * so a caller that sets the text through getEditText must also set the visibility of the minus and
 * the number itself.
 */
package com.talbeza.mobilepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.housekeeping.R;

/**
 * 数量增减控件：减号、数量、加号。数量取自中间的文本，最小为 0；
 * 数量为 0 时减号和数量隐藏，只留加号。每次增减后回调 OnCountClickListener。
 */
public class CountLayout extends LinearLayout {

    private ImageView leftImageView;
    private EditText editText;
    private OnCountClickListener onCountClickListener;

    public CountLayout(Context context) {
        super(context);
        init(context);
    }

    public CountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 28dp converted to pixels; for example, a density of 2 gives 56 px.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);

        leftImageView = new ImageView(context);
        leftImageView.setImageResource(R.drawable.widget_count_minus);
        // INVISIBLE rather than GONE keeps the space, so the plus does not move when the count
        // reaches 0.
        leftImageView.setVisibility(INVISIBLE);
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = getCount();
                // At 0 a click on the minus does nothing, and the listener is not called.
                if (count <= 0) return;
                changeCount(count - 1, true);
            }
        });
        addView(leftImageView, new LayoutParams(size, size));

        editText = new EditText(context);
        editText.setBackground(null);
        // The text cannot take focus, so the count changes only through the buttons or through
        // code.
        editText.setFocusable(false);
        editText.setGravity(Gravity.CENTER);
        editText.setMinWidth(size);
        editText.setPadding(0, 0, 0, 0);
        editText.setText("0");
        editText.setVisibility(INVISIBLE);
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView rightImageView = new ImageView(context);
        rightImageView.setImageResource(R.drawable.widget_count_plus);
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here.
                changeCount(getCount() + 1, false);
            }
        });
        addView(rightImageView, new LayoutParams(size, size));
    }

    /**
     * Empty or non-numeric text counts as 0; for example, "abc" followed by a plus click gives 1.
     */
    private int getCount() {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param isLess 是否为点击减号
     */
    private void changeCount(int count, boolean isLess) {
        editText.setText(String.valueOf(count));
        // For example, a count of 1 followed by a minus click gives 0, which hides both the minus
        // and the number.
        int visibility = count > 0 ? VISIBLE : INVISIBLE;
        editText.setVisibility(visibility);
        leftImageView.setVisibility(visibility);
        // The listener sees the text already updated.
        if (onCountClickListener != null) {
            onCountClickListener.onCountClick(count, isLess);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public void setOnCountClickListener(OnCountClickListener onCountClickListener) {
        this.onCountClickListener = onCountClickListener;
    }

    public interface OnCountClickListener {
        /**
         * @param count  增减后的数量
         * @param isLess 是否为点击减号
         */
        void onCountClick(int count, boolean isLess);
    }
}
