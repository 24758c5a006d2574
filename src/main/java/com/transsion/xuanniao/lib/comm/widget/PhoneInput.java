/*
 * A phone number field with a tappable country code, a clear button and an underline that changes
 * colour with focus. The two-argument constructor inflates the layout and applies attributes by
 * view id, then binds editText, countryCodeView and the listeners. Typing toggles the clear
 * button. ClickHandler either empties the number or, for the code text or its arrow, calls
 * onCountryCodeClick on the CountryCodeListener. The code shown is set with setCc and read back
 * with getCc.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.dialog.DebouncedClickListener;
import com.transsion.xuanniao.lib.R;

public class PhoneInput extends FrameLayout {

    public interface CountryCodeListener {
        void onCountryCodeClick();
    }

    public EditText editText;
    public TextView countryCodeView;

    public CountryCodeListener listener;

    /**
     * Skips inflation and binding, so editText and countryCodeView stay null with this
     * constructor.
     */
    public PhoneInput(Context context) {
        super(context);
    }

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_view_phone_input, this, true);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        bindViews();
    }

    public String getText() {
        return editText.getText().toString();
    }
    /**
     * Shows cc as given. getCc reads back whatever text the view currently shows.
     */
    public void setCc(String cc){
        countryCodeView.setText(cc);
    }
    public String getCc(){
        return countryCodeView.getText().toString();
    }
    public void setText(String text){
        editText.setText(text);
    }
    public void setInputListener(CountryCodeListener listener){
        this.listener=listener;
    }

    /**
     * show_line defaults to true, and false hides the line with INVISIBLE. An absent or empty
     * hint_resource keeps the layout's hint. The array is recycled last because it can't be read
     * afterwards.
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
        countryCodeView = findViewById(R.id.cc);

        findViewById(R.id.clear).setOnClickListener(new ClickHandler());
        // The code text and its arrow share one action, so a tap on either reaches
        // onCountryCodeClick.
        countryCodeView.setOnClickListener(new ClickHandler());
        findViewById(R.id.ccArrow).setOnClickListener(new ClickHandler());
        editText.setOnFocusChangeListener(new FocusListener());
    }

    public class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            findViewById(R.id.line).setBackgroundColor(getResources()
                    .getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public class ClearButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText("") from ClickHandler also lands here, which hides the button.
            findViewById(R.id.clear).setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public class ClickHandler extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.clear) {
                editText.setText("");
            } else if (v.getId() == R.id.ccArrow || v.getId() == R.id.cc) {
                // Without a listener, taps on the code or the arrow are ignored.
                if (listener != null) {
                    listener.onCountryCodeClick();
                }
            }
        }
    }
}
