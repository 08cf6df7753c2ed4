/* Stand-in of the requirements tool (host program): the settings of one report. */
package com.galdafen.requality.nodetypes;

import com.galdafen.requality.core.TreeNode;

public class ReportSettings extends TreeNode {
	public String getTemplateId() {
		return getStringAttributeValue("templateId");
	}
}
