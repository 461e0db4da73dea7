// Stand-in for AndroidX's androidx.appcompat.widget.Toolbar, because AndroidX cannot be built here:
// the framework Toolbar, so that it can be an activity's action bar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
