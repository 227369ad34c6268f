/*
 * Robolectric tests that start MpayActivity and MpayInterimActivity through their static launchers
 * from a plain game activity, then build each started activity from the intent it recorded. Each
 * test checks which handler was chosen, whether the activity finishes, the login stored under APP
 * as read back through LoginInfoReader, and the ordered callback outcomes in results. Successes
 * appear there as "uid token" and failures as "failed code". results grows across one test, so its
 * indexes count the login calls made so far.
 */
package com.netease.mpay.oversea.task.handlers;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkManager;
import com.netease.mpay.oversea.storage.LoginInfoReader;
import com.netease.mpay.oversea.storage.LoginStore;
import com.netease.mpay.oversea.storage.model.LoginInfo;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.task.LoginMode;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import signin.SignInService;

/**
 * The sign-in screens as the game starts them; the account server is the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayActivityTest {
    /**
     * The app id whose stored login the tests read. Other tests use "other_app" and an empty id to
     * make start-up fail.
     */
    private static final String APP = "demo_app_id";
    private final List<String> results = new ArrayList<>();
    /**
     * Records every outcome in order, so tests can assert both the count and the index of each
     * result.
     */
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onSuccess(String uid, String token) {
            results.add(uid + " " + token);
        }

        public void onFailure(int code, String message) {
            results.add("failed " + code);
        }
    };
    private Activity game;

    /** The settings with channel login and Google login (not query) on. */
    @Implements(SdkManager.class)
    public static class ChannelAndGoogleLogin {
        @Implementation
        protected boolean isChannelLogin() {
            return true;
        }

        @Implementation
        protected boolean useGoogleLogin() {
            return true;
        }
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps a payload in the intent extra named "data", the form used with launchLogin and
     * launchInheritLogin here.
     */
    private static Intent data(TransmissionData.BaseData data) {
        return new Intent().putExtra("data", data);
    }

    private TransmissionData.LoginData payload(String appId) {
        return new TransmissionData.LoginData(appId, LoginMode.LOGIN, callback);
    }

    /** Builds the activity that the caller started last. */
    private static <T extends Activity> ActivityController<T> started(Activity caller, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start by
        // that caller.
        return Robolectric.buildActivity(type, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private MpayActivity launch(int launchType, Intent intent) {
        MpayActivity.launchLogin(game, launchType, intent);
        return started(game, MpayActivity.class).get();
    }

    private MpayActivity login() {
        MpayActivity.login(game, payload(APP));
        return started(game, MpayActivity.class).get();
    }

    private MpayActivity loginScreen() {
        MpayActivity.channelLoginWithUI(game, payload(APP));
        return started(game, MpayActivity.class).get();
    }

    private static ViewGroup content(Activity activity) {
        // Returns the first child of the content frame, which is the screen's own layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private LoginStore store() {
        // A fresh reader on each call, so every assertion sees what is stored at that moment.
        return new LoginInfoReader(game, APP).getLoginStore();
    }

    private static void pressOk() {
        // Idling the main looper runs the click's queued callbacks before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSignsInThenResumesTheStoredAccount() {
        // With nothing stored, login chooses the Google query handler and stores a GOOGLE login. A
        // second login resumes it, finishes at once, and repeats the same "uid token" pair.
        assertTrue(login().handler instanceof GoogleQueryLoginHandler);
        LoginInfo stored = store().getLoginInfo();
        assertEquals(LoginType.GOOGLE, stored.type);
        MpayActivity again = login();
        assertTrue(again.handler instanceof ExistingAccountLoginHandler && again.isFinishing());
        assertEquals(asList(stored.uid + " " + stored.token, stored.uid + " " + stored.token), results);
    }

    @Test
    public void loginWithInvalidUidOrEmptyTokenSignsInAnew() {
        // Setting invalid_uid in the app's preferences file makes login pick the guest handler,
        // even though nothing else is stored.
        game.getSharedPreferences("netease_mpay_oversea__" + APP, 0).edit().putString("invalid_uid", "u0").commit();
        assertTrue(login().handler instanceof GuestLoginHandler);
        store().saveLoginInfo(new LoginInfo("u1", "", LoginType.FACEBOOK, "a1"));
        // A stored FACEBOOK login with an empty token signs in again with Facebook, and results[1]
        // is the renewed pair.
        assertTrue(login().handler instanceof FacebookLoginHandler);
        LoginInfo renewed = store().getLoginInfo();
        assertEquals(LoginType.FACEBOOK, renewed.type);
        assertEquals(renewed.uid + " " + renewed.token, results.get(1));
        store().saveLoginInfo(new LoginInfo("u2", "", LoginType.DMM, "a2"));
        // For DMM with an empty token, the activity finishes with no handler and hands off to an
        // MpayInterimActivity that also finishes. The DMM login stays stored, and a third result
        // is added.
        MpayActivity closed = login();
        assertTrue(closed.isFinishing() && null == closed.handler);
        assertTrue(started(closed, MpayInterimActivity.class).get().isFinishing());
        assertEquals(LoginType.DMM, store().getLoginInfo().type);
        assertEquals(3, results.size());
    }

    @Test
    public void autoLoginResumesTheStoredAccount() {
        // A stored login with a token lets autoLogin resume it without signing in again.
        store().saveLoginInfo(new LoginInfo("u1", "t1", LoginType.GUEST, "a1"));
        MpayActivity.autoLogin(game, payload(APP));
        assertTrue(started(game, MpayActivity.class).get().handler instanceof ExistingAccountLoginHandler);
        assertEquals(asList("u1 t1"), results);
    }

    @Test
    public void loginScreenShowsTheEnabledTypesAndStartsOne() {
        // The layout is the title bar at index 0, followed by one labelled view per enabled type.
        // Clicking index 2 (Facebook) finishes this screen and starts a new MpayActivity with the
        // Facebook handler.
        MpayActivity screen = loginScreen();
        ViewGroup content = content(screen);
        assertTrue(content.getChildAt(0) instanceof TitleBarView);
        List<String> labels = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i++) {
            labels.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        assertEquals(asList("Play as guest", "Facebook", "Google"), labels);
        content.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(started(screen, MpayActivity.class).get().handler instanceof FacebookLoginHandler);
        assertEquals(LoginType.FACEBOOK, store().getLoginInfo().type);
        MpayActivity cancelled = loginScreen();
        // The title bar's back button cancels the screen and reports ERR_CANCEL as the second
        // result.
        cancelled.findViewById(R.id.netease_mpay_oversea__title_bar_back).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("failed " + ApiError.ERR_CANCEL, results.get(1));
    }

    @Test
    @Config(instrumentedPackages = "com.netease.mpay.oversea.SdkManager", shadows = ChannelAndGoogleLogin.class)
    public void channelLoginGoesThroughTheLoginScreenToGoogleLogin() {
        // With channel login on, login opens the login screen; here the Google button is child 3,
        // because the title bar occupies index 0.
        MpayActivity screen = login();
        assertTrue(screen.handler instanceof ChannelLoginUiHandler);
        content(screen).getChildAt(3).performClick();
        assertTrue(started(screen, MpayActivity.class).get().handler instanceof GoogleLoginHandler);
        assertEquals(LoginType.GOOGLE, store().getLoginInfo().type);
    }

    @Test
    public void eachLaunchTypeSignsInWithItsType() {
        // The two arrays pair by index: each launch type with the login type stored after it.
        // Launch types 15 and 17 both store UNKNOWN.
        int[] launchTypes = {10, 11, 12, 13, 21, 22, 18, 25, 19, 15, 17};
        LoginType[] types = {LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.GUEST, LoginType.TWITTER, LoginType.LINE,
                LoginType.LINE_GAME, LoginType.STEAM, LoginType.PSN, LoginType.AMAZON, LoginType.UNKNOWN, LoginType.UNKNOWN};
        for (int i = 0; i < launchTypes.length; i++) {
            // A type outside 15..17 gets a plain login payload; 15 and 17 get WebData with a page
            // URL.
            TransmissionData.LoginData payload = 15 > launchTypes[i] || 17 < launchTypes[i] ? payload(APP)
                    : new TransmissionData.WebData(APP, LoginMode.LOGIN, "https://pages.example/login", null, callback);
            assertTrue(launch(launchTypes[i], data(payload)).isFinishing());
            assertEquals(types[i], store().getLoginInfo().type);
            // Each result must be a success of the form "uid token"; a failure would be "failed"
            // plus a code.
            assertEquals(2, results.get(i).split(" ").length);
        }
        // After the last web login, the stored account names the page's host and path.
        assertTrue(store().getLoginInfo().account.endsWith(" at pages.example/login"));
        launch(24, data(payload(APP)));
        // Launch type 24 reports the same pair as the login just before it.
        assertEquals(results.get(10), results.get(11));
        SignInService.refuseNextSignIn();
        launch(12, data(payload(APP)));
        // A refused sign-in reports ERR_CANCEL and leaves the previous UNKNOWN login stored.
        assertEquals("failed " + ApiError.ERR_CANCEL, results.get(12));
        assertEquals(LoginType.UNKNOWN, store().getLoginInfo().type);
    }

    @Test
    public void inheritLoginSignsInAtTheInheritPage() {
        // The inherit launcher stores an INHERIT login whose account names the inherit page.
        MpayActivity.launchInheritLogin(game, data(payload(APP)));
        started(game, MpayActivity.class);
        LoginInfo first = store().getLoginInfo();
        assertEquals(LoginType.INHERIT, first.type);
        assertTrue(first.account.endsWith(" at sdk.example/inherit"));
        store().saveLoginInfo(new LoginInfo(first.uid, "", LoginType.INHERIT, first.account));
        // With the token emptied, login chooses the inherit handler again; it keeps the uid and
        // gets a new token.
        assertTrue(login().handler instanceof InheritLoginHandler);
        LoginInfo second = store().getLoginInfo();
        assertEquals(first.uid, second.uid);
        assertNotEquals(first.token, second.token);
    }

    @Test
    public void storedLoginOfNoHandlerExpires() {
        // A stored type that no handler serves ends in an error dialog. Pressing OK on the
        // autoLogin one finishes it with "failed 1006".
        store().saveLoginInfo(new LoginInfo("u1", "", LoginType.UNKNOWN, "a1"));
        MpayActivity.autoLogin(game, payload(APP));
        MpayActivity auto = started(game, MpayActivity.class).get();
        pressOk();
        assertTrue(auto.isFinishing());
        assertEquals(asList("failed 1006"), results);
        MpayActivity expired = login();
        pressOk();
        // On login, OK instead starts the login screen for result with request code 7. The
        // activity stays open until that screen's cancelled result comes back, then finishes.
        ShadowActivity.IntentForResult loginUi = shadowOf(expired).getNextStartedActivityForResult();
        assertEquals(7, loginUi.requestCode);
        assertTrue(Robolectric.buildActivity(MpayActivity.class, loginUi.intent).setup().get().handler instanceof ChannelLoginUiHandler);
        assertFalse(expired.isFinishing());
        shadowOf(expired).receiveResult(loginUi.intent, Activity.RESULT_CANCELED, null);
        assertTrue(expired.isFinishing());
    }

    @Test
    public void failedInitAndBadLaunchesClose() {
        final List<Integer> codes = new ArrayList<>();
        // Each launch below fails at start-up or for lack of data and closes. Across them, the
        // login callback gets exactly three failures, all 1005, and the payment and feedback
        // callbacks get 2003 and then 0.
        assertTrue(launch(0, data(payload("other_app"))).isFinishing());
        launch(23, data(new TransmissionData.PaymentWebData("other_app", code -> codes.add(code))));
        launch(17, data(new TransmissionData.FeedbackData("other_app", () -> codes.add(0))));
        assertTrue(launch(99, data(payload(APP))).isFinishing());
        assertTrue(launch(12, new Intent()).isFinishing());
        assertTrue(launch(12, data(payload(""))).isFinishing());
        MpayInterimActivity.launchLogin(game, 14, data(payload("other_app")));
        assertTrue(started(game, MpayInterimActivity.class).get().isFinishing());
        assertEquals(asList("failed 1005", "failed 1005", "failed 1005"), results);
        assertEquals(asList(2003, 0), codes);
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        String[] wanted = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // Launch type 26 requests the permissions in the extra. All grants give RESULT_OK and
        // finish the activity.
        MpayActivity screen = launch(26, data(payload(APP)).putExtra("permissions", wanted));
        assertArrayEquals(wanted, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.onRequestPermissionsResult(1, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        MpayInterimActivity.launchPermission(game, 20, new Intent().putExtra("permissions", wanted));
        MpayInterimActivity interim = started(game, MpayInterimActivity.class).get();
        assertArrayEquals(wanted, shadowOf(interim).getLastRequestedPermission().requestedPermissions);
        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // One denial among the grants gives RESULT_CANCELED, with the full grants array returned
        // under grant_results.
        interim.onRequestPermissionsResult(1, wanted, grants);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(interim).getResultCode());
        assertArrayEquals(grants, shadowOf(interim).getResultIntent().getIntArrayExtra("grant_results"));
        assertTrue(interim.isFinishing());
        MpayInterimActivity.launchPermission(game, 20, new Intent().putExtra("permissions", wanted));
        // A recreated interim activity does not ask again, and an empty answer still ends as
        // RESULT_CANCELED.
        MpayInterimActivity turned = started(game, MpayInterimActivity.class).recreate().get();
        assertNull(shadowOf(turned).getLastRequestedPermission());
        turned.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(turned).getResultCode());
    }

    @Test
    public void eventsReachTheHandlerAndRequestCode7Closes() {
        MpayActivity.channelLoginWithUI(game, payload(APP));
        ActivityController<MpayActivity> controller = started(game, MpayActivity.class);
        MpayActivity screen = controller.get();
        final List<String> events = new ArrayList<>();
        // Replaces the handler with a recorder, to check that each activity event is forwarded in
        // the order listed below.
        screen.handler = new AbstractHandler(screen) {
            @Override public void onCreate(Bundle state) { }
            @Override public void onActivityResult(int request, int result, Intent data) { events.add("result"); }
            // add returns true, so the back press counts as handled.
            @Override public boolean onBackPressed() { return events.add("back"); }
            @Override public void onConfigurationChanged(Configuration config) { events.add("config"); }
            @Override public void onDestroy() { events.add("destroy"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onRequestPermissionsResult(int request, String[] names, int[] grants) { events.add("permissions"); }
            @Override public void onRestart() { events.add("restart"); }
            @Override public void onRestoreInstanceState(Bundle state) { events.add("restore"); }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onSaveInstanceState(Bundle state) { events.add("save"); }
            @Override public void onStart() { events.add("start"); }
            @Override public void onStop() { events.add("stop"); }
        };
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        screen.onRestoreInstanceState(new Bundle());
        screen.onRequestPermissionsResult(1, new String[0], new int[0]);
        screen.onBackPressed();
        // The language is set before the request-7 result. The activity then shows Japanese
        // resources and finishes. The static is reset at the end so it does not carry into other
        // tests.
        com.netease.mpay.oversea.common.Config.language = "ja";
        screen.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("ja", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertEquals(asList("pause", "save", "stop", "config", "restart", "start", "resume", "restore", "permissions",
                "back", "result", "destroy"), events);
        com.netease.mpay.oversea.common.Config.language = null;
    }

    @Test
    public void restoredActivityWithoutSdkStateCloses() {
        // An uninitialized SDK combined with saved state holding consts0 makes the activity finish
        // during create without calling the callback.
        com.netease.mpay.oversea.common.Config.initialized = false;
        Bundle saved = new Bundle();
        saved.putBoolean("consts0", true);
        MpayActivity.login(game, payload(APP));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(MpayActivity.class, intent).create(saved).get().isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeAddsSideMarginsAndPortraitRestores() {
        MpayActivity.channelLoginWithUI(game, payload(APP));
        ActivityController<MpayActivity> controller = started(game, MpayActivity.class);
        controller.windowFocusChanged(true);
        int margin = controller.get().getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__margin);
        ViewGroup.MarginLayoutParams button = (ViewGroup.MarginLayoutParams) content(controller.get()).getChildAt(1).getLayoutParams();
        ViewGroup.MarginLayoutParams back = (ViewGroup.MarginLayoutParams) controller.get()
                .findViewById(R.id.netease_mpay_oversea__title_bar_back).getLayoutParams();
        assertEquals(asList(margin, margin, margin, 0), asList(button.leftMargin, button.rightMargin, back.leftMargin, back.rightMargin));
        RuntimeEnvironment.setQualifiers("port");
        controller.windowFocusChanged(true);
        // After switching to portrait and regaining focus, the recorded zero margins are written
        // back.
        assertEquals(asList(0, 0, 0), asList(button.leftMargin, button.rightMargin, back.leftMargin));
    }
}
