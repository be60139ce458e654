package com.dratetia.support.push.implementation.base;

import androidx.annotation.RestrictTo;

import cn.jpush.android.service.JCommonService;

/** The app's own service for JPush's core to run in. */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JiGuangService extends JCommonService {
}
