/*
 * Remembers the last mode tab, category and colour tab so a caller can tell whether the stamp menu
 * selection changed.
 */
package com.fc2.fc2blog.data;

/**
 * for managing stamp category menu<br>
 */
public class StampMenuStatus {
	private int modeTab;
	private int category;
	private int colorTab;
	
	/**
	 * Compares against the stored values before replacing them, then returns that result. All
	 * fields start at 0, so a first call with (0, 0, 0) reports no change.
	 */
	public boolean isChangedMenu(int modeTab, int category, int colorTab){
		boolean changed = this.modeTab != modeTab || this.category != category || this.colorTab != colorTab;
		this.modeTab = modeTab;
		this.category = category;
		this.colorTab = colorTab;
		return changed;
	}
}
