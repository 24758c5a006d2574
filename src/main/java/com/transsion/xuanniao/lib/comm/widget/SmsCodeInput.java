/*
 * A composite input for an SMS verification code, made of an edit field, a clear button, an
 * underline and a "get code" label that doubles as a resend countdown. The attribute-taking
 * constructor inflates the layout, applies the InputView attributes, then wires the child views to
 * listeners. Text changes toggle the clear button, focus recolors the underline, and clicks on the
 * clear button empty the field while clicks on the label go to the SmsCodeListener. startCountDown
 * rewrites the label each tick and reports the end of the countdown to the same listener;
 * detaching from the window cancels the countdown.
 */
package com.transsion.xuanniao.lib.comm.widget;

import app.ui.dialog.DebouncedClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;

public class SmsCodeInput extends FrameLayout {
    public EditText editText;
    public TextView getCodeView;
    public CountDownTimer countDownTimer;
    /**
     * Set to true by startCountDown and back to false only in the timer's onFinish.
     */
    public boolean counting = false;

    /**
     * Defaults to 60,000 ms, or 60 seconds. This and the interval are read only when
     * startCountDown first builds the timer, so later setter calls do not change a timer that
     * already exists.
     */
    public long millisInFuture = 60 * 1000L;
    public long countDownInterval = 1000L;

    public SmsCodeListener smsCodeListener;

    public SmsCodeInput(Context context) {
        super(context);
    }

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_input, this, true);
        // applyAttributes recycles this TypedArray, so it must not be read after that call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(a);
        // Binding has to follow inflation, because findViewById only finds the children that
        // inflate added to this view.
        bindViews();
    }

    public String getText() {
        return editText.getText().toString();
    }


    /**
     * The timer is built lazily on the first call and reused by every later call.
     */
    public void startCountDown() {
        this.counting = true;
        if (countDownTimer == null) {
            this.countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining milliseconds are divided down to whole seconds: 45,300 ms left
                    // gives 45, which is passed as the format argument of xn_code_resend.
                    getCodeView.setText(getContext().getString(R.string.xn_code_resend, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    counting = false;
                    if (smsCodeListener != null) {
                        smsCodeListener.onCountDownFinished();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * The countdown ends with its screen: once detached, the input no longer ticks or calls its
     * listener.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Enabling restores the blue style and the send label, replacing any countdown text. Disabling
     * only dims the label and keeps its current text.
     */
    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);
        if (enable) {
            setAppearance(getCodeView, R.style.font_blue_16);
            getCodeView.setText(getContext().getString(R.string.xn_send));
        } else {
            setAppearance(getCodeView, R.style.font_black_16_t40);
        }
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    public void setAppearance(TextView textView, int appearanceId) {
        // The single-argument setTextAppearance exists from API 23 (M); older releases need the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(appearanceId);
        } else {
            textView.setTextAppearance(getContext(), appearanceId);
        }
    }

    /**
     * A missing or empty hint keeps the hint from the layout. show_line defaults to true, and
     * false uses INVISIBLE, so the line still takes its space.
     */
    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(R.styleable.InputView_hint_resource);
        boolean showLine = a.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ?  View.VISIBLE : View.INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            ((EditText)findViewById(R.id.edit)).setHint(hint);
        }
        a.recycle();
    }

    public final void bindViews() {
        editText = findViewById(R.id.edit);
        editText.addTextChangedListener(new InputTextWatcher());
        editText.setOnFocusChangeListener(new LineFocusListener());
        findViewById(R.id.clear).setOnClickListener(new ActionClickListener());
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new ActionClickListener());
    }


    public class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field holds at least one character.
            findViewById(R.id.clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class LineFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The underline takes the xn_line_s color while the field has focus and xn_line
            // otherwise.
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus
                    ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    /**
     * Each clickable child gets its own instance, and the view id decides the action. The
     * debounced base class is what calls onDebouncedClick.
     */
    public class ActionClickListener extends DebouncedClickListener {

        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.clear) {
                editText.setText("");
            } else if (view.getId() == R.id.getCode) {
                if (smsCodeListener != null) {
                    smsCodeListener.onGetCodeClicked();
                }
            }
        }
    }

    /**
     * Callbacks to the host: the end of a countdown and a tap on the get-code label.
     */
    public interface SmsCodeListener {
        void onCountDownFinished();

        void onGetCodeClicked();
    }
}
