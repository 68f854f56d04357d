/*
 * Declares the show, hide, visibility query and push-menu flag operations that menus implement.
 */
package com.fc2.fc2blog.etc;

public interface ImageMenu {
    public void shade();
    public void show();
    public boolean isShow();
    public void onPushMenu(boolean flg);
}
