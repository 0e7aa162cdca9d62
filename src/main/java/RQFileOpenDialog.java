/*
 * Reads os.name once at construction; only on "Mac OS X" does ShowDialog open an AWT load
 * FileDialog at the directory given to SetDirectory. ShowDialog returns 0 in both branches.
 */
import java.awt.FileDialog;
import java.awt.Frame;

import javax.swing.JFileChooser;

public class RQFileOpenDialog
{
	FileDialog awt_fd;
	String StartDir = "";
	/**
	 * 1 marks a Mac, 0 anything else.
	 */
	int RunningOnMac = 0;
	JFileChooser chooser;

	RQFileOpenDialog()
	{
		System.out.println(System.getProperty("os.name"));
		if(System.getProperty("os.name").equals("Mac OS X"))
		{
			System.out.println("Running on MAC");
			RunningOnMac = 1;

		}
		else
		{
			System.out.println("Not Running on MAC");
		}
	}

	
	public void SetTitle(String sTitle)
	{
	}

	public void SetDirectory(String Dir)
	{
		StartDir = Dir;
	}

	public int ShowDialog()
	{
		if(RunningOnMac==1)
		{
			FileDialog awt_fd = new FileDialog(new Frame(), "Open file...", FileDialog.LOAD );
			awt_fd.setDirectory(StartDir);
			awt_fd.show(true);
		 return 0;
		}
		else
		{
    	return 0;
    }
	}
}
