/*
 * Lets the user collect wave files into a track table, either by a chooser button or by dropping
 * files on the table or the area around it, and returns their paths through the caller's Vector.
 * Each candidate file is first measured with an AudioBuilder: a negative estimate rejects it, and
 * otherwise a row of name, running time and full path is added. CheckOKEnabled then copies column
 * 2 back into that Vector, updates the title with the track count and total time, and enables OK
 * and Add. On OK in build mode the user picks a .rqi target, and a Build thread writes the image
 * while a modal AudioProgress dialog waits; in job mode OK just closes.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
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
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class AddAudioDlg extends JDialog
{
	static final long serialVersionUID = 0;
	private JPanel mainPanel = new JPanel();
	private JButton AddButton = new JButton();
	private JButton DeleteButton = new JButton();
	private JButton Insert = new JButton();
	private JButton OKButton = new JButton();
	private JButton CancelButton = new JButton();

	/**
	 * Index of the last selected table row, -1 until a row is first selected; it keeps its value
	 * when the selection is cleared or the row is removed.
	 */
	private int iRowSelected = -1;
	private JScrollPane mainScrollPane = new JScrollPane();
	/**
	 * Table model whose column 2 holds each track's full path, which is what the caller finally
	 * receives.
	 */
	private TrackTable Rqdt;
	private JTable DeviceTable;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private DropTarget dt;

  GridBagLayout gridBagLayout2 = new GridBagLayout();

  /**
   * Caller-owned list of chosen paths; it is cleared on construction and refilled in place, so the
   * caller reads the result through its own reference.
   */
  Vector AudioFiles;
	Language l;
	int iCount;
	/**
	 * Directory the chooser opens in: the IMAGE_DIR setting on first use, then the last directory
	 * the user browsed to.
	 */
	File sDir = null;
	/**
	 * True after OK was pressed and false after Cancel; read through getOKButton.
	 */
	boolean bOKButton = false;
	int iOpMode; // 0 = Build 1 = Job Mode

	FileOutputStream os;
	BufferedOutputStream bos;

	AudioBuilder bb;

	public static final int MODE_BUILD = 0;
	public static final int MODE_JOB = 1;


  /**
   * iMode is MODE_BUILD or MODE_JOB; any value other than MODE_BUILD makes OK simply close the
   * dialog.
   */
  public AddAudioDlg( Vector vFiles, int iMode)
  {
    super();

    AudioFiles = vFiles;
    AudioFiles.clear();
		iOpMode = iMode;

		try
		{
			// The language strings must be loaded before jbInit, which takes every button text and
			// the title from them.
			l = new Language();
			l.getLanguage();
			jbInit();
			// Each DropTarget attaches itself to its component, so both the table and the scroll
			// pane accept drops even though dt keeps only the second.
			dt = new DropTarget(DeviceTable, new AudioDropListener()); // sets the empty table to receive objects
			dt = new DropTarget(mainScrollPane, new AudioDropListener()); // and the area that surrounds it


		}
		catch(Exception e)
		{

		}
	}
	private void jbInit() throws Exception
	{
    this.setBounds(50, 50, 500, 430);
    this.getContentPane().setLayout(gridBagLayout1);
		mainPanel.setLayout(gridBagLayout2);
		// One 60 by 20 size is used as minimum, maximum and preferred size for every button.
		Dimension b1 = new Dimension(60,20);

		Rqdt = new TrackTable();
		DeviceTable = new JTable(Rqdt);

		AddButton.setActionCommand("AddButton");
		AddButton.setText(l.getString("AB.Add"));
		AddButton.setMinimumSize(b1);
		AddButton.setMaximumSize(b1);
		AddButton.setPreferredSize(b1);
	  AddButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AddButton_actionPerformed(e);
				}
			});

		DeleteButton.setActionCommand("DeleteButton");
		DeleteButton.setText(l.getString("AB.Delete"));
		DeleteButton.setMinimumSize(b1);
		DeleteButton.setMaximumSize(b1);
		DeleteButton.setPreferredSize(b1);
		DeleteButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						DeleteButton_actionPerformed(e);
					}
				});

		Insert.setActionCommand("Insert");
		Insert.setText(l.getString("AB.Insert"));
		Insert.setMinimumSize(b1);
		Insert.setMaximumSize(b1);
		Insert.setPreferredSize(b1);
	  Insert.addActionListener(
			new ActionListener()         {
				public void actionPerformed(ActionEvent e) {
					Test_actionPerformed(e);
				}
			});

		OKButton.setActionCommand("OkButton");
		OKButton.setText(l.getString("AB.OK"));
		OKButton.setMinimumSize(b1);
		OKButton.setMaximumSize(b1);
		OKButton.setPreferredSize(b1);
	  OKButton.addActionListener(
			new ActionListener()         {
				public void actionPerformed(ActionEvent e) {
					OKButton_actionPerformed(e);
				}
			});

		CancelButton.setActionCommand("CancelButton");
		CancelButton.setText(l.getString("AB.Cancel"));
		CancelButton.setMinimumSize(b1);
		CancelButton.setMaximumSize(b1);
		CancelButton.setPreferredSize(b1);
	  CancelButton.addActionListener(
			new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						CancelButton_actionPerformed(e);
					}
				});


		this.setModal(true);
    this.setResizable(false);
    this.setTitle(l.getString("AB.Title"));

		mainScrollPane.getViewport().setBackground(Color.white);
    mainScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    mainScrollPane.setToolTipText(l.getString("AB.TT.AudioTracks"));

		// The scroll pane spans rows 0 to 4 of column 0 and takes all extra space; its negative
		// padding lowers its minimum size so the button column keeps room.
		mainPanel.add(mainScrollPane, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0
          ,GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(24, 20, 0, 0), -204, -148));

		// Buttons
    mainPanel.add(AddButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(45, 5, 0, 0), 60, 5));
    // Row 2 of column 1 stays empty, and together with OK's larger top inset it separates OK and
    // Cancel from Add and Delete.
    mainPanel.add(DeleteButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 16), 60, 5));
    mainPanel.add(OKButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(25, 5, 0, 0), 60, 5));
    mainPanel.add(CancelButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 60, 5));
		// OK stays disabled until CheckOKEnabled finds at least one track.
		OKButton.setEnabled(false);
		// END Buttons

		// DISPLAY TABLE
		mainScrollPane.getViewport().add(DeviceTable, null);

		this.getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 20, 0), 16, 0));
		DeviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Makes the table commit a cell edit when focus leaves it, so an edit is not lost when a
		// button is clicked.
		DeviceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		ListSelectionModel rowSM = DeviceTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Ignore extra messages.
				if (e.getValueIsAdjusting()) return;

				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				// With single selection the minimum selection index is the selected row.
				if(!lsm.isSelectionEmpty())
				{
					iRowSelected = lsm.getMinSelectionIndex();
				}
			}
		});
  }
	/**
	 * Called after adds, deletes and drops. Each call rebuilds the path list from the table and
	 * re-estimates the whole set, so the caller's Vector matches the table whenever OK is enabled.
	 */
	void CheckOKEnabled()
	{
		if(Rqdt.getRowCount() > 0)
		{
			OKButton.setEnabled(true);

			int iFileCount = Rqdt.getRowCount();
			AudioFiles.clear();

			if(iFileCount > 0 )
			{
				for(int i = 0; i<iFileCount;i++)
				{
					AudioFiles.add((String)Rqdt.getValueAt(i, 2));
				}
				AudioBuilder ab = new AudioBuilder(AudioFiles);
				ab.EstimateAudioImage();
				// For three tracks, the title reads the dialog title, " : ", the track-count
				// label, " = 3 ( ", the total running time and " )".
				setTitle(l.getString("AB.Title") + " : " + l.getString("AB.TrackCount") + " = " + iFileCount + " ( " + ab.getRunningTimeString() + " )");
				// Warns at 80 minutes or more of audio but still keeps the tracks.
				if(ab.getRunningMinutes() > 79) JOptionPane.showMessageDialog(null, l.getString("AB.MD1"));
			}
		}
		else
		{
			OKButton.setEnabled(false);
			this.setTitle(l.getString("AB.Title"));
		}
		// Allow at most 99 tracks
		if (Rqdt.getRowCount() < 99) AddButton.setEnabled(true);
		else AddButton.setEnabled(false);

	}
	/**
	 * The wait cursor covers the time spent building the chooser and is restored once the chooser
	 * returns.
	 */
	void AddButton_actionPerformed(ActionEvent e)
	{
    Point p = new Point(0,0);
    p = this.getLocation();
    p.x += 25;

    Frame parent = new Frame();
		Globals sGlobalSettings = new Globals();
   	Settings s = new Settings(sGlobalSettings.getSettingsFile());

	  Cursor oldCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		if(System.getProperty("os.name").equals("Mac OS X")) chooser.setCurrentDirectory(new File("/"));
		else chooser.setCurrentDirectory(new File("c:\\"));
		chooser.setDialogTitle(l.getString("AB.Choose"));

		// The per-OS start directory set just above is replaced here by sDir.
		if(sDir == null) sDir = new File(s.getProperty("IMAGE_DIR", "")); // SET STARTING DIR
		chooser.setCurrentDirectory(sDir);
	 	chooser.addChoosableFileFilter(new WaveFileFilter());
		int option = chooser.showOpenDialog(this);
		 this.setCursor(oldCursor);

		  if(option == JFileChooser.APPROVE_OPTION)
	  {
				String sDiscPath = chooser.getSelectedFile().getAbsoluteFile().toString();
				String sDiscName = chooser.getSelectedFile().getName();
				sDir = chooser.getCurrentDirectory();
				Vector v = new Vector();
				v.add(sDiscPath);
				AudioBuilder ab = new AudioBuilder(v);
				// A negative estimate rejects the file with a message; a valid one becomes a row
				// of file name, running time and absolute path.
				int iResult = ab.EstimateAudioImage();
				if(iResult < 0) JOptionPane.showMessageDialog(null, sDiscPath + "\n" + l.getString("AB.MD2"));
				else Rqdt.addRow( sDiscName, ab.getRunningTimeString(), sDiscPath);
	  }
		// Also runs when the chooser was cancelled; in that case it only re-applies the current
		// state.
		CheckOKEnabled();
	}
	void DeleteButton_actionPerformed(ActionEvent e)
	{
		// Removes the row at iRowSelected, which may be -1 if no row was ever selected, or may
		// refer to a row already removed.
		Rqdt.DeleteRow(iRowSelected);
		CheckOKEnabled();
	}
	void OKButton_actionPerformed(ActionEvent e)
	{
		// The path list is copied again here, so edits made since the last CheckOKEnabled call are
		// included.
		int iFileCount = Rqdt.getRowCount();
		if(iFileCount > 0 )
		{
			AudioFiles.clear();
			for(int i = 0; i<iFileCount;i++)
			{
				AudioFiles.add((String)Rqdt.getValueAt(i, 2));
			}
		}
		// Set before the save dialog, so it stays true even if the user cancels the save or the
		// build fails.
		bOKButton = true;

		if(iOpMode == MODE_BUILD)
		{
			Globals sGlobalSettings = new Globals();
			Settings s = new Settings(sGlobalSettings.getSettingsFile());

			String sDiscName, sDiscPath;

			// On Mac OS X the native AWT save dialog is used, filtered to .rqi names; elsewhere a
			// Swing chooser is used.
			if(System.getProperty("os.name").equals("Mac OS X"))
			{
				FileDialog awt_fd = new FileDialog(new Frame(),"Save Job File...",FileDialog.SAVE);

				String ImgDir = s.getProperty("IMAGE_DIR" , "");
				if(ImgDir.equals("")) ImgDir = "/";
				awt_fd.setDirectory(ImgDir);
				awt_fd.setFilenameFilter(new MacRQIImageFilter());
				awt_fd.setVisible(true);

				sDiscName = awt_fd.getFile();
				// getFile returns null on cancel; returning here leaves this dialog open with its
				// tracks.
				if (sDiscName==null)
				{
					return;
				}
				String sDiscPath1 = awt_fd.getDirectory();
				sDiscPath = sDiscPath1 + sDiscName;
			}
			else
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setMultiSelectionEnabled(false);
				chooser.setDialogTitle(l.getString("AB.SaveAs"));
				sDir = new File(s.getProperty("IMAGE_DIR", "")); // SET STARTING DIR
				chooser.setCurrentDirectory(sDir);
				chooser.addChoosableFileFilter(new RqiFileFilter());
				int option = chooser.showSaveDialog(this);

				if(option != JFileChooser.APPROVE_OPTION)
				{
					return;
				}
				sDiscPath = chooser.getSelectedFile().getAbsoluteFile().toString();
				sDiscName = chooser.getSelectedFile().getName();
			}

			// Appends the extension when ".rqi" is absent or found only at index 0. The check is
			// case-sensitive, so "disc" becomes "disc.rqi" and "disc.RQI" becomes "disc.RQI.rqi".
			if(sDiscPath.lastIndexOf(".rqi") < 1)
			{
				sDiscPath += ".rqi";
				sDiscName += ".rqi";
			}

	  	try
		  {
				// Opening the stream creates the file, or truncates an existing one, before the
				// build starts.
				FileOutputStream os = new FileOutputStream(sDiscPath);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				AudioBuilder bb = new AudioBuilder(AudioFiles);
				bb.EstimateAudioImage();

				// The Build thread writes the image into bos while the modal progress dialog
				// blocks show() until it is closed. The streams are closed only after that,
				// because closing them earlier would cut off the thread's output.
				Build b = new Build(this, bb, bos);
				b.start();
				AudioProgress ip = new AudioProgress(bb);
				ip.setModal(true);
				ip.setTitle(l.getString("AB.Building") + " " + sDiscName);
				ip.show();

				bos.close();
				os.close();
				// On success the dialog closes; otherwise the partly written file is deleted and
				// the dialog stays open.
				if(ip.getSuccess()) dispose();
				else
				{
					File t = new File(sDiscPath);
					if(t.exists())
					{
						try
						{
							t.delete();
						}
						catch(Exception t1)
						{}
					}
				}
			}
			catch(Exception w)
			{}
		}
		else dispose();
	}

	/**
	 * Used only with the Mac save dialog; it matches ".rqi" and ".RQI" but not mixed case such as
	 * ".Rqi".
	 */
	private static class MacRQIImageFilter implements FilenameFilter
	{
		MacRQIImageFilter()
		{
		}
	  public boolean accept(File dir, String name)
		{
			if (name.endsWith(".rqi")) return true;
			if (name.endsWith(".RQI")) return true;
			else return false;
		}
	}
	/**
	 * Clears the flag so the caller sees a cancel; the Vector keeps whatever CheckOKEnabled last
	 * copied into it.
	 */
	void CancelButton_actionPerformed(ActionEvent e)
	{
		bOKButton = false;
		dispose();
	}
	/**
	 * Lets the caller tell, after the modal dialog returns, whether OK or Cancel ended it.
	 */
	boolean getOKButton()
	{
		return(bOKButton);
	}

	/**
	 * Same flow as AddButton_actionPerformed, but with fixed English texts, no per-OS start
	 * directory and no call to CheckOKEnabled, so the title, OK and Add buttons keep their
	 * previous state after a track is added here.
	 */
	void Test_actionPerformed(ActionEvent e)
	{
    Point p = new Point(0,0);
    p = this.getLocation();
    p.x += 25;

    Frame parent = new Frame();
		Globals sGlobalSettings = new Globals();
   	Settings s = new Settings(sGlobalSettings.getSettingsFile());

	  Cursor oldCursor = this.getCursor();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Choose a wav file...");

		if(sDir == null) sDir = new File(s.getProperty("IMAGE_DIR", "")); // SET STARTING DIR
		chooser.setCurrentDirectory(sDir);
	 	chooser.addChoosableFileFilter(new WaveFileFilter());
		int option = chooser.showOpenDialog(this);
		 this.setCursor(oldCursor);

		  if(option == JFileChooser.APPROVE_OPTION)
	  {
				String sDiscPath = chooser.getSelectedFile().getAbsoluteFile().toString();
				String sDiscName = chooser.getSelectedFile().getName();
				sDir = chooser.getCurrentDirectory();
				Vector v = new Vector();
				v.add(sDiscPath);
				AudioBuilder ab = new AudioBuilder(v);
				int iResult = ab.EstimateAudioImage();
				if(iResult < 0) JOptionPane.showMessageDialog(null, sDiscName + " is not 44.1khz 16bit Stereo");
				else Rqdt.addRow( sDiscName, ab.getRunningTimeString(), sDiscPath);
	  }
	}

	private static class WaveFileFilter extends FileFilter
	{
		WaveFileFilter()
		{
		}
		public boolean accept(File file)
		{
			if(file == null)	return (false);
			// Directories are accepted so the user can navigate; files match ".wav" in any letter
			// case.
			if((file.isDirectory()) || (file.getName().toLowerCase().endsWith(".wav")))	return(true);
			return(false);
		}
		  //Description of files accepted
		public String getDescription()
		{
			// The description is looked up anew from the language strings on each call.
			Language l = new Language();
			return l.getString("AB.FD1") + " (*.wav)";
		}
	}

	private static class RqiFileFilter extends FileFilter
	{
		RqiFileFilter()
		{
		}
		public boolean accept(File file)
		{
			if(file == null)	return (false);
			// Same rule as the wave filter, applied to ".rqi"; used by the non-Mac save chooser.
			if((file.isDirectory()) || (file.getName().toLowerCase().endsWith(".rqi")))	return(true);
			return(false);
		}
		  //Description of files accepted
		public String getDescription()
		{
			Language l = new Language();
			return l.getString("AB.FD2") + " (*.rqi)";
		}
	}

	public class AudioDropListener implements DropTargetListener
	{
		/**
		 * The drag callbacks do nothing, so no drag-over feedback is given and every decision is
		 * made in drop.
		 */
		public void dragEnter(DropTargetDragEvent dtde)
		{
		}
		public void dragExit(DropTargetEvent dtde)
		{
		}
		public void dragOver(DropTargetDragEvent dtde)
		{
		}
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		/**
		 * Handles every file-list flavor offered. Each dropped file is measured, added as a row
		 * when valid, and followed by CheckOKEnabled.
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			try
			{
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = tr.getTransferDataFlavors();
				List list = null;

				for (int i = 0; i < flavors.length; i++)
				{
					if (flavors[i].isFlavorJavaFileListType())
					{
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						list = (List) tr.getTransferData(flavors[i]);

						for(int j=0;j<list.size(); j++)
						{
							String sDiscPath =((list.get(j).toString()));

							String sDiscName;
							// The name is the text after the last separator; a separator at index
							// 0 is not used, so "/song.wav" keeps the full path as its name.
							int iSlash =  sDiscPath.lastIndexOf(System.getProperty("file.separator"));
							if(iSlash > 0)
							{
								sDiscName = sDiscPath.substring(iSlash + 1, sDiscPath.length());
							}
			  			else sDiscName = sDiscPath;

							Vector v = new Vector();
							v.add(sDiscPath);
							AudioBuilder ab = new AudioBuilder(v);
							int iResult = ab.EstimateAudioImage();
							if(iResult < 0) JOptionPane.showMessageDialog(null,sDiscName + "\n" + l.getString("AB.MD2"));
							else Rqdt.addRow( sDiscName, ab.getRunningTimeString(), sDiscPath);
							CheckOKEnabled();
						}
					}
				}
				// Completes the drop as successful even when no file-list flavor was offered.
				dtde.dropComplete(true);
				return;
			}
			catch (UnsupportedFlavorException e) {dtde.rejectDrop();}
			catch (InvalidDnDOperationException e) {dtde.rejectDrop(); }
			catch (IOException e) {dtde.rejectDrop(); }

		}
	}

	/**
	 * Background thread that streams the audio image for OKButton_actionPerformed.
	 */
	static class Build extends Thread
	{

		ISOBuilder i;
		String rootFile;
		String targetFile;
		boolean Mode;
		DataOutputStream dos;
		AudioBuilder ab;
		BufferedOutputStream os;
		final AddAudioDlg owner;

		Build(AddAudioDlg dlg, AudioBuilder bb, BufferedOutputStream bos)
		{
			super();
			owner = dlg;
			os = bos;
			ab = bb;
		}

		public void run()
		{
			// Writes into the buffered stream the dialog opened; the dialog, not this thread,
			// closes that stream.
			ab.BuildToOutput(os);
		}
	}

}
