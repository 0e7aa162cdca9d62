/*
 * Collects a source directory, a file system, a media size, six property texts and, in file mode,
 * an image path, and in file mode writes an ISO image from them. Every widget comes from a lazy
 * getter; the constructor stores the mode and builds the tree through getMainPanel before
 * initialize fills both combo boxes. Picking a source or file system runs an ISOBuilder estimate
 * that sets iBlocksUsed and the statistics labels, and checkReady turns the source, destination
 * and file-system flags into Build's enabled state. Build checks the count against the chosen
 * media, then writes the image on a Build thread while a modal progress dialog waits.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Works in one of two modes fixed at construction: MODE_FILE adds the image-path panel and writes
 * the image inside the Build handler, while MODE_VIRTUAL leaves that panel out and only estimates
 * and records the choices, which stay readable through the public getters.
 */
public class ISODialog extends JDialog {

	static final long serialVersionUID = 0;

	private JPanel MainPanel = null;
	private JPanel SourcePanel = null;
	private JPanel ImagePanel = null;
	private JPanel FileSysPanel = null;
	private JButton BuildButton = null;
	private JButton CancelButton = null;
	private JButton BuildAllButton = null;
	private JLabel DirLabel = null;
	private JLabel FileLabel = null;
	private JLabel SizeLabel = null;
	private JLabel TimeLabel = null;
	private JLabel DirText = null;
	private JLabel FileText = null;
	private JLabel SizeText = null;
	private JLabel TimeText = null;
	private JComboBox FSCombo = null;
	private JButton SourceButton = null;
	private JButton ImageButton = null;
	JTextField SourceText = null;
	JTextField ImageText = null;
	private JPanel StatisticsPanel = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel ImageTab = null;
	private JPanel PropertiesTab = null;
	private JLabel PublisherLabel = null;
	private JLabel PreparedByLabel = null;
	private JLabel CopyrightLabel = null;
	private JLabel AbstractLabel = null;
	private JLabel BiblioLabel = null;
	private JLabel VolumeLabel = null;
	private JTextField PublisherTextBox = null;
	private JTextField PreparedTextBox = null;
	private JTextField CopyrightTextBox = null;
	private JTextField AbstractTextBox = null;
	private JTextField BiblioTextBox = null;
	private JTextField VolumeTextBox = null;
	private JComboBox MediaTypeCombo = null;

	/**
	 * These exact strings are both the media combo items and the values that BuildAll's equals
	 * checks and the removeItem calls in setAllowBD and setAllowBDDL match against, so all three
	 * places stay in step only through these fields.
	 */
	private String MediaTypeCD = "CD (700MB)";
	private String MediaTypeDVDSL = "DVD (4.7GB)";
	private String MediaTypeDVDDL = "DVD DL (8.5GB)";
	private String MediaTypeBDSL = "BD (25GB)";
	private String MediaTypeBDDL = "BD DL (50GB)";

	/**
	 * Set once in the constructor; the panel builders and initialize branch on it, and nothing is
	 * rebuilt if it changed later.
	 */
	private int iMode;
	private boolean bJoliet;
	/**
	 * Readiness flags combined by checkReady; bDestSet matters only in MODE_FILE.
	 */
	boolean bSourceSet = false;
	boolean bDestSet = false;
	private boolean bFSSet = false;

	/**
	 * Public but not final, so the comparisons against iMode rely on these two keeping their
	 * distinct initial values.
	 */
	public static int MODE_FILE = 0;
	public static int MODE_VIRTUAL = 1;

	boolean bAllowDVD = true;
	boolean bIsDVD = false;
	boolean bAllowBD = true;
	boolean bIsBD = false;
	boolean bIsBDDL = false;
	boolean bIsHDSL = false;
	boolean bIsHDDL = false;

	boolean bAllowBDDL = false;
	boolean bAllowHDSL = false;
	boolean bAllowHDDL = false;

	Vector vFSList = new Vector();

									//359,999 blocks is a 700MB CD.
									//2,359,296 blocks is a 4.7GB DVD.

	private int iBlocksUsed = 0;

	Language l;

	private JButton BuildDVDButton = null;
	private JButton BuildBDButton = null;

	/**
	 * Creates the dialog in the given mode
	 */

	public ISODialog(int Mode) {
		super();

		l = new Language();

		// Must be stored before initialize, because the panel bounds, the presence of the image
		// panel and the media list all depend on it.
		iMode = Mode;

		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// This call must come first: it builds every component, including FSCombo and
		// MediaTypeCombo, which are filled below, and BuildAllButton, which checkReady
		// dereferences whenever the file-system handler runs.
		this.setContentPane(getMainPanel());

		// Fixed 612 by 405 and not resizable, matching the absolute bounds every child uses.
		this.setSize(612, 405);
		this.setTitle(l.getString("IB.Title"));
		this.setResizable(false);

		// The first entry is the IB.Select prompt, so bFSSet stays false until ISO-9660 or Joliet
		// is picked.
		FSCombo.addItem(l.getString("IB.Select"));
		FSCombo.addItem("ISO-9660");
		FSCombo.addItem("Joliet");

		// In file mode all media sizes are offered; in virtual mode the Blu-ray entries depend on
		// the allow flags, which at this point still hold their field defaults because initialize
		// runs inside the constructor; setAllowBD and setAllowBDDL update them later.
		if (iMode == MODE_FILE) {
			MediaTypeCombo.addItem(MediaTypeCD);
			MediaTypeCombo.addItem(MediaTypeDVDSL);
			MediaTypeCombo.addItem(MediaTypeDVDDL);
			MediaTypeCombo.addItem(MediaTypeBDSL);
			MediaTypeCombo.addItem(MediaTypeBDDL);
		}
		else {
			MediaTypeCombo.addItem(MediaTypeCD);
			MediaTypeCombo.addItem(MediaTypeDVDSL);
			MediaTypeCombo.addItem(MediaTypeDVDDL);

			if (bAllowBD) MediaTypeCombo.addItem(MediaTypeBDSL);
			if (bAllowBDDL) MediaTypeCombo.addItem(MediaTypeBDDL);
		}
	}

