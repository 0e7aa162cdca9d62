/*
 * Asks for two directory paths, one in each GetDirWidget, and keeps them in DirText and
 * PrintDirText once confirmed. Callers preset both with setDirText and setPrintDirText, which
 * write the string and the widget together, then show the dialog, check isOK and read the getters.
 * OK copies the current widget text into both strings and sets bOK. Cancel clears bOK and leaves
 * the strings as they were.
 */
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GetApiDir extends JDialog {

  static final long serialVersionUID = 0;

  private JPanel jContentPane = null;

  private GetDirWidget getDirWidgetApi = null;

  private JButton OKButton = null;

  private JButton CancelButton = null;

  private boolean bOK;

  private String DirText;
  private String PrintDirText;
  
  Language l;

  private GetDirWidget getDirWidgetPrint = null;

  /**
   * This is the default constructor
   */
  public GetApiDir () {
    super();
    // l must be set before initialize, because the lazy getters that initialize reaches use it for
    // their labels.
    l = new Language();
    this.setResizable(false);
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize () {
    // Reset here so isOK stays false until OK is pressed.
    bOK = false;
    this.setSize(506, 248);
    this.setContentPane(getJContentPane());
    this.setVisible(false);
    this.setTitle(l.getString("API.Title"));
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane () {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(null);
      jContentPane.add(getAPIDirWidget(), null);
      jContentPane.add(getOKButton(), null);
      jContentPane.add(getCancelButton(), null);
      jContentPane.add(getApiPrintDirWidget(), null);
    }
    return jContentPane;
  }

  /**
   * This method initializes APIDirWidget	
   * 	
   * @return GetDirWidget	
   */
  private GetDirWidget getAPIDirWidget () {
    if (getDirWidgetApi == null) {
      getDirWidgetApi = new GetDirWidget(l.getString("API.Dir"));
      getDirWidgetApi.setBounds(11, 9, 472, 63);
      getDirWidgetApi.setToolTipText(l.getString("API.TT1"));
      getDirWidgetApi.setName("");
    }
    return getDirWidgetApi;
  }

  /**
   * This method initializes OKButton	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getOKButton () {
    if (OKButton == null) {
      OKButton = new JButton();
      OKButton.setBounds(100, 164, 98, 29);
      OKButton.setText(l.getString("API.OK"));
      OKButton.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
          bOK = true;
          // The getters return these copies, not the live widget text, so the user's edits only
          // count once OK is pressed.
          DirText = getDirWidgetApi.getDirectoryPath();
          PrintDirText = getDirWidgetPrint.getDirectoryPath();
          GetApiDir.this.dispose();
        }
      });
    }
    return OKButton;
  }

  /**
   * This method initializes CancelButton	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getCancelButton () {
    if (CancelButton == null) {
      CancelButton = new JButton();
      CancelButton.setBounds(298, 164, 100, 29);
      CancelButton.setText(l.getString("API.Cancel"));
      CancelButton.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
          bOK = false;
          GetApiDir.this.dispose();
        }
      });
    }
    return CancelButton;
  }

  public boolean isOK () {
    return bOK;
  }

  /**
   * Returns null if neither setDirText nor OK has stored a value.
   */
  public String getDirText () {
    return DirText;
  }

  public void setDirText (String string) {
    DirText = string;
    getDirWidgetApi.setDirectoryPath(DirText);
  }

  /**
   * This method initializes APIPrintDirWidget	
   * 	
   * @return GetDirWidget	
   */
  private GetDirWidget getApiPrintDirWidget () {
    if (getDirWidgetPrint == null) {
      getDirWidgetPrint = new GetDirWidget(l.getString("API.Temp"));
		getDirWidgetPrint.setBounds(11, 82, 472, 63);
		// This titled border replaces the one GetDirWidget set from its constructor title. The
		// heading shown is therefore the string for key API.Print, in a bold 12-point Dialog font.
		getDirWidgetPrint.setBorder(BorderFactory.createTitledBorder(null, l.getString("API.Print"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black));
      getDirWidgetPrint.setToolTipText(l.getString("API.TT2"));
    }
    return getDirWidgetPrint;
  }

  public String getPrintDirText () {
    return PrintDirText;
  }
  
  public void setPrintDirText (String string) {
    PrintDirText = string;
    getDirWidgetPrint.setDirectoryPath(PrintDirText);
  }
}
