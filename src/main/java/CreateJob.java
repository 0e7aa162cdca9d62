/*
 * Collects a copy, compare and print job for one device in a Swing dialog and hands it to callers
 * through getters once the dialog is disposed. The constructor probes the chosen device and
 * enables only the options its drives and printer support. Source handlers open file choosers or
 * sub-dialogs and store names, paths, handles, source codes and image types in shared fields. OK
 * runs checkJobReady, then getDialogInfo, checks the network mode and sets bOK for the caller to
 * read. Job files are saved and loaded as Settings keys; bLoadingJob stops programmatic combo
 * changes during a load from reopening source dialogs.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Callers construct it with the device Vector and a settings path, show it, and read the getters
 * after it closes. bOK becomes true only in the OK handler, just before dispose; Cancel and a
 * failed device probe dispose with it still false.
 */
public class CreateJob extends JDialog {

	static final long serialVersionUID = 0;
	private JPanel NewJobPanel = new JPanel();
	Border border1;
	TitledBorder titledBorder1;
	private Border border2;
	TitledBorder titledBorder2;
	private JPanel DevicePanel = new JPanel();
	private JComboBox DeviceCombo = new JComboBox();
	private JPanel JobPanel = new JPanel();
	private JTextField JobName = new JTextField();
	private JPanel QuantityPanel = new JPanel();
	private JPanel BurnPanel = new JPanel();
	private JTextField QuantityText = new JTextField();
	private JPanel ImagePanel = new JPanel();
	private JTextField ImageFileName = new JTextField();
	private JPanel PrintPanel = new JPanel();
	private JPanel JobTypePanel = new JPanel();
	/**
	 * These three boxes are package-private rather than private because ImageFileKeyListener and
	 * PrintFileKeyListener untick them through their owner reference.
	 */
	JCheckBox CopyCheckBox = new JCheckBox();
	JCheckBox CompareCheckBox = new JCheckBox();
	JCheckBox PrintCheckBox = new JCheckBox();
	private JCheckBox InstantCheckBox = new JCheckBox();
	private JButton OKButton = new JButton();
	private JButton CancelButton = new JButton();
	/**
	 * Print settings used for printers that report FLASH_JET or FLASH_JET_2. The defaults 1, 2 and
	 * 0 match what a job load gives for missing PRINT_QUALITY (FAST), PRINT_MEDIA (PREMIUM) and
	 * BRIGHTNESS (0).
	 */
	private int iQuality = 1;
	private int iMediaType = 2;
	private int iBrightness = 0;
	private JButton JobOpenButton = new JButton();
	private JButton JobSaveButton = new JButton();
	private JTextField PrintFileName = new JTextField();
	String[] sImageSources = { "", "", "", "", "", "" };
	/**
	 * Built in the constructor over vImageSources; its index order 0 to 4 is the case order in
	 * ImageSourceSelected_actionPerformed and the indexes JobOpenButton_actionPerformed selects.
	 */
	private JComboBox ImageSource;
	/**
	 * Four entries whose indexes 0 to 3 pick the cases in PrintSourceSelected_actionPerformed.
	 */
	private String[] sPrintSources = { "", "", "", "" };
	private JComboBox PrintSource;
	TitledBorder titledBorder3;
	TitledBorder BurnBorder;
	private JCheckBox BurnFlag = new JCheckBox();
	private GridBagLayout StartJobdialog = new GridBagLayout();
	/**
	 * Stays 255 until a source handler or a loaded job stores one of the IMAGE_TYPE_ values.
	 */
	private int iImageType = 255;
	private int iPrintType = 255;

	// Print Sources
	private final int PRINT_SOURCE_NONE = 0;
	/**
	 * Stored in iPrintSource. On save, PRINT_SOURCE_PRN writes PRINT_FILE, PRINT_SOURCE_TEMPLATE
	 * writes PRINT_TEMPLATE and PRINT_SOURCE_REMOTE writes REMOTE_PRINT.
	 */
	private final int PRINT_SOURCE_PRN = 1;
	private final int PRINT_SOURCE_TEMPLATE = 2;
	private final int PRINT_SOURCE_REMOTE = 3;

	// Image Types
	private final int IMAGE_TYPE_RQI = 0;
	/**
	 * Stored in iImageType. On save the raw types and RQI become IMAGE_TYPE strings, the three ISO
	 * builds and the audio build become BUILD_TYPE strings, and only the raw types also get a
	 * FIXATE key.
	 */
	private final int IMAGE_TYPE_CD_RAW = 1;
	private final int IMAGE_TYPE_DVD_RAW = 2;
	private final int IMAGE_TYPE_BUILD_CD_ISO = 3;
	public final int IMAGE_TYPE_VIRTUAL_AUDIO_CD = 4;
	private final int IMAGE_TYPE_BUILD_DVD_ISO = 5;
	private final int IMAGE_TYPE_BUILD_BD_ISO = 6;
	private final int IMAGE_TYPE_BD_RAW = 8;

	// Retrieved Image Sources
	public final int DISC_SOURCE_LOCAL = 1;
	public final int DISC_SOURCE_REMOTE = 2;
	public final int DISC_SOURCE_ISO9660 = 3;
	public final int DISC_SOURCE_AUDIO = 4;
	public final int DISC_SOURCE_FTP = 5;
	
	// R-Quest count:
	int iRQuestCount ;
	boolean bNetworkHasRQuest = false; // set if any device is an R-Quest

	// General flags/info
	private boolean bLoadingJob = false;
	private boolean bJoliet = false;
	String ISOPublisher;
	String ISOPrepared;
	String ISOCopyright;
	String ISOAbstract;
	String ISOBiblio;
	String ISOVolume;
	/**
	 * Track list for the audio source: replaced by the audio dialog's Vector on OK, refilled from
	 * TRACK_n keys on load, and written back as TRACK_n on save.
	 */
	Vector vAudioSource = new Vector();
	GridBagLayout StartJobPanel = new GridBagLayout();
	GridBagLayout BurnLayout = new GridBagLayout();
	GridBagLayout JobTypeLayout = new GridBagLayout();
	GridBagLayout PrintLayout = new GridBagLayout();
	GridBagLayout QuantityLayout = new GridBagLayout();
	GridBagLayout DeviceLayout = new GridBagLayout();
	GridBagLayout JobPanelLayout = new GridBagLayout();
	GridBagLayout ImageLayout = new GridBagLayout();
	/**
	 * Reassigned by both constructor-time loops (ending on the last Device in the Vector), the
	 * device combo listener, the source handlers and the OK handler. Job save and the remote
	 * lookups in a job load use whatever it holds last.
	 */
	Device d;
	/**
	 * -1 means no remote file. Set from RemoteDialog or getImageUniqueByName, and reset to -1
	 * whenever a local, built or audio source is chosen.
	 */
	private int iDiscHandle;
	private String sDiscName;
	private String sDiscPath;
	private int iPrintHandle;
	private String sPrintName;
	private String sPrintPath;
	private String sJobName;
	/**
	 * Set only when a job file is loaded; GetQuantity returns iRequired instead.
	 */
	int iQuantity;
	private int iPrintSource;
	private int iDiscSource;
	private int iJobFlags;
	/**
	 * Set true only by the OK handler after validation passes and the network mode is NW_MODE_OK.
	 */
	boolean bOK;
	/**
	 * Set only by getDialogInfo from QuantityText, and returned by GetQuantity, so it is 0 until
	 * OK or save has run. checkJobReady parses into a local of the same name and leaves this field
	 * alone.
	 */
	int iRequired;
	boolean bCopyFlag;
	boolean bCompareFlag;
	boolean bReadFlag;
	boolean bPrintFlag;
	boolean bBurnFlag;
	boolean bInstantFlag;
	/**
	 * The Vector passed to the constructor. Combo index i maps to DeviceHolder.get(i); the index
	 * equal to its size is the trailing entry jbInit adds, which has no Device behind it.
	 */
	Vector DeviceHolder;
	/**
	 * Settings path from the constructor, read by ImageSourceSelected_actionPerformed; the print
	 * source handler and job load and save use Globals instead.
	 */
	String sGlobalSettings;
	private boolean bFixated;
	int iDeviceCount;
	Language l;
	/**
	 * Backing data of the ImageSource combo; DefaultComboBoxModel keeps the Vector it is given, so
	 * refilling it and calling updateUI changes the list shown.
	 */
	Vector vImageSources = new Vector();

	String FTPFile;
	String FTPUser;
	String FTPPassword;

