package com.dratetia.support.ad.utils.screenDetector

import android.view.View

/**
* @description: 监听广告是否可见
**/
abstract class BaseScreenDetector(private val target: View, protected val listener: ScreenListener) {

    /// 判断广告是否可见
    abstract fun isVisible(): Boolean
    /// 检查广告是否可见，并通知 listener
    abstract fun check()
    /// 重置当前监听实例
    abstract fun reset()
    /// 移除所有监听
    abstract fun detach()

}
