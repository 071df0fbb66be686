/*
 * A plain View with just the two standard constructors, so it can be made in code or inflated from
 * layout XML.
 */
package MyClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
