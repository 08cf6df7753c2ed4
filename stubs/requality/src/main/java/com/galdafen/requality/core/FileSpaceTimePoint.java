/* Stand-in of the requirements tool (host program): one revision of a file in the document history. */
package com.galdafen.requality.core;

public class FileSpaceTimePoint {
	private String path, revision, message, author;
	private int epochTimeSec;

	public void setPath(String path) { this.path = path; }
	public void setRevision(String revision) { this.revision = revision; }
	public void setEpochTimeSec(int t) { this.epochTimeSec = t; }
	public void setMessage(String message) { this.message = message; }
	public void setAuthor(String author) { this.author = author; }

	@Override
	public String toString() {
		return revision + " " + path + " " + author + " " + epochTimeSec + " " + message;
	}
}
