package com.jaltano.sdk.ui.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jaltano.sdk.utils.BnWebUtils;

import sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BnWebViewTest {
    /**
     * Shared by every view that make builds within one test; httpByTag relies on it surviving
     * several make calls.
     */
    private final List<String> ev = new ArrayList<>();
    private Activity act;
    private BnWebView bw;
    private WebView wv;
    private WebViewClient cl;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // every listener call lands in ev as name[args without views]
    private void make(String tag) {
        bw = new BnWebView(act, tag);
        Object l = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                BnWebView.OnProgressListener.class, BnWebView.OnBnInterceptListener.class,
                BnWebView.OnHttpInterceptListener.class, BnWebView.OnInterceptLifeListener.class},
                (p, m, a) -> ev.add(m.getName() + (a == null ? "" : Arrays.toString(
                        Arrays.stream(a).filter(x -> !(x instanceof View)).toArray()))) ? null : null);
        bw.setOnProgressListener((BnWebView.OnProgressListener) l);
        bw.setOnBnInterceptListener((BnWebView.OnBnInterceptListener) l);
        bw.setOnHttpInterceptListener((BnWebView.OnHttpInterceptListener) l);
        bw.setOnInterceptLifeListener((BnWebView.OnInterceptLifeListener) l);
        wv = bw.getWebView();
        cl = shadowOf(wv).getWebViewClient();
    }

    @Test
    public void loading() {
        make(BnWebView.GIFT);
        // The timeout window is measured on the paused main looper, so idleFor controls it
        // exactly.
        bw.setTimeOut(1000);
        // The shadow fires the start and finish callbacks for the loadUrl below, so the first
        // three events come from a normal load that ends before any timeout.
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        wv.loadUrl("http://a/");
        shadowOf(Looper.getMainLooper()).idle();
        cl.onPageStarted(wv, "http://b/", null);
        // The full 1000 ms passes with page b still loading, so onPageTimeOut fires. The expected
        // list shows that b never gets onPageRealFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        cl.onPageFinished(wv, "http://b/"); // the stopped page ends
        assertEquals(asList("onPageStarted[http://a/, null]", "onPageRealFinish[]", "onPageFinished[http://a/]",
                "onPageStarted[http://b/, null]", "onPageFinished[http://b/]", "onPageTimeOut"), ev);
        ev.clear();
        cl.onPageStarted(wv, "http://c/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Each start restarts the timer. 600 ms after c plus 600 ms after d is 1200 ms in total,
        // but neither window reaches 1000 ms, so there is no timeout and d gets onPageRealFinish.
        cl.onPageStarted(wv, "http://d/", null); // a redirect starts the page again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        cl.onPageFinished(wv, "http://d/");
        assertEquals(asList("onPageStarted[http://c/, null]", "onPageStarted[http://d/, null]",
                "onPageFinished[http://d/]", "onPageRealFinish[]"), ev);
    }

    @Test
    public void bnCommands() {
        make(BnWebView.GIFT);
        // All eight links are consumed, but only some reach a listener. copy writes to the
        // clipboard instead, and go and bindtel without enough path segments produce no event.
        // openview and copy arguments are URL-decoded, while the alipay argument stays encoded as
        // o%3D1.
        for (String u : new String[]{"bn://pclose/1", "bn://copy/a%20b", "bn://go/u/gift", "bn://go",
                "bn://openview/full/http%3A%2F%2Fa%2Fc/t%20x", "bn://bindtel", "bn://bindtel/138", "bn://alipay/o%3D1"}) {
            assertTrue(u, cl.shouldOverrideUrlLoading(wv, u));
        }
        assertEquals(asList("interceptClos[1]", "interceptGo[u, gift]", "interceptOpenView[full, http://a/c, t x]",
                "interceptBindTel[0, 138]", "interceptActivon[alipay, o%3D1]"), ev);
        // The decoded copy text, a%20b becoming "a b", is set as the primary clip.
        ClipboardManager cm = act.getSystemService(ClipboardManager.class);
        assertEquals("a b", cm.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void httpByTag() {
        // UPDATA reports http links and consumes them. PAY reports them but returns false, so the
        // WebView loads them. GIFT neither reports nor consumes.
        make(BnWebView.UPDATA);
        assertTrue(cl.shouldOverrideUrlLoading(wv, "http://a/u"));
        make(BnWebView.PAY);
        assertFalse(cl.shouldOverrideUrlLoading(wv, "https://a/p"));
        make(BnWebView.GIFT);
        assertFalse(cl.shouldOverrideUrlLoading(wv, "http://a/g"));
        assertEquals(asList("interceptHttp[http://a/u]", "interceptHttp[https://a/p]"), ev);
    }

    @Test
    public void schemes() {
        make(BnWebView.GIFT);
        // tel: links open the dialer with the unchanged URI and report nothing to the listeners.
        assertTrue(cl.shouldOverrideUrlLoading(wv, "tel:10086"));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        assertTrue(cl.shouldOverrideUrlLoading(wv, "weixin://p?x=1"));
        assertTrue(cl.shouldOverrideUrlLoading(wv, "foo://y"));
        // Known app schemes are reported by name with the full URL; any other scheme is reported
        // as other.
        assertEquals(asList("interceptActivon[weixin, weixin://p?x=1]", "interceptActivon[other, foo://y]"), ev);
    }

    /**
     * Passes fragment results to the BnWebUtils singleton, which is how a chooser started via
     * setFragment gets its answer back to the page's callback.
     */
    public static class HostFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            BnWebUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void fileChooser() {
        make(BnWebView.GIFT);
        WebChromeClient cc = shadowOf(wv).getWebChromeClient();
        // A sentinel that tells "callback not called yet" apart from a call with null.
        Object[] got = {"none"};
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        Uri u = Uri.parse("content://x/1");
        // Round 0 starts the chooser from the activity and round 1 from a host fragment; both must
        // deliver the picked Uri.
        for (int i = 0; i < 2; i++) {
            if (i == 1) { // the host fragment hands its result on
                Fragment f = new HostFragment();
                act.getFragmentManager().beginTransaction().add(f, "f").commitNow();
                bw.setFragment(f);
            }
            got[0] = "none";
            assertTrue(cc.onShowFileChooser(wv, cb, null));
            Intent c = shadowOf(act).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, c.getAction());
            assertEquals("*/*", c.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
            assertEquals("none", got[0]);
            shadowOf(act).receiveResult(c, Activity.RESULT_OK, new Intent().setData(u));
            assertArrayEquals(new Uri[]{u}, (Uri[]) got[0]);
        }
    }
}
