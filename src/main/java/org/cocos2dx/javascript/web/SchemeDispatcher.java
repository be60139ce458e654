/*
 * handle checks the link, copies its query into a Bundle and asks Courier to start the route.
 * False means the link was not taken or the route did not start.
 */
package org.cocos2dx.javascript.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierRouteRequest;

/**
 * The app's own links, dratetia://category/action?parameters, go to the Courier route of that name with the
 * parameters as extras.
 */
public class SchemeDispatcher {
    public static final String SCHEME = "dratetia";

    /** True when the link was the app's and its route started. */
    public static boolean handle(Activity activity, Uri uri) {
        // Opaque URIs are turned away here, since reading their query parameter names would throw.
        if (activity == null || uri == null || !SCHEME.equalsIgnoreCase(uri.getScheme()) || !uri.isHierarchical()) {
            return false;
        }
        Bundle parameters = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            // A name given twice keeps its first value: host news, path /detail and query
            // id=7&id=8 give category news, action detail and id "7".
            parameters.putString(name, uri.getQueryParameter(name));
        }
        return Courier.getInstance().startActivity(activity, new CourierRouteRequest.Builder()
                .category(uri.getHost())
                .action(uri.getLastPathSegment())
                .parameters(parameters)
                .build());
    }
}
