/*
 * A titled group of AppItem entries whose toString gives the "title (count)" group label.
 */
package app.pkgmanager;

import java.util.ArrayList;
import java.util.List;

public class AppGroup {
	public String title;
	public final List<AppItem> items = new ArrayList<>();

	public AppGroup(String title, List<AppItem> items) {
		this.title = title;
		// A null or empty list leaves the group empty; other lists are copied, so later changes to
		// them do not reach the group.
		if (null != items && !items.isEmpty()) {
			this.items.clear();
			this.items.addAll(items);
		}
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String toString() {
		return String.format("%s (%d)", title, items.size());
	}

	public AppItem getItem(int i) {
		return items.get(i);
	}
}
