// Stand-in for the image cropper library's com.cropper.CropImageActivity (not served here): pick an image, choose a region, write it out.
package com.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the source image in a {@link CropImageView}; OK writes the chosen region as JPEG to the output Uri
 * (a cache file unless the caller gave one) and returns it. Without a source it first asks a gallery for one.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 200;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this);
        String guidelines = getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> crop());
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            show(source);
        } else if (savedInstanceState == null) {
            // Only a gallery pick through ACTION_GET_CONTENT is offered here, while the image
            // cropper library, given no source, opens a chooser that also lists camera apps.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            getIntent().putExtra(CropImage.EXTRA_SOURCE, data.getData());
            show(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The crop view, to read or set the chosen region. */
    public CropImageView getCropImageView() {
        return cropView;
    }

    private void show(Uri source) {
        try {
            cropView.setImageBitmap(CropImage.load(this, source));
            if (getIntent().getBooleanExtra(CropImage.EXTRA_SOURCE_RATIO, false)) {
                cropView.setAspectRatio((float) cropView.getCropRect().width() / cropView.getCropRect().height());
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void crop() {
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        if (output == null) {
            output = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        }
        try {
            CropImage.save(this, cropView.getCroppedImage(), output,
                    getIntent().getIntExtra(CropImage.EXTRA_MAX_WIDTH, 0), getIntent().getIntExtra(CropImage.EXTRA_MAX_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_OUTPUT, output));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(getIntent().getIntExtra(CropImage.EXTRA_ERROR_CODE, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE), new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
