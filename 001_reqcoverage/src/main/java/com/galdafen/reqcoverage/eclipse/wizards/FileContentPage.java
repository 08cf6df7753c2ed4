/*
 * Shows an editable comment template and a read-only preview of the chosen file, with that comment
 * put in front and each ${nodeQID} replaced by the target id. The comment text and the file path
 * are kept in the shared DialogSettings under "commentText" and "filePath". Every refresh reads
 * both again, so code that changes them only has to call updateState; ExistingTestWizard does this
 * when its file selection changes. getNewFileContents gives the text that Finish writes back to
 * the file.
 */
package com.galdafen.reqcoverage.eclipse.wizards;

import com.galdafen.requality.eclipse.wizards.ITestGenWizard;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileContentPage extends WizardPage {
	private Text containerText;

	private Text containerViewText;

	private ModifyListener ml;

	private DialogSettings store;

	/**
	 * The last id passed to setTargetQID. Once that method has run it is never null, because a
	 * null id is replaced by the placeholder.
	 */
	private String storedTargetQID;

	public ITestGenWizard getTestWizard() {
		return (ITestGenWizard) getWizard();
	}

	/**
	 * Constructor for FileContentPage.
	 * 
	 * @param settings
	 *            the settings holding the selected file path and comment text
	 */
	public FileContentPage(DialogSettings settings) {
		super("fileContentsPage"); //$NON-NLS-1$
		setPageComplete(false);
		setDescription("Please verify file contents."); //$NON-NLS-1$
		store = settings;
	}

	private String getQid() {
		String qid = this.storedTargetQID;
		// The fallback order is this page's id, then the wizard's id, then the placeholder, so the
		// preview always has something to put in place of ${nodeQID}.
		if (qid == null) {
			qid = getTestWizard().getTargetQID();
		}
		if (qid == null) {
			qid = getDefaultQID();
		}
		return qid;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		Composite fileSel = new Composite(container, SWT.NULL);
		fileSel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileSel.setLayout(new GridLayout(2, false));

		Label label = new Label(container, SWT.NULL);
		label.setText("&Comment:");

		containerText = new Text(container, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 200;
		containerText.setLayoutData(gd);
		ml = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Acts only when the editor differs from the stored comment. updateState writes
				// the stored comment back into the editor, which raises this event again; the
				// comparison then finds the two equal, and the recursion stops.
				if ( FileContentPage.this.store.get("commentText") == null  //$NON-NLS-1$
						|| !FileContentPage.this.containerText.getText().equals(
								FileContentPage.this.store.get("commentText")) ) {  //$NON-NLS-1$
					FileContentPage.this.dialogChanged();
					FileContentPage.this.store.put("commentText",  //$NON-NLS-1$
							FileContentPage.this.containerText.getText());
					FileContentPage.this.updateState();
				}
			}
		};
		containerText.addModifyListener(ml);
		containerText.setFocus();

		label = new Label(container, SWT.NULL);
		label.setText("&Preview:"); //$NON-NLS-1$

		containerViewText = new Text(container, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);
		containerViewText.setEditable(false); // by default make them non
		// editable

		gd = new GridData(GridData.FILL_BOTH);
		containerViewText.setLayoutData(gd);

		// Runs after both text widgets exist so that the preview gets filled. updateState then
		// puts the stored comment, or the default template, into the editor. With no stored
		// comment, that setText fires the listener, which saves the template under "commentText".
		setTargetQID(getQid(), true);
		updateState();

		setControl(container);
		// Clears whatever status updateState set, so the page shows no message and counts as
		// complete until the next updateState.
		dialogChanged();
	}

	private String getDefaultQID() {
		return "Element Qualifying Id"; //$NON-NLS-1$
	}

	/**
	 * Clears the error status of the page.
	 */

	private void dialogChanged() {
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A message both shows the error and marks the page incomplete; null does the reverse.
		setPageComplete(message == null);
	}

	public String getTSDescription() {
		return containerViewText.getText();
	}

	/**
	 * @param targetqid
	 *            the targetqid to set
	 */
	public void setTargetQID(String targetqid, boolean local) {
		if (targetqid == null) {
			targetqid = getDefaultQID();
		}
		storedTargetQID = targetqid;
		// Before createControl the widgets are null, so the id is only kept and reaches the
		// preview once the page is built.
		if (containerText != null && containerViewText != null) {
			containerViewText.setText(Objects.toString(getNewFileContents(), ""));
		}

	}

	public void updateState() {
		String text = getComment();
		if (containerText != null
				&& !containerText.getText().equals(text)) {
			containerText.setText(text);
		}

		if (containerViewText != null) {
			containerViewText.setText(Objects.toString(getNewFileContents(), ""));
		}

		// The file check comes first, so with no path and no comment the message is "File is not
		// selected!".
		if (store.get("filePath") == null  //$NON-NLS-1$
				|| store.get("filePath").equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
			updateStatus("File is not selected!"); //$NON-NLS-1$
		} else {
			if (store.get("commentText") == null) { //$NON-NLS-1$
				updateStatus("Comment text is not selected!"); //$NON-NLS-1$
			} else {
				updateStatus(null);
			}
		}
	}

	private String getComment() {
		String text = store.get("commentText");  //$NON-NLS-1$
		if (text == null) {
			// This is the default template; getNewFileContents fills in its ${nodeQID}.
			text = "//@requirement ${nodeQID}"; //$NON-NLS-1$
		}
		return text;
	}

	/**
	 * Reads the file line by line, ending every line, the last one included, with "\n". Returns ""
	 * when there is no path or the file is absent or inaccessible, and null when reading fails.
	 */
	private String getContent() {
		String s = store.get("filePath"); //$NON-NLS-1$
		if (s == null || s.equals("")) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(
				Path.fromOSString(s));
		StringBuffer sb = new StringBuffer();
		if (f.exists() && f.isAccessible()) {
			try {
				InputStreamReader isr = new InputStreamReader(f
						.getContents());
				BufferedReader br = new BufferedReader(isr);
				try {
					// readLine drops the line terminator, so a file holding "a\r\nb" comes back as
					// "a\nb\n".
					while (br.ready()) {
						sb.append(br.readLine());
						sb.append("\n"); //$NON-NLS-1$
					}
				} finally {
					br.close();
					isr.close();
				}
				return sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			// Reached only after one of the exceptions above has been printed.
			return null;
		}
		return "";//$NON-NLS-1$
	}

	/**
	 * Null when the file cannot be read, so that Finish does not write the comment alone over it.
	 */
	public String getNewFileContents() {
		String content = getContent();
		if (content == null)
			return null;
		// The replacement also runs over the file text, so a ${nodeQID} already in the file is
		// replaced too. Example: comment "//@requirement ${nodeQID}", id "R.1" and file "x\n" give
		// "//@requirement R.1\nx\n".
		return (getComment() + "\n" + content).replace( //$NON-NLS-1$
				"${nodeQID}", getQid()); //$NON-NLS-1$
	}
}
