/* Stand-in of the requirements tool (host program):  "Show Coverage" on a ReportSettings node. */
package com.galdafen.requality.eclipse.host;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.Activator;
import com.galdafen.requality.tests.CoverageStorage;
import com.galdafen.requality.tests.ICoverageStorageSource;
import com.galdafen.requality.tests.TreeNodeCoverageInfo;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class ShowCoverage extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {
		TreeNode node = HostPart.node();
		if (node == null || !"ReportSettings".equals(node.getType()))
			return null;
		String type = node.getStringAttributeValue("coverageStorageType");
		ICoverageStorageSource source = type == null ? null : Activator.getCoverageSource(type);
		if (source == null) {
			HostPart.show("Coverage", "Coverage file: " + node.getStringAttributeValue("coverageFilePath"));
			return null;
		}
		CoverageStorage.getStorage(node.getTreeDB(), source);
		String settings = node.getStringAttributeValue("coverageStorageSettings");
		if (settings != null)
			source.setSettings(settings.split(","));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, TreeNodeCoverageInfo> e : new TreeMap<String, TreeNodeCoverageInfo>(source.getCoverage()).entrySet())
			sb.append(e.getKey()).append(" <- ").append(e.getValue().getTests().keySet()).append('\n');
		sb.append("Errors:").append(source.getLastErrors());
		HostPart.show("Coverage", sb.toString());
		return null;
	}
}
