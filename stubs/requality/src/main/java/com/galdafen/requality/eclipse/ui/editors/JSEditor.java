/* Stand-in of the requirements tool (host program):  the editor of node files (*.req). */
package com.galdafen.requality.eclipse.ui.editors;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;

import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class JSEditor extends TextEditor {
	public TreeNode getRootNode() {
		TreeNode n = EclipseTracker.getTracker().getNode(((IFileEditorInput) getEditorInput()).getFile());
		return n == null ? null : n.getTreeDB().getRootNode();
	}
}
