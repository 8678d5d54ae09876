/*
 * A plain holder with no checks: the id is the one the database insert returns, and entries are
 * listed newest creation time first.
 */
package com.appspot.swisscodemonkeys.leet;

/** One saved text of the history, as LeetDBAdapter stores it. */
public class LeetHistoryItem {
	private int id;
	private String text;
	private String outputText;
	private long creationDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOutputText() {
		return outputText;
	}

	public void setOutputText(String outputText) {
		this.outputText = outputText;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
}
