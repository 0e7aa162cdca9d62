/**
 * Shows a small dialog where the user picks a display language, "English" or "Deutsch", from a
 * combo box. Pressing OK stores the chosen text in sChosen and disposes the dialog;
 * getSelectedLangauge then returns it, or null if the dialog was closed without OK. Each component
 * is built lazily by its getter and placed at fixed pixel bounds in a panel with no layout
 * manager.
 */
public class LangSelect extends javax.swing.JDialog {
	static final long serialVersionUID = 0L;
	/**
	 * Stays null until OK is pressed, so callers must handle a dialog closed by the window
	 * control.
	 */
	String sChosen;
	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel jPanel = null;
	private javax.swing.JComboBox LanguageBox = null;
	private javax.swing.JButton jButton = null;

	/**
	 * This is the default constructor
	 */
	public LangSelect() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
	this.setSize(318, 156);
	this.setContentPane(getJContentPane());
	this.setTitle("Select Language");
		  
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		// Lazy creation means repeated calls return the same panel and never add its children
		// twice.
		if(jContentPane == null) {
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJButton(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel() {
		if(jPanel == null) {
			jPanel = new javax.swing.JPanel();
			jPanel.setLayout(null);
			jPanel.add(getLanguageBox(), null);
			jPanel.setBounds(9, 9, 294, 65);
			jPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Please select your preferred language", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
		}
		return jPanel;
	}

	/**
	 * This method initializes LanguageBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private javax.swing.JComboBox getLanguageBox() {
		if(LanguageBox == null) {
			LanguageBox = new javax.swing.JComboBox();
			LanguageBox.setBounds(23, 24, 255, 25);
			// Clearing first keeps the list to exactly the two entries added below.
			LanguageBox.removeAllItems();
			LanguageBox.addItem("English");
			LanguageBox.addItem("Deutsch");
		}
		return LanguageBox;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButton() {
		if(jButton == null) {
			jButton = new javax.swing.JButton();
			jButton.setBounds(110, 82, 100, 27);
			jButton.setText("OK");
			jButton.addActionListener(new java.awt.event.ActionListener()
				{ public void actionPerformed( java.awt.event.ActionEvent e )
					{
						// The selected item's display text, not its index, is what callers
						// receive.
						sChosen = (String) LanguageBox.getSelectedItem();
						dispose();
					}
				});

		}
		return jButton;
	}

	
	String getSelectedLangauge( )
		{
		return sChosen;
		}
}
