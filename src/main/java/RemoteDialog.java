/*
 * Shows a dialog that lists the image files stored on a remote device and lets the user queue
 * transfers to and from that device. The constructors fill a device combo. Choosing an entry calls
 * RefreshRemoteList, which asks the selected Device for its files, filters them by a type bit mask
 * and reloads the RemoteDevTable model behind the file table. A selection listener keeps
 * iRowSelected, bMultiRowSelected and vRowsSelected current. The button handlers read that state
 * and the combo index, then append Job objects to a caller's vector or call rename and delete on
 * the device. In picker mode the dialog records one chosen file's handle and name for the caller.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

  /**
   * Nearly every handler looks up its device again from DeviceHolder at the combo's selected
   * index, so the two must stay in step. The field d is overwritten by many handlers, so it does
   * not reliably hold the device currently shown; read the combo instead.
   */
  public class RemoteDialog extends JDialog
{

  /**
   * EnableComponents switches every one of these buttons except CancelButton. In picker mode
   * jbInit lays out only Refresh, OK and Cancel.
   */
  private JButton                   SendCDIsoButton     = new JButton();
  private JButton                   SendBDIsoButton     = new JButton();
  private JButton                   SendDVDIsoButton    = new JButton();
  private JButton                   SendRqiButton       = new JButton();
  private JButton                   SendPrintButton     = new JButton();
  private JButton                   GetImageButton      = new JButton();
  private JButton                   RenameButton        = new JButton();
  private JButton                   DeleteButton        = new JButton();
  private JButton                   RefreshButton       = new JButton();
  private JButton                   GetDirBinary        = new JButton();
  private JButton                   OKButton            = new JButton();
  private JButton                   CancelButton        = new JButton();
  /**
   * Has one entry per device in DeviceHolder, in the same order. The list constructor adds one
   * trailing entry that stands for no device chosen.
   */
  private JComboBox                 DeviceCombo         = new JComboBox();
  private JScrollPane               jScrollPane1        = new JScrollPane();
  /**
   * Table model shared with FileTable. RefreshRemoteList fills each row with the file name, the
   * type label, the size text and the file handle.
   */
  private RemoteDevTable            Rqdt                = new RemoteDevTable();
  private JTable                    FileTable           = new JTable( Rqdt );
  private JCheckBox                 JobQCheckBox        = new JCheckBox();
  /**
   * When ticked, auto-delete is set on jobs queued by the CD, DVD, BD and RQI send handlers and by
   * GetImage. The print send handler does not read it.
   */
  private JCheckBox                 AutoDelCheckBox     = new JCheckBox();
  /**
   * Settings file path. Each handler opens it again to read IMAGE_DIR or PRINT_DIR. Only the list
   * constructor assigns it.
   */
  private String                    sGlobalSettingsFile;
  /**
   * Drop target that sends drops on FileTable to RemoteDropListener. Only the list constructor
   * creates one.
   */
  private DropTarget                dt;

  Language                          l;
  private GridBagLayout             gridBagLayout1      = new GridBagLayout();

  /**
   * The selection listener in jbInit sets this. The get, rename, delete and OK handlers read it
   * and treat -1 as nothing selected.
   */
  int                               iRowSelected        = -1;
  /**
   * True when the selection covers more than one index. DeleteImage uses it to choose between its
   * batch path and its single-row path. It is not reset when the selection becomes empty; readers
   * check iRowSelected first.
   */
  boolean                           bMultiRowSelected;
  /**
   * Integer row indices of a multi-row selection, in ascending order. It is cleared when exactly
   * one row is selected, so GetImage reads an empty vector as a single selection.
   */
  java.util.Vector                  vRowsSelected       = new java.util.Vector();

  /**
   * Loop counter held as a field and reused by the constructor's device loop and by DeleteImage's
   * two loops.
   */
  int                               iCount;
  /**
   * Type label worked out for each row inside RefreshRemoteList, just before that row is added.
   */
  private String                    TypeString;
  /**
   * Size text for the row being added in RefreshRemoteList.
   */
  String                            Size;
  Device                            d;
  /**
   * Bit mask of the file types to list. A file is shown when its type ANDed with the mask is
   * non-zero, so 0xff keeps types 1, 2, 4 and 8.
   */
  private int                       iFileMask;
  /**
   * 0 for the full list dialog and 1 for picker mode. jbInit reads it to choose the layout, and OK
   * returns a selection only in mode 1.
   */
  private int                       iMode;
  /**
   * Picker result, set by OK or Cancel just before dispose. GetSelectedFileHandle returns it.
   */
  int                               iSelectedFileHandle;
  String                            sSelectedFileName;

  /**
   * Device objects whose positions match the DeviceCombo entries. This lets a combo index serve
   * directly as a list index.
   */
  java.util.Vector                  DeviceHolder;
  /**
   * Vector supplied by the caller. The handlers here only append Job objects to it; nothing in
   * this class removes or runs them.
   */
  java.util.Vector                  JobsHolder;

  /**
   * Count of listed devices. It is also the combo index of the trailing no-device entry.
   */
  int                               iDeviceCount;


  /**
   * Builds the full dialog for the enabled devices in Devices. Queued jobs go to Jobs, and
   * directories are read from the settings file. The combo listener is attached only after the
   * first selection is made, so the setSelectedIndex call here does not trigger a device refresh.
   */
  public RemoteDialog( java.util.Vector Devices, java.util.Vector Jobs, String sSettingsFile )
     {
          // The wait cursor covers the device query made by the first refresh. The old cursor is
          // restored at the end, even when an exception was caught and printed.
          Cursor                    oldCursor = getCursor();
          setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

          try
                {
                // Language must exist before jbInit, which takes every title, label and tooltip
                // from it.
                l = new Language();

                //Get the location of the setting file
                sGlobalSettingsFile = sSettingsFile;

                DeviceHolder = new java.util.Vector();      // the devices listed in the combo
                JobsHolder = Jobs;

                //Default to all file types
                iFileMask = 0xff;
                // The mode must be set before jbInit, which reads iMode to choose between the full
                // and the picker layout.
                iMode = 0;

                JobQCheckBox.setSelected( true );
                try
                   {
                   // Layout comes first so the buttons exist and have their text before
                   // CreateEvents attaches listeners and the combo is filled.
                   jbInit();

                   CreateEvents();

                   // Uses the shared field iCount as the counter. Each accepted device's combo
                   // text is its name followed by its IP in parentheses.
                   for( iCount = 0; iCount < Devices.size(); iCount++ )
                      {
                        d = (Device) Devices.get( iCount );
                        if( d.GetDeviceStatus() == d.TN_DEVICE_ENABLED )
                           {
                           DeviceCombo.addItem( d.GetDeviceName() + " (" + d.GetDeviceIP() + ")" );
                           DeviceHolder.add( d );
                           }
                      }
                   // Read before the extra entry is added, so it equals that entry's future index.
                   // With three devices it is 3, the fourth combo item.
                   iDeviceCount = DeviceHolder.size();

                   DeviceCombo.addItem( l.getString("RD.CLB") );

                   // Combo indices track DeviceHolder one-to-one, as the loop adds only devices
                   // with status 1 to both. The "RD.CLB" entry is appended last.
                   if( iDeviceCount > 1 )
                      {
                      // Index iDeviceCount picks the trailing "RD.CLB" entry. The buttons stay
                      // disabled until the user picks a real device.
                      DeviceCombo.setSelectedIndex( iDeviceCount );
                      EnableComponents( false );
                      }
                   else
                      {
                      // With a single device, or none, the list is loaded at once. An empty
                      // DeviceHolder makes get(0) throw, and the outer catch only prints the
                      // trace.
                      d = (Device) DeviceHolder.get( 0 );
                      // Only the first combo item has been added to the selection at this point,
                      // so RefreshRemoteList, which reads the combo, queries DeviceHolder's first
                      // device.
                      RefreshRemoteList( d, iFileMask );
                      EnableComponents( true );
                      }


                   // Choosing the trailing entry empties the table and disables the action
                   // buttons. Any other entry enables them and reloads the table from that device.
                   DeviceCombo.addActionListener (
                              new java.awt.event.ActionListener ()   {
                              public void actionPerformed( ActionEvent e) {
                                 if( DeviceCombo.getSelectedIndex() == iDeviceCount )  {
                                   EnableComponents( false );

                                   // Deletes from the front until RowCount reaches zero. The loop
                                   // depends on DeleteRow lowering RowCount each time.
                                   while( Rqdt.RowCount > 0 )  {
                                     Rqdt.DeleteRow( 0 );
                                     }

                                   }
                                 else
                                   {
                                   EnableComponents( true );

                                   // The combo index is used directly as an index into
                                   // DeviceHolder, which lists the combo's devices in its order.
                                   Device d = (Device) DeviceHolder.get( DeviceCombo.getSelectedIndex() );
                                   RefreshRemoteList( d, iFileMask );
                                   }
                                }
                              }
                              );

                   // Registers FileTable as a drop target. FileTable also has drag enabled in
                   // jbInit, so it serves as both drag source and drop target.
                   dt = new DropTarget( FileTable, new RemoteDropListener() );




                   }
                catch( Exception e )
                      {
                      // Errors from layout, events or the first refresh are printed, and the
                      // dialog is left as far as it got.
                      e.printStackTrace();
                      }

                }
          catch( Exception e )
             {
             e.printStackTrace();
             }

           // Restores the cursor saved at the start, outside both try blocks.
           setCursor( oldCursor );

      }

