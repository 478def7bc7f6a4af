package com.zalvira.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvira.music.Activity.Main3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.appstore.AppStoreServer;
import stubs.sony.SonyCatalogueServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command: runs the program in Robolectric as Android starts it, then acts the steps of
 * -Dsteps on the foreground screen ("tap:ID_OR_TEXT;scroll:ID_OR_TEXT;type:ID=TEXT;enter:ID;back"),
 * printing each screen and the toasts it showed, and drawing it to a PNG. After each step the screen is
 * given time to load.
 * -Dmusic=DIR copies DIR's files onto the device's shared storage (Music/) first, as a person copies
 * music onto the phone. The stand-in servers of stubs/ serve the online parts on loopback.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The screen counts as loaded once it stayed the same this long. */
    private static final Duration STILL = Duration.ofSeconds(1);
    /** A step's screen is printed after this at most, loaded or not. */
    private static final Duration PATIENCE = Duration.ofSeconds(5);
    private static final Duration TICK = Duration.ofMillis(100);

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int shot;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        String music = System.getProperty("music", "");
        if (!music.isEmpty()) copyMusic(Paths.get(music));
        new SonyCatalogueServer().start();
        new AppStoreServer().start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        screens.push(Robolectric.buildActivity(Main3Activity.class, launch).setup());
        settle();
        show();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            act(step);
            settle();
            show();
        }
    }

    /** Copies the folder's files, its sub-folders' too, into Music/ of the device's shared storage. */
    private void copyMusic(Path from) throws IOException {
        if (!Files.isDirectory(from)) throw new IllegalArgumentException("no folder " + from.toAbsolutePath());
        Path to = new File(Environment.getExternalStorageDirectory(), "Music").toPath();
        int files = 0;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                    files++;
                }
            }
        }
        System.out.println("music: " + files + " files copied to " + to);
    }

    private Activity top() {
        return screens.peek().get();
    }

    /** The foreground window: a dialog shown over the screen, else the screen itself. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void act(String step) {
        View root = window();
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
            else top().onBackPressed();
        } else if (step.startsWith("tap:")) {
            View view = find(root, step.substring(4));
            if (view == null) throw new IllegalArgumentException("no view " + step.substring(4));
            tap(view);
        } else if (step.startsWith("scroll:")) {
            View view = find(root, step.substring(7));
            if (view == null) throw new IllegalArgumentException("no view " + step.substring(7));
            touch(view, view.getHeight() / 2);
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            View view = find(root, parts[0]);
            if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field " + parts[0]);
            ((EditText) view).setText(parts[1]);
        } else if (step.startsWith("enter:")) {
            View view = find(root, step.substring(6));
            if (!(view instanceof TextView) || !view.onCheckIsTextEditor()) throw new IllegalArgumentException("no text field " + step.substring(6));
            enter((TextView) view);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * A finger's tap: the nearest clickable view from the one under it up reacts (a disabled one takes
     * the touch and does nothing); a row of a list that is not clickable itself is tapped through its list;
     * where none is clickable, the finger touches the view's middle through its window (so a view that
     * acts on touches, as the floating play bar, acts).
     */
    private void tap(View view) {
        for (View child = view; child != null; child = child.getParent() instanceof View ? (View) child.getParent() : null) {
            if (child.isClickable()) {
                if (child.isEnabled()) child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        touch(view, 0);
    }

    /** A finger down on the view's middle, through its window, moved up by rise pixels (slowly: no fling), lifted. */
    private void touch(View view, int rise) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (rise != 0) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, y - rise, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + (rise != 0 ? 2000 : 0), MotionEvent.ACTION_UP, x, y - rise, 0));
    }

    /**
     * The keyboard's action key, on the field the keyboard serves: the field's editor action (its
     * imeOptions, as the field gives them to the keyboard), or a new line where the field asks for none.
     */
    private void enter(TextView field) {
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        } else {
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    /**
     * Waits as a person does for what the step set going: time passes on the device's clock, the replies
     * of the stand-in servers come in, a started screen comes to the front and a finished one goes;
     * until the screen stays the same for a while, or the patience runs out.
     */
    private void settle() throws InterruptedException {
        String before = null;
        long still = 0;
        for (long waited = 0; waited < PATIENCE.toMillis() && still < STILL.toMillis(); waited += TICK.toMillis()) {
            follow();
            String now = looks();
            still = now.equals(before) ? still + TICK.toMillis() : 0;
            before = now;
            Thread.sleep(TICK.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
        }
        follow();
    }

    /** Follows what ran: a started screen comes to the front, a finished one goes. */
    private void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(top()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("asks Android: " + next.getAction());
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("cannot start " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (screens.size() > 1 && top().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What a person sees of the foreground: its screen and window, their shown views, texts and pictures. */
    private String looks() {
        StringBuilder looks = new StringBuilder(top().toString());
        View screen = top().getWindow().getDecorView();
        looks(screen, looks);
        if (window() != screen) looks(window(), looks);
        return looks.toString();
    }

    private void looks(View view, StringBuilder looks) {
        if (!view.isShown()) return;
        looks.append('\n').append(view.getClass().getName()).append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView) looks.append(' ').append(((TextView) view).getText());
        if (view instanceof ImageView) looks.append(' ').append(System.identityHashCode(((ImageView) view).getDrawable()));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) looks(group.getChildAt(i), looks);
        }
    }

    private View find(View root, String key) {
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        return byId != null && byId.isShown() ? byId : findText(root, key);
    }

    private View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show() throws Exception {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        View window = window();
        if (window != root) {
            System.out.println(" dialog:");
            printTexts(window);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // the text the toast was made with, which ShadowToast keeps without a getter of its own
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            System.out.println(" toast: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (window != root) {
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/start/screen-" + (shot++) + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
