/* Stand-in of the requirements tool (host program):  the current workbench selection. */
package com.galdafen.requality.eclipse.ui.cnf;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RequalityCNF {
	public static List<Object> getSelectedObj() {
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		ISelection sel = w == null ? null : w.getSelectionService().getSelection();
		if (!(sel instanceof IStructuredSelection) || sel.isEmpty())
			return null;
		return new ArrayList<Object>(((IStructuredSelection) sel).toList());
	}

	/** The selected nodes; a selected node file stands for its node. */
	public static List<TreeNode> getSelectedNodes() {
		List<Object> sel = getSelectedObj();
		if (sel == null)
			return null;
		List<TreeNode> res = new ArrayList<TreeNode>();
		for (Object o : sel) {
			TreeNode n = o instanceof TreeNode ? (TreeNode) o
					: o instanceof IFile ? EclipseTracker.getTracker().getNode((IFile) o) : null;
			if (n == null)
				return null;
			res.add(n);
		}
		return res;
	}
}
