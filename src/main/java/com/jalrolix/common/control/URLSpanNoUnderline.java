/*
 * Link span drawn like URLSpan but without an underline.
 */
package com.jalrolix.common.control;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override

    public void updateDrawState(TextPaint textPaint) {
        // The super call sets the link colour and turns underlining on, so the underline has to be
        // cleared after it.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);

    }
}
