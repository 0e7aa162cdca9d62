/*
 * A modal Swing dialog for editing a caller-supplied Vector of Device objects through a table.
 * Each row holds a name, an IP and the row's index into that Vector. Add and Delete change the
 * Vector at once. OK copies every row's name and IP back to its device. Test queries the selected
 * device and shows its attributes in a message box.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddDevice extends JDialog {
    static final long serialVersionUID = 0L;

    private JPanel mainPanel = new JPanel();
    private JButton AddButton = new JButton();
    private JButton DeleteButton = new JButton();
    private JButton Test = new JButton();
    private JButton OKButton = new JButton();
    private JButton CancelButton = new JButton();

    /**
     * Index of the last selected table row, or -1 before any selection. It is not reset when the
     * selection is cleared, so users must check it against the row count.
     */
    private int iRowSelected = -1;

    private JScrollPane mainScrollPane = new JScrollPane();
    private RQDevTable Rqdt = new RQDevTable();
    private JTable DeviceTable = new JTable(Rqdt);

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * The caller's own Vector. Adds and removes here are seen by the caller once the dialog
     * closes, whichever button closed it.
     */
    Vector Devices;
    int iCount;
    Language l;

    // Constructor
    public AddDevice(Vector iDevices) {
	Devices = iDevices;

	// Any exception from Language, jbInit or the fill loop is only printed, and the constructor
	// still returns with the table possibly partly filled.
	try {
	    l = new Language();
	    jbInit();

	    // now populate the table

	    iCount = 0;
	    while (iCount < Devices.size()) {
		Device d = (Device) Devices.get(iCount);
		// Disabled devices get no row, but the row keeps the device's position in the full Vector.
		// For example, devices [A on, B off, C on] give rows A→0 and C→2, so rows map back to
		// devices despite the gap.
		if (d.GetDeviceStatus() == d.TN_DEVICE_ENABLED) {
		    Rqdt.addRow(d.GetDeviceName(), d.GetPollState(), d.GetDeviceIP(), iCount);
		}
		iCount++;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    // Gets the name of a device
    public String GetDeviceName(int Device) {
	// Reads column 0 of the table model; the argument is a table row, not an index into Devices.
	return (String) Rqdt.getValueAt(Device, 0);
    }

    // devices are always treated as enabled
    public boolean GetDeviceEnabled(int Device) {
	return true;
    }

    // gets the IP address of the device
    public String GetDeviceIP(int Device) {
	// Reads column 1, which the OK and Test handlers also treat as the IP address.
	return (String) Rqdt.getValueAt(Device, 1);
    }

    // returns the number of devices in the table
    public int GetDeviceCount() {
	return Rqdt.getRowCount();
    }

    private void jbInit() throws Exception {
	this.setBounds(50, 50, 500, 430);
	getContentPane().setLayout(gridBagLayout1);
	mainPanel.setLayout(gridBagLayout2);

	// Add Button
	final Dimension b1 = new Dimension(60, 20);
	AddButton.setActionCommand("AddButton");
	AddButton.setText(l.getString("AD.Add"));
	AddButton.setMinimumSize(b1);
	AddButton.setMaximumSize(b1);
	AddButton.setPreferredSize(b1);
	AddButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		AddButton_actionPerformed(e);
	    }
	});

	// Delete Button
	DeleteButton.setActionCommand("DeleteButton");
	DeleteButton.setText(l.getString("AD.Delete"));
	DeleteButton.setMinimumSize(b1);
	DeleteButton.setMaximumSize(b1);
	DeleteButton.setPreferredSize(b1);
	DeleteButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		DeleteButton_actionPerformed(e);
	    }
	});

	// Test Button
	Test.setActionCommand("Test");
	Test.setText(l.getString("AD.Test"));
	Test.setMinimumSize(b1);
	Test.setMaximumSize(b1);
	Test.setPreferredSize(b1);
	Test.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Test_actionPerformed(e);
	    }
	});

	// OK Button
	OKButton.setActionCommand("OkButton");
	OKButton.setText(l.getString("AD.OK"));
	OKButton.setMinimumSize(b1);
	OKButton.setMaximumSize(b1);
	OKButton.setPreferredSize(b1);
	OKButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		OKButton_actionPerformed(e);
	    }
	});

	// Cancel Button
	CancelButton.setActionCommand("CancelButton");
	CancelButton.setText(l.getString("AD.Cancel"));
	CancelButton.setMinimumSize(b1);
	CancelButton.setMaximumSize(b1);
	CancelButton.setPreferredSize(b1);
	CancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		CancelButton_actionPerformed(e);
	    }
	});

	// Main dialog
	this.setModal(true);
	this.setResizable(false);
	this.setTitle(l.getString("AD.NDSetup"));

	// Scroll pane
	mainScrollPane.getViewport().setBackground(Color.white);
	mainScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
	mainScrollPane.setToolTipText(l.getString("AD.TT.Remote"));

	// The scroll pane spans grid rows 0–4 in column 0. Its negative internal padding (-204, -148)
	// shrinks it below its preferred size so the buttons in column 1 still fit in the fixed
	// 500×430 window.
	mainPanel.add(mainScrollPane, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.NORTHEAST,
		GridBagConstraints.BOTH, new Insets(24, 20, 0, 0), -204, -148));
	mainPanel.add(AddButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(45, 5, 0, 0), 50, 5));
	mainPanel.add(DeleteButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(5, 5, 0, 16), 50, 5));
	mainPanel.add(Test, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 50, 5));
	// The larger top inset of 25 sets OK apart from the Add, Delete and Test buttons above it.
	mainPanel.add(OKButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(25, 5, 0, 0), 50, 5));
	mainScrollPane.getViewport().add(DeviceTable, null);

	getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		GridBagConstraints.BOTH, new Insets(0, 0, 20, 0), 16, 0));

	// Table
	DeviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// An open cell edit is committed when the table loses focus, such as on a click on OK. Without
	// this, the text still being typed would not reach the model that OK reads.
	DeviceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

	ListSelectionModel rowSM = DeviceTable.getSelectionModel();
	rowSM.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Ignore extra messages.
		if (e.getValueIsAdjusting()) {
		    return;
		}

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
		    iRowSelected = lsm.getMinSelectionIndex();
		}
	    }
	});

    }

    // Add a new Device. Just append it to the bottom of the list
    // Later, you can modify its parameters.
    void AddButton_actionPerformed(ActionEvent e) {
	Devices.add(new Device(l.getString("AD.Default"), "0.0.0.0", true));
	// The new device was just appended, so its index is Devices.size() - 1. This keeps the stored
	// indices increasing down the table, which Delete relies on.
	Rqdt.addRow(l.getString("AD.Default"), false, "0.0.0.0", Devices.size() - 1);
    }

    // Delete device from our internal mem. list
    void DeleteButton_actionPerformed(ActionEvent e) {
	// nothing selected yet, or the selected row is gone
	if (iRowSelected < 0 || iRowSelected >= GetDeviceCount()) {
	    return;
	}
	// The row's device is removed at the index stored with the row; the rows after it move up and
	// their devices down one place in Devices.
	int iDevice = ((Integer) Rqdt.getValueAt(iRowSelected, 2)).intValue();
	// Rows were added in increasing device order, so every row below the deleted one maps to a
	// later device. For example, with rows storing 0, 2, 3, deleting row 0 removes device 0 and
	// the loop turns 2, 3 into 1, 2.
	Devices.remove(iDevice);
	Rqdt.DeleteRow(iRowSelected);
	for (int iRow = iRowSelected; iRow < GetDeviceCount(); iRow++) {
	    // Disabled devices have no row, so they need no update here.
	    Rqdt.setValueAt(new Integer(((Integer) Rqdt.getValueAt(iRow, 2)).intValue() - 1), iRow, 2);
	}
    }

    // Copy the edited names and IP addresses back into the device list
    void OKButton_actionPerformed(ActionEvent e) {
	// Set the cursor to busy
	Cursor oldCursor = getCursor();
	setCursor(new Cursor(Cursor.WAIT_CURSOR));

	// Both Devices and the table may have changed through Add and Delete. The stored index, not
	// the row number, finds each device.
	int iDevCount = GetDeviceCount();

	// Each row is written to the device at the index stored with it.
	for (int iCount = 0; iCount < iDevCount; iCount++) {
	    // The title is changed to show which IP is being written; the dialog is disposed right
	    // after the loop.
	    setTitle("Initializing devices at " + (String) Rqdt.getValueAt(iCount, 1));
	    Integer iTemp = (Integer) Rqdt.getValueAt(iCount, 2);

	    Device d = (Device) Devices.get(iTemp.intValue());
	    d.SetDeviceName((String) Rqdt.getValueAt(iCount, 0));
	    d.SetDeviceIP((String) Rqdt.getValueAt(iCount, 1));
	}

	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	this.dispose();
    }

    // user pressed cancel -- don't do anything, just drop out
    void CancelButton_actionPerformed(ActionEvent e) {
	this.dispose();
    }

    // show properties of the selected device
    void Test_actionPerformed(ActionEvent e) {
	int iCount = GetDeviceCount();
	Cursor oldCursor = getCursor();

	// Set the cursor to busy
	setCursor(new Cursor(Cursor.WAIT_CURSOR));

	Vector DevList = new Vector();
	// GetDeviceEnabled always returns true, so this value matters only until a valid row
	// overwrites it below. With no row selected, nothing is shown and the cursor is restored.
	boolean bResult = GetDeviceEnabled(iRowSelected);

	iCount = GetDeviceCount();
	if (iRowSelected < iCount && iRowSelected != -1) {
	    Device d = (Device) Devices.get(((Integer) Rqdt.getValueAt(iRowSelected, 2)).intValue());
	    // The IP currently in the table is written into the device before the query. That change
	    // stays on the device even if the dialog is then cancelled.
	    d.SetDeviceIP(GetDeviceIP(iRowSelected));
	    bResult = d.GetDeviceAttributes();

	    Globals g = new Globals();

	    // Unless on this platform with language 0, show unsupported devices as an error
	    if (!(g.checkOSChar('d', 3) && l.getLanguage() == l.ENGLISH)) {
		// Only applies outside the case named above. A device whose getRQuest is false gets an
		// error box, and the method returns early with the old cursor restored.
		if (!d.getRQuest()) {
		    JOptionPane.showMessageDialog(this, l.getString("AD.Unsupported") + " " + d.GetDeviceIP(),
			    l.getString("AD.Error"), JOptionPane.ERROR_MESSAGE);
		    setCursor(oldCursor);
		    return;
		}
	    }

	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	    // bResult is what GetDeviceAttributes returned. False leads to the "not found" error
	    // instead of the attribute summary.
	    if (bResult) {
		String Found = l.getString("AD.Found") + " " + d.GetDeviceIP() + "\n";
		String Autoloader;

		// Any GetAutomatic value above zero is reported as an autoloader being present.
		if (d.GetAutomatic() > 0) {
		    Autoloader = l.getString("AD.Autoloader") + " = Yes" + "\n";
		} else {
		    Autoloader = l.getString("AD.Autoloader") + " = No" + "\n";
		}

		String CDDrives = "CD " + l.getString("AD.Capable") + " = " + d.GetCDDriveCount() + "\n";

		String DVDDrives = "DVD " + l.getString("AD.Capable") + " = " + d.GetDVDDriveCount() + "\n";

		String BDDrives = "BD " + l.getString("AD.Capable") + " = " + d.GetBDDriveCount() + "\n";

		String BDDLDrives = "BD-DL " + l.getString("AD.Capable") + " = " + d.GetBDDLDriveCount() + "\n";

		String Printers;
		// With at least one printer, its name and ink levels are shown; otherwise only the
		// no-printer text is shown.
		if (d.GetPrinterCount() > 0) {
		    Printers = l.getString("AD.Printer") + " = " + d.getPrinterName() + " ";
		    Printers += "(" + d.getDeviceInkLevels() + ")\n";

		} else {
		    Printers = l.getString("AD.NoPrinter") + "\n";
		}

		// The major and minor firmware values are joined as they are returned, with no separator
		// added here.
		String Firmware = l.getString("AD.FWVer") + " = " + d.getFirmwareVersion() + d.getFirmwareMinorVersion() + "\n";

		JOptionPane.showMessageDialog(this,
			Found + Autoloader + CDDrives + DVDDrives + BDDrives + BDDLDrives + Printers + Firmware);

	    } else {
		JOptionPane.showMessageDialog(this, l.getString("AD.ndf") + " " + d.GetDeviceIP(),
			l.getString("AD.Error"), JOptionPane.ERROR_MESSAGE);
	    }
	}

	// return cursor to its normal state
	setCursor(oldCursor);
    }
}
