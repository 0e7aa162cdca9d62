import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ISOSettingsDialog extends JDialog  {
	static final long serialVersionUID=0;
  private JPanel MainPanel = new JPanel();
  private JLabel PubName = new JLabel();
  private JTextField publisherTextField = new JTextField();
  private JTextField preparedTextField = new JTextField();
  private JTextField copyrightTextField = new JTextField();
  private JTextField abstractTextField = new JTextField();
  private JTextField biblioTextField = new JTextField();
  private JTextField volumeTextField = new JTextField();
  private String      publisherText;
  private String      preparedText;
  private String      copyrightText;
  private String      abstractText;
  private String      biblioText;
  private String      volumeText;
  private JLabel VolumeLabel = new JLabel();
  private JLabel PrepBy = new JLabel();
  private JLabel CopyrightLabel = new JLabel();
  private JLabel AbstractLabel = new JLabel();
  private JLabel BiblioLabel = new JLabel();
  private JButton OKButton = new JButton();
  private JButton CancelButton = new JButton();
  private JButton SaveButton = new JButton();
  private GridBagLayout MainPanelLayout = new GridBagLayout();
  GridBagLayout       SubPanel = new GridBagLayout();
  boolean bOK = false;
  Language l;

  public ISOSettingsDialog() {
    try {
    	// Created before jbInit because every label and button text there is looked up through l.
    	l = new Language();
      jbInit();
    }
    catch (Exception e) {
      // A failure inside jbInit is only printed, so the dialog can still be shown with whatever
      // components were set up before the failure.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    getContentPane().setLayout(MainPanelLayout);
    // Every component is placed by setBounds alone; labels sit at x 5 to 6, 147 wide, and their
    // fields at x 190, 280 wide, on rows from y 39 for publisher down to y 184 for volume.
    MainPanel.setLayout(null);
    PubName.setText(l.getString("FD.pn"));

    PrepBy.setText(l.getString("FD.pb"));

    preparedTextField.setBounds(190, 65, 280, 20);
    publisherTextField.setBounds(190, 39, 280, 20);
    volumeTextField.setBounds(190, 184, 280, 20);
    biblioTextField.setBounds(190, 155, 280, 20);
    abstractTextField.setBounds(190, 122, 280, 20);
    copyrightTextField.setBounds(190, 93, 280, 20);
    CopyrightLabel.setBounds(5, 94, 147, 20);
    CopyrightLabel.setText(l.getString("FD.c"));
    BiblioLabel.setBounds(5, 156, 147, 20);
    AbstractLabel.setText(l.getString("FD.a"));
    BiblioLabel.setText(l.getString("FD.b"));
    OKButton.setBounds(184, 223, 120, 27);
    VolumeLabel.setText(l.getString("FD.v"));
    OKButton.setActionCommand("OKButton");
    OKButton.setText(l.getString("FD.OK"));
    OKButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKButton_actionPerformed(e);
      }
    });
    CancelButton.setActionCommand("CancelButton");
    CancelButton.setText(l.getString("FD.Cancel"));
    CancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        CancelButton_actionPerformed(e);
      }
    });
    SaveButton.setToolTipText("");
    SaveButton.setActionCommand("SaveButton");
    SaveButton.setText(l.getString("FD.Save"));
    SaveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SaveButton_actionPerformed(e);
      }
    });
    this.setSize(497, 320);
    // Being modal, showing the dialog blocks the caller until one of the buttons or the window
    // frame closes it, so the getters are read only after a choice.
    this.setModal(true);
    this.setResizable(false);
    this.setTitle(l.getString("FD.Title"));
    this.setLocation(50,50);
    OKButton.setPreferredSize(new Dimension(130, 26));
    CancelButton.setPreferredSize(new Dimension(130, 26));
    SaveButton.setPreferredSize(new Dimension(130, 26));
    AbstractLabel.setBounds(6, 123, 147, 20);
    VolumeLabel.setBounds(5, 186, 160, 20);
    CancelButton.setBounds(336, 224, 120, 27);
    PubName.setBounds(5, 38, 147, 20);
    // The three buttons share one row near y 224, left to right Save at 32, OK at 184 and Cancel
    // at 336, each 120 wide.
    SaveButton.setBounds(32, 224, 120, 27);
    PrepBy.setBounds(5, 65, 147, 20);
    MainPanel.add(PubName, null);
    MainPanel.add(publisherTextField, null);
    MainPanel.add(preparedTextField, null);
    MainPanel.add(PrepBy, null);
    MainPanel.add(CopyrightLabel, null);
    MainPanel.add(copyrightTextField, null);
    MainPanel.add(AbstractLabel, null);
    MainPanel.add(abstractTextField, null);
    MainPanel.add(BiblioLabel, null);
    MainPanel.add(biblioTextField, null);
    MainPanel.add(volumeTextField, null);
    MainPanel.add(VolumeLabel, null);
    MainPanel.add(OKButton, null);
    MainPanel.add(CancelButton, null);
    MainPanel.add(SaveButton, null);
    // MainPanel replaces the content pane, so the grid bag layout set on the earlier content pane
    // no longer governs what is shown.
    this.setContentPane(MainPanel);
  }

  /**
   * The fields are copied into the getters' values only here, by OK and by Save. After Cancel the
   * getters keep the values given to the setters.
   */
  void OKButton_actionPerformed(ActionEvent e) {
    publisherText = publisherTextField.getText();
    preparedText = preparedTextField.getText();
    copyrightText = copyrightTextField.getText();
    abstractText = abstractTextField.getText();
    biblioText = biblioTextField.getText();
    volumeText = volumeTextField.getText();
    // Set after the six copies and before dispose, so a caller that sees true finds the typed text
    // already stored.
    bOK = true;
    this.dispose();
  }

  void CancelButton_actionPerformed(ActionEvent e) {
    // Neither the stored strings nor bOK change here; text typed into the fields is dropped from
    // the getters' view.
    this.dispose();
  }

  /**
   * Save keeps what was typed, as OK does.
   */
  void SaveButton_actionPerformed(ActionEvent e) {
    // Save therefore also sets bOK and closes the dialog, just like OK.
    OKButton_actionPerformed(e);
  }
  

  /**
   * This is true only when the dialog was closed with OK or Save. Closing it with Cancel or the
   * window frame leaves it false.
   */
  boolean getOK() {
    return bOK;
  }

  public String getAbstractText() {
  	return abstractText;
  }

  public String getBiblioText() {
  	return biblioText;
  }
  
  public String getCopyrightText() {
  	return copyrightText;
  }

  public String getPreparedText() {
  	return preparedText;
  }

  public String getPublisherText() {
  	return publisherText;
  }

  public String getVolumeText() {
  	return volumeText;
  }

  public void setAbstractText(String text) {
  	abstractText = text;
  	// Writing the field too makes the preset text visible when the dialog opens and keeps it if
  	// the user presses OK without editing.
  	abstractTextField.setText(text);
  }

  public void setBiblioText(String text) {
  	biblioText = text;
  	biblioTextField.setText(text);
  }

  public void setCopyrightText(String text) {
  	copyrightText = text;
  	copyrightTextField.setText(text);
  }

  public void setPreparedText(String text) {
  	preparedText = text;
  	preparedTextField.setText(text);
  }

  public void setPublisherText(String text) {
  	publisherText = text;
  	publisherTextField.setText(text);
  }

  public void setVolumeText(String text) {
  	volumeText = text;
  	volumeTextField.setText(text);
  }

}