	/**
	 * This method initializes MainPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel() {
		if (MainPanel == null) {
			MainPanel = new JPanel();
			// A null layout means each child places itself with setBounds; the getters called here
			// reach the tabbed pane and, through it, every nested panel, so the whole tree exists
			// after this call.
			MainPanel.setLayout(null);

			MainPanel.add(getCancelButton(), null);
			MainPanel.add(getJTabbedPane(), null);
			MainPanel.add(getBuildAllButton(), null);
		}
		return MainPanel;
	}

	/**
	 * This method initializes SourcePanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getSourcePanel() {
		if (SourcePanel == null) {
			SourcePanel = new JPanel();
			SourcePanel.setLayout(null);
			SourcePanel.add(getSourceButton(), null);
			SourcePanel.add(getSourceText(), null);
			
			// Coordinates are relative to ImageTab, the panel this one is added to.
			SourcePanel.setBounds(9, 10, 558, 58);
			SourcePanel.setBorder(BorderFactory.createTitledBorder(null, l.getString("IB.Src"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		}
		return SourcePanel;
	}

	/**
	 * This method initializes ImagePanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getImagePanel() {
		if (ImagePanel == null) {
			ImagePanel = new JPanel();
			ImagePanel.setLayout(null);
			ImagePanel.add(getImageButton(), null);
			ImagePanel.add(getImageText(), null);
			
			ImagePanel.setBounds(9, 73, 558, 70);
			
			ImagePanel.setBorder(BorderFactory.createTitledBorder(null, l.getString("IB.Img"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		}
		return ImagePanel;
	}

	/**
	 * This method initializes FileSysPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getFileSysPanel() {
		if (FileSysPanel == null) {
			FileSysPanel = new JPanel();
			FileSysPanel.setLayout(null);
			FileSysPanel.add(getFSCombo(), null);
			FileSysPanel.add(getMediaTypeCombo(), null);
			// In file mode the image panel spans y 73 to 143 (73 + 70), so 148 sits 5 pixels below
			// it; virtual mode has no image panel and moves up to 90.
			if (iMode == MODE_FILE) FileSysPanel.setBounds(407, 148, 160, 116);
			else FileSysPanel.setBounds(407, 90, 160, 116);
			FileSysPanel.setBorder(BorderFactory.createTitledBorder(null, l.getString("IB.fs"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black)
					);
		}
		return FileSysPanel;
	}

	/**
	 * This method initializes BuildButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBuildButton() {
		if (BuildButton == null) {
			BuildButton = new JButton();
			BuildButton.setBounds(20, 277, 112, 32);
			BuildButton.setText(l.getString("IB.BuildCD"));
			BuildButton.setEnabled(false);
			BuildButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//Check the size of the Image and Warn the User.

					if (iBlocksUsed > 359999) {
						Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
						int iResult = JOptionPane.showOptionDialog(null,
								l.getString("IB.MD1"), 
								l.getString("IB.MD2"),
								JOptionPane.DEFAULT_OPTION,
		                		JOptionPane.WARNING_MESSAGE,
		                		null,
		                		options,
		                		options[1]);
						// Cancel is options[1], so a result of 1 returns before the cursor or any
						// flag changes.
						if (iResult == 1) return;
					}

					// This whole sequence matches the Build handler's, differing in the size limit,
					// the warning text, and in not reporting an unusable source or image file.
					bJoliet = false;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					
					String s = (String)FSCombo.getSelectedItem();

					if (s.equals("ISO-9660")) {
						bJoliet = false;
					}
					else {
						bJoliet = true;
					}
					
					ISOBuilder ib = new ISOBuilder();

					ib.setPublisherText(getPublisherText());
					ib.setPreparerText(getPreparedText());
					ib.setCopyrightText(getCopyrightText());
					ib.setAbstractText(getAbstractText());
					ib.setBiblioText(getBiblioText());
					ib.setVolumeText(getVolumeText());
					
					if (ib.Estimate(SourceText.getText(), bJoliet) > 0) {
						if (ib.getTruncated()) {
							Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
							int iResult = JOptionPane.showOptionDialog(null,
									l.getString("IB.MD5"), 
									l.getString("IB.MD2"),
									JOptionPane.DEFAULT_OPTION,
			                		JOptionPane.WARNING_MESSAGE,
			                		null,
			                		options,
			                		options[1]);
							if (iResult == 1) {
								setCursor(oldCursor);
								return;
							}
						}

						if (iMode == MODE_FILE) {
							try {
								String ImageFileName = ImageText.getText();
								
								if (ImageFileName.lastIndexOf(".iso") < 1) {
									ImageFileName += ".iso";
								}
								
								FileOutputStream fs = new FileOutputStream(ImageFileName);
								DataOutputStream dout = new
										DataOutputStream(fs);

								Build b = new Build(ISODialog.this,
													ib,
													SourceText.getText(),
													ImageFileName,
													bJoliet,
													dout
									);

								b.start();

								ISOProgress ip = new ISOProgress(ib);

								ip.setModal(true);
								ip.setTitle(l.getString("IB.Building"));

								ip.show();

								dout.close();

								if (!ip.getSuccess()) {
									File f = new File(ImageFileName);
									f.delete();
								}
							}
							catch (Exception f) {
								System.out.println(f);
							}
						}
					}
					
					setCursor(oldCursor);
	
					dispose();
				}
			}
			);
		}
		return BuildButton;
	}

	/**
	 * This method initializes CancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (CancelButton == null) {
			CancelButton = new JButton();
			CancelButton.setBounds(370, 327, 100, 28);
			CancelButton.setText(l.getString("IB.Cancel"));
			CancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes without touching any flag, so getIsDVD, getIsBD and getIsBDDL keep
					// whatever a previous Build click set.
					dispose();
				}
			}
			);
		}
		return CancelButton;
	}

	/**
	 * This method initializes DirLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getDirLabel() {
		if (DirLabel == null) {
			DirLabel = new JLabel();
			DirLabel.setBounds(11, 35, 80, 16);
			DirLabel.setText(l.getString("IB.Dir"));
		}
		return DirLabel;
	}

	/**
	 * This method initializes FileLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getFileLabel() {
		if (FileLabel == null) {
			FileLabel = new JLabel();
			FileLabel.setBounds(11, 68, 79, 16);
			FileLabel.setText(l.getString("IB.Files"));
		}
		return FileLabel;
	}

	/**
	 * This method initializes SizeLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getSizeLabel() {
		if (SizeLabel == null) {
			SizeLabel = new JLabel();
			SizeLabel.setBounds(190, 68, 45, 16);
			SizeLabel.setText(l.getString("IB.Size"));
		}
		return SizeLabel;
	}

	/**
	 * This method initializes TimeLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getTimeLabel() {
		if (TimeLabel == null) {
			TimeLabel = new JLabel();
			TimeLabel.setBounds(190, 35, 96, 16);
			TimeLabel.setText(l.getString("IB.Time"));
		}
		return TimeLabel;
	}

	/**
	 * This method initializes DirText
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getDirText() {
		if (DirText == null) {
			DirText = new JLabel();
			DirText.setBounds(94, 35, 96, 16);
			// The four value labels start with the IB.Unk text and change only when the source or
			// file-system handler runs an estimate.
			DirText.setText(l.getString("IB.Unk"));
		}
		return DirText;
	}

	/**
	 * This method initializes FileText
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getFileText() {
		if (FileText == null) {
			FileText = new JLabel();
			FileText.setBounds(94, 68, 96, 16);
			FileText.setText(l.getString("IB.Unk"));
		}
		return FileText;
	}

	/**
	 * This method initializes SizeText
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getSizeText() {
		if (SizeText == null) {
			SizeText = new JLabel();
			SizeText.setBounds(268, 68, 103, 16);
			SizeText.setText(l.getString("IB.Unk"));
		}
		return SizeText;
	}

	/**
	 * This method initializes TimeText
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getTimeText() {
		if (TimeText == null) {
			TimeText = new JLabel();
			TimeText.setBounds(268, 35, 105, 16);
			TimeText.setText(l.getString("IB.Unk"));
		}
		return TimeText;
	}

	/**
	 * This method initializes FSCombo
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getFSCombo() {
		if (FSCombo == null) {
			FSCombo = new JComboBox();
			FSCombo.setBounds(15, 25, 130, 25);
			FSCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String s = (String)FSCombo.getSelectedItem();
					
					// Only the two literal names count as a choice; the IB.Select prompt clears
					// the flag.
					if (s.equals("ISO-9660") || s.equals("Joliet")) bFSSet = true;
					else bFSSet = false;
					
					// The estimate depends on the Joliet flag, so a source that is already set is
					// measured again and the statistics refreshed; with no source, only the
					// readiness check runs.
					if (bSourceSet) {
						bJoliet = false;

						Cursor oldCursor = getCursor();
						setCursor(new Cursor(Cursor.WAIT_CURSOR));

						if (s.equals("ISO-9660")) {
							bJoliet = false;
						}
						else {
							bJoliet = true;
						}
						
						ISOBuilder ib = new ISOBuilder();
						if (ib.Estimate(SourceText.getText(), bJoliet) > 0)  {
						}

						// iBlocksUsed is what the Build handlers compare with their media limit,
						// so it has to follow every change of file system.
						iBlocksUsed = ib.getBlockCount();
						DirText.setText(ib.getDirCountText());
						FileText.setText(ib.getFileCountText());
						SizeText.setText(ib.getMBString());
						TimeText.setText(ib.getTimeString());
						
						bSourceSet = true;
						checkReady();
						
						setCursor(oldCursor);
					}
					
					checkReady();
				}
			}
			);
		}
		return FSCombo;
	}

	private JComboBox getMediaTypeCombo() {
		if (MediaTypeCombo == null) {
			// Created empty; initialize fills it, and in virtual mode setAllowBD and setAllowBDDL
			// adjust it. It has no listener: its value is read only when Build is clicked.
			MediaTypeCombo = new JComboBox();
			MediaTypeCombo.setBounds(15, 67, 130, 25);
		}
		return MediaTypeCombo;
	}

	/**
	 * Recomputes the Build button's enabled state from the flags on each call, so calling it
	 * repeatedly is harmless. MODE_FILE needs source, destination and file system; MODE_VIRTUAL
	 * needs only source and file system.
	 */
	void checkReady() {
		//Check to see if all the items are set to allow the build button to become enabled
		
		if (iMode == MODE_FILE) {
			if (bSourceSet && bDestSet && bFSSet) {
				BuildAllButton.setEnabled(true);
			}
			else {
				BuildAllButton.setEnabled(false);
			}
		}
		else {
			if (bSourceSet && bFSSet) {
				BuildAllButton.setEnabled(true);
			}
			else {
				BuildAllButton.setEnabled(false);
			}
		}
	}

