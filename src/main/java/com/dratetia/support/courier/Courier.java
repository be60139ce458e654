/*
 * Maps route keys of the form category/action to activity class names and starts the matching
 * activity by name. Only routes registered in the constructor exist, so any other request returns
 * false without starting anything.
 */
package com.dratetia.support.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Starts the activity that a route names, with the request's parameters as extras. */
public final class Courier {
    private static final Courier INSTANCE = new Courier();
    private final Map<String, String> routes = new HashMap<>();

    private Courier() {
        // The in-app browser; it reads extra_type and news_url.
        routes.put("main/browser", "org.cocos2dx.javascript.web.CommonBrowserActivity");
    }

    public static Courier getInstance() {
        return INSTANCE;
    }

    /** False when no activity stands for the route. */
    public boolean startActivity(Context context, CourierRouteRequest request) {
        String target = routes.get(request.category + "/" + request.action);
        if (target == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(context, target);
        if (request.parameters != null) {
            intent.putExtras(request.parameters);
        }
        // A non-Activity context, such as the application context, has no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
