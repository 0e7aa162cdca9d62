/**
 * User Interface definition for LogFileSetup
 */
public class LogFileSetup extends javax.swing.JDialog {
	static final long serialVersionUID = 0L;
	private javax.swing.JPanel jContentPane = null;
	
	private GetDirWidget LogFileWidget = null;
	private javax.swing.JButton OKButton = null;
	private javax.swing.JButton CancelButton = null;
	private javax.swing.JCheckBox LogCheckBox = null;
	/**
	 * Only the OK button sets this to true; Cancel or closing the window leaves it false.
	 */
	boolean		 bOK = false;		
	/**
	 * Holds the path from setLogFile until OK replaces it with the widget's text, so after Cancel
	 * it still holds the value passed in.
	 */
	String 	sLogFile;
	/**
	 * Field initializers run before the constructor body, so initialize can already use this to
	 * look up the title and button texts.
	 */
	Language l = new Language();


	/**
	 * This is the default constructor
	 */
	public LogFileSetup() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
	this.setSize(497, 164);
	this.setContentPane(getJContentPane());
	// getString prefixes the key with the current language letter, e.g. "E.LF.Title" for English,
	// and reads it from language.dat.
	this.setTitle( l.getString("LF.Title") );
	this.setResizable(false);	  
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getGetDirWidget(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			jContentPane.add(getJCheckBox(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes LogFileWidget	
	 * 	
	 * @return GetDirWidget	
	 */
	private GetDirWidget getGetDirWidget() {
		if(LogFileWidget == null) {
			LogFileWidget = new GetDirWidget();
			LogFileWidget.setBounds(9, 12, 468, 62);
			LogFileWidget.allowFiles(true);
			LogFileWidget.setBorder(javax.swing.BorderFactory.createTitledBorder(null, l.getString("LF.LF"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), java.awt.Color.black));
		}
		return LogFileWidget;
	}

	/**
	 * This method initializes OKButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private javax.swing.JButton getJButton() {
		if(OKButton == null) {
			OKButton = new javax.swing.JButton();
			OKButton.setBounds(220, 86, 103, 29);
			OKButton.setText( l.getString("LF.OK") );
			OKButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
				bOK = true;
				// The path is taken from the widget even when it is empty.
				sLogFile = LogFileWidget.getDirectoryPath();
				if (sLogFile.length() < 1)
					LogCheckBox.setSelected(false);
				dispose();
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
	private javax.swing.JButton getJButton1() {
		if(CancelButton == null) {
			CancelButton = new javax.swing.JButton();
			CancelButton.setBounds(340, 86, 103, 29);
			CancelButton.setText( l.getString("LF.Cancel") );
			CancelButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Cancel disposes without touching bOK, the path or the checkbox, so callers
					// should check isOK before reading them.
					dispose();
				}
			});
		}
		return CancelButton;
	}

	public String getLogFile() {
		return sLogFile;
	}
	
	public void setLogFile(String string) {
		sLogFile = string;
		// Safe to call straight after construction, because initialize has already created the
		// widget through getJContentPane.
		LogFileWidget.setDirectoryPath( sLogFile );
	}



	/**
	 * @return Returns the bOK.
	 */
	public boolean isOK() {
		return bOK;
	}


	public void setLogEnabled (boolean b)
	{
		// Like setLogFile, this depends on the checkbox already built by the constructor.
		LogCheckBox.setSelected(b);
	}
	
	
	public boolean getLogEnabled( )
	{
		return (LogCheckBox.isSelected());
	}

	/**
	 * This method initializes LogCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getJCheckBox() {
		if(LogCheckBox == null) {
			LogCheckBox = new javax.swing.JCheckBox();
			LogCheckBox.setBounds(15, 89, 190, 21);
			LogCheckBox.setText( l.getString("LF.EL") );
		}
		return LogCheckBox;
	}
}
