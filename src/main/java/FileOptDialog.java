/*
 * Lets the user pick one of three image kinds, CD, DVD or BD, and whether to fixate, keeping the
 * answer in boolean flags the caller reads after the dialog closes. Each widget is built lazily by
 * its getter the first time the content pane is assembled, and is placed by fixed pixel bounds.
 * The caller can preset choices with setCD, setDVD and setFixate, and can disable DVD or BD,
 * before showing the dialog. OK copies the widget states into the flags and sets bOK, while Cancel
 * only disposes, leaving bOK false and the flags as last set.
 */
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FileOptDialog extends JDialog {

  static final long serialVersionUID = 0;

  private JPanel jContentPane = null;

  private JLabel TextLabel = null;

  private JRadioButton CDRadioButton = null;

  private JRadioButton DVDRadioButton = null;

  private JRadioButton BDRadioButton = null;

  private JCheckBox FixateCheckBox = null;

  private JButton OKButton = null;

  private JButton CancelButton = null;

  // ----------- Master boolean flags --------------
  
  private boolean bCD;
  private boolean bDVD;
  private boolean bBD;
  private boolean bFixate;
  /**
   * Stays false unless OK was pressed, so isOK tells a confirmed choice apart from a cancel or
   * window close.
   */
  private boolean bOK = false;
  Language l = new Language();

  /**
   * This is the default constructor
   */
  public FileOptDialog () {
    super();
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    // The fixed 352 by 253 size is sized around the absolute bounds given to each widget under the
    // null layout below.
    this.setSize(352, 253);
    this.setContentPane(getJContentPane());
    this.setTitle(l.getString("FO.Title"));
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
      jContentPane.add(getTextLabel(), null);
      jContentPane.add(getCDRadioButton(), null);
      jContentPane.add(getDVDRadioButton(), null);
      jContentPane.add(getBDRadioButton(), null);
      jContentPane.add(getFixateCheckBox(), null);
      jContentPane.add(getOKButton(), null);
      jContentPane.add(getCancelButton(), null);
      
      // The group makes the three radio buttons mutually exclusive. It is filled only after the
      // getter calls above have created the buttons.
      ButtonGroup group = new ButtonGroup();
      group.add(CDRadioButton);
      group.add(DVDRadioButton);
      group.add(BDRadioButton);
    }
    return jContentPane;
  }

  /**
   * This method initializes TextLabel	
   * 	
   * @return javax.swing.JLabel	
   */
  private JLabel getTextLabel () {
    if (TextLabel == null) {
      TextLabel = new JLabel();
      TextLabel.setBounds(20, 20, 303, 24);
      TextLabel.setText(l.getString("FO.Please"));
    }
    return TextLabel;
  }

  /**
   * This method initializes CDRadioButton	
   * 	
   * @return javax.swing.JRadioButton	
   */
  private JRadioButton getCDRadioButton () {
    if (CDRadioButton == null) {
      CDRadioButton = new JRadioButton();
      CDRadioButton.setBounds(119, 45, 139, 26);
      CDRadioButton.setText("CD ISO/RAW");
      CDRadioButton.addItemListener(new java.awt.event.ItemListener() { 
        public void itemStateChanged (java.awt.event.ItemEvent e) {
        }
      });
    }
    return CDRadioButton;
  }

  /**
   * This method initializes DVDRadioButton	
   * 	
   * @return javax.swing.JRadioButton	
   */
  private JRadioButton getDVDRadioButton () {
    if (DVDRadioButton == null) {
      DVDRadioButton = new JRadioButton();
      DVDRadioButton.setBounds(119, 70, 139, 26);
      DVDRadioButton.setText("DVD ISO/RAW");
      DVDRadioButton.addItemListener(new java.awt.event.ItemListener() { 
        public void itemStateChanged (java.awt.event.ItemEvent e) {
        }
      });
    }
    return DVDRadioButton;
  }

  /**
   * This method initializes BDRadioButton	
   * 	
   * @return javax.swing.JRadioButton	
   */
  private JRadioButton getBDRadioButton () {
    if (BDRadioButton == null) {
      BDRadioButton = new JRadioButton();
      BDRadioButton.setBounds(119, 95, 139, 26);
      BDRadioButton.setText("BD ISO/RAW");
      BDRadioButton.addItemListener(new java.awt.event.ItemListener() { 
        public void itemStateChanged (java.awt.event.ItemEvent e) {
        }
      });
    }
    return BDRadioButton;
  }

  /**
   * This method initializes FixateCheckBox	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getFixateCheckBox () {
    if (FixateCheckBox == null) {
      FixateCheckBox = new JCheckBox();
      FixateCheckBox.setBounds(119, 130, 139, 26);
      FixateCheckBox.setText(l.getString("FO.Fixate"));
      FixateCheckBox.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
        }
      });
    }
    return FixateCheckBox;
  }

  /**
   * This method initializes OKButton	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getOKButton () {
    if (OKButton == null) {
      OKButton = new JButton();
      OKButton.setBounds(47, 174, 107, 32);
      OKButton.setText(l.getString("FO.OK"));
      OKButton.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
          // Apart from the setters, the flags are written only here, from the widget states at the
          // moment OK is pressed.
          if (FixateCheckBox.isSelected())
            bFixate = true;
          else
            bFixate = false;
          // The first selected button in CD, DVD order wins. When neither CD nor DVD is selected,
          // BD is recorded even if no button in the group is selected at all.
          if (CDRadioButton.isSelected())
          {
            bCD = true;
            bDVD = false;
            bBD = false;
          }
          else if (DVDRadioButton.isSelected())
          {
            bCD = false;
            bDVD = true;
            bBD = false;
          }
          else
          {
            bCD = false;
            bDVD = false;
            bBD = true;
          }
          bOK = true;
          FileOptDialog.this.dispose();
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
      CancelButton.setBounds(201, 174, 107, 32);
      CancelButton.setText(l.getString("FO.Cancel"));
      CancelButton.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
          // Cancel leaves bOK false and does not touch the flags, so they still hold the values
          // preset through the setters or stored by an earlier OK.
          FileOptDialog.this.dispose();
        }
      });
    }
    return CancelButton;
  }

  // -------------------- Master boolean flag accessors ---------------------------
  
  public boolean isCD () {
    // The accessors return the stored flags, not the live widget state, so they reflect only the
    // last OK press or setter call.
    return bCD;
  }

  public boolean isFixate () {
    return bFixate;
  }
  
  public boolean isDVD () {
    return bDVD;
  }
  
  public boolean isBD () {
    return bBD;
  }
  
  /**
   * Each setter updates both the widget and its flag, so the flags are correct even if the dialog
   * is then cancelled. Selecting one radio button through the group deselects the other widgets,
   * but their flags keep whatever was last stored.
   */
  public void setCD (boolean b) {
    CDRadioButton.setSelected(b);
    bCD = b;
  }
 
  public void setFixate (boolean b) {
    FixateCheckBox.setSelected(b);
    bFixate = b;
  }
  
  public void setDVD (boolean b) {
    DVDRadioButton.setSelected(b);
    bDVD = b;
  }
  
  public boolean isOK () {
    return bOK;
  }
  
  /**
   * Disabling a button makes it unclickable but does not change its selection, so a preset choice
   * still stays selected.
   */
  public void setAllowDVD (boolean b) {
    DVDRadioButton.setEnabled(b);
  }
  
  public void setAllowBD (boolean b) {
    BDRadioButton.setEnabled(b);
  }
}
