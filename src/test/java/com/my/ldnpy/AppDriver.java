package com.my.ldnpy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the program as a user would under Robolectric: opens the screens the app starts, clicks,
 * lets time pass, and writes each screen shown (a PNG and its visible texts) under target/screens.
 */
public class AppDriver {
    public static final File SCREENS = new File("target/screens");

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that the app last started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        // This takes the intent off the queue, so each started activity is opened once. Callers
        // that must wait for it peek first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Throws if nothing was started or a different activity was started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling for zero time runs only work posted for now. Delayed work waits for a later idle.
        idle(Duration.ZERO);
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Writes name.png and name.txt (the visible texts) of the activity's window; returns the texts. */
    public static String shoot(Activity activity, String name) throws IOException {
        // Existing files with the same name are overwritten.
        SCREENS.mkdirs();
        View decor = activity.getWindow().getDecorView();
        // Creating a bitmap of width or height 0 throws, and a window not yet laid out has size 0,
        // so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        Files.write(new File(SCREENS, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with all its children. Empty texts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the main looper run (and background requests answer) until the condition holds, or fails after ~30 s. */
    public static void await(java.util.function.BooleanSupplier condition) {
        // 600 looks × 50 ms is 30 s of main-looper time. The condition is checked after each idle,
        // so an answer already posted to the looper is delivered before the check. The wall-clock
        // sleep gives background threads, which idling the looper doesn't run, time to answer.
        for (int i = 0; i < 600; i++) {
            idle(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets the app's requests answer until none has been in flight, nor its answer waiting on the main looper, for eight looks in a row (~200 ms). */
    public static void settle() {
        int[] quiet = {0};
        // The counter goes back to zero whenever a request is in flight or the main looper has
        // work queued, so it passes only after eight quiet looks in a row. Each look runs 50 ms of
        // looper time plus a 25 ms wall-clock sleep. An int array holds the count because a lambda
        // can't assign a captured local.
        await(() -> (quiet[0] = com.mingyang.jni.curl.RequestManager.inFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 8);
    }

    /**
     * Robolectric keeps static fields from one test to the next, where a real start is a fresh
     * process: drops the app's singletons (static fields holding an instance of their own class that its
     * getter makes again when null; the Application stays, as the test made it)
     * and the event bus with the subscribers of earlier tests' screens.
     */
    public static void resetSingletons() {
        java.nio.file.Path root = java.nio.file.Paths.get("src/main/java");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root)) {
            java.lang.reflect.Field bus = com.hwangjr.rxbus.RxBus.class.getDeclaredField("sBus");
            bus.setAccessible(true);
            // With the bus field null, the next get makes a new bus with none of the earlier
            // tests' subscribers.
            bus.set(null, null);
            // Files ending in .2.java are skipped.
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".java") && !f.toString().endsWith(".2.java"))::iterator) {
                // The class name comes from the path, e.g. src/main/java/com/my/ldnpy/A.java gives
                // com.my.ldnpy.A.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
                String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(" ", "");
                // The class is loaded without initialising it, so static initialisers of classes
                // the test hasn't touched don't run here. Only the top-level class named after
                // each file is inspected.
                Class<?> type = Class.forName(name, false, AppDriver.class.getClassLoader());
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // A field is dropped only if it is static, non-final, of its own class and not
                    // in a Context class (so the Application stays), and the file null-checks it
                    // by name. Spaces were removed from the source, so "sField == null" also
                    // matches.
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers) && field.getType() == type
                            && !android.content.Context.class.isAssignableFrom(type) && (source.contains(field.getName() + "==null") || source.contains("null==" + field.getName()))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the program's start: agrees to the statement (asked until agreed) and opens the home screen. */
    public static com.my.ldnpy.ui.main.HomeActivity home() {
        // Statics are dropped first, so this start runs as in a fresh process.
        resetSingletons();
        launch(com.my.ldnpy.ui.main.SplashActivity.class);
        // The flag is static and survives the reset, so the statement is asked only until agreed.
        if (!com.my.ldnpy.core.util.AgreementLinks.agreePermission) {
            click(next(com.my.ldnpy.ui.main.StatementActivity.class), R.id.m_sure_tv);
        }
        // A second of looper time passes before the home screen is expected to have been started.
        idle(Duration.ofSeconds(1));
        return next(com.my.ldnpy.ui.main.HomeActivity.class);
    }

    /** From the program's start, a new user signs in with a phone and the SMS code the backend sent it. */
    public static com.my.ldnpy.ui.main.HomeActivity signedInHome() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is 10000000 to 99999998: always
        // eight digits, e.g. 13910000000.
        return signedInHome("139" + (10000000 + new java.util.Random().nextInt(89999999)));
    }

    /** From the program's start, signs in with this phone through the account tab's code login. */
    public static com.my.ldnpy.ui.main.HomeActivity signedInHome(String phone) {
        com.my.ldnpy.ui.main.HomeActivity home = home();
        click(home, R.id.tab_user);
        loginByPhone(home, phone);
        return home;
    }

    /** The app drops a tap within 800 ms (wall clock) of the one before (CommonUtils.isFastClick): wait past that. */
    public static void pauseForFastClick() {
        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** On the account tab, signed out: logs in by phone and SMS code (the code the backend stand-in sent). */
    public static void loginByPhone(com.my.ldnpy.ui.main.HomeActivity home, String phone) {
        click(home, R.id.m_userinfo_ll);
        click(next(com.my.ldnpy.ui.usercenter.LoginActivity.class), R.id.mobile);
        com.my.ldnpy.ui.usercenter.OtherLoginActivity login = next(com.my.ldnpy.ui.usercenter.OtherLoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.m_phone_et)).setText(phone);
        // This is the code the phone had before the tap, or null. The wait below wants a different
        // code, so one from an earlier run is never typed.
        String before = backend.AccountApi.smsTo(phone);
        // The taps just made would otherwise make this tap fall within the fast-click window and
        // be dropped.
        pauseForFastClick();
        click(login, R.id.m_code_tv);
        await(() -> backend.AccountApi.smsTo(phone) != null && !backend.AccountApi.smsTo(phone).equals(before));
        settle(); // the screen checks the typed code against the one in the answer
        ((android.widget.EditText) login.findViewById(R.id.m_code_et)).setText(backend.AccountApi.smsTo(phone));
        click(login, R.id.m_choice_iv);
        click(login, R.id.m_confirm_btn);
        // Signed in is not enough; the login screen must also be closing before the account tab is
        // used.
        await(() -> com.my.ldnpy.core.user.UserManager.getInstance().isLogin() && login.isFinishing());
        // What the sign-in loads (pay info, profile) answers before the test goes on, so that no late answer overwrites a later one.
        settle();
    }

    /** On the dub screen from the home tab: voices the text without music (it needs a super VIP) and saves it as a work under the title; returns it. */
    public static com.my.ldnpy.bl.bizinterface.model.AudioWork savedWork(com.my.ldnpy.ui.main.HomeActivity home, String text, String title) {
        // A work is keyed by its start time (wall clock) to the second: no two works within one second.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(home, R.id.tab_home);
        click(home, R.id.m_make_tv);
        com.my.ldnpy.ui.tts.TTSActivity tts = next(com.my.ldnpy.ui.tts.TTSActivity.class);
        click(tts, R.id.select_music);
        com.my.ldnpy.ui.bgmusic.SelectMusicActivity select = next(com.my.ldnpy.ui.bgmusic.SelectMusicActivity.class);
        // A second of looper time passes so the picker's pages exist before they are searched.
        idle(Duration.ofSeconds(1));
        for (androidx.fragment.app.Fragment page : select.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.my.ldnpy.ui.fragment.OnlineFragment) {
                page.getView().findViewById(R.id.m_no_music_tv).performClick();
            }
        }
        idle(Duration.ZERO);
        return savedWork(tts, text, title);
    }

