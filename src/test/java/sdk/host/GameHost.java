package sdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.TestSupport;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动游戏（Application + AppActivity），再逐行执行 -Dcalls 指定的调用文件。
 * mvn test -Dtest=GameHost -Dcalls=example.calls
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String base = System.getProperty("bn.http.base");
        if (base == null || base.isEmpty()) {
            base = TestSupport.startServer();
        }
        System.out.println("[host] server " + base);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        System.out.println("[host] activity started");
        settle();
        String calls = System.getProperty("calls", "example.calls");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir", ".")).resolve(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                runLine(line);
                settle();
            } catch (Throwable e) {
                System.out.println("[host] error " + e);
                e.printStackTrace(System.out);
            }
        }
        settle();
    }

    private void runLine(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "wait":
                for (int i = 0; i < Integer.parseInt(arg); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(20);
                }
                shadowOf(Looper.getMainLooper()).idle();
                break;
            case "click":
                click(arg);
                break;
            case "activity":
                switch (arg) {
                    case "pause": controller.pause(); break;
                    case "resume": controller.resume(); break;
                    case "stop": controller.stop(); break;
                    case "restart": controller.restart(); break;
                    case "start": controller.start(); break;
                    case "destroy": controller.destroy(); break;
                    case "newIntent": controller.newIntent(new Intent()); break;
                    case "focus": controller.windowFocusChanged(true); break;
                    default: System.out.println("[host] unknown activity call " + arg);
                }
                break;
            default:
                Class<?> c = Class.forName(w[0]);
                Method m;
                try {
                    m = w.length > 2 ? c.getMethod(w[1], String.class) : c.getMethod(w[1]);
                } catch (NoSuchMethodException e) {
                    m = c.getMethod(w[1], String.class); // 无参数时按空串传入，同JS桥
                }
                Object result = m.getParameterCount() == 1 ? m.invoke(null, w.length > 2 ? w[2] : "") : m.invoke(null);
                if (m.getReturnType() != void.class) {
                    System.out.println("[host] " + w[1] + " -> " + result);
                }
        }
    }

    private void click(String text) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                dialogs.add(((DialogFragment) f).getDialog());
            }
        }
        dialogs.addAll(ShadowDialog.getShownDialogs());
        View root = activity.getWindow().getDecorView();
        for (Dialog d : dialogs) {
            if (d.isShowing()) {
                root = d.getWindow().getDecorView();
            }
        }
        View view = find(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            System.out.println("[host] no view " + text);
            return;
        }
        view.performClick();
        System.out.println("[host] clicked " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 空转主线程并给后台线程（网络、bn_pay、GL）一点时间 */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
