/*
 * Numeric input whose text is a number followed by a suffix, with the parsed number in floatValue,
 * clamped between minValue and maxValue. An input filter limits entry after the separator, a
 * TextWatcher re-parses after each edit, and onSelectionChanged pins the caret before the suffix.
 * Focus changes report to the state listener and then to the optional focus listener; setValue
 * writes both value and text.
 */
package com.fenbedex.fenbedex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.fenbedex.fenbedex.R;

public class MyEditText extends EditTextNoFocus {
    private MyEditTextListener listener = null;
    /**
     * Extra focus callback, called after the built-in focus handling on each focus change.
     */
    private MyEditTextFocusListener focusChangeListener = null;
    private String suffix = "";
    private float maxValue = 999.9f;
    private float minValue = 0;
    private boolean canHaveDecimal = false;
    private Float floatValue = 0f;

    public interface MyEditTextFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface MyEditTextListener {
        void onStateChanged(EditText editText, boolean added, boolean immediate);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.suffixAttributes,
                0, 0);
        try {
            if (a.hasValue(0)) {
                suffix = a.getString(0);
            }
        } finally {
            a.recycle();
        }

        initialize(context);
    }

    public Float getFloatValue() {
        return floatValue;
    }

    public Integer getIntValue() {
        return (floatValue != null) ? floatValue.intValue() : null;
    }

    public MyEditTextListener getListener() {
        return listener;
    }

    public String getSuffix() {
        return suffix;
    }

    private void initialize(Context context) {
        // Run before the filter and watcher exist, so the suffix-only starting text and null value
        // bypass both.
        setValue(null);
        setCanHaveDecimal(false);

        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

                int dotPos = -1;
                int len = dest.length();

                for (int i = 0; i < len; i++) {
                    char c = dest.charAt(i);

                    if (c == '.' || c == ',') {
                        dotPos = i;
                        break;
                    }
                }
                if (dotPos >= 0) {
                    // dest holds the whole text with suffix. Edits at or before the first
                    // separator pass; past it, len - dotPos - suffix.length() counts characters
                    // after it, so with suffix "%" "3.%" (3-1-1=1) takes one digit and "3.5%"
                    // (4-1-1=2) rejects more.
                    if (dend <= dotPos) {
                        return null;
                    }
                    if (len - dotPos - suffix.length() > 1) {
                        return "";
                    }
                } else if (floatValue != null && floatValue == 0 && src.equals("0")) {
                    // With no separator, typing "0" while the value is exactly 0 is dropped,
                    // preventing 00.
                    return "";
                }
                return null;
            }
        }});

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus reports added=true and puts the caret before the suffix. Losing
                // focus with no value or zero resets the text to the suffix and reports
                // added=false; a non-zero value is kept.
                if (hasFocus) {
                    if (listener != null) {
                        listener.onStateChanged(MyEditText.this, true, true);
                    }
                    ((EditText) v).setSelection(((EditText) v).getText().length() - suffix.length());
                } else if (getFloatValue() == null || getFloatValue() == 0) {
                    floatValue = null;
                    setText(suffix);

                    if (listener != null) {
                        listener.onStateChanged(MyEditText.this, false, true);
                    }
                }

                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the suffix means no number, so the value is null. A leading separator gets
                // a "0" in front, and that setText reruns this watcher to parse.
                if (length() > suffix.length()) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        setText("0" + s.toString());
                    } else {
                        floatValue = Float.valueOf(getText().toString().substring(0,
                                length() - suffix.length()).replace(',', '.'));
                    }
                } else {
                    floatValue = null;
                }

                if (floatValue != null) {

                    // A leading zero on a whole positive number, as in "07%", is rewritten as
                    // "7%"; execution then continues to the range check, which sees the value left
                    // by the nested pass.
                    if (floatValue > 0 && !s.toString().contains(".") && !s.toString().contains(",") && s.toString().startsWith("0")) {
                        setText(floatValue.intValue() + suffix);
                    }
                    if (floatValue > maxValue) {
                        setValue(maxValue);
                    } else if (floatValue < minValue) {
                        setValue(minValue);
                    }
                }
            }
        });
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        // A selection not collapsed right before the suffix is moved there; the resulting callback
        // matches and reaches super, so ranges cannot be selected.
        if (text != null && suffix != null && (selStart != text.length() - suffix.length() || selEnd != text.length() - suffix.length())) {
            setSelection(text.length() - suffix.length(), text.length() - suffix.length());
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    public boolean getCanHaveDecimal() {
        return canHaveDecimal;
    }

    public void setCanHaveDecimal(boolean canHaveDecimal) {
        this.canHaveDecimal = canHaveDecimal;

        // The decimal flag lets the keyboard offer a separator; canHaveDecimal also decides
        // whether setValue writes the full float or its integer part.
        setInputType((canHaveDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER));
    }

    public MyEditTextFocusListener getFocusChangeListener() {
        return focusChangeListener;
    }

    public void setFocusChangeListener(MyEditTextFocusListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setListener(MyEditTextListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float max) {
        this.maxValue = max;
    }

    public void setMinValue(float min) {
        this.minValue = min;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;

        setValue(floatValue);
    }

    /**
     * Out-of-range values recurse once with the bound, e.g. 1200 becomes 999.9 by default. When
     * unfocused the listener gets immediate=false. Once the watcher exists, setText re-parses the
     * shown text into floatValue, so with decimals off 12.7 ends stored as 12.
     */
    public void setValue(Float newValue) {
        if (newValue != null) {
            if (newValue > maxValue) {
                setValue(maxValue);
                return;
            } else if (newValue < minValue) {
                setValue(minValue);
                return;
            }
        }

        floatValue = newValue;

        if (!hasFocus()) {
            if (listener != null) {
                listener.onStateChanged(this, (newValue != null), false);
            }
        }

        setText((newValue == null) ? suffix : (((canHaveDecimal) ? "" + newValue : "" + newValue.intValue()) + suffix));
    }
}
