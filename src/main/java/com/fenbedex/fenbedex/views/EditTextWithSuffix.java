/*
 * Numeric input whose text is a number followed by a suffix, with the number kept in floatValue
 * and clamped between minValue and maxValue. An input filter limits entry after the separator and
 * blocks repeated zeros, a TextWatcher re-parses the text after each edit, and onSelectionChanged
 * holds the caret just before the suffix. setValue writes both value and text; an empty field
 * shows only the suffix at half opacity.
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

public class EditTextWithSuffix extends EditTextNoFocus {
    private EditTextWithSuffixListener listener = null;
    private String suffix = "";
    private float maxValue = 999.9f;
    private float minValue = 0;
    private boolean canHaveDecimal = false;
    private Float floatValue = 0f;

    public interface EditTextWithSuffixListener {
        void onStateChanged(EditText editText, boolean added, boolean immediate);
    }

    public EditTextWithSuffix(Context context, AttributeSet attrs) {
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

    private void initialize(Context context) {
        // These run before the filter and watcher are installed, so the suffix-only starting text
        // and the null value are set without being re-parsed.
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
                    // Edits ending at or before the separator are accepted. Past it, len - dotPos
                    // - suffix.length() counts the characters after the separator: with suffix "
                    // kg", "12. kg" (6-2-3=1) takes one digit, but "12.5 kg" (7-2-3=2) rejects
                    // more.
                    if (dend <= dotPos) {
                        return null;
                    }
                    if (len - dotPos - suffix.length() > 1) {
                        return "";
                    }
                } else if (floatValue != null && floatValue == 0 && src.equals("0")) {
                    // Without a separator, a second "0" typed while the value is exactly 0 is
                    // dropped, so the field does not show 00.
                    return "";
                }
                return null;
            }
        }});

        setOnFocusChangeListener((View v, boolean hasFocus) -> handleFocusChange(v, hasFocus));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text no longer than the suffix holds no number, so the value becomes null. A
                // leading separator is rewritten with a "0" in front; that setText reruns this
                // watcher, which does the parsing.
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

                    // A whole positive number with a leading zero, like "07" plus suffix, is
                    // rewritten as 7 plus suffix; the return leaves the range check to the nested
                    // pass.
                    if (floatValue > 0 && !s.toString().contains(".") && !s.toString().contains(",") && s.toString().startsWith("0")) {
                        setText(floatValue.intValue() + suffix);
                        return;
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
    /**
     * Gaining focus reports added=true, fades to full opacity and puts the caret before the
     * suffix. Losing focus with no value or zero clears the field to the suffix, reports
     * added=false and fades to half opacity; a non-zero value is kept.
     */
    private void handleFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (listener != null) {
                listener.onStateChanged(this, true, true);
            }

            animate().alpha(1).setDuration(300);

            ((EditText) v).setSelection(((EditText) v).getText().length() - suffix.length());
        } else if (getFloatValue() == null || getFloatValue() == 0) {
            floatValue = null;
            setText(suffix);

            if (listener != null) {
                listener.onStateChanged(this, false, true);
            }

            animate().alpha(0.5f).setDuration(300);
        }
    }

    public Float getFloatValue() {
        return floatValue;
    }

    public Integer getIntValue() {
        return (floatValue != null) ? floatValue.intValue() : null;
    }

    public EditTextWithSuffixListener getListener() {
        return listener;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        // Any selection other than a caret exactly before the suffix is replaced by one, and that
        // call comes back here with matching values. For "12 kg" with suffix " kg" the caret stays
        // at 2.
        if (text != null && suffix != null && (selStart != text.length() - suffix.length() || selEnd != text.length() - suffix.length())) {
            setSelection(text.length() - suffix.length(), text.length() - suffix.length());
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setCanHaveDecimal(boolean canHaveDecimal) {
        this.canHaveDecimal = canHaveDecimal;

        setInputType((canHaveDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER));
    }

    public void setListener(EditTextWithSuffixListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float max) {
        this.maxValue = max;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;

        setValue(floatValue);
    }

    /**
     * Clamps by recursing once with the bound, then stores and shows the value; with decimals off
     * 12.7 is shown as "12" plus suffix. When unfocused it reports immediate=false and sets alpha
     * without animating. Once the watcher exists, setText reruns it and re-parses floatValue.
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
                listener.onStateChanged(this, newValue != null, false);
            }
            setAlpha((newValue == null ? 0.5f : 1));
        }

        setText((newValue == null) ? suffix : (((canHaveDecimal) ? "" + newValue : "" + newValue.intValue()) + suffix));
    }
}
