/* Stand-in of the requirements tool (host program):  "Generate Test" on a Requirement or TestPurpose node. */
package com.galdafen.requality.eclipse.host;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.TestGeneratorDescriptor;
import com.galdafen.requality.tests.ITestGenerator;
import com.galdafen.requality.tests.ITestGeneratorsProvider;
import com.galdafen.requality.tests.TestDialogProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class TestGeneration extends AbstractHandler {
	/** The registered generators that are enabled for the node. */
	public static List<TestGeneratorDescriptor> generators(TreeNode node) throws Exception {
		List<TestGeneratorDescriptor> res = new ArrayList<TestGeneratorDescriptor>();
		for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(TestDialogProvider.EXTENSION_POINT)) {
			if ("provider".equals(ce.getName()))
				for (TestGeneratorDescriptor d : ((ITestGeneratorsProvider) ce.createExecutableExtension("class")).getDescriptors())
					res.add(d);
			if ("generator".equals(ce.getName()))
				res.add(new TestGeneratorDescriptor(ce.getAttribute("id"), ce.getAttribute("name"), (ITestGenerator) ce.createExecutableExtension("class")));
		}
		res.removeIf(d -> !d.getGenerator().isEnabled(node));
		return res;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		TreeNode node = HostPart.node();
		if (node == null)
			return null;
		try {
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(HostPart.shell(), new LabelProvider());
			dialog.setTitle("Generate Test");
			dialog.setMessage("Select a test generator");
			dialog.setElements(generators(node).toArray());
			if (dialog.open() == Window.OK) {
				TestGeneratorDescriptor d = (TestGeneratorDescriptor) dialog.getResult()[0];
				System.out.println("Generate Test: " + d + " -> " + d.getGenerator().generateTest(node, new TestDialogProvider()));
			}
		} catch (Exception e) {
			HostPart.show("Generate Test", e.toString());
		}
		return null;
	}
}