	/**
	 * This method initializes SourceButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSourceButton() {
		if (SourceButton == null) {
			SourceButton = new JButton();
			SourceButton.setBounds(426, 18, 114, 26);
			SourceButton.setText(l.getString("IB.Browse"));
			
			SourceButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					bJoliet = false;
					
					// A cancelled chooser returns false, leaving the source flag, iBlocksUsed and
					// the statistics as they were.
					if (ChooseDirectory()) {
						String s = (String)FSCombo.getSelectedItem();
						
						if (s.equals(l.getString("IB.JOL"))) {
							bJoliet = true;
						}
						else {
							bJoliet = false;
						}
						
						ISOBuilder ib = new ISOBuilder();

						if (ib.Estimate(SourceText.getText(), bJoliet) > 0) { 	
						}

						// Same refresh as in the file-system handler: a new directory changes the
						// counts that the media check relies on.
						iBlocksUsed = ib.getBlockCount();
						DirText.setText(ib.getDirCountText());
						FileText.setText(ib.getFileCountText());
						SizeText.setText(ib.getMBString());
						TimeText.setText(ib.getTimeString());
						
						bSourceSet = true;
						checkReady();

					}

					setCursor(oldCursor);
					
				}
			}
			);
		}
		return SourceButton;
	}

	/**
	 * This method initializes ImageButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getImageButton() {
		if (ImageButton == null) {
			ImageButton = new JButton();
			ImageButton.setBounds(426, 24, 114, 26);
			ImageButton.setText(l.getString("IB.Browse"));
			
			ImageButton.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Set as when a name is typed, so a cancelled save dialog that leaves
						// ImageText empty does not enable Build.
						ChooseFile();
						bDestSet = ImageText.getText().length() > 1;
						checkReady();
					}
				}
			);
		}
		return ImageButton;
	}

	/**
	 * This method initializes SourceText
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getSourceText() {
		if (SourceText == null) {
			SourceText = new JTextField();
			SourceText.setBounds(13, 18, 403, 27);
			
			SourceText.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Typing or pressing Enter only sets the flag from the text length (two or
						// more characters count as set); no estimate runs, so iBlocksUsed and the
						// statistics keep their last values, 0 and the IB.Unk text if no directory
						// was ever browsed.
						if (SourceText.getText().length() > 1) {
							bSourceSet = true;
						}
						else {
							bSourceSet = false;
						}

						checkReady();
					}
				}
			);

			SourceText.addKeyListener(
				new java.awt.event.KeyAdapter() {
					public void keyTyped(java.awt.event.KeyEvent e) {
						if (SourceText.getText().length() > 1) {
							bSourceSet = true;
						}
						else {
							bSourceSet = false;
						}

						checkReady();
					}
				}
			);
			
		}
		return SourceText;
	}

	/**
	 * This method initializes ImageText
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getImageText() {
		if (ImageText == null) {
			ImageText = new JTextField();
			ImageText.setBounds(13, 24, 403, 27);

			ImageText.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			}
			);

			ImageText.addKeyListener(
				new java.awt.event.KeyAdapter() {
					public void keyTyped(java.awt.event.KeyEvent e) {
						// Same two-character rule as the source field; ImageButton applies it too
						// after the save dialog closes.
						if (ImageText.getText().length() > 1) {
							bDestSet = true;
						}
						else {
							bDestSet = false;
						}

						checkReady();
					}
				}
			);
		}
		return ImageText;
	}

	/**
	 * Shows a single-selection, directories-only chooser and, on approval, writes the chosen path
	 * into SourceText; it returns true only then, so callers refresh statistics only for a real
	 * choice.
	 */
	private boolean ChooseDirectory() {
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		
		// Starts at the root when os.name is exactly Mac OS X, otherwise at the c: drive root.
		if (System.getProperty("os.name").equals("Mac OS X")) 		
			chooser.setCurrentDirectory(new File("/"));
		else
			chooser.setCurrentDirectory(new File("c:\\"));
		
		chooser.setApproveButtonText(l.getString("IB.Select"));

		int option = chooser.showOpenDialog(this);
		if (option == JFileChooser.APPROVE_OPTION) {
			SourceText.setText(chooser.getSelectedFile().toString());
			return true;
		}
		return false;
	}

