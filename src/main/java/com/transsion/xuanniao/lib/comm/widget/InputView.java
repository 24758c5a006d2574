/*
 * A general text field with a clear button and an underline, whose hint, maximum length and line
 * visibility come from the InputView attributes. Unlike the other inputs here, it binds its fields
 * before applying attributes, because applyAttributes uses editText and line directly. Typing
 * toggles the clear button, a plain click listener empties the text, and focus changes recolour
 * whichever view line refers to.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.xuanniao.lib.R;

/**
 * 输入框，类似文本，只是带了删除图标
 */
public class InputView extends FrameLayout {

    public EditText editText;
    public View line;
    public ImageView clearButton;

    /**
     * Skips inflation, so the fields remain null. getText, setHint and setInputType check for that
     * case.
     */
    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_input_view, this, true);
        bindViews();
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
    }

    public void setHint(String hint) {
        if (editText != null) {
            this.editText.setHint(hint);
        }
    }

    public String getText() {
        return editText == null ? "" : editText.getText().toString();
    }

    /**
     * A null text is ignored. Otherwise the cursor is placed after the last character, for example
     * at 5 for "hello".
     */
    public void setText(String text) {
        if(text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    public void setInputType(int type) {
        if (editText != null) {
            editText.setInputType(type);
        }
    }

    /**
     * Replaces the key listener, so only characters found in digits are accepted.
     */
    public void setDigits(String digits) {
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    /**
     * Only changes which view FocusListener recolours. The inflated line keeps any visibility
     * already set by show_line.
     */
    public void setLine(View line) {
        this.line = line;
    }

    public final void bindViews() {
        clearButton = findViewById(R.id.clear);
        editText = findViewById(R.id.edit);
        line = findViewById(R.id.line);

        clearButton.setOnClickListener(new ClearClickListener());
        editText.addTextChangedListener(new ClearVisibilityWatcher());
        editText.setOnFocusChangeListener(new FocusListener());
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_text);
        editText.setHint(hint);
        // max_length defaults to -1, which adds no filter. Any value of 0 or more installs a
        // LengthFilter that replaces the field's current filters, so 0 blocks all input.
        int maxLength = typedArray.getInteger(R.styleable.InputView_max_length, -1);
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        // A hidden line uses GONE here, so it takes no space, unlike the INVISIBLE used by the
        // other inputs.
        if (!showLine) {
            line.setVisibility(GONE);
        }
        typedArray.recycle();
    }

    public class ClearClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            editText.setText("");
        }
    }

    public class ClearVisibilityWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is also reached after the clear click's setText(""), which hides the button.
            clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            line.setBackgroundColor(getResources()
                    .getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }
}
