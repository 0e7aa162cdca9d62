/*
 * Builds a Swing window that manages a queue of jobs for networked devices and keeps it in step
 * with two shared Vectors, Devices and Jobs. The constructor starts three socket listener threads,
 * reads the language and the saved device entries from Settings, and builds the menus, the toolbar
 * and a JTable backed by MainJobTable. It then starts the TNTimer and APITimer threads. TNTimer
 * calls CheckJobs every second and CheckJobProgress on every fifth pass; CheckJobProgress advances
 * each Job, hands API jobs to Api, and refreshes the table rows for the local view or for one
 * device's view. Toolbar and menu handlers act on the job at iRowSelected, an index into Jobs that
 * the selection listener works out by subtracting iRemoteRows from the table row.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TrueNet extends JFrame {

	/**
	 * UID needed for serialisation.
	 */
	static final long serialVersionUID = 0;

	public static final String sSettingsFileName = new String("c:\\truenet.tns");
	/**
	 * Set by ReadSettings from the API_DIR key; stays null when the settings file has no such
	 * entry.
	 */
	String sApiDir;

	//______________________________________Globals______________________________________//

	// Main menu
	private JMenuBar jMenuBar = new JMenuBar();
	private JMenu SetupMenu = new JMenu();
	private JMenu AboutMenu = new JMenu();
	private JMenuItem MenuAbout = new JMenuItem();
	private JMenuItem MenuNetworkDevice = new JMenuItem();
	private JMenuItem MenuISOSysDef = new JMenuItem();
	private JMenuItem MenuAPISystem = new JMenuItem();
	private JMenuItem MenuDirSetup = new JMenuItem();
	private JMenuItem MenuLogFile = new JMenuItem();

	// Tool bar and buttons
	private JToolBar MainToolBar = new JToolBar();
	/**
	 * ImageIcon given a bare file name resolves it against the working directory, so these images
	 * must sit in the directory the program is started from or the buttons show no icon.
	 */
	private Icon CJBIcon = new ImageIcon("StartJob.gif");
	private JButton CreateJobButton = new JButton(CJBIcon);
	private Icon SJBIcon = new ImageIcon("StopJob.gif");
	private JButton StopJobButton = new JButton(SJBIcon);
	private Icon DelJBIcon = new ImageIcon("DelDone.gif");
	private JButton DelJobButton = new JButton(DelJBIcon);
	private Icon PauseJobIcon = new ImageIcon("PauseJob.gif");
	private JButton PauseJobButton = new JButton(PauseJobIcon);
	private Icon IncJobIcon = new ImageIcon("IncJob.gif");
	private JButton IncJobButton = new JButton(IncJobIcon);
	private Icon DecJobIcon = new ImageIcon("DecJob.gif");
	private JButton DecJobButton = new JButton(DecJobIcon);
	private Icon ResetJobIcon = new ImageIcon("ResetJob.gif");
	private JButton ResetJobButton = new JButton(ResetJobIcon);
	private Icon TopJobIcon = new ImageIcon("TopJob.gif");
	private JButton TopJobButton = new JButton(TopJobIcon);
	private Icon RestartJobIcon = new ImageIcon("RestartJob.gif");
	private JButton RestartJobButton = new JButton(RestartJobIcon);
	private Icon AllJBIcon = new ImageIcon("AllJobs.gif");
	private JToggleButton AllJobsButton = new JToggleButton(AllJBIcon);
	private Icon AllDevIcon = new ImageIcon("AllDevs.gif");
	private JToggleButton AllDevsButton = new JToggleButton(AllDevIcon);
	private Icon RemoteIcon = new ImageIcon("Remote.gif");
	private JButton RemoteButton = new JButton(RemoteIcon);
	private Icon DelDnIcon = new ImageIcon("DelAllDone.gif");
	private JButton DelDoneButton = new JButton(DelDnIcon);
	private Icon RefreshIcon = new ImageIcon("Refresh.gif");
	private JButton RefreshButton = new JButton(RefreshIcon);
	private Icon TrueLabelIcon = new ImageIcon("Label.gif");
	private JButton TrueLabelButton = new JButton(TrueLabelIcon);
	private Icon IsoIcon = new ImageIcon("iso.gif");
	private JButton IsoButton = new JButton(IsoIcon);
	private Icon AudioIcon = new ImageIcon("audio.gif");
	private JButton AudioButton = new JButton(AudioIcon);

	// Languages
	Language l = new Language();

	// Other items
	TitledBorder titledBorder1;
	/**
	 * Entry 0 is always the local view; entry n from 1 upward stands for Devices.get(n - 1),
	 * because RefreshMachineList adds the devices in Devices order after the local entry.
	 */
	private JComboBox MachineList = new JComboBox();

	//File and Jobs menu
	JCheckBoxMenuItem[] viewMenuItems;
	private JMenu FileMenu = new JMenu();
	private JMenu JobMenu = new JMenu();
	private JMenu ToolMenu = new JMenu();
	private JCheckBoxMenuItem MenuRememberWindows = new JCheckBoxMenuItem();
	private JMenuItem MenuClose = new JMenuItem();
	private JMenu UpdateMenu = new JMenu();
	private JMenuItem MenuUpdateDeviceFW = new JMenuItem();
	private JMenuItem MenuUpdateDeviceLoaderFW = new JMenuItem();
	private JMenuItem MenuUpdateDeviceDriveFW = new JMenuItem();
	private JMenuItem MenuUpdateLicense = new JMenuItem();
	private JMenuItem PauseAllJobs = new JMenuItem();
	private JMenuItem RestartAllJobs = new JMenuItem();
	private JMenuItem MenuRemoteFiles = new JMenuItem();
	private JMenuItem MenuOpenJobs = new JMenuItem();
	private JMenuItem MenuSaveJobs = new JMenuItem();
	JMenuItem jMenuItem1 = new JMenuItem();
	private JMenuItem NewJobMenu = new JMenuItem();
	private JMenuItem StopJobMenu = new JMenuItem();
	private JMenuItem DeleteJobMenu = new JMenuItem();
	private JMenuItem DelDoneJobMenu = new JMenuItem();
	private JMenuItem RestartJobMenu = new JMenuItem();
	private JMenuItem MakeJobHighestMenu = new JMenuItem();
	private JMenuItem IncJobPriorityMenu = new JMenuItem();
	private JMenuItem DecJobPriorityMenu = new JMenuItem();
	private JMenuItem ResetRestartJobMenu = new JMenuItem();
	private JMenuItem CreateLabelMenu = new JMenuItem();
	private JMenuItem CreateISOMenu = new JMenuItem();
	private JMenuItem CreateAudioMenu = new JMenuItem();

	// Main table
	private JScrollPane MainWindow = new JScrollPane();
	/**
	 * Index into Jobs of the selected job, written by the selection listener in the constructor.
	 * In a device view it can be negative, so every handler that reads it range-checks it before
	 * calling Jobs.get.
	 */
	int iRowSelected;
	int iRemoteRows; // rows of a device's own jobs, listed before ours in its view
	/**
	 * Set at the start of AddDevice_actionPerformed and cleared only after RefreshMachineList has
	 * rebuilt MachineList. While it is true, CheckJobs and MachineList_actionPerformed skip their
	 * table refresh.
	 */
	boolean bAddDeviceAction = false;
	/**
	 * Created in jbInit; CheckJobProgress clears, appends or overwrites its rows on every refresh.
	 */
	MainJobTable RQJobs;
	JTable JobTable;

	/**
	 * True when the mrj.version system property exists; macOSXRegistration does nothing unless
	 * this flag is set.
	 */
	public static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

	static final int MENU_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	//______________________________________GLOBAL VARIABLES______________________________________//

	boolean iBool;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	Properties settings = new Properties();
	TitledBorder titledBorder2;
	TitledBorder titledBorder3;
	TitledBorder titledBorder4;
	TitledBorder titledBorder5;

	/**
	 * Device list shared by the event thread, the timers and UDPListener. ReadSettings loads the
	 * saved entries into it, UDPListener appends hosts that answer the broadcast, and the
	 * CreateJob, AddDevice, RemoteDialog and firmware dialogs receive the same list.
	 */
	Vector Devices = new Vector();
	/**
	 * Local job queue. The priority handlers treat a lower index as a higher place: TopJobButton
	 * moves a job to index 0 and NewJob appends new jobs at the end. Most handlers lock on this
	 * Vector while they reorder or remove jobs.
	 */
	Vector Jobs = new Vector();

	/**
	 * Scratch Device reference shared across methods and threads. RefreshMachineList, the firmware
	 * handlers and UDPListener all assign it, so its value after a call is whatever that call last
	 * stored.
	 */
	Device d; // Device that is currently being processed

	/**
	 * The threads are created here but started at different times. The three listeners start at
	 * the top of the constructor. The two timers start only after jbInit has built RQJobs and
	 * JobTable and api exists, because their calls use all three.
	 */
	TNTimer Tr = new TNTimer(this);
	UDPListener IPListener = new UDPListener(this);
	TCPListener TCPLogging = new TCPListener(this);
	NetworkDebugLogging DebugLogger = new NetworkDebugLogging(this);
	APITimer ApiTimer = new APITimer(this);
	/**
	 * Built in the constructor from API_DIR, with the working directory as the default.
	 * APITimer.run dereferences it on its first line, so it must be assigned before
	 * ApiTimer.start.
	 */
	Api api;
	/**
	 * Path of Settings.dat in the working directory. Each handler opens a fresh Settings on this
	 * path instead of keeping one open, so it always reads what earlier handlers wrote.
	 */
	String sSettingsFile;

	//______________________________________FUNCTIONS______________________________________//

	// Construct the frame
	public TrueNet() {
		// Any exception in this block is printed and construction carries on. The lines after the
		// block dereference JobTable, which only jbInit creates.
		try {

			//_____Start Network Listeners and debug stuff_____//

			TCPLogging.start(); // Start listening to TCP messages from Scopa
			// UDPListener has to be receiving before jbInit sends the discovery broadcast, or
			// early replies would be lost.
			IPListener.start(); // Start listening for replies from other computers running TrueNet
			DebugLogger.start(); // Start listening to TCP messages for debugging of Scopa

			// Getting language and settings file
			sSettingsFile = System.getProperty("user.dir") + System.getProperty("file.separator") + "Settings.dat";

			// This reads the LANGUAGE value that main may have just written from the language
			// dialog.
			Settings s = new Settings(sSettingsFile);
			Globals g = new Globals();

			// Default to english
			l.setLanguage(l.ENGLISH);

			// In OEM mode the language is left at English
			if (g.isOEM() == false) {
				// Only "ENGLISH" and "Deutsch" are recognised; any other value falls back to
				// English, and a missing value leaves the English default set above.
				String Lang = s.getProperty("LANGUAGE", null);

				if (Lang != null) {
					if (Lang.equals("ENGLISH")) {
						l.setLanguage(l.ENGLISH);
					} else if (Lang.equals("Deutsch")) {
						l.setLanguage(l.GERMAN);
					} else {
						l.setLanguage(l.ENGLISH);
					}
				}

				// Copies the chosen language into Globals so that code outside this frame reading
				// it from there sees the same setting.
				g.setLanguage(l.getLanguage());

			}

			// Must come after the language is set, because jbInit reads every menu, tooltip and
			// column title through l at build time.
			jbInit(); // Initialise and paint GUI

			// Both this exact os.name match and the MAC_OS_X flag inside macOSXRegistration must
			// hold before the adapter is loaded.
			if (System.getProperty("os.name").equals("Mac OS X")) {
				macOSXRegistration();
			}

			// Create the Api System
			api = new Api(s.getProperty("API_DIR", System.getProperty("user.dir")));

			//Need to check for two screens
			//Make the width only take one screen
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int hSize = screenSize.height;
			int wSize = screenSize.width;
			// A width more than twice the height is treated as two side-by-side screens. For
			// 3840x1080, 3840 > 2160, so the width halves to 1920 and the frame becomes 1880 x
			// 800. A single 1920x1080 screen gives 1840 x 800.
			if (wSize > (hSize * 2)) {
				wSize = wSize / 2;
				setSize((wSize - 40), hSize - 280); // Dual Monitors
			} else {
				setSize(wSize - 80, hSize - 280); //Single Monitors
			}

			// This size and position replace the setBounds call made earlier inside jbInit.
			setLocation(20, 40);

			// With -NOGUI the frame is still fully built, listeners and timers included, but it is
			// never put on screen.
			if (!Globals.bNOGUI) {
				setVisible(true); // Show the Frame on Screen
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Single selection makes getMinSelectionIndex in the listener below the one selected row.
		JobTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JobTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		ListSelectionModel rowSM = JobTable.getSelectionModel();
		// The listener only records the index; the handlers read iRowSelected later, when a button
		// or menu item is used.
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages

				if (e.getValueIsAdjusting())
					return;
				// Find out which indexes are selected.
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// An empty selection leaves iRowSelected at its previous value. Example: in a
				// device view with 3 of the device's own rows first, clicking table row 4 gives 4
				// - 3 = 1, the second job in Jobs, while clicking row 1 gives -2.
				if (!lsm.isSelectionEmpty()) {
					// Our job's place in Jobs; negative for a row of a device's own job
					iRowSelected = lsm.getMinSelectionIndex() - iRemoteRows;
				}

			}
		});

		// Start job check timer thread
		Tr.start();
		// Start API Thread
		ApiTimer.start();

		// Check to see that there are some networking devices

		if (Devices.isEmpty()) {

			// By this point Devices holds the saved entries plus any broadcast replies already
			// received. If it is still empty, answering YES opens the add-device dialog with a
			// null event.
			int response = JOptionPane.showConfirmDialog(null, l.getString("NN.NoNetDef"), "TrueNet", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response == JOptionPane.YES_OPTION) {
				AddDevice_actionPerformed(null);
			}
		}

	}


	// File entry point
	public static void main(String[] args) {

		// Allow TrueNet to be started with no gui.
		if (args.length > 0) {
			// -NOGUI anywhere among the arguments sets the flag and other arguments are ignored.
			// It must be set before the TrueNet constructor runs, because the constructor reads
			// it.
			for (int iCount = 0; iCount < args.length; iCount++) {
				if (args[iCount].equals("-NOGUI")) {
					Globals.bNOGUI = true;
				}

			}
		}
		// The look and feel is set before any Swing component is created, including the language
		// dialog below, so all of them use it. A failure is printed and the default look is kept.
		try {
			// Need to get a decent look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "TrueNet");
		}

		catch (Exception e) {

			e.printStackTrace();
		}

		// Globals is initialised and given the settings path before anything reads it;
		// BroadcastIPCheck later reads the same path through Globals.getSSettingsFile.
		Globals g = new Globals();
		g.Init();

		g.setSettingsFile(System.getProperty("user.dir") + System.getProperty("file.separator") + "Settings.dat");

		Settings s = new Settings(g.getSettingsFile());
		String sLanguage = s.getProperty("LANGUAGE", null);

		g.getDebugLogging();

		// Figure out the appropriate language
		Language l = new Language();

		// In OEM mode always use English
		if (g.isOEM()) {
			// OEM mode never shows the language dialog and never changes the stored LANGUAGE
			// value.
			l.setLanguage(l.ENGLISH);
		}

		else if (sLanguage == null) { // No Language selected yet

			// Set default to English
			l.setLanguage(l.ENGLISH);

			//Display the language selection dialog
			LangSelect ls = new LangSelect();
			// The dialog is modal, so setVisible blocks until the user closes it and the choice
			// can be read straight afterwards. The choice is stored under LANGUAGE, so later
			// starts skip the dialog, and the constructor reads it back.
			ls.setModal(true);
			ls.setResizable(false);
			ls.setLocation(new Point(100, 100));
			ls.setVisible(true);

			// Get the Selected Language
			sLanguage = ls.getSelectedLangauge();

			// Update the Settings
			s.setProperty("LANGUAGE", sLanguage);

		}

		// Now show the Main GUI which imports whatever language properties were just set
		TrueNet Tn = new TrueNet();

		if (Globals.bNOGUI) {
			System.out.println("TrueNet Started in [NO GUI] mode");
		} else {
			Tn.setVisible(true);
		}

	}

	//_____Routines_____//

	void CheckJobs() {
		//Used to check the job tables status and clean it up
		//It should really be done using proper listeners

		if (bAddDeviceAction == false) {
			// Check if we are in local or remote mode
			int iSelected = MachineList.getSelectedIndex();
			// Only the local view is checked here. A mismatch between row count and Jobs.size()
			// triggers a full refresh; for example, after a delete leaves 4 rows for 3 jobs,
			// CheckJobProgress rebuilds the rows. Device views are refreshed only by the timer's
			// periodic CheckJobProgress.
			if (iSelected == 0) {
				// Locol Mode
				if (RQJobs.getRowCount() != Jobs.size()) {
					CheckJobProgress();
				}
			}
		}
	}

	/**
	 * Sends one UDP request asking other hosts to report their address; the answers arrive later,
	 * on UDPListener's thread. A BROADCAST_IP value in the settings file replaces the all-ones
	 * broadcast address. Any failure is printed and ignored.
	 */
	private void BroadcastIPCheck() {
		try {
			byte[] msg = "TELL TRUENET IP".getBytes();

			sendBroadcast(msg, new Settings(Globals.getSSettingsFile()).getProperty("BROADCAST_IP", "255.255.255.255"));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private long getMyIPAddress() {
		byte b[] = new byte[20];
		long l = 0;
		long t;

		try {
			InetAddress local = InetAddress.getLocalHost();
			b = local.getAddress();

			t = (int) b[3] & 0xff;
			l = t;
			t = (int) b[2] & 0xff;
			l += t << 8;
			t = (int) b[1] & 0xff;
			l += t << 16;
			t = (int) b[0] & 0xff;
			l += t << 24;

			return (l);
		} catch (Exception e) {
			System.out.println(e);
			return (l);
		}
	}

	/**
	 * Restores the remember-positions flag (YES by default), API_DIR and the saved devices. It
	 * then blocks, polling each device every 500 ms, until each one reports its fast
	 * initialisation done. Because jbInit calls it, the window is not built until that wait ends.
	 */
	private void ReadSettings() {
		new Globals();
		Settings s = new Settings(sSettingsFile);

		if ((s.getProperty("REMEMBER_POSITIONS", "YES")).equals("YES")) {
			MenuRememberWindows.setSelected(true);
		} else {
			MenuRememberWindows.setSelected(false);
		}

		sApiDir = s.getProperty("API_DIR", null);

		// Read in Device information
		String sTemp = s.getProperty("DEVICE_COUNT", "0");
		// Keys are numbered from 0. With DEVICE_COUNT 2 it reads DEVICE_0_NAME/IP and
		// DEVICE_1_NAME/IP; a missing name or address becomes an empty string, and a count of 0 or
		// less reads nothing.
		int iDeviceCount = Integer.parseInt(sTemp, 10);
		if (iDeviceCount > 0) {
			int iCount;

			for (iCount = 0; iCount < iDeviceCount; iCount++) {
				sTemp = "DEVICE_" + iCount + "_NAME";
				String sDeviceName = s.getProperty(sTemp, "");

				sTemp = "DEVICE_" + iCount + "_IP";
				String sDeviceIP = s.getProperty(sTemp, "");

				// Saved devices are created with true as the third argument, while UDPListener
				// passes false. WriteSettings saves only devices whose GetFixedIP is true.
				Devices.add(new Device(sDeviceName, sDeviceIP, true));
				Device d = (Device) Devices.get(iCount);
			}

			// Wait until every device has finished its fast initialisation
			for (iCount = 0; iCount < iDeviceCount; iCount++) {
				Device d = (Device) Devices.get(iCount);
				// The wait runs one device at a time in list order, so the total time is set by
				// the slowest device.
				while (d.GetFastIFlag()) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		}
	}

	/**
	 * Saves only devices whose GetFixedIP is true and numbers them densely. If Devices holds A
	 * (fixed), B (not fixed) and C (fixed), the file gets DEVICE_0 = A, DEVICE_1 = C and
	 * DEVICE_COUNT 2. ReadSettings reads only up to DEVICE_COUNT, so higher-numbered keys never
	 * come back.
	 */
	private void WriteSettings() {
		Settings s = new Settings(System.getProperty("user.dir") + System.getProperty("file.separator") + "Settings.dat");

		int iDeviceCount = Devices.size();
		int iSaveCount = 0;

		System.out.println("Writing Settings.....");
		if (iDeviceCount > 0) {
			for (int iCount = 0; iCount < iDeviceCount; iCount++) {
				Device d = (Device) Devices.get(iCount);
				if (d.GetFixedIP()) {
					iSaveCount++;

					System.out.println("Adding : " + d.GetDeviceName() + " : " + d.GetDeviceIP());
					String sTemp = "DEVICE_" + (iSaveCount - 1) + "_NAME";
					s.setProperty(sTemp, d.GetDeviceName());

					sTemp = "DEVICE_" + (iSaveCount - 1) + "_IP";
					s.setProperty(sTemp, d.GetDeviceIP());
				} else {
					System.out.println("NOT Adding : " + d.GetDeviceName() + " : " + d.GetDeviceIP());
				}
			}
		}

		// The count is written after the entries and equals the number of fixed devices saved,
		// which may be less than Devices.size().
		Integer iTemp = new Integer(iSaveCount);
		s.setProperty("DEVICE_COUNT", iTemp.toString());
	}

	//	Configure GUI
	private void jbInit() throws Exception {

		// jbInit first reads the settings and the device list and sends the discovery broadcast,
		// then creates the table model and JTable, wires every menu item and toolbar button to its
		// handler, and lays out the frame. It relies on l already holding the chosen language.
		Globals g = new Globals();

		titledBorder2 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		titledBorder4 = new TitledBorder("");
		titledBorder5 = new TitledBorder("");

		// Devices must be filled before RefreshMachineList, at the end of this method, lists them
		// in MachineList.
		ReadSettings(); // Get values from our settings file

		// UDPListener is already running, so hosts that answer this broadcast are appended to
		// Devices on its thread while the GUI is still being built.
		BroadcastIPCheck(); // Triger Other TrueNet hosts to respond so we can get there IP addresses

		// MainJobTable reads its column titles through this frame's l, so it must be created after
		// the language is set.
		RQJobs = new MainJobTable(this);
		JobTable = new JTable(RQJobs);

		setIconImage(Toolkit.getDefaultToolkit().getImage("Discs.gif")); // Set icon in title bar

		MenuRemoteFiles.setActionCommand("RemoteFilesMenu");
		// A white viewport keeps the area below the last row white rather than the frame's default
		// background.
		MainWindow.getViewport().setBackground(Color.white);

		MainWindow.setAlignmentY((float) 0.5); // Change to centred vertically
		MainWindow.setBorder(BorderFactory.createLoweredBevelBorder());
		MainWindow.setDebugGraphicsOptions(0); // None
		MainWindow.setOpaque(false);

		// Refresh broadcasts again for new hosts and rebuilds the table at once, without waiting
		// for the timer's next pass.
		RefreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BroadcastIPCheck();
				CheckJobProgress();
			}
		});

		titledBorder1 = new TitledBorder("");
		setBounds(10, 10, 800, 700);
		getContentPane().setLayout(gridBagLayout1); // Full layout

		// External FRAME properties
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("TrueNet");

		////////////////////////////
		////////Setup Settings//////
		////////////////////////////
		SetupMenu.setText(l.getString("TN.M.Setup"));
		AboutMenu.setText(l.getString("TN.M.About"));
		MenuAbout.setText(l.getString("TN.AM.About"));
		MenuAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuAbout_actionPerformed();
			}
		});

		// The dialog is filled with the saved API directories. Only OK stores the new directories
		// and passes them to the live Api object, but the dialog position is saved whether or not
		// OK was pressed. The saved position is applied only while remember-positions is on.
		MenuAPISystem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Point p = new Point(0, 0);

				GetApiDir apd = new GetApiDir();
				Settings s = new Settings(sSettingsFile);
				apd.setDirText(s.getProperty("API_DIR", ""));
				apd.setPrintDirText(s.getProperty("API_PRINT_DIR", ""));
				apd.setModal(true);

				if (MenuRememberWindows.isSelected()) {
					// Positions default to 20,20 when the file has none; a non-numeric stored
					// value would throw NumberFormatException out of this handler.
					p.x = Integer.parseInt(s.getProperty("API_DIR_X", "20"));
					p.y = Integer.parseInt(s.getProperty("API_DIR_Y", "20"));
					apd.setLocation(p);
				}

				apd.setVisible(true);

				if (apd.isOK()) {
					s.setProperty("API_DIR", apd.getDirText());
					s.setProperty("API_PRINT_DIR", apd.getPrintDirText());

					// The running Api object is updated directly, so APITimer's next poll already
					// uses the new directories without a restart.
					api.setApiDirectory(apd.getDirText());
					api.setApiPrintDirectory(apd.getPrintDirText());

				}

				p = apd.getLocation();

				s.setProperty("API_DIR_X", new Integer(p.x).toString());
				s.setProperty("API_DIR_Y", new Integer(p.y).toString());

			}
		});

		// Same pattern as the API dialog: saved position when remembering, prefilled image and
		// print directories, values stored only on OK, and the position stored every time.
		MenuDirSetup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Point p = new Point(0, 0);
				Settings s = new Settings(sSettingsFile);

				GetImageDir id = new GetImageDir();

				id.setModal(true);

				if (MenuRememberWindows.isSelected()) {
					p.x = Integer.parseInt(s.getProperty("IMAGE_DIR_X", "20"));
					p.y = Integer.parseInt(s.getProperty("IMAGE_DIR_Y", "20"));
					id.setLocation(p);
				}

				id.setImageDir(s.getProperty("IMAGE_DIR", ""));
				id.setPrintDir(s.getProperty("PRINT_DIR", ""));
				id.setModal(true);
				id.show();

				if (id.isOK()) {
					s.setProperty("IMAGE_DIR", id.getImageDir());
					s.setProperty("PRINT_DIR", id.getPrintDir());

				}

				p = id.getLocation();

				s.setProperty("IMAGE_DIR_X", new Integer(p.x).toString());
				s.setProperty("IMAGE_DIR_Y", new Integer(p.y).toString());

			}
		});

		// The log dialog follows the same pattern. LOG_ENABLED is stored as YES or NO, and any
		// stored value other than YES is shown as disabled.
		MenuLogFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Point p = new Point(0, 0);
				Settings s = new Settings(sSettingsFile);

				LogFileSetup id = new LogFileSetup();

				id.setModal(true);

				if (MenuRememberWindows.isSelected()) {
					p.x = Integer.parseInt(s.getProperty("LOG_FILE_X", "20"));
					p.y = Integer.parseInt(s.getProperty("LOG_FILE_Y", "20"));
					id.setLocation(p);
				}

				id.setLogFile(s.getProperty("LOG_FILE", ""));

				String sLogEnabled = s.getProperty("LOG_ENABLED", "NO");

				if (sLogEnabled.equals("YES")) {
					id.setLogEnabled(true);
				} else {
					id.setLogEnabled(false);
				}

				id.setModal(true);
				id.show();

				if (id.isOK()) {
					s.setProperty("LOG_FILE", id.getLogFile());

					if (id.getLogEnabled()) {
						s.setProperty("LOG_ENABLED", "YES");
					} else {
						s.setProperty("LOG_ENABLED", "NO");
					}
				}

				p = id.getLocation();

				s.setProperty("LOG_FILE_X", new Integer(p.x).toString());
				s.setProperty("LOG_FILE_Y", new Integer(p.y).toString());

			}
		});

		//////////////////////////
		///Menu and Tool Bars/////
		/////////////////////////
		MenuNetworkDevice.setToolTipText(l.getString("TN.TT.SetupNet"));
		MenuNetworkDevice.setText(l.getString("TN.SM.NetworkDevice"));
		MenuNetworkDevice.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddDevice_actionPerformed(e);
			}
		});
		MenuISOSysDef.setToolTipText(l.getString("TN.TT.SetupISO"));
		MenuISOSysDef.setText(l.getString("TN.SM.ISOSystemMenu"));
		MenuISOSysDef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ISOSetting_actionPerformed(e);
			}
		});

		MenuAPISystem.setToolTipText(l.getString("TN.TT.SetupAPI"));
		MenuAPISystem.setText(l.getString("TN.SM.APISystem"));
		MenuDirSetup.setToolTipText(l.getString("TN.TT.SetupImageDir"));
		MenuDirSetup.setText(l.getString("TN.SM.DefaultImageDir"));
		MenuLogFile.setToolTipText(l.getString("TN.TT.SetupLog"));
		MenuLogFile.setText(l.getString("TN.SM.SetupLogFile"));

		MenuRememberWindows.setToolTipText(l.getString("TN.TT.RememberDialog"));
		MenuRememberWindows.setText(l.getString("TN.SM.RememberDialog"));

		////////////////////////////////////
		//////Buttons Call Back, Tool TIP///
		//////Defaults			 ///
		//////////////////////////////////
		// Button styles - Margins
		MainToolBar.setAlignmentX((float) 0.0);
		// A fixed, borderless toolbar keeps the buttons in grid row 0 and stops the bar from being
		// dragged off the frame.
		MainToolBar.setBorder(null);
		MainToolBar.setMargin(new Insets(1, 1, 1, 1));
		MainToolBar.setFloatable(false);

		// Create Job Button and Tooltip
		CreateJobButton.setAlignmentY((float) 0.0);
		// Equal maximum, minimum and preferred sizes keep each icon button at exactly 24x24
		// whatever the look and feel wants; the other toolbar buttons below repeat this.
		CreateJobButton.setMaximumSize(new Dimension(24, 24));
		CreateJobButton.setMinimumSize(new Dimension(24, 24));
		CreateJobButton.setPreferredSize(new Dimension(24, 24));
		CreateJobButton.setToolTipText(l.getString("TN.TT.Createnewjob"));
		CreateJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewJob_actionPerformed(e);
			}
		});

		// Stop Job Button and Tooltip
		StopJobButton.setAlignmentY((float) 0.0);
		StopJobButton.setMaximumSize(new Dimension(24, 24));
		StopJobButton.setMinimumSize(new Dimension(24, 24));
		StopJobButton.setPreferredSize(new Dimension(24, 24));
		StopJobButton.setToolTipText(l.getString("TN.TT.StopJob"));
		// Stops the job at iRowSelected; this same listener object is reused later by the Stop
		// menu item.
		StopJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int iRow;
				iRow = iRowSelected;
				synchronized (Jobs) {
					// An empty table means nothing can be selected, so the handler does nothing.
					if (RQJobs.getRowCount() == 0) {
						;
					} else if (iRow >= 0 && iRow < Jobs.size()) {
						Job j = (Job) Jobs.get(iRow);
						j.stopJob();
						// CheckJobs may call CheckJobProgress, which locks Jobs again; this thread
						// already holds that monitor, so the nested lock does not block.
						CheckJobs();

					}
				}
			}
		});

		// Machine list and tooltip
		MachineList.setAlignmentX((float) 1.0);
		MachineList.setAlignmentY((float) 0.0);
		MachineList.setMaximumSize(new Dimension(200, 24));
		MachineList.setMinimumSize(new Dimension(200, 24));
		MachineList.setPreferredSize(new Dimension(200, 24));
		MachineList.setToolTipText(l.getString("TN.TT.SelectNetDev"));
		// Changing the view toggles the priority buttons and refreshes the table.
		MachineList.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MachineList_actionPerformed(e);
			}
		});

		// Delete Job and tool tip
		DelJobButton.setAlignmentY((float) 0.0);
		DelJobButton.setMaximumSize(new Dimension(24, 24));
		DelJobButton.setMinimumSize(new Dimension(24, 24));
		DelJobButton.setPreferredSize(new Dimension(24, 24));
		DelJobButton.setToolTipText(l.getString("TN.TT.DeleteJob"));
		DelJobButton.setActionCommand("DelJob");
		DelJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteJob_actionPerformed(e);
			}
		});

		// Job Menu and Job Sub-Menu
		JobMenu.setText(l.getString("TN.M.Jobs"));
		ToolMenu.setText(l.getString("TN.M.Tools"));

		// File Menu and File Sub-Menu
		FileMenu.setText(l.getString("TN.M.File"));
		MenuClose.setText(l.getString("TN.FM.ClosePROG"));

		// Firmware Sub-Menu
		UpdateMenu.setText(l.getString("TN.M.Update"));
		MenuUpdateDeviceFW.setText(l.getString("TN.UM.UpdateSystem"));
		MenuUpdateDeviceFW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SystemFWUpdate_actionPerformed(e);
			}
		});
		MenuUpdateDeviceLoaderFW.setText(l.getString("TN.UM.UpdateRobotics"));
		MenuUpdateDeviceLoaderFW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoaderFWUpdate_actionPerformed(e);
			}
		});
		MenuUpdateDeviceDriveFW.setText(l.getString("TN.UM.UpdateRecorder"));
		MenuUpdateDeviceDriveFW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DriveFWUpdate_actionPerformed(e);
			}
		});

		MenuUpdateLicense.setText("Update License");

		MenuRemoteFiles.setText(l.getString("TN.FM.Remote"));
		MenuRemoteFiles.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Remote_actionPerformed(e);
			}
		});

		// The remember flag is written to the file as soon as it is toggled, so ReadSettings
		// restores it on the next start.
		MenuRememberWindows.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Settings s = new Settings(sSettingsFile);

				if (MenuRememberWindows.isSelected()) {
					s.setProperty("REMEMBER_POSITIONS", "YES");
				} else {
					s.setProperty("REMEMBER_POSITIONS", "NO");
				}
			}
		});

		MenuOpenJobs.setActionCommand("OpenJobs");
		MenuOpenJobs.setText("Open Jobs");
		MenuSaveJobs.setActionCommand("SaveJobs");
		MenuSaveJobs.setText("Save jobs");

		//-----------------------------------------------------------------------------------------------------//




		AllJobsButton.setFont(new java.awt.Font("Dialog", 0, 9));
		AllJobsButton.setAlignmentY((float) 0.0);
		AllJobsButton.setMaximumSize(new Dimension(24, 24));
		AllJobsButton.setMinimumSize(new Dimension(24, 24));
		AllJobsButton.setPreferredSize(new Dimension(24, 24));
		AllJobsButton.setToolTipText(l.getString("TN.TT.ViewAll"));

		PauseJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		PauseJobButton.setAlignmentY((float) 0.0);
		PauseJobButton.setMaximumSize(new Dimension(24, 24));
		PauseJobButton.setMinimumSize(new Dimension(24, 24));
		PauseJobButton.setPreferredSize(new Dimension(24, 24));
		PauseJobButton.setToolTipText(l.getString("TN.TT.Pause"));

		IncJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		IncJobButton.setAlignmentY((float) 0.0);
		IncJobButton.setMaximumSize(new Dimension(24, 24));
		IncJobButton.setMinimumSize(new Dimension(24, 24));
		IncJobButton.setPreferredSize(new Dimension(24, 24));
		IncJobButton.setToolTipText(l.getString("TN.TT.IncJobPriority"));

		DecJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		DecJobButton.setAlignmentY((float) 0.0);
		DecJobButton.setMaximumSize(new Dimension(24, 24));
		DecJobButton.setMinimumSize(new Dimension(24, 24));
		DecJobButton.setPreferredSize(new Dimension(24, 24));
		DecJobButton.setToolTipText(l.getString("TN.TT.DecJobPriority"));

		ResetJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		ResetJobButton.setAlignmentY((float) 0.0);
		ResetJobButton.setMaximumSize(new Dimension(24, 24));
		ResetJobButton.setMinimumSize(new Dimension(24, 24));
		ResetJobButton.setPreferredSize(new Dimension(24, 24));
		ResetJobButton.setToolTipText(l.getString("TN.TT.ResetJob"));

		TopJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		TopJobButton.setAlignmentY((float) 0.0);
		TopJobButton.setMaximumSize(new Dimension(24, 24));
		TopJobButton.setMinimumSize(new Dimension(24, 24));
		TopJobButton.setPreferredSize(new Dimension(24, 24));
		TopJobButton.setToolTipText(l.getString("TN.TT.HighestJob"));

		RestartJobButton.setFont(new java.awt.Font("Dialog", 0, 9));
		RestartJobButton.setAlignmentY((float) 0.0);
		RestartJobButton.setMaximumSize(new Dimension(24, 24));
		RestartJobButton.setMinimumSize(new Dimension(24, 24));
		RestartJobButton.setPreferredSize(new Dimension(24, 24));
		RestartJobButton.setToolTipText(l.getString("TN.TT.Restart"));

		AllDevsButton.setPreferredSize(new Dimension(24, 24));
		AllDevsButton.setToolTipText(l.getString("TN.TT.ViewAll"));
		AllDevsButton.setFont(new java.awt.Font("Dialog", 0, 9));
		AllDevsButton.setAlignmentY((float) 0.0);
		AllDevsButton.setMaximumSize(new Dimension(24, 24));
		AllDevsButton.setMinimumSize(new Dimension(24, 24));
		RemoteButton.setToolTipText(l.getString("TN.TT.ViewHD"));
		RemoteButton.setAlignmentY((float) 0.0);
		RemoteButton.setMaximumSize(new Dimension(24, 24));
		RemoteButton.setMinimumSize(new Dimension(24, 24));
		RemoteButton.setPreferredSize(new Dimension(24, 24));
		RemoteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Remote_actionPerformed(e);
			}
		});

		DelDoneButton.setAlignmentY((float) 0.0);
		DelDoneButton.setMaximumSize(new Dimension(24, 24));
		DelDoneButton.setMinimumSize(new Dimension(24, 24));
		DelDoneButton.setPreferredSize(new Dimension(24, 24));
		DelDoneButton.setActionCommand("DelDone");
		DelDoneButton.setToolTipText(l.getString("TN.TT.DeleteAll"));
		DelDoneButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteDoneJobs_actionPerformed(e);
			}
		});
		RefreshButton.setToolTipText(l.getString("TN.TT.Refresh"));
		RefreshButton.setAlignmentY((float) 0.0);
		RefreshButton.setMaximumSize(new Dimension(24, 24));
		RefreshButton.setMinimumSize(new Dimension(24, 24));
		RefreshButton.setPreferredSize(new Dimension(24, 24));

		TrueLabelButton.setToolTipText(l.getString("TN.TT.CreateDiscLabel"));
		TrueLabelButton.setAlignmentY((float) 0.0);
		TrueLabelButton.setMaximumSize(new Dimension(24, 24));
		TrueLabelButton.setMinimumSize(new Dimension(24, 24));
		TrueLabelButton.setPreferredSize(new Dimension(24, 24));
		TrueLabelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TrueLabel_actionPerformed(e);
			}
		});

		IsoButton.setToolTipText(l.getString("TN.TT.CreateISO"));
		IsoButton.setAlignmentY((float) 0.0);
		IsoButton.setMaximumSize(new Dimension(24, 24));
		IsoButton.setMinimumSize(new Dimension(24, 24));
		IsoButton.setPreferredSize(new Dimension(24, 24));
		IsoButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IsoButton_actionPerformed(e);
			}
		});
		AudioButton.setToolTipText(l.getString("TN.TT.CreateAudio"));
		AudioButton.setAlignmentY((float) 0.0);
		AudioButton.setMaximumSize(new Dimension(24, 24));
		AudioButton.setMinimumSize(new Dimension(24, 24));
		AudioButton.setPreferredSize(new Dimension(24, 24));
		AudioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AudioButton_actionPerformed(e);
			}
		});
		NewJobMenu.setText(l.getString("TN.JM.New"));
		StopJobMenu.setText(l.getString("TN.JM.Stop"));
		// The stop button has only one listener added, so index 0 is that listener, and the menu
		// item runs exactly the same code.
		StopJobMenu.addActionListener(StopJobButton.getActionListeners()[0]);
		DeleteJobMenu.setText(l.getString("TN.JM.Delete"));
		DelDoneJobMenu.setText(l.getString("TN.JM.DeleteDone"));
		PauseAllJobs.setText(l.getString("TN.JM.Pause"));
		RestartAllJobs.setText(l.getString("TN.JM.Restart"));
		RestartJobMenu.setText(l.getString("TN.TT.Restart"));
		RestartJobMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RestartJobButton_actionPerformed(e);
			}
		});

		MakeJobHighestMenu.setText(l.getString("TN.TT.HighestJob"));
		MakeJobHighestMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TopJobButton_actionPerformed(e);
			}
		});

		IncJobPriorityMenu.setText(l.getString("TN.TT.IncJobPriority"));
		IncJobPriorityMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IncJobButton_actionPerformed(e);
			}
		});
		DecJobPriorityMenu.setText(l.getString("TN.TT.DecJobPriority"));
		DecJobPriorityMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DecJobButton_actionPerformed(e);
			}
		});
		ResetRestartJobMenu.setText(l.getString("TN.TT.ResetJob"));
		ResetRestartJobMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ResetJobButton_actionPerformed(e);
			}
		});
		CreateLabelMenu.setText(l.getString("TN.TT.CreateDiscLabel"));
		CreateLabelMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TrueLabel_actionPerformed(e);
			}
		});
		CreateISOMenu.setText(l.getString("TN.TT.CreateISO"));
		CreateISOMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IsoButton_actionPerformed(e);
			}
		});
		CreateAudioMenu.setText(l.getString("TN.TT.CreateAudio"));
		CreateAudioMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AudioButton_actionPerformed(e);
			}
		});



		// Menus appear in the order they are added: File, Jobs, Tools, Setup, Update, About.
		jMenuBar.add(FileMenu);
		jMenuBar.add(JobMenu);
		jMenuBar.add(ToolMenu);

		jMenuBar.add(SetupMenu);
		jMenuBar.add(UpdateMenu);
		jMenuBar.add(AboutMenu);

		AboutMenu.add(MenuAbout);
		SetupMenu.add(MenuNetworkDevice);
		SetupMenu.addSeparator();
		SetupMenu.add(MenuISOSysDef);
		SetupMenu.add(MenuAPISystem);
		SetupMenu.add(MenuDirSetup);

		SetupMenu.addSeparator();
		SetupMenu.add(MenuLogFile);

		SetupMenu.addSeparator();
		SetupMenu.add(MenuRememberWindows);

		// Toolbar order groups create, run control, priority, reset, delete, then refresh with the
		// view selector and the remote button.
		MainToolBar.add(CreateJobButton, null);
		MainToolBar.addSeparator();
		MainToolBar.add(StopJobButton, null);
		MainToolBar.add(PauseJobButton, null);
		MainToolBar.add(RestartJobButton, null);

		MainToolBar.addSeparator();
		MainToolBar.add(TopJobButton, null);
		MainToolBar.add(IncJobButton, null);
		MainToolBar.add(DecJobButton, null);

		MainToolBar.addSeparator();
		MainToolBar.add(ResetJobButton, null);
		MainToolBar.addSeparator();

		MainToolBar.add(DelJobButton, null);
		MainToolBar.add(DelDoneButton, null);

		MainToolBar.addSeparator();
		MainToolBar.add(RefreshButton, null);
		MainToolBar.add(MachineList, null);
		MainToolBar.add(RemoteButton, null);

		// The label and ISO toolbar buttons depend on Globals switches, while their Tools menu
		// items are always added.
		if (g.isEnableTrueLabel()) {
			MainToolBar.add(TrueLabelButton, null);
		}

		if (g.isEnableISO()) {
			MainToolBar.add(IsoButton, null);
		}

		MainToolBar.add(AudioButton, null);

		// The table pane in grid row 1 takes all spare space (weights 50, fill BOTH) with internal
		// padding 616x336. The toolbar in row 0 keeps its natural size (fill NONE, weighty 0).
		getContentPane().add(MainWindow, new GridBagConstraints(0, 1, 1, 1, 50.0, 50.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 616, 336));

		getContentPane().add(MainToolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		MainWindow.getViewport().add(JobTable, null);

		JobMenu.add(NewJobMenu);
		JobMenu.addSeparator();
		JobMenu.add(StopJobMenu);
		JobMenu.add(RestartJobMenu);
		JobMenu.add(PauseAllJobs);
		JobMenu.add(RestartAllJobs);
		JobMenu.addSeparator();
		JobMenu.add(MakeJobHighestMenu);
		JobMenu.add(IncJobPriorityMenu);
		JobMenu.add(DecJobPriorityMenu);

		JobMenu.addSeparator();
		JobMenu.add(ResetRestartJobMenu);
		JobMenu.addSeparator();

		JobMenu.add(DeleteJobMenu);
		JobMenu.add(DelDoneJobMenu);

		ToolMenu.add(CreateLabelMenu);
		ToolMenu.addSeparator();
		ToolMenu.add(CreateISOMenu);
		ToolMenu.add(CreateAudioMenu);



		FileMenu.addSeparator();
		FileMenu.add(MenuRemoteFiles);

		FileMenu.addSeparator();
		FileMenu.add(MenuClose);

		UpdateMenu.add(MenuUpdateDeviceFW);
		UpdateMenu.add(MenuUpdateDeviceLoaderFW);
		UpdateMenu.add(MenuUpdateDeviceDriveFW);

		setJMenuBar(jMenuBar);
		NewJobMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewJob_actionPerformed(e);
			}
		});
		MenuClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		PauseJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PauseJobButton_actionPerformed(e);
			}
		});
		IncJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IncJobButton_actionPerformed(e);
			}
		});
		DecJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DecJobButton_actionPerformed(e);
			}
		});
		ResetJobButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ResetJobButton_actionPerformed(e);
			}
		});
		TopJobButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TopJobButton_actionPerformed(e);
			}
		});
		RestartJobButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RestartJobButton_actionPerformed(e);
			}
		});
		RestartAllJobs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RestartAllJobs_actionPerformed(e);
			}
		});
		DeleteJobMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteJob_actionPerformed(e);
			}
		});
		DelDoneJobMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteDoneJobs_actionPerformed(e);
			}
		});
		PauseAllJobs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PauseAllJobs_actionPerformed(e);
			}
		});
		// Runs last so that the devices loaded by ReadSettings are listed.
		RefreshMachineList();
	}

	/**
	 * Rebuilds the combo box: entry 0 is the local view, followed by one "name (ip)" entry per
	 * device in Devices order. CheckJobProgress relies on this order when it maps index i to
	 * Devices.get(i - 1).
	 */
	private void RefreshMachineList() {
		// Setup Local/Remote view
		MachineList.removeAllItems();
		MachineList.addItem(l.getString("TN.TB.Local"));

		String sTemp;
		for (int i = 0; i < Devices.size(); i++) {
			// This writes the shared field d, not a local, so after the loop d is the last device
			// in the list.
			d = (Device) Devices.get(i);

			sTemp = d.GetDeviceName() + " (" + d.GetDeviceIP() + ")";
			MachineList.addItem(sTemp);
		}
	}

	/**
	 * The priority, reset, top and restart buttons are enabled only in the local view, where every
	 * table row is a job in Jobs at the same index.
	 */
	void MachineList_actionPerformed(ActionEvent e) {
		int iSelected = MachineList.getSelectedIndex();
		// Index 0 is the local entry that RefreshMachineList always adds first.
		if (iSelected == 0) {
			// Locol Mode
			IncJobButton.setEnabled(true);
			DecJobButton.setEnabled(true);
			ResetJobButton.setEnabled(true);
			TopJobButton.setEnabled(true);
			RestartJobButton.setEnabled(true);

		} else {
			IncJobButton.setEnabled(false);
			DecJobButton.setEnabled(false);
			ResetJobButton.setEnabled(false);
			TopJobButton.setEnabled(false);
			RestartJobButton.setEnabled(false);

		}

		if (bAddDeviceAction == false) {
			CheckJobProgress();
		}
	}

	/**
	 * Pauses every job in queue order while holding the Jobs lock, calling CheckJobs after each
	 * one, then rebuilds the table once outside the lock.
	 */
	void PauseAllJobs_actionPerformed(ActionEvent e) {
		int iCount;
		Job j;

		synchronized (Jobs) {
			int iJobCount = Jobs.size();

			for (iCount = 0; iCount < iJobCount; iCount++) {
				j = (Job) Jobs.get(iCount);
				j.pauseJob();
				CheckJobs();

			}
		}

		CheckJobProgress();
	}

	/**
	 * Same loop as pausing, but each job is restarted instead.
	 */
	void RestartAllJobs_actionPerformed(ActionEvent e) {
		int iCount;
		Job j;

		synchronized (Jobs) {
			int iJobCount = Jobs.size();

			for (iCount = 0; iCount < iJobCount; iCount++) {
				j = (Job) Jobs.get(iCount);
				j.restartJob();
				CheckJobs();
			}
		}

		CheckJobProgress();
	}

	/**
	 * Pauses only the selected job; the table is refreshed afterwards even when nothing was
	 * selected.
	 */
	void PauseJobButton_actionPerformed(ActionEvent e) {
		int iRow;
		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else if (iRow >= 0 && iRow < Jobs.size()) {
				Job j = (Job) Jobs.get(iRow);
				j.pauseJob();

				// The previous cursor is saved and restored around each refresh, so the wait
				// cursor shows only while these calls run on the event thread.
				Cursor oldCursor = getCursor();
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				CheckJobs();
				setCursor(oldCursor);
			}
		}

		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		CheckJobProgress();
		setCursor(oldCursor);
	}

	/**
	 * Swaps the selected job with the one above it. Example: Jobs [A, B, C] with iRowSelected 2
	 * becomes [A, C, B] and iRowSelected becomes 1. A job at index 0 stays put.
	 */
	void IncJobButton_actionPerformed(ActionEvent e) {
		int iRow;
		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else if (iRow < Jobs.size()) {
				// iRow > 0 also rejects the negative indices that come from the device's own rows
				// in a device view.
				if (iRow > 0) {
					Job j = (Job) Jobs.get(iRow);
					Jobs.remove(iRow);
					Jobs.insertElementAt(j, iRow - 1);
					iRowSelected = iRow - 1;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					CheckJobs();
					setCursor(oldCursor);
				}
			}
		}

		ListSelectionModel rowSM = JobTable.getSelectionModel();
		// Table row = Jobs index + iRemoteRows, the reverse of the mapping used by the selection
		// listener.
		rowSM.setLeadSelectionIndex(iRow - 1 + iRemoteRows);

		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		CheckJobProgress();
		setCursor(oldCursor);
	}

	/**
	 * Swaps the selected job with the one below it, so it moves one place away from index 0.
	 */
	void DecJobButton_actionPerformed(ActionEvent e) {
		int iRow;
		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else {
				// With 3 jobs only indices 0 and 1 can move down; index 2 is already last, and so
				// is any negative index from a device row.
				if (iRow >= 0 && iRow < Jobs.size() - 1) {
					Job j = (Job) Jobs.get(iRow);
					Jobs.remove(iRow);
					Jobs.insertElementAt(j, iRow + 1);
					iRowSelected = iRow + 1;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					CheckJobs();
					setCursor(oldCursor);

					ListSelectionModel rowSM = JobTable.getSelectionModel();
					rowSM.setLeadSelectionIndex(iRow + 1 + iRemoteRows);

				} else {
					System.out.println("No move because this is the bottom");
				}
			}
		}
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		CheckJobProgress();
		setCursor(oldCursor);
	}

	/**
	 * Moves the selected job to index 0, and every job that was above it shifts down one place.
	 * Example: [A, B, C] with C selected becomes [C, A, B].
	 */
	void TopJobButton_actionPerformed(ActionEvent e) {
		int iRow;
		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else if (iRow < Jobs.size()) {
				if (iRow > 0) {
					Job j = (Job) Jobs.get(iRow);
					Jobs.remove(iRow);
					Jobs.insertElementAt(j, 0);
					iRowSelected = 0;

					Cursor oldCursor = getCursor();
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					CheckJobs();
					setCursor(oldCursor);
				}

			}
		}

		ListSelectionModel rowSM = JobTable.getSelectionModel();
		// Row iRemoteRows is the first local job's row, which is where the moved job now sits.
		rowSM.setLeadSelectionIndex(iRemoteRows);

		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		CheckJobProgress();
		setCursor(oldCursor);
	}

	/**
	 * Resets only the selected job, then rebuilds the table.
	 */
	void ResetJobButton_actionPerformed(ActionEvent e) {
		int iRow;

		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else if (iRow >= 0 && iRow < Jobs.size()) {
				Job j = (Job) Jobs.get(iRow);
				j.resetJob();
			}
		}

		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		CheckJobProgress();
		setCursor(oldCursor);
	}

	/**
	 * Restarts only the selected job; unlike the pause handler, this one shows no wait cursor.
	 */
	void RestartJobButton_actionPerformed(ActionEvent e) {
		int iRow;

		iRow = iRowSelected;
		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else if (iRow >= 0 && iRow < Jobs.size()) {
				Job j = (Job) Jobs.get(iRow);
				j.restartJob();
			}
		}

		CheckJobProgress();
	}

	/**
	 * The dialog is modal, so the location printed is where the user left it when closing.
	 */
	void MenuAbout_actionPerformed() {
		Point p = new Point(0, 0);
		AboutBox ab = new AboutBox();

		ab.setResizable(false);
		ab.setModal(true);
		ab.setVisible(true);

		p = ab.getLocation();
		System.out.println("X=" + p.x + " Y=" + p.y);

	}

	//	macOSXRegistration *should* be called from the main thread, but since it is only called once
	// per invocation of TrueNet, and the main thread is otherwise innocuous (that is, it runs
	// and then simply goes away), it is considered safe.

	public void macOSXRegistration() {
		// OSXAdapter is looked up by name through reflection, so this class compiles and runs on
		// other platforms. A missing class or missing platform support is reported on stderr and
		// ignored.
		if (MAC_OS_X) {
			try {
				Class osxAdapter = Class.forName("OSXAdapter");


				Class[] defArgs = { TrueNet.class };
				Method registerMethod = osxAdapter.getDeclaredMethod("registerMacOSXApplication", defArgs);
				if (registerMethod != null) {

					Object[] args = { this };
					registerMethod.invoke(osxAdapter, args);
				}

				// This is slightly gross.  to reflectively access methods with boolean args,
				// use "boolean.class", then pass a Boolean object in as the arg, which apparently
				// gets converted for you by the reflection system.
				defArgs[0] = boolean.class;
				Method prefsEnableMethod = osxAdapter.getDeclaredMethod("enablePrefs", defArgs);
				if (prefsEnableMethod != null) {
					Object args[] = { Boolean.TRUE };
					prefsEnableMethod.invoke(osxAdapter, args);
				}
			} catch (NoClassDefFoundError e) {
				System.err.println("This version of Mac OS X does not support the Apple EAWT.  " + "Application Menu handling has been disabled (" + e + ")");
			} catch (ClassNotFoundException e) {
				System.err.println("This version of Mac OS X does not support the Apple EAWT.  " + "Application Menu handling has been disabled (" + e + ")");
			} catch (Exception e) {
				System.err.println("Exception while loading the OSXAdapter:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets each column's preferred width to the widest of its rendered cells and its header,
	 * measured by asking each renderer for its component's preferred size. The cost grows with
	 * rows times columns, and CheckJobProgress calls it on every refresh.
	 */
	public static void adjustColumnPrefferdWidths(JTable table) {
		TableColumnModel columnModel = table.getColumnModel();

		for (int col = 0; col < table.getColumnCount(); col++) {
			int maxwidth = 0;

			for (int row = 0; row < table.getRowCount(); row++) {
				TableCellRenderer rend = table.getCellRenderer(row, col);
				Object Value = table.getValueAt(row, col);
				// Rendering each cell with selection and focus off measures the plain cell as it
				// is normally drawn.
				Component comp = rend.getTableCellRendererComponent(table, Value, false, false, row, col);
				maxwidth = Math.max(comp.getPreferredSize().width, maxwidth);
			} // for row

			TableColumn column = columnModel.getColumn(col);
			TableCellRenderer headerRenderer = column.getHeaderRenderer();

			// A column with no header renderer of its own is measured with the table header's
			// default renderer, so the title is sized as it is actually drawn.
			if (headerRenderer == null) {
				headerRenderer = table.getTableHeader().getDefaultRenderer();
			}

			Object heaverValue = column.getHeaderValue();
			Component headerComp = headerRenderer.getTableCellRendererComponent(table, heaverValue, false, false, 0, col);

			maxwidth = Math.max(maxwidth, headerComp.getPreferredSize().width);
			column.setPreferredWidth(maxwidth);
		} // for col
	}

	/**
	 * The remote dialog gets the shared Devices and Jobs lists and the settings path, and it
	 * follows the same remember-position pattern as the other dialogs.
	 */
	void Remote_actionPerformed(ActionEvent e) {
		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);

		RemoteDialog Remote = new RemoteDialog(Devices, Jobs, sSettingsFile);

		Remote.setModal(true);
		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("REMOTE_X", "20"));
			p.y = Integer.parseInt(s.getProperty("REMOTE_Y", "20"));
			Remote.setLocation(p);
		}
		Remote.show();

		p = Remote.getLocation();
		s.setProperty("REMOTE_X", new Integer(p.x).toString());
		s.setProperty("REMOTE_Y", new Integer(p.y).toString());
	}

	/**
	 * Removes the selected job only when isRemovable allows it; otherwise a message is shown. The
	 * table is not refreshed here: on the next timer tick, CheckJobs finds more rows than jobs and
	 * rebuilds them.
	 */
	void DeleteJob_actionPerformed(ActionEvent e) {
		int iRow;
		iRow = iRowSelected;

		synchronized (Jobs) {
			if (RQJobs.getRowCount() == 0) {
				;
			} else {
				if (iRow >= 0 && iRow < Jobs.size()) {
					for (int i = 0; i < Jobs.size(); i++) {
						Job j = (Job) Jobs.get(i);
					}
					Job j = (Job) Jobs.get(iRow);

					if (j.isRemovable()) {
						Jobs.remove(iRow);

					} else {
						JOptionPane.showMessageDialog(null, l.getString("TN.MD1"));
					}

				}
			}
		}
	}

	/**
	 * Opens the label application with default printer settings and an empty list of insert
	 * strings.
	 */
	void TrueLabel_actionPerformed(ActionEvent e) {

		CDprinterSettings s = new CDprinterSettings();
		Vector insertString = new Vector();
		s.setInsertStrings(insertString);

		new CDprinterApp(s, 0);
	}

	/**
	 * The ISO build dialog is prefilled with the saved ISO_* values. After it closes, the source
	 * info and the image path are printed and only the dialog position is saved.
	 */
	void IsoButton_actionPerformed(ActionEvent e) {
		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);

		ISODialog isod = new ISODialog(ISODialog.MODE_FILE);

		isod.setModal(true);

		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("ISO_BUILD_X", "20"));
			p.y = Integer.parseInt(s.getProperty("ISO_BUILD_Y", "20"));
			isod.setLocation(p);
		}

		isod.setPublisherText(s.getProperty("ISO_PUBLISHER", ""));
		isod.setPreparedText(s.getProperty("ISO_PREPARED", ""));
		isod.setCopyrightText(s.getProperty("ISO_COPYRIGHT", ""));
		isod.setAbstractText(s.getProperty("ISO_ABSTRACT", ""));
		isod.setBiblioText(s.getProperty("ISO_BIBLIO", ""));
		isod.setVolumeText(s.getProperty("ISO_VOLUME", ""));

		isod.setVisible(true);

		isod.getPublisherText();
		isod.getPreparedText();
		isod.getCopyrightText();
		isod.getAbstractText();
		isod.getBiblioText();
		isod.getVolumeText();

		System.out.println(isod.getSourceTextInfo());
		System.out.println(isod.getImagePathName());

		p = isod.getLocation();
		s.setProperty("ISO_BUILD_X", new Integer(p.x).toString());
		s.setProperty("ISO_BUILD_Y", new Integer(p.y).toString());

	}

	/**
	 * The audio dialog is given a new empty list and opened in build mode; afterwards only its
	 * position is saved.
	 */
	void AudioButton_actionPerformed(ActionEvent e) {
		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);
		Vector vAudioFiles = new Vector();
		AddAudioDlg isod = new AddAudioDlg(vAudioFiles, AddAudioDlg.MODE_BUILD);
		isod.setModal(true);
		isod.setResizable(false);

		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("AUDIO_BUILD_X", "20"));
			p.y = Integer.parseInt(s.getProperty("AUDIO_BUILD_Y", "20"));
			isod.setLocation(p);
		}

		isod.setVisible(true);

		p = isod.getLocation();
		s.setProperty("AUDIO_BUILD_X", new Integer(p.x).toString());
		s.setProperty("AUDIO_BUILD_Y", new Integer(p.y).toString());

	}

	//______________________________________FUNCTIONS______________________________________

	void DeleteDoneJobs_actionPerformed(ActionEvent e) {
		// Removes every job whose isDone is true. With a = size - 1, the index a - i runs from the
		// last job down to 0: for 4 jobs it checks 3, 2, 1, 0, so removing job 2 does not shift
		// jobs 1 and 0, which are still to be checked.
		Job j;

		synchronized (Jobs) {
			int a = Jobs.size();
			int jc = a;
			a--;

			// Walk the queue from the end so removals do not shift the jobs still to be checked
			for (int i = 0; i < jc; i++) {

				j = (Job) Jobs.get(a - i);

				if (j.isDone()) {
					Jobs.remove(a - i);
				}
			}
		}

		// Called outside the lock; CheckJobs takes it again itself if it needs to rebuild.
		CheckJobs();

	}

	/**
	 * Shows the job dialog modally. If OK is pressed, it builds a Job that copies every option
	 * from the dialog, appends it to Jobs and writes a log line. The wait cursor stays on for the
	 * whole handler, dialog included.
	 */
	void NewJob_actionPerformed(ActionEvent e) {

		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);
		// The dialog is given the shared Devices list, and the selected device comes back through
		// GetDevice.
		CreateJob NewJob = new CreateJob(Devices, sSettingsFile);

		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("NEW_JOB_X", "20"));
			p.y = Integer.parseInt(s.getProperty("NEW_JOB_Y", "20"));
			NewJob.setLocation(p);
		}

		NewJob.setModal(true);

		NewJob.setVisible(true);

		s = new Settings(sSettingsFile);
		p = NewJob.getLocation();
		s.setProperty("NEW_JOB_X", new Integer(p.x).toString());
		s.setProperty("NEW_JOB_Y", new Integer(p.y).toString());

		// A cancelled dialog still has its position saved above but creates no job.
		if (NewJob.GetOK()) { // TRUE is OK was pressed
			Job j = new Job(NewJob.GetJobName(), NewJob.GetQuantity());

			j.setJobSource(j.JOB_SOURCE_GUI);
			j.SetDiscHandle(NewJob.GetDiscHandle());
			j.SetPrintHandle(NewJob.GetPrintHandle());
			j.setPrintSource(NewJob.getPrintSource());
			// Disc image fetched from an FTP server
			if (NewJob.GetDiscSource() == NewJob.DISC_SOURCE_FTP) {
				// The FTP user, password and file are copied only when the image comes from FTP;
				// other sources use the disc name and path set below.
				j.setDiscSource(j.DISC_IMAGE_IS_FTP);
				j.setFTPUser(NewJob.getFTPUser());
				j.setFTPPassword(NewJob.getFTPPassword());
				j.setFTPUrl(NewJob.getFTPFile());

			}

			j.SetDiscName(NewJob.GetDiscName());
			j.SetDiscPath(NewJob.GetDiscPath());
			j.SetPrintName(NewJob.GetPrintName());
			j.SetPrintPath(NewJob.GetPrintPath());
            j.setTemplate(NewJob.GetPrintPath());

			// Each option ticked in the dialog is passed to SetJobFlag on its own, so one job can
			// carry copy, compare, print, read and burn together.
			if (NewJob.GetCopyFlag()) {
				j.SetJobFlag(Job.JOB_FLAG_COPY);
			}
			if (NewJob.GetCompareFlag()) {
				j.SetJobFlag(j.JOB_FLAG_COMPARE_COPY);
			}
			if (NewJob.GetPrintFlag()) {
				j.SetJobFlag(j.JOB_FLAG_PRINT);
			}
			if (NewJob.GetReadFlag()) {
				j.SetJobFlag(j.JOB_FLAG_READ);
			}
			if (NewJob.GetBurnFlag()) {
				j.SetJobFlag(j.JOB_FLAG_BURN);
			}

			j.setQuality(NewJob.getQuality());
			j.setMediaType(NewJob.getMediaType());
			j.setBrightness(NewJob.getBrightness());
			j.setInstantStart(NewJob.getInstantFlag());

			// check if the printer and robotics files are present
			if (NewJob.GetDiscHandle() == -1) {
				// A handle of -1 from the dialog adds the matching delete-image or delete-print
				// flag.
				j.SetJobFlag(j.JOB_FLAG_DEL_IMAGE);
			}
			if (NewJob.GetPrintHandle() == -1) {
				j.SetJobFlag(j.JOB_FLAG_DEL_PRINT);
			}

			j.SetDevice(NewJob.GetDevice());
			j.SetJobOwner(System.getProperty("user.name"));

			j.setImageType(NewJob.getImageType());
			j.setPrintType(NewJob.getPrintType());
			j.setFixate(NewJob.isFixated());
			j.setAbstract(NewJob.getISOAbstract());
			j.setBibliography(NewJob.getISOBiblio());
			j.setCopyright(NewJob.getISOCopyright());
			j.setPreparer(NewJob.getISOPrepared());
			j.setPublisher(NewJob.getISOPublisher());
			j.setVolident(NewJob.getISOVolume());
			j.setJoliet(NewJob.getJoliet());
			j.setAudioTracks(NewJob.getAudioSource());

			// The job goes to the end of the queue, the lowest place as the priority handlers see
			// it; the timer's next CheckJobs adds its row.
			Jobs.add(j);

			// We got here, so lets get some information to send to the log files
			Device d = j.GetDevice();
			// Writes one comma-separated log record: source, job number, device name and address,
			// job, disc and print names, owner, flag string, required count, accepted and rejected
			// counts.
			new LogFile("Create Job [GUI]," + j.GetJobNumber() + "," + d.GetDeviceName() + "," + d.GetDeviceIP() + "," + j.GetJobName() + "," + j.GetDiscName() + "," + j.GetPrintName() + "," + j.GetJobOwner() + "," + j.GetJobFlagsString() + "," + j.iRequired + "," + j.GetAccepted() + "," + j.GetReject());

		}

		setCursor(oldCursor);
	}

	//------------------------------------------------------------------------------------

	void AddDevice_actionPerformed(ActionEvent e)

	{
		// While the dialog is open, the timer and the combo box skip table refreshes. After it
		// closes, the fixed devices are saved and the combo box is rebuilt before the flag is
		// cleared.
		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);
		bAddDeviceAction = true;

		// The dialog edits the shared Devices list itself; this method only persists and relists
		// the result.
		AddDevice NewDevice = new AddDevice(Devices);

		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("NEW_DEVICE_X", "20"));
			p.y = Integer.parseInt(s.getProperty("NEW_DEVICE_Y", "20"));
			NewDevice.setLocation(p);
		}

		NewDevice.show();

		p = NewDevice.getLocation();
		s.setProperty("NEW_DEVICE_X", new Integer(p.x).toString());
		s.setProperty("NEW_DEVICE_Y", new Integer(p.y).toString());

		// Only devices with GetFixedIP true reach the file, so hosts found by broadcast are not
		// saved.
		WriteSettings();

		RefreshMachineList();
		bAddDeviceAction = false;
	}

	//------------------------------------------------------------------------------------

	void ISOSetting_actionPerformed(ActionEvent e) {
		// Shows the default ISO text fields and writes each ISO_* value back once the dialog
		// closes, with no OK check, so the file keeps whatever the fields hold at that moment.
		// These are the same keys that IsoButton_actionPerformed uses to prefill its dialog.
		Point p = new Point(0, 0);
		Settings s = new Settings(sSettingsFile);

		ISOSettingsDialog ISOSetting = new ISOSettingsDialog();

		ISOSetting.setPublisherText(s.getProperty("ISO_PUBLISHER", ""));
		ISOSetting.setPreparedText(s.getProperty("ISO_PREPARED", ""));
		ISOSetting.setCopyrightText(s.getProperty("ISO_COPYRIGHT", ""));
		ISOSetting.setAbstractText(s.getProperty("ISO_ABSTRACT", ""));
		ISOSetting.setBiblioText(s.getProperty("ISO_BIBLIO", ""));
		ISOSetting.setVolumeText(s.getProperty("ISO_VOLUME", ""));

		if (MenuRememberWindows.isSelected()) {
			p.x = Integer.parseInt(s.getProperty("ISO_SETTING_X", "20"));
			p.y = Integer.parseInt(s.getProperty("ISO_SETTING_Y", "20"));
			ISOSetting.setLocation(p);
		}
		ISOSetting.show();

		s.setProperty("ISO_PUBLISHER", ISOSetting.getPublisherText());
		s.setProperty("ISO_PREPARED", ISOSetting.getPreparedText());
		s.setProperty("ISO_COPYRIGHT", ISOSetting.getCopyrightText());
		s.setProperty("ISO_ABSTRACT", ISOSetting.getAbstractText());
		s.setProperty("ISO_BIBLIO", ISOSetting.getBiblioText());
		s.setProperty("ISO_VOLUME", ISOSetting.getVolumeText());

		p = ISOSetting.getLocation();

		s.setProperty("ISO_SETTING_X", new Integer(p.x).toString());
		s.setProperty("ISO_SETTING_Y", new Integer(p.y).toString());

	}

	//------------------------------------------------------------------------------------

	void SystemFWUpdate_actionPerformed(ActionEvent e) {
		// Flow: choose the target device in FWUpdateDialog, choose a file through the system
		// firmware filter, confirm, then send. The second constructor argument is 0 here, 1 for
		// the loader update and 2 for the drive update.
		FWUpdateDialog FWUpdate = new FWUpdateDialog(Devices, 0);

		FWUpdate.show();
		if (FWUpdate.getOKButton()) {
			d = FWUpdate.getDevice();

			JFileChooser chooser = new JFileChooser();
			chooser.addChoosableFileFilter(new SystemFWFileFilter());
			int returnVal = chooser.showOpenDialog(new JFrame());
			// A cancelled chooser or no selected file returns without contacting the device.
			if (returnVal != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
				return;
			}
			String fwName = chooser.getSelectedFile().getAbsoluteFile().toString();

			int response = JOptionPane.showConfirmDialog(null, l.getString("TN.MD2") + " " + fwName + " ?", l.getString("TN.MD3"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response == JOptionPane.YES_OPTION) {

				// The send result picks the success or failure message; the handler does nothing
				// else with the outcome.
				if (d.SendSystemFirmware(fwName)) {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD4"));
				} else {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD5"));
				}

			}
		}
	}

	/**
	 * Same flow as the system update, with the loader filter and SendLoaderFirmware.
	 */
	void LoaderFWUpdate_actionPerformed(ActionEvent e) {
		FWUpdateDialog FWUpdate = new FWUpdateDialog(Devices, 1);

		FWUpdate.show();
		if (FWUpdate.getOKButton()) {
			d = FWUpdate.getDevice();

			JFileChooser chooser = new JFileChooser();
			chooser.addChoosableFileFilter(new LoaderFWFileFilter());
			int returnVal = chooser.showOpenDialog(new JFrame());
			if (returnVal != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
				return;
			}
			String fwName = chooser.getSelectedFile().getAbsoluteFile().toString();

			int response = JOptionPane.showConfirmDialog(null, l.getString("TN.MD2") + " " + fwName + " ?", l.getString("TN.MD6"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response == JOptionPane.YES_OPTION) {

				if (d.SendLoaderFirmware(fwName)) {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD7"));
				} else {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD8"));
				}

			}
		}
	}

	/**
	 * Same flow as the system update, with the drive filter and SendDriveFirmware.
	 */
	void DriveFWUpdate_actionPerformed(ActionEvent e) {
		FWUpdateDialog FWUpdate = new FWUpdateDialog(Devices, 2);

		FWUpdate.show();
		if (FWUpdate.getOKButton()) {
			d = FWUpdate.getDevice();

			JFileChooser chooser = new JFileChooser();
			chooser.addChoosableFileFilter(new DriveFWFileFilter());
			int returnVal = chooser.showOpenDialog(new JFrame());
			if (returnVal != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
				return;
			}
			String fwName = chooser.getSelectedFile().getAbsoluteFile().toString();

			int response = JOptionPane.showConfirmDialog(null, l.getString("TN.MD2") + " " + fwName + " ?", l.getString("TN.MD9"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response == JOptionPane.YES_OPTION) {
				if (d.SendDriveFirmware(fwName)) {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD10"));
				} else {
					JOptionPane.showMessageDialog(null, l.getString("TN.MD11"));
				}

			}
		}
	}

	/**
	 * Table model backed by a fixed array, of which only the first RowCount rows are shown.
	 * CheckJobProgress clears rows with DeleteAllRows, appends them with addRow, or overwrites
	 * them in place with updateRow; all cells are strings and none are editable.
	 */
	static class MainJobTable extends AbstractTableModel {
		/**
		 * UID needed for serialisation.
		 */
		static final long serialVersionUID = 0;

		/**
		 * Column titles read through the frame's l when the model is built; there are 11, matching
		 * the array width.
		 */
		String[] headers;

		Object[][] data;
		Class[] ColType;
		int RowCount;
		final TrueNet owner;

		MainJobTable(TrueNet net) {
			owner = net;
			// Jobs Table Headers
			headers = new String[] {
				net.l.getString("TN.TH.Job"),
				net.l.getString("TN.TH.Owner"),
				net.l.getString("TN.TH.Status"),
				net.l.getString("TN.TH.JobType"),
				net.l.getString("TN.TH.Required"),
				net.l.getString("TN.TH.Accept"),
				net.l.getString("TN.TH.Reject"),
				net.l.getString("TN.TH.Station"),
				"Ink Levels",
				net.l.getString("TN.TH.DiscImage"),
				net.l.getString("TN.TH.PrintImage") };

			// Preallocated as 10000 rows of 11 columns, so the table can never hold more than
			// 10000 rows.
			data = new Object[10000][11];
			ColType = (new Class[] {
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class,
				java.lang.String.class });
		}

		/**
		 * The user cannot edit any cell; all changes come from CheckJobProgress.
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {
			return RowCount;
		}

		public Object getValueAt(int row, int column) {
			return data[row][column];

		}

		public int getColumnCount() {
			return headers.length;
		}

		public String getColumnName(int c) {
			return headers[c];
		}

		/**
		 * Copies the strings into the next free row and returns 0, or returns -1 without storing
		 * when RowCount is already 10000. A negative RowCount is first reset to 0.
		 */
		public int addRow(String sJob, String sOwner, String sStatus, String sJobType, String sRequired, String sAccept, String sReject, String sStation, String sInkLevels, String sDisc, String sPrint) {
			if (RowCount < 0) {
				RowCount = 0;
			}
			if (RowCount > 9999) {
				return -1;
			}

			data[RowCount][0] = new String(sJob);
			data[RowCount][1] = new String(sOwner);
			data[RowCount][2] = new String(sStatus);
			data[RowCount][3] = new String(sJobType);
			data[RowCount][4] = new String(sRequired);
			data[RowCount][5] = new String(sAccept);
			data[RowCount][6] = new String(sReject);
			data[RowCount][7] = new String(sStation);
			data[RowCount][8] = new String(sInkLevels);
			data[RowCount][9] = new String(sDisc);
			data[RowCount][10] = new String(sPrint);

			RowCount++;
			fireTableRowsInserted(RowCount, RowCount);
			return 0;
		}

		/**
		 * Overwrites row iRowCount in place without changing RowCount or firing a model event;
		 * CheckJobProgress repaints the table afterwards.
		 */
		public int updateRow(int iRowCount, String sJob, String sOwner, String sStatus, String sJobType, String sRequired, String sAccept, String sReject, String sStation, String sInkLevels, String sDisc, String sPrint) {

			data[iRowCount][0] = sJob;
			data[iRowCount][1] = sOwner;
			data[iRowCount][2] = sStatus;
			data[iRowCount][3] = sJobType;
			data[iRowCount][4] = sRequired;
			data[iRowCount][5] = sAccept;
			data[iRowCount][6] = sReject;
			data[iRowCount][7] = sStation;
			data[iRowCount][8] = sInkLevels;
			data[iRowCount][9] = sDisc;
			data[iRowCount][10] = sPrint;

			return 0;
		}

		/**
		 * Resets only the count. Old cell values stay in the array until addRow overwrites them,
		 * and no event is fired.
		 */
		public int DeleteAllRows() {
			RowCount = 0;
			return 0;
		}

		public int DeleteRow(int iRow) {

			if (RowCount == iRow) {
				RowCount--;
				return 0;

			} else if (RowCount < iRow) {
				return (-1);
			} else {
				for (int iCount = iRow; iCount < RowCount; iCount++)
				{
					data[iCount][0] = data[iCount + 1][0];
					data[iCount][1] = data[iCount + 1][1];
					data[iCount][2] = data[iCount + 1][2];
				}

				RowCount--;
			}

			return (0);
		}

		public Class getColumnClass(int c) {
			return ColType[c];
		}

		/**
		 * Stores the value without firing an event; isCellEditable keeps JTable from calling this
		 * during editing.
		 */
		public void setValueAt(Object aValue, int row, int col) {
			data[row][col] = aValue;
		}

		public int setTableData(int row, int column, String Data) {
			RowCount++;
			data[row][column] = Data;
			return 0;

		}

	}

	/**
	 * Called from the timer thread and from event-thread handlers alike. The first pass steps
	 * every job once per device; the locked section then rebuilds or updates the rows for the view
	 * chosen in MachineList.
	 */
	void CheckJobProgress() {
		Job j;
		Vector RemoteJobs = new Vector();

		//Steps for this Process
		//1. Reset all devices so that they are allowed to be used
		//2. Cycle through all our Jobs and update them. Check if our jobs are busy
		//3. Clean out jobs that are complete
		//4. Loop through the jobs comparing them with the job table
		//5. Send the unknown jobs to the table and mark as from a remote machine

		for (int iCount = 0; iCount < Devices.size(); iCount++) {
			// Every device's allowed flag is reset before any job is stepped.
			Device d = (Device) Devices.get(iCount);
			d.SetAllowedProgress(true);
		}

		// For each device, the whole queue is walked in Jobs order. The outer loop never reads
		// this device beyond fetching it; a true result from CheckNextState ends the walk by
		// moving i past the end.
		for (int iCount = 0; iCount < Devices.size(); iCount++) {
			Device d = (Device) Devices.get(iCount);
			for (int i = 0; i < Jobs.size(); i++) {
				j = (Job) Jobs.get(i);

				// The job decides its own next state here; the return value is only used to end
				// the walk early.
				boolean bDeviceBusy = j.CheckNextState();

				if (j.isUpdated()) {
					//We might be using more complex api functions

					if (j.getJobSource() == j.JOB_SOURCE_API) {

						// Only jobs whose source is the API are reported back through Api; a
						// finished API job is then removed from Jobs.
						api.updateApiFile(j);

						// A finished job is not passed to the api again
						if (j.GetStatus() == j.JOB_COMPLETE) {
							Jobs.remove(j);
						}
					}
					// Setting i to -1 makes the loop start again at index 0 after the increment.
					// Example: an update at index 2 restarts with job 0, so jobs before it are
					// stepped again.
					i = -1; // Reset
				}

				if (bDeviceBusy) {
					i = Jobs.size();
				}

			}

		}

		// The row rebuild runs under the Jobs lock, so the handlers cannot reorder the queue
		// halfway through.
		synchronized (Jobs) {
			//_____Check to see if we need to add new jobs
			//If the job is local then add locally, if not then check the remote device

			int iSelected = MachineList.getSelectedIndex();

			// Both counts are taken once, so the add-or-update choice below is the same for every
			// job in this pass.
			int iRowCount = RQJobs.getRowCount();
			int iJobSize = Jobs.size();

			// Check if we are in local or remote mode

			if (iSelected == 0) {
				// Locol Mode
				iRemoteRows = 0;
				// In the local view, matching counts mean each row is overwritten in place by its
				// index. Otherwise all rows are cleared and re-added; for example, 3 rows and 4
				// jobs give 4 addRow calls.
				if (iRowCount != iJobSize) {
					RQJobs.DeleteAllRows();
				}

				for (int i = 0; i < iJobSize; i++) {
					j = (Job) Jobs.get(i);
					Device d = j.GetDevice();

					if (iRowCount != iJobSize) {
						RQJobs.addRow(j.GetJobName(), j.GetJobOwner(), j.GetStatusString(), j.GetJobFlagsString(), j.GetReqdString(), j.GetAcceptedString(), j.GetRejectedString(), d.GetDeviceName(), j.getInkLevelsString(), j.GetDiscName(), j.GetPrintName());

					} else {

						RQJobs.updateRow(i, j.GetJobName(), j.GetJobOwner(), j.GetStatusString(), j.GetJobFlagsString(), j.GetReqdString(), j.GetAcceptedString(), j.GetRejectedString(), d.GetDeviceName(), j.getInkLevelsString(), j.GetDiscName(), j.GetPrintName());
					}
				}

			} else {
				// In a device view, the selected device's own jobs come first, skipping any whose
				// remote handle equals one of our jobs' handles, and then all our jobs are
				// appended.
				RQJobs.DeleteAllRows();
				// Remote Mode so get remote jobs
				Device d = (Device) Devices.get(iSelected - 1);

				// When GetRemoteJobList fails, or returns an empty list, there are no device rows
				// and only our jobs are shown.
				if (d.GetRemoteJobList(RemoteJobs, false)) {
					if (RemoteJobs.size() > 0) {
						RQJobs.DeleteAllRows();
						// Loop through remote devices and update jobs
						for (int rjCount = 0; rjCount < RemoteJobs.size(); rjCount++) {
							boolean bFlagOurs = false;
							Job rJob = (Job) RemoteJobs.get(rjCount);

							// Loop through our own jobs and see if we have the same Job Handle
							for (int iJ = 0; iJ < Jobs.size(); iJ++) {
								j = (Job) Jobs.get(iJ);
								// A remote job is matched to ours by comparing its iRemoteHandle
								// with our GetJobHandle; a match means it will be listed once,
								// among our jobs.
								if (j.GetJobHandle() == rJob.iRemoteHandle) {
									System.out.println("This is one of our jobs");
									bFlagOurs = true;
									break;
								}
							}
							// We did not find this job among our own so
							// add the job along with the remote status flags
							if (bFlagOurs == false) {
								// Update the job status info

								d.UpdateJobStatus(rJob);

								// The device's name goes in the station column because the row
								// came from that device's list.
								RQJobs.addRow(rJob.GetJobName(), rJob.GetJobOwner(), rJob.GetStatusString(), rJob.GetJobFlagsString(), rJob.GetReqdString(), rJob.GetAcceptedString(), rJob.GetRejectedString(), d.GetDeviceName(), rJob.getInkLevelsString(), rJob.GetDiscName(), rJob.GetPrintName());
							}
						}
					} else {
						// BAD RJOBS
						RQJobs.DeleteAllRows();
					}

				}

				// Add in local jobs if there are any
				iRemoteRows = RQJobs.getRowCount();

				// iRemoteRows, set just above, is where our jobs begin. The selection listener and
				// the priority handlers use it to map table rows to Jobs indices.
				for (int i1 = 0; i1 < Jobs.size(); i1++) {
					j = (Job) Jobs.get(i1);
					d = j.GetDevice();

					RQJobs.addRow(j.GetJobName(), j.GetJobOwner(), j.GetStatusString(), j.GetJobFlagsString(), j.GetReqdString(), j.GetAcceptedString(), j.GetRejectedString(), d.GetDeviceName(), j.getInkLevelsString(), j.GetDiscName(), j.GetPrintName());
				}
			}
		}

		// Rows changed by updateRow fire no model event, so this immediate repaint is what brings
		// in-place changes to the screen.
		JobTable.invalidate();
		JobTable.paintImmediately(JobTable.getBounds());

		// Widths are fitted to the new contents after each rebuild.
		adjustColumnPrefferdWidths(JobTable);

		return;
	}

	/**
	 * Receives replies to BroadcastIPCheck for the life of the program. Each reply is parsed as
	 * comma-separated fields, and a Device created with false is added for any address not already
	 * in Devices.
	 */
	static class UDPListener extends Thread {
		byte[] buffer;
		int iCount;
		final TrueNet owner;

		UDPListener(TrueNet net) {
			owner = net;
			buffer = new byte[2048];
		}

		public void run() {
			String MachineSeries;
			String MachineIP;
			String MachineName;
			String MachineCopyright;
			DatagramSocket server;

			int iCommaPos;
			int iStringCount;
			int i;

			try {

				// An exception while opening this port or receiving falls through to the catch at
				// the end and ends listening for good.
				server = new DatagramSocket(23037);
				// Every host that answers a broadcast replies here, so keep receiving
				while (true) {
					// Every packet reuses the same 2048-byte buffer, so a reply longer than that
					// is cut short.
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

					server.receive(packet);

					// So we can convert array to string
					buffer[packet.getLength()] = 0;
					String MyString = new String(buffer);
					// Trimming to the packet length drops leftover bytes from a longer earlier
					// packet that still sit in the reused buffer.
					MyString = MyString.substring(0, packet.getLength());

					MachineSeries = "";
					MachineIP = "";
					MachineName = "";
					MachineCopyright = "";

					iCommaPos = -1;
					iStringCount = 0;

					// Reply is comma separated: series, IP, name, copyright
					for (i = 0; i < MyString.length(); i++) {
						if (MyString.charAt(i) == ',') {
							switch (iStringCount++) {
								case 0:
									MachineSeries = MyString.substring(iCommaPos + 1, i);
									break;
								case 1:
									MachineIP = MyString.substring(iCommaPos + 1, i);
									break;
								case 2:
									MachineName = MyString.substring(iCommaPos + 1, i);
									break;
								default:
									break;
							}
							iCommaPos = i;
						}
					}

					// With no comma at all, iCommaPos is still -1, so this last field is the whole
					// message and the other fields stay empty.
					MachineCopyright = MyString.substring(iCommaPos + 1, i);

					// With an empty list there is nothing to compare against, so the device is
					// added straight away.
					if (owner.Devices.size() == 0) {
						// This is the first device
						owner.Devices.add(new Device(MachineName, MachineIP, false));
						continue;
					}

					boolean bInstalled = false;
					// Duplicates are detected by IP alone, so a known address that reports a new
					// name keeps its old entry.
					for (i = 0; i < owner.Devices.size(); i++) { // Check to see if this one is installed
															// already
						owner.d = (Device) owner.Devices.get(i);
						if (owner.d.GetDeviceIP().equals(MachineIP)) { // This machine was already installed
							bInstalled = true;
							break;
						}
					}
					// New hosts are added but never saved, because WriteSettings keeps only fixed
					// devices.
					if (!bInstalled) {
						owner.Devices.add(new Device(MachineName, MachineIP, false));
					}
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Accepts one connection at a time on TCP port 23038. It reads one block of up to 2048 bytes,
	 * writes the whole 2048-byte buffer back, and then closes both the connection and the server
	 * socket; the next pass opens a new server socket.
	 */
	static class TCPListener extends Thread {
		byte[] buffer;
		int iCount;

		private final int ONE_SECOND = 1000;

		Socket Connection = null;
		ServerSocket Server = null;
		final TrueNet owner;

		TCPListener(TrueNet net) {
			owner = net;
			buffer = new byte[2048];
		}

		public void run() {

			while (true) {

				try {

					// The server socket is created lazily, so after a close, or after a failure to
					// bind, the next pass tries again.
					if (Server == null) {
						Server = new ServerSocket(23038);
					}

					Connection = Server.accept();

					System.out.println("TCP Connection made");
					// A silent client is dropped after 20 seconds by the read timing out into the
					// catch below.
					Connection.setSoTimeout(20000);
					DataOutputStream os = new DataOutputStream(Connection.getOutputStream());
					DataInputStream is = new DataInputStream(Connection.getInputStream());

					System.out.println("TCP Waiting for Data");
					iCount = is.read(buffer);
					System.out.println("TCP Got Data (" + iCount + " bytes) - Replying");

					// This writes all 2048 bytes of the buffer, not just the iCount bytes just
					// read, so the reply always has the same length.
					os.write(buffer);
					System.out.println("TCP Data Sent");

					os.close();
					is.close();
					Connection.close();

					System.out.println("TCP Closed");
					Server.close();
					Server = null;

				} catch (Exception e) {

					System.out.println("TCP Exception : " + e);

					// The connection and server are closed only if a connection was ever accepted;
					// a failure before any accept keeps the existing server socket for the next
					// try.
					if (Connection != null) {
						System.out.println("Closing the socket in Exception handler");

						try {
							Connection.close();
							Server.close();
							Server = null;

						} catch (Exception e1) {

						}
					}

					// Wait before trying again, e.g. while another program holds the port
					try {
						// Waiting one second stops a persistent failure, such as a port already in
						// use, from turning into a busy loop.
						sleep(ONE_SECOND);
					} catch (InterruptedException e2) {
					}
				}
			}
		}
	}

	//-------------------------------------------------------------------------------

	static class NetworkDebugLogging extends Thread {
		/**
		 * Same 2048-byte limit as TCPListener: a longer message is printed only up to the first
		 * block read.
		 */
		byte[] buffer;
		int iCount;

		private final int ONE_SECOND = 1000;

		Socket Connection = null;
		ServerSocket Server = null;
		final TrueNet owner;

		NetworkDebugLogging(TrueNet net) {
			owner = net;
			buffer = new byte[2048];

		}

		/**
		 * Same accept-read-close cycle as TCPListener but on port 23040, and it prints the
		 * received bytes as text instead of echoing them.
		 */
		public void run() {

			while (true) {

				try {

					if (Server == null) {
						Server = new ServerSocket(23040);
					}

					Connection = Server.accept();

					System.out.println("Debug Logging Connection made");
					Connection.setSoTimeout(20000);
					DataOutputStream os = new DataOutputStream(Connection.getOutputStream());
					DataInputStream is = new DataInputStream(Connection.getInputStream());

					System.out.println("Debug Logging Waiting for Data");
					iCount = is.read(buffer);
					// read returns -1 at end of stream; Math.max turns that into a zero-length
					// string, since a negative length would make the String constructor throw.
					System.out.println("Debug Logging Got Data (" + iCount + " bytes) - " + new String(buffer, 0, Math.max(iCount, 0)));

					os.close();
					is.close();
					Connection.close();

					System.out.println("Debug Logging Closed");
					Server.close();
					Server = null;

				} catch (Exception e) {

					System.out.println("Debug Logging Exception : " + e);

					if (Connection != null) {
						System.out.println("Closing the socket in Exception handler");

						try {
							Connection.close();
							Server.close();
							Server = null;

						} catch (Exception e1) {

						}
					}

					// Wait before trying again, e.g. while another program holds the port
					try {
						sleep(ONE_SECOND);
					} catch (InterruptedException e2) {
					}
				}
			}
		}
	}

	//--------------------------------------------------------------------------------

	static class TNTimer extends Thread {
		TrueNet t;
		final TrueNet owner;

		TNTimer(TrueNet net) {
			owner = net;
		}

		/**
		 * Every second it calls CheckJobs, and on every fifth pass it also calls CheckJobProgress.
		 * Runtime exceptions from either are printed and the loop goes on; an interrupt during
		 * sleep reaches the outer catch and ends the thread.
		 */
		public void run() {
			int iCount = 0;
			try {
				while (true) {
					/*
					 * Slow down the internal update. it was using too much CPU time
					 */
					sleep(1000);
					iCount++;
					try {
						owner.CheckJobs();
						// iCount reaches 5 on the fifth pass, so a full refresh runs about every
						// five seconds.
						if (iCount > 4) {
							owner.CheckJobProgress();
							iCount = 0;
						}
					} catch (RuntimeException e) {
						System.out.println(e);
					}
				}
			} catch (Exception e) {
			}

		}
	}

	static class APITimer extends Thread {
		TrueNet t;
		final TrueNet owner;

		APITimer(TrueNet net) {
			owner = net;
		}

		/**
		 * First asks Api to recover existing jobs, then polls for new ones. Any exception,
		 * including from the recovery call, ends the thread quietly.
		 */
		public void run() {
			// The recovery call runs once, before any polling, on the shared Jobs and Devices
			// lists.
			owner.api.checkApiRecovery(owner.Jobs, owner.Devices);
			int iCount = 0;
			try {
				while (true) {
					sleep(1000);

					// The post-increment means the test first succeeds when iCount was already 5,
					// so polling happens on every sixth one-second pass.
					if (iCount++ > 4) {
						// Do not check for new jobs if there are too many
						// to process
						if (owner.Jobs.size() < Globals.MAX_JOB_COUNT) {
							owner.api.checkApi(owner.Jobs, owner.Devices);
						}
						iCount = 0;
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Accepts directories, so the chooser can still navigate, and file names ending in .tif, .gif
	 * or .jpg in any letter case.
	 */
	private static class ImageFileFilter extends javax.swing.filechooser.FileFilter

	{
		ImageFileFilter() {
		}

		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(".tif") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpg"))
				return true;
			return false;
		}

		public String getDescription() {
			Language l = new Language();
			return l.getString("TN_FD1");
		}
	}

	//-----------------------------------------------------------------------------------------

	private static class RQIFileFilter extends javax.swing.filechooser.FileFilter

	{
		RQIFileFilter() {
		}

		/**
		 * Accepts directories and names ending in .rqi in any letter case; a null file is
		 * rejected.
		 */
		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(".rqi"))
				return true;
			return false;
		}

		public String getDescription() {
			Language l = new Language();
			return l.getString("TN.FD2");
		}
	}

	private static class SingleFileFilter extends javax.swing.filechooser.FileFilter

	{

		String sFilter;
		String sDescription;

		/**
		 * string1 is the suffix to match and string2 the description. The suffix must be given in
		 * lower case, because file names are lower-cased before the comparison.
		 */
		SingleFileFilter(String string1, String string2) {
			sFilter = string1;
			sDescription = string2;
		}

		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(sFilter))
				return true;
			return false;
		}

		public String getDescription() {
			return sDescription;
		}
	}

	/**
	 * Used by the loader firmware chooser; it accepts directories and names ending in .rql.
	 */
	private static class LoaderFWFileFilter extends javax.swing.filechooser.FileFilter

	{
		LoaderFWFileFilter() {
		}

		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(".rql"))
				return true;
			return false;
		}

		public String getDescription() {
			return "Loader Firmware : *.rql";
		}
	}

	/**
	 * Used by the system firmware chooser; it accepts directories and names ending in .bin or
	 * .rqf.
	 */
	private static class SystemFWFileFilter extends javax.swing.filechooser.FileFilter

	{
		SystemFWFileFilter() {
		}

		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(".bin") || file.getName().toLowerCase().endsWith(".rqf"))
				return true;
			return false;
		}

		public String getDescription() {
			return "System Firmware : *.bin, *.rqf";
		}
	}

	/**
	 * Used by the drive firmware chooser; it accepts directories and names ending in .dfw.
	 */
	private static class DriveFWFileFilter extends javax.swing.filechooser.FileFilter

	{
		DriveFWFileFilter() {
		}

		public boolean accept(File file) {
			if (file == null)
				return false;
			if (file.isDirectory() || file.getName().toLowerCase().endsWith(".dfw"))
				return true;
			return false;
		}

		public String getDescription() {
			return "Drive Firmware : *.dfw";
		}
	}

	/**
	 * Sends msg once to port 23036 at the given host name or address, from a new socket on a free
	 * local port, and then closes that socket. Any failure is thrown to the caller, which prints
	 * it.
	 */
	private void sendBroadcast(byte[] msg, String ip) throws Exception {
		DatagramPacket dp = new DatagramPacket(msg, 0, msg.length, InetAddress.getByName(ip), 23036);
		DatagramSocket ds = new DatagramSocket();

		ds.send(dp);
		ds.close();
	}

}
