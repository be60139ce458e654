/*
 * Map callback fixed to Kuaishou reward video ads, keyed by string.
 */
package com.dratetia.support.ad.ks.data.callback

import com.kwad.sdk.api.KsRewardVideoAd

interface RewardVideoCallback : MapCallback<KsRewardVideoAd>
