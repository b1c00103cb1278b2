/*
 * Connects an ad SDK to AppLovin MAX mediation so MAX can bid on, load and show banner,
 * interstitial and rewarded ads through it. MAX calls initialize to start the SDK and
 * collectSignal to get the bidding signal. Each load method passes the placement id and the bid
 * response to the SDK. The SDK's ActionLoad callback is then converted into MAX listener calls,
 * and its errors are mapped by YNActionErrorToMaxAdapterError. Interstitial and rewarded ads are
 * shown in a separate show call. Banners are shown straight from the load callback, so MAX learns
 * a banner is loaded only when it is displayed.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.MaxSignalProvider;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.ysocorp.ysonetwork.YsoCorp.YNLog;
import com.ysocorp.ysonetwork.YsoCorp.YNManager;
import com.ysocorp.ysonetwork.YsoCorp.YsoNetwork;

public class ALYsoNetworkMediationAdapter extends MediationAdapterBase implements MaxSignalProvider, MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {
    public final static String ADAPTER_VERSION = "1.1.1";
    /**
     * Static, so every adapter instance shares it. Only initialize writes it, and its only use is
     * being passed to the completion listener.
     */
    private static MaxAdapter.InitializationStatus status;

    public ALYsoNetworkMediationAdapter(final AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    /**
     * Used only by the load callbacks, and only after they have ruled out None. Three SDK errors
     * have their own MAX error; any other value falls to BAD_REQUEST. For example,
     * SdkNotInitialized becomes NOT_INITIALIZED, so MAX sees an initialization problem rather than
     * a bad request. A null argument would make the switch throw NullPointerException.
     */
    private static MaxAdapterError YNActionErrorToMaxAdapterError(YNManager.e_ActionError actionError) {
        switch (actionError) {
            case AssetDownload:
                return MaxAdapterError.MISSING_REQUIRED_NATIVE_AD_ASSETS;
            case Interrupted:
                return MaxAdapterError.INTERNAL_ERROR;
            case SdkNotInitialized:
                return MaxAdapterError.NOT_INITIALIZED;
            default:
                return MaxAdapterError.BAD_REQUEST;
        }
    }

    @Override
    public void collectSignal(final MaxAdapterSignalCollectionParameters maxAdapterSignalCollectionParameters, final Activity activity, final MaxSignalCollectionListener signalCollectionListener) {
        // The signal is fetched synchronously, and the listener is called on the same thread
        // before this method returns. There is no failure path: whatever string the SDK returns is
        // reported as collected.
        String signal = YsoNetwork.getSignal();
        YNLog.Info("[YSONETWORK][MaxAdapter] :: collectSignal : signal = " + signal);
        signalCollectionListener.onSignalCollected(signal);
    }

    @Override
    public String getAdapterVersion() {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: getAdapterVersion : version = " + ADAPTER_VERSION);
        return ADAPTER_VERSION;
    }

    @Override
    public String getSdkVersion() {
        String sdkVersionName = YsoNetwork.getSdkVersion();
        YNLog.Info("[YSONETWORK][MaxAdapter] :: getSdkVersion : version = " + sdkVersionName);
        return sdkVersionName;
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters applovinNetworkInitializationParameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: initialize");
        // This guard lets repeated initialize calls, from this or any other instance, skip
        // re-initializing an SDK that already reports itself initialized.
        if(!YsoNetwork.isInitialize())
        {
            // The SDK is given an Application. When MAX passes no activity, the adapter's
            // application context is used instead, cast on the assumption that it is an
            // Application instance.
            Application application = activity != null ? activity.getApplication() : (Application)getApplicationContext();
            YsoNetwork.initialize(application);
        }
        // Success is reported whether this adapter or something before it initialized the SDK;
        // the listener always fires exactly once.
        status = InitializationStatus.INITIALIZED_SUCCESS;
        onCompletionListener.onCompletion(status, null);
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final MaxAdFormat maxAdFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadAdViewAd");

        // The placement id selects the SDK ad unit, and the bid response carries the winning bid.
        // Both are needed by the load call, and the show call later uses the same placement id.
        final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        final String bidResponse = maxAdapterResponseParameters.getBidResponse();

        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadAdViewAd : bidResponse = " + bidResponse);
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadAdViewAd : placementId = " + placementId);

        YsoNetwork.bannerLoad(placementId, bidResponse, new YNManager.ActionLoad() {
            @Override
            public void onLoad(final YNManager.e_ActionError actionError) {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: loadAdViewAd :: onLoad : placementId = " + placementId + ", error = " + actionError);
                // A successful banner load is not reported to MAX here. The banner is shown at
                // once, and the loaded callback waits for onDisplay, because only then is there a
                // View to hand over.
                if (actionError == YNManager.e_ActionError.None)
                {
                    YNLog.Info("[YSONETWORK][MaxAdapter] :: showAdViewAd");
                    YsoNetwork.bannerShow(placementId, new YNManager.ActionDisplay() {
                        @Override
                        public void onClick()
                        {
                            YNLog.Info("[YSONETWORK][MaxAdapter] :: showAdViewAd :: onClick : placementId = " + placementId);
                            listener.onAdViewAdClicked();
                        }

                        @Override
                        public void onClose(boolean success)
                        {
                            YNLog.Info("[YSONETWORK][MaxAdapter] :: showAdViewAd :: onClose : placementId = " + placementId + ", display = " + success);
                            // The SDK's close flag decides the outcome: true reports the banner as
                            // hidden, and false reports a display failure with AD_DISPLAY_FAILED.
                            if (success)  listener.onAdViewAdHidden(); else listener.onAdViewAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                        }

                        @Override
                        public void onDisplay(View view)
                        {
                            YNLog.Info("[YSONETWORK][MaxAdapter] :: showAdViewAd :: onDisplay : placementId = " + placementId);
                            // The loaded callback must come first because it delivers the view to
                            // MAX. Displayed follows straight after, since for banners load and
                            // display happen together.
                            listener.onAdViewAdLoaded(view);
                            listener.onAdViewAdDisplayed();
                        }
                    }, activity);
                }
                else
                {
                    // This runs for any error other than None. The banner is never shown, and the
                    // mapped error tells MAX why.
                    listener.onAdViewAdLoadFailed(YNActionErrorToMaxAdapterError(actionError));
                }
            }
        });
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadInterstitialAd");

        final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        final String bidResponse = maxAdapterResponseParameters.getBidResponse();

        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadInterstitialAd : bidResponse = " + bidResponse);
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadInterstitialAd : placementId = " + placementId);

        YsoNetwork.interstitialLoad(placementId, bidResponse, new YNManager.ActionLoad() {
            @Override
            public void onLoad(final YNManager.e_ActionError actionError) {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: loadInterstitialAd :: onLoad : placementId = " + placementId + ", status = " + actionError);
                // Interstitial loads report success without a view. The ad itself appears later,
                // when MAX calls showInterstitialAd with the same placement id.
                if (actionError == YNManager.e_ActionError.None)
                    listener.onInterstitialAdLoaded();
                else
                    listener.onInterstitialAdLoadFailed(YNActionErrorToMaxAdapterError(actionError));
            }
        });
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadRewardedAd");

        final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        final String bidResponse = maxAdapterResponseParameters.getBidResponse();

        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadRewardedAd : bidResponse = " + bidResponse);
        YNLog.Info("[YSONETWORK][MaxAdapter] :: loadRewardedAd : placementId = " + placementId);

        YsoNetwork.rewardedLoad(placementId, bidResponse, new YNManager.ActionLoad() {
            @Override
            public void onLoad(final YNManager.e_ActionError actionError) {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: loadRewardedAd :: onLoad : placementId = " + placementId + ", error = " + actionError);
                if (actionError == YNManager.e_ActionError.None)
                    listener.onRewardedAdLoaded();
                else
                {
                    // A failed rewarded load only reports the mapped error. MAX is not expected to
                    // call showRewardedAd for this placement after such a failure.
                    listener.onRewardedAdLoadFailed(YNActionErrorToMaxAdapterError(actionError));
                }
            }
        });
    }

    /**
     * Nothing is released here because the instance keeps no per-ad state. The listeners live only
     * inside the SDK callbacks created by the load and show methods.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        YNLog.Info("[YSONETWORK][MaxAdapter] :: showInterstitialAd");
        final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        // The show step needs only the placement id, because the bid response was already given to
        // the SDK at load time.
        YsoNetwork.interstitialShow(placementId, new YNManager.ActionDisplay() {
            @Override
            public void onClick()
            {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showInterstitialAd :: onClick : placementId = " + placementId);
                listener.onInterstitialAdClicked();
            }

            @Override
            public void onClose(boolean success)
            {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showInterstitialAd :: onClose : placementId = " + placementId + ", display = " + success);
                // A close with success false is reported as a display failure, not as hidden, so
                // MAX never gets both callbacks for one show.
                if (success)  listener.onInterstitialAdHidden(); else listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
            }

            @Override
            public void onDisplay(View view)
            {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showInterstitialAd :: onDisplay : placementId = " + placementId);
                // Unlike the banner path, no view is passed on. The SDK presents the interstitial
                // itself using the given activity.
                listener.onInterstitialAdDisplayed();
            }
        }, activity);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        YNLog.Info("[YSONETWORK][MaxAdapter] :: showRewardedAd: " + placementId);
        // The reward settings are read from the response parameters before the ad is shown. This
        // lets getReward in the onClose callback return the configured reward.
        configureReward(maxAdapterResponseParameters);
        YsoNetwork.rewardedShow(placementId, new YNManager.ActionDisplay() {
            @Override
            public void onClick()
            {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showRewardedAd :: onClick : placementId = " + placementId);
                listener.onRewardedAdClicked();
            }

            @Override
            public void onClose(boolean success)
            {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showRewardedAd :: onClose : placementId = " + placementId + ", display = " + success);
                if (success)
                {
                    // A reward is granted only on a successful close. onUserRewarded is called
                    // before onRewardedAdHidden, so MAX has the reward before it treats the ad as
                    // finished.
                    MaxReward reward = getReward();
                    YNLog.Info("[YSONETWORK][MaxAdapter] :: showRewardedAd :: onClose :: getReward : placementId = " + placementId + ", reward = " + reward);
                    listener.onUserRewarded(reward);
                    listener.onRewardedAdHidden();
                }
                else
                {
                    // On a failed close the user gets no reward and no hidden callback, only
                    // AD_DISPLAY_FAILED.
                    listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                }
            }

            @Override
            public void onDisplay(View view) {
                YNLog.Info("[YSONETWORK][MaxAdapter] :: showRewardedAd :: onDisplay : placementId = " + placementId);
                // Displayed is reported when the SDK presents the ad. The reward is decided later,
                // in onClose.
                listener.onRewardedAdDisplayed();
            }
        }, activity);
    }
}
