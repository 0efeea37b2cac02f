// Stand-in for com.mukesh OtpView (not served here): the app reads the typed code with getText(),
// so a plain EditText (usable from layouts) is enough.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
