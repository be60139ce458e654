/*
 * Reply to an unread check; data wraps one int, which is 0 until filled.
 */
package com.dratetia.module.feedback.model;

/** Whether the user has replies not read yet: data.unread counts them. */
public class ReadStatusResult extends ApiResponse<ReadStatusResult.Data> {
    public static class Data {
        private int unread;

        public int getUnread() {
            return unread;
        }
    }
}
