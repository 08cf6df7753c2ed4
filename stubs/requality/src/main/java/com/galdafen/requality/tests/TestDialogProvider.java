/* Stand-in of the requirements tool (host program):  creates a test wizard registered under an id for a node and opens it. */
package com.galdafen.requality.tests;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.wizards.ITestGenWizard;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class TestDialogProvider {
	public static final String EXTENSION_POINT = "com.galdafen.requality.testGenerators";
	private ITestGenWizard lastWizard;

	public WizardDialog getWizard(String id, TreeNode node) {
		for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
			if ("wizard".equals(ce.getName()) && id.equals(ce.getAttribute("id")))
				try {
					lastWizard = (ITestGenWizard) ce.createExecutableExtension("class");
					lastWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(node));
					lastWizard.setTreeDB(node.getTreeDB());
					lastWizard.setTargetQID(node.getQualifiedId(), false);
					return new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), lastWizard);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
		throw new IllegalArgumentException("No test wizard " + id);
	}

	public ITestGenWizard getLastWizard() {
		return lastWizard;
	}

	public OperationResult openWizard(WizardDialog dialog, String id, TreeNode node) {
		return new OperationResult(dialog.open() == Window.OK);
	}
}
