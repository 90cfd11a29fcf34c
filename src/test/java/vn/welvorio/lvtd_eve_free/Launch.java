/*
 * Boots the app's launcher activity under Robolectric with native graphics, then reports what the
 * user would see as console text and a PNG. The activity class comes from the package manager's
 * launch intent, so the code names no activity. printTexts walks the decor view tree of the screen
 * and of each dialog still showing. The output folder comes from the test.outputDir property and
 * defaults to target.
 */
package vn.welvorio.lvtd_eve_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/**
 * The start: runs the app in its host, Robolectric. It starts the stand-in servers and points the
 * HTTP proxy settings at them, starts the manifest's launcher activity, prints the texts the screen
 * (and any dialog on it) shows and writes the screen to target/launch.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowSandboxAuthority.class, RealTabHost.class, RealTabHost.RealTabSpec.class })
public class Launch {
    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("test.outputDir", "target"));
        // The server's data folder sits inside the output folder, and the finally block stops the
        // server even when a step throws.
        StandInServer server = StandInServer.start(new File(out, "stand-in-data"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen of " + main.getSimpleName() + ":");
            printTexts(screen);
            // The shadow records every dialog ever shown, so only those still showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            File png = new File(out, "launch.png");
            // The bitmap takes the decor view's laid-out size, and the class's native graphics
            // mode is what lets draw render real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream fos = new FileOutputStream(png)) {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still show what they ask
            // for; a view with neither prints nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
