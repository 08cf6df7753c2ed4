/* Stand-in of the requirements tool (host program):  commands on a file of a shared project that call the
 * document history client of the project's source plug-in. The command id names the call. */
package com.galdafen.requality.eclipse.host;

import com.galdafen.requality.eclipse.cvs.CVSSourcePlugin;
import com.galdafen.requality.eclipse.cvs.ICVSClient;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

public class DocumentHistory extends AbstractHandler {
	private static String ask(String what, String initial) {
		InputDialog d = new InputDialog(HostPart.shell(), "Document history", what, initial, null);
		return d.open() == Window.OK ? d.getValue() : null;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		List<Object> sel = RequalityCNF.getSelectedObj();
		if (sel == null || !(sel.get(0) instanceof IFile))
			return null;
		IFile file = (IFile) sel.get(0);
		String cmd = event.getCommand().getId();
		cmd = cmd.substring(cmd.lastIndexOf('.') + 1);
		try {
			ICVSClient c = CVSSourcePlugin.getClient(file.getProject());
			String[] pathRev = c.getRelativePathAndLatestRevForAFile(file);
			String res, rev;
			switch (cmd) {
			case "revisions":
				res = String.valueOf(c.getResourceRevisions(file, null)).replace(", ", "\n");
				break;
			case "content":
				res = (rev = ask("Revision", pathRev[1])) == null ? null : c.getFileContentFromRepoS(pathRev[0], rev, null);
				break;
			case "checkout":
				res = (rev = ask("Revision", pathRev[1])) == null ? null : c.getContainerFromRepoS(pathRev[0], rev, null).getPath();
				break;
			case "local":
				res = c.getLocalCopyRevision(file);
				break;
			case "latest":
				res = c.getRepoURL() + "\n" + Arrays.toString(pathRev);
				break;
			case "commit":
				if ((res = ask("Commit message", "")) != null) {
					c.commit(file, res, null);
					res = "committed: " + c.getRelativePathAndLatestRevForAFile(file)[1];
				}
				break;
			case "ignore":
				c.excludeDotReqCSVDir();
				res = ".cvcl/ is in .gitignore";
				break;
			default:
				res = null;
			}
			if (res != null)
				HostPart.show("Document history: " + cmd, res);
		} catch (Exception e) {
			e.printStackTrace();
			HostPart.show("Document history: " + cmd, e.toString());
		}
		return null;
	}
}
