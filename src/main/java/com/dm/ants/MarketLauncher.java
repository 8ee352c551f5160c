package com.dm.ants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketLauncher {
    public static void openMarket(Context paramContext, String paramString) {
        // Any exception, such as no activity handling the market scheme, is swallowed and the call
        // does nothing.
        try {
            Uri localUri = Uri.parse("market://details?id=" + paramString);
            Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
            paramContext.startActivity(localIntent);
            return;
        } catch (Exception localException) {
        }
    }
}
