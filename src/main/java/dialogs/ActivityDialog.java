package dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog window with a title, for the lists of actions the adapters show on a long press.
 */
public class ActivityDialog extends Dialog {

    public ActivityDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }
}
