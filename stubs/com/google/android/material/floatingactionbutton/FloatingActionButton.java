// Stand-in for Material's com.google.android.material.floatingactionbutton.FloatingActionButton,
// because Material components cannot be built here: an image button.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