    /** On this dub screen: types the text unless it is there (a speech listened to is kept), saves it as a work under the title; returns it. */
    public static com.my.ldnpy.bl.bizinterface.model.AudioWork savedWork(com.my.ldnpy.ui.tts.TTSActivity tts, String text, String title) {
        android.widget.EditText content = tts.findViewById(R.id.content);
        // Text equal to what is already there is left untouched, so a speech already listened to
        // stays kept.
        if (!text.equals(content.getText().toString())) {
            content.setText(text);
        }
        click(tts, R.id.m_compose_tv);
        await(() -> {
            // Composing answers later: peek, so the intent stays queued for next().
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && com.my.ldnpy.ui.tts.TTsSettingsActivity.class.getName().equals(next.getComponent().getClassName());
        });
        com.my.ldnpy.ui.tts.TTsSettingsActivity settings = next(com.my.ldnpy.ui.tts.TTsSettingsActivity.class);
        ((android.widget.EditText) settings.findViewById(R.id.m_name_et)).setText(title);
        com.my.ldnpy.tts.data.RecordAdapter works = com.my.ldnpy.tts.data.RecordAdapter.getInstance(tts);
        int before = works.getAllRecords().size();
        click(settings, R.id.m_save_tv);
        await(() -> works.getAllRecords().size() > before);
        // Index 0 is taken as the work just saved; the works tab also opens row 0 as the newest.
        return works.getAllRecords().get(0);
    }

