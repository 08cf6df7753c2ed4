/*
 * Wizard page with one text field for the regular expression used when tracing tests. As on the
 * extensions page, a value set before the control exists is kept in defreqexps and shown when
 * createControl runs, and the page becomes complete once the field holds text.
 */
package com.galdafen.reqcoverage.eclipse;

import com.galdafen.reqcoverage.reqstracer.Collector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegExpPage extends WizardPage {
  private Text text;

  private Composite container;
  
  private String defreqexps = "";

  public RegExpPage() {
    super("Regular expression page");
    setTitle("Set regular expression");
    setDescription("Please set regular expression");
  }

  @Override
  public void createControl(Composite parent) {
    container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    layout.numColumns = 3;
    Label label1 = new Label(container, SWT.NULL);
    label1.setText("Regular expression");

    text = new Text(container, SWT.BORDER);
    text.setText(defreqexps);
    text.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {

      }

      // Completion is only ever set, never withdrawn if the text is later deleted.
      @Override
      public void keyReleased(KeyEvent e) {
        // enable "Finish" when user finalize input
        if (!text.getText().isEmpty())
          setPageComplete(true);
      }});
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    text.setLayoutData(gd);

    setControl(container);
    // Report processing stays off until the wizard's finish turns it on.
    Collector.instance().setProcessReport(false);
  }

  public String getText() {
    return text.getText();
  }
  
  public void setRegularExpressions(String regexps)
  {
    defreqexps = regexps;
    
    // While the control is not built the field is null and only the stored value changes.
    if(text != null)
    {
      text.setText(defreqexps) ; 
        if(!text.getText().isEmpty())
          setPageComplete(true);
    } 
  }
}
