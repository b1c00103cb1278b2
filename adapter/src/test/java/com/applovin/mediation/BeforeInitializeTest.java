/*
 * Checks, against YsoNetwork's static state, that a load before initialization fails and that
 * initialization then succeeds with no activity.
 */
package com.applovin.mediation;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.mediation.MaxHostExample.Host;
import com.applovin.mediation.MaxHostExample.Params;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.ysocorp.ysonetwork.YsoCorp.YsoNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs in a fork of its own (surefire's reuseForks false), so the network is not yet initialized. */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitializeTest {
    @Test
    public void loadFailsNotInitializedThenInitializeWithoutActivityUsesTheApplication() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALYsoNetworkMediationAdapter adapter = new ALYsoNetworkMediationAdapter(AppLovinSdk.getInstance(activity));
        // One Host serves both listeners; args keys entries by callback name, so the load failure
        // and the completion don't overwrite each other.
        Host host = new Host();
        // YsoNetwork's load answers SdkNotInitialized while no Application is set, and the test
        // expects MAX to see this as NOT_INITIALIZED.
        adapter.loadInterstitialAd(new Params("interstitial", "bid"), activity, host.listener(MaxInterstitialAdapterListener.class));
        assertSame(MaxAdapterError.NOT_INITIALIZED, host.args.get("onInterstitialAdLoadFailed")[0]);

        // With a null activity, success and isInitialize() below show that a non-null Application
        // still reached YsoNetwork.initialize.
        adapter.initialize(new Params(null, null), null, host.listener(MaxAdapter.OnCompletionListener.class));
        assertSame(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, host.args.get("onCompletion")[0]);
        assertTrue(YsoNetwork.isInitialize());
    }
}
