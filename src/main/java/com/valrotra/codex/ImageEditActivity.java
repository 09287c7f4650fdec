/*
 * Shows an image file as a small preview and lets the user rotate it in place from the action-bar
 * menu, then hands the path back to the caller. The path arrives as the "imageUri" extra and
 * serves both as the preview source and as the file that rotation rewrites. Each rotation
 * overwrites the same file and records in operationSucceeded whether the save, delete and rename
 * all worked. The save item reads that flag to choose the result code. The path and the flag are
 * carried across recreation through the saved-instance bundle.
 */
package com.valrotra.codex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.BitmapUtils;

import java.io.File;

public class ImageEditActivity extends SherlockFragmentActivity implements DialogResultListener {
    /**
     * File path of the image being edited, read from the launch extras or restored state; rotation
     * overwrites this same file, so the path returned on save never changes.
     */
    private String imageUri;

    private ImageView imageView;

    /**
     * Starts true so saving without rotating reports success; a failed rotation sets it false and
     * a later successful one sets it back.
     */
    private boolean operationSucceeded = true;

    /**
     * Decodes the file from disk on every call, so calling it after a rotation shows the rewritten
     * image; with an empty path the view keeps its current bitmap.
     */
    private void showPreview() {
        if (StringUtils.isNotEmpty(imageUri)) {
            final Bitmap cropped = BitmapUtils.decodeScaled(imageUri, 70, 80, false, getResources().getDisplayMetrics());
            imageView.setImageBitmap(cropped);
        }
    }

    @Override
    public final void onDialogResult(final DialogInterface dialog, final int which, final int id, final String tag) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_image_editor);
        imageView = (ImageView) findViewById(R.id.imageViewEditor);
        final Bundle extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey("imageUri")) {
            imageUri = extras.getString("imageUri");
        }
        showPreview();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = 0;
        boolean result;
        if (item != null) {
            id = item.getItemId();
        }
        // A null item leaves id at 0, which matches no case and falls through to the superclass.
        switch (id) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing main-screen instance by finishing the
                // activities above it, instead of stacking another copy.
                final Intent main = new Intent(this, CodexActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                result = true;
                break;
            case R.id.item_image_save: {
                // RESULT_FIRST_USER tells the caller that the last rotation failed part-way, and
                // no path is attached in that case.
                if (operationSucceeded) {
                    final Intent data = new Intent();
                    data.putExtra("imageUri", imageUri);
                    setResult(Activity.RESULT_OK, data);
                }
                else {
                    setResult(Activity.RESULT_FIRST_USER);
                }
                finish();
                result = true;
                break;
            }

            case R.id.item_image_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;

            case R.id.item_image_rotate_left:
                // A 270 degree turn equals a quarter turn the other way from the 90 used for
                // rotate right.
                rotateImage(270);
                result = true;
                break;

            case R.id.item_image_rotate_right:
                rotateImage(90);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is written only when the path was non-empty, so otherwise the path from the
        // launch extras stays in place.
        if (savedInstanceState.containsKey("imageUri")) {
            imageUri = savedInstanceState.getString("imageUri");
            showPreview();
        }
        operationSucceeded = savedInstanceState.getBoolean("operationSuccess");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (StringUtils.isNotEmpty(imageUri)) {
            outState.putString("imageUri", imageUri);
        }
        outState.putBoolean("operationSuccess", operationSucceeded);
    }

    /**
     * Does nothing when the file is missing. The source bitmap is recycled right after the rotated
     * copy exists, and the rotated one right after the preview reloads, so at most two full
     * bitmaps are held at once.
     */
    private void rotateImage(final int angle) {
        final File origFile = new File(imageUri);
        if (origFile.exists()) {
            try {
                final Bitmap sourceImage = BitmapUtils.loadBitmap(imageUri, 600, 600, false);
                if (sourceImage != null) {
                    final Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(sourceImage, angle);
                    sourceImage.recycle();
                    System.gc();
                    if (rotatedBitmap != null) {
                        // Written beside the original first, which is replaced only once the
                        // rotated copy is saved, so a failed write keeps the user's image.
                        final File rotatedFile = new File(imageUri + ".rotated");
                        // The && chain stops at the first failing step: if the save fails the
                        // original is not deleted, and if the delete fails no rename is tried.
                        operationSucceeded = BitmapUtils.save(rotatedBitmap, rotatedFile.getPath())
                                && origFile.delete() && rotatedFile.renameTo(origFile);
                        showPreview();
                        rotatedBitmap.recycle();
                        System.gc();
                    }
                }
            }
            catch (final OutOfMemoryError error) {
                MessageDialog.show(getString(R.string.information), getString(R.string.image_editor_to_large), getSupportFragmentManager(), "imageToBigDialog");
            }
        }
    }
}
