/*
 * Holds one tag's name, app count and display flags, along with two comparators that sort tags by
 * name. checked and highlighted are package-private and are changed by TagListAdapter through
 * their setters. The other flags are stored and returned as given.
 */
package com.zenvitia.quickly.app;

import java.io.Serializable;
import java.util.Comparator;

/**
 *
 * 라벨에 대한 상세정보를 관리하는 객체
 *
 * */
public class TagInfo implements Serializable {

	/**
	 * Ascending by name using String.compareTo; a null name throws NullPointerException.
	 */
	public static Comparator<TagInfo> byName = new Comparator<TagInfo>() {
		public int compare(TagInfo t1, TagInfo t2) {
			return (t1.getName().compareTo(t2.getName()));
		}
	};
	public static Comparator<TagInfo> byNameDescending = new Comparator<TagInfo>() {
		public int compare(TagInfo t1, TagInfo t2) {
			return (t2.getName().compareTo(t1.getName()));
		}
	};
	private int appCount;
	boolean checked;
	/**
	 * Set through TagListAdapter; after selectTag, exactly one tag in that adapter's list is
	 * highlighted.
	 */
	boolean highlighted;
	private boolean locked;
	private boolean pinned;
	private boolean hidden;
	private String name;


	public String getName() {
		return name;
	}

	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getAppCount() {
		return appCount;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

}
