/*
 * Shows a modal progress bar for an AudioBuilder build and closes it when the build finishes,
 * fails or is cancelled. The constructor that takes a builder lays out the bar and Cancel button,
 * then starts a Timer thread that polls the builder's percentage each second and pushes it into
 * the bar. The dialog ends in one of three ways: the Cancel button aborts the builder, a -1
 * percentage disposes it, or the thread reaches 100 and calls WeAreDone. getSuccess reports true
 * only after WeAreDone has run.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class AudioProgress extends JDialog {
	private JProgressBar ProgBar = new JProgressBar();
	private JButton Cancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private AudioBuilder ib;
	/**
	 * Created during field initialization with this dialog as its target, but it is started only
	 * by the constructor that receives a builder.
	 */
	Timer t = new Timer(this);
	/**
	 * Stays false on cancel or on a -1 result; only WeAreDone sets it true.
	 */
	boolean bSuccess;
	Language l = new Language();
	
	//Construct the dialog
	public AudioProgress() {
		initialize();
	}

	public AudioProgress(AudioBuilder ib) {
		try {
			setBounds(75,75,400,100);
			this.ib = ib;
			getContentPane().setLayout( gridBagLayout1 );
			Cancel.setToolTipText(l.getString("AP.TT.Cancels"));
			Cancel.setActionCommand("Cancel");
			Cancel.setText(l.getString("AP.Cancel"));
			Cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Cancel_actionPerformed(e);
				}
			}
			);
			setModal(true);
			getContentPane().add( Cancel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 156, 4, 146 ), 25, 1 ) );
			getContentPane().add( ProgBar, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 7, 4, 0, 5 ), 241, 9 ) );
			// The bar's 0 to 100 range matches the builder's percentage, so polled values can be
			// passed straight to Update.
			ProgBar.setValue(0);
			ProgBar.setMaximum(100);
			Update(0);
			bSuccess = false;
			// Started last, after ib is assigned, because the thread reads progress.ib on every
			// poll.
			t.start();
		}
		catch( Exception e ) { e.printStackTrace(); }
	}
	
	//Component initialization
	private void initialize() {
		this.setResizable(false);
	}

	public void Update(int iCount) {
		ProgBar.setValue(iCount);
	}

	boolean getSuccess() {
		return bSuccess;
	}

	/**
	 * Aborts the builder first and then closes the dialog, leaving bSuccess false.
	 */
	void Cancel_actionPerformed( ActionEvent e ) {
		ib.abortBuild();
		this.dispose();
	}

    void WeAreDone() {
        bSuccess = true;
		dispose();
    };

	/**
	 * For up to three seconds, waits for the builder to report a positive percentage. After that
	 * it updates the bar each second until the percentage reaches 100. A value of -1 (failure or
	 * abort) disposes the dialog; in the second loop it also ends the thread without WeAreDone.
	 */
	static class Timer extends Thread {
		final AudioProgress progress;
		Timer(AudioProgress progress) {
			this.progress = progress;
		}
		public void run() {
			int iCount, iTemp;

			try {
				for( iCount = 0; iCount < 3; iCount++ ) {
					sleep( 1000 );
					iTemp = progress.ib.getBuildPercent();
					if (iTemp > 0)
						break;
					if (iTemp == -1) {
						progress.dispose();
					}
				}
				// If the builder already reports 100 or more, the while loop is skipped and the
				// thread goes straight to WeAreDone.
				iCount = progress.ib.getBuildPercent();
				while (iCount < 100) {
					sleep( 1000 );
					iCount = progress.ib.getBuildPercent();

					if (iCount == -1) {
						// Waits three seconds before closing on failure.
						sleep (3000);
						progress.dispose();
						return;
					}
					else
						progress.Update( iCount );
				}
			}
			catch( Exception ex ) {
			}
			// Reached when the percentage reaches 100 or more, and also when an exception leaves
			// the try block.
			progress.WeAreDone();
		}
	}
}
