/*
 * Lets the user choose where report coverage comes from, either the built-in file source or a
 * source registered with the activator, and writes that choice into the report node's attributes.
 * The constructor fills a name array and an index-to-id map in the same order. createControl shows
 * the names in a single-selection list. saveChanges and getSelectedId map the list's selection
 * index back to an id, and saveChanges needs createControl to have run first.
 */
package com.galdafen.reqcoverage.eclipse.wizards.reports;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.eclipse.Activator;
import com.galdafen.requality.eclipse.wizards.report.AbstractReportWizardPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class CoverageSourcePage extends AbstractReportWizardPage {

	/**
	 * Keyed by list position: 0 is the file source and 1..n follow the iteration order of the
	 * activator's map, so each key matches elemnames index for index.
	 */
	private Map<Integer, String> elems;
	private String[] elemnames;
	private String selected = null;
	private List list;
	public static String COVERAGE_FILE_ID = "com.galdafen.requality.defaultsource";

	protected CoverageSourcePage(String pageName, TreeNode report) {
		super(pageName, report);
		elems = new HashMap<Integer, String>();

		elems.put(0, COVERAGE_FILE_ID);

		Map<String, String> map = Activator.getDefault()
				.getCoverageSourceNames();
		// One slot more than the registered sources, for the fixed file entry; with two registered
		// sources the names sit at indices 0, 1 and 2.
		elemnames = new String[map.keySet().size() + 1];
		elemnames[0] = "From File";
		int index = 1;
		String selnow = report.attrs().getStringAttributeValue(
				"coverageStorageType");

		for (String key : map.keySet()) {
			elemnames[index] = map.get(key);
			elems.put(index++, key);
			// Only registered keys are compared, so a stored type preselects that source's display
			// name, and a missing type leaves nothing preselected.
			if (selnow != null && key.equals(selnow))
				selected = map.get(key);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite par = new Composite(parent, SWT.NONE);
		par.setLayout(new GridLayout(1, true));
		list = new List(par, SWT.SINGLE);

		list.setItems(elemnames);
		if (selected != null)
			list.setSelection(new String[] { selected });
		// The wizard re-checks its buttons whenever the choice changes, because the page set
		// decides the following page from this selection.
		list.addListener(SWT.Selection, e -> getContainer().updateButtons());

		setControl(par);
	}

	@Override
	public void saveChanges() {
		// Changing the source drops attributes that belong to the other kind, and a registered
		// source is stored as the type. Nothing is written when no item is selected.
		int sel = list.getSelectionIndex();
		if (sel > -1) {
			String covType = elems.get(sel);
			if (covType.equals(COVERAGE_FILE_ID)) {
				Attribute attr = getReportNode().attrs().getAttribute(
						"coverageStorageSettings");
				if (attr != null)
					getReportNode().attrs().removeAttribute(attr.getKey());
				attr = getReportNode().attrs().getAttribute(
						"coverageStorageType");
				if (attr != null)
					getReportNode().attrs().removeAttribute(attr.getKey());
			} else {
				Attribute attr = getReportNode().attrs().getAttribute(
						"coverageFilePath");
				if (attr != null)
					getReportNode().attrs().removeAttribute(attr.getKey());
				getReportNode().attrs().setConstAttribute("coverageStorageType", covType,
						AttributeDefinition.detectFlags("coverageStorageType"));
			}
		}
	}

	public String getSelectedId() {
		// Null when nothing is selected or the list is not created yet.
		if (list == null)
			return null;
		int sel = list.getSelectionIndex();
		if (sel > -1) {
			return elems.get(sel);
		}
		return null;
	}

}
