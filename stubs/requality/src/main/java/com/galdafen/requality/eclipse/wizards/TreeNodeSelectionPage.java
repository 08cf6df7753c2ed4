/* Stand-in of the requirements tool (host program):  a page that shows the tree's nodes of some types. */
package com.galdafen.requality.eclipse.wizards;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TreeNodeSelectionPage extends WizardPage {
	private final TreeDB db;
	private List<String> types = Arrays.asList();
	private ISelectionChangedListener listener;
	private String targetQID;
	private TreeViewer viewer;

	public TreeNodeSelectionPage(StructuredSelection sel) {
		super("treeNodeSelection");
		setTitle("Select node");
		db = sel.getFirstElement() instanceof TreeDB ? (TreeDB) sel.getFirstElement() : null;
	}

	public void setNodeTypesFilters(String[] types) {
		this.types = Arrays.asList(types);
	}

	public void setChangeListener(ISelectionChangedListener l) {
		listener = l;
	}

	public void setTargetQIDs(String qid) {
		targetQID = qid;
		if (viewer != null && db != null && qid != null && db.getNode(qid) != null)
			viewer.setSelection(new StructuredSelection(db.getNode(qid)), true);
	}

	public void updateSettings() {
		if (viewer != null)
			viewer.refresh();
	}

	@Override
	public void createControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(db.getRootNode());
			}

			public Object[] getChildren(Object o) {
				return ((TreeNode) o).getSortedChildren().stream().filter(n -> types.contains(n.getType())).toArray();
			}

			public Object getParent(Object o) {
				return ((TreeNode) o).getParent();
			}

			public boolean hasChildren(Object o) {
				return getChildren(o).length > 0;
			}
		});
		viewer.setLabelProvider(new org.eclipse.jface.viewers.LabelProvider() {
			public String getText(Object o) {
				return ((TreeNode) o).getId();
			}
		});
		if (db != null)
			viewer.setInput(db);
		viewer.expandAll();
		viewer.addSelectionChangedListener(e -> {
			if (listener != null)
				listener.selectionChanged(e);
		});
		setTargetQIDs(targetQID);
		setControl(viewer.getControl());
	}
}
