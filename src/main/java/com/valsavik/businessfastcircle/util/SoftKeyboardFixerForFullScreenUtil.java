/*
 * Keeps the bottom of a full-screen activity above the soft keyboard by shrinking its content view
 * to the visible window area. assistActivity creates an instance whose constructor registers a
 * global-layout listener on the first child of android.R.id.content, and the observer's hold on
 * that listener keeps the instance alive. On every layout pass the listener compares the visible
 * frame height with lastUsableHeight. When it has changed, the listener sets the child's
 * layout-param height through setHeight. This must run after setContentView, because the content
 * frame needs a child.
 */
package com.valsavik.businessfastcircle.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 当使用全屏的activity时，键盘弹出会遮挡底部视图，解决方案：
 * 在setContentView()后调用本Util
 */
public class SoftKeyboardFixerForFullScreenUtil {
    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixerForFullScreenUtil(activity);
    }

    private View mContentView;
    private FrameLayout.LayoutParams mFrameLayoutParams;

    private SoftKeyboardFixerForFullScreenUtil(Activity activity) {
        // Field initializers such as barStatusHeight = 0 run before this constructor body, so this
        // value is not overwritten.
        barStatusHeight = getStatusBarHeight(activity);

        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mContentView = content.getChildAt(0);
        // A child of a FrameLayout carries FrameLayout.LayoutParams, which setHeight edits in
        // place.
        mFrameLayoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        final ViewTreeObserver viewTreeObserver = mContentView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                content.getRootView().getHeight();
                int contentViewHeight = content.getHeight();
                int usableHeight = computeUsableHeight();
                // 可用高度未变化时不做调整
                if (usableHeight != lastUsableHeight) {
                    lastUsableHeight = usableHeight;
                    // Example: a content height of 1920 and a visible height of 1100 give a
                    // difference of 820, above the quarter threshold of 480. On KitKat and later
                    // the height then becomes 1920 - 820 + the status bar height. A difference of
                    // 100 restores MATCH_PARENT instead.
                    int heightDiff = contentViewHeight - usableHeight;
                    // In multi-window mode any positive difference shrinks the view, without the
                    // quarter threshold or the status bar term.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                        if (heightDiff > 0) {
                            setHeight(contentViewHeight - heightDiff);
                        } else {
                            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    } else if (heightDiff > (contentViewHeight / 4)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            setHeight(contentViewHeight - heightDiff + barStatusHeight);
                        } else {
                            setHeight(contentViewHeight - heightDiff);
                        }
                    } else {
                        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    private int lastUsableHeight = 0;

    private int barStatusHeight = 0;

    private void setHeight(int height) {
        // Skipping unchanged heights avoids a needless requestLayout, which would trigger another
        // global-layout pass.
        if (mFrameLayoutParams.height != height) {
            mFrameLayoutParams.height = height;
            mContentView.requestLayout();
        }
    }

    private int lastUsableWidth = 0;

    private int computeUsableHeight() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        // Height of the window's visible display frame, which leaves out the area covered by
        // system windows such as the keyboard.
        return (r.bottom - r.top);
    }

    private int computeUsableWidth() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        return (r.right - r.left);
    }

    private static final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";
    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";
    private static final String NAV_BAR_WIDTH_RES_NAME = "navigation_bar_width";

    private static int getStatusBarHeight(Activity activity) {
        return getBarHeight(activity, STATUS_BAR_HEIGHT_RES_NAME);
    }

    private static int getNavigationBarHeight(Activity activity) {
        if (!hasNavBar(activity)) {
            return 0;
        }
        return getBarHeight(activity, NAV_BAR_HEIGHT_RES_NAME);
    }

    private static int getNavigationBarWidth(Activity activity) {
        if (!hasNavBar(activity)) {
            return 0;
        }
        return getBarHeight(activity, NAV_BAR_WIDTH_RES_NAME);
    }

    private static int getBarHeight(Context context, String resName) {
        int resourceId = context.getResources().getIdentifier(resName, "dimen", "android");
        // getIdentifier returns 0 when the resource name is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static boolean hasNavBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Before KitKat the real metrics stay at their zero defaults, so both differences are
        // negative and no navigation bar is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A bar is reported when the full display is wider or taller than the area given to the
        // app.
        return (realWidth - displayWidth) > 0 ||
                (realHeight - displayHeight) > 0;
    }
}
