/*
 * Stand-in for UnionPay's payment plugin, a payment service that is not rebuilt
 * here: it takes no payment and answers that the plugin is not installed.
 */
package com.unionpay;

import android.content.Context;
import android.content.Intent;

public final class UPPayAssistEx {
    public static final int PLUGIN_NOT_INSTALLED = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String serverMode) {
        return PLUGIN_NOT_INSTALLED;
    }

    /** Asks the system to install the payment plugin. */
    public static void installUPPayPlugin(Context context) {
        context.startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE));
    }
}
