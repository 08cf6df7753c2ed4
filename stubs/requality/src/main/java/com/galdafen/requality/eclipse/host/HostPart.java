/* Stand-in of the requirements tool (host program):  shows a result in the workbench and prints it. */
package com.galdafen.requality.eclipse.host;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class HostPart {
	public static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	public static void show(String title, String text) {
		System.out.println(title + ":\n" + text);
		MessageDialog.openInformation(shell(), title, text);
	}

	/** The one selected node, or null. */
	public static TreeNode node() {
		List<TreeNode> nodes = RequalityCNF.getSelectedNodes();
		return nodes == null || nodes.size() != 1 ? null : nodes.get(0);
	}
}
