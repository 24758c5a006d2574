/*
 * An email text field with a clear button and an underline that changes colour with focus. The
 * two-argument constructor inflates the layout and applies the InputView attributes by view id,
 * then binds editText and the listeners. ClearButtonWatcher shows the clear button only while
 * there is text, ClickHandler empties the field when the button is tapped, and FocusListener
 * recolours the line.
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

import app.ui.dialog.DebouncedClickListener;
import com.transsion.xuanniao.lib.R;

public class EmailInput extends FrameLayout {

    public EditText editText;

    /**
     * Skips inflation and binding, so editText stays null with this constructor.
     */
    public EmailInput(Context context) {
        super(context);
    }

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_view_email_input, this, true);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        bindViews();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * show_line defaults to true, and false makes the line INVISIBLE, so it still takes space. An
     * absent or empty hint_resource leaves the layout's hint. recycle must stay last, since the
     * array can't be read after it.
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
        editText.setOnFocusChangeListener(new FocusListener());
        findViewById(R.id.clear).setOnClickListener(new ClickHandler());
    }

    public class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focused uses xn_line_s and unfocused uses xn_line, so moving focus away restores the
            // plain colour.
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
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
            // This also runs after ClickHandler's setText(""), so clearing the field hides the
            // button at length 0.
            findViewById(R.id.clear).setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    public class ClickHandler extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.clear) {
                editText.setText("");
            }
        }
    }
}
