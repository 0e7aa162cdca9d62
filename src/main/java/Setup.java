/*
 * Builds a modal dialog with a path field, a Browse button that picks a directory, and OK and
 * Cancel buttons placed by hand on a null layout. The constructor creates and wires the parts.
 * doDialog must then size and place them from the field's height, show the dialog, and return 0
 * for OK, 2 for Cancel or 1 otherwise; getName then gives the path.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class Setup
{
    
    private JButton bOK;
    private JButton bCancel;
    private JButton bBrowse;
    private JTextField tf;
	private int dialogReturn;

    private JDialog Diag;

	int gridSize;	
    
    public Setup(Frame owner, String name)
    {
        Diag = new JDialog(owner, true);
        Diag.setTitle("TrueNet API Setup");
        tf=new JTextField(name);

        bOK=new JButton("OK");
        bOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {               
                Diag.dispose();
                Diag = null;
                dialogReturn = 0;    
            }
        });
        
        
        bCancel = new JButton("Cancel");
        bCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {               
                Diag.dispose();
                Diag = null;
                dialogReturn = 2;
            }
        });
        bBrowse = new JButton("Browse");
        bBrowse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {			
                // The chooser opens at the field's current text. On approval it replaces that text
                // with the chosen directory's absolute path.
                JFileChooser fc= new JFileChooser(tf.getText());
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setDialogTitle("Select File Directory");
                if (fc.showDialog(Diag,"Select") == JFileChooser.APPROVE_OPTION)
                {
                    tf.setText(fc.getSelectedFile().getAbsolutePath());
                }               
            }
        });
        Container p = Diag.getContentPane();

		p.setLayout(null);
		p.add(tf);
		p.add(bBrowse);
		p.add(bOK);
		p.add(bCancel);
		dialogReturn = 1;

	}	
	public int doDialog(int X, int Y)
	{
	    // Every size is a multiple of the field's preferred height. With a height of 20, the
	    // dialog is 360 by 110, and the field sits at (20,20) and is 200 wide.
	    gridSize = (int) tf.getPreferredSize().getHeight();
		int diagWid = 18 * gridSize;		 
		Diag.setSize(diagWid,(int) (5.5*gridSize));
		Diag.setResizable(false);
		Diag.setLocation(X, Y);
		tf.setLocation(gridSize,gridSize);
		tf.setSize((diagWid-(8*gridSize)),(int) tf.getPreferredSize().getHeight());
		SetComponent2(bBrowse, 1, diagWid-(4*gridSize), 4.0);
		SetComponent2(bOK,3,diagWid/4, 4.0);
		SetComponent2(bCancel,3,(diagWid*3)/4, 4.0);

        // Because the dialog is modal, this call does not return until the dialog is hidden or
        // disposed.
        Diag.setVisible(true);
		// wait until a button sets the result or the dialog is closed
		while(dialogReturn == 1 && Diag.isShowing()) { }
		return dialogReturn;
	}
    public String getName()
    {
        return tf.getText();
    }
    /**
     * locX is the component's centre and wid its width in grid units. wid is cast to int before
     * the multiply, so 4.0 with a grid of 20 gives 80 pixels placed from x = locX - 40.
     */
    private void SetComponent2(Component c, int gridY, double locX, double wid)
	{
		c.setLocation((int)(locX-((gridSize*wid)/2.0)), gridY*gridSize);		
		c.setSize((int) wid*gridSize, gridSize);		
	}
}
