/*
 * Shows a modal dialog with a progress bar and a Cancel button while the given Device transfers a
 * file. The constructor starts a Timer thread that polls dv.GetFileTransferPercent once a second
 * and pushes each value into the bar. Cancel calls abortTransfer and closes the dialog. The poller
 * closes the dialog itself: through WeAreDone once the percentage reaches 100, so getSuccess then
 * returns true, or by a plain dispose on -1, on a percentage still 0 after the wait, or on an
 * exception.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ProgBarDlg extends JDialog {
	private JProgressBar ProgBar = new JProgressBar();
	private JButton Cancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private Device dv;
	/**
	 * The poller holds this dialog so it can read dv and update or close it; it is started at the
	 * end of the constructor.
	 */
	Timer t = new Timer(this);
	/**
	 * Stays false unless WeAreDone runs, so a cancelled or failed transfer reads as unsuccessful.
	 */
	boolean bSuccess;
	Language l;

	public ProgBarDlg(Device d)
	{
		try {
			l = new Language();
			this.setBounds(75,75,400,100);
			dv = d;
			this.getContentPane().setLayout( gridBagLayout1 );
			Cancel.setToolTipText(l.getString("FP.TT1"));
			Cancel.setActionCommand("Cancel");
			Cancel.setText(l.getString("FP.Cancel"));
			Cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Cancel_actionPerformed(e);
				}
			});
			this.setModal(true);
			this.getContentPane().add( Cancel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 156, 4, 146 ), 25, 1 ) );
			this.getContentPane().add( ProgBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 7, 4, 0, 5 ), 241, 9 ) );
			ProgBar.setValue(0);
			ProgBar.setMaximum(100);
			Update(0);
			bSuccess = false;
			t.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void Update(int iCount) {
		ProgBar.setValue(iCount);
	}
	boolean getSuccess() {
		return bSuccess;
	}
	void Cancel_actionPerformed(ActionEvent e) {
		dv.abortTransfer();
		this.dispose();
	}
	void WeAreDone() {
		bSuccess = true;
		this.dispose();
	}
	static class Timer extends Thread {
		final ProgBarDlg dialog;

		Timer(ProgBarDlg dlg) {
			dialog = dlg;
		}

		public void run() {
			int iCount = 0;
			int iTemp;

			try {

				// Gives the transfer up to five one-second polls to report progress; -1 during
				// this wait closes the dialog at once.
				while(iCount < 5) {
					this.sleep(1000);
					iTemp = dialog.dv.GetFileTransferPercent();
					if(iTemp > 0) break;
					if(iTemp == -1) {
						dialog.dispose();
						return;
					}
					iCount++;
				}
				iCount = dialog.dv.GetFileTransferPercent();
				// A count still at 0 after the wait skips tracking and closes the dialog.
				if(iCount != 0) {
					// Polls until the device reports 100 or more; for example a run reporting 40,
					// 85, 100 updates the bar to each value and then reports success.
					while(iCount < 100) {
						this.sleep(1000);
						iCount = dialog.dv.GetFileTransferPercent();
						// A -1 result closes the dialog and ends the polling.
						if(iCount == -1) {
							dialog.dispose();
							return;
						}
						else dialog.Update(iCount);
					}
				}
			} catch(Exception e1) {}
			System.out.println("Timer thread completed....");
			// Only a transfer that reached 100% reports success.
			if(iCount >= 100) dialog.WeAreDone();
			else dialog.dispose();
		}
	}
}
