/*
 * Looks up the launcher activity in the manifest, starts it, and dumps each screen it reaches as
 * visible text on standard output plus a PNG file. If a dialog is showing right after start, it is
 * captured as the licence prompt and accepted, and the looper is idled before the main screen is
 * captured.
 */
package com.valrotra.codex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity under Robolectric. It
 * prints the texts on screen and writes screenshots to target/. Not a test; run it with
 * mvn test -Dtest=CodexStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodexStart {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; the run fails with IndexOutOfBoundsException if this package
        // declares no launcher activity.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        // Loads the class by name, checks that it is an Activity, and points the intent at it
        // explicitly so the launch reaches that one activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing is ignored.
        if (dialog != null && dialog.isShowing()) {
            // The licence agreement of a first start.
            show(dialog.getWindow().getDecorView(), "target/start-licence.png");
            System.out.println("(accepting the licence agreement)");
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            TestLibrary.idle();
        }
        show(activity.getWindow().getDecorView(), "target/start.png");
    }

    private static void show(View root, String png) throws Exception {
        System.out.println("---- screen " + png);
        print(root);
        // Each side is at least 1 because createBitmap rejects a zero width or height, which a
        // view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The try block closes the stream even if compress throws; PNG is lossless, so the quality
        // value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views print nothing, so the dump holds only text a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
