/*
 * Runs by hand rather than as a test. It serves stubs/server/videos on a free port and points the
 * JVM's HTTP proxy at it. It builds MainActivity and idles the main looper, draws the decor view
 * into a Bitmap, and writes that as a PNG. printTexts then walks the view tree and prints each
 * visible non-empty text. The server is stopped even if a step throws.
 */
package com.fenrinia.rtspplayer3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloudserver.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher activity under Robolectric with the cloud server
 * stand-in behind the JVM's proxy settings, saves target/main-screen.png and prints the screen's
 * texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the proxy port is then read back from the
        // server's address.
        HttpServer server = CloudServer.start(0, new File("stubs/server/videos"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            // Idling first lets posted work and layout finish, so the decor view has its size and
            // content when it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
            printTexts(root);
        } finally {
            // Stopping with a delay of 0 closes the server at once.
            server.stop(0);
        }
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE views are skipped together with all their children, so hidden
        // text is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
