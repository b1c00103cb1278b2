// A stand-in for the ad network's SDK (stubs/), not that SDK: it serves no ads from a server. A load
// keeps the bid response as the placement's ad; a show builds a view of its text and a Close button.
package com.ysocorp.ysonetwork.YsoCorp;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class YsoNetwork {
    private static final String SDK_VERSION = "1.0.0-stub";
    private static final Map<String, String> banners = new HashMap<>();
    private static final Map<String, String> interstitials = new HashMap<>();
    private static final Map<String, String> rewardeds = new HashMap<>();
    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }

    public static boolean isInitialize() {
        return application != null;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSignal() {
        return application == null ? null : application.getPackageName() + "/" + SDK_VERSION;
    }

    public static void bannerLoad(String placementId, String bidResponse, YNManager.ActionLoad action) {
        load(banners, placementId, bidResponse, action);
    }

    public static void interstitialLoad(String placementId, String bidResponse, YNManager.ActionLoad action) {
        load(interstitials, placementId, bidResponse, action);
    }

    public static void rewardedLoad(String placementId, String bidResponse, YNManager.ActionLoad action) {
        load(rewardeds, placementId, bidResponse, action);
    }

    public static void bannerShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        show(banners, placementId, action, activity, false);
    }

    public static void interstitialShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        show(interstitials, placementId, action, activity, true);
    }

    public static void rewardedShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        show(rewardeds, placementId, action, activity, true);
    }

    private static void load(Map<String, String> ads, String placementId, String bidResponse, YNManager.ActionLoad action) {
        if (!isInitialize()) {
            action.onLoad(YNManager.e_ActionError.SdkNotInitialized);
        } else if (bidResponse == null || bidResponse.isEmpty()) {
            action.onLoad(YNManager.e_ActionError.AssetDownload);
        } else {
            ads.put(placementId, bidResponse);
            action.onLoad(YNManager.e_ActionError.None);
        }
    }

    private static void show(Map<String, String> ads, String placementId, YNManager.ActionDisplay action, Activity activity, boolean overContent) {
        String ad = ads.remove(placementId);
        if (ad == null) {
            action.onClose(false);
            return;
        }
        LinearLayout view = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setText(ad);
        text.setOnClickListener(v -> action.onClick());
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            action.onClose(true);
        });
        view.addView(text);
        view.addView(close);
        if (overContent) activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        action.onDisplay(view);
    }
}