      /**
       * Cancel is left out so the user can still close the dialog while no device is chosen.
       */
      private void EnableComponents( boolean bState )
         {

         RenameButton.setEnabled( bState );
         OKButton.setEnabled( bState );
         RefreshButton.setEnabled( bState );
         DeleteButton.setEnabled( bState );
         GetImageButton.setEnabled( bState );
         SendDVDIsoButton.setEnabled( bState );
         SendCDIsoButton.setEnabled( bState );
         SendBDIsoButton.setEnabled( bState );
         SendRqiButton.setEnabled( bState );
         SendPrintButton.setEnabled( bState );
         GetDirBinary.setEnabled( bState );

         }

    /**
     * Builds picker mode for a single device, listing only files whose type bits match iMask.
     * There is no device-change listener, no drop target and no settings path. The caller reads
     * the result through the two getters after the dialog closes.
     */
    public RemoteDialog( Device d, int iMask )
                         {

          try {
                  l = new Language();

                  DeviceHolder = new java.util.Vector();
                  // The single device sits at index 0 to match the one combo entry added after
                  // jbInit.
                  DeviceHolder.add( d );

                  iFileMask = iMask;

                  // Must be 1 before jbInit, so that only Refresh, OK and Cancel are laid out.
                  iMode = 1;  //Select device only


                  try
                     {
                     jbInit();

                     // Added after jbInit and before RefreshRemoteList, which takes the combo's
                     // selected index 0 to find DeviceHolder's only device.
                     DeviceCombo.addItem( d.GetDeviceName() + " (" + d.GetDeviceIP() + ")" );

                     CreateEvents();
                     // Fills the table at once, as picker mode has no device choice to wait for.
                     RefreshRemoteList( d, iFileMask );

                     }
                  catch( Exception e )
                        {
                        e.printStackTrace();
                        }

               }
          catch( Exception e )
             {
             e.printStackTrace();
             }

         }

