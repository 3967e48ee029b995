package com.soldenor.aconexmobileandroid;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the local web service, launches the manifest's launcher
 * under Robolectric, prints the screen that shows and its texts, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRunner.startServer();
        AppRunner runner = new AppRunner();
        runner.launch();
        Activity top = runner.top();
        File png = new File("target/start.png");
        runner.screenshot(png);
        System.out.println("Screen: " + top.getClass().getName());
        System.out.println("Texts:" + runner.screenTexts());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
