/*
 * Shows the generators from a map of generator id to attribute map as a single-selection list of
 * their "name" values, and reports the chosen id to the owning NewTestWizard. The constructor and
 * updateSettings both reduce the nested map to id-to-name pairs and pass them to setAvailableMap.
 * The list is filled in key order, and a selected index is turned back into a key by walking that
 * same key set. The page is complete only while an id is selected and no error message is shown.
 */
package com.galdafen.reqcoverage.eclipse.wizards;

import com.galdafen.requality.eclipse.wizards.ITestGenWizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class SelectTestTypePage extends WizardPage 
{

	public ITestGenWizard getTestWizard()
	{
		return (ITestGenWizard)getWizard();
	}

	private List list;
	private String selectedId;
	
	/**
	 * Id-to-name pairs. Their key iteration order fixes the list positions, so the map must not
	 * change between filling the list and reading a selection.
	 */
	private Map<String, String> storedMap;
	public SelectTestTypePage (ISelection selection, Map<String, Map<String, String>> map)
	{
		super ("selectTestGenerator");
		this.setPageComplete(false);
		this.setTitle ("Select generator");
		this.setDescription("Select new test generator.");
		Map<String, String> storedMap = new HashMap<>();
		for(String s : map.keySet())
			storedMap.put(s,map.get(s).get("name"));
		// The constructor runs before createControl, so the list is still null here and only the
		// map is stored.
		setAvailableMap(storedMap);
	}

	@Override
	public void createControl (Composite parent)
	{		
		Composite container = new Composite (parent, SWT.NULL);
		final GridLayout layout = new GridLayout ();
		container.setLayout (layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;

		final Label label = new Label (container, SWT.NULL);
		label.setText ("&New Test Generators:");

		list = new List (container, SWT.SINGLE);
		GridData data = new GridData (GridData.VERTICAL_ALIGN_FILL
											| GridData.GRAB_VERTICAL
											| GridData.HORIZONTAL_ALIGN_FILL
											| GridData.GRAB_HORIZONTAL);
		list.setLayoutData (data); 
		list.addSelectionListener (new SelectionListener()
		{
			@Override
			public void widgetSelected (SelectionEvent e)
			{
				// The id is cleared first so that an empty selection reports null to the wizard
				// and leaves the page incomplete.
				selectedId = null;
				// list items were added in the map's key order, so the index maps back to the key
				if (list.getSelectionCount () > 0)
					selectedId = (String) SelectTestTypePage.this.storedMap.keySet().toArray()[list.getSelectionIndex ()];
				((NewTestWizard)getWizard()).setSelectedId(selectedId);
				updateStatus (null);
			}

			@Override
			public void widgetDefaultSelected (SelectionEvent e) {
			}
		});

		for(String s : storedMap.keySet())
			list.add(storedMap.get(s));

		selectedId = null;
		setControl (container);
		updateStatus (null);
	}

	private void updateStatus (final String message)
	{
		setErrorMessage (message);
		// For example, no message and selectedId "x" completes the page, while a null selection
		// keeps it incomplete.
		setPageComplete (message == null && selectedId != null);
	}
	
	public void setAvailableMap(final Map<String, String> set)
	{
		storedMap = set;
		// Before the control exists there is nothing to refill. Once it exists, the old entries
		// and the selection are dropped.
		if (list != null) {
			list.removeAll ();
			for(String s : set.keySet())
				list.add(set.get(s));
			selectedId = null;
		}
	}
	
	public void updateSettings()
	{
		// Rebuilds the pairs from the wizard's current map, keeping only each entry's "name"
		// value.
		Map<String, Map<String, String>> map = ((NewTestWizard)this.getWizard()).getAvailableMap();
		Map<String, String> storedMap = new HashMap<>();
		for(String s : map.keySet())
			storedMap.put(s, map.get(s).get("name"));
		setAvailableMap (storedMap);
	}
}
