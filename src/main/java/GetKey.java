/*
 * Asks for a key typed into four short text fields and reports how the modal dialog was closed.
 * The constructor builds the fields and buttons with a null layout, and doDialog later sizes and
 * places them from the button's preferred height before showing the dialog. A shared key listener
 * moves focus on after four characters and cuts longer input; getKey joins the four fields
 * afterwards.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class GetKey {
  private JButton       bOK,bCancel;
  private JTextField     tf1, tf2, tf3, tf4;
  /**
   * 1 while the dialog is open, 0 after OK, 2 after Cancel.
   */
  private int          dialogReturn;
  private JDialog              Diag;
  private AddKey ak;
  int gridSize;

  public GetKey(Frame owner) {
	Diag = new JDialog(owner, true);
	ak = new AddKey(this);
    Diag.setTitle("TrueNet");
    // initialise the widgets

    tf1 = new JTextField(4);
    tf1.addKeyListener(ak);
    tf2 = new JTextField(4);
    tf2.addKeyListener(ak);
    
    tf3 = new JTextField(4);
    tf3.addKeyListener(ak);
    
    tf4 = new JTextField(4);
    tf4.addKeyListener(ak);
    

    bOK = new JButton("OK");
    bOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
				Diag.dispose();
				Diag = null;
				dialogReturn = 0;
			  }   
				  });
    
    bCancel = new JButton("Cancel");
    bCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
				Diag.dispose();
				Diag = null;
				dialogReturn = 2;
			  }   
				        });


    // add widgets to panel

    Container p = Diag.getContentPane();
    p.setLayout(null);
    p.add(tf1);
    p.add(tf2);
    p.add(tf3);
    p.add(tf4);
    p.add(bOK);
    p.add(bCancel);
    
    dialogReturn = 1;
  }


  /** Pops up this dialog and returns 0 for OK or 2 for Cancel. */
  public int doDialog(int X, int Y) {
    // All sizes derive from one grid unit; with a button height of 26 a field is 52 wide and the
    // dialog is 4*52+2*26 = 260 by 143 pixels.
    gridSize = (int)bOK.getPreferredSize().getHeight();
    int textWid = gridSize * 2;
    int textHgt = (int)tf1.getPreferredSize().getHeight();
    int diagWid = 4 * textWid + 2 * gridSize;

    Diag.setSize(diagWid, (int)(5.5 * gridSize));
    Diag.setResizable(false);
    Diag.setLocation(X,Y);

    tf1.setLocation(gridSize, gridSize);
    tf2.setLocation(gridSize + textWid, gridSize);
    tf3.setLocation(gridSize + textWid * 2, gridSize);
    tf4.setLocation(gridSize + textWid * 3, gridSize);

    tf1.setSize(textWid, textHgt);
    tf2.setSize(textWid, textHgt);
    tf3.setSize(textWid, textHgt);
    tf4.setSize(textWid, textHgt);
    
    // Centres each three-unit-wide button at a quarter and at three quarters of the width on row
    // 3; with a unit of 26, OK sits at x 26 and Cancel at x 156, both at y 78.
    SetComponent2(bOK, 3,diagWid / 4, 3.0);
    SetComponent2(bCancel, 3,diagWid * 3 / 4, 3.0);
    Diag.setVisible(true);

    // The modal setVisible returns once the dialog closes; closing it by the window frame leaves
    // dialogReturn at 1, which is then returned.
    while (dialogReturn == 1 && Diag.isShowing()) {}

    return dialogReturn;
  }

  public String getKey() {

    return new StringBuffer(tf1.getText()).append(tf2.getText()).append(tf3.getText()).append(tf4.getText()).toString();
  }
  private void SetComponent2(Component c, int gridY, double locX, double wid) {
    c.setLocation( (int)(locX - gridSize * wid / 2.0), gridY * gridSize);
    c.setSize( (int)wid * gridSize, gridSize);
  }
  // moves focus on after four characters and truncates longer input
  static class AddKey extends KeyAdapter
  {
  	final GetKey outer; 
  	AddKey(GetKey key)
  	{
  		outer=key;
  	}
  	public void keyReleased(KeyEvent k)
  	{
  		if((k.getComponent() ==outer.tf1) && (outer.tf1.getText().trim().length() > 3))
  				outer.tf1.transferFocus();
  		else
  			if((k.getComponent() ==outer.tf2) && (outer.tf2.getText().trim().length() > 3))
  				outer.tf2.transferFocus();
  				else
  					if((k.getComponent() ==outer.tf3) && (outer.tf3.getText().trim().length() > 3))
  						outer.tf3.transferFocus();
  						else
  							if((k.getComponent() ==outer.tf4) && (outer.tf4.getText().trim().length() > 3))
  								outer.tf4.transferFocus();
  		// Only text whose trimmed length exceeds four is cut, to its first four raw characters, so
  		// abcde becomes abcd while a leading space followed by four letters is kept.
  		if(outer.tf1.getText().trim().length() > 4)
  			outer.tf1.setText(outer.tf1.getText().substring(0,4));
  		if(outer.tf2.getText().trim().length() > 4)
  			outer.tf2.setText(outer.tf2.getText().substring(0,4));
  		if(outer.tf3.getText().trim().length() > 4)
  			outer.tf3.setText(outer.tf3.getText().substring(0,4));
  		if(outer.tf4.getText().trim().length() > 4)
  			outer.tf4.setText(outer.tf4.getText().substring(0,4));
  	}
  	
  }
}
