/* Stand-in of the requirements tool (host program):  the editor of node files (*.req). Saving hands the
 * changed attributes to the tree, which raises the node's version as for any change made through it. */
package com.galdafen.requality.eclipse.ui.editors;

import com.galdafen.requality.core.NodeMapper;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.eclipse.core.EclipseTracker;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class JSEditor extends TextEditor {
	public TreeNode getRootNode() {
		TreeNode n = EclipseTracker.getTracker().getNode(((IFileEditorInput) getEditorInput()).getFile());
		return n == null ? null : n.getTreeDB().getRootNode();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		IFile file = ((IFileEditorInput) getEditorInput()).getFile();
		TreeNode n = EclipseTracker.getTracker().getNode(file);
		super.doSave(monitor);
		if (n == null)
			return;
		try {
			Map<String, AttributeDefinition> saved = NodeMapper.getAttributes(n.getUUId(),
					n.getTreeDB().getStorage().read(n.getQualifiedId()));
			for (Attribute a : new ArrayList<Attribute>(n.attrs().all()))
				if (!saved.containsKey(a.getKey()))
					n.removeAttribute(a.getKey());
			for (AttributeDefinition ad : saved.values())
				if (!ad.getRawValue().getValue().equals(n.getStringAttributeValue(ad.getKey())))
					n.putAttribute(new Attribute(ad, n.attrs()));
			n.commitAttributes();
			file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
