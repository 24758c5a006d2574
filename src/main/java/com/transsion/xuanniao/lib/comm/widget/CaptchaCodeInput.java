/*
 * A composite captcha field: it inflates a layout with a text box, a clear button, an underline
 * and a captcha image, then wires them together. The two-argument constructor inflates first and
 * applies the InputView attributes before bindViews fills the fields, so applyAttributes looks
 * views up by id instead of using editText. Typing shows or hides the clear button through
 * ClearButtonWatcher. Taps on the clear button or the image go through ClickHandler, which either
 * empties the text or forwards the tap to the CaptchaListener. The caller supplies the captcha
 * picture with setImageBitmap.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui.dialog.DebouncedClickListener;
import com.transsion.xuanniao.lib.R;

public class CaptchaCodeInput extends FrameLayout {

    public interface CaptchaListener {
        void onCaptchaClick();
    }

    public EditText editText;
    public ImageView captchaImage;

    public CaptchaListener captchaListener;

    /**
     * Neither inflates the layout nor binds views, so editText and captchaImage stay null when
     * this constructor is used.
     */
    public CaptchaCodeInput(Context context) {
        super(context);
    }

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_view_captcha_input, this, true);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        bindViews();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        captchaImage.setImageBitmap(bitmap);
    }

    /**
     * show_line defaults to true, and false makes the line INVISIBLE, so it still takes space. An
     * absent or empty hint_resource leaves the layout's own hint in place. recycle returns the
     * array to the framework, so it must stay the last use of it.
     */
    public final void applyAttributes(TypedArray typedArray) {
        String textResource = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (textResource != null && !textResource.isEmpty()) {
            ((EditText) findViewById(R.id.edit)).setHint(textResource);
        }
        typedArray.recycle();
    }

    public final void bindViews() {
        editText = findViewById(R.id.edit);
        editText.addTextChangedListener(new ClearButtonWatcher());
        findViewById(R.id.clear).setOnClickListener(new ClickHandler());
        captchaImage = findViewById(R.id.captcha);
        captchaImage.setOnClickListener(new ClickHandler());
    }

    public class ClearButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // ClickHandler's setText("") also reaches this method, with length 0, so clearing the
            // field hides the button.
            findViewById(R.id.clear).setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public class ClickHandler extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.clear) {
                editText.setText("");
            } else if (v.getId() == R.id.captcha) {
                // With no listener set, taps on the captcha image do nothing.
                if (captchaListener != null) {
                    captchaListener.onCaptchaClick();
                }
            }
        }
    }
}
