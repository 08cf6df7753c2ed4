/*
 * Properties tab that shows a tree node's version label and a table of the revisions that
 * GitManipulator lists for the node's resource, or for the whole project when the node is the
 * root. setTreeNode closes the previous manipulator, opens one for the node's project and refills
 * the rows. The manipulator is kept in a field so that a double-click can compare the chosen row's
 * commit. Only changes to the node version attribute trigger a refresh.
 */
package com.galdafen.requality_git.properties;

import com.galdafen.requality.core.AttributesVersioningRule;
import com.galdafen.requality.core.ChangesSet;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.views.properties.TreeNodePropertiesTab;
import com.galdafen.requality_git.comm.GitManipulator;
import com.galdafen.requality_git.comm.VersionInfo;

import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IProject;
import org.eclipse.egit.ui.internal.CompareUtils;
import org.eclipse.egit.ui.internal.merge.GitCompareEditorInput;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class NodeVersions extends TreeNodePropertiesTab {

	private Table versions;
	private TreeNode req;
	private Label vers;
	/**
	 * This field is held open for the current node's project until the next setTreeNode call
	 * closes it, and it is null when opening failed.
	 */
	private GitManipulator gm;
	private AbstractTableViewer dv;
	private List<VersionInfo> versionInfos;
	
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		TabbedPropertySheetWidgetFactory wf = aTabbedPropertySheetPage.getWidgetFactory();
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		wf.createLabel(parent, "Current version:");
	    // The "*" placeholder stays when no node was assigned before the controls were built.
	    String vers = "*";
	    if(req != null)
	    	vers = getNodeVersion(req);
		this.vers = wf.createLabel(parent, vers);
		this.vers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		versions = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
	    versions.setLayoutData(new GridData(GridData.FILL_BOTH));
	    versions.addMouseListener(
	    		new MouseListener() {
					
					@Override
					public void mouseUp(MouseEvent e) {}
					
					@Override
					public void mouseDown(MouseEvent e) {}
					
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						// Row indexes match versionInfos because rows are added from it in order.
						// With no selection the index is -1 and nothing happens.
						int ind = versions.getSelectionIndex();
						// For a non-root node, row 0 gets the same workspace comparison that
						// openCompare would give. For the root, row 0 opens nothing, and later
						// rows compare HEAD with their commit.
						if(ind == 0) {
							if(!req.isRoot())
								CompareUtils.compareWorkspaceWithRef(gm.getRepo(), versionInfos.get(ind).getResource(), versionInfos.get(ind).getCommit(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
						} else
							if(ind > 0)
								openCompare(versionInfos.get(ind));
					}
				} 
	    );
	    // Column order matches the setText indexes 0 to 2 used in setTreeNode.
	    String[] titles = {"Version", "Commit message", "Revision"};
	    for (int i = 0; i < titles.length; i++) {
	      TableColumn column = new TableColumn(versions, SWT.NONE);
	      column.setText(titles[i]);
	    }
	}
	
	/**
	 * The root compares the HEAD ref with the row's commit across the repository, while other
	 * nodes compare their workspace resource with that commit in the active page.
	 */
	protected void openCompare(VersionInfo versionInfo)  {
		CompareConfiguration cc = new CompareConfiguration();
		if(req.isRoot())
			CompareUI.openCompareEditor(new GitCompareEditorInput("HEAD", versionInfo.getCommit(), gm.getRepo()));
		else
			CompareUtils.compareWorkspaceWithRef(gm.getRepo(), versionInfo.getResource(), versionInfo.getCommit(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	private String getNodeVersion(TreeNode node) {
		return node.getNodeVersion();
	}
	
	protected boolean affectedByAttribute(String attr) {
		return AttributesVersioningRule.ATTR_NODE_VERSION.equals(attr);
	}
	
	protected void setTreeNode(TreeNode node) {
		if(gm != null) {
			gm.close();
			gm = null;
		}
		req = node;
		// Before createControls has built the table, or after it is disposed, only the node is
		// recorded, and the old manipulator is already closed.
		if (req == null || versions == null || versions.isDisposed())
			return;
		
		if(node.isRoot())
			vers.setText("");
		else
			vers.setText(getNodeVersion(req));
	    IProject proj = EclipseTracker.getResourceByNode(req).getProject();
	    try {
			// On failure gm stays null, and the method stops after removing the old rows.
			gm = new GitManipulator(proj);
		} catch (Exception e1) {
		}
	    
		    // Rows are cleared even when opening fails, so the previous node's revisions never
		    // remain visible.
		    versions.setItemCount(0);
	    if(gm == null)
	    	return;
		try {
			// The result fills the rows and is also the list that the double-click handler indexes
			// into.
			versionInfos = gm.listRevisions(req.isRoot() ? EclipseTracker.getResourceByNode(node).getProject() : EclipseTracker.getResourceByNode(node));
		    versions.clearAll();
		    versions.setItemCount(0);
		    for (VersionInfo vi : versionInfos) {
		    	TableItem item = new TableItem(versions, SWT.NONE);
		    	item.setText(0, vi.getVersion() != null ? vi.getVersion() : "");
		    	item.setText(1, vi.getMessage());
		    	item.setText(2, vi.getCommit());
		    }
		    for (TableColumn col : versions.getColumns())
		    	col.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Each entry is VersionInfo.toString; for example, version "1.2", message "fix" and commit
	 * "abc" give "1.2: fix[abc]".
	 */
	private static String[] toStringArray(List<VersionInfo> versionInfos) {
		String[] infos = new String[versionInfos.size()];
		int i = 0;
		for (VersionInfo vi : versionInfos)
			infos[i++] = vi.toString();
		return infos;
	}

	/**
	 * This matches affectedByAttribute: the tab updates only when the changed set contains the
	 * node version attribute.
	 */
	@Override
	public boolean requireUpdate(TreeNode source, ChangesSet<Attribute> what) {
		return what.getAll().contains(AttributesVersioningRule.ATTR_NODE_VERSION);
	}
	
}
