package com.selteno.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selteno.R;

/**
 An EditText that lays the digits typed into a mask given in the layout (app:mask, '#' a digit,
 e.g. "(###) ### - ####"). Without a mask it is a plain EditText.
 */
public class MaskedEditText extends AppCompatEditText {

    private String mask = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String given = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        if (given != null) mask = given;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask.isEmpty()) return;
                String masked = applyMask(s.toString().replaceAll("[^0-9]", ""));
                if (!masked.equals(s.toString())) {
                    formatting = true;
                    setText(masked);
                    setSelection(masked.length());
                    formatting = false;
                }
            }
        });
    }

    // Literals of the mask are written up to the last digit given.
    private String applyMask(String digits) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == '#' ? digits.charAt(next++) : m);
        }
        return out.toString();
    }

    /** The text without the mask: the digits typed (the text as it is when there is no mask). */
    public String getUnmaskedText() {
        String text = getText() == null ? "" : getText().toString();
        return mask.isEmpty() ? text : text.replaceAll("[^0-9]", "");
    }

    /** Shows an unmasked value through the mask. */
    public void setMaskedText(String unmasked) {
        setText(mask.isEmpty() ? unmasked : applyMask(unmasked.replaceAll("[^0-9]", "")));
    }
}
