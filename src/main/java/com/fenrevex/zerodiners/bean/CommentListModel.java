/*
 * Comment-list data: data holds an offset, a cart count and the comment array. Each CommentItem
 * can carry its own list of SubCommentsItem replies, giving two levels of comments.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class CommentListModel extends BaseModel {

    public CommentListData data;

    /**
     * Inner (non-static) classes, so each instance is tied to an enclosing CommentListModel.
     */
    public class CommentListData {
        public String cartCount;
        public String offset;
        /**
         * Top-level comments for this page, with offset kept as a string alongside it.
         */
        public List<CommentItem> array;
    }

    public class CommentItem {
        public String comment_id;
        public String orders_id;
        public String display_name;
        public String nick_name;
        public String icon;
        public String urls;
        public String content;
        public String date;
        public String is_anonymous;
        /**
         * Replies carry only name, content, date and icon, with no ids.
         */
        public List<SubCommentsItem> subComments;
    }

    public class SubCommentsItem {
        public String nick_name;
        public String content;
        public String date;
        public String icon;
    }
}
