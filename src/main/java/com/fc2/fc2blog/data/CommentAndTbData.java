/*
 * Declares no members, so implementing it only adds a shared type.
 */
package com.fc2.fc2blog.data;

public interface CommentAndTbData {

}
