/* Stand-in of the requirements tool (host program):  a page that chooses a file of the file system. */
package com.galdafen.requality.eclipse.wizards;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.host.HostPart;

import java.io.File;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class ExternalFileSelectionPage extends WizardPage {
	private final DialogSettings settings;
	private final String[] exts;
	private Text path;

	public ExternalFileSelectionPage(DialogSettings settings, String[] exts) {
		super("externalFileSelection");
		setTitle("Select file");
		this.settings = settings;
		this.exts = exts;
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		path = new Text(c, SWT.BORDER);
		path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (settings.get("filePath") != null)
			path.setText(settings.get("filePath"));
		path.addModifyListener(e -> settings.put("filePath", path.getText()));
		Button b = new Button(c, SWT.PUSH);
		b.setText("Browse...");
		b.addListener(SWT.Selection, e -> {
			FileDialog fd = new FileDialog(getShell());
			fd.setFilterExtensions(java.util.Arrays.stream(exts).map(x -> "*." + x).toArray(String[]::new));
			String f = fd.open();
			if (f != null)
				path.setText(f);
		});
		setControl(c);
	}

	/** The chosen file; a relative path is taken relative to the project of the selected node. */
	public File getSelectedResource() {
		File f = new File(settings.get("filePath"));
		TreeNode node = HostPart.node();
		if (f.isAbsolute() || node == null)
			return f;
		return new File(EclipseTracker.getTracker().getProject(node.getTreeDB()).getLocation().toFile(), f.getPath());
	}
}
