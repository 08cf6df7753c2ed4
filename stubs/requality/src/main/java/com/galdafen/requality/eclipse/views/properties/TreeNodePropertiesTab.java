/* Stand-in of the requirements tool (host program):  a tab of the Properties view for a selected node (file). */
package com.galdafen.requality.eclipse.views.properties;

import com.galdafen.requality.core.ChangesSet;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.eclipse.core.EclipseTracker;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

public abstract class TreeNodePropertiesTab extends AbstractPropertySection {
	/** Shows the tab for node files only. */
	public static class NodeFilter implements IFilter {
		public boolean select(Object o) {
			return o instanceof IFile && EclipseTracker.getTracker().getNode((IFile) o) != null;
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Object o = ((IStructuredSelection) selection).getFirstElement();
		setTreeNode(o instanceof IFile ? EclipseTracker.getTracker().getNode((IFile) o) : (TreeNode) o);
	}

	protected abstract void setTreeNode(TreeNode node);

	public boolean requireUpdate(TreeNode source, ChangesSet<Attribute> what) {
		return false;
	}
}