	/**
	 * Shows an AWT save dialog opened at the IMAGE_DIR setting and, unless it is cancelled, puts
	 * directory plus file name into ImageText with .iso appended when needed.
	 */
	private void ChooseFile() {
		Point p = new Point(0, 0);
		p = getLocation();

		// The hidden owner frame is placed 25 pixels to the right of this dialog's location before
		// the save dialog is shown with that frame as owner.
		p.x += 25;
		
		Frame fr = new Frame();
		FileDialog f = new FileDialog(fr, l.getString("IB.SaveAs"));
		
		Globals sGlobalSettings = new Globals();
		Settings s = new Settings(sGlobalSettings.getSettingsFile());
		
		String sDir = s.getProperty("IMAGE_DIR", "");

		f.setDirectory(sDir);
		
		f.setMode(FileDialog.SAVE);

		fr.setLocation(p);
		
		f.show();

		// getFile returns null when the save dialog is cancelled, which leaves ImageText
		// unchanged.
		if (f.getFile() != null) {
			ImageText.setText(f.getDirectory() + f.getFile());

			String sName = ImageText.getText();

			// A result below 1 means there is no .iso at index 1 or later: backup becomes
			// backup.iso, a.iso stays, and x.iso.old also stays because its match at index 1
			// counts.
			if (sName.lastIndexOf(".iso") < 1) {
				sName += ".iso";
				ImageText.setText(sName);
			}
		}
	}

