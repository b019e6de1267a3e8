// Stand-in for ImmersionBar (com.gyf.barlibrary): collects system-bar settings and applies them to an activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity activity;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;
    private int navigationBarColorRes;
    private Boolean fitsSystemWindows;
    private boolean statusBarDarkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Uses the activity the fragment is attached to. */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    /** colorRes is a colour resource id, resolved when init() runs. */
    public ImmersionBar navigationBarColor(int colorRes) {
        this.navigationBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.statusBarDarkFont = darkFont;
        return this;
    }

    /** Applies the collected settings to the activity's window. Does nothing after destroy(). */
    public void init() {
        if (activity == null) {
            return;
        }
        // This stub changes neither the status bar colour nor the layout, whereas ImmersionBar's
        // init() by default makes the status bar transparent and lays the content out behind it.
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(visibilityFlags());

        if (navigationBarColorRes != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColorRes));
        }

        if (fitsSystemWindows != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
                View child = ((ViewGroup) content).getChildAt(0);
                child.setFitsSystemWindows(fitsSystemWindows);
                ViewCompat.requestApplyInsets(child);
            }
        }
    }

    /** Drops the activity reference; later calls to init() do nothing. */
    public void destroy() {
        activity = null;
    }

    private int visibilityFlags() {
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (barHide == BarHide.FLAG_HIDE_BAR) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (statusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return flags;
    }
}
