/*
 * A password field limited to 16 ASCII letters and digits, with a delete button, a show/hide
 * toggle and an underline that changes colour with focus. The constructor inflates the layout and
 * applies the attributes by view id before bindViews fills the fields. bindViews wires the delete
 * click, the toggle, a watcher that shows the delete button while text exists, the focus listener
 * and the input filters. passwordVisible starts false and flips on each toggle tap, choosing both
 * the icon and the input type.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.xuanniao.lib.R;

public class PasswordView extends FrameLayout {

    public EditText passwordEdit;
    public ImageView actionView;
    public ImageView deleteView;

    public boolean passwordVisible = false;

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_password_input_layout, this, true);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        bindViews();
    }

    public String getText() {
        return passwordEdit.getText().toString();
    }

    public final void applyAttributes(TypedArray typedArray) {
        String textResource = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        ((EditText) findViewById(R.id.password_view)).setHint(textResource);
        typedArray.recycle();
    }

    public final void bindViews() {
        deleteView = findViewById(R.id.delete_view);
        actionView = findViewById(R.id.action_view);
        passwordEdit = findViewById(R.id.password_view);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the type change so the cursor can be put back after its
                // last character.
                CharSequence content = passwordEdit.getText();
                // A password input type is used while hidden and a visible one while shown.
                // passwordVisible tracks which one is active.
                int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                if (!passwordVisible) {
                    passwordVisible = true;
                    actionView.setImageResource(R.drawable.xn_show);
                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                } else {
                    passwordVisible = false;
                    actionView.setImageResource(R.drawable.xn_hide);
                }
                // setInputType can switch the typeface for password types, so sans-serif is
                // applied again after it.
                passwordEdit.setInputType(inputType);
                if (content != null && content.length() > 0) {
                    passwordEdit.setSelection(content.length());
                }
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });
        // Sets sans-serif from the start, matching what the toggle applies after each type change.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the button's space, so the field doesn't shift when the first
                // character is typed or the text is cleared.
                deleteView.setVisibility(s == null || s.length() <= 0 ? INVISIBLE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener());
        // setFilters replaces any filters from the layout with these two. The first drops an
        // insertion whose character at start fails inStringArea by returning "", and keeps it by
        // returning null: typing '#' adds nothing, while 'a' is kept. A deletion has an empty
        // source, so start equals its length and it passes. LengthFilter then caps the text at 16
        // characters.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (start < source.length() && !inStringArea(source.charAt(start))) {
                    return "";
                }
                return null;
            }
        }, new InputFilter.LengthFilter(16)});
    }

    /**
     * 限制密码输入范围
     */
    private boolean inStringArea(char source) {
        // The letters A to Z in both cases and the digits 0 to 9 are allowed. Anything else,
        // including spaces and punctuation, is refused.
        String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        return allowed.contains(String.valueOf(source));
    }

    public class PasswordFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }
}
