/*
 * Tree of feedback categories: each Category holds an id, a name and children of its own type, so
 * the data sets the tree's depth.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

/** The feedback categories: each with its sub-categories, down to three levels (submit's category ids). */
public class FeedbackTypeModel {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {
        private String id;
        private String name;
        /**
         * Null unless the reply fills it.
         */
        private List<Category> children;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Category> getChildren() {
            return children;
        }
    }
}
