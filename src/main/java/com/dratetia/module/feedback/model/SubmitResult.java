/*
 * Reply to a feedback submission; data wraps the new entry's id string.
 */
package com.dratetia.module.feedback.model;

/** The reply to a submitted feedback: data is the new feedback's id. */
public class SubmitResult extends ApiResponse<SubmitResult.Data> {
    public static class Data {
        private String id;

        public String getId() {
            return id;
        }
    }
}
