/*
 * One feed row that may hold a post, a comment, related posts or a list of FriendUser likes,
 * tagged by an int type.
 */
package net.lorralia.colorfil.model;

import java.util.ArrayList;

public class FeedItem {
    public Post post;
    public Comment comment;
    public int type;
    public boolean showCommentMore;
    public PagedPostResponse relatePosts;
    public ArrayList<FriendUser> likes;
}
