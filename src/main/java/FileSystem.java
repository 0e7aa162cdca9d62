/*
 * Shows a modal form of six text fields, each paired with a right-aligned label, plus OK, Cancel
 * and a button that refills every field with the built-in default strings. The constructor fills
 * the fields from its arguments and builds the widgets. doDialog lays them out on a grid derived
 * from the OK button's height, shows the dialog and returns 0 for OK, 2 for Cancel, or 1 if it was
 * closed another way. The getters read the text fields live, and IsDefault compares them with the
 * defaults.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FileSystem {
	
	Language l;
	
	/**
	 * The Default button copies these strings into the fields and IsDefault compares against them,
	 * so both stay consistent when one of these strings is changed.
	 */
	String fsDefault_PublisherName = "Default Publisher Name";
	String fsDefault_PreparedBy = "Default Prepared by";
	String fsDefault_Copyright = "Default Copyright";
	String fsDefault_Abstract = "Default Abstract";
	String fsDefault_Bibliography = "Default Bibliography";
	String fsDefault_Volume = "Default Volume";

	private JButton bOK;
	private JButton bCancel;
	private JButton bDefault;

	private JTextField pName;
	private JTextField By;
	private JTextField CW;
	private JTextField Abstract;
	private JTextField Bibliography;
	private JTextField Volume;
	private JLabel title_pName;
	private JLabel title_By;
	private JLabel title_CW;
	private JLabel title_Abstract;
	private JLabel title_Bibliography;
	private JLabel title_Volume;
	
	/**
	 * Holds 0 for OK, 2 for Cancel, and 1 while the dialog is open or if neither button closed it.
	 */
	private int dialogReturn;
	private JDialog Diag;
	
	int gridSize;
	
	public FileSystem(Frame f, String name, String aBy, String cW, String abstractText, String bibliography, String volume)
{
	l = new Language();
		
		title_pName = new JLabel (l.getString("FD.pn"), JLabel.RIGHT);
		title_By = new JLabel (l.getString("FD.pb"), JLabel.RIGHT);
		title_CW = new JLabel (l.getString("FD.c"), JLabel.RIGHT);
		title_Abstract = new JLabel (l.getString("FD.a"), JLabel.RIGHT);
		title_Bibliography = new JLabel (l.getString("FD.b"), JLabel.RIGHT);
		title_Volume = new JLabel (l.getString("FD.v"), JLabel.RIGHT);

		Diag = new JDialog(f,true);
		Diag.setTitle(l.getString("FD.Title"));
		
		pName = new JTextField(name);
		By = new JTextField(aBy);
		CW = new JTextField(cW);
		Abstract = new JTextField(abstractText);
		Bibliography = new JTextField(bibliography);
		Volume = new JTextField(volume);
		
		bOK = new JButton(l.getString("FD.OK"));
		bOK.addActionListener(new java.awt.event.ActionListener() { 
		public void actionPerformed(java.awt.event.ActionEvent e) {
				// The result is set before the dialog closes, for doDialog to read once it has.
				dialogReturn = 0;
				Diag.dispose();
			}
		});
		bCancel = new JButton(l.getString("FD.Cancel"));
		bCancel.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The result is set before the dialog closes, for doDialog to read once it has.
				dialogReturn = 2;
				Diag.dispose();
			}
		});
		
		bDefault = new JButton(l.getString("FD.Default"));
		bDefault.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) {
				pName.setText(fsDefault_PublisherName);
				By.setText(fsDefault_PreparedBy);
				CW.setText(fsDefault_Copyright);
				Abstract.setText(fsDefault_Abstract);
				Bibliography.setText(fsDefault_Bibliography);
				Volume.setText(fsDefault_Volume);
			} });
		Container p = Diag.getContentPane();
		p.setLayout(null);
		p.add(title_pName);
		p.add(pName);
		p.add(title_By);
		p.add(By);
		p.add(title_CW);
		p.add(CW);
		p.add(title_Abstract);
		p.add(Abstract);
		p.add(title_Bibliography);
		p.add(Bibliography);
		p.add(title_Volume);
		p.add(Volume);
		p.add(bOK);
		p.add(bCancel);
		p.add(bDefault);
		
		dialogReturn = 1;
	}
	
	public int doDialog (int X, int Y)
{
		int row;
		int colWid1, colWid2;
		int colLocX1, colLocX2;
		int diagWid; 
		
		gridSize = (int)bOK.getPreferredSize().getHeight();

		row = 1;
		// Gives the label column width in grid cells: the first label's preferred width divided by
		// the grid size, plus one, then truncated. For example, 110 pixels on a 25-pixel grid
		// gives 5.4, so 5. The input column then starts at cell 7, and the dialog is (5+10+3)*25 =
		// 450 wide and 275 high.
		colWid1 = (int)(title_pName.getPreferredSize().getWidth()/gridSize+1);
		colWid2 = 10;
		colLocX1 = 1;
		colLocX2 = 2 + colWid1;
		
		diagWid = (colWid1+colWid2+3)* gridSize;
		
		Diag.setSize(diagWid, 11*gridSize);
		Diag.setResizable(false);
		Diag.setLocation(X, Y);
		
		//set title labels on left, input fields on right
		SetComponent(title_pName, row, colLocX1, colWid1);
		// row is advanced only after each input field, so each label shares its field's row,
		// filling rows 1 to 6.
		SetComponent(pName, row++, colLocX2, colWid2);
		SetComponent(title_By, row, colLocX1, colWid1);
		SetComponent(By, row++, colLocX2, colWid2);
		SetComponent(title_CW, row, colLocX1, colWid1);
		SetComponent(CW, row++, colLocX2, colWid2);
		SetComponent(title_Abstract, row, colLocX1, colWid1);
		SetComponent(Abstract, row++, colLocX2, colWid2);
		SetComponent(title_Bibliography, row, colLocX1, colWid1);
		SetComponent(Bibliography, row++, colLocX2, colWid2);
		SetComponent(title_Volume, row, colLocX1, colWid1);
		SetComponent(Volume, row++, colLocX2, colWid2);
		// The pre-increment skips row 7, so the buttons go on row 8. They are centred at a
		// quarter, half and three quarters of the width, each three cells wide and 0.9 of a cell
		// high.
		SetComponent2(bOK, ++row, diagWid/4, 3, .9);
		SetComponent2(bCancel, row, diagWid/2, 3, .9);
		SetComponent2(bDefault, row, diagWid*3/4, 3, .9);
		
		// Reset here so a second call to doDialog does not return the previous answer at once.
		dialogReturn = 1;
		Diag.setVisible(true);
		
		// Exits once a button handler sets dialogReturn or the dialog is no longer showing.
		while ((dialogReturn == 1) && (Diag.isShowing())) {
			//Spin till done
		}
			
		return dialogReturn;
	}
	
	public String getPublisherName ()
	{
		return pName.getText();
	}
	
	public String getPreparedBy ()
	{
		return By.getText();
	}
	
	public String getCopyright ()
	{
		return CW.getText();
	}
	
	public String getAbstract ()
	{
		return Abstract.getText();
	}
	
	public String getBibliography ()
	{
		return Bibliography.getText();
	}
	
	public String getVolume ()
	{
		return Volume.getText();
	}
	
	public boolean IsDefault ()
	{
		// Leading and trailing spaces are ignored on both sides, so a field holding the default
		// text plus blanks still counts as default. All six fields must match for the result to be
		// true.
		if (fsDefault_PublisherName.trim().equals(pName.getText().trim()) &&
				fsDefault_PreparedBy.trim().equals(By.getText().trim()) &&
				fsDefault_Copyright.trim().equals(CW.getText().trim()) &&
				fsDefault_Abstract.trim().equals(Abstract.getText().trim()) &&
				fsDefault_Bibliography.trim().equals(Bibliography.getText().trim()) &&
				fsDefault_Volume.trim().equals(Volume.getText().trim()))
			return true;
		else
			return false;
	}
	
	private void SetComponent(Component c, int gridY, int gridX, int wid)
	{
		// Places the component at grid cell (gridX, gridY), wid cells wide and one cell high.
		c.setLocation(gridX*gridSize, gridY*gridSize);
		c.setSize(wid * gridSize, gridSize);
	}
	
	private void SetComponent2(Component c, int gridY, double locX, int wid, double hgt)
	{
		// Centres the component horizontally on the pixel position locX. (gridSize*wid)/2 is
		// integer division, so with a grid of 25 and a width of 3 the half-width is 37.
		c.setLocation((int)(locX - (gridSize*wid)/2), gridY*gridSize);
		c.setSize(wid * gridSize, (int)(hgt * gridSize));
	}
}
