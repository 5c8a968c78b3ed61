/*
 * Password version of ClearEditText. After the parent sets up the clear icon, it switches the
 * input type to password text and masks the characters, leaving the clear behaviour unchanged.
 */
package com.syberen.werow.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * 函数类说明 :带清除按钮的密码输入框
 */
public class ClearPasswordEditText extends ClearEditText {

    public ClearPasswordEditText(Context context) {
        this(context, null);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        // Passes the standard edit-text style attribute so the field looks like a plain EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
