// A stand-in for the ad network's SDK (stubs/), not that SDK: the callback types that the adapter uses.
package com.ysocorp.ysonetwork.YsoCorp;

import android.view.View;

public class YNManager {
    public enum e_ActionError { None, AssetDownload, Interrupted, SdkNotInitialized }

    public interface ActionLoad {
        void onLoad(e_ActionError actionError);
    }

    public interface ActionDisplay {
        void onClick();
        void onClose(boolean success);
        void onDisplay(View view);
    }
}
