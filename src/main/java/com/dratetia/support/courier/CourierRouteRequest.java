/*
 * An immutable request built through Builder. Courier joins category and action with a slash to
 * form its lookup key, and parameters, when set, become the started activity's extras. Unset
 * builder fields stay null; a null category or action gives keys like "null/open", which match no
 * route.
 */
package com.dratetia.support.courier;

import android.os.Bundle;

/** A route (category/action) and the parameters that the target activity gets as extras. */
public final class CourierRouteRequest {
    final String category;
    final String action;
    final Bundle parameters;

    private CourierRouteRequest(Builder builder) {
        category = builder.category;
        action = builder.action;
        parameters = builder.parameters;
    }

    public static final class Builder {
        private String category;
        private String action;
        private Bundle parameters;

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder parameters(Bundle parameters) {
            this.parameters = parameters;
            return this;
        }

        public CourierRouteRequest build() {
            return new CourierRouteRequest(this);
        }
    }
}
