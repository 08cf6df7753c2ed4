/* Stand-in of the requirements tool (host program):  its document browser editor, which is not rebuilt. */
package com.galdafen.requality.eclipse.editors.browser;

import com.galdafen.requality.core.TreeNode;

import org.eclipse.ui.part.EditorPart;

public abstract class ReqMarker extends EditorPart {
	public abstract TreeNode getRootNode();
}