    /**
     * The backend grants the signed-in user VIP; the account tab's refresh loads it into the app.
     * The sign-in's own load may answer after the refresh (with no VIP yet): then refresh again
     * once the button's 10 s wait is over.
     */
    public static void becomeVip(com.my.ldnpy.ui.main.HomeActivity home) {
        backend.PayApi.grantVip(com.my.ldnpy.core.user.UserManager.getInstance().userId, false, 30);
        click(home, R.id.tab_user);
        java.util.function.BooleanSupplier vip = () -> com.my.ldnpy.core.helper.AdHelper.getInstance(home).isVip();
        for (int i = 0; i < 3 && !vip.getAsBoolean(); i++) {
            // 11 s of looper time passes the refresh button's 10 s wait. Each round then looks 40
            // times (2 s of looper time), and there are up to three rounds before the final await.
            idle(Duration.ofSeconds(11));
            click(home, R.id.m_refresh_tv);
            for (int j = 0; j < 40 && !vip.getAsBoolean(); j++) {
                idle(Duration.ofMillis(50));
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        await(vip);
    }

    /** The works tab: opens the newest work in the player. */
    public static com.my.ldnpy.ui.play.MusicPlayerActivity openNewestWork(com.my.ldnpy.ui.main.HomeActivity home) {
        click(home, R.id.tab_media);
        android.widget.ListView list = home.findViewById(R.id.m_record_lv);
        // Row 0 is the newest work.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(com.my.ldnpy.ui.play.MusicPlayerActivity.class);
    }

    /** The duration in seconds that ffprobe reads from the file. */
    public static double seconds(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
                .redirectErrorStream(true).start();
        // Errors are merged into the output, so a file ffprobe can't read makes parseDouble throw,
        // as does empty output. servedLengths counts that as refused.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    /** Each source handed to a media player since servedLengths(), as given, and its length in ms (-1: refused). */
    public static final java.util.Map<String, Integer> handed = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * A media player plays each source for its length as ffprobe reads it; one ffprobe can't read
     * (neither a file nor a URL the backend serves) is refused, as on a device.
     */
    public static void servedLengths() {
        handed.clear();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source is recorded as given to the player, file path or URL.
            String uri = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            int ms;
            try {
                // Seconds are rounded to ms, e.g. 2.0005 s gives 2001.
                ms = (int) Math.round(seconds(uri) * 1000);
            } catch (Exception e) {
                ms = -1;
            }
            handed.put(uri, ms);
            // Returning no media info makes the player refuse the source. -1 is still recorded in
            // handed.
            return ms < 0 ? null : new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** Waits for a source to be handed to a media player: it must be the backend's URL of this served file alone, playing for the file's length. */
    public static void playsServed(String path) throws Exception {
        await(() -> !handed.isEmpty());
        File served = new File(System.getProperty("ldnpy.backend.data", "stubs/backend/data"), path);
        // The map must hold exactly one entry: the backend base with the path appended as is (no
        // separator added), and the file's length rounded to ms.
        org.junit.Assert.assertEquals(java.util.Map.of(System.getProperty("ldnpy.backend") + path, (int) Math.round(seconds(served.getPath()) * 1000)), handed);
        // Cleared so the next check sees only sources handed after this one.
        handed.clear();
    }

    /** The visible texts of the dialogs still showing. */
    public static String dialogTexts() {
        StringBuilder texts = new StringBuilder();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Shown dialogs include ones since dismissed; only those still showing count.
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }
}
