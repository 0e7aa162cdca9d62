/*
 * Shows a dialog with two directory pickers, one for images and one for printing, plus an OK and a
 * Cancel button, all placed at fixed pixel bounds. The constructor creates the language lookup
 * first and then builds every widget through lazy getters, so both pickers exist before any setter
 * runs. A caller presets paths with setImageDir and setPrintDir, shows the dialog, then reads isOK
 * and the two getters. The paths are read from the pickers only when OK is pressed.
 */
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class GetImageDir extends JDialog {

	static final long serialVersionUID=0;
	private JPanel jContentPane = null;
	private JButton OKButton = null;
	private JButton CancelButton = null;
    private GetDirWidget ImageDirWidget = null;
    private GetDirWidget PrintDirWidget = null;
    private String sImageDir;
    private String sPrintDir;
    Language l;

	boolean bOK = false;

	public GetImageDir() {
		super();
		// Must come before initialize, since every getter below looks up its labels and tooltips
		// through l.
		l = new Language();
		setResizable(false);
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		this.setSize(514, 246);
		this.setContentPane(getJContentPane());
		this.setTitle(l.getString("IM.Title"));
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// A null layout means each child is placed only by the setBounds call in its own
			// getter.
			jContentPane.setLayout(null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			jContentPane.add(getImageDirWidget(), null);
			jContentPane.add(getPrintDirWidget(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes the OK button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (OKButton == null) {
			OKButton = new JButton();
			OKButton.setBounds(90, 169, 117, 29);
			OKButton.setText(l.getString("IM.OK"));
			OKButton.setToolTipText(l.getString("IM.TT1"));
			OKButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag and both paths are stored before dispose, so a caller that checks
					// them after the window closes sees this choice.
					bOK = true;
					sImageDir = ImageDirWidget.getDirectoryPath();
					sPrintDir = PrintDirWidget.getDirectoryPath();
					dispose();
				}
			});
		}
		return OKButton;
	}

	/**
	 * This method initializes the Cancel button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (CancelButton == null) {
			CancelButton = new JButton();
			CancelButton.setBounds(297, 168, 117, 29);
			CancelButton.setText(l.getString("IM.Cancel"));
			CancelButton.setToolTipText(l.getString("IM.TT2"));
			CancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel leaves sImageDir and sPrintDir as they were, either null or the
					// values last given to the setters.
					bOK = false;
					dispose();
				}
			});
		}
		return CancelButton;
	}
    /**
     * This method initializes ImageDirWidget
     * 
     * @return GetDirWidget
     */
    private GetDirWidget getImageDirWidget() {
        if (ImageDirWidget == null) {
            ImageDirWidget = new GetDirWidget();
            ImageDirWidget.setBounds(11, 13, 485, 69);
            ImageDirWidget.setToolTipText(l.getString("IM.TT3"));
			ImageDirWidget.setBorder(BorderFactory.createTitledBorder(null, 
					l.getString("IM.B1"), 
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
					javax.swing.border.TitledBorder.DEFAULT_POSITION, 
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					java.awt.Color.black));
        }
        return ImageDirWidget;
    }
    /**
     * This method initializes PrintDirWidget
     * 
     * @return GetDirWidget
     */
    private GetDirWidget getPrintDirWidget() {
        if (PrintDirWidget == null) {
            PrintDirWidget = new GetDirWidget();
            PrintDirWidget.setBounds(11, 89, 485, 69);
            PrintDirWidget.setToolTipText(l.getString("IM.TT4"));
			PrintDirWidget.setBorder(BorderFactory.createTitledBorder(null, 
					l.getString("IM.B2"), 
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
					javax.swing.border.TitledBorder.DEFAULT_POSITION, 
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					java.awt.Color.black));
        }
        return PrintDirWidget;
    }
    
    public String getImageDir() {
        return sImageDir;
    }
    public void setImageDir(String dir) {
        sImageDir = dir;
        // Also pushes the path into the picker so the dialog opens showing it; setting the field
        // alone would not reach the screen.
        ImageDirWidget.setDirectoryPath(sImageDir);
    }
    public String getPrintDir() {
        return sPrintDir;
    }
    public void setPrintDir(String dir) {
        sPrintDir = dir;
        PrintDirWidget.setDirectoryPath(sPrintDir);
    }
    /**
     * Starts false and is set true only by OK; closing by the window frame leaves whatever the
     * last button set.
     */
    public boolean isOK() {
    	return bOK;
    }
}
