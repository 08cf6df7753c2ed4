/* Stand-in of the requirements tool (host program): a location of a requirement in a document. */
package com.galdafen.requality.nodetypes;

import com.galdafen.requality.core.TreeNode;

public class Location extends TreeNode {
}
