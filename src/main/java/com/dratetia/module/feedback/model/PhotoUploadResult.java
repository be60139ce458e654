/*
 * Reply to a photo upload; data wraps one string, temp, read through getTemp.
 */
package com.dratetia.module.feedback.model;

/** The upload's reply: code 0 is success, data.temp the stored picture's path on the picture host. */
public class PhotoUploadResult extends ApiResponse<PhotoUploadResult.Data> {
    public static class Data {
        private String temp;

        public String getTemp() {
            return temp;
        }
    }
}
