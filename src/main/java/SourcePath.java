/*
 * Builds a modal dialog with a path field, a scrolled tree built by FilePathTree from the dialog
 * and that field, and OK and Cancel buttons on a null layout. doDialog sizes everything from the
 * OK button's height, shows the dialog, and returns 0 for OK, 2 for Cancel or 1 otherwise. getName
 * then gives the field text.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SourcePath
{
    
    private JButton bOK;
    private JButton bCancel;
    private JTextField tf;
	private int dialogReturn;

    private JDialog Diag;
    private FilePathTree fpt;
    private JScrollPane treeView;

	int gridSize;	
    
    public SourcePath(Frame owner, String name)
    {
        Diag = new JDialog(owner, true);
        Diag.setTitle("ISO Source Path");
        tf=new JTextField(name);
        fpt = new FilePathTree(Diag,tf);
    	treeView = new JScrollPane(fpt.getTreeTable());  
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
        Container p = Diag.getContentPane();

		p.setLayout(null);
		p.add(tf);
		p.add(treeView);
		p.add(bOK);
		p.add(bCancel);
		dialogReturn = 1;

	}	
	public int doDialog(int X, int Y)
	{
	    // With a button height of 20, the dialog is 360 by 210. The field and the tree are both
	    // 320 wide, the tree is 80 tall starting at row 3, and the buttons sit on row 8, centred
	    // at 90 and 270.
	    gridSize = (int) bOK.getPreferredSize().getHeight();
		int diagWid = 18 * gridSize;		 
		Diag.setSize(diagWid,(int) (10.5*gridSize));
		Diag.setResizable(false);
		Diag.setLocation(X, Y);
		tf.setLocation(gridSize,gridSize);
		tf.setSize((diagWid-(2*gridSize)),(int) tf.getPreferredSize().getHeight());
		treeView.setLocation(gridSize, gridSize*3);
		treeView.setSize((diagWid-(2*gridSize)),4*gridSize);
		SetComponent2(bOK,8,diagWid/4, 4.0);
		SetComponent2(bCancel,8,(diagWid*3)/4, 4.0);

        // As a modal dialog, it blocks here until it is hidden or disposed.
        Diag.setVisible(true);
				// wait until a button sets the result or the dialog is closed
				while(dialogReturn == 1 && Diag.isShowing()) { }
		return dialogReturn;
	}
    public String getName()
    {
        return tf.getText();
    }
    private void SetComponent2(Component c, int gridY, double locX, double wid)
	{
		c.setLocation((int)(locX-((gridSize*wid)/2.0)), gridY*gridSize);		
		c.setSize((int) wid*gridSize, gridSize);		
	}
}
