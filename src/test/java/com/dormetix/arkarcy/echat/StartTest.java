/*
 * Checks that a signed-out launch opens chatRecycler, which finishes at once and starts
 * MainActivity, the sign-in screen that the other tests click through.
 */
package com.dormetix.arkarcy.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherSignedOutFinishesAndOpensSignIn() throws Exception {
        Activity launcher = launchApp();
        assertTrue(launcher instanceof chatRecycler);
        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
