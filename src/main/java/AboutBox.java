import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutBox extends JDialog
{
	static final long serialVersionUID = 0;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JButton jButton = null;
	/**
	 * initialize must run before the centring below, because getWidth and getHeight return 0 until
	 * setSize has been called.
	 */
	public AboutBox() {
		super();
		initialize();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int hSize = screenSize.height;
		int wSize = screenSize.width;

		// On a screen wider than twice its height only half the width is used. For example, 3840
		// by 1080 gives wSize 1920, so left = 960 - 232 = 728 and top = 540 - 150 = 390.
		if(wSize > (2* hSize)) wSize = wSize /2;

		Point p = new Point(0,0);
		int iTop = (hSize/2) - (this.getHeight()/2);
		int iLeft = (wSize/2) - (this.getWidth()/2);
		p.x = iLeft;
		p.y = iTop;
		this.setLocation(p);
	}

	private void initialize() {
		this.setSize(465, 300);
		this.setContentPane(getJContentPane());
	}

	/**
	 * With a null layout each child's setBounds alone decides where it appears; a child without
	 * bounds would have zero size.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);

			jContentPane.add(getJLabel(), null);
			jContentPane.add(getJLabel1(), null);
			jContentPane.add(getJLabel3(), null);
			jContentPane.add(getJButton(), null);

			jContentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}
		return jContentPane;
	}

	/**
	 * This method initializes jLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setBounds(15, 20, 430, 53);
			jLabel.setText("TrueNet Enterprise");
			jLabel.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 36));
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel.setForeground(Color.blue);
		}
		return jLabel;
	}

	/**
	 * This method initializes jLabel1
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setBounds(60, 155, 341, 26);
			jLabel1.setText("Copyright (c) 2004-2009 Acme Disc Systems Inc.");

			jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		return jLabel1;
	}

	/**
	 * This method initializes jLabel3
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel3()
	{
		if(jLabel3 == null)
		{
			jLabel3 = new JLabel();
			jLabel3.setBounds(61, 84, 340, 63);
			// The version text is read once, when this label is first built.
			Globals g = new Globals();
			jLabel3.setText("Version " + g.getVersionNumber() + " ");
			jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel3.setFont(new Font("Times New Roman", Font.BOLD, 24));

		}
		return jLabel3;
	}

	/**
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setBounds(164, 215, 132, 29);
			jButton.setText("OK");
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes the dialog and frees its native resources; nothing else happens on
					// OK.
					dispose();
				}
			});
		}
		return jButton;
	}

}