	/**
	 * This method initializes StatisticsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getStatisticsPanel() {
		if (StatisticsPanel == null) {
			StatisticsPanel = new JPanel();
			StatisticsPanel.setLayout(null);
			StatisticsPanel.add(getDirLabel(), null);
			StatisticsPanel.add(getFileLabel(), null);
			StatisticsPanel.add(getDirText(), null);
			StatisticsPanel.add(getFileText(), null);
			StatisticsPanel.add(getSizeLabel(), null);
			StatisticsPanel.add(getTimeLabel(), null);
			StatisticsPanel.add(getSizeText(), null);
			StatisticsPanel.add(getTimeText(), null);

			// Same 148 or 90 switch as the file-system panel, so the two sit side by side at one
			// height in either mode.
			if (iMode == MODE_FILE) StatisticsPanel.setBounds(9, 148, 389, 116);
			else StatisticsPanel.setBounds(9, 90, 389, 116);
			
			StatisticsPanel.setBorder(BorderFactory
					.createTitledBorder(null, l.getString("IB.IStat"),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, null, null));
		}
		return StatisticsPanel;
	}

	/**
	 * This method initializes jTabbedPane
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// The image tab is added first, so it is the one shown when the dialog opens.
			jTabbedPane.addTab(l.getString("IB.ImgTab"), null, getImageTabPanel(), null);
			jTabbedPane.addTab(l.getString("IB.PropTab"), null, getPropertiesTabPanel(), null);
			jTabbedPane.setBounds(12, 12, 586, 307);
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes ImageTab
	 *
	 * @return javax.swing.JPanel
	 */

	private JPanel getImageTabPanel() {
		if (ImageTab == null) {
			ImageTab = new JPanel();
			ImageTab.setLayout(null);
			ImageTab.add(getSourcePanel(), null);

			// The image panel, and with it ImageText and ImageButton, is built only in MODE_FILE.
			if (iMode == MODE_FILE) {
				ImageTab.add(getImagePanel(), null);
			}
			
			ImageTab.add(getStatisticsPanel(), null);
			ImageTab.add(getFileSysPanel(), null);
		}
		return ImageTab;
	}

	/**
	 * This method initializes PropertiesTab
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPropertiesTabPanel() {
		if (PropertiesTab == null) {
			PropertiesTab = new JPanel();
			PropertiesTab.setLayout(null);
			// Six label and field pairs in rows about 32 pixels apart; the fields are created here
			// during construction, so the getters and setters below find them non-null afterwards.
			this.PublisherLabel = new JLabel();
			this.PublisherLabel.setBounds(12, 6, 132, 32);
			this.PublisherLabel.setText(l.getString("FD.pn"));
			PropertiesTab.add(this.PublisherLabel);
			this.PreparedByLabel = new JLabel();
			this.PreparedByLabel.setBounds(12, 38, 132, 32);
			this.PreparedByLabel.setText(l.getString("FD.pb"));
			PropertiesTab.add(this.PreparedByLabel);
			this.CopyrightLabel = new JLabel();
			this.CopyrightLabel.setBounds(12, 70, 132, 32);
			this.CopyrightLabel.setText(l.getString("FD.c"));
			PropertiesTab.add(this.CopyrightLabel);
			this.AbstractLabel = new JLabel();
			this.AbstractLabel.setBounds(12, 103, 132, 32);
			this.AbstractLabel.setText(l.getString("FD.a"));
			PropertiesTab.add(this.AbstractLabel);
			this.BiblioLabel = new JLabel();
			this.BiblioLabel.setBounds(12, 135, 132, 32);
			this.BiblioLabel.setText(l.getString("FD.b"));
			PropertiesTab.add(this.BiblioLabel);
			this.VolumeLabel = new JLabel();
			this.VolumeLabel.setBounds(12, 168, 232, 32);
			this.VolumeLabel.setText(l.getString("FD.v"));
			PropertiesTab.add(this.VolumeLabel);
			this.PublisherTextBox = new JTextField();
			this.PublisherTextBox.setBounds(194, 10, 320, 25);
			PropertiesTab.add(this.PublisherTextBox);
			this.PreparedTextBox = new JTextField();
			this.PreparedTextBox.setBounds(194, 45, 320, 25);
			PropertiesTab.add(this.PreparedTextBox);
			this.CopyrightTextBox = new JTextField();
			this.CopyrightTextBox.setBounds(194, 76, 320, 25);
			PropertiesTab.add(this.CopyrightTextBox);
			this.AbstractTextBox = new JTextField();
			this.AbstractTextBox.setBounds(194, 108, 320, 25);
			PropertiesTab.add(this.AbstractTextBox);
			this.BiblioTextBox = new JTextField();
			this.BiblioTextBox.setBounds(194, 139, 320, 25);
			PropertiesTab.add(this.BiblioTextBox);
			this.VolumeTextBox = new JTextField();
			this.VolumeTextBox.setBounds(194, 171, 320, 25);
			PropertiesTab.add(this.VolumeTextBox);
		}
		return PropertiesTab;
	}

	/**
	 * Each getter returns the current field text; the Build handlers read them at click time and
	 * copy them into the new ISOBuilder before calling Estimate.
	 */
	public String getAbstractText() {
		return this.AbstractTextBox.getText();
	}

