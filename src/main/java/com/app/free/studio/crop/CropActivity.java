/*
 * Takes the image Uri from the launching intent and hands it to the layout's CropView once, at
 * creation. After that only the done button acts. done asks the view for the cropped bitmap, then
 * either ends cancelled or writes the file and ends with the file's Uri.
 */
package com.app.free.studio.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.app.free.studio.money.locker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image given as the intent's data. Done saves the crop as a PNG in the app's files
 * folder and returns that file's Uri; with an image that could not be read it ends cancelled.
 */
public class CropActivity extends Activity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        cropView = findViewById(R.id.crop_image);
        cropView.setImageUri(getIntent().getData());
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        Bitmap cropped = cropView.getCroppedImage();
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The name is fixed, so each crop replaces the file from the previous one;
        // FileOutputStream truncates it before writing.
        File file = new File(getFilesDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is rethrown unchecked, so neither setResult nor finish below is
            // reached.
            throw new IllegalStateException(e);
        }
        // Uri.fromFile gives a file: Uri pointing into the app's private files folder.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