	/**
	 * Sets every result field to its empty state (255 sources, -1 handles, single-space names),
	 * builds the UI, then configures the options. With several devices everything starts disabled
	 * on the trailing entry; with one device it is probed at once and the dialog disposed if the
	 * user stops retrying. Exceptions are printed, not thrown.
	 */
	public CreateJob(Vector Devices, String sSettingsFile) {

		l = new Language();
		vImageSources.clear();

		// One entry per case 0 to 4 in ImageSourceSelected_actionPerformed; adding or reordering
		// entries shifts those cases.
		vImageSources.add(l.getString("CJ.SS"));
		vImageSources.add(l.getString("CJ.DS0"));
		vImageSources.add(l.getString("CJ.DS1"));
		vImageSources.add(l.getString("CJ.DS2"));
		vImageSources.add(l.getString("CJ.DS3"));

		// Index 0 is the same no-choice string as the image list; indexes 1 to 3 open the local
		// file, template and remote cases.
		sPrintSources[0] = l.getString("CJ.SS");
		sPrintSources[1] = l.getString("CJ.PS0");
		sPrintSources[2] = l.getString("CJ.PS1");
		sPrintSources[3] = l.getString("CJ.PS2");

		ImageSource = new JComboBox(vImageSources);
		PrintSource = new JComboBox(sPrintSources);
		try {
			// Also the index of the trailing combo entry, since jbInit adds it after one entry per
			// device.
			iDeviceCount = Devices.size();
			setResizable(false);
			DeviceHolder = Devices;
			bOK = false;
			// 255 marks no source chosen; checkJobReady rejects a copy, compare or print job whose
			// source is still 255.
			iPrintSource = 255;
			iDiscSource = 255;
			iQuantity = 1;
			sPrintName = " ";
			sDiscName = " ";
			sJobName = " ";
			bCopyFlag = false;
			bCompareFlag = false;
			bReadFlag = false;
			bPrintFlag = false;
			bBurnFlag = false;
			bInstantFlag = false;
			// -1 handles mean no remote image or print file has been selected.
			iDiscHandle = -1;
			iPrintHandle = -1;
			bFixated = false;
			sGlobalSettings = sSettingsFile;
			// use this to determine no. of RQ in network
			Iterator theData = Devices.iterator();
			while(theData.hasNext()){
			  d = (Device)theData.next();
			  if(d.getRQuest()){
				  this.bNetworkHasRQuest = true;
				  iRQuestCount++;
			  }
			}

			// jbInit must run first: it fills DeviceCombo, so the index selections and
			// getSelectedIndex calls below find entries to work with.
			jbInit(Devices);
			if (Devices.size() > 1) {
				// Disable job options until a single device is chosen
				CopyCheckBox.setEnabled(false);
				CopyCheckBox.setSelected(false);
				CompareCheckBox.setEnabled(false);
				CompareCheckBox.setSelected(false);
				BurnFlag.setEnabled(false);
				BurnFlag.setSelected(false);
				ImageSource.setEnabled(false);
				ImageFileName.setEnabled(false);
				ImageFileName.setText("");
				PrintCheckBox.setSelected(false);
				PrintCheckBox.setEnabled(false);
				PrintSource.setEnabled(false);
				PrintFileName.setEnabled(false);
				InstantCheckBox.setEnabled(false);
				// With three devices, entries 0 to 2 are the devices and index 3 is the trailing
				// entry selected here.
				DeviceCombo.setSelectedIndex(Devices.size());
			} else {
				// The only device sits at index 0. With an empty Vector, index 0 is the trailing
				// entry, DeviceHolder.get(0) throws, and the catch below prints it.
				if (setDialogDeviceView((Device) DeviceHolder.get(DeviceCombo
						.getSelectedIndex())) == false) {
					dispose();
				}
			}
			// Attached after the initial selection, so setting the trailing index above does not
			// run a device probe.
			DeviceCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (DeviceCombo.getSelectedIndex() == iDeviceCount) { // Select All
						disableComponents();
					} else {
						// Keeps d in step with the combo, because the save handler and job-load
						// remote lookups read d rather than the combo.
						d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
						if (setDialogDeviceView((Device) DeviceHolder
								.get(DeviceCombo.getSelectedIndex())) == false) {
							dispose();
						}
					}
					return;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Unticks as well as disables the copy, compare, burn and print boxes and clears
	 * ImageFileName, so no earlier choice survives into getDialogInfo; PrintFileName text is left
	 * as it is.
	 */
	private void disableComponents(){
		CopyCheckBox.setEnabled(false);
		CopyCheckBox.setSelected(false);
		CompareCheckBox.setEnabled(false);
		CompareCheckBox.setSelected(false);
		BurnFlag.setEnabled(false);
		BurnFlag.setSelected(false);
		ImageSource.setEnabled(false);
		ImageFileName.setEnabled(false);
		ImageFileName.setText("");
		PrintCheckBox.setSelected(false);
		PrintCheckBox.setEnabled(false);
		PrintSource.setEnabled(false);
		PrintFileName.setEnabled(false);
		InstantCheckBox.setEnabled(false);
	}

	/**
	 * Fetches the device's attributes and enables only the options it supports, returning true.
	 * When fetching fails, all options are disabled and the user is asked to retry; declining
	 * returns false and the callers dispose the dialog.
	 */
	private boolean setDialogDeviceView(Device d) {

		int again = 2;
		int response;
		if (DeviceCombo.getSelectedIndex() == iDeviceCount) {
			disableComponents();
		}
		while (again == 2) {
			int iRetry = 5;
			Cursor oldCursor = this.getCursor();
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The loop test calls GetDeviceAttributes first. Five failures take iRetry from 5 to
			// 0; a sixth call is then made by the test, but the branch below goes by iRetry alone,
			// so only success within the first five calls counts.
			while (!d.GetDeviceAttributes() && iRetry > 0) {
				System.out
						.println("Get device attributes failed (Create Job) - Retrying ("
								+ iRetry + ")");
				iRetry--;
			}

			// The one-second pause runs after every probe, success or not, while the wait cursor
			// is still showing.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
			this.setCursor(oldCursor);

			if (iRetry != 0) { // Basic attributes gathered
				// Only devices whose getRQuest is true can show ink levels in the title, and only
				// they can enable the instant option, which also needs getFastStart.
				if (d.getRQuest()) {
					if ((d.GetPrinterType() == d.FLASH_JET)
							|| (d.GetPrinterType() == d.FLASH_JET_2)) {
						this.setTitle(l.getString("CJ.Title") + " - Ink Levels "
								+ " : " + d.getDeviceInkLevels());
					} else {
						this.setTitle(l.getString("CJ.Title"));
					}

					// Both branches refill the same five entries; updateUI below makes the combo
					// redraw from the refilled Vector.
					vImageSources.clear();
					vImageSources.add(l.getString("CJ.SS"));
					vImageSources.add(l.getString("CJ.DS0"));
					vImageSources.add(l.getString("CJ.DS1"));
					vImageSources.add(l.getString("CJ.DS2"));
					vImageSources.add(l.getString("CJ.DS3"));

					if (d.getFastStart()){
						InstantCheckBox.setEnabled(true);
					} else {
						InstantCheckBox.setEnabled(false);
						InstantCheckBox.setSelected(false);
					}
				} else {
					vImageSources.clear();
					vImageSources.add(l.getString("CJ.SS"));
					vImageSources.add(l.getString("CJ.DS0"));
					vImageSources.add(l.getString("CJ.DS1"));
					vImageSources.add(l.getString("CJ.DS2"));
					vImageSources.add(l.getString("CJ.DS3"));
					InstantCheckBox.setEnabled(false);
					InstantCheckBox.setSelected(false);
				}

				ImageSource.updateUI();
				// Any CD or DVD drive enables the image source and job boxes and ticks burn by
				// default; with none, all disc options are cleared.
				if ((d.GetCDDriveCount() + d.GetDVDDriveCount()) > 0) {
					ImageSource.setEnabled(true);
					ImageFileName.setEnabled(true);
					CopyCheckBox.setEnabled(true);
					CompareCheckBox.setEnabled(true);
					BurnFlag.setEnabled(true);
					BurnFlag.setSelected(true);
				} else {
					CopyCheckBox.setEnabled(false);
					CopyCheckBox.setSelected(false);
					CompareCheckBox.setEnabled(false);
					CompareCheckBox.setSelected(false);
					BurnFlag.setEnabled(false);
					BurnFlag.setSelected(false);
					ImageSource.setEnabled(false);
					ImageFileName.setEnabled(false);
					ImageFileName.setText("");
					InstantCheckBox.setEnabled(false);
					InstantCheckBox.setSelected(false);

				}

				// Print options depend only on the printer count, independent of the drive checks
				// above.
				if (d.GetPrinterCount() > 0) {
					PrintCheckBox.setEnabled(true);
					PrintSource.setEnabled(true);
					PrintFileName.setEnabled(true);
				} else {
					PrintCheckBox.setSelected(false);
					PrintCheckBox.setEnabled(false);
					PrintSource.setEnabled(false);
					PrintFileName.setEnabled(false);
				}

				return true;

			} else {
				CopyCheckBox.setEnabled(false);
				CopyCheckBox.setSelected(false);
				CompareCheckBox.setEnabled(false);
				CompareCheckBox.setSelected(false);
				BurnFlag.setEnabled(false);
				BurnFlag.setSelected(false);
				ImageSource.setEnabled(false);
				ImageFileName.setEnabled(false);
				ImageFileName.setText("");
				PrintCheckBox.setSelected(false);
				PrintCheckBox.setEnabled(false);
				PrintSource.setEnabled(false);
				InstantCheckBox.setEnabled(false);
				PrintFileName.setEnabled(false);
				// In this YES_NO dialog 0 is YES and keeps the loop going; NO or closing the
				// window ends it and the method returns false.
				response = JOptionPane.showConfirmDialog(null, l
						.getString("CJ.MD1"), l.getString("CJ.MD2"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (response == 0) { // retry
					again = 2;
				} else {
					again = 0;
				}
			}
		}

		return false;

	}

	public String GetDiscName() {
		return sDiscName;
	}

	public String GetDiscPath() {
		return sDiscPath;
	}

	public String GetPrintName() {
		return sPrintName;
	}

	public String GetPrintPath() {
		return sPrintPath;
	}

	public int GetDiscHandle() {
		return iDiscHandle;
	}

	public int GetDiscSource() {
		return iDiscSource;
	}

	public int GetPrintHandle() {
		return iPrintHandle;
	}

	/**
	 * Returns iRequired, which getDialogInfo sets, so it reads 0 before OK or save has run.
	 */
	public int GetQuantity() {
		return iRequired;
	}

	public boolean GetCopyFlag() {
		return bCopyFlag;
	}

	public boolean GetCompareFlag() {
		return bCompareFlag;
	}

	public boolean GetPrintFlag() {
		return bPrintFlag;
	}

	public boolean GetReadFlag() {
		return bReadFlag;
	}

	/**
	 * Instant applies only when copy or compare is flagged and the source is not remote; for
	 * example copy ticked with a remote image gives false even if instant was ticked.
	 */
	public boolean getInstantFlag() {
		if(!GetCopyFlag()&&!GetCompareFlag()){
		  return false;
		}
		if (iDiscSource == DISC_SOURCE_REMOTE)
			return false;
		return bInstantFlag;
	}

	public boolean GetBurnFlag() {
		return bBurnFlag;
	}

	public int GetJobFlags() {
		return iJobFlags;
	}

	/**
	 * Reads the field afresh on each call; an empty field gives "[No Ref]", which is also what
	 * save writes as DESCRIPTION.
	 */
	public String GetJobName() {
		sJobName = JobName.getText();
		if (sJobName.length() < 1)
			return "[No Ref]";
		return JobName.getText();
	}

	public boolean GetOK() {
		return bOK;
	}

	/**
	 * With the trailing entry selected the index equals DeviceHolder.size() and get throws.
	 */
	public Device GetDevice() {
		int iSelected = DeviceCombo.getSelectedIndex();
		Device d = (Device) DeviceHolder.get(iSelected);
		return d;
	}

	/**
	 * Checks in this order and stops at the first failure with a message: disc source path, print
	 * source path, at least one of copy, compare or print, then quantity. Quantity text must parse
	 * as an int from 1 to 65000; for example "0", "70000" and "abc" are all rejected.
	 */
	private boolean checkJobReady() {
		File f;
		File h;
		String t;
		int iRequired;
		if (CopyCheckBox.isSelected() || CompareCheckBox.isSelected()) {
			try {
				switch (iDiscSource) {
				case DISC_SOURCE_LOCAL:
					// A cancelled local file choice leaves sDiscPath null; new File(null) throws
					// NullPointerException, which the catch below reports as an invalid image.
					f = new File(sDiscPath);
					if (!f.exists()) {
						JOptionPane.showMessageDialog(null, l
								.getString("CJ.InvalidImage"));
						return false;
					}
					break;

				case DISC_SOURCE_ISO9660:
					h = new File(sDiscPath);
					// An ISO build source must name an existing directory rather than a file.
					if (!h.isDirectory()) {
						JOptionPane.showMessageDialog(null, l
								.getString("CJ.InvalidISO"));
						return false;
					}
					break;
				// Source 0 from the blank combo entry matches no case and is not stopped here.
				case 255: // no source chosen
					JOptionPane.showMessageDialog(null, l
							.getString("CJ.InvalidImage"));
					return false;
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, l
						.getString("CJ.InvalidImage"));
				return false;
			}
		}

		if (PrintCheckBox.isSelected()) {
			try {
				switch (iPrintSource) {
				case PRINT_SOURCE_PRN:
					f = new File(sPrintPath);
					if (!f.exists()) {
						JOptionPane.showMessageDialog(null, l
								.getString("CJ.InvalidPrint"));
						return false;
					}
					break;
				case 255: // no source chosen
					JOptionPane.showMessageDialog(null, l
							.getString("CJ.InvalidPrint"));
					return false;

				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, l
						.getString("CJ.InvalidPrint"));
				return false;
			}
		}
		// Burn alone does not count as a job; copy, compare or print must be ticked.
		if ((!CopyCheckBox.isSelected()) && (!CompareCheckBox.isSelected())
				&& (!PrintCheckBox.isSelected())) {
			JOptionPane.showMessageDialog(null, l.getString("CJ.NoJob"));
			return false;
		}
		t = QuantityText.getText();
		if (t.length() < 1) {
			JOptionPane.showMessageDialog(null, l.getString("CJ.InvlidQ"));
			return false;
		}
		try {
			iRequired = Integer.parseInt(t);
			if ((iRequired < 1) || (iRequired > 65000)) {
				JOptionPane.showMessageDialog(null, l.getString("CJ.InvlidQ"));
				return false;
			}
			return true;
		} catch (Exception q) {
			JOptionPane.showMessageDialog(null, l.getString("CJ.InvlidQ"));
			return false;
		}
	}

	/**
	 * Builds the fixed-size layout, wires the buttons and source combos to their handlers, and
	 * fills DeviceCombo with one "name (ip)" entry per device plus a trailing entry. Labels and
	 * tooltips come from the Language strings.
	 */
	private void jbInit(Vector Devices) throws Exception {
		this.setBounds(20, 20, 750, 400);
		getContentPane().setLayout(StartJobdialog);
		titledBorder3 = new TitledBorder("");
		this.setTitle(l.getString("CJ.Title"));
		Dimension dl1 = new Dimension(150, 20);

		PrintSource.setMinimumSize(dl1);
		PrintSource.setMaximumSize(dl1);
		PrintSource.setPreferredSize(dl1);
		ImageSource.setMinimumSize(dl1);
		ImageSource.setMaximumSize(dl1);
		ImageSource.setPreferredSize(dl1);

		BurnBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), l.getString("CJ.BD1"));
		titledBorder2 = new TitledBorder(border2, l.getString("CJ.JobType"));
		NewJobPanel.setLayout(StartJobPanel);
		DevicePanel.setLayout(DeviceLayout);
		DevicePanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(148, 145, 140)), l
				.getString("CJ.BD2")));
		JobPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), l.getString("CJ.BD3")));
		JobPanel.setLayout(JobPanelLayout);
		BurnPanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(148, 145, 140)), l
				.getString("CJ.Burn")));
		// This second setBorder replaces the one set just before, so BurnBorder is the border
		// shown.
		BurnPanel.setBorder(BurnBorder);
		BurnPanel.setToolTipText(l.getString("CJ.TT.Burn"));
		BurnPanel.setLayout(BurnLayout);
		QuantityPanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(148, 145, 140)), l
				.getString("CJ.BD4")));
		QuantityPanel.setLayout(QuantityLayout);
		QuantityText.setToolTipText(l.getString("CJ.TT.Quantity"));
		QuantityText.setText("1");
		ImagePanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), l.getString("CJ.BD5")));
		ImagePanel.setLayout(ImageLayout);
		PrintPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), l.getString("CJ.BD6")));
		PrintPanel.setLayout(PrintLayout);
		NewJobPanel.setBorder(BorderFactory.createEtchedBorder());

		NewJobPanel.setMaximumSize(new Dimension(384, 350));
		NewJobPanel.setMinimumSize(new Dimension(384, 350));
		NewJobPanel.setPreferredSize(new Dimension(384, 280));

		JobTypePanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(148, 145, 140)), l
				.getString("CJ.BD7")));
		JobTypePanel.setLayout(JobTypeLayout);
		CopyCheckBox.setText(l.getString("CJ.Copy"));
		CompareCheckBox.setText(l.getString("CJ.Compare"));
		PrintCheckBox.setText(l.getString("CJ.Print"));
		InstantCheckBox.setText(l.getString("CJ.Instant"));
		OKButton.setText(l.getString("CJ.OK"));
		OKButton.setEnabled(true);
		OKButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OKButton_actionPerformed(e);
			}
		});
		CancelButton.setText(l.getString("CJ.Cancel"));
		CancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CancelButton_actionPerformed(e);
			}
		});
		// ImageIcon loads these names as file paths relative to the working directory.
		JobOpenButton.setIcon(new ImageIcon("Open16.gif"));
		JobOpenButton.setToolTipText(l.getString("CJ.OpenTT"));
		JobOpenButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JobOpenButton_actionPerformed(e);
			}
		});
		JobSaveButton.setIcon(new ImageIcon("SaveAs16.gif"));
		JobSaveButton.setToolTipText(l.getString("CJ.SaveTT"));
		JobSaveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JobSaveButton_actionPerformed(e);
			}
		});
		PrintSource.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PrintSourceSelected_actionPerformed(e);
			}
		});
		ImageSource.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImageSourceSelected_actionPerformed(e);
			}
		});
		JobName.setToolTipText(l.getString("CJ.TT.Ref"));
		DeviceCombo.setToolTipText(l.getString("CJ.TT.Device"));
		// Entries go in Vector order so combo index i matches DeviceHolder.get(i).
		Iterator theData = Devices.iterator();
		while (theData.hasNext()) {
			d = (Device) theData.next();
			DeviceCombo.addItem(d.GetDeviceName() + "      (" + d.GetDeviceIP()+ ")");
		}
		// Added last, at index Devices.size(), which the constructor and listener compare with
		// iDeviceCount.
		DeviceCombo.addItem(l.getString("CJ.DC.Select"));
		// CheckBoxes
		BurnFlag.setActionCommand("BurnFlag");
		BurnFlag.setText(l.getString("CJ.Burn"));
		BurnPanel.add(BurnFlag, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 13, 7, 14), 17, -6));
		JobTypePanel.add(CopyCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		JobTypePanel.add(CompareCheckBox, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 3, 0));
		JobTypePanel.add(PrintCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 9, 0));
		JobTypePanel.add(InstantCheckBox, new GridBagConstraints(0, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 1, 0));

		ImagePanel
				.add(ImageFileName, new GridBagConstraints(0, 0, 1, 1, 100.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 3, 3, 0), 0, 0));
		ImagePanel
				.add(ImageSource, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 3, 3, 0), 0, 0));
		PrintPanel
				.add(PrintFileName, new GridBagConstraints(0, 0, 1, 1, 80.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 3, 3, 0), 0, 0));
		PrintPanel
				.add(PrintSource, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 3, 3, 0), 0, 0));
		JobPanel
				.add(JobName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 4, 7, 0), 246, 0));
		QuantityPanel.add(QuantityText, new GridBagConstraints(0, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(1, 6, 3, 12), 71, 0));
		DevicePanel.add(DeviceCombo, new GridBagConstraints(0, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 6, 5, 0), 224, 0));
		NewJobPanel.add(DevicePanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 4, 0, 0), 5, 4));
		NewJobPanel.add(JobPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 4, 0, 0), 4, 3));
		NewJobPanel.add(ImagePanel, new GridBagConstraints(0, 2, 3, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 4, 0, 3), 8, 1));
		NewJobPanel.add(PrintPanel, new GridBagConstraints(0, 3, 3, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 4, 0, 3), 14, 7));
		// Open, Save and OK share cell (0, 4) and are spread across it only by their left insets
		// of 10, 80 and 183.
		NewJobPanel.add(JobOpenButton, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(8, 10, 8, 0), 8, 0));
		NewJobPanel.add(JobSaveButton, new GridBagConstraints(0, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(8, 80, 8, 0), 8, 0));
		NewJobPanel.add(OKButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8,
						183, 8, 0), 44, 0));
		NewJobPanel.add(JobTypePanel, new GridBagConstraints(1, 0, 1, 2, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 0, 0, 0), -1, 15));
		NewJobPanel.add(CancelButton, new GridBagConstraints(1, 4, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(8, 21, 8, 51), 44, 0));
		NewJobPanel.add(QuantityPanel, new GridBagConstraints(2, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 0, 0, 3), 4, 2));
		NewJobPanel.add(BurnPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 3), 12, 6));
		getContentPane().add(
				NewJobPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(12, 0, 9, 4), 169, -22));
		// Burn starts ticked; setDialogDeviceView and a job load can change it later.
		BurnFlag.setSelected(true);

		// Typing a path by hand clears the matching job types
		ImageFileName.addKeyListener(new ImageFileKeyListener(this));
		CopyCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		CompareCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		PrintCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}

		});
		// Typing into the print path field unticks the print box, so a hand-typed path is not
		// taken as a chosen print file.
		PrintFileName.addKeyListener(new PrintFileKeyListener(this));
	}

	/**
	 * Copies checkbox states into the flag fields and parses the quantity. Returns false when the
	 * user keeps compare without burn, so the job is not taken.
	 */
	boolean getDialogInfo() {
		// iJobFlags is only reset here; GetJobFlags returns it.
		iJobFlags = 0;

		if (CopyCheckBox.isSelected()) {
			bCopyFlag = true;
		} else {
			bCopyFlag = false;
		}
		if (CompareCheckBox.isSelected()) {
			bCompareFlag = true;
		} else {
			bCompareFlag = false;
		}
		if (InstantCheckBox.isSelected()) {
			bInstantFlag = true;
		} else {
			bInstantFlag = false;
		}
		if (PrintCheckBox.isSelected()) {
			bPrintFlag = true;
		} else {
			bPrintFlag = false;
			sPrintName = " ";
			sPrintPath = " ";
		}
		// With neither copy nor compare the disc name and path become single spaces, as the print
		// ones do when print is off.
		if ((bCopyFlag == false) && (bCompareFlag == false)) {
			sDiscPath = " ";
			sDiscName = " ";
		}
		if (BurnFlag.isSelected()) {
			bBurnFlag = true;
		} else {
			bBurnFlag = false;
		}

		// Compare without burn is confirmed with the user. Yes drops compare. No returns false.
		if ((BurnFlag.isSelected() == false)
				&& (CompareCheckBox.isSelected() && CopyCheckBox.isSelected())) {
			int response = JOptionPane.showConfirmDialog(null, l
					.getString("CJ.MD3"), l.getString("CJ.MD2"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Only NO aborts. YES, or closing the window, goes on with bCompareFlag false while
			// the compare box itself stays ticked.
			if (response == JOptionPane.NO_OPTION) {
				return false;
			}
			bCompareFlag = false;
		}
		String sRequired = null;
		sRequired = QuantityText.getText();
		// parseInt throws on bad text, but both callers run checkJobReady first, which has already
		// accepted this text as 1 to 65000.
		iRequired = Integer.parseInt(sRequired);
		return true;
	}

	/**
	 * Validates the form, then checks the selected device's network mode. In NW_MODE_OK it gathers
	 * the flags, resolves remote names to handles and disposes with bOK set. A remote name that is
	 * not found only warns; the handle stays -1 for the caller.
	 */
	void OKButton_actionPerformed(ActionEvent e) {

		Cursor oldCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (checkJobReady() == true) {
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			int iNWMode = d.isNetworkMode();
			// Three outcomes: ready, NW_MODE_NO with an error message, and any other mode with a
			// busy message; the last two leave the dialog open.
			if (iNWMode == d.NW_MODE_OK) { // network ready
				if (!getDialogInfo()) { // back to the dialog
					this.setCursor(oldCursor);
					return;
				}
				if (iDiscSource == DISC_SOURCE_REMOTE) {
					iDiscHandle = d.getImageUniqueByName(sDiscName, true);
					if (iDiscHandle == -1) {
						this.setCursor(oldCursor);
						JOptionPane.showOptionDialog(null, l
								.getString("CJ.DNF"), ".",
								JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
								null, null, null);
					}
				}
				if (iPrintSource == PRINT_SOURCE_REMOTE) {
					iPrintHandle = d.getImageUniqueByName(sPrintName, false);
					if (iPrintHandle == -1) {
						this.setCursor(oldCursor);
						JOptionPane.showOptionDialog(null, l
								.getString("CJ.PNF"), ".",
								JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
								null, null, null);
					}
				}
				bOK = true;
				dispose();
			} else if (iNWMode == d.NW_MODE_NO) { // network error
				this.setCursor(oldCursor);
				JOptionPane.showMessageDialog(null, l.getString("CJ.MD4"));
			} else {
				this.setCursor(oldCursor);
				JOptionPane.showMessageDialog(null, l.getString("NW.Busy"));
			}

		}

		// Restores the cursor on every path, including after dispose.
		this.setCursor(oldCursor);

		return;
	}

	void CancelButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Dispatches on the ImageSource index. Each case that completes stores a source code, name,
	 * path or handle and image type, and ticks copy. Dialog positions and the image folder come
	 * from Settings on sGlobalSettings, and positions are written back after each sub-dialog.
	 */
	void ImageSourceSelected_actionPerformed(ActionEvent e) {
		if (bLoadingJob) {
			return;
		}
		Point p = new Point(0, 0);
		Settings s = new Settings(sGlobalSettings);
		ISODialog isod;
		AddAudioDlg aud;
		Vector vAudioFiles;
		Cursor oldCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		switch (ImageSource.getSelectedIndex()) {
		case 0:
			// Index 0 is the no-choice entry; source 0 passes checkJobReady without a path check.
			iDiscSource = 0;
			break;
		case 1: // Select local file
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			FileOptDialog fod;
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Cleared first so a cancelled dialog leaves no path from an earlier choice.
			sDiscPath = null;
			String sSystem = System.getProperty("os.name");

			// When os.name equals the exact string tested here an AWT FileDialog is used; every
			// other system gets a JFileChooser.
			if (sSystem.equals("Mac OS X")) {
				FileDialog awt_fd;
				awt_fd = new FileDialog(new Frame(), "Open file...",
						FileDialog.LOAD);
				String ImgDir = s.getProperty("IMAGE_DIR", "");
				// An empty IMAGE_DIR falls back to the root directory.
				if (ImgDir.equals("")) {
					ImgDir = "/";
				}
				awt_fd.setDirectory(ImgDir);

				awt_fd.setFilenameFilter(new MacDiscImageFilter());
				this.setCursor(oldCursor);
				awt_fd.setVisible(true);
				sDiscName = awt_fd.getFile();
				if (sDiscName == null) {
					break;
				} else {
					sDiscPath = awt_fd.getDirectory();
					// AWT returns the directory ending with a separator.
					sDiscPath = sDiscPath + sDiscName;
				}

			} else { // Windows or Unix
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(false);
				String sDir = s.getProperty("IMAGE_DIR", "");
				chooser.setCurrentDirectory(new File(sDir));
				chooser.addChoosableFileFilter(new ImageFileFilter());

				int option = chooser.showOpenDialog(this);

				this.setCursor(oldCursor);

				if (option == JFileChooser.APPROVE_OPTION) {
					sDiscPath = chooser.getSelectedFile().getAbsoluteFile()
							.toString();
					sDiscName = chooser.getSelectedFile().getName();
				} else {
					break;
				}
			}

			if (sDiscPath != null) {
				// The test is case-insensitive, so "disc.RQI" also skips FileOptDialog and is
				// taken as an RQI image at once.
				if (sDiscName.toLowerCase().endsWith(".rqi")) {
					iImageType = IMAGE_TYPE_RQI;
					CopyCheckBox.setSelected(true);
					ImageFileName.setText(sDiscPath);
					iDiscSource = DISC_SOURCE_LOCAL;
					iDiscHandle = -1;
				} else {
					// For raw images FileOptDialog offers CD always, DVD and BD only when the
					// device has those drives, with fixate preset on.
					fod = new FileOptDialog();
					fod.setModal(true);
					fod.setFixate(true);
					fod.setCD(true);
					if (d.GetDVDDriveCount() > 0) {
						fod.setAllowDVD(true);
					} else {
						fod.setAllowDVD(false);
					}

					if (d.GetBDDriveCount() > 0) {
						fod.setAllowBD(true);
					} else {
						fod.setAllowBD(false);
					}

					// Positions are stored as decimal text with "20" as default and written back
					// after the dialog closes, so it reopens where it was left.
					String sIndent = s.getProperty("FILE_OPT_DIALOG_SETTING_X", "20");
					p.x = Integer.parseInt(sIndent);
					sIndent = s.getProperty("FILE_OPT_DIALOG_SETTING_Y", "20");
					p.y = Integer.parseInt(sIndent);
					fod.setLocation(p);
					fod.show();

					// On cancel, sDiscPath keeps the chosen file but the source code, image type
					// and text field keep their earlier values.
					if (fod.isOK() == true) {
						CopyCheckBox.setSelected(true);
						ImageFileName.setText(sDiscPath);

						// CD is tested before DVD and BD; if none is reported, iImageType keeps
						// its previous value.
						if (fod.isCD()) {
							iImageType = IMAGE_TYPE_CD_RAW;
						} else if (fod.isDVD()) {
							iImageType = IMAGE_TYPE_DVD_RAW;
						} else if (fod.isBD()) {
							iImageType = IMAGE_TYPE_BD_RAW;
						}
						bFixated = fod.isFixate();

						iDiscSource = DISC_SOURCE_LOCAL;
						iDiscHandle = -1;

					}
					p = fod.getLocation();
					s.setProperty("FILE_OPT_DIALOG_SETTING_X", new Integer(p.x).toString());
					s.setProperty("FILE_OPT_DIALOG_SETTING_Y", new Integer(p.y).toString());
				}
			}
			break;
		case 2: // Select remote File
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			// Remote file type mask: CD always, DVD and BD when drives exist
			int iFileTypeMask = 4;
			if (d.GetDVDDriveCount() > 0) {
				iFileTypeMask |= 2;
			}
			if (d.GetBDDriveCount() > 0) {
				iFileTypeMask |= 8;
			}
			RemoteDialog Remote = new RemoteDialog(d, iFileTypeMask);
			Remote.setModal(true);
			Remote.show();
			// -1 means nothing was picked and the earlier source stays.
			if (Remote.GetSelectedFileHandle() != -1) {
				iDiscHandle = Remote.GetSelectedFileHandle();
				sDiscName = Remote.GetSelectedFileName();
				iDiscSource = DISC_SOURCE_REMOTE;
				ImageFileName.setText(sDiscName);
				CopyCheckBox.setSelected(true);
			}
			break;
		case 3: // Build ISO 9660 Image
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			// The ISO dialog is seeded with the ISO_ texts stored in Settings, and its results are
			// copied back into the ISO fields.
			isod = new ISODialog(ISODialog.MODE_VIRTUAL);
			isod.setModal(true);
			String sIndent = s.getProperty("ISO_BUILD_X", "20");
			p.x = Integer.parseInt(sIndent);
			sIndent = s.getProperty("ISO_BUILD_Y", "20");
			p.y = Integer.parseInt(sIndent);
			isod.setLocation(p);
			isod.setPublisherText(s.getProperty("ISO_PUBLISHER", ""));
			isod.setPreparedText(s.getProperty("ISO_PREPARED", ""));
			isod.setCopyrightText(s.getProperty("ISO_COPYRIGHT", ""));
			isod.setAbstractText(s.getProperty("ISO_ABSTRACT", ""));
			isod.setBiblioText(s.getProperty("ISO_BIBLIO", ""));
			isod.setVolumeText(s.getProperty("ISO_VOLUME", ""));
			// DVD is turned off without DVD drives; BD and BDDL are only turned on when those
			// drives exist.
			if( d.GetDVDDriveCount() < 1)
				isod.setAllowDVD(false);
			
			if( d.GetBDDriveCount() > 0)
				isod.setAllowBD(true);

			if( d.GetBDDLDriveCount() > 0)
				isod.setAllowBDDL(true);

			isod.setVisible(true);

			ISOPublisher = isod.getPublisherText();
			ISOPrepared = isod.getPreparedText();
			ISOCopyright = isod.getCopyrightText();
			ISOAbstract = isod.getAbstractText();
			ISOBiblio = isod.getBiblioText();
			ISOVolume = isod.getVolumeText();
			CopyCheckBox.setSelected(true);
			ImageFileName.setText(isod.getSourceTextInfo());
			sDiscPath = isod.getSourceTextInfo();
			sDiscName = sDiscPath;
			// BD wins over DVD, and CD is the fallback type.
			if (isod.getIsBD()) {
				iImageType = IMAGE_TYPE_BUILD_BD_ISO;
			} else if (isod.getIsDVD()) {
				iImageType = IMAGE_TYPE_BUILD_DVD_ISO;
			} else {
				iImageType = IMAGE_TYPE_BUILD_CD_ISO;
			}
			// Built ISO images are always treated as fixated.
			bFixated = true;
			bJoliet = isod.getJoliet();
			iDiscHandle = -1;
			iDiscSource = DISC_SOURCE_ISO9660;
			p = isod.getLocation();
			s.setProperty("ISO_BUILD_X", new Integer(p.x).toString());
			s.setProperty("ISO_BUILD_Y", new Integer(p.y).toString());
			break;
		case 4: // Build Virtual Audio CD......
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			// A fresh Vector goes to AddAudioDlg and becomes vAudioSource only when getOKButton is
			// true, so a cancel keeps the previous track list.
			vAudioFiles = new Vector();

			aud = new AddAudioDlg(vAudioFiles, AddAudioDlg.MODE_JOB);
			aud.setModal(true);
			aud.setResizable(false);
			sIndent = s.getProperty("AUDIO_BUILD_X", "20");
			p.x = Integer.parseInt(sIndent);
			sIndent = s.getProperty("AUDIO_BUILD_Y", "20");
			p.y = Integer.parseInt(sIndent);

			aud.setLocation(p);
			aud.show();
			p = aud.getLocation();
			s.setProperty("AUDIO_BUILD_X", new Integer(p.x).toString());
			s.setProperty("AUDIO_BUILD_Y", new Integer(p.y).toString());
			if (aud.getOKButton()) {
				iImageType = IMAGE_TYPE_VIRTUAL_AUDIO_CD;
				CopyCheckBox.setSelected(true);
				iDiscHandle = -1;
				iDiscSource = DISC_SOURCE_AUDIO;
				ImageFileName.setText("[Virtual Audio]");
				vAudioSource = vAudioFiles;
				sDiscName = "[Virtual Audio]";
			}
			break;
		}
		this.setCursor(oldCursor);

	}

	/**
	 * Dispatches on the PrintSource index, like the image handler: a local print file, a local
	 * template (with media settings for FLASH_JET printers), or a remote file chosen on the
	 * device. Each completed case ticks print and records name, path, handle and source code.
	 */
	void PrintSourceSelected_actionPerformed(ActionEvent e) {

		if (bLoadingJob) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		Cursor oldCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// This local shadows the field of the same name; the settings path here comes from
		// Globals, not from the constructor argument.
		Globals sGlobalSettings = new Globals();

		// Load Global Settings File
		Settings s = new Settings(sGlobalSettings.getSettingsFile());

		switch (PrintSource.getSelectedIndex()) {
		case 0 :
		// Index 0 sets PRINT_SOURCE_NONE, which checkJobReady does not stop even when print is
		// ticked.
		iPrintSource = PRINT_SOURCE_NONE;
		break;
		case 1: // Local File
			String sSystem = System.getProperty("os.name");
			if (sSystem.equals("Mac OS X")) {
				FileDialog awt_fd;
				awt_fd = new FileDialog(new Frame(), "Open file...",
						FileDialog.LOAD);
				String ImgDir = s.getProperty("PRINT_DIR", "");

				if (ImgDir.equals("")) {
					ImgDir = "/";
				}
				awt_fd.setDirectory(ImgDir);

				awt_fd.setFilenameFilter(new MacPrnImageFilter());
				this.setCursor(oldCursor);
				awt_fd.setVisible(true);
				sPrintName = awt_fd.getFile();
				if (sPrintName == null) {
					break;
				} else {
					sPrintPath = awt_fd.getDirectory();
					sPrintPath = sPrintPath + sPrintName;
				}

			} else { // Windows or Unix
				chooser.addChoosableFileFilter(new PrintFileFilter());
				chooser.setCurrentDirectory(new File(s
						.getProperty("PRINT_DIR", "")));
				int option = chooser.showOpenDialog(this);
				this.setCursor(oldCursor);
				if (option == JFileChooser.APPROVE_OPTION) {
					sPrintPath = chooser.getSelectedFile().getAbsoluteFile()
							.toString();
					sPrintName = chooser.getSelectedFile().getName();
				} else {
					break;
				}
			}
			// Reached only after a file is chosen; both cancel paths break out first and leave the
			// earlier print source.
			iPrintSource = PRINT_SOURCE_PRN;
			PrintCheckBox.setSelected(true);
			iPrintHandle = -1;

			PrintFileName.setText(sPrintName);
			setPrintSource(PRINT_SOURCE_PRN); // Local
			break;
		case 2: // Template
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			// Templates need a device whose isPrinterApiCompatible is true; otherwise a warning is
			// shown and nothing changes.
			if (d.isPrinterApiCompatible()) {
				String sSystem2 = System.getProperty("os.name");

				if (sSystem2.equals("Mac OS X")) {

					FileDialog awt_fd;
					awt_fd = new FileDialog(new Frame(), "Open file...",
							FileDialog.LOAD);
					String ImgDir = s.getProperty("IMAGE_DIR", "");

					if (ImgDir.equals("")) {
						ImgDir = "/";
					}
					awt_fd.setDirectory(ImgDir);

					awt_fd.setFilenameFilter(new MacRptImageFilter());
					this.setCursor(oldCursor);
					awt_fd.setVisible(true);
					sPrintName = awt_fd.getFile();
					if (sPrintName == null) {
						break;
					} else {
						sPrintPath = awt_fd.getDirectory();
						sPrintPath = sPrintPath + sPrintName;
					}
				} else { // Windows or UNIX
					chooser.addChoosableFileFilter(new PrintTemplateFilter());
					chooser.setCurrentDirectory(new File(s.getProperty(
							"PRINT_DIR", "")));
					int option = chooser.showOpenDialog(this);
					if (option == JFileChooser.APPROVE_OPTION) {
						sPrintPath = chooser.getSelectedFile()
								.getAbsoluteFile().toString();
						sPrintName = chooser.getSelectedFile().getName();
					} else {
						this.setCursor(oldCursor);
						break;
					}
				}

				// The setPrintSource call below overwrites this, leaving iPrintSource at
				// PRINT_SOURCE_TEMPLATE, so save writes PRINT_TEMPLATE.
				iPrintSource = PRINT_SOURCE_PRN; // Local
				PrintCheckBox.setSelected(true);
				iPrintHandle = -1;
				PrintFileName.setText(sPrintName);
				setPrintSource(PRINT_SOURCE_TEMPLATE); // template
				// Only FLASH_JET printers open MediaType; other printers keep the current quality,
				// media and brightness.
				if ((d.GetPrinterType() == d.FLASH_JET)
						|| (d.GetPrinterType() == d.FLASH_JET_2)) {
					MediaType mt = new MediaType();
					mt.setModal(true);
					mt.show();
					iQuality = mt.getQuality();
					iMediaType = mt.getMediaType();
					iBrightness = mt.getBrightness();
				}
			} else {
				JOptionPane.showMessageDialog(null, l.getString("CJ.MD5"),
						l.getString("CJ.MD6"), JOptionPane.WARNING_MESSAGE);
			}
			break;
		case 3: // Remote file
			d = (Device) DeviceHolder.get(DeviceCombo.getSelectedIndex());
			// Select remote print file
			RemoteDialog Remote = new RemoteDialog(d, 1);
			Remote.setModal(true);
			Remote.show();
			// The print box is ticked even when no remote file is picked.
			PrintCheckBox.setSelected(true);
			if (Remote.GetSelectedFileHandle() != -1) {
				iPrintHandle = Remote.GetSelectedFileHandle();
				sPrintName = Remote.GetSelectedFileName();
				// The setPrintSource call below leaves PRINT_SOURCE_REMOTE, so save writes
				// REMOTE_PRINT and skips the media settings.
				iPrintSource = PRINT_SOURCE_TEMPLATE;
				PrintFileName.setText(sPrintName);
				setPrintSource(PRINT_SOURCE_REMOTE); // remote
			}
			break;
		}
		this.setCursor(oldCursor);

	}

	/**
	 * These AWT filters match exact lower- or upper-case suffixes only, so "a.Iso" is rejected,
	 * while the JFileChooser filters lowercase the name first.
	 */
	private static class MacDiscImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.endsWith(".iso"))
				return true;
			if (name.endsWith(".ISO"))
				return true;
			if (name.endsWith(".IMG"))
				return true;
			if (name.endsWith(".img"))
				return true;
			if (name.endsWith(".rqi"))
				return true;
			if (name.endsWith(".RQI"))
				return true;
			if (name.endsWith(".bin"))
				return true;
			if (name.endsWith(".BIN"))
				return true;
			return false;
		}
	}

	private static class MacPrnImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.endsWith(".prn"))
				return true;
			if (name.endsWith(".PRN"))
				return true;
			return false;
		}
	}

	private static class MacRptImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.endsWith(".rpt"))
				return true;
			if (name.endsWith(".RPT"))
				return true;
			return false;
		}
	}

	private static class MacJobImageFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.endsWith(".job"))
				return true;
			if (name.endsWith(".JOB"))
				return true;
			return false;
		}
	}

	/**
	 * Directories are accepted so the chooser can navigate; files pass on a case-insensitive .iso
	 * or .rqi suffix.
	 */
	private static class ImageFileFilter extends FileFilter {
		public boolean accept(File file) {
			if (file == null) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			String fileName = file.getName();
			if ((fileName.toLowerCase().endsWith(".iso")) ||
				(fileName.toLowerCase().endsWith(".rqi"))) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			Language l = new Language();
			return l.getString("CJ.FD1");
		}
	}

	private static class PrintFileFilter extends FileFilter {
		public boolean accept(File file) {
			if (file == null) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			String fileName = file.getName();
			if (fileName.toLowerCase().endsWith(".prn")) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			Language l = new Language();
			return l.getString("CJ.FD2");
		}
	}

	private static class PrintTemplateFilter extends FileFilter {
		public boolean accept(File file) {

			if (file == null) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			String fileName = file.getName();
			if (fileName.toLowerCase().endsWith(".rpt")) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			Language l = new Language();
			return l.getString("CJ.FD3");
		}
	}

	public boolean isFixated() {
		return bFixated;
	}

	public int getImageType() {
		return iImageType;
	}

	public int getPrintType() {
		return iPrintType;
	}

	public int getPrintSource() {
		return iPrintSource;
	}

	public void setPrintSource(int i) {
		iPrintSource = i;
	}

	/**
	 * These ISO getters give a single space for null, so save never passes null for the ISO keys.
	 */
	public String getISOAbstract() {
		if (ISOAbstract == null)
			return " ";
		return ISOAbstract;
	}

	public String getISOBiblio() {
		if (ISOBiblio == null)
			return " ";
		return ISOBiblio;
	}

	public String getISOCopyright() {
		if (ISOCopyright == null)
			return " ";
		return ISOCopyright;
	}

	public String getISOPrepared() {
		if (ISOPrepared == null)
			return " ";
		return ISOPrepared;
	}

	public String getISOPublisher() {
		if (ISOPublisher == null)
			return " ";
		return ISOPublisher;
	}

	public String getISOVolume() {
		if (ISOVolume == null)
			return " ";
		return ISOVolume;
	}

	public int getQuality() {
		return iQuality;
	}

	public int getMediaType() {
		return iMediaType;
	}

	public int getBrightness() {
		return iBrightness;
	}

	public boolean getJoliet() {
		return bJoliet;
	}

	public Vector getAudioSource() {
		return vAudioSource;
	}

	public String getFTPFile() {
		return FTPFile;
	}

	public String getFTPPassword() {
		return FTPPassword;
	}

	public String getFTPUser() {
		return FTPUser;
	}

	public void setFTPFile(String string) {
		FTPFile = string;
	}

	public void setFTPPassword(String string) {
		FTPPassword = string;
	}

	public void setFTPUser(String string) {
		FTPUser = string;
	}

	/**
	 * Resets the dialog, then restores a job from a Settings file chosen by the user. JOB_TYPE
	 * tokens are found with indexOf, so "BUILD+COPY+COMPARE" turns on all three. Returns false on
	 * a cancelled choice or on missing or invalid keys, leaving whatever part of the job had been
	 * applied.
	 */
	boolean JobOpenButton_actionPerformed(ActionEvent e) {
		bLoadingJob = true;

		String sPath;
		Globals gl = new Globals();
		// Load Global Settings File
		Settings s = new Settings(gl.getSettingsFile());
		String sSystem = System.getProperty("os.name");
		if (sSystem.equals("Mac OS X")) {
			FileDialog awt_fd;
			awt_fd = new FileDialog(new Frame(), "Open Job File...",
					FileDialog.LOAD);
			String ImgDir = s.getProperty("IMAGE_DIR", "");

			if (ImgDir.equals("")) {
				ImgDir = "/";
			}
			awt_fd.setDirectory(ImgDir);

			awt_fd.setFilenameFilter(new MacJobImageFilter());
			awt_fd.setVisible(true);
			sDiscName = awt_fd.getFile();
			if (sDiscName == null) {
				bLoadingJob = false;
				return false;
			} else {
				this.sDiscPath = awt_fd.getDirectory();
				this.sDiscPath = this.sDiscPath + sDiscName;
				sPath = this.sDiscPath;
			}
		} else {
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(s.getProperty("IMAGE_DIR", "")));
			chooser.addChoosableFileFilter(new JobTemplateFilter());
			chooser.setApproveButtonText("Open");
			chooser.setDialogTitle("Open Job.....");
			int option = chooser.showOpenDialog(this);
			if (option == JFileChooser.APPROVE_OPTION) {
				sPath = chooser.getSelectedFile().getAbsoluteFile().toString();
			} else {
				bLoadingJob = false;
				return false;
			}
		}

		// The reset runs before reading so no earlier choice mixes with the loaded job; the combo
		// changes do not open dialogs because bLoadingJob is set.
		ImageSource.setSelectedIndex(0);
		PrintSource.setSelectedIndex(0);
		CopyCheckBox.setSelected(false);
		CompareCheckBox.setSelected(false);
		bCopyFlag = false;
		bCompareFlag = false;
		bReadFlag = false;
		ImageFileName.setText("");
		PrintFileName.setText("");
		iDiscSource = 0;
		bBurnFlag = true;
		BurnFlag.setSelected(true);
		PrintCheckBox.setSelected(false);
		bPrintFlag = false;
		iPrintSource = PRINT_SOURCE_NONE;

		sPrintName = " ";
		sPrintPath = " ";
		sDiscPath = "";
		sDiscName = "";

		Settings sSaved = new Settings(sPath);
		sSaved.getProperty("DEVICE", null);
		// A file without JOB_TYPE loads as a copy job.
		String sJob = sSaved.getProperty("JOB_TYPE", "COPY");
		if (sJob.indexOf("COPY") != -1) {
			CopyCheckBox.setSelected(true);
			// BURN is read only for copy jobs; a compare- or print-only file keeps the burn box
			// ticked from the reset.
			String sBurn = sSaved.getProperty("BURN", "NO");
			if (sBurn.equals("YES")) {
				BurnFlag.setSelected(true);
			} else {
				BurnFlag.setSelected(false);
			}
		}

		if (sJob.indexOf("COMPARE") != -1) {
			CompareCheckBox.setSelected(true);
		}

		// A BUILD job takes its image from BUILD_PATH or TRACK_n keys; the else-if below means
		// IMAGE_FILE and REMOTE_IMAGE are not read then, even with COPY present.
		if (sJob.indexOf("BUILD") != -1) {
			String sBuildType = sSaved.getProperty("BUILD_TYPE", null);
			if (sBuildType == null) {
				bLoadingJob = false;
				return false;
			} else {
				if ((sBuildType.equals("ISO_CD")) || (sBuildType.equals("ISO_DVD")) ||
					(sBuildType.equals("ISO_BD"))) {
					String sBuildPath;
					iDiscSource = DISC_SOURCE_ISO9660; // ISO9660
					// Fixated, as when the ISO source is picked
					bFixated = true;
					sBuildPath = sSaved.getProperty("BUILD_PATH", null);
					sDiscPath = sBuildPath;
					sDiscName = sBuildPath;
					ImageFileName.setText(sBuildPath);
					if (sBuildPath == null) {
						bLoadingJob = false;
						return false;
					} else {
						ImageSource.setSelectedIndex(3);
						if (sBuildType.equals("ISO_CD")) {
							iImageType = IMAGE_TYPE_BUILD_CD_ISO;
						}else if (sBuildType.equals("ISO_DVD")) {
							iImageType = IMAGE_TYPE_BUILD_DVD_ISO;
						}else{
							iImageType = IMAGE_TYPE_BUILD_BD_ISO;
						}
						ISOPublisher = sSaved.getProperty("PUBLISHER", " ");
						ISOPrepared = sSaved.getProperty("PREPARER", " ");
						ISOCopyright = sSaved.getProperty("COPYRIGHT", " ");
						ISOAbstract = sSaved.getProperty("ABSTRACT", " ");
						ISOBiblio = sSaved.getProperty("BIBLIOGRAPHY", " ");
						ISOVolume = sSaved.getProperty("VOLUME", " ");
						String sJoliet = sSaved.getProperty("JOLIET", "NO");
						if (sJoliet.equals("YES")) {
							bJoliet = true;
						} else {
							bJoliet = false;
						}
					}
				} else if (sBuildType.equals("AUDIO_CD")) {
					ImageSource.setSelectedIndex(4);
					iDiscSource = DISC_SOURCE_AUDIO;
					// Reads TRACK_1, TRACK_2 and so on until the first missing number; with
					// TRACK_1, TRACK_2 and TRACK_4 only two tracks load.
					int iStringCount = 1;
					String TempTrack = null;
					vAudioSource.clear();
					do {
						String StringName = "TRACK_" + iStringCount++;
						TempTrack = sSaved.getProperty(StringName, null);
						if (TempTrack != null) {
							vAudioSource.add(TempTrack);
						}
					} while (TempTrack != null);
					if (vAudioSource.size() == 0) {
						bLoadingJob = false;
						return false;
					}
					iImageType = IMAGE_TYPE_VIRTUAL_AUDIO_CD;
					AudioBuilder ab = new AudioBuilder(vAudioSource);
					// A negative estimate from AudioBuilder rejects the job.
					if (ab.EstimateAudioImage() < 0) {
						bLoadingJob = false;
						return false;
					}
					String sBuildPath = "[VIRTUAL AUDIO]";
					sDiscPath = sBuildPath;
					sDiscName = sBuildPath;
					ImageFileName.setText(sBuildPath);
				} else {
					bLoadingJob = false;
					return false;
				}
			}
		} else if (sJob.indexOf("COPY") != -1) {
			ImageSource.setSelectedIndex(1);
			String sFileName = sSaved.getProperty("IMAGE_FILE", null);
			// Index 1 is selected first; the remote branch below moves it to 2 once the name is
			// found.
			if (sFileName != null) { // Local
				sDiscPath = sFileName;
				sDiscName = sFileName;

				ImageFileName.setText(sFileName);
				iDiscSource = DISC_SOURCE_LOCAL;
				iDiscHandle = -1;

				try {
					File f = new File(sFileName);
					// File.length returns 0 for a missing file, so a missing or empty image
					// rejects the job.
					long iFileLength = f.length();
					if (iFileLength < 1) {
						bLoadingJob = false;
						return false;
					}

				} catch (Exception f) {
					bLoadingJob = false;
					return false;
				}

			} else {
				sDiscName = sSaved.getProperty("REMOTE_IMAGE", null);
				if (sDiscName != null) {
					// Uses the device in field d, the one last chosen in the combo.
					iDiscHandle = d.getImageUniqueByName(sDiscName, true);
					if (iDiscHandle == -1) {
						JOptionPane.showOptionDialog(null, l
								.getString("CJ.DNF"), ".",
								JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
								null, null, null);
						bLoadingJob = false;
						return false;
					}
					iDiscSource = DISC_SOURCE_REMOTE;
					ImageFileName.setText(sDiscName);
					CopyCheckBox.setSelected(true);
					ImageSource.setSelectedIndex(2);
				}
			}

			// IMAGE_TYPE defaults to RQI; any string other than the four known ones rejects the
			// job.
			String sImageType = sSaved.getProperty("IMAGE_TYPE", "RQI");
			if (sImageType.equals("RQI")) {
				iImageType = IMAGE_TYPE_RQI;
			} else if (sImageType.equals("RAW_CD")) {
				iImageType = IMAGE_TYPE_CD_RAW;
			} else if (sImageType.equals("RAW_DVD")) {
				iImageType = IMAGE_TYPE_DVD_RAW;
			} else if (sImageType.equals("RAW_BD")) {
				iImageType = IMAGE_TYPE_BD_RAW;
			} else {
				bLoadingJob = false;
				return false;
			}
			// FIXATE applies only to raw image types; Api's default is YES
			if (iImageType != IMAGE_TYPE_RQI) {
				bFixated = sSaved.getProperty("FIXATE", "YES").equals("YES");
			}
		}

		// Print Type
		if (sJob.indexOf("PRINT") != -1) {
			PrintCheckBox.setSelected(true);
			// A PRINT job selects the local file entry first; the template and remote branches
			// move the index on.
			PrintSource.setSelectedIndex(1);
			String sPrintFile = sSaved.getProperty("PRINT_FILE", null);
			PrintFileName.setText(sPrintFile);
			iPrintSource = PRINT_SOURCE_PRN;
			iPrintHandle = -1;

			// As with images, a missing or empty print file rejects the job by its length of 0.
			if (sPrintFile != null) {
				try {
					File f = new File(sPrintFile);
					long iFileLength = f.length();
					if (iFileLength < 1) {
						bLoadingJob = false;
						return false;
					}
				} catch (Exception g) {
					bLoadingJob = false;
					return false;
				}
				sPrintPath = sPrintFile;
				sPrintName = sPrintFile;

				iPrintSource = PRINT_SOURCE_PRN;
			} else {
				// Without PRINT_FILE the source becomes template; PRINT_TEMPLATE names a local
				// file, and without it REMOTE_PRINT is looked up on the device.
				PrintSource.setSelectedIndex(2);
				String sTemp = sSaved.getProperty("PRINT_TEMPLATE", null);
				setPrintSource(PRINT_SOURCE_TEMPLATE); // template
				if (sTemp == null) {

					sPrintName = sSaved.getProperty("REMOTE_PRINT", null);
					if (sPrintName == null) {
						bLoadingJob = false;
						return false;
					} else {
						// remote names are padded to 15 characters
						for (int iCount = sPrintName.length(); iCount < 15; iCount++) {
							sPrintName = sPrintName + " ";
						}
						iPrintHandle = d.getImageUniqueByName(sPrintName, false);
						if (iPrintHandle == -1) {
							JOptionPane.showOptionDialog(null, l
									.getString("CJ.PNF"), ".",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.WARNING_MESSAGE, null, null, null);
							bLoadingJob = false;
							return false;
						} else {
							PrintCheckBox.setSelected(true);
							PrintFileName.setText(sPrintName);
							setPrintSource(PRINT_SOURCE_REMOTE); // remote
							PrintSource.setSelectedIndex(3);
						}
					}
				} else {

					try {
						File f = new File(sTemp);
						long iFileLength = f.length();
						if (iFileLength < 1) {
							bLoadingJob = false;
							return false;
						}
					} catch (Exception h) {
						bLoadingJob = false;
						return false;
					}
					sPrintName = sTemp;
					sPrintPath = sTemp;
					PrintFileName.setText(sTemp);
					iPrintSource = PRINT_SOURCE_TEMPLATE;

					String sPrintMedia = sSaved.getProperty("PRINT_MEDIA",
							"PREMIUM");
					// Unknown media or quality strings leave the current values in place.
					if (sPrintMedia.equals("PLAIN")) {
						iMediaType = 0;
					} else if (sPrintMedia.equals("MATTE")) {
						iMediaType = 1;
					} else if (sPrintMedia.equals("PREMIUM")) {
						iMediaType = 2;
					} else if (sPrintMedia.equals("PHOTO")) {
						iMediaType = 3;
					}
					String sPrintQuality = sSaved.getProperty("PRINT_QUALITY",
							"FAST");
					if (sPrintQuality.equals("TEXT")) {
						iQuality = 0;
					} else if (sPrintQuality.equals("FAST")) {
						iQuality = 1;
					} else if (sPrintQuality.equals("NORMAL")) {
						iQuality = 2;
					} else if (sPrintQuality.equals("BEST")) {
						iQuality = 3;
					}
					String sBrightness = sSaved.getProperty("BRIGHTNESS", "0");
					// A non-numeric BRIGHTNESS makes this constructor throw NumberFormatException,
					// which is not caught here.
					Integer brightness = new Integer(sBrightness);
					iBrightness = brightness.intValue();
				}

			}

		}

		// QUANTITY is parsed the same way and throws on non-numeric text; the text field gets the
		// stored string unchanged.
		String sQuantity = sSaved.getProperty("QUANTITY", "1");
		iQuantity = Integer.parseInt(sQuantity);
		QuantityText.setText(sQuantity);
		JobName.setText(sSaved.getProperty("DESCRIPTION", "jkl"));

		bLoadingJob = false;

		return true;
	}

	/**
	 * Validates the form, asks for a file, fills the flag fields through getDialogInfo, then
	 * writes the job as Settings keys in the format JobOpenButton_actionPerformed reads. Nothing
	 * is written when validation fails, the file choice is cancelled, or compare-without-burn is
	 * declined.
	 */
	void JobSaveButton_actionPerformed(ActionEvent e) {

		String sJobFile;

		if (checkJobReady() == false) {
			return;
		}

		JFileChooser chooser = new JFileChooser();
		Globals gl = new Globals();
		// Load Global Settings File
		Settings st = new Settings(gl.getSettingsFile());

		chooser.setCurrentDirectory(new File(st.getProperty("IMAGE_DIR", "")));
		chooser.addChoosableFileFilter(new JobTemplateFilter());

		String sSystem = System.getProperty("os.name");

		if (sSystem.equals("Mac OS X")) {
			FileDialog awt_fd;
			awt_fd = new FileDialog(new Frame(), "Save Job File...",
					FileDialog.SAVE);
			String ImgDir = st.getProperty("IMAGE_DIR", "");

			if (ImgDir.equals("")) {
				ImgDir = "/";
			}
			awt_fd.setDirectory(ImgDir);

			awt_fd.setFilenameFilter(new MacJobImageFilter());
			awt_fd.setVisible(true);
			String sJobFilePath = awt_fd.getDirectory();
			String sMacJobFile = awt_fd.getFile();
			if (sMacJobFile == null) {
				return;
			} else {
				sJobFile = sJobFilePath + sMacJobFile;
			}
		} else {
			chooser.setApproveButtonText("Save");
			chooser.setDialogTitle("Save Job as.....");

			int option = chooser.showDialog(this, l.getString("RD.SAVE"));

			if (option == JFileChooser.APPROVE_OPTION) {
				sJobFile = chooser.getSelectedFile().getAbsoluteFile()
						.toString();
			} else
				return;
		}

		// Worked cases: "/jobs/a.job" has ".job" at index 6 and is kept; "/jobs/a" gives -1 and
		// becomes "/jobs/a.job"; "/jobs/a.JOB" also becomes "/jobs/a.JOB.job", since the test is
		// case-sensitive.
		if (sJobFile.lastIndexOf(".job") < 1) {
			sJobFile += ".job";
		}

		// This runs only after the file dialog succeeds.
		if (!getDialogInfo()) {
			return;
		}
		File t = new File(sJobFile);
		t.delete();
		Settings s = new Settings(sJobFile);

		s.setProperty("DESCRIPTION", GetJobName());
		// Uses field d, the device last chosen in the combo.
		s.setProperty("DEVICE", d.GetDeviceName());
		// Writes iRequired, parsed by getDialogInfo just above.
		s.setProperty("QUANTITY", "" + GetQuantity());

		StringBuffer sb = new StringBuffer();
		// Tokens are joined with "+"; an ISO source with copy and compare gives
		// "BUILD+COPY+COMPARE", which the load splits again with indexOf.
		if ((GetDiscSource() == DISC_SOURCE_ISO9660)
				|| (GetDiscSource() == DISC_SOURCE_AUDIO)) {
			sb.append("BUILD");
		}

		if (GetCopyFlag()) {
			if (sb.length() > 0)
				sb.append("+");
			sb.append("COPY");
			if (GetBurnFlag()) {
				s.setProperty("BURN", "YES");
			} else {
				s.setProperty("BURN", "NO");
			}
		}
		if (GetCompareFlag()) {
			if (sb.length() > 0)
				sb.append("+");
			sb.append("COMPARE");
		}
		if (GetPrintFlag()) {
			if (sb.length() > 0)
				sb.append("+");
			sb.append("PRINT");
		}
		s.setProperty("JOB_TYPE", sb.toString());

		// A remote image writes only REMOTE_IMAGE and leaves bSetType false, so no IMAGE_TYPE key
		// is written and a later load falls back to its RQI default.
		if (GetCopyFlag() || GetCompareFlag()) {
			boolean bSetType = false;
			switch (GetDiscSource()) {
			case DISC_SOURCE_LOCAL: // Local File
				s.setProperty("IMAGE_FILE", sDiscPath);
				bSetType = true;
				break;
			case DISC_SOURCE_REMOTE:
				s.setProperty("REMOTE_IMAGE", sDiscName);
				break;
			case DISC_SOURCE_ISO9660:
				s.setProperty("BUILD_PATH", ImageFileName.getText());
				bSetType = true;
				break;
			case DISC_SOURCE_AUDIO:
				s.setProperty("IMAGE_FILE", GetDiscPath());
				bSetType = true;
				break;
			}
			if (bSetType) {
				switch (getImageType()) {
				case IMAGE_TYPE_CD_RAW:
					s.setProperty("IMAGE_TYPE", "RAW_CD");
					break;
				case IMAGE_TYPE_DVD_RAW:
					s.setProperty("IMAGE_TYPE", "RAW_DVD");
					break;
				case IMAGE_TYPE_RQI:
					s.setProperty("IMAGE_TYPE", "RQI");
					break;
				case IMAGE_TYPE_BD_RAW:
					s.setProperty("IMAGE_TYPE", "RAW_BD");
					break;
				case IMAGE_TYPE_BUILD_CD_ISO:
					s.setProperty("BUILD_TYPE", "ISO_CD");
					break;
				case IMAGE_TYPE_BUILD_DVD_ISO:
					s.setProperty("BUILD_TYPE", "ISO_DVD");
					break;
				case IMAGE_TYPE_BUILD_BD_ISO:
					s.setProperty("BUILD_TYPE", "ISO_BD");
					break;
				case IMAGE_TYPE_VIRTUAL_AUDIO_CD:
					s.setProperty("BUILD_TYPE", "AUDIO_CD");
					break;
				}
				// FIXATE applies only to raw image types, as Api reads it
				if ((iImageType == IMAGE_TYPE_CD_RAW) || (iImageType == IMAGE_TYPE_DVD_RAW) || (iImageType == IMAGE_TYPE_BD_RAW)) {
					s.setProperty("FIXATE", isFixated() ? "YES" : "NO");
				}
			}
		}

		// Stays true unless a flagged print job uses a remote file, so media, quality and
		// brightness are written for any other job when the device printer is a FLASH_JET type.
		boolean bSetPrintType = true;

		if (GetPrintFlag()) {
			switch (getPrintSource()) {
			case PRINT_SOURCE_PRN: // file
				s.setProperty("PRINT_FILE", GetPrintPath());
				break;
			case PRINT_SOURCE_TEMPLATE: // Template
				s.setProperty("PRINT_TEMPLATE", GetPrintPath());
				break;
			case PRINT_SOURCE_REMOTE: // Remote
				s.setProperty("REMOTE_PRINT", sPrintName);
				bSetPrintType = false;
				break;
			}
		}
		// save iso info
		if (GetDiscSource() == DISC_SOURCE_ISO9660) {
			if (getJoliet()) {
				s.setProperty("JOLIET", "YES");
			} else {
				s.setProperty("JOLIET", "NO");
			}
			s.setProperty("PUBLISHER", getISOPublisher());
			s.setProperty("COPYRIGHT", getISOCopyright());
			s.setProperty("PREPARER", getISOPrepared());
			s.setProperty("ABSTRACT", getISOAbstract());
			s.setProperty("VOLUME", getISOVolume());
			s.setProperty("BIBLIOGRAPHY", getISOBiblio());
		}

		if (bSetPrintType == true) { // Not a remote file therefore settings
										// apply
			if ((d.GetPrinterType() == d.FLASH_JET)
					|| (d.GetPrinterType() == d.FLASH_JET_2)) {
				switch (iMediaType) {
				case 0:
					s.setProperty("PRINT_MEDIA", "PLAIN");
					break;
				case 1:
					s.setProperty("PRINT_MEDIA", "MATTE");
					break;
				case 2:
					s.setProperty("PRINT_MEDIA", "PREMIUM");
					break;
				case 3:
					s.setProperty("PRINT_MEDIA", "PHOTO");
					break;
				}
				switch (iQuality) {
				case 0:
					s.setProperty("PRINT_QUALITY", "TEXT");
					break;
				case 1:
					s.setProperty("PRINT_QUALITY", "FAST");
					break;
				case 2:
					s.setProperty("PRINT_QUALITY", "NORMAL");
					break;
				case 3:
					s.setProperty("PRINT_QUALITY", "BEST");
					break;
				}
				Integer brightness = new Integer(iBrightness);
				s.setProperty("BRIGHTNESS", brightness.toString());
			}
		}

		Vector at = getAudioSource();
		// Tracks are written as TRACK_1, TRACK_2 and so on, the 1-based names the load loop reads
		// until the first missing number.
		if (GetDiscSource() == DISC_SOURCE_AUDIO) {

			for (int trackIndex = 0; trackIndex < at.size(); trackIndex++) {

				s
						.setProperty("TRACK_" + (trackIndex + 1), at.get(
								trackIndex).toString());
			}
			return;
		}
	}

	/**
	 * Shows directories and files with a case-insensitive .job suffix; the description is a fixed
	 * string.
	 */
	private static class JobTemplateFilter extends FileFilter {
		public boolean accept(File file) {
			if (file == null) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			String fileName = file.getName();
			if (fileName.toLowerCase().endsWith(".job")) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			new Language();
			return "Jobs (*.job)";
		}
	}

}