	public String getBiblioText() {
		return this.BiblioTextBox.getText();
	}

	public String getCopyrightText() {
		return this.CopyrightTextBox.getText();
	}

	public String getPreparedText() {
		return this.PreparedTextBox.getText();
	}

	public String getPublisherText() {
		return this.PublisherTextBox.getText();
	}

	public String getVolumeText() {
		return this.VolumeTextBox.getText();
	}
	/**
	 * Each setter replaces the text of its properties field; the next Build click picks the new
	 * value up.
	 */
	public void setAbstractText(String string) {
		this.AbstractTextBox.setText(string);
	}

	public void setBiblioText(String string) {
		this.BiblioTextBox.setText(string);
	}

	public void setCopyrightText(String string) {
		this.CopyrightTextBox.setText(string);
	}

	public void setPreparedText(String string) {
		this.PreparedTextBox.setText(string);
	}

	public void setPublisherText(String string) {
		this.PublisherTextBox.setText(string);
	}

	public void setVolumeText(String string) {
		this.VolumeTextBox.setText(string);
	}

	/**
	 * Returns the raw field text, whether typed or filled by the directory chooser.
	 */
	public String getSourceTextInfo() {
		return SourceText.getText();
	}

	/**
	 * Returns the field text as it stands; the .iso suffix that the Build handlers add to a typed
	 * name is kept in a local and not written back here.
	 */
	public String getImagePathName() {
		return ImageText.getText();
	}

	/**
	 * Can return the IB.Select prompt when no file system has been chosen.
	 */
	public String getFileSystem() {
		return (String)FSCombo.getSelectedItem();
	}

	/**
	 * False until a handler runs; a Build click sets it to false only for ISO-9660 and to true for
	 * any other selection.
	 */
	public boolean getJoliet() {
		return bJoliet;
	}

	public void setAllowDVD(boolean b) {
		bAllowDVD = b;
	}

	public void setAllowBD(boolean b) {
		bAllowBD = b;
		// The virtual-mode combo was filled in the constructor, so the entry follows the flag here.
		if (iMode == MODE_VIRTUAL) {
			// Removing first keeps repeated calls from adding duplicates; index 3 places the entry
			// after CD, DVD and DVD DL and ahead of BD DL if that is present. In MODE_FILE only
			// the flag changes, since that combo already lists all five.
			MediaTypeCombo.removeItem(MediaTypeBDSL);
			if (b) MediaTypeCombo.insertItemAt(MediaTypeBDSL, 3);
		}
	}

	public void setAllowBDDL(boolean b) {
		bAllowBDDL = b;
		if (iMode == MODE_VIRTUAL) {
			// Appended at the end, so BD DL always follows BD when both are present.
			MediaTypeCombo.removeItem(MediaTypeBDDL);
			if (b) MediaTypeCombo.addItem(MediaTypeBDDL);
		}
	}

	public void setAllowHDSL(boolean b) {
		bAllowHDSL = b;
	}

	public void setAllowHDDL(boolean b) {
		bAllowHDDL = b;
	}

	/**
	 * Set at the start of a Build click from the selected media, before the size warning, so a
	 * click later cancelled at that warning has still changed it.
	 */
	public boolean getIsDVD() {
		return bIsDVD;
	}

	public boolean getIsBD() {
		return bIsBD;
	}

	/**
	 * Reset to false on every Build click and set only when BD DL is selected.
	 */
	public boolean getIsBDDL() {
		return bIsBDDL;
	}

	public boolean getIsHDSL() {
		return bIsHDSL;
	}

	public boolean getIsHDDL() {
		return bIsHDDL;
	}

	/**
	 * Runs ISOBuilder.Build on its own thread with the values captured at construction, which
	 * leaves the event thread free to show the modal progress dialog. The handler that starts this
	 * thread opens the output stream and closes it afterwards.
	 */
	static class Build extends Thread {
		ISOBuilder i;
		String rootFile;
		String targetFile;
		boolean Mode;
		DataOutputStream dos;
		final ISODialog dialog;
		
		Build(ISODialog dialog, ISOBuilder bp, String root, String TargetFile, boolean bMode, DataOutputStream fs) {
			this.dialog = dialog;
			i = bp;
			rootFile = root;
			targetFile = TargetFile;
			Mode = bMode;
			dos = fs;
		}

		public void run() {
			i.Build(rootFile, targetFile, Mode, dos);
		}
	}
	