       /**
        * Connects each button to its handler. Refresh and the directory upload button resolve
        * their device inline from the combo index; the other buttons call the matching
        * _actionPerformed method.
        */
       private void CreateEvents()  {

           SendCDIsoButton.setActionCommand( "SendCDIso" );
           SendCDIsoButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                SendCDIso_actionPerformed(e);
                }
                } );

           SendBDIsoButton.setActionCommand( "SendBDIso" );
           SendBDIsoButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                    SendBDIso_actionPerformed(e);
                }
                } );

           SendDVDIsoButton.setActionCommand( "SendDVDIso" );
           SendDVDIsoButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                    SendDVDIso_actionPerformed(e);
                }
                } );

           SendRqiButton.setActionCommand( "SendRQI" );
           SendRqiButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                SendRQI_actionPerformed(e);
                }
                } );

           SendPrintButton.setActionCommand( "SendPrint" );
           SendPrintButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                SendPrint_actionPerformed(e);
                }
                } );

           GetImageButton.setActionCommand( "GetImage" );
           GetImageButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                GetImage_actionPerformed(e);
                }
                } );

           RenameButton.setActionCommand( "RenameImage" );
           RenameButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                RenameImage_actionPerformed(e);
                }
                } );

           DeleteButton.setActionCommand( "DeleteImage" );
           DeleteButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                DeleteImage_actionPerformed(e);
                }
                } );

           RefreshButton.setActionCommand( "OKButton" );
           // Refresh reloads the table from the device at the current combo index, using the
           // current iFileMask.
           RefreshButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                int i;

                i = DeviceCombo.getSelectedIndex();

                RemoteDialog.this.d = (Device) DeviceHolder.get( i );
                RefreshRemoteList( d, iFileMask );
                }
                });

           GetDirBinary.setActionCommand( "Get HD DIR" );
           GetDirBinary.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {

                // The buffer is fixed at 65536 bytes and passed whole to PutDirBinary. Any bytes
                // the read does not fill stay zero.
                byte bDir [] = new byte[65536];
                int i;

                i = DeviceCombo.getSelectedIndex();
                // The target device is taken from the combo selection, the same way the other
                // handlers find it.
                RemoteDialog.this.d = (Device) DeviceHolder.get( i );

                try
                   {

                   FileInputStream fs = new FileInputStream( "c:\\DirBin.Bin" );
                   BufferedInputStream bfs = new BufferedInputStream( fs );

                   bfs.read( bDir, 0, 65536 );
                   // The upload runs before the streams are closed. Any exception skips the
                   // remaining steps and goes to the error box below.
                   d.PutDirBinary( bDir );

                   bfs.close();
                   fs.close();


                   JOptionPane.showOptionDialog( null,
                      "Directory Upload Complete.",
                      ".",
                      JOptionPane.DEFAULT_OPTION,
                      JOptionPane.WARNING_MESSAGE,
                      null,
                      null,
                      null
                      );

                   }
                catch( Exception eDir )
                      {
                      // Covers a missing or unreadable local file as well as a failing upload,
                      // because every exception type ends here.
                      JOptionPane.showOptionDialog( null,
                                      "Error! Data Not Saved !",
                                      "ERROR",
                                      JOptionPane.DEFAULT_OPTION,
                                      JOptionPane.WARNING_MESSAGE,
                                      null,
                                      null,
                                      null
                                      );

                      System.out.println( eDir );
                      }


                }
                });

           OKButton.setActionCommand( "OKButton" );
           OKButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                    OKButton_actionPerformed(e);
                }
                } );

           CancelButton.setActionCommand( "CancelButton" );
           CancelButton.addActionListener( new java.awt.event.ActionListener ()   {
              public void actionPerformed( ActionEvent e)  {
                    CancelButton_actionPerformed(e);
                 }
                } );

       }




      /**
       * Lays out a GridBagLayout with the combo in row 0 and the scrolling table in rows 1 to 12
       * of column 0. The buttons run down column 1. It reads iMode, so callers must set the mode
       * first. It also installs the selection listener that maintains the row-selection fields.
       */
      private void jbInit() throws Exception
      {

          getContentPane().setLayout( gridBagLayout1 );

          // Fixed position and size with resizing turned off, so the pixel insets and paddings
          // below give a fixed arrangement.
          setBounds( 120, 120, 600, 450 );

          setResizable( false );
          setTitle( l.getString("RD.Title") );

          Dimension DialogButtonDim;

          // Buttons are 60 by 20 for English and 140 by 20 for any other language. Minimum,
          // maximum and preferred sizes are all set below, so the grid keeps exactly that size.
          if( l.getLanguage() == l.ENGLISH )   {
              DialogButtonDim = new Dimension( 60, 20 );
              }
           else   {
              DialogButtonDim = new Dimension( 140, 20 );
              }

          RenameButton.setMinimumSize( DialogButtonDim );
          RenameButton.setMaximumSize( DialogButtonDim );
          RenameButton.setPreferredSize( DialogButtonDim );

          OKButton.setMinimumSize( DialogButtonDim );
          OKButton.setMaximumSize( DialogButtonDim );
          OKButton.setPreferredSize( DialogButtonDim );

          RefreshButton.setMinimumSize( DialogButtonDim );
          RefreshButton.setMaximumSize( DialogButtonDim );
          RefreshButton.setPreferredSize( DialogButtonDim );

          GetDirBinary.setMinimumSize( DialogButtonDim );
          GetDirBinary.setMaximumSize( DialogButtonDim );
          GetDirBinary.setPreferredSize( DialogButtonDim );

          CancelButton.setMinimumSize( DialogButtonDim );
          CancelButton.setMaximumSize( DialogButtonDim );
          CancelButton.setPreferredSize( DialogButtonDim );

          DeleteButton.setMinimumSize( DialogButtonDim );
          DeleteButton.setMaximumSize( DialogButtonDim );
          DeleteButton.setPreferredSize( DialogButtonDim );

          GetImageButton.setMinimumSize( DialogButtonDim );
          GetImageButton.setMaximumSize( DialogButtonDim );
          GetImageButton.setPreferredSize( DialogButtonDim );

          SendDVDIsoButton.setMinimumSize( DialogButtonDim );
          SendDVDIsoButton.setMaximumSize( DialogButtonDim );
          SendDVDIsoButton.setPreferredSize( DialogButtonDim );

          SendCDIsoButton.setMinimumSize( DialogButtonDim );
          SendCDIsoButton.setMaximumSize( DialogButtonDim );
          SendCDIsoButton.setPreferredSize( DialogButtonDim );

          SendBDIsoButton.setMinimumSize( DialogButtonDim );
          SendBDIsoButton.setMaximumSize( DialogButtonDim );
          SendBDIsoButton.setPreferredSize( DialogButtonDim );

          SendRqiButton.setMinimumSize( DialogButtonDim );
          SendRqiButton.setMaximumSize( DialogButtonDim );
          SendRqiButton.setPreferredSize( DialogButtonDim );

          SendPrintButton.setMinimumSize( DialogButtonDim );
          SendPrintButton.setMaximumSize( DialogButtonDim );
          SendPrintButton.setPreferredSize( DialogButtonDim );


          // ipadx 242 and ipady 7 pad the combo beyond its natural size. weightx 1.0 gives column
          // 0 all spare width.
          getContentPane().add( DeviceCombo, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 16, 18, 0, 0), 242, 7 ) );

          // Spans 12 rows so it sits level with the button column. Negative ipadx -86 and ipady
          // -71 shrink the pane's grid size, and weights of 1.0 let it absorb all spare space.
          getContentPane().add( jScrollPane1, new GridBagConstraints( 0, 1, 1, 12, 1.0, 1.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 4, 18, 10, 0), -86, -71 ) );

          OKButton.setText( l.getString("RD.OK") );
          OKButton.setToolTipText( "" );

          CancelButton.setText( l.getString("RD.Cancel") );
          CancelButton.setToolTipText( "" );

          RefreshButton.setText( l.getString("RD.RF") );
          RefreshButton.setToolTipText( l.getString("RD.TT.RF") );

          // Picker layout: Refresh, OK and Cancel in rows 3 to 5 of column 1. The 50-pixel top
          // inset on OK separates it from Refresh.
          if ( iMode == 1 )   {
              getContentPane().add( RefreshButton, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

              getContentPane().add( OKButton, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets( 50, 5, 0, 5), 70, 5 ) );

              getContentPane().add( CancelButton, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0
                   ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

              }
          else   {

                   SendCDIsoButton.setText( l.getString("RD.ISO") );
                   SendCDIsoButton.setToolTipText( l.getString("RD.TT.ISO") );

                   SendBDIsoButton.setText( l.getString("RD.ISOBD") );
                   SendBDIsoButton.setToolTipText( l.getString("RD.TT.ISOBD") );

                   SendDVDIsoButton.setText( l.getString("RD.ISOD") );
                   SendDVDIsoButton.setToolTipText( l.getString("RD.TT.ISOD") );

                   SendRqiButton.setText( l.getString("RD.SR") );
                   SendRqiButton.setToolTipText( l.getString("RD.TT.SR") );

                   SendPrintButton.setText( l.getString("RD.SP") );
                   SendPrintButton.setToolTipText( l.getString("RD.TT.SP") );

                   GetImageButton.setText( l.getString("RD.GI") );
                   GetImageButton.setToolTipText( l.getString("RD.TT.GI") );

                   RenameButton.setToolTipText( l.getString("RD.RI") );
                   RenameButton.setText( l.getString("RD.TT.RI") );

                   DeleteButton.setToolTipText( l.getString("RD.DI") );
                   DeleteButton.setText( l.getString("RD.TT.DI") );

                   AutoDelCheckBox.setText( l.getString("RD.DD") );

                   // Full layout: the buttons fill rows 1 to 11 of column 1, in top-down order.
                   // Larger top insets before GetImage, Rename and OK mark the start of each
                   // group.
                   getContentPane().add( SendCDIsoButton, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( SendDVDIsoButton, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( SendBDIsoButton, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( SendRqiButton, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( SendPrintButton, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( GetImageButton, new GridBagConstraints( 1, 6, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( RenameButton, new GridBagConstraints( 1, 7, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( DeleteButton, new GridBagConstraints( 1, 8, 1, 1, 0.0, 0.0
                         ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( RefreshButton, new GridBagConstraints( 1, 9, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( OKButton, new GridBagConstraints( 1, 10, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 20, 5, 0, 5), 70, 5 ) );

                   getContentPane().add( CancelButton, new GridBagConstraints( 1, 11, 1, 1, 0.0, 0.0
                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 5, 0, 5), 70, 5 ) );

           }

          // The table is placed in the scroll pane's viewport so that it scrolls inside the fixed
          // dialog.
          jScrollPane1.getViewport().add( FileTable, null );
          jScrollPane1.getViewport().setBackground( Color.white );
          jScrollPane1.setBorder( BorderFactory.createLoweredBevelBorder() );
          jScrollPane1.setToolTipText( l.getString("RD.TT1") );

          FileTable.setShowGrid( false );
          FileTable.setBackground( new Color( 255, 255, 255 ) );
          // Enables dragging rows out of the table. Incoming drops are handled by the drop target
          // the list constructor adds.
          FileTable.setDragEnabled( true );

          // The listener is on the table's selection model, so it fires for clicks, keyboard moves
          // and programmatic changes alike.
          ListSelectionModel rowSM = FileTable.getSelectionModel();
          rowSM.addListSelectionListener( new ListSelectionListener()  {

             public void valueChanged( ListSelectionEvent e)  {

                  // Skips the intermediate events of a drag-select, so the fields are updated once
                  // per finished change.
                  if( e.getValueIsAdjusting() )
                     {
                     return;
                     }
                  else
                     {
                     ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                     if( lsm.isSelectionEmpty() )
                        {
                        // no rows are selected, e.g. after a refresh emptied the table
                        iRowSelected = -1;
                        }
                     else
                        {
                        // iRowSelected keeps the lowest selected row, and -1 while none is.
                        iRowSelected = lsm.getMinSelectionIndex();
                        // The lowest and highest indices differ only when several rows are
                        // selected. Every index between them is tested because a ctrl-click
                        // selection can have gaps: rows 2 and 5 store [2, 5], not 2 through 5.
                        if( iRowSelected != lsm.getMaxSelectionIndex() )
                           {
                           bMultiRowSelected = true;
                           vRowsSelected.clear();

                           for( int i = iRowSelected; i <= lsm.getMaxSelectionIndex(); i ++ )
                              {
                              if( lsm.isSelectedIndex( i ) )
                                 {
                                 vRowsSelected.add( new Integer( i ) );
                                 }
                              }
                           }
                        else
                           {
                           // A single selected row empties the vector, which GetImage takes as its
                           // single-row case.
                           bMultiRowSelected = false;
                           vRowsSelected.clear();
                           }
                        }
                     }
                  }
           });

     }


        /**
         * Reads column 0 of the table row whose index is passed in.
         */
        public String GetDeviceName( int Device )
           {
           return( (String) Rqdt.getValueAt( Device, 0 ) );   //0 = device name column
           }

        /**
         * Reads column 1 of the given row as a Boolean and unboxes it for the comparison, so a
         * null cell would throw.
         */
        public boolean GetDeviceEnabled( int Device )
           {
           Boolean bResult = (Boolean) Rqdt.getValueAt( Device, 1 );       //1 = device enabled column
           if( bResult == true )
              {
              return( true );
              }
           else
              {
              return( false );
              }
           }

        /**
         * Reads column 2 of the given row as a String.
         */
        public String GetDeviceIP( int Device )
         {
         return( (String) Rqdt.getValueAt( Device, 2 ) );   // 2 = device IP address column
         }
        /**
         * Returns the table model's current row count, which follows the last refresh.
         */
        public int GetDeviceCount()
         {
         return( Rqdt.getRowCount() );
         }

    /**
     * Replaces the table rows with the file list of the device at the combo's selected index,
     * filtered by the iFileMask field. It clears the old rows, adds a row for each matching file
     * with a type label and size text, and then sorts the model. It returns 0.
     */
    private int RefreshRemoteList( Device d, int iMask )
        {
        int                 i, iResult;
        java.util.Vector    rf;
        int                 iFileCount;

        Cursor              oldCursor = getCursor();
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        rf = new java.util.Vector();

        i = DeviceCombo.getSelectedIndex();
        // The device is looked up again from the combo, so the table always matches the visible
        // selection.
        d = (Device) DeviceHolder.get( i );

        // Fills rf with RemoteFile objects. The rows are rebuilt from whatever the vector holds
        // afterwards.
        iResult = d.GetRemoteFileList( rf );

        iFileCount = 0;

        // Every old row is removed before the new ones are added, so files from an earlier device
        // or mask do not remain.
        while( Rqdt.RowCount > 0 )
           {
           Rqdt.DeleteRow( 0 );
           }

        for( iFileCount = 0; iFileCount < rf.size(); iFileCount++ )
           {
           RemoteFile r = (RemoteFile) rf.get( iFileCount );

           // With iFileMask 0x06, a DVD file of type 2 gives 2 & 6 = 2 and is kept, while a print
           // file of type 1 gives 0 and is dropped.
           if( (r.GetFileType() & iFileMask) != 0 )       //only add the rows we need
            {
            // Types 1, 2, 4 and 8 map to the print, DVD, CD and BD labels. Any other value that
            // passes the mask, such as 16 under 0xff, gets the unknown label.
            switch( r.GetFileType() )
               {
               case 1:
                  TypeString = l.getString("RD.PRINT");
                  break;
               case 2:
                  TypeString = "DVD";
                  break;
               case 4:
                  TypeString = "CD";
                  break;
               case 8:
                  TypeString = "BD";
                  break;
               default:
                  TypeString = l.getString("RD.UK");
                  break;
               }

            // The size number is followed by MB with no space, so 700 becomes "700MB".
            Size = r.GetFileSize() + "MB";
            Rqdt.addRow( r.GetFileName(), TypeString, Size, r.GetFileHandle() );
            }
           }

        // Sorting runs once, after every row has been added, instead of once per insert.
        Rqdt.SortArray();

        // Restores the cursor saved on entry. Callers that set their own wait cursor then restore
        // theirs afterwards.
        setCursor( oldCursor );
        return( 0 );
        }

    /**
     * Queues one CD ISO send job per file the user picks, for the device selected in the combo. On
     * Mac OS X the AWT dialog yields one file; elsewhere a multi-select JFileChooser can yield
     * several. Nothing is sent here: the jobs are only appended to JobsHolder.
     */
    void SendCDIso_actionPerformed(ActionEvent e)
         {
         File                 FileArray[];
         int                  iFileCount;
         int                  iResult;
         String               sFile,sName;

         Settings             s = new Settings( sGlobalSettingsFile );

         iResult = DeviceCombo.getSelectedIndex();
         d = (Device) DeviceHolder.get( iResult );

         // Exact string match on the os.name property, so only that exact value takes the native
         // dialog branch.
         if( System.getProperty( "os.name" ).equals( "Mac OS X" ) )  //Mac OS X uses the native AWT file dialog
             {
             FileDialog     awt_fd;
             String         sDir, ImgDir;

             awt_fd = new FileDialog( new java.awt.Frame(), "Open file...", FileDialog.LOAD );

             ImgDir = s.getProperty( "IMAGE_DIR", "" );

             // An unset IMAGE_DIR makes the native dialog start at the root directory.
             if( ImgDir.equals( "" ) )
                {
                ImgDir = "/";
                }

             awt_fd.setDirectory( ImgDir );
             awt_fd.setFilenameFilter( new MacIsoImageFilter() );
             awt_fd.setVisible( true );

             sDir  = awt_fd.getDirectory();

             // A null directory or file name means the native dialog was closed without a choice,
             // so nothing is queued.
             if( sDir == null ) return;

             sName = awt_fd.getFile();

             if( sName == null ) return;

             sName = sDir + sName;

             FileArray = new File[1];
             FileArray[0] = new File( sName );

             }
          else
             {
             JFileChooser fc = new JFileChooser();

             fc.setCurrentDirectory( new File( s.getProperty( "IMAGE_DIR", "" ) ) );

             fc.addChoosableFileFilter( new SingleFileFilter( ".iso", "ISO Image (*.iso)" ) );

             fc.setDialogTitle( l.getString("RD.FD1") );
             fc.setMultiSelectionEnabled( true );

             // Any result other than approve, including cancel and error, returns with no job
             // queued.
             iResult = fc.showDialog( this, l.getString("RD.FD1Sel") );

             if( iResult != JFileChooser.APPROVE_OPTION )   {
                 return;
                 }

             FileArray = fc.getSelectedFiles();
             }

         for( iFileCount = 0; iFileCount < FileArray.length; iFileCount ++ )
            {
            sFile = FileArray[iFileCount].getAbsoluteFile().toString();
            sName = FileArray[iFileCount].getName();


            // The offline warning is shown once, before the first job. Choosing the second option
            // (index 1) returns before anything is queued; closing the box returns -1 and the loop
            // continues.
            if( iFileCount == 0 )
                {
                if( d.isNetworkMode() == d.NW_MODE_NO )
                    {
                    Object[] options = { l.getString("RD.FD1.Cont"),
                                         l.getString("RD.FD1.Cancel") };
                    iResult = JOptionPane.showOptionDialog( null,
                                                            l.getString("RD.MD1"),
                                                            l.getString("RD.MD2"),
                                                            JOptionPane.DEFAULT_OPTION,
                                                            JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                    if( iResult == 1 )
                        {
                        return;
                        }
                    }
                }

            // Send jobs carry disc handle -1 and the local absolute path. GetImage instead passes
            // the handle read from the table.
            Job j = new Job( "", 0 );
            j.setJobSource( j.JOB_SOURCE_REMOTE_DIALOG );

            j.SetDiscHandle( -1 );
            j.SetDiscPath( sFile );
            j.SetDiscName( sName );
            j.SetStatus( j.JOB_SEND_CD_ISO_IMAGE );
            j.SetJobFlag( j.JOB_FLAG_SEND_DISC );
            j.setSendDisc();

            j.SetDevice( d );
            j.SetJobOwner( System.getProperty( "user.name" )  );

            // Auto-delete is set after the job is added, on the same object the vector now holds.
            JobsHolder.add( j );

            if( AutoDelCheckBox.isSelected() )
               {
               j.setAutoDelete( true );
               }

            }

         }

   /**
    * On Mac OS X the DVD image is sent at once under the device's download mutex, with a modal
    * progress dialog, and the list is then reloaded. On other systems jobs are queued through the
    * chooser exactly as in the CD handler.
    */
   void SendDVDIso_actionPerformed(ActionEvent e)
         {
         File                 FileArray[];
         int                  iFileCount;
         int                  iResult;
         String               sFile,sName;

         Settings             s = new Settings( sGlobalSettingsFile );

         iResult = DeviceCombo.getSelectedIndex();
         d = (Device) DeviceHolder.get( iResult );

         if( System.getProperty( "os.name" ).equals( "Mac OS X" ) )  //Mac OS X uses the native AWT file dialog
            {
            FileDialog     awt_fd;
            String         sDir, ImgDir;

            awt_fd = new FileDialog( new java.awt.Frame(), "Open file...", FileDialog.LOAD );

            ImgDir = s.getProperty( "IMAGE_DIR", "" );

            if( ImgDir.equals( "" ) )
               {
               ImgDir = "/";
               }

            awt_fd.setDirectory( ImgDir );
            awt_fd.setFilenameFilter( new MacIsoImageFilter() );
            awt_fd.setVisible( true );

            sDir  = awt_fd.getDirectory();

            if( sDir == null ) return;

            sName = awt_fd.getFile();

            if( sName == null ) return;

            sName = sDir + sName;

            //Hold the device's download mutex while the image is sent

            int iMutex = d.getDownloadMutex();

            // A mutex value above zero means it was obtained. It is released after the send
            // whether SendISOFileDVD succeeded or not, and is never released when it was not
            // obtained.
            if( iMutex > 0 )
                {
                if( d.SendISOFileDVD( sName, sName, iMutex, null, false ) )
                    {
                    ProgBarDlg  Prog;
                    Prog = new ProgBarDlg( d );
                    Prog.setModal( true );
                    Prog.setTitle( l.getString("RD.SND") + " " + sName );
                    // The dialog is modal, so show blocks until the progress window closes. The
                    // refresh that follows then sees the device's updated file list.
                    Prog.show();
                    Cursor oldCursor = getCursor();
                    setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
                    RefreshRemoteList( d, iFileMask );
                    setCursor( oldCursor );
                    }
                 else
                    {
                    JOptionPane.showMessageDialog( null, l.getString("RD.MD3") );
                    }

                 d.releaseDownloadMutex( iMutex );
                 }
             else
                 {
                 JOptionPane.showMessageDialog( null, l.getString("RD.MD3") );
                 }
             // Returns so the Mac path never reaches the job loop, which reads FileArray assigned
             // only in the chooser branch.
             return;
             }
          else
             {
             JFileChooser fc = new JFileChooser();

             fc.setCurrentDirectory( new File( s.getProperty( "IMAGE_DIR", "" ) ) );

             fc.addChoosableFileFilter( new SingleFileFilter( ".iso", "ISO Image (*.iso)" ) );

             fc.setDialogTitle( l.getString("RD.FD1") );
             fc.setMultiSelectionEnabled( true );

             iResult = fc.showDialog( this, l.getString("RD.FD1Sel") );
             if( iResult == JFileChooser.APPROVE_OPTION )   {
                 FileArray = fc.getSelectedFiles();
             }
             else   {
                 return;
             }
         }

         for( iFileCount = 0; iFileCount < FileArray.length; iFileCount ++ )
            {
            sFile = FileArray[iFileCount].getAbsoluteFile().toString();
            sName = FileArray[iFileCount].getName();

            // The same one-time offline warning as the CD handler; option index 1 cancels the
            // whole batch before any job is queued.
            if( iFileCount == 0 )
                {
                if( d.isNetworkMode() == d.NW_MODE_NO )
                    {
                    Object[] options = { l.getString("RD.FD1.Cont"),
                                         l.getString("RD.FD1.Cancel") };

                    iResult = JOptionPane.showOptionDialog(  null,
                                                             l.getString("RD.MD1"),
                                                             l.getString("RD.MD2"),
                                                             JOptionPane.DEFAULT_OPTION,
                                                             JOptionPane.WARNING_MESSAGE, null, options, options[1] );
                    if( iResult == 1 )      //returns the index of the selected option
                        {
                        return;
                        }
                    }
                }

            // The job carries the DVD send status. Its handle, path and owner are set the same way
            // as in the CD handler.
            Job j = new Job( "", 0 );
            j.setJobSource( j.JOB_SOURCE_REMOTE_DIALOG );

            j.SetDiscName( sName );
            j.SetDiscHandle( -1 );
            j.SetDiscPath( sFile );
            j.SetStatus( j.JOB_SEND_DVD_ISO_IMAGE );
            j.SetJobFlag( j.JOB_FLAG_SEND_DISC );
            j.setSendDisc();
            j.SetDevice( d );
            j.SetJobOwner( System.getProperty( "user.name" )  );

            // Queued for the owner of JobsHolder. Auto-delete is then set on the same object if
            // the box is ticked.
            JobsHolder.add( j );

            if( AutoDelCheckBox.isSelected() )
               {
               j.setAutoDelete( true );
               }

              }
     }

   /**
    * Mirrors the DVD handler but sends with SendISOFileBD on Mac OS X. On other systems it queues
    * one job per chosen file, under the same one-time offline warning.
    */
   void SendBDIso_actionPerformed(ActionEvent e)
         {
         File                 FileArray[];
         int                  iFileCount;
         int                  iResult;
         String               sFile,sName;

         Settings             s = new Settings( sGlobalSettingsFile );
         iResult = DeviceCombo.getSelectedIndex();
         d = (Device) DeviceHolder.get( iResult );

         if( System.getProperty( "os.name" ).equals( "Mac OS X" ) )  //Mac OS X uses the native AWT file dialog
            {
            FileDialog     awt_fd;
            String         sDir, ImgDir;

            awt_fd = new FileDialog( new java.awt.Frame(), "Open file...", FileDialog.LOAD );

            ImgDir = s.getProperty( "IMAGE_DIR", "" );

            if( ImgDir.equals( "" ) )
               {
               ImgDir = "/";
               }

            awt_fd.setDirectory( ImgDir );
             awt_fd.setFilenameFilter( new MacIsoImageFilter() );
            awt_fd.setVisible( true );

            sDir  = awt_fd.getDirectory();

            if( sDir == null ) return;

            sName = awt_fd.getFile();

            if( sName == null ) return;

            sName = sDir + sName;

            //Hold the device's download mutex while the image is sent

            int iMutex = d.getDownloadMutex();

            // Same mutex rule as the DVD path: it is released after the send attempt, and a value
            // of zero or less shows the failure message instead.
            if( iMutex > 0 )
               {
               if( d.SendISOFileBD( sName, sName, iMutex, null, false ) )
                  {
                  ProgBarDlg  Prog;
                  Prog = new ProgBarDlg( d );
                  Prog.setModal( true );
                  Prog.setTitle( l.getString("RD.SND") + " " + sName );
                  // Modal progress dialog; the refresh below runs only after it closes.
                  Prog.show();
                  Cursor oldCursor = getCursor();
                  setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
                  RefreshRemoteList( d, iFileMask );
                  setCursor( oldCursor );
                  }
               else
                  {
                  JOptionPane.showMessageDialog( null, l.getString("RD.MD3") );
                  }
               d.releaseDownloadMutex( iMutex );
               }
            else
               {
               JOptionPane.showMessageDialog( null, l.getString("RD.MD3") );
               }

            // Keeps the Mac path out of the chooser job loop below.
            return;
            }
         else
            {
            JFileChooser fc = new JFileChooser();

            fc.setCurrentDirectory( new File( s.getProperty( "IMAGE_DIR", "" ) ) );

            fc.addChoosableFileFilter( new SingleFileFilter( ".iso", "ISO Image (*.iso)" ) );

            fc.setDialogTitle( l.getString("RD.FD1") );
            fc.setMultiSelectionEnabled( true );

            iResult = fc.showDialog( this, l.getString("RD.FD1Sel") );

            if( iResult == JFileChooser.APPROVE_OPTION )   {
                FileArray = fc.getSelectedFiles();
            }
            else   {
                return;
            }

        }

         for( iFileCount = 0; iFileCount < FileArray.length; iFileCount ++ )
            {
            sFile = FileArray[iFileCount].getAbsoluteFile().toString();
            sName = FileArray[iFileCount].getName();

            // One warning per batch: the check runs only for the first file.
            if( iFileCount == 0 )
                {
                if( d.isNetworkMode() == d.NW_MODE_NO )
                    {
                    Object[] options = { l.getString("RD.FD1.Cont"),
                                         l.getString("RD.FD1.Cancel") };
                    iResult = JOptionPane.showOptionDialog(  null,
                                                             l.getString("RD.MD1"),
                                                             l.getString("RD.MD2"),
                                                             JOptionPane.DEFAULT_OPTION,
                                                             JOptionPane.WARNING_MESSAGE, null, options, options[1] );
                    if( iResult == 1 )      //returns the index of the selected option
                        {
                        return;
                        }
                    }
                }

            Job j = new Job( "", 0 );
            j.setJobSource( j.JOB_SOURCE_REMOTE_DIALOG );

            j.SetDiscName( sName );
            j.SetDiscHandle( -1 );
            j.SetDiscPath( sFile );
            j.SetStatus( j.JOB_SEND_DVD_ISO_IMAGE );
            j.SetJobFlag( j.JOB_FLAG_SEND_DISC );
            j.setSendDisc();

            j.SetDevice( d );
            j.SetJobOwner( System.getProperty( "user.name" )  );

            JobsHolder.add( j );

            if( AutoDelCheckBox.isSelected() )
               {
               j.setAutoDelete( true );
               }

              }
         }

         /**
          * Queues one send-disc job per chosen .rqi file for the selected device. The native Mac
          * dialog filters with MacRqiImageFilter, and elsewhere a multi-select chooser uses a .rqi
          * SingleFileFilter.
          */
         void SendRQI_actionPerformed(ActionEvent e)
         {
         File                 FileArray[];
         String               sFile,sName;

         int                  iFileCount;
         int                  iResult;

         d = (Device) DeviceHolder.get( DeviceCombo.getSelectedIndex() );

         Settings             s = new Settings( sGlobalSettingsFile );

         if( System.getProperty( "os.name" ).equals( "Mac OS X" ) )  //Mac OS X uses the native AWT file dialog
             {
             FileDialog     awt_fd;
             String         sDir, ImgDir;

             awt_fd = new FileDialog( new java.awt.Frame(), "Open file...", FileDialog.LOAD );

             ImgDir = s.getProperty( "IMAGE_DIR", "" );

             if( ImgDir.equals( "" ) )  {
                 ImgDir = "/";
                 }

             awt_fd.setDirectory( ImgDir );
             // The filter accepts names ending in ".rqi" or ".RQI" only, in exactly those two
             // cases.
             awt_fd.setFilenameFilter( new MacRqiImageFilter() );
             awt_fd.setVisible( true );

             sDir  = awt_fd.getDirectory();

             if( sDir == null ) return;

             sName = awt_fd.getFile();

             if( sName == null ) return;

             sName = sDir + sName;

             FileArray = new File[1];
             FileArray[0] = new File( sName );

            }
         else
            {
            JFileChooser fc = new JFileChooser ();

            fc.setCurrentDirectory( new File( s.getProperty( "IMAGE_DIR", "" ) ) );
            fc.addChoosableFileFilter( new SingleFileFilter( ".rqi", l.getString("TN.FD2") ) );

            fc.setDialogTitle( l.getString("RD.FD1") );
            fc.setMultiSelectionEnabled( true );

            iResult = fc.showDialog( this, l.getString("RD.FD1Sel") );
            // Repaints the dialog once the chooser has closed, before the result is checked.
            repaint();
            if( iResult != JFileChooser.APPROVE_OPTION )   {
                return;
                }
            FileArray = fc.getSelectedFiles();
            }

    for( iFileCount = 0; iFileCount < FileArray.length; iFileCount ++ )
      {
      // getAbsolutePath already returns a String, so toString leaves it unchanged.
      sFile  = FileArray[iFileCount].getAbsolutePath().toString();
      sName  = FileArray[iFileCount].getName();


      // Offline warning shown before the first job only; the cancel option returns before any job
      // is queued.
      if( iFileCount == 0 )
          {
          if( d.isNetworkMode() == d.NW_MODE_NO )
              {
              Object[] options = { l.getString("RD.FD1.Cont"),
                                   l.getString("RD.FD1.Cancel") };
              iResult = JOptionPane.showOptionDialog(  null,
                                                       l.getString("RD.MD1"),
                                                       l.getString("RD.MD2"),
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE, null, options, options[1] );
              if( iResult == 1 )      //returns the index of the selected option
                  {
                  return;
                  }
              }
          }

      // Uses the generic send-disc status, not one of the ISO-specific statuses used by the other
      // send handlers.
      Job j = new Job( "", 0 );
      j.setJobSource( j.JOB_SOURCE_REMOTE_DIALOG );

      j.SetDiscName( sName );
      j.SetDiscHandle( -1 );
      j.SetDiscPath( sFile );
      j.SetStatus( j.JOB_SEND_DISC_IMAGE );
      j.SetJobFlags( j.JOB_FLAG_SEND_DISC );
      j.setSendDisc();

      j.SetDevice( d );
      j.SetJobOwner( System.getProperty( "user.name" ) );

      JobsHolder.add( j );

      if( AutoDelCheckBox.isSelected() )
         {
         j.setAutoDelete( true );
         }

      }

  }

  /**
   * Queues a print send job for each chosen .prn file. The chooser starts in PRINT_DIR on non-Mac
   * systems, but the native Mac dialog starts in IMAGE_DIR. Unlike the disc send handlers, it does
   * not read AutoDelCheckBox.
   */
  void SendPrint_actionPerformed(ActionEvent e)
   {
   File                 FileArray[];
   String               sFile,sName;
   int                  iFileCount;
   int                  iResult;

   d = (Device) DeviceHolder.get( DeviceCombo.getSelectedIndex() );
   Settings             s = new Settings( sGlobalSettingsFile );

   if( System.getProperty( "os.name" ).equals( "Mac OS X" ) )  //Mac OS X uses the native AWT file dialog
      {
      FileDialog     awt_fd;
      String         sDir, ImgDir;

      awt_fd = new FileDialog( new java.awt.Frame(), "Open file...", FileDialog.LOAD );

      ImgDir = s.getProperty( "IMAGE_DIR", "" );

      if( ImgDir.equals( "" ) )  {
          ImgDir = "/";
          }

      awt_fd.setDirectory( ImgDir );
      // Accepts only names ending in ".prn" or ".PRN".
      awt_fd.setFilenameFilter( new MacPrnImageFilter() );
      awt_fd.setVisible( true );

      sDir  = awt_fd.getDirectory();

      if( sDir == null ) return;

      sName = awt_fd.getFile();

      if( sName == null ) return;

      sName = sDir + sName;

      FileArray = new File[1];
      FileArray[0] = new File( sName );

      }
   else
      {
      //Non Mac OSX

      JFileChooser fc = new JFileChooser ( "*.prn" );

      // Replaces the starting directory passed to the constructor above with PRINT_DIR from the
      // settings.
      fc.setCurrentDirectory( new File( s.getProperty( "PRINT_DIR", "" ) ) );
      fc.addChoosableFileFilter( new SingleFileFilter( ".prn", l.getString("RD.PIMG") ) );
      fc.setDialogTitle( l.getString("RD.FD1") );
      fc.setMultiSelectionEnabled( true );

      iResult = fc.showDialog( this, l.getString("RD.FD1Sel") );

      if( iResult != JFileChooser.APPROVE_OPTION )   {
          return;
          }

      FileArray = fc.getSelectedFiles();
      }

   for( iFileCount = 0; iFileCount < FileArray.length; iFileCount ++ )
      {
      sFile    = FileArray[iFileCount].getAbsoluteFile().toString();
      sName    = FileArray[iFileCount].getName();

      // The same one-time offline warning as the disc handlers.
      if( iFileCount == 0 )
          {
          if( d.isNetworkMode() == d.NW_MODE_NO )
              {
              Object[] options = { l.getString("RD.FD1.Cont"),
                                   l.getString("RD.FD1.Cancel") };
              iResult = JOptionPane.showOptionDialog(  null,
                                                       l.getString("RD.MD1"),
                                                       l.getString("RD.MD2"),
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE, null, options, options[1] );
              if( iResult == 1 )      //returns the index of the selected option
                  {
                  return;
                  }
              }
          }


      // Print jobs use the print name, handle and path setters, with the PRN source and handle -1,
      // in place of the disc fields.
      Job j = new Job( "", 0 );
      j.setJobSource( j.JOB_SOURCE_REMOTE_DIALOG );
      j.SetPrintName( sName );
      j.setPrintSource( j.PRINT_SOURCE_PRN );
      j.SetPrintHandle( -1 );
      j.SetPrintPath( sFile );
      j.SetStatus( j.JOB_SEND_PRINT_IMAGE );
      j.SetJobFlag( j.JOB_FLAG_SEND_PRINT );
      j.setSendPrint();

      j.SetDevice( d );
      j.SetJobOwner( System.getProperty( "user.name" ) );

      JobsHolder.add( j );
      }

    }

   /**
    * Queues a fetch job for each selected row. The first file goes through a save dialog; later
    * rows of a multi-selection reuse that dialog's directory with their own table names and are
    * not asked again. Disc types get a .rqi extension and everything else gets .prn.
    */
   void GetImage_actionPerformed(ActionEvent e)
         {
         Integer           iTemp, iHandleInt;
         int               iRow, iHandle, iResult;
         String            sFileName;
         String            sFileType;
         String            sSaveDir;

         // Starts from the lowest selected row. The loop replaces it with vRowsSelected entries
         // when there are several.
         iRow = iRowSelected;
         int iFileCount = 0;
         sSaveDir = new String( "" );


         Globals g = new Globals();
         // Separator used to join the saved directory and the file name for every row after the
         // first.
         String sFileSep = g.getSFileSeparator();

         JFileChooser fc = new JFileChooser();

         d = (Device) DeviceHolder.get( DeviceCombo.getSelectedIndex() );

         if( vRowsSelected.size() == 1 )
            System.out.println( "Only one selected" );
         else
            System.out.println( "Selected Count = " + vRowsSelected.size() );

         // Also rejects an index left over from before a reload that shrank the table.
         if( iRow < 0 || iRow >= Rqdt.getRowCount() )
          return; //We need a valid row


         // Runs at least once. With an empty vRowsSelected it handles iRowSelected alone and
         // stops, because 1 < 0 fails. With rows [2, 5] it runs for positions 0 and 1.
         do
            {

            if( vRowsSelected.size() > 0 )      // Multiselect
               {
               iTemp = (Integer) vRowsSelected.get( iFileCount );
               iRow = iTemp.intValue();
               }

            // The handle, name and type come from the same row, so the job targets the file the
            // user saw.
            iHandleInt = (Integer) Rqdt.getHandle( iRow );
            iHandle    = iHandleInt.intValue();
            sFileName  = (String) Rqdt.getFileName( iRow );
            sFileType  = (String) Rqdt.getFileType( iRow );
            sFileName  = sFileName.trim();               //trim any whitespace


            //  Set the save dir and filename for the SaveAs dialog
            Settings             s = new Settings( sGlobalSettingsFile );

            File f;

            // Compares against the fixed strings RefreshRemoteList writes for disc types. Any
            // other label, the unknown one included, is saved as a print file with .prn.
            if( sFileType.equals( "CD" ) || sFileType.equals( "DVD" ) || sFileType.equals( "BD" ) )
               {
               f = new File( sFileName + ".rqi" );
               fc.setCurrentDirectory( new File( s.getProperty( "IMAGE_DIR", "" ) ) );
               }
            else
               {
               fc.setCurrentDirectory( new File( s.getProperty( "PRINT_DIR", "" ) ) );
               f = new File( sFileName + ".prn" );
               }

            // Suggests the table name plus extension as the file to save.
            fc.setSelectedFile( f );

            String Save;
            Save = l.getString("RD.SAVAS");
            fc.setDialogTitle( Save + " " );
            // setName only names the chooser component; the suggested file comes from
            // setSelectedFile above.
            fc.setName( sFileName );


            if( iFileCount == 0 )         // if file count == 0 then its the first file so its done manually
               {     //fc.showDialog returns JFileChooser.APPROVE_OPTION
               iResult = fc.showDialog( this, l.getString("RD.SAVE") );
               }
            else
               {
               // Later rows join the saved directory, the separator and the table name, for
               // example "/img", "/" and "disk2" give "/img/disk2". The extension is added below.
               f = new File( sSaveDir + sFileSep + sFileName );
               fc.setSelectedFile( f );
               iResult = 0; //same as JFileChooser.APPROVE_OPTION
               }

            if( iResult == JFileChooser.APPROVE_OPTION )
               {
               String sNewPath;

               if( iFileCount == 0 )  {         //if it's file 1 then use the dialogue path
                    sNewPath = fc.getSelectedFile().getAbsolutePath();
                   }
               else  {                          //otherwise use the old dialogues path
                   sNewPath = sSaveDir + sFileSep + sFileName;
                   }

               // Taken from the chooser after each row and used to build the path of the next row.
               sSaveDir = new String( fc.getCurrentDirectory().toString());    //get the new directory

               // The extension is added only when ".prn" appears nowhere in the path, so
               // "a.prn.bak" is left as it is.
               if( sFileType.equals( l.getString("RD.PRINT") ) )    {
                   if( sNewPath.indexOf( ".prn" ) < 0 )  {
                        sNewPath = sNewPath + ".prn";
                        }
                   }
               else   {
                  // Same rule for disc files: ".rqi" is added only if that text is missing from
                  // the whole path.
                  if( sNewPath.indexOf( ".rqi" ) < 0 )  {
                       sNewPath = sNewPath + ".rqi";
                      }
                  }

               // The offline warning appears only for a single-row fetch. A multi-row fetch queues
               // every row without it.
               if( vRowsSelected.size() < 1 )
                  {        // Single select only
                  if( d.isNetworkMode() == d.NW_MODE_NO )
                     {
                      Object[] options = { l.getString("RD.FD1.Cont"),
                                     l.getString("RD.FD1.Cancel") };
                      iResult = JOptionPane.showOptionDialog(  null,
                                            l.getString("RD.MD1"),
                                            l.getString("RD.MD2"),
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.WARNING_MESSAGE, null, options, options[1] );
                      if( iResult == 1 )      //returns the index of the selected option
                         {
                         return;
                         }
                      }
                   }

               // Built from the row's handle and marked as GUI-sourced, unlike the send jobs,
               // which are marked as coming from this dialog.
               Job j = new Job( iHandle );

               j.setJobSource( j.JOB_SOURCE_GUI );

               if( sFileType.equals( l.getString("RD.PRINT") ) )    {
                   if( sNewPath.indexOf( ".prn" ) < 0 ) {
                       sNewPath = sNewPath + ".prn";
                       }

                   j.SetPrintName( sFileName );
                   j.SetPrintHandle( iHandle );
                   j.SetPrintPath( sNewPath );
                   j.SetStatus( j.JOB_GET_PRINT_IMAGE );
                   j.setGetPrint();

                   }
               else   {

                  if( sNewPath.indexOf( ".rqi" ) < 0 ) {
                      sNewPath = sNewPath + ".rqi";
                      }

                  j.SetDiscName( sFileName );
                  j.SetDiscHandle( iHandle );
                  j.SetDiscPath( sNewPath );
                  j.SetStatus( j.JOB_GET_RQI_IMAGE );

                  j.setGetDisc();
                  }

               j.SetDevice( d );
               j.SetJobOwner( System.getProperty( "user.name" )  );

               // Queued on the shared vector; the fetch itself happens wherever that vector is
               // processed.
               JobsHolder.add( j );

               if( AutoDelCheckBox.isSelected() )
                  {
                  j.setAutoDelete( true );
                  }

               } //if ok
            else
               {
               return;     // the first save dialog was cancelled: no file is fetched
               }
             // Moves to the next position in vRowsSelected; the loop condition ends it after the
             // last one.
             iFileCount ++;
            } // Multiple Row Loop
         while( iFileCount < vRowsSelected.size() );    // if we have multiple rows iterate
         }


   /**
    * Renames the lowest selected row on the device after the modal Rename dialog. A device
    * reporting NW_MODE_NO gets a message and nothing else. Once a row is selected, the list is
    * refreshed whether or not the user confirmed.
    */
   void RenameImage_actionPerformed(ActionEvent e)
     {
      String               sName,sNewName;
      Integer              iHandleInt;
      int                  iRow, iHandle, i;

      i = DeviceCombo.getSelectedIndex();
      d = (Device) DeviceHolder.get( i );

      // Rename runs directly on the device, so it is refused outright when the device is in that
      // mode, rather than warned about and queued.
      if( d.isNetworkMode() == d.NW_MODE_NO )
         {
         Object[] options = { l.getString("RD.OK") };
         int iResult = JOptionPane.showOptionDialog(  null,
                                    l.getString("RD.MD4"),
                                    "TrueNet",
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE,
                                    null,
                                    options,
                                    options[0] );
         return;
         }

         iRow = iRowSelected;
         // Nothing is selected; no dialog is shown and no refresh is made.
         if( iRow < 0 ) return;

         sName      = (String) Rqdt.getFileName( iRow );
         iHandleInt = (Integer) Rqdt.getHandle( iRow );
         iHandle    = iHandleInt.intValue();

         Rename r = new Rename( sName );
         r.setModal( true );
         // The dialog is modal, so show blocks until the user confirms or cancels.
         r.show();

         if( r.getOK() )
            {
            sNewName = r.getName();

            if( sName != sNewName )
               {
               // A false return shows a fixed-text message; the table is still refreshed below.
               if( !d.RenameImage( iHandle, sNewName ) )
                  {
                  Object[] options = { l.getString("RD.OK") };
                  int iResult = JOptionPane.showOptionDialog(  null,
                                    "Rename is unavailable - Jobs are running!",
                                    "TrueNet",
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.OK_OPTION,
                                    null,
                                    options,
                                    options[0] );

                     }
                  }
               }
            Cursor oldCursor = getCursor();
            setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

            // Reloads so the table shows the device's names after the attempt.
            RefreshRemoteList( d, iFileMask );
            setCursor( oldCursor );
         }

    /**
     * Deletes images on the device directly rather than through the job queue. A device in
     * NW_MODE_NO gets a message instead. A multi-row selection deletes every selected handle; a
     * single row shows a message when the delete returns false.
     */
    void DeleteImage_actionPerformed(ActionEvent e)
     {
     Integer  iTemp;
     int      iRow;
     int      iHandle, i;
     java.util.Vector   ToDelete;

     ToDelete = new java.util.Vector();

     i = DeviceCombo.getSelectedIndex();

     d = (Device) DeviceHolder.get( i );

     // The same direct-action refusal as in rename.
     if( d.isNetworkMode() == d.NW_MODE_NO )
        {
        Object[] options = { l.getString("RD.OK") };
        int iResult = JOptionPane.showOptionDialog(  null,
                                                     l.getString("RD.MD4"),
                                                     "TrueNet",
                                                     JOptionPane.DEFAULT_OPTION,
                                                     JOptionPane.WARNING_MESSAGE,
                                                     null,
                                                     options,
                                                     options[0]);
         return;
        }

     // No row selected: nothing is deleted and no refresh is made.
     if( iRowSelected < 0 ) return;      // nothing selected

     if( bMultiRowSelected )
        {
        // Reuses the field iCount as the loop counter, reading each selected row's handle from the
        // table.
        for( iCount = 0; iCount < vRowsSelected.size(); iCount++ )
           {
           iTemp  = (Integer) vRowsSelected.get( iCount );
           iRow   = iTemp.intValue();

           d = (Device) DeviceHolder.get( i );
           iTemp    = (Integer) Rqdt.getHandle( iRow );
           iHandle   = iTemp.intValue();
           ToDelete.add( new Integer( iHandle ) );
          }

          // All handles are read before any delete, so every row index refers to the table as it
          // was before anything changed.
          for( iCount = 0; iCount < ToDelete.size(); iCount++ )
            {
            iTemp = (Integer) ToDelete.get( iCount );
            iHandle = iTemp.intValue();
            d.DeleteImage( iHandle );
            }

     Cursor oldCursor = getCursor();
     setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

     // One refresh after the whole batch, rather than one per delete.
     RefreshRemoteList( d, iFileMask );
     setCursor( oldCursor );

     }
  else
     {
     d = (Device) DeviceHolder.get( i );
     // Single-row path: the handle comes from iRowSelected, the only selected row.
     iTemp = (Integer) Rqdt.getHandle( iRowSelected );
     iHandle = iTemp.intValue();

     // A false return shows a fixed-text message. The list is refreshed either way.
     if( !d.DeleteImage( iHandle ) )
        {
        Object[] options = { l.getString("RD.OK") };
        int iResult = JOptionPane.showOptionDialog(  null,
                                    "Cannot delete images while jobs are running!",
                                    "TrueNet",
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.OK_OPTION,
                                    null,
                                    options,
                                    options[0] );

        }

     Cursor oldCursor = getCursor();
     setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

     RefreshRemoteList( d, iFileMask );

     setCursor( oldCursor );

     }
   }

     /**
      * In picker mode (1), OK returns the handle and name of iRowSelected. In any other mode, or
      * with no row selected, it returns -1 and "", the same as Cancel.
      */
     void OKButton_actionPerformed(ActionEvent e)
        {
        // Boxed handle read from the table model before it is unboxed into the result field.
        Integer  iHandleInt;

        if( iMode == 1 && iRowSelected >= 0 )
           {
           iHandleInt = (Integer) Rqdt.getHandle( iRowSelected );
           iSelectedFileHandle = iHandleInt.intValue();
           sSelectedFileName = (String) Rqdt.getFileName( iRowSelected );
           }
        else
           {
           iSelectedFileHandle = -1;
           sSelectedFileName = "";
           }
        // dispose closes the dialog after the result fields are set, so the caller reads them
        // after it returns.
        dispose();
        }

        /**
         * Clears the picker result, so GetSelectedFileHandle returns -1 and GetSelectedFileName
         * returns an empty string, then closes.
         */
        void CancelButton_actionPerformed(ActionEvent e)
        {
        iSelectedFileHandle = -1;
        sSelectedFileName = "";
        dispose();
        }

     /**
      * Meaningful once OK or Cancel has closed the dialog. Before that it holds the int default 0.
      */
     public int GetSelectedFileHandle()
        {
        return( iSelectedFileHandle );
        }

     /**
      * Null until OK or Cancel sets it; then it is the file name or an empty string.
      */
     public String GetSelectedFileName()
        {
        return( sSelectedFileName );
        }

     /**
      * Accepts directories, so the user can move through folders, and files whose lower-cased name
      * ends with the filter text. "DISK.ISO" passes ".iso", so the filter text must be given in
      * lower case to match at all.
      */
     private static class SingleFileFilter extends FileFilter    {         //A very basic filter
        String sFilter;
        String sDescription;

        SingleFileFilter( String filter, String description )  {
           sFilter = filter;
           sDescription = description;
           }

        public boolean accept( File file )  {
           // A null file is rejected instead of being dereferenced below.
           if( file == null ) return( false );
           if( !file.isDirectory() && !file.getName().toLowerCase().endsWith( sFilter ) ) {
                return false;
                }
           return true;
           }
        public String getDescription()  {
           return( sDescription );
           }
        }

     /**
      * FilenameFilter for the native AWT dialog. It matches only all-lower or all-upper
      * extensions: "a.iso" and "a.ISO" pass, but "a.Iso" does not.
      */
     private static class MacIsoImageFilter implements FilenameFilter    {

        MacIsoImageFilter()   {
              }

        public boolean accept( File dir, String name )
           {
           if( name.endsWith( ".iso" ) ) {
                return( true );
                }
           if( name.endsWith( ".ISO" ) )    {
               return( true );
                }
           return( false );
           }
        }

     /**
      * Same rule for RQI images: ".rqi" or ".RQI" pass, while mixed case such as ".Rqi" is
      * rejected.
      */
     private static class MacRqiImageFilter implements FilenameFilter    {

        MacRqiImageFilter()   {
              }

        public boolean accept( File dir, String name )
           {
           if( name.endsWith( ".rqi" ) ) {
                return( true );
                }

           if( name.endsWith( ".RQI" ) )    {
               return( true );
                }
           return( false );
           }
        }

     /**
      * Same rule for print files: ".prn" or ".PRN" pass, mixed case does not.
      */
     private static class MacPrnImageFilter implements FilenameFilter    {

        MacPrnImageFilter()   {
              }

        public boolean accept( File dir, String name )
           {
           if( name.endsWith( ".prn" ) ) {
                return( true );
                }

           if( name.endsWith( ".PRN" ) )    {
               return( true );
                }
           return( false );
           }
        }


    /**
     * Inner class, so it belongs to a dialog instance. Only drop does any work; the four drag
     * callbacks are empty.
     */
    public class RemoteDropListener implements DropTargetListener  {

        public void dragEnter( DropTargetDragEvent dtde )   {
             }
        public void dragExit( DropTargetEvent dtde ) {
             }
        public void dragOver(DropTargetDragEvent dtde)  {
             }
        public void dropActionChanged(DropTargetDragEvent dtde)     {
             }

        /**
         * Accepts the drop as a copy for each offered flavor that is a Java file list, reads that
         * list and prints each entry. Any of the three caught exceptions rejects the drop instead.
         */
        public void drop( DropTargetDropEvent dtde ) {
            try {
                Transferable tr = dtde.getTransferable();
                DataFlavor[] flavors = tr.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++)
                       {
                       if( flavors[i].isFlavorJavaFileListType() )
                           {
                           // Say that we accept the Drop
                           dtde.acceptDrop( DnDConstants.ACTION_COPY );
                           // Now we can loop through each file
                           List list = (List) tr.getTransferData( flavors[i] );
                           for( int j = 0; j < list.size(); j++ )
                              {
                              //print each dropped file
                              System.out.println( list.get( j ) + "\n" );
                              }
                           }
                       }
                // Reported after every flavor has been checked.
                dtde.dropComplete( true );
                }
               catch( UnsupportedFlavorException e )
                    {
                    // Thrown by getTransferData when the flavor can no longer be supplied; the
                    // drop is rejected.
                    dtde.rejectDrop();
                    }
               catch( InvalidDnDOperationException e )
                    {
                    // Thrown when the drop operation is not valid at this point; the drop is
                    // rejected.
                    dtde.rejectDrop();
                    }
               catch( IOException e )
                    {
                    // A failure reading the transfer data also rejects the drop.
                    dtde.rejectDrop();
                    }
            }
       }
}
