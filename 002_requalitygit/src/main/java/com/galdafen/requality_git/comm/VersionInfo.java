package com.galdafen.requality_git.comm;

import org.eclipse.core.resources.IResource;

/**
 * One revision of a resource: the commit id, the message and an optional version label.
 */
public class VersionInfo {
	private IResource resource;
	private String vers;
	private String commit;
	private String msg;
	
	public VersionInfo(IResource resource, String version, String commit, String msg) {
		this.resource = resource;
		this.vers = version;
		this.commit = commit;
		this.msg = msg;
	}

	/**
	 * @return the commit id
	 */
	public String getCommit() {
		return commit;
	}
	
	/**
	 * @return the commit message
	 */
	public String getMessage() {
		return msg;
	}
	
	/**
	 * @return the Version
	 */
	public String getVersion() {
		return vers;
	}

	/**
	 * @return the resource
	 */
	public IResource getResource() {
		return resource;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(vers != null) {
			sb.append(vers);
			sb.append(": ");
		}
		sb.append(msg);
		addTabs(sb);
		sb.append("[");
		sb.append(commit);
		sb.append("]");
		return sb.toString();
	}

	// no padding is added before the revision
	private void addTabs(StringBuilder sb) {
	}

}
