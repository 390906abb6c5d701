// Stand-in for the mobile ads SDK: there is no ad network here, so no ad is ever served.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** Nothing to set up without an ad network: the listener is told at once. */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * Unlike the SDK's LoadAdError, this exposes no code or message.
 */
class LoadAdError(private val message: String) {
    override fun toString() = "LoadAdError: $message"
}
