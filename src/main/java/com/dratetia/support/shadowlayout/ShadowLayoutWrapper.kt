/*
 * Marks the object that does the work behind a ShadowLayoutTarget.
 */
package com.dratetia.support.shadowlayout

interface ShadowLayoutWrapper : ShadowLayoutTarget {

}
