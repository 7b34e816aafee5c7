/*
 * Robolectric tests walk the app's flow: consent screen, main list, loader, loading, ad gate and
 * map loading, plus menus, the rating prompt and ad requests. Helpers start an activity and then
 * drain the main looper, because consent, ad and screen-change callbacks are all posted there.
 * pickItem yields MainActivity's item intent, and later tests retarget it with setClass to start
 * any screen directly. The consent choice lives in the preferences file shchzxc9dgcltii under
 * ner9zyb1zvwni, where true means ads are requested non-personalized. Tests that preset that flag
 * or clear the rating preferences depend on the order of their steps.
 */
package com.altalor.modsbedwarsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * These are the five extra names MainActivity sets, in the order of its keys, titles,
     * subtitles, descriptions and fileNames arrays. mainListOpensLoaderWithTheItem pairs them with
     * expected values by index.
     */
    private static final String[] KEYS = {"Y6bgdh01xsd", "Mpnq2s3hqdu3ga", "Pier7sq", "adna87ds", "R5k402o1ddw84qx"};
    /**
     * The game's package name, which adGate tests register as an installed launcher activity.
     */
    private static final String GAME = "com.mojang.minecraftpe";
    /**
     * These four screens take the item intent and each carries a banner and a two-item menu. The
     * menus test pairs this order with its continueIds array.
     */
    private static final Class<?>[] ITEM_SCREENS =
            {LoaderActivity.class, LoadingActivity.class, AdGateActivity.class, MapLoadingActivity.class};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This runs everything due on the main looper, such as posted consent answers, ad-loaded
     * callbacks and posted screen changes, so assertions see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup drives the activity through create, start and resume. The idle that follows lets
        // posted callbacks run before the caller inspects it.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    private SharedPreferences consent() {
        return app.getSharedPreferences("shchzxc9dgcltii", Context.MODE_PRIVATE);
    }

    /** The intent that MainActivity starts for the item at this position. */
    private Intent pickItem(int position) {
        // Each call starts a fresh MainActivity, so it builds its own list. getNextStartedActivity
        // then takes the intent that the click recorded on the application.
        ListView list = start(MainActivity.class, null).findViewById(R.id.Gx4tnw0ybq);
        // The view argument is null and the id equals the position, since MainActivity's listener
        // reads only the position.
        list.performItemClick(null, position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses Start, lets the progress thread run both phases, and returns the Continue button. */
    private static View runToContinue(Activity activity, int startId, int continueId) throws Exception {
        // Start begins a background progress run. The loop polls at most 2000 times with 5 ms
        // sleeps, which is about 10 seconds of wall time, and idles each pass so posted UI updates
        // apply. If Continue is still hidden after that, the assert below fails.
        activity.findViewById(startId).performClick();
        View continueButton = activity.findViewById(continueId);
        for (int i = 0; i < 2000 && continueButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        return continueButton;
    }

    private static void assertSameItem(Intent expected, Intent actual, Class<?> target) {
        // The target class must match, and then every extra in KEYS. The key is passed as the
        // message so a failure names the differing extra.
        assertEquals(target.getName(), actual.getComponent().getClassName());
        for (String key : KEYS) {
            assertEquals(key, expected.getStringExtra(key), actual.getStringExtra(key));
        }
    }

    private static void click(Dialog dialog, int button) {
        // The consent form is a framework AlertDialog while other dialogs use the AppCompat one.
        // Any other Dialog type would fail the cast with ClassCastException.
        View view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        idle();
    }

    private Boolean launchConsent() {
        // Only paths that skip the form can use this helper: ConsentActivity must start
        // MainActivity and finish. The return value is the stored flag, which defaults to false
        // when it is absent.
        ConsentActivity activity = start(ConsentActivity.class, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return consent().getBoolean("ner9zyb1zvwni", false);
    }

    @Test
    public void consentFormChoiceIsStoredAndMainOpens() {
        ConsentActivity activity = start(ConsentActivity.class, null);
        // In the default state the status is UNKNOWN, no outside-EEA setting is stored and a
        // network is present, so the form shows. Nothing is started until a button is pressed.
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The negative button is the non-personalized choice, so the stored flag becomes true.
        click(form, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(consent().getBoolean("ner9zyb1zvwni", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentWithoutFormFollowsStatusLocationAndFailure() {
        ConsentInformation information = ConsentInformation.getInstance(app);
        // A stored NON_PERSONALIZED status yields true, and PERSONALIZED yields false, without
        // showing the form.
        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertTrue(launchConsent());
        information.setConsentStatus(ConsentStatus.PERSONALIZED);
        assertFalse(launchConsent());

        information.setConsentStatus(ConsentStatus.UNKNOWN);
        // UNKNOWN combined with a location known to be outside the EEA stores false. The flag is
        // preset to true first, so a false result proves the value was written.
        app.getSharedPreferences(ConsentInformation.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(ConsentInformation.OUTSIDE_EEA_KEY, true).commit();
        consent().edit().putBoolean("ner9zyb1zvwni", true).commit();
        assertFalse(launchConsent());

        // With no active network the consent update reports a failure, and the flag comes out
        // true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(launchConsent());
        // None of the four launches above showed the form.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainListOpensLoaderWithTheItem() {
        MainActivity activity = start(MainActivity.class, null);
        ListView list = activity.findViewById(R.id.Gx4tnw0ybq);
        // The resource arrays hold two items, and index 1 is Castle Fight.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Castle Fight", list.getAdapter().getItem(1));

        Intent intent = pickItem(1);
        assertEquals(LoaderActivity.class.getName(), intent.getComponent().getClassName());
        // Expected values are listed in KEYS order.
        String[] values = {"castles", "Castle Fight", "2 teams, 2 castles",
                "Two stone castles across a river. Hold the gate and keep your bed.", "castles.mcworld"};
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(values[i], intent.getStringExtra(KEYS[i]));
        }
    }

    @Test
    public void loaderCopiesTheAssetAndContinuesToLoading() throws Exception {
        // Item 0 is Sky Islands, whose file name extra is islands.mcworld.
        Intent item = pickItem(0);
        LoaderActivity activity = start(LoaderActivity.class, item);
        assertNotNull(((ImageView) activity.findViewById(R.id.Bjac2fbdtcgo)).getDrawable());
        assertEquals("Sky Islands", text(activity, R.id.Wfsfu5bbypo));
        assertEquals("4 teams, 8 islands", text(activity, R.id.txdtgdt));

        View continueButton = runToContinue(activity, R.id.Bslunyti, R.id.fymk2pst0);
        assertEquals(activity.getString(R.string.Tuianbp90hd7a), text(activity, R.id.I9dq7sdedb));
        assertEquals("100%", text(activity, R.id.nipjiewri00kx));
        // The finished run leaves a copy of the item's asset in the files directory under the file
        // name extra.
        File copy = new File(activity.getFilesDir(), "islands.mcworld");
        assertEquals("Placeholder world file of the Sky Islands map.\n",
                new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        continueButton.performClick();
        // Continue starts nothing at once. The next screen is started only after the looper idles,
        // so the start is posted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertSameItem(item, shadowOf(activity).getNextStartedActivity(), LoadingActivity.class);
    }

    @Test
    public void loaderWithoutAssetStillRuns() throws Exception {
        // The key and file name are replaced by ones with no matching asset. The progress run must
        // still reach Continue, and no file must appear.
        Intent item = pickItem(0).putExtra("Y6bgdh01xsd", "none").putExtra("R5k402o1ddw84qx", "none.mcworld");
        LoaderActivity activity = start(LoaderActivity.class, item);
        runToContinue(activity, R.id.Bslunyti, R.id.fymk2pst0);
        assertFalse(new File(activity.getFilesDir(), "none.mcworld").exists());
    }

    @Test
    public void loadingContinuesToAdGate() throws Exception {
        // setClass retargets the item intent and keeps its extras, so this screen is tested
        // without walking the screens before it.
        Intent item = pickItem(1).setClass(app, LoadingActivity.class);
        LoadingActivity activity = start(LoadingActivity.class, item);
        assertNotNull(((ImageView) activity.findViewById(R.id.Bjac2fbdtcgo)).getDrawable());
        assertEquals("Castle Fight", text(activity, R.id.Wfsfu5bbypo));

        runToContinue(activity, R.id.Mdujgn4kzmsvcpk, R.id.fymk2pst0).performClick();
        assertEquals(activity.getString(R.string.N7k8hnd4gvd), text(activity, R.id.I9dq7sdedb));
        idle();
        assertSameItem(item, shadowOf(activity).getNextStartedActivity(), AdGateActivity.class);
    }

    @Test
    public void adGateLaunchesTheGameOrSaysItIsMissingAndContinuesToMain() {
        AdGateActivity activity = start(AdGateActivity.class, pickItem(0).setClass(app, AdGateActivity.class));
        assertNotNull(((ImageView) activity.findViewById(R.id.Bjac2fbdtcgo)).getDrawable());
        assertEquals("Sky Islands", text(activity, R.id.Wfsfu5bbypo));

        // With no game installed, the click shows a dialog with the E2f0rkpdl6sh message and
        // starts nothing.
        activity.findViewById(R.id.stj4zpfbnb1lj).performClick();
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertTrue(notInstalled.isShowing());
        assertEquals(activity.getString(R.string.E2f0rkpdl6sh),
                ((TextView) notInstalled.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName game = new ComponentName(GAME, GAME + ".MainActivity");
        // This registers a MAIN/LAUNCHER activity for the game package. The second click must then
        // start that component with FLAG_ACTIVITY_NEW_TASK.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        activity.findViewById(R.id.stj4zpfbnb1lj).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, launch.getComponent());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The other button leads back to MainActivity after the looper idles.
        activity.findViewById(R.id.Phetah2ghmizq).performClick();
        idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptShowsOnceAndFollowsTheRating() {
        AdGateActivity activity = start(AdGateActivity.class, pickItem(0).setClass(app, AdGateActivity.class));
        // The first AdGate start shows the rating prompt. A rating of 4 followed by the positive
        // button opens the market: details URI.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((RatingBar) prompt.findViewById(R.id.po47jvsfllovvuc)).setRating(4);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.altalor.modsbedwarsmap"),
                shadowOf(activity).getNextStartedActivity().getData());

        // The reset clears the last dialog, so a null result proves that a second start, here with
        // no intent at all, shows no prompt.
        ShadowDialog.reset();
        start(AdGateActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the rating preferences makes the prompt show again. A rating of 3 gives the
        // M5pnanuaaur toast and starts nothing.
        app.getSharedPreferences(AdGateActivity.ratingPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
        activity = start(AdGateActivity.class, null);
        prompt = ShadowDialog.getLatestDialog();
        ((RatingBar) prompt.findViewById(R.id.po47jvsfllovvuc)).setRating(3);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.M5pnanuaaur), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        app.getSharedPreferences(AdGateActivity.ratingPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
        // With activity checking on, starting an intent that nothing resolves throws. So the
        // market: URI fails, the registered http browser takes over, and a rating of 5 opens the
        // http store page.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("web", "web.Browser"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("web", "web.Browser"), web);
        activity = start(AdGateActivity.class, null);
        prompt = ShadowDialog.getLatestDialog();
        ((RatingBar) prompt.findViewById(R.id.po47jvsfllovvuc)).setRating(5);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.altalor.modsbedwarsmap"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void menusOpenThePrivacyPageAndANewConsentAppliesToTheNextAds() {
        Intent item = pickItem(0);
        // These are the Continue ids by ITEM_SCREENS index: the first two screens share fymk2pst0,
        // then come AdGate's and MapLoading's own ids.
        int[] continueIds = {R.id.fymk2pst0, R.id.fymk2pst0, R.id.Phetah2ghmizq, R.id.lkzkzx3a48};
        for (int i = 0; i < ITEM_SCREENS.length; i++) {
            Class<?> screen = ITEM_SCREENS[i];
            // The flag is preset to true on every pass, so the assertFalse below proves that the
            // new choice was written.
            consent().edit().putBoolean("ner9zyb1zvwni", true).commit();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    screen.asSubclass(Activity.class), new Intent(item).setClass(app, screen)).setup();
            Activity activity = controller.get();
            idle();
            // MapLoadingActivity uses its own menu item ids.
            boolean map = screen == MapLoadingActivity.class;
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            assertEquals(2, menu.size());

            activity.onOptionsItemSelected(menu.findItem(map ? R.id.Yowgbjiovyfysjbb8 : R.id.lgwf077tkegqf));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse("https://example.com/privacy"), page.getData());

            // The second menu item reopens the consent form. Its positive button is the
            // personalized choice, which stores false.
            activity.onOptionsItemSelected(menu.findItem(map ? R.id.K2wmxxfpalz1u8 : R.id.posnyhik));
            idle();
            click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertFalse(screen.getName(), consent().getBoolean("ner9zyb1zvwni", true));

            // Continue shows the interstitial; coming back to the screen asks for new ads.
            activity.findViewById(continueIds[i]).performClick();
            idle();
            // Pausing and resuming makes the screen request ads again. The banner's last request
            // must then carry no AdMobAdapter extras, matching the new personalized choice.
            controller.pause().resume();
            idle();
            AdView banner = activity.findViewById(R.id.bannerAdView);
            assertNull(screen.getName(), banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        }
    }

    @Test
    public void anInterstitialThatFailsToShowStillEndsTheScreen() {
        Intent item = pickItem(0);
        for (Class<?> screen : ITEM_SCREENS) {
            Activity activity = start(screen.asSubclass(Activity.class), new Intent(item).setClass(app, screen));
            // Two hours of main-looper time pass first. After that, finish takes effect at once,
            // unlike on a fresh screen in the next test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
            activity.finish();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void adRequestsFollowTheStoredConsentAndTheInterstitialEndsTheScreen() {
        Intent item = pickItem(0);
        for (Class<?> screen : ITEM_SCREENS) {
            // Each screen is checked under both stored choices. launchConsent rewrites the flag
            // from the consent status each time.
            for (boolean nonPersonalized : new boolean[]{true, false}) {
                ConsentInformation.getInstance(app).setConsentStatus(
                        nonPersonalized ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED);
                assertEquals(nonPersonalized, launchConsent());
                Activity activity = start(screen.asSubclass(Activity.class), new Intent(item).setClass(app, screen));
                AdView banner = activity.findViewById(R.id.bannerAdView);
                assertEquals(View.VISIBLE, banner.getVisibility());
                Bundle extras = banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
                // The non-personalized choice must put npa "1" in the AdMobAdapter extras.
                // Otherwise there is no such bundle or no npa entry.
                assertEquals(screen.getName(), nonPersonalized ? "1" : null,
                        extras == null ? null : extras.getString("npa"));

                // On a fresh screen, finish hides the banner at once but leaves the activity not
                // finishing. It becomes finishing only after the looper idles.
                activity.finish();
                assertFalse(activity.isFinishing());
                assertEquals(View.GONE, banner.getVisibility());
                idle();
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void mapLoadingShowsItsItemAndContinuesToAdGate() throws Exception {
        // MapLoadingActivity reads five extra names of its own. AdGate must then show these values
        // under its usual ids, so they are passed on under the names AdGate reads.
        Intent map = new Intent(app, MapLoadingActivity.class)
                .putExtra("npv2krizyo1pv", "castles").putExtra("Rhbhlqhtw4ks", "Castle Fight")
                .putExtra("bdkummpxns3", "2 teams, 2 castles").putExtra("od92xidxxzo7hi", "Hold the gate.")
                .putExtra("J9gzraqhe9ewh", "castles.mcworld");
        MapLoadingActivity activity = start(MapLoadingActivity.class, map);
        assertNotNull(((ImageView) activity.findViewById(R.id.vuhdt2n)).getDrawable());
        assertEquals("Castle Fight", text(activity, R.id.ye7tvvvrth359));

        // Continue first sets the Awu1rbmfq status text. The AdGate start appears only after the
        // looper idles.
        runToContinue(activity, R.id.fgoi3mtm, R.id.lkzkzx3a48).performClick();
        assertEquals(activity.getString(R.string.Awu1rbmfq), text(activity, R.id.g00ep6a));
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdGateActivity.class.getName(), next.getComponent().getClassName());

        AdGateActivity gate = start(AdGateActivity.class, next);
        assertNotNull(((ImageView) gate.findViewById(R.id.Bjac2fbdtcgo)).getDrawable());
        assertEquals("Castle Fight", text(gate, R.id.Wfsfu5bbypo));
        assertEquals("2 teams, 2 castles", text(gate, R.id.txdtgdt));
        assertEquals("Hold the gate.", text(gate, R.id.eoibxnbb));
    }
}
