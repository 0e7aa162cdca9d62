/*
 * Modal dialog that lists enabled devices eligible for a firmware update and lets the user pick
 * one. The constructor filters devices by firmware type and fills the combo box and DeviceList in
 * the same order, so a combo index selects the matching Device. OK accepts the selection only when
 * the device reports network mode OK; afterwards the caller reads getOKButton and getDevice. The
 * constructor never calls setVisible, so showing the dialog is left to the caller.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class FWUpdateDialog extends JDialog {
	static final long serialVersionUID = 0;
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private Border border1;
	private TitledBorder titledBorder1;
	private JComboBox DeviceCombo = new JComboBox();
	private JButton OKButton = new JButton();
	private JButton CancelButton = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	Device d;
	/**
	 * Devices in combo-box order; index i here is item i in DeviceCombo.
	 */
	Vector DeviceList = new Vector();
	int iCount;
	int iDeviceCount;
	/**
	 * True only after OK is pressed on a device in network mode OK.
	 */
	boolean bOKButton;
	Language l;

	public FWUpdateDialog(Vector Devices, int iFWType) {
		try {
			// Language must exist before jbInit, which reads its strings for the labels.
			l = new Language();
			jbInit();
			bOKButton = false;
			iDeviceCount = 0;
			for (iCount = 0; iCount < Devices.size(); iCount++) {
				d = (Device) Devices.get(iCount);
				if (d.GetDeviceStatus() == d.TN_DEVICE_ENABLED) {
					// Attributes are fetched before the switch because the type 1 and 2 filters
					// read the automatic value and drive counts.
					d.GetDeviceAttributes();
					// Type 0 takes every enabled device, type 1 only those with an automatic value
					// above 0, type 2 only those with at least one CD or DVD drive; any other
					// value adds none.
					switch (iFWType) {
						case 0 : // Main FW
							DeviceCombo.addItem(d.GetDeviceName() + " (" + d.GetDeviceIP() + ")");
							iDeviceCount += 1;
							DeviceList.add(d);
							break;

						case 1 : // Device FW
							if (d.GetAutomatic() > 0) {
								DeviceCombo.addItem(d.GetDeviceName() + " (" + d.GetDeviceIP() + ")");
								iDeviceCount += 1;
								DeviceList.add(d);
							}
							break;

						case 2 : // CD/DVD FW
							if ((d.GetCDDriveCount() + d.GetDVDDriveCount()) > 0) {
								DeviceCombo.addItem(d.GetDeviceName() + " (" + d.GetDeviceIP() + ")");
								iDeviceCount += 1;
								DeviceList.add(d);
							}
							break;
					}
				}

			}
			// With no eligible device the dialog is disposed right away and bOKButton stays false.
			if (iDeviceCount == 0) {
				JOptionPane.showMessageDialog(null, l.getString("FU.NoDev"));
				dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setBounds(50,50,400,130);
		this.getContentPane().setLayout(gridBagLayout1);
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
		titledBorder1 = new TitledBorder(border1,l.getString("FU.Select"));
		jPanel1.setLayout(gridBagLayout2);
		jPanel2.setBorder(titledBorder1);
		jPanel2.setLayout(gridBagLayout3);
		OKButton.setActionCommand("OKButton");
		OKButton.setText(l.getString("FU.OK"));
		OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OKButton_actionPerformed(e);
			}
		});
		CancelButton.setToolTipText("");
		CancelButton.setActionCommand("CancelButton");
		CancelButton.setText(l.getString("FU.Cancel"));
		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CancelButton_actionPerformed(e);
			}
		});
		Dimension b1 = new Dimension(80,20);
		OKButton.setMinimumSize(b1);
		OKButton.setMaximumSize(b1);
		OKButton.setPreferredSize(b1);
		CancelButton.setMinimumSize(b1);
		CancelButton.setMaximumSize(b1);
		CancelButton.setPreferredSize(b1);
		// Being modal, a caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle(l.getString("FU.Title"));
		this.getContentPane().add(jPanel1, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),20,11));
		jPanel1.add(jPanel2, new GridBagConstraints(0,0,2,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(6,13,0,20),6,5));
		jPanel2.add(DeviceCombo, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,4,5,6),319,0));
		jPanel1.add(CancelButton, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(7,10,11,91),50,5));
		jPanel1.add(OKButton, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(8,70,11,0),50,5));
	}

	void OKButton_actionPerformed(ActionEvent e) {
		DeviceCombo.firePopupMenuWillBecomeInvisible();
		d = (Device) DeviceList.get(DeviceCombo.getSelectedIndex());
		// A device not in network mode OK keeps the dialog open with a message so another can be
		// chosen.
		if (d.isNetworkMode() != d.NW_MODE_OK) {
			JOptionPane.showMessageDialog(null, l.getString("FU.MD1"));
		}
		else {
			bOKButton = true;
			dispose();
		}
	}

	void CancelButton_actionPerformed(ActionEvent e) {
		bOKButton = false;
		dispose();
	}

	boolean getOKButton() {
		return bOKButton;
	}

	/**
	 * Meaningful only when getOKButton is true; otherwise it holds the last device examined in the
	 * constructor.
	 */
	Device getDevice() {
		return d;
	}
}
