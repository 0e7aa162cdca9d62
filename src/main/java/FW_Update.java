/*
 * Shows a modal dialog with a combo box of the given strings and two buttons, then reports which
 * button closed it. The constructor builds the widgets and sets dialogReturn to 1. doDialog sizes
 * everything from the combo box height, shows the dialog and returns 0 for the update button, 2
 * for cancel, or 1 if the window closed another way. The caller then reads the choice through
 * getRemoteSystemName or getRemoteSystemIndex.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class FW_Update {
	Language l = new Language();
	
	private JButton bUPDATE;
	private JButton bCancel;
	private JComboBox cb;

	/**
	 * Holds 0 after the update button, 2 after cancel, and 1 while waiting or if neither button
	 * was pressed.
	 */
	private int dialogReturn;
	private JDialog Diag;
	
	int gridSize;
	
	public FW_Update(Frame f, String[] cbs)
	{
		Diag = new JDialog(f,true);
		Diag.setTitle(l.getString("FU.Text"));
		
		cb = new JComboBox(cbs);
		
		bUPDATE = new JButton(l.getString("FU.Update"));
		bUPDATE.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Diag.dispose();
				Diag = null;
				dialogReturn = 0;
			}
		});
		bCancel = new JButton(l.getString("FU.Cancel"));
		bCancel.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Diag.dispose();
				Diag = null;
				dialogReturn = 2;
			}
		});
		
		Container p = Diag.getContentPane();
		p.setLayout(null);
		p.add(cb);
		p.add(bUPDATE);
		p.add(bCancel);
		
		dialogReturn = 1;
	}
	
	public int doDialog (int X, int Y)
	{
		// Every position is a multiple of the combo box's preferred height. With 20, the dialog is
		// 240 by 110, the box sits at (20,20) and is 200 wide, and the buttons are 80 wide at y
		// 60, centred on x 60 and 180.
		gridSize = (int)cb.getPreferredSize().getHeight();
		int diagWid = 6 * gridSize * 2; 
		
		Diag.setSize(diagWid, (int)(5.5*gridSize));
		Diag.setResizable(false);
		Diag.setLocation(X, Y);
		
		cb.setLocation(gridSize, gridSize);
		cb.setSize(diagWid - 2* gridSize, (int)cb.getPreferredSize().getHeight());
		SetComponent2(bUPDATE, 3, diagWid/4, 4);
		SetComponent2(bCancel, 3, diagWid*3/4, 4);
		
		Diag.setVisible(true);
		
		// Waits until a button handler changes dialogReturn or the dialog stops showing.
		while ((dialogReturn == 1) && (Diag.isShowing())) {
			//Spin till done
		}
			
		return dialogReturn;
	}
	
	public String getRemoteSystemName ()
	{
		return (String)cb.getSelectedItem();
	}
	
	public int getRemoteSystemIndex ()
	{
		return cb.getSelectedIndex();
	}
	
	private void SetComponent2(Component c, int gridY, double locX, double wid)
	{
		// Centres the component on locX. The width is wid grid cells, with wid truncated to an int
		// first, and the height is one cell.
		c.setLocation((int)(locX - (gridSize*wid)/2), gridY*gridSize);
		c.setSize((int)wid * gridSize, gridSize);
	}
}
