/*
 * Holds the title, id and "more" text of one recommended app read from XML; all three start as
 * empty strings, not null.
 */
package com.dm.appinfo;

public final class AppInfo {
	private String title;
	private String id;
	private String more;

	public AppInfo() {
		title = "";
		id = "";
		more = "";
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getMore() {
		return more;
	}

	public final void setMore(String more) {
		this.more = more;
	}
}
