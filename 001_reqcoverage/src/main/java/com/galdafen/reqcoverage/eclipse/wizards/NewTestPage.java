/*
 * Lets the user edit a test template and previews it with each ${nodeQID} replaced by the wizard's
 * target id. Text given before the page is built, through setTSDescription or updateSettings, is
 * held in textback, and createControl copies it into the editor. updateSettings takes the title
 * and the template from the wizard's getSettings map. NewTestWizard reads getRawContents to save
 * the template, and getFileContents, the preview, as the new file's initial contents.
 */
package com.galdafen.reqcoverage.eclipse.wizards;

import com.galdafen.requality.eclipse.wizards.ITestGenWizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewTestPage extends WizardPage {
	private Text containerText;

	private Text containerViewText;

	private ModifyListener ml;

	/**
	 * Editor text kept outside the widget. Before the control exists it holds the saved or
	 * template text; afterwards updateSettings compares it with the editor to tell whether the
	 * user has edited it.
	 */
	private String textback;

	private String storedTargetQID;

	public ITestGenWizard getTestWizard() {
		return (ITestGenWizard) getWizard();
	}

	/**
	 * Constructor for NewTestPage.
	 */
	public NewTestPage(ISelection selection) {
		super("newTestTextPage"); //$NON-NLS-1$
		setPageComplete(false);
		setDescription("Please verify test file contents."); //$NON-NLS-1$
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;

		Label label = new Label(container, SWT.NULL);
		label.setText("&Text:"); //$NON-NLS-1$

		containerText = new Text(container, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);

		// The fallback order is the id from setTargetQID, then the wizard's id, then the
		// placeholder.
		String qid = this.storedTargetQID;
		if (qid == null) {
			qid = getTestWizard().getTargetQID();
		}
		if (qid == null) {
			qid = getDefaultQID();
		}
		GridData gd = new GridData(GridData.FILL_BOTH);
		containerText.setLayoutData(gd);
		ml = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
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

		// Setting the text fires the modify listener, so dialogChanged builds the preview from it;
		// setTargetQID below builds it again with the resolved id.
		if (this.textback != null) {
			containerText.setText(this.textback);
		}

		setTargetQID(qid, true);
		setControl(container);
		dialogChanged();
	}

	private String getDefaultQID() {
		return "Element Qualifying Id"; //$NON-NLS-1$
	}

	/**
	 * Clears the error status and refreshes the preview from the template text.
	 */

	private void dialogChanged() {
		updateStatus(null);
		// Reads the wizard's id directly rather than storedTargetQID, so the preview follows the
		// wizard's current value.
		String qid = getTestWizard().getTargetQID();
		if (qid == null) {
			qid = getDefaultQID();
		}
		// Guards calls made before createControl has built the preview.
		if (this.containerViewText != null) {
			this.containerViewText.setText(this.containerText.getText()
					.replace("${nodeQID}", qid)); //$NON-NLS-1$
		}
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getRawContents() {
		return this.containerText.getText();
	}

	public String getFileContents() {
		return this.containerViewText.getText();
	}

	/**
	 * @param targetqid
	 *            the targetqid to set
	 */
	public void setTargetQID(String targetqid, boolean local) {
		if (targetqid == null) {
			targetqid = getDefaultQID();
		}
		this.storedTargetQID = targetqid;
		if (this.containerText != null && this.containerViewText != null) {
			this.containerViewText.setText(this.containerText.getText()
					.replace("${nodeQID}", targetqid)); //$NON-NLS-1$
		}

	}

	/**
	 * Runs when the test description changes. The template fills the editor only if no text was
	 * kept or the kept text is unedited, so the user's text survives a switch of description.
	 */
	public void updateSettings() {
		setTitle(getTestWizard().getSettings().get("title")); //$NON-NLS-1$
		// && binds tighter than ||, so the template replaces textback when none is kept, or when
		// the editor still shows textback unchanged. Example: textback "abc" with editor "abc"
		// takes the template, while editor "abcd" keeps "abcd". Before the control exists, a kept
		// text is left as it is.
		if (this.textback == null || this.containerText != null
				&& this.containerText.getText().equals(this.textback)) {
			this.textback = getTestWizard().getSettings().get(
					"template"); //$NON-NLS-1$
		} else if (this.containerText != null) {
			this.textback = this.containerText.getText();
		}
		if (this.containerText != null) {
			// setText fires the modify listener, which refreshes the preview.
			this.containerText.setText(this.textback);
		}

	}

	public void setTSDescription(String savedText) {
		// Only stored here; createControl copies it into the editor.
		this.textback = savedText;

	}
}
