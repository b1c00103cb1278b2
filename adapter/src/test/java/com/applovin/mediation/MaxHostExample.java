/*
 * Runs MAX's calls into the adapter and also holds the helpers the unit tests share. Params
 * answers every parameter query with fixed values. Host turns any listener interface into a proxy
 * that logs and records each callback. tapAdAndClose and shownOver find and click the views
 * YsoNetwork builds. run() initializes first, then loads each ad format with the -Dbid value and
 * shows or taps only when the matching loaded callback was recorded, so a failed load ends that
 * format quietly.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does AppLovin MAX's part, and no more, under Robolectric: creates the adapter as MAX does,
 * initializes it, collects a signal, loads a banner, an interstitial and a rewarded ad, shows them,
 * and taps each ad and its Close button. Input: -Dbid= (the bid response), -Damount= and
 * -Dcurrency= (the rewarded ad's reward).
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHostExample {
    /** MAX's parameters: a placement, its bid response and the server parameters. */
    static final class Params implements MaxAdapterInitializationParameters, MaxAdapterSignalCollectionParameters, MaxAdapterResponseParameters {
        private final String placementId;
        private final String bidResponse;
        /**
         * This Bundle persists between calls, so a reward amount and currency put here are what
         * the adapter reads; getCustomParameters instead returns a fresh empty Bundle on each
         * call.
         */
        final Bundle serverParameters = new Bundle();

        Params(String placementId, String bidResponse) {
            this.placementId = placementId;
            this.bidResponse = bidResponse;
        }

        @Override public String getThirdPartyAdPlacementId() { return placementId; }
        @Override public String getBidResponse() { return bidResponse; }
        @Override public long getBidExpirationMillis() { return 0; }
        @Override public MaxAdFormat getAdFormat() { return null; }
        @Override public String getAdUnitId() { return placementId; }
        @Override public Map<String, Object> getLocalExtraParameters() { return Collections.emptyMap(); }
        @Override public Bundle getServerParameters() { return serverParameters; }
        @Override public Bundle getCustomParameters() { return new Bundle(); }
        @Override public Boolean hasUserConsent() { return null; }
        @Override public Boolean isAgeRestrictedUser() { return null; }
        @Override public Boolean isDoNotSell() { return null; }
        @Override public String getConsentString() { return null; }
        @Override public boolean isTesting() { return true; }
    }

    /** MAX's side of the listeners: prints each callback with its arguments as it arrives, and keeps them. */
    static final class Host implements InvocationHandler {
        final List<String> calls = new ArrayList<>();
        final Map<String, Object[]> args = new HashMap<>();

        <T> T listener(Class<T> type) {
            // The proxy implements just the given interface with this Host as handler, so every
            // method the adapter calls on the listener lands in invoke.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) {
            System.out.println("  -> " + method.getName() + (arguments == null ? "()" : Arrays.toString(arguments)));
            // calls keeps every callback in order, duplicates included, while args keeps only the
            // latest arguments for each name; for a callback without arguments the stored value is
            // null, not an empty array.
            calls.add(method.getName());
            args.put(method.getName(), arguments);
            // Each proxied call returns null, which suits the void callbacks of MAX's listeners.
            return null;
        }
    }

    /** Taps the ad, then its Close button, as a user would. */
    static void tapAdAndClose(View ad) {
        // As YsoNetwork.show lays them out, child 0 is the ad text, whose click reports onClick,
        // and child 1 is the Close button, which detaches the view from any parent and reports
        // onClose(true); a view that is not a ViewGroup throws ClassCastException.
        System.out.println("tap the ad, then Close");
        ((ViewGroup) ad).getChildAt(0).performClick();
        ((ViewGroup) ad).getChildAt(1).performClick();
    }

    /** The view that the network put over the activity's content. */
    static View shownOver(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Activity.addContentView appends to the content frame, so the last child is the most
        // recently shown full-screen ad; with no children, getChildAt(-1) gives null.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void run() {
        // Sends android.util.Log output to standard output alongside the printed callbacks.
        ShadowLog.stream = System.out;
        // Without -Dbid the bid is "some-bid"; an empty -Dbid= makes YsoNetwork's load fail with
        // AssetDownload for every format, so no ad is shown or tapped.
        String bid = System.getProperty("bid", "some-bid");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALYsoNetworkMediationAdapter adapter = new ALYsoNetworkMediationAdapter(AppLovinSdk.getInstance(activity));

        System.out.println("initialize");
        // Each step gets a fresh Host, so the callbacks it prints belong to that step alone.
        adapter.initialize(new Params(null, null), activity, new Host().listener(MaxAdapter.OnCompletionListener.class));
        System.out.println("versions: adapter " + adapter.getAdapterVersion() + ", network SDK " + adapter.getSdkVersion());
        System.out.println("collect a signal");
        adapter.collectSignal(new Params(null, null), activity, new Host().listener(MaxSignalCollectionListener.class));

        System.out.println("banner: load with bid '" + bid + "'");
        Host banner = new Host();
        adapter.loadAdViewAd(new Params("banner", bid), MaxAdFormat.BANNER, activity, banner.listener(MaxAdViewAdapterListener.class));
        // The banner view arrives as onAdViewAdLoaded's first argument; without that callback
        // there is nothing to tap.
        if (banner.args.containsKey("onAdViewAdLoaded")) tapAdAndClose((View) banner.args.get("onAdViewAdLoaded")[0]);

        System.out.println("interstitial: load with bid '" + bid + "'");
        Host interstitial = new Host();
        Params interstitialParams = new Params("interstitial", bid);
        adapter.loadInterstitialAd(interstitialParams, activity, interstitial.listener(MaxInterstitialAdapterListener.class));
        if (interstitial.calls.contains("onInterstitialAdLoaded")) {
            System.out.println("interstitial: show");
            // This is a second proxy on the same Host, so show's callbacks follow load's in one
            // list.
            adapter.showInterstitialAd(interstitialParams, activity, interstitial.listener(MaxInterstitialAdapterListener.class));
            tapAdAndClose(shownOver(activity));
        }

        System.out.println("rewarded: load with bid '" + bid + "'");
        Host rewarded = new Host();
        Params rewardedParams = new Params("rewarded", bid);
        // The reward comes from system properties as strings, defaulting to "5" and "coins".
        rewardedParams.serverParameters.putString("amount", System.getProperty("amount", "5"));
        rewardedParams.serverParameters.putString("currency", System.getProperty("currency", "coins"));
        adapter.loadRewardedAd(rewardedParams, activity, rewarded.listener(MaxRewardedAdapterListener.class));
        if (rewarded.calls.contains("onRewardedAdLoaded")) {
            System.out.println("rewarded: show");
            adapter.showRewardedAd(rewardedParams, activity, rewarded.listener(MaxRewardedAdapterListener.class));
            tapAdAndClose(shownOver(activity));
        }
    }
}
