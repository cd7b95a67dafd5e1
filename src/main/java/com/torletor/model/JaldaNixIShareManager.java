package com.torletor.model;

/**
 * Shares a content on a social network; the type tells the content's kind (1 link, 2 picture).
 */
public interface JaldaNixIShareManager {

	void share(Object content, int type);
}
