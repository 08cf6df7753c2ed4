/* Stand-in of the requirements tool (host program):  dialog settings kept per project, in .settings/<name>.xml. */
package com.galdafen.requality.tests;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.DialogSettings;

public class ProjectDialogSettingsHandler {
	private final String name;
	private File file;

	public ProjectDialogSettingsHandler(String name) {
		this.name = name;
	}

	public void initOverProject(IProject project) {
		file = project == null ? null : new File(project.getLocation().toFile(), ".settings/" + name + ".xml");
	}

	public void loadSettings(DialogSettings settings) {
		try {
			if (file != null && file.isFile())
				settings.load(file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveSettings(DialogSettings settings) {
		try {
			if (file != null) {
				file.getParentFile().mkdirs();
				settings.save(file.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
