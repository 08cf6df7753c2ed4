/*
 * Eclipse command that asks for a commit message and finalises starred node versions in the
 * project's tree. It then stages all changes, commits and pushes through GitManipulator.
 * Cancelling the message dialog stops before anything changes; other failures show an error
 * dialog.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.core.AttributesRulesHolder;
import com.galdafen.requality.core.AttributesVersioningRule;
import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.core.attribute.AttributeType;
import com.galdafen.requality.core.attribute.valueproviders.ConstValueProvider;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;
import com.galdafen.requality.tools.DeepFirstTreeWalker;

import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;

public class GitPush extends AbstractHandler implements IHandler {
 
 @Override
 public Object execute(ExecutionEvent event) throws ExecutionException {
  List<Object> sel = RequalityCNF.getSelectedObj();
  if ((sel!=null) && (sel.size()>0)) {
   Object o = sel.iterator().next();
   
   JFrame parent = new JFrame();
   
   // null means the dialog was cancelled; an empty message still proceeds.
   String message = JOptionPane.showInputDialog(parent, "Commit message", null);
   if(message==null) return null;
   try {
    // Versions are finalised before the GitManipulator is built, so they change even when the
    // project then turns out not to be shared with EGit.
    initVersions(EclipseTracker.getTracker().getTree((IProject)o));
     GitManipulator m = new GitManipulator( (IProject)o );
     try {
      m.setCurrentRevision("HEAD");
      m.push(message);
     } finally {
      m.close();
     }
     } catch (Exception e) {
      MessageDialog.openError(null, "Git: Push", e.getMessage());
     } 
   }   
  return null;
 }
 /**
  * When versioning is on, walks the tree depth-first and turns any version ending in * into the
  * same version without it, e.g. 3* becomes 3. The new value is set as a constant string
  * attribute, recorded as a change and committed on the node. Nodes without the star are left as
  * they are.
  */
 public static void initVersions(TreeDB db) {
  AttributesRulesHolder rules = db.getAttributeRules();
  if (rules.isVersioningEnabled()) {
   DeepFirstTreeWalker dftw = new DeepFirstTreeWalker(db.getRootNode(), false, false, true);
   Iterator<TreeNode> it = dftw.iterator();
   while(it.hasNext()) {
    TreeNode node = it.next();
    boolean ch = false;
    String s = node.getNodeVersion();
    if(s.endsWith("*")) {
     s=s.substring(0,s.length()-1);
     ch = true;
    }
    if(ch) {
     AttributeDefinition ad = new AttributeDefinition(node.getUUId(), AttributesVersioningRule.ATTR_NODE_VERSION, new ConstValueProvider(AttributeType.STRING,s));
     node.attrs().setAttribute(new Attribute(ad, node.attrs()));
     node.attrs().getChanged().addSomeChange(AttributesVersioningRule.ATTR_NODE_VERSION, null, ad);
     node.commitAttributes();
    }
   }
   
  }
 }

 /**
  * Same check as GitPull.isEnabled, with the same side effects on .reqcvs and .gitignore.
  */
 @Override
 public boolean isEnabled() {
  List<Object> sel = RequalityCNF.getSelectedObj();
  if ((sel!=null) && (sel.size()>0)) {
   Object o = sel.iterator().next();
   IProject proj = (IProject)o;
   try {
	new GitManipulator(proj).close();
	return true;
   } catch(Exception e) {
    return false;
   }
  }
  return false;
 }

}
