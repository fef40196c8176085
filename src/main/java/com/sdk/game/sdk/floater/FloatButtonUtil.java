package com.sdk.game.sdk.floater;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sdk.game.util.DynamicResource;

/**
 * One floating button over an activity's content (its android.R.id.content FrameLayout). Tapping
 * it offers customer service, recharge help and hide, each handed to the callback given to show.
 */
public class FloatButtonUtil {
    private static Activity sActivity;
    private static View sFloatView;
    private static FloatButtonUtilCb sCb;
    private static double sPercentageX = -1;
    private static double sPercentageY = -1;
    /** Places the button again whenever its parent is laid out, e.g. after a resize. */
    private static final View.OnLayoutChangeListener PLACER =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> place();

    public interface FloatButtonUtilCb {
        void hide();

        void showCustomer();

        void showPay();
    }

    public static void initFloatView(Activity activity) {
        destroyFloat();
        sActivity = activity;
        sFloatView = LayoutInflater.from(activity).inflate(DynamicResource.layout(activity, "xmsdk_float_button"), null);
        sFloatView.setOnClickListener(v -> showActions());
    }

    /**
     * Shows the button on the activity, rebuilt for it when it was built for another one or not
     * at all. A percentage of 0..100 is that share of the free width/height (parent size minus
     * button size), -1 centres it on that axis.
     */
    public static void show(Activity activity, double percentageX, double percentageY, FloatButtonUtilCb cb) {
        if (sFloatView == null || sActivity != activity) {
            initFloatView(activity);
        }
        sCb = cb;
        sPercentageX = percentageX;
        sPercentageY = percentageY;
        if (sFloatView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(sFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
            content.addOnLayoutChangeListener(PLACER);
        }
        sFloatView.setVisibility(View.VISIBLE);
        place();
    }

    public static boolean isVisible() {
        return sFloatView != null && sFloatView.getParent() != null && sFloatView.getVisibility() == View.VISIBLE;
    }

    public static void hide() {
        if (sFloatView != null) {
            sFloatView.setVisibility(View.GONE);
        }
    }

    public static void destroyFloat() {
        if (sFloatView != null && sFloatView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) sFloatView.getParent();
            parent.removeOnLayoutChangeListener(PLACER);
            parent.removeView(sFloatView);
        }
        sFloatView = null;
        sActivity = null;
        sCb = null;
    }

    private static void place() {
        if (sFloatView == null || !(sFloatView.getParent() instanceof View)) {
            return;
        }
        View parent = (View) sFloatView.getParent();
        sFloatView.setX(offset(parent.getWidth() - sFloatView.getWidth(), sPercentageX));
        sFloatView.setY(offset(parent.getHeight() - sFloatView.getHeight(), sPercentageY));
    }

    private static float offset(int free, double percentage) {
        free = Math.max(free, 0);
        return percentage < 0 ? free / 2f : (float) (free * Math.min(percentage, 100) / 100);
    }

    private static void showActions() {
        final FloatButtonUtilCb cb = sCb;
        if (sActivity == null || cb == null) {
            return;
        }
        String[] actions = {DynamicResource.getString(sActivity, "xmsdk_customer_title"),
                DynamicResource.getString(sActivity, "xmsdk_recharge_help"),
                DynamicResource.getString(sActivity, "xmsdk_float_hide")};
        new AlertDialog.Builder(sActivity).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                cb.showCustomer();
            } else if (which == 1) {
                cb.showPay();
            } else {
                cb.hide();
            }
        }).show();
    }
}