	/**
	 * This method initializes BuildDVDButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBuildDVDButton() {
		if (BuildDVDButton == null) {
			BuildDVDButton = new JButton();
			BuildDVDButton.setBounds(140, 327, 120, 32);
			BuildDVDButton.setText(l.getString("IB.BuildDVD"));

			BuildDVDButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//Check the size of the Image and Warn the User.

					if (iBlocksUsed > 2359296) {
						Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
						int iResult = JOptionPane.showOptionDialog(null,
								l.getString("IB.MD_DVD"), 
								l.getString("IB.MD2"),
								JOptionPane.DEFAULT_OPTION,
		                		JOptionPane.WARNING_MESSAGE,
		                		null,
		                		options,
		                		options[1]);
						if (iResult == 1) return;
					}

					bJoliet = false;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					
					String s = (String)FSCombo.getSelectedItem();

					if (s.equals("ISO-9660")) {
						bJoliet = false;
					}
					else {
						bJoliet = true;
					}
					
					ISOBuilder ib = new ISOBuilder();

					ib.setPublisherText(getPublisherText());
					ib.setPreparerText(getPreparedText());
					ib.setCopyrightText(getCopyrightText());
					ib.setAbstractText(getAbstractText());
					ib.setBiblioText(getBiblioText());
					ib.setVolumeText(getVolumeText());
					
					if (ib.Estimate(SourceText.getText(), bJoliet) > 0) {
						if (ib.getTruncated()) {
							Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
							int iResult = JOptionPane.showOptionDialog(null,
									l.getString("IB.MD5"), 
									l.getString("IB.MD2"),
									JOptionPane.DEFAULT_OPTION,
			                		JOptionPane.WARNING_MESSAGE,
			                		null,
			                		options,
			                		options[1]);
							if (iResult == 1) {
								setCursor(oldCursor);
								return;
							}
						}

						if (iMode == MODE_FILE) {
							try {
								String ImageFileName = ImageText.getText();
								
								if (ImageFileName.lastIndexOf(".iso") < 1) {
									ImageFileName += ".iso";
								}
								
								FileOutputStream fs = new FileOutputStream(ImageFileName);
								DataOutputStream dout = new
										DataOutputStream(fs);

								Build b = new Build(ISODialog.this,
													ib,
													SourceText.getText(),
													ImageFileName,
													bJoliet,
													dout
									);

								b.start();

								ISOProgress ip = new ISOProgress(ib);

								ip.setModal(true);
								ip.setTitle(l.getString("IB.Building"));

								ip.show();

								dout.close();

								if (!ip.getSuccess()) {
									File f = new File(ImageFileName);
									f.delete();
								}
							}

							catch (Exception f) {
								System.out.println(f);
							}
						}
					}

					// Set after the build attempt on every path that reaches here; a cancel at
					// either warning returns before this line.
					bIsDVD = true;
					setCursor(oldCursor);
					
					dispose();
				}
			}
			);
		}
		return BuildDVDButton;
	}

	/**
	 * This method initializes BuildBDButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBuildBDButton() {
		if (BuildBDButton == null) {
			BuildBDButton = new JButton();
			BuildBDButton.setBounds(270, 327, 120, 32);
			BuildBDButton.setText(l.getString("IB.BuildBD"));

			BuildBDButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//Check the size of the Image and Warn the User.

					if (iBlocksUsed > 11826176) {
						Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
						int iResult = JOptionPane.showOptionDialog(null,
								l.getString("IB.MD_BD"), 
								l.getString("IB.MD2"),
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								options,
								options[1]);
						if (iResult == 1) return;
					}

					bJoliet = false;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					
					String s = (String)FSCombo.getSelectedItem();

					if (s.equals("ISO-9660")) {
						bJoliet = false;
					}
					else {
						bJoliet = true;
					}
					
					ISOBuilder ib = new ISOBuilder();

					ib.setPublisherText(getPublisherText());
					ib.setPreparerText(getPreparedText());
					ib.setCopyrightText(getCopyrightText());
					ib.setAbstractText(getAbstractText());
					ib.setBiblioText(getBiblioText());
					ib.setVolumeText(getVolumeText());
					
					if (ib.Estimate(SourceText.getText(), bJoliet) > 0) {
						if (ib.getTruncated()) {
							Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
							int iResult = JOptionPane.showOptionDialog(null,
									l.getString("IB.MD5"), 
									l.getString("IB.MD2"),
									JOptionPane.DEFAULT_OPTION,
			                		JOptionPane.WARNING_MESSAGE,
			                		null,
			                		options,
			                		options[1]);
							if (iResult == 1) {
								setCursor(oldCursor);
								return;
							}
						}

						if (iMode == MODE_FILE) {
							try {
								String ImageFileName = ImageText.getText();
								
								if (ImageFileName.lastIndexOf(".iso") < 1) {
									ImageFileName += ".iso";
								}
								
								FileOutputStream fs = new FileOutputStream(ImageFileName);
								DataOutputStream dout = new
										DataOutputStream(fs);
								
								Build b = new Build(ISODialog.this,
													ib,
													SourceText.getText(),
													ImageFileName,
													bJoliet,
													dout
									);

								b.start();

								ISOProgress ip = new ISOProgress(ib);

								ip.setModal(true);
								ip.setTitle(l.getString("IB.Building"));

								ip.show();

								dout.close();

								if (!ip.getSuccess()) {
									File f = new File(ImageFileName);
									f.delete();
								}
							}

							catch (Exception f) {
								System.out.println(f);
							}
						}
					}

					// Set under the same conditions as bIsDVD in the DVD handler.
					bIsBD = true;
					setCursor(oldCursor);
					
					dispose();
				}
			}
			);
		}
		return BuildBDButton;
	}

	private JButton getBuildAllButton() {
		if (BuildAllButton == null) {
			BuildAllButton = new JButton();
			BuildAllButton.setBounds(170, 327, 100, 28);
			BuildAllButton.setText("Build");

			BuildAllButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Stays 0 if the selected text matches no media string, in which case any
					// positive block count brings up the warning.
					int iMaxBlocks = 0;

					//Check the size of the Image and Warn the User.

					String MediaType = (String)MediaTypeCombo.getSelectedItem();
					// Only bIsBDDL is cleared up front; every branch below sets bIsDVD and bIsBD
					// explicitly.
					bIsBDDL = false;

					if (MediaType.equals(MediaTypeCD)) {
						iMaxBlocks = 359999;
						bIsDVD = false;
						bIsBD = false;
					}
					else if (MediaType.equals(MediaTypeDVDSL)) {
						iMaxBlocks = 2359296;
						bIsDVD = true;
						bIsBD = false;
					}
					else if (MediaType.equals(MediaTypeDVDDL)) {
						// Each dual-layer limit is exactly twice the single-layer one: 2 x 2359296
						// = 4718592, and 2 x 11826176 = 23652352.
						iMaxBlocks = 4718592;
						bIsDVD = true;
						bIsBD = false;
					}
					else if (MediaType.equals(MediaTypeBDSL)) {
						iMaxBlocks = 11826176;
						bIsBD = true;
						bIsDVD = false;
					}
					else if (MediaType.equals(MediaTypeBDDL)) {
						iMaxBlocks = 23652352;
						bIsBD = true;
						bIsDVD = false;
						bIsBDDL = true;
					}

					// A 400000-block estimate with CD selected exceeds 359999 and asks the user;
					// with DVD selected it is under 2359296 and goes on without asking.
					if (iBlocksUsed > iMaxBlocks) {
						Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
						int iResult = JOptionPane.showOptionDialog(null,
								"Selected Files will not fit on the Select Media", 
								l.getString("IB.MD2"),
								JOptionPane.DEFAULT_OPTION,
		                		JOptionPane.WARNING_MESSAGE,
		                		null,
		                		options,
		                		options[1]
								);
						// Cancel is options[1]; closing the warning without choosing returns
						// JOptionPane.CLOSED_OPTION (-1), which is not 1, so the build goes on.
						if (iResult == 1) return;
					}

					bJoliet = false;

					// From here on, every return restores oldCursor first, so the wait cursor
					// never stays behind on an early exit.
					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					String s = (String)FSCombo.getSelectedItem();

					// The button is enabled only when bFSSet is true, so the else branch here
					// means Joliet was picked.
					if (s.equals("ISO-9660")) {
						bJoliet = false;
					}
					else {
						bJoliet = true;
					}

					// A fresh builder per click; the six texts are set before Estimate so they are
					// in place when the same instance builds the image.
					ISOBuilder ib = new ISOBuilder();

					ib.setPublisherText(getPublisherText());
					ib.setPreparerText(getPreparedText());
					ib.setCopyrightText(getCopyrightText());
					ib.setAbstractText(getAbstractText());
					ib.setBiblioText(getBiblioText());
					ib.setVolumeText(getVolumeText());

					// A non-positive estimate skips the build; it is reported and the dialog stays
					// open.
					if (ib.Estimate(SourceText.getText(), bJoliet) > 0) {
						// The builder reports through getTruncated; the user gets the same
						// Continue or Cancel choice, and Cancel returns with the cursor restored.
						if (ib.getTruncated()) {
							Object[] options = {l.getString("IB.Cont"), l.getString("IB.Cancel")}; 
							int iResult = JOptionPane.showOptionDialog(null,
									l.getString("IB.MD5"), 
									l.getString("IB.MD2"),
									JOptionPane.DEFAULT_OPTION,
			                		JOptionPane.WARNING_MESSAGE,
			                		null,
			                		options,
			                		options[1]
									);
							if (iResult == 1) {
								setCursor(oldCursor);
								return;
							}
						}

						// In MODE_VIRTUAL nothing is written here; the handler only records
						// bJoliet and the media flags, then closes.
						if (iMode == MODE_FILE) {
							try {
								String ImageFileName = ImageText.getText();

								// Same .iso rule as ChooseFile, applied to the name typed into the
								// image field.
								if (ImageFileName.lastIndexOf(".iso") < 1) {
									ImageFileName += ".iso";
								}

								// Opening the stream creates or truncates the file, and an
								// unusable path throws here, before any thread starts.
								FileOutputStream fs = new FileOutputStream(ImageFileName);
								DataOutputStream dout = new
										DataOutputStream(fs);

								Build b = new Build(ISODialog.this,
										ib,
										SourceText.getText(),
										ImageFileName,
										bJoliet,
										dout
										);

								// The thread is started before the progress dialog is shown, so
								// the build runs while the modal dialog blocks this handler.
								b.start();

								ISOProgress ip = new ISOProgress(ib);

								ip.setModal(true);
								ip.setTitle(l.getString("IB.Building"));

								// A modal show blocks this handler until the progress dialog is
								// closed, so the steps below run only afterwards.
								ip.show();

								// Closed here rather than in the thread, once the progress dialog
								// has been dismissed.
								dout.close();

								// When the progress dialog reports no success, the partly written
								// image file is deleted.
								if (!ip.getSuccess()) {
									File f = new File(ImageFileName);
									f.delete();
								}
							}

							catch (Exception f) {
								// The image file could not be made: say so and keep the dialog open.
								System.out.println(f);
								JOptionPane.showMessageDialog(ISODialog.this, f.getMessage(), l.getString("IB.Title"), JOptionPane.ERROR_MESSAGE);
								setCursor(oldCursor);
								return;
							}
						}
					}
					else {
						JOptionPane.showMessageDialog(ISODialog.this, l.getString("IB.MD6"), l.getString("IB.Title"), JOptionPane.ERROR_MESSAGE);
						setCursor(oldCursor);
						return;
					}

					setCursor(oldCursor);

					// Disposed on every path that reaches here; an unusable source or a failure to
					// make the image file returns above.
					dispose();
				}
			}
			);
		}
		return BuildAllButton;
	}

}
