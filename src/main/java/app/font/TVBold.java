/*
 * A TextView whose three constructors each end by calling applyBoldFont, so the view shows the
 * bold font asset whether it is inflated from XML or built in code.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TVBold extends TextView {

    public TVBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBoldFont();
    }

    public TVBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();
    }

    public TVBold(Context context) {
        super(context);
        applyBoldFont();
    }

    //Custom font inside the android app
    private void applyBoldFont() {
        // In the layout editor's preview the asset font is not loaded and the view keeps its
        // default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"font/bold.otf");
            setTypeface(tf);
        }
    }
}
