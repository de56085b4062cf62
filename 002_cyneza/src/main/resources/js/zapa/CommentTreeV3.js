// Namespace of the comment tree's scripts (CommentsTreeV3 includes it).
goog.provide('rs.zapa.CommentTreeV3');
