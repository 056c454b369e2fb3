/*
 * A TextView whose three constructors each end by setting a typeface built from the thin font
 * asset, so the view gets that font whether it is created from XML or from code.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

//thin versions
public class TV extends TextView {

    public TV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThinFont();
    }

    public TV(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThinFont();
    }

    public TV(Context context) {
        super(context);
        applyThinFont();
    }

    private void applyThinFont() {
        // In the layout editor's preview the asset font is not loaded and the default typeface
        // stays.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"font/thin.otf");
            setTypeface(tf);
        }
    }
}
