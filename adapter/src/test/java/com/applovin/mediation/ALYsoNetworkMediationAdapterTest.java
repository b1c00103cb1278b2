/*
 * Tests ALYsoNetworkMediationAdapter through each MAX entry point under Robolectric, recording
 * listener callbacks with MaxHostExample's Host. JUnit builds a fresh instance for each test, so
 * @Before makes a new activity and adapter and initializes it, which leaves onCompletion as the
 * first recorded call. Ads come from YsoNetwork, which keeps a placement's bid in static maps on
 * load and removes it on show, so each show needs a load before it.
 */
package com.applovin.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxHostExample.Host;
import com.applovin.mediation.MaxHostExample.Params;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.sdk.AppLovinSdk;
import com.ysocorp.ysonetwork.YsoCorp.YsoNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALYsoNetworkMediationAdapterTest {
    /**
     * One Host serves every listener in a test, so load and show callbacks share one ordered list.
     */
    private final Host host = new Host();
    private Activity activity;
    private ALYsoNetworkMediationAdapter adapter;

    @Before
    public void createAndInitializeAsMaxDoes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ALYsoNetworkMediationAdapter(AppLovinSdk.getInstance(activity));
        adapter.initialize(new Params(null, null), activity, host.listener(MaxAdapter.OnCompletionListener.class));
    }

    @Test
    public void initializeReportsSuccessAndStartsTheNetwork() {
        assertEquals(asList("onCompletion"), host.calls);
        assertSame(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, host.args.get("onCompletion")[0]);
        // isInitialize() is true only once YsoNetwork.initialize has received a non-null
        // Application.
        assertTrue(YsoNetwork.isInitialize());
    }

    @Test
    public void versions() {
        assertEquals("1.1.1", adapter.getAdapterVersion());
        assertEquals(YsoNetwork.getSdkVersion(), adapter.getSdkVersion());
    }

    @Test
    public void signalIsHandedToTheListener() {
        adapter.collectSignal(new Params(null, null), activity, host.listener(MaxSignalCollectionListener.class));
        // getSignal() stays null until initialization and then joins the package name and SDK
        // version; the listener must get that same string.
        assertNotNull(YsoNetwork.getSignal());
        assertEquals(YsoNetwork.getSignal(), host.args.get("onSignalCollected")[0]);
    }

    @Test
    public void bannerShowsOnLoadAndReportsTapAndClose() {
        // Drops the onCompletion left by @Before so the list holds only this ad's callbacks.
        host.calls.clear();
        adapter.loadAdViewAd(new Params("banner", "bid"), MaxAdFormat.BANNER, activity, host.listener(MaxAdViewAdapterListener.class));
        // YsoNetwork's banner show hands its view to onDisplay during the load without attaching
        // it anywhere, and the test expects that view as onAdViewAdLoaded's first argument.
        assertEquals(asList("onAdViewAdLoaded", "onAdViewAdDisplayed"), host.calls);
        MaxHostExample.tapAdAndClose((View) host.args.get("onAdViewAdLoaded")[0]);
        assertEquals(asList("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked", "onAdViewAdHidden"), host.calls);
    }

    @Test
    public void bannerWithEmptyBidFailsWithMissingAssets() {
        // No clear is needed because only arguments are read; an empty bid makes YsoNetwork's load
        // answer AssetDownload, which is expected to reach MAX as
        // MISSING_REQUIRED_NATIVE_AD_ASSETS.
        adapter.loadAdViewAd(new Params("banner", ""), MaxAdFormat.BANNER, activity, host.listener(MaxAdViewAdapterListener.class));
        assertSame(MaxAdapterError.MISSING_REQUIRED_NATIVE_AD_ASSETS, host.args.get("onAdViewAdLoadFailed")[0]);
    }

    @Test
    public void interstitialLoadsShowsOnceAndReportsTapAndClose() {
        host.calls.clear();
        Params params = new Params("interstitial", "bid");
        MaxInterstitialAdapterListener listener = host.listener(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(params, activity, listener);
        adapter.showInterstitialAd(params, activity, listener);
        // An interstitial is added over the activity's content, where shownOver finds it as the
        // last child.
        MaxHostExample.tapAdAndClose(MaxHostExample.shownOver(activity));
        // The first show removed the placement's ad, so this one gets onClose(false), which is
        // expected as a display failure with AD_DISPLAY_FAILED.
        adapter.showInterstitialAd(params, activity, listener);
        assertEquals(asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked", "onInterstitialAdHidden",
                "onInterstitialAdDisplayFailed"), host.calls);
        assertSame(MaxAdapterError.AD_DISPLAY_FAILED, host.args.get("onInterstitialAdDisplayFailed")[0]);
    }

    @Test
    public void rewardedGivesTheServerRewardBeforeHidden() {
        host.calls.clear();
        Params params = new Params("rewarded", "bid");
        // The server parameters hold strings; the test expects "5" back as the integer amount 5
        // and the currency as the label.
        params.serverParameters.putString("amount", "5");
        params.serverParameters.putString("currency", "gems");
        MaxRewardedAdapterListener listener = host.listener(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(params, activity, listener);
        adapter.showRewardedAd(params, activity, listener);
        MaxHostExample.tapAdAndClose(MaxHostExample.shownOver(activity));
        // The Close tap's onClose(true) must yield the reward first and only then the hidden
        // callback.
        assertEquals(asList("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdClicked", "onUserRewarded", "onRewardedAdHidden"), host.calls);
        MaxReward reward = (MaxReward) host.args.get("onUserRewarded")[0];
        assertEquals(5, reward.getAmount());
        assertEquals("gems", reward.getLabel());
    }

    @Test
    public void rewardedShowWithNothingLoadedFailsWithoutReward() {
        host.calls.clear();
        // Nothing was loaded for this placement, so show gets onClose(false), and the list must
        // hold the failure alone, with no reward.
        adapter.showRewardedAd(new Params("never-loaded", null), activity, host.listener(MaxRewardedAdapterListener.class));
        assertEquals(asList("onRewardedAdDisplayFailed"), host.calls);
        assertSame(MaxAdapterError.AD_DISPLAY_FAILED, host.args.get("onRewardedAdDisplayFailed")[0]);
    }
}
