/*
 * Lets a component display an HTML string passed to show.
 */
package com.fc2.fc2blog.common;

public interface Previewable {
	public void show( String html );
}
