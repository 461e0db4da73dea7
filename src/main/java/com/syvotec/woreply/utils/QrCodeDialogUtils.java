/*
 * Shows a QR code image through ShowImageActivity, either directly or after a confirmation dialog;
 * the image is picked by name and captioned from a string resource.
 */
package com.syvotec.woreply.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirodor.base.ui.ShowImageActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;

public class QrCodeDialogUtils {
    static void showQrCode(Context context){
        openQrCodeImage(context);
    }

    private static void openQrCodeImage(Context context) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("imageName", "arentdownload_qrcode");
        intent.putExtra("imageDesc", context.getString(R.string.about_qrcode_image_presentation));
        context.startActivity(intent);
    }

    public static void showQrCodeWithConfirm(final Activity activity, int requestCode) {

        DialogUtils.showConfirmDialog(activity, R.string.confirm, requestCode, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int requestCode) {
                // Tests the code delivered to the listener, which shadows the method's requestCode
                // parameter; only 0 opens the image.
                if (requestCode == 0) {
                    showQrCode(activity);
                }
            }
        });

    }
}
