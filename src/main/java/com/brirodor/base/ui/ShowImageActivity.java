package com.brirodor.base.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.R;

/**
 * Shows one drawable of the app, named by the extra "imageName", with the text "imageDesc" under
 * it. When "downloadUrl" is a link (not missing, empty or "#"), a button opens it in the browser.
 */
public class ShowImageActivity extends BaseSubActivity {

    private String downloadUrl;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_image);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imageName = intent.getStringExtra("imageName");
        String imageDesc = intent.getStringExtra("imageDesc");
        downloadUrl = intent.getStringExtra("downloadUrl");

        ImageView imageView = (ImageView) findViewById(R.id.iv_show_image);
        int resId = imageName == null ? 0 : getResources().getIdentifier(imageName, "drawable", getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView descView = (TextView) findViewById(R.id.tv_show_image_desc);
        if (imageDesc != null) {
            descView.setText(imageDesc);
        } else {
            descView.setVisibility(View.GONE);
        }

        View downloadButton = findViewById(R.id.btn_show_image_download);
        if (downloadUrl == null || downloadUrl.trim().length() == 0 || "#".equals(downloadUrl.trim())) {
            downloadButton.setVisibility(View.GONE);
        }
    }

    public void onDownloadImageLink(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl.trim())));
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
