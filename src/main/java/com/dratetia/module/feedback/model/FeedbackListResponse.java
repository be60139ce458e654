/*
 * Reply whose data holds a total count and a list of feedback entries, each with an id, category,
 * text, image address, reply and time.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

/** One page of the user's feedback, newest first, with the server's replies. */
public class FeedbackListResponse extends ApiResponse<FeedbackListResponse.Data> {
    public static class Data {
        /**
         * total is read from the reply on its own and need not equal the list's size.
         */
        private int total;
        private List<Feedback> list;

        public int getTotal() {
            return total;
        }

        public List<Feedback> getList() {
            return list;
        }
    }

    public static class Feedback {
        private String id;
        private String category;
        private String content;
        private String imageUrl;
        private String reply;
        /**
         * 0 when the reply carries no time.
         */
        private long time;

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getReply() {
            return reply;
        }

        public long getTime() {
            return time;
        }
    }
}
