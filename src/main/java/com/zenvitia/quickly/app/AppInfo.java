/*
 * Holds one app's package data, user data such as rating, tag and memo, and timestamps, along with
 * static comparators for sorting lists of these objects. Getters and setters do no checks, so any
 * value, including a null string, is stored as given. compareTo calls compareItems, which returns
 * 0 for every pair, so any real ordering comes from the comparators.
 */
package com.zenvitia.quickly.app;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

/**
 *
 * App에 대한 상세정보를 관리하는 객체
 *
 * */
public class AppInfo implements Serializable, Comparable {

	/**
	 * The lower rating sorts first. For example, ratings 2 and 5 sort as 2, 5. Equal ratings
	 * compare as 0.
	 */
	public static Comparator<AppInfo> ratingAscending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getRating() > a1.getRating() ? -1 : (a2.getRating() < a1.getRating() ? 1 : 0));
		}
	};
	/**
	 * The higher rating comes first. Equal ratings put the later install time first, and fully
	 * equal pairs return 0.
	 */
	public static Comparator<AppInfo> ratingThenInstallTime = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			int compareRet = 1;
			if (a2.getRating() == a1.getRating()) {
				compareRet = (a2.getInstallTime() > a1.getInstallTime() ? 1 : (a2.getInstallTime() < a1.getInstallTime() ? -1 : 0));
			} else {
				if (a2.getRating() > a1.getRating()) {
					compareRet = 1;
				} else {
					compareRet = -1;
				}
			}
			return compareRet;
		}
	};
	/**
	 * Orders by label using String.compareTo, which is case-sensitive; a null label throws
	 * NullPointerException.
	 */
	public static Comparator<AppInfo> labelAscending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a1.getLabel().compareTo(a2.getLabel()));
		}
	};
	/**
	 * Reverse of labelAscending, with the same rule for null labels.
	 */
	public static Comparator<AppInfo> labelDescending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getLabel().compareTo(a1.getLabel()));
		}
	};
	/**
	 * The earlier install time sorts first, and a tie returns 0.
	 */
	public static Comparator<AppInfo> installTimeAscending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getInstallTime() > a1.getInstallTime() ? -1 : (a2.getInstallTime() < a1.getInstallTime() ? 1 : 0));
		}
	};
	/**
	 * Newest install first: install times 10 and 20 sort as 20, 10. Ties compare as 0.
	 */
	public static Comparator<AppInfo> installTimeDescending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getInstallTime() > a1.getInstallTime() ? 1 : (a2.getInstallTime() < a1.getInstallTime() ? -1 : 0));
		}
	};
	/**
	 * Least recently used first; ties compare as 0.
	 */
	public static Comparator<AppInfo> lastUsedAscending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getLastUsedTime() > a1.getLastUsedTime() ? -1 : (a2.getLastUsedTime() < a1.getLastUsedTime() ? 1 : 0));
		}
	};
	/**
	 * Most recently used first; ties compare as 0.
	 */
	public static Comparator<AppInfo> lastUsedDescending = new Comparator<AppInfo>() {
		public int compare(AppInfo a1, AppInfo a2) {
			return (a2.getLastUsedTime() > a1.getLastUsedTime() ? 1 : (a2.getLastUsedTime() < a1.getLastUsedTime() ? -1 : 0));
		}
	};
    /**
     * Puts checked entries first, then higher ratings, then labels in ascending order. For
     * example, an unchecked entry rated 5 sorts after a checked entry rated 1, and two checked
     * entries rated 3 are ordered by their labels.
     */
    public static Comparator<AppInfo> checkedThenRatingThenLabel = new Comparator<AppInfo>() {
        public int compare(AppInfo a1, AppInfo a2) {
            int compareRet = 1;
            if (a2.isChecked() == a1.isChecked()) {
                if (a2.getRating() == a1.getRating()) {
                    compareRet = a1.getLabel().compareTo(a2.getLabel());
                } else {
                    if (a2.getRating() > a1.getRating()) {
                        compareRet = 1;
                    } else {
                        compareRet = -1;
                    }
                }
            } else {
                if (a2.isChecked()) {
                    compareRet = 1;
                } else {
                    compareRet = -1;
                }
            }
            return compareRet;
        }
    };
	String label;
	String packageName;
	String sourcePath;
	String versionName;       // 버전 이름
	String memo;
	String groupName;
	String tagName;
	long installTime;
	long updateTime;
	long lastUsedTime;			// 최종 실행 시간
	/**
	 * Stays -1 until setRowId is called.
	 */
	long rowId = -1;            // DB Row ID
	/**
	 * Both times default to the moment the object is built; setCreatedTime can replace
	 * createdTime.
	 */
	long createdTime = Calendar.getInstance().getTimeInMillis();
	long modifiedTime = Calendar.getInstance().getTimeInMillis();

	/**
	 * icon and iconBytes are separate fields, and setting one does not change the other.
	 */
	Drawable icon;
	byte[] iconBytes;
	int sortIndex;
	int priority;
	/**
	 * The app list reads this as the number of stars to show, and 0 hides them.
	 */
	int rating;
	/**
	 * Checkbox state shown by the app list, and the first sort key of checkedThenRatingThenLabel.
	 */
	boolean checked;
	int versionCode;


	/**
	 * Returns 0 for every argument, so compareTo treats all entries as equal.
	 */
	public int compareItems(AppInfo another) {
		return 0;
	}

	public long getRowId() {
		return rowId;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setIconBytes(byte[] iconBytes) {
		this.iconBytes = iconBytes;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getLabel() {
		return label;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Casts the argument to AppInfo, so any other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return compareItems((AppInfo)another);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public byte[] getIconBytes() {
		return iconBytes;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getLastUsedTime() {
		return lastUsedTime;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public long getInstallTime() {
		return installTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getMemo() {
		return memo;
	}

	public int getRating() {
		return rating;
	}

	public String getTagName() {
		return tagName;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The label is the text form; it is null when no label was set.
	 */
	@Override
	public String toString() {
		return this.label;
	}

}
