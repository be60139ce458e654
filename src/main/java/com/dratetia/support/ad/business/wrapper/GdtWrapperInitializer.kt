/*
 * Function object that builds a RewardAdWrapper from the owning GdtWrapper's activity when
 * invoked.
 */
package com.dratetia.support.ad.business.wrapper

internal class GdtWrapperInitializer(private val owner: GdtWrapper) : () -> RewardAdWrapper {
    override fun invoke(): RewardAdWrapper {
        return RewardAdWrapper(owner.getActivity())
    }
}
