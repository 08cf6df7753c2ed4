/*
 * Shows an external file chooser for a report attribute named by the caller, starting from the
 * path already stored in that attribute, and on saveChanges stores the chosen file in the same
 * attribute.
 */
package com.galdafen.reqcoverage.eclipse.wizards.reports;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.core.attribute.AttributeType;
import com.galdafen.requality.eclipse.Activator;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.wizards.ExternalFileSelectionPage;
import com.galdafen.requality.eclipse.wizards.report.IReportWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.DialogSettings;

public class NodeFileAttributePage extends ExternalFileSelectionPage implements
		IReportWizardPage {
	private TreeNode node;
	private String name;

	protected NodeFileAttributePage(String pageName, TreeNode report,
			String attrName, String[] exts) {
		super(getDialogSettings(report, attrName, exts), exts);
		init(report);
		this.name = attrName;

	}

	/**
	 * Static because it is evaluated as an argument to super, before the instance exists; the
	 * settings section is named after the attribute, and filePath is seeded only from a non-null
	 * string value.
	 */
	private static DialogSettings getDialogSettings(TreeNode report,
			String attrName, String[] exts) {
		DialogSettings ds = new DialogSettings("fileByAttribute" + attrName);
		Attribute now = report.attrs().getAttribute(attrName);
		if (now != null && now.getType() == AttributeType.STRING)
			if (now.getValue() != null)
				ds.put("filePath", now.getValue().toString());
		return ds;
	}

	public void init(TreeNode report) {
		node = report;
	}

	public TreeNode getReportNode() {
		return node;
	}

	public void saveChanges() {
		IProject proj = EclipseTracker.getTracker().getProject(
				getReportNode().getTreeDB());
		// The chosen file's absolute path goes through the activator together with the project
		// that owns the report's tree database, and that result, not the absolute path, is what
		// gets stored.
		String fname = Activator.getDefault().getProjectRelatedPath(
				getSelectedResource().getAbsolutePath(), proj);
		node.attrs().setConstAttribute(name, fname,
				AttributeDefinition.detectFlags(name));
	}
}
