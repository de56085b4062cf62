/*
 * An immutable pair of a comment and its depth, which lets a comment tree be handled as a flat
 * list of nodes.
 */
package ru.cyneza.geo.web.utils;

import ru.cyneza.geo.models.social.Comment;

/**
 * A comment of a comment tree with its depth in the tree (0 for a root comment).
 */
public class CommentNode {

    private final Comment comment;

    /**
     * The number of ancestors above the comment: a reply to a root comment has level 1.
     */
    private final int level;

    public CommentNode(Comment comment, int level) {
        this.comment = comment;
        this.level = level;
    }

    public Comment getComment() {
        return comment;
    }

    public int getLevel() {
        return level;
    }
}
