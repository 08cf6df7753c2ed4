/* Stand-in of the requirements tool (host program): a source document node. */
package com.galdafen.requality.nodetypes;

import com.galdafen.requality.core.TreeNode;

public class Document extends TreeNode {
}
