/*
 * Command handler that asks for a tag name in a Swing input dialog and tags through a
 * GitManipulator opened on the first selected object, taken as a project. The manipulator is
 * closed in a finally block, and any failure is shown in an error dialog with the exception's
 * message. The command is enabled only when something is selected and the GitManipulator
 * constructor succeeds for it.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;

public class GitTag extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<Object> sel = RequalityCNF.getSelectedObj();
		if(sel == null)
			return null;
		if(sel.size() > 0) {
			Object o = sel.iterator().next();
			JFrame parent = new JFrame();
			String name = JOptionPane.showInputDialog(parent, "Tag name", null);
			// A cancelled dialog returns null, so the handler stops before any manipulator is
			// opened.
			if(name == null)
				return null;
			GitManipulator gm;
			try {
				gm = new GitManipulator((IProject)o);
				try {
					gm.tag(name);
				} finally {
					gm.close();
				}
			} catch (Exception e) {
				MessageDialog.openError(null, "Git: Tag", e.getMessage());
			} 
		}
		return null;
	}
	
	public boolean isEnabled() {
		List<Object> sel = RequalityCNF.getSelectedObj();
		if(sel != null && sel.size() > 0) {
			Object o = sel.iterator().next();
			IProject proj = (IProject)o;
			try {
				GitManipulator gm = new GitManipulator(proj);
				gm.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		} else
			return false;
	}
	
}
