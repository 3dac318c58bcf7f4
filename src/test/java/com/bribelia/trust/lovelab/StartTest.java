/*
 * Checks how the app starts. One test launches it as the launcher would, through LaunchApp.start,
 * and checks the application class, the statics of MyApplication, the dynamic shortcuts and the
 * buttons of LandingPage. The other opens TransitionActivity the way a shortcut would, with no
 * login stored, and expects to be sent to LandingPage. No backend is started in either test.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.newuistuff.TransitionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rm.aa.adremover.RMApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsFromItsManifestAndLandingPageOffersLoginAndGuest() throws Exception {
        Activity activity = LaunchApp.start();

        // The application object is expected to be the RMApplication class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RMApplication);
        assertNotNull(MyApplication.getAppContext());
        assertNotNull(MyApplication.getTfBlack());
        assertNotNull(MyApplication.getDatabaseInstance());
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Exactly four dynamic shortcuts must be registered by the time the first screen is up.
        assertEquals(4, shortcuts.getDynamicShortcuts().size());

        assertTrue(activity instanceof LandingPage);
        assertTrue(activity.findViewById(R.id.login_btn).isShown());
        assertTrue(activity.findViewById(R.id.continue_as_guest).isShown());
    }

    @Test
    public void shortcutWithNoStoredLoginGoesToLandingPage() {
        // The action and the extra imitate the intent of the search shortcut.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", "openSearch");
        Activity activity = Robolectric.buildActivity(TransitionActivity.class, shortcut).setup().get();
        // Idling the main looper runs the work that was posted, which is where the redirect
        // happens.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingPage.class.getName(), next.getComponent().getClassName());
        // The shortcut's screen must also finish, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
