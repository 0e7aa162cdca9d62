/*
 * Shows a modal progress bar for an ISO build with a Cancel button. The builder-taking constructor
 * lays out the bar and button, then starts a Timer thread that polls the builder's percent and
 * drives the bar, closing the dialog through WeAreDone at 100 or directly at -1. Cancel asks the
 * builder to abort and closes the dialog, leaving bSuccess false.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ISOProgress     extends JDialog

{
	static final long serialVersionUID=0;
  private JProgressBar ProgBar = new JProgressBar();
  private JButton Cancel = new JButton();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private ISOBuilder ib;
  Timer t = new Timer(this);
  boolean bSuccess;
  Language l;

  /**
   * Only makes the dialog non-resizable; it starts no polling and leaves ib null.
   */
  public ISOProgress() {
	  l = new Language();
    initialize();
  }

  public ISOProgress( ISOBuilder i) {
    try {
    	l = new Language();
      setBounds(75,75,400,100);
      ib = i;
      getContentPane().setLayout(gridBagLayout1);
      Cancel.setToolTipText(l.getString("IP.TT1"));
      Cancel.setActionCommand("Cancel");
      Cancel.setText(l.getString("IP.Cancel"));
      Cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Cancel_actionPerformed(e);
        }
      });
      setModal(true);
      getContentPane().add(Cancel,
                           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                  new Insets(5, 156, 4, 146), 25, 1));
      getContentPane().add(ProgBar,
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                  new Insets(7, 4, 0, 5), 241, 9));
      ProgBar.setValue(0);
      ProgBar.setMaximum(100);

      Update(0);
      bSuccess = false;
      // Started here, before the caller shows the dialog, so polling runs while the modal
      // setVisible call blocks the caller.
      t.start();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initialize() {
    this.setResizable(false);
  }

  public void Update(int iCount) {
    // The bar's maximum is 100, so a reported percent of 40 fills 40 percent of it.
    ProgBar.setValue(iCount);
  }

  boolean getSuccess() {
    return bSuccess;
  }

  void Cancel_actionPerformed(ActionEvent e) {
    // Only asks the builder to stop; the Timer keeps polling until the builder reports -1 or 100.
    ib.abortBuild();
    this.dispose();
  }
  // polls the builder once a second and updates the progress bar
  static class Timer
  extends Thread {
final ISOProgress outer;
	Timer(ISOProgress progress)
	{
		outer=progress;
	}
    public void run() {
      try {
      int iCount;
      int iTemp;

        // wait up to three seconds for the build to report progress (or an error)

            for (iCount = 0; iCount < 3; iCount++) {
              sleep(1000);
              // A positive percent ends the wait at once; 0 keeps waiting, for at most three
              // one-second sleeps.
              iTemp = outer.ib.getBuildPercent();
              if (iTemp > 0)
                break;
              else if (iTemp == -1) {
                  outer.dispose();
              }
            }
            iCount = outer.ib.getBuildPercent();
            // Polling stops at 100 percent, or at -1 (error or cancel), which disposes the dialog
            // and ends the thread without WeAreDone.
            while (iCount < 100) {
              sleep(1000);
              iCount = outer.ib.getBuildPercent();
              if (iCount == -1) {
                  outer.dispose();
                  return;
              }
              else
                outer.Update(iCount);
            }

      }catch(Exception e){}
        outer.WeAreDone();

    }

  }
  void WeAreDone() {
    // Set before dispose so a caller reading getSuccess after the modal dialog returns sees the
    // build finished.
    bSuccess = true;
    this.dispose();
  }
}
