/*
 * Builds and runs a modal dialog for editing one network job's properties: duplicator station,
 * label, quantity, image, print file, job-type checkboxes and burn status. The constructor copies
 * the caller's values into Swing components, clamping combo indices. It also wires listeners that
 * open a file chooser or clamp the quantity. doDialog then lays everything out on a grid sized
 * from the OK button's height, shows the dialog and waits until the OK/Cancel listeners change
 * dialogReturn or the dialog stops showing. The getters read the components afterwards, so the
 * call order is constructor, doDialog, then getters.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JobInfo
{
	private javax.swing.JButton		bOK,
										bISOPVD,
										bCancel;
	private javax.swing.JComboBox		cbNetworkDup;
	private javax.swing.JTextField		tfJobLbl,
										tfImg,
										tfPrnFile;
	private javax.swing.JSpinner		spQty;
	private javax.swing.JComboBox		cbImageType,
										cbPrnSource;
	private javax.swing.JCheckBox		chkCpy,
									    chkCmp,
										chkPrn,
										chkRd,
										chkBurn; 
	/**
	 * Index 0 of every option list is "Select", and the getters return the selected index rather
	 * than the text, so the order of these entries is part of the values callers receive.
	 */
	private String strsNetworkDup [ ] = { "Select", "Station 1",  "Station 2",  "Station 3",  "Station 4" };
	private String strsImageTypeEnterprise [ ] = { "Select", "Browse Device", "Browse Local HD", "Create ISO", "Create Audio" };
	/**
	 * Index 3 is "Create Audio" here but "Create ISO" in the enterprise list, so a result from
	 * getImageType can only be read together with IsEnterprise.
	 */
	private String strsImageType [ ] = { "Select", "Browse Device", "Browse Local HD", "Create Audio" };
	private String strsPrnSource [ ] = { "Select", "Browse Device", "Browse Local HD", "Create Label" };
	private JLabel title_jobQty = new JLabel("Quantity");
	private javax.swing.JLabel nd_group = new javax.swing.JLabel(),
									job_group = new javax.swing.JLabel(),
									image_group = new javax.swing.JLabel(),
									pf_group = new javax.swing.JLabel(),
									jtype_group = new javax.swing.JLabel(),
									bstat_group = new javax.swing.JLabel();
	private cbActionListener cb_al = new cbActionListener();
	private spChangeListener sp_cl = new spChangeListener();
	// 0 = OK, 1 = still open, 2 = cancelled
	private int dialogReturn;
	private javax.swing.JDialog Diag;
	private boolean IsEntp;
	private boolean showISOPVD;
	private int buttonRow;
	/**
	 * Pixel size of one grid cell; it stays 0 until doDialog sets it, so SetComponent, SetGroup
	 * and setJobInfoButtons only give useful positions after that.
	 */
	int gridSize;
	
  public JobInfo( Frame owner,    
				  int JiNetworkDuplicator,
				  String JsLabel,
				  int JiQty,
				  String JsImage,
				  int JiImageType,
				  String JsPrintFile,
				  int JiPrintSource,
				  boolean JbCopy,
				  boolean JbCompare,
				  boolean JbPrint,
				  boolean JbRead,
				  boolean JbBurn,
				  boolean enterprise,
				  boolean ISOPVD)
  	{
	  	IsEntp = enterprise;
	  	showISOPVD = ISOPVD;
		Diag = new javax.swing.JDialog( owner, true);
		Diag.setTitle( "Network Job Properties" );
		
		cbNetworkDup = new javax.swing.JComboBox(strsNetworkDup);
		// An out-of-range station such as -1 or 5 falls back to index 0, "Select"; the same guard
		// is used for the image type and print source.
		cbNetworkDup.setSelectedIndex(((JiNetworkDuplicator>=0) && (JiNetworkDuplicator<strsNetworkDup.length))? JiNetworkDuplicator: 0);
		
		tfJobLbl = new javax.swing.JTextField(JsLabel); 
   		spQty = new javax.swing.JSpinner();
   		// The value is set before the change listener is attached, so an initial quantity such as
   		// 0 or 20000 is not clamped until the spinner next changes.
   		spQty.setValue(new Integer(JiQty));
		spQty.getModel().addChangeListener( sp_cl );
   		tfImg = new javax.swing.JTextField(JsImage);

		cbImageType = new javax.swing.JComboBox(IsEntp ? strsImageTypeEnterprise : strsImageType );
		cbImageType.setSelectedIndex(((JiImageType>=0) && (JiImageType<(IsEntp ? strsImageTypeEnterprise : strsImageType).length))? JiImageType: 0);
		// The listener is added after setSelectedIndex, so an initial selection of "Browse Local
		// HD" does not open a file chooser during construction.
		cbImageType.addActionListener( cb_al );
		cbPrnSource = new javax.swing.JComboBox( strsPrnSource );
		cbPrnSource.setSelectedIndex(((JiPrintSource>=0) && (JiPrintSource<strsPrnSource.length))? JiPrintSource: 0);
		cbPrnSource.addActionListener( cb_al );
			
		tfPrnFile = new javax.swing.JTextField(JsPrintFile);
		chkCpy = new javax.swing.JCheckBox("Copy", JbCopy);
		chkCmp = new javax.swing.JCheckBox("Compare", JbCompare);
		chkPrn = new javax.swing.JCheckBox("Print", JbPrint);
		chkRd = new javax.swing.JCheckBox("Read", JbRead);
		chkBurn = new javax.swing.JCheckBox("Burn", JbBurn);
		
		bOK = new javax.swing.JButton("OK");
				bOK.addActionListener( new ActionListener( )
					{ public void actionPerformed( ActionEvent e )
						{
							Diag.dispose( );
							// 0 tells the wait loop in doDialog that the job was accepted.
							dialogReturn = 0;                           
						}
					});

		bISOPVD = new javax.swing.JButton("ISO PVD");
				bISOPVD.addActionListener( new ActionListener( )
					{ public void actionPerformed( ActionEvent e )
						{
						}
					});

		bCancel = new javax.swing.JButton("Cancel");
		bCancel.addActionListener( new ActionListener( )
				{ 
					public void actionPerformed( ActionEvent e )
						{
							Diag.dispose( );
							// 2 tells the wait loop in doDialog that the job was cancelled.
							dialogReturn = 2;                           
						}
				}
		 );   				

   		SetGroupBorder( nd_group, "Network Duplicator" );
   		SetGroupBorder( job_group, "Job Label" );
   		SetGroupBorder( image_group, "Image" );
   		SetGroupBorder( pf_group, "Print File" );
  		SetGroupBorder( jtype_group, "Job Type" );
   		SetGroupBorder( bstat_group, "Burn Status" );
		

   		Container p = Diag.getContentPane();
   		p.setLayout( null );
   		p.add( cbNetworkDup);
   		p.add( tfJobLbl );
   		p.add( title_jobQty );
   		p.add( spQty );
   		p.add( tfImg );
   		p.add( cbImageType );
   		p.add( tfPrnFile );
   		p.add( cbPrnSource );
   		p.add( chkCpy );
   		p.add( chkCmp );
   		p.add( chkPrn );
   		p.add( chkRd );
   		p.add( chkBurn );
   		p.add( bOK );
   		p.add( bISOPVD );
   		p.add( bCancel );
   		p.add( nd_group );
   		p.add( job_group );
   		p.add( image_group );
   		p.add( pf_group );
   		p.add( jtype_group );
   		p.add( bstat_group );
   		// 1 means the dialog is still open; doDialog keeps waiting while it holds this value.
   		dialogReturn = 1;
  	}
  
  public int doDialog( int X, int Y )
  {
    int	row,	 // approx grid system 
		colWid1 = 19,
		colLocX2 = 2+colWid1,
		colWid2 = 5,
		diagWid,
		rows = 18;	
   	double ObjectSize;
   	
  	// One grid cell is the OK button's preferred height; with a 25-pixel button every position
  	// below is a multiple of 25 pixels.
  	gridSize = (int)bOK.getPreferredSize().getHeight();
  	// The component height is measured in cells and can be fractional, e.g. a 24-pixel combo with
  	// 25-pixel cells gives 0.96.
  	ObjectSize = cbNetworkDup.getPreferredSize().getHeight()/gridSize;
  	row = 1;
  	// With 25-pixel cells the dialog is (19+5+3)*25 = 675 pixels wide and 18*25 = 450 high.
  	diagWid = (colWid1 + colWid2 + 3)*gridSize;
    Diag.setSize( diagWid, rows*gridSize );
    Diag.setResizable( false );
    Diag.setLocation( X, Y );
    // The frame sits at row 1 and row then advances to 2 for the combo; with 25-pixel cells
    // SetGroup gives x 12, y 25, width 650, height 62.
    SetGroup( nd_group, row++ , 1 , (colWid1 + colWid2 + 1), 2);  			
    SetComponent (cbNetworkDup, row, 1,(colWid1 + colWid2 + 1), ObjectSize);
    row+=2;
    SetGroup( job_group, row , 1 , (colWid1 + colWid2 + 1), 2);  			
    // The quantity caption sits 0.3 of a row lower than the frame top; the post-increment moves
    // row from 4 to 5 for the text field and spinner.
    SetComponent (title_jobQty, row++ + 0.3, colLocX2, colWid2, ObjectSize);
    SetComponent (tfJobLbl, row, 1, colWid1, ObjectSize);
    SetComponent (spQty, row, colLocX2, 4, ObjectSize);		
    row+=2;
    SetGroup( image_group, row++ , 1 , (colWid1 + colWid2 + 1), 2);
    SetComponent (tfImg, row, 1, colWid1, ObjectSize);
    SetComponent (cbImageType, row, colLocX2, colWid2, ObjectSize);		
    row+=2;
    SetGroup( pf_group,row++ , 1 , (colWid1 + colWid2 + 1), 2);    
    SetComponent (tfPrnFile, row, 1, colWid1, ObjectSize);
    SetComponent (cbPrnSource, row, colLocX2, colWid2, ObjectSize);
    row+=2;
    // Rows so far are 1, 4, 7 and 10 for the four frames, so both checkbox frames start at row 13
    // and 14.
    SetGroup( jtype_group, row,  1, (6 + colWid2 - 2) , 3 );
    SetGroup( bstat_group, row + 1,  13, colWid2 , 2 ); 
    // The pre-increment puts Copy and Print on row 14, and Burn, Compare and Read on row 15.
    SetComponent (chkCpy , ++row , 1, colWid2, ObjectSize);
    SetComponent (chkPrn , row, 6 , colWid2-1, ObjectSize);  
    SetComponent (chkBurn, row+1 , 13, colWid2, ObjectSize);
    SetComponent (chkCmp, row+1 , 1 , colWid2, ObjectSize);
    SetComponent (chkRd , row+1 , 6 , colWid2-1, ObjectSize);
    
    // buttonRow is 14 here; setJobInfoButtons aligns the buttons with the checkbox rows from it.
    buttonRow = row;
    setJobInfoButtons();
    Diag.setVisible( true );
    
    // wait until OK or Cancel is pressed or the dialog is closed
    while( dialogReturn == 1
    		&& Diag.isShowing( ) )
      ;
    return( dialogReturn );
  }
  
  /**
   * @return Returns the selected network duplicator index.
   */
  public int getNetworkDuplicator( )
  {
    return( cbNetworkDup.getSelectedIndex() );
  }
  
  public String getJobLabel()
  {
	// A blank or all-whitespace label is reported as "[NO REF]"; any other label is returned
	// untrimmed.
	if (tfJobLbl.getText().trim().equals(""))
		return ("[NO REF]");
	return (tfJobLbl.getText( ) ); 
  }
  
  public int getJobQuantity( )
  { 
    return( ( (Integer)spQty.getValue( ) ) .intValue( ) );
  }
  
  public String getImage( )
  { 
    return( tfImg.getText( ) );
  }
  
  public int getImageType( )
  { 
    return( cbImageType.getSelectedIndex( ) );
  }
  
  public String getPrintFile( )
  { 
    return( tfPrnFile.getText( ) );
  }
  
  public int getPrintSource( )
  { 
    return( cbPrnSource.getSelectedIndex( ) );
  }
  
  public boolean IsCopyChecked( )
  {
    return( chkCpy.isSelected( ) );
  }
  
  public boolean IsCompareChecked( )
  {
    return( chkCmp.isSelected( ) );
  }
  
  public boolean IsPrintChecked( )
  {
    return( chkPrn.isSelected( ) );
  }
  
  public boolean IsReadChecked( )
  {
    return( chkRd.isSelected( ) );
  }
  
  public boolean IsBurnChecked( )
  {
    return( chkBurn.isSelected( ) );
  }
  
  public boolean IsEnterprise( )
  {
  	return IsEntp;
  }
  
  /**
   * Converts grid units to pixels; fractional rows and heights are truncated, e.g. row 4.3 at 25
   * pixels gives y 107.
   */
  private void SetComponent( Component c, double gridY, int gridX, int wid, double hgt )
  {
	  
	  c.setLocation( gridX*gridSize, (int)(gridY*gridSize) );
	  c.setSize( wid*gridSize, (int)(gridSize*hgt ) );
  }
  
  /**
   * The titled frame starts half a cell left of its contents, is one cell wider and half a cell
   * taller, so the border encloses the components placed at the same grid origin.
   */
  private void SetGroup( Component c, int gridY, int gridX, int wid, int hgt )
  {
	  c.setLocation( (int)((gridX-0.5)*gridSize), (int)(gridY*gridSize) );
	  c.setSize( (wid+1)*gridSize, (int)((hgt+0.5)*gridSize) );
  }
  
	private void SetGroupBorder( JLabel g, String t )
	{
	  	g.setBorder( BorderFactory.createTitledBorder(
	          		BorderFactory.createEtchedBorder( ), t ) );
	}
	
  private void setJobInfoButtons()
  {
  	double row;
  	// The buttons take the last five cells of the width; with 675 pixels and 25-pixel cells gridX
  	// is 27-5 = 22.
  	int gridX = Diag.getWidth()/gridSize -  5;
  	double gridHgt = cbNetworkDup.getPreferredSize().getHeight()/gridSize;
  	if (  showISOPVD )
  			{
	    // With the ISO PVD button the three buttons sit at rows 13.25, 14.25 and 15.25 when
	    // buttonRow is 14.
	    row = buttonRow -0.75;
	    SetComponent ( bISOPVD, row++, gridX, 4, gridHgt);
	    SetComponent (  bOK, row++, gridX, 4, gridHgt);
	    SetComponent (  bCancel, row, gridX, 4, gridHgt);
  			}
	else
  			{
  		SetComponent (  bOK, buttonRow, gridX, 4, gridHgt);
  	    // Without it, OK sits at row 14 and Cancel 1.25 rows lower, at 15.25.
  	    SetComponent (  bCancel, buttonRow + 1.25, gridX, 4, gridHgt);
  			}
  }
  


  /**
   * Both combo boxes share this listener; only "Browse Local HD" triggers an action, while the
   * other choices just change the selected index.
   */
  class cbActionListener implements ActionListener 
  {    
    public void actionPerformed( ActionEvent e )
    {
    	
    	if( e.getSource( ).equals( cbImageType ) )
    	{
      	if( cbImageType.getSelectedItem( ).equals( "Browse Local HD" ) )
      	{
        	// The chooser starts from whatever path is in the field; the field changes only when
        	// the user approves a file, and then receives its absolute path.
        	javax.swing.JFileChooser fc = new javax.swing.JFileChooser(tfImg.getText( ) );
        	Cursor c;
        	fc.setDialogTitle( "Select File" );
        	// The previous cursor is saved so it can be restored after the blocking chooser
        	// returns, whether or not a file was picked.
        	c = Diag.getContentPane( ).getCursor( );
        	Diag.getContentPane( ).setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        	if( fc.showDialog( Diag, "Select" )
			      		== JFileChooser.APPROVE_OPTION )
          		{
            		tfImg.setText( fc.getSelectedFile( ).getAbsolutePath() );
          		}
        	Diag.getContentPane( ).setCursor( c );
      	}
    	}
    	else if( e.getSource( ).equals( cbPrnSource ) )
      	{
        	if( cbPrnSource.getSelectedItem( ).equals( "Browse Local HD" ) )
        	{
          	javax.swing.JFileChooser fc = new javax.swing.JFileChooser(tfPrnFile.getText( ) );
          	Cursor c;
          	fc.setDialogTitle( "Select File" );
          	c = Diag.getContentPane( ).getCursor( );
          	Diag.getContentPane( ).setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
          	if( fc.showDialog( Diag, "Select" )
			      	== JFileChooser.APPROVE_OPTION )
            	{
              	tfPrnFile.setText( fc.getSelectedFile( ).getAbsolutePath() );
            	}
          	Diag.getContentPane( ).setCursor( c );
        	}
      	}
    }
  }
  
   class spChangeListener implements ChangeListener 
  	{    
    	public void stateChanged( ChangeEvent e )
    	{
      	// Out-of-range values are reset to 1 or 9999; the reset fires this listener again, but the
      	// new value is in range, so it stops there.
      	int qty = getJobQuantity( );
      	// keep the quantity within 1..9999
      	if( qty < 1 )
        	spQty.setValue( new Integer( 1 ) );
      	else if( qty > 9999 )
        	spQty.setValue( new Integer( 9999 ) );
    	}
  	}

}
