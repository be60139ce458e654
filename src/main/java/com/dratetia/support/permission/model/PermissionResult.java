/*
 * Holds a permission name and its outcome in final public fields, set once by the constructor.
 */
package com.dratetia.support.permission.model;

/** One permission and whether it was granted. */
public class PermissionResult {
    public final String name;
    public final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
