/*
 * Holds one list row's text, icon resource, checked state and click listener, with equality by tag
 * and ordering by descending priority.
 */
package app.item;

import android.text.TextUtils;
import android.view.View;

public class ListItem implements Comparable<ListItem>{
	public String title;
	public String summary;
	public String description;
	public int iconRes;
	public String tag;
	public int priority;
	public boolean checked;
	public View.OnClickListener clickListener;

	/**
	 * Stores only title, summary, icon, checked state and listener; description and priority keep
	 * their defaults until their setters run.
	 */
	public ListItem (String title, String summary, int iconRes, String description, int priority, int deletePkgId, boolean checkBoxStatus, View.OnClickListener l){
		this.title = title;
		this.summary = summary;
		this.iconRes = iconRes;
		this.checked = checkBoxStatus;
		this.clickListener = l;
	}
	
	public ListItem() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Compares tags with TextUtils.equals, so two items with null tags are equal and all other
	 * fields are ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (ListItem.class != obj.getClass())
			return false;
		final ListItem other = (ListItem) obj;
		if (!TextUtils.equals(tag, other.getTag())){
			return false;
		}	
		
		return true;
	}	

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int compareTo(ListItem another) {
		if(another == this)
			return 0;
		
		if(another == null)
			return 1;
		
		return another.getPriority() - getPriority();
	}

	public String getTitle() {
		return title;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	// does nothing; the icon is only set by the constructor
	public void setIconRes(int icon) {
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

}
