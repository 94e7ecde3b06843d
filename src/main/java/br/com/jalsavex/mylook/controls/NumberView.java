package br.com.jalsavex.mylook.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small button that shows a number, such as a thickness or an opacity; tapping it is handled by
 * the owner, usually with PopupNumberChooser.
 */
public class NumberView extends AppCompatTextView {

    public NumberView(Context context) {
        super(context);
        init();
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor goes through here, so the number is centred however the view is created.
     */
    private void init() {
        setGravity(Gravity.CENTER);
    }

    public void setNumber(String number) {
        setText(number);
    }

    /**
     * number must not be null, since toString is called on it.
     */
    public void setNumber(Integer number) {
        setNumber(number.toString());
    }
}
