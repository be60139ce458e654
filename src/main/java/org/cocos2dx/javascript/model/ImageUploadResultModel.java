/*
 * A reply shape with a single field, exposed read-only through getTemp.
 */
package org.cocos2dx.javascript.model;

/** An uploaded image: its path on the picture host. */
public class ImageUploadResultModel {
    private String temp;

    public String getTemp() {
        return temp;
    }
}
