/*
 * Renders the screen that a signed-out start ends on into a PNG under target/start, named after
 * its activity class. An FcmServer runs meanwhile, and its URL is passed to the app through the
 * echat.fcm.url system property. The Config qualifiers fix a 360x640 dp xhdpi screen, and NATIVE
 * graphics mode gives the bitmap real drawn pixels.
 */
package com.dormetix.arkarcy.echat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fcm.FcmServer;

/**
 * The start (README): launches the app from its MAIN/LAUNCHER activity, signed out, follows it to
 * the sign-in screen and saves that screen as a PNG. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        FcmServer fcm = new FcmServer();
        System.setProperty("echat.fcm.url", fcm.url());
        launchApp();
        Activity screen = follow();
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("E-Chat started: " + screen.getClass().getSimpleName() + " shown, saved to " + png.getAbsolutePath());
        fcm.stop();
    }
}
