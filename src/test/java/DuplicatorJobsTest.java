import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The duplicator jobs (JOBS.md 2, 4-9) through TrueNet's handlers, Job and Device, against the
// duplicator stand-in. The test drives TrueNet.CheckJobProgress as its TNTimer does.
public class DuplicatorJobsTest
{
	static File dir, image, prn;
	static TrueNet tn;
	static Device d;
	static int iDisk;
	DuplicatorStandIn standIn;

	@BeforeClass
	public static void startTrueNet() throws Exception
	{
		dir = Files.createTempDirectory("truenet").toFile();
		File settings = new File(dir, "Settings.dat");
		Files.writeString(settings.toPath(), "LANGUAGE=English\nBROADCAST_IP=127.0.0.1\nREMEMBER_POSITIONS=NO\nDEVICE_COUNT=1\nDEVICE_0_NAME=StandIn\nDEVICE_0_IP=127.0.0.1\n");
		Globals g = new Globals();
		g.Init();
		g.setSettingsFile(settings.getPath());
		Globals.bNOGUI = true;

		// TrueNet frames left by other test classes in this JVM still hold TCP 23038 and 23040.
		// Freeing them first lets tn's listeners bind.
		Frame[] frames = Frame.getFrames();
		for(int i = 0; i < frames.length; i++)
		{
			if(frames[i] instanceof TrueNet)
			{
				freePorts((TrueNet) frames[i]);
			}
		}

		String sUserDir = System.getProperty("user.dir");
		// user.dir points at the temporary folder only while TrueNet is built; it is put back
		// afterwards.
		System.setProperty("user.dir", dir.getPath());
		DuplicatorStandIn atStart = new DuplicatorStandIn(new File(dir, "start"), 100);
		atStart.start();	// answers the discovery broadcast at start
		tn = new TrueNet();
		Thread.sleep(300);
		atStart.stop();
		System.setProperty("user.dir", sUserDir);
		tn.Tr.interrupt();
		// Joined, so tn.Tr has ended before any test polls.
		tn.Tr.join();

		d = (Device) tn.Devices.get(0);
		image = file("disc.rqi", 200000, 4);	// a CD image: version 4 in its first byte
		prn = file("label.prn", 70000, 0);
	}

	// A second TrueNet in one JVM finds TCP 23038 and 23040 taken and its listeners retry without
	// end; so the listeners of one that is done wait on spare sockets and leave those ports free
	static void freePorts(TrueNet t) throws Exception
	{
		ServerSocket[] Held = {t.TCPLogging.Server, t.DebugLogger.Server};
		// The spare sockets go in before the held ones are closed, so a listener thrown out of
		// accept on a closed socket next waits on its spare instead of retrying 23038 or 23040.
		// Port 0 lets the system pick a free port; backlog 1, loopback only.
		t.TCPLogging.Server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		t.DebugLogger.Server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		for(int i = 0; i < 2; i++)
		{
			// A listener that never bound leaves its Server null.
			if(Held[i] != null)
			{
				Held[i].close();
			}
		}
	}

	// A second TrueNet's listener finds TCP 23038 held by tn's and waits between its tries
	@Test
	public void listenerWaitsWhileItsPortIsTaken() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		TrueNet.TCPListener second = new TrueNet.TCPListener(tn);
		System.setOut(new PrintStream(seen, true));
		try
		{
			second.start();
			Thread.sleep(500);
		}
		finally
		{
			System.setOut(out);
			// Set in finally so that, whatever the output showed, the second listener stops
			// contending with tn's for 23038.
			second.Server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());	// then it waits on a spare socket
		}
		// Split gives one piece more than there are reports, so at most two "TCP Exception"
		// reports may show in the half second. A listener retrying without a pause would print far
		// more.
		assertTrue(seen.toString().split("TCP Exception").length <= 3);
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		// Leaves 23038 and 23040 free for a TrueNet made by a later test class in this JVM.
		freePorts(tn);
		Globals.bNOGUI = false;
		// Reverse order deletes each file before the folder holding it, since a folder must be
		// empty to be deleted.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Before
	public void startStandIn() throws Exception
	{
		// Jobs of an earlier test are cleared, so CheckJobProgress polls only this test's jobs.
		tn.Jobs.clear();
		// Each test gets a new folder (disk0, disk1, and so on), so no image or job of an earlier
		// test is seen.
		standIn = new DuplicatorStandIn(new File(dir, "disk" + iDisk++), 100);
		standIn.start();
	}

	@After
	public void stopStandIn()
	{
		standIn.stop();
	}

	static File file(String sName, int iLength, int iFirst) throws Exception
	{
		byte[] b = new byte[iLength];
		// Seeded with the length, so files of equal length hold the same bytes and files of
		// different lengths differ. Only the first byte is then set.
		new java.util.Random(iLength).nextBytes(b);
		b[0] = (byte) iFirst;
		File f = new File(dir, sName);
		Files.write(f.toPath(), b);
		return f;
	}

	// A job as Jobs > New makes it: copies of the local image, and a print of the .prn file
	static Job job(String sName, int iCopies, boolean bPrint)
	{
		Job j = new Job(sName, iCopies);
		j.setJobSource(0);
		j.setPrintSource(bPrint ? 1 : 0);
		j.SetDiscName(image.getName());
		j.SetDiscPath(image.getPath());
		j.SetJobFlag(1 | 4096 | 8192 | 16384 | (bPrint ? 64 : 0));
		j.SetPrintName(bPrint ? prn.getName() : "");
		j.SetPrintPath(bPrint ? prn.getPath() : "");
		j.SetDevice(d);
		j.SetJobOwner(System.getProperty("user.name"));
		tn.Jobs.add(j);
		return j;
	}

	// Polls until the job reaches the status; returns the accepted counts seen on the way
	static Vector run(Job j, int iStatus) throws Exception
	{
		Vector vSeen = new Vector();

		// At most 400 polls 25 ms apart, about ten seconds plus the polls' own time. The assert
		// below fails if the status was not reached.
		for(int i = 0; i < 400 && j.GetStatus() != iStatus; i++)
		{
			tn.CheckJobProgress();
			// Counts are boxed as Integer, so callers can test them with contains(1) and
			// Collections.min.
			vSeen.add(j.GetAccepted());
			Thread.sleep(25);
		}
		assertEquals(iStatus, j.GetStatus());
		return vSeen;
	}

	// Polls the job alone until it reaches the status
	static void reach(Job j, int iStatus) throws Exception
	{
		for(int i = 0; i < 400 && j.GetStatus() != iStatus; i++)
		{
			j.CheckNextState();
			Thread.sleep(25);
		}
		assertEquals(iStatus, j.GetStatus());
	}

	// One poll of the job on a thread of its own; true if it ends
	static boolean poll(Job j) throws Exception
	{
		Thread t = new Thread(j::CheckNextState);
		// A daemon thread, so a poll that never ends does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return hurry(t);
	}

	// Interrupts cut short the pauses between a thread's attempts to reach a duplicator that has gone
	static boolean hurry(Thread t) throws Exception
	{
		// Up to 2000 interrupts 1 ms apart give a thread about two seconds to end.
		for(int i = 0; i < 2000 && t.isAlive(); i++)
		{
			t.interrupt();
			Thread.sleep(1);
		}
		return !t.isAlive();
	}

	static void select(Job j)
	{
		// The row is the job's index in tn.Jobs. That holds only while the machine list shows its
		// first entry.
		int iRow = tn.Jobs.indexOf(j);
		tn.JobTable.setRowSelectionInterval(iRow, iRow);
	}

	static JMenuItem menu(String sKey)
	{
		for(int m = 0; m < tn.getJMenuBar().getMenuCount(); m++)
		{
			for(int i = 0; i < tn.getJMenuBar().getMenu(m).getItemCount(); i++)
			{
				JMenuItem item = tn.getJMenuBar().getMenu(m).getItem(i);
				// getItem gives null for separators. Items match on the text tn.l gives for the
				// key, so the language in Settings.dat decides which item is found.
				if(item != null && item.getText().equals(tn.l.getString(sKey)))
				{
					return item;
				}
			}
		}
		// fail throws, so this null is never returned.
		fail("no menu item " + sKey);
		return null;
	}

	// A toolbar button by its tool tip, or the machine list
	static Component tool(Container c, String sKey)
	{
		for(int i = 0; i < c.getComponentCount(); i++)
		{
			Component t = c.getComponent(i);
			// With a null key, the first JComboBox found is taken; otherwise a button whose tool
			// tip is the key's text. The search is depth-first.
			if(sKey == null ? t instanceof JComboBox : t instanceof AbstractButton && tn.l.getString(sKey).equals(((AbstractButton) t).getToolTipText()))
			{
				return t;
			}
			Component found = t instanceof Container ? tool((Container) t, sKey) : null;
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	static Component find(Container c, Class k)
	{
		for(int i = 0; i < c.getComponentCount(); i++)
		{
			Component t = c.getComponent(i);
			Component found = k.isInstance(t) ? t : t instanceof Container ? find((Container) t, k) : null;
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	// Cancels the next file dialog, as the user does
	static void cancelChooser()
	{
		// Runs on its own thread and is started before the action that opens the dialog, since
		// that action does not return while the dialog shows. 200 checks 50 ms apart give it ten
		// seconds.
		new Thread(() -> {
			for(int i = 0; i < 200; i++)
			{
				for(Window w : Window.getWindows())
				{
					JFileChooser c = w.isShowing() ? (JFileChooser) find(w, JFileChooser.class) : null;
					if(c != null)
					{
						// Cancelled through the event queue, where Swing components are changed.
						SwingUtilities.invokeLater(c::cancelSelection);
						return;
					}
				}
				try { Thread.sleep(50); } catch(InterruptedException e) { return; }
			}
		}).start();
	}

	static void click(String sKey)
	{
		((AbstractButton) tool(tn.getContentPane(), sKey)).doClick();
	}

	@Test
	public void definedDeviceReportsItsAttributes()
	{
		assertEquals(1, tn.Devices.size());	// the saved device, found by discovery too, is listed once
		assertEquals("StandIn", d.GetDeviceName());
		assertTrue(d.GetDeviceAttributes());
		assertEquals(2, d.GetCDDriveCount());
		assertEquals(2, d.GetDVDDriveCount());
		assertEquals(1, d.GetBDDriveCount());
		assertEquals(1, d.GetAutomatic());
		assertEquals("FlashJet Pro", d.getPrinterName());
		assertEquals("4.99.3", d.getFirmwareVersion());
		assertEquals("C=80%,M=70%,Y=60%,K=90%", d.getDeviceInkLevels());
		assertEquals(d.NW_MODE_OK, d.isNetworkMode());
	}

	// Setup > Network Device: Delete on the last row takes its device out, and pressed again
	// deletes nothing more
	@Test
	public void deviceSetupDeletesTheLastRowOnce()
	{
		Vector v = new Vector();
		v.add(new Device("one", "127.0.0.1", true));
		v.add(new Device("two", "127.0.0.1", true));
		AddDevice ad = new AddDevice(v);
		((JTable) find(ad.getContentPane(), JTable.class)).setRowSelectionInterval(1, 1);
		ad.DeleteButton_actionPerformed(null);
		ad.DeleteButton_actionPerformed(null);
		assertEquals(1, v.size());
		assertEquals("one", ((Device) v.get(0)).GetDeviceName());
		ad.dispose();
	}

	@Test
	public void copyAndPrintJobRunsToCompleteThenDeleteDone() throws Exception
	{
		Job j = job("copy", 3, true);
		Vector vSeen = run(j, 8);

		// With polls 25 ms apart, either count may be skipped. Seeing one of them shows progress
		// was reported before the end.
		assertTrue(vSeen.contains(1) || vSeen.contains(2));
		assertEquals(3, j.GetAccepted());
		assertEquals(87, standIn.Ink[0]);		// three discs printed
		assertEquals(0, standIn.vJobs.size());	// acknowledged
		assertEquals(0, standIn.vImages.size());	// its temporary images went with it

		menu("TN.JM.DeleteDone").doClick();
		assertEquals(0, tn.Jobs.size());
	}

	@Test
	public void stopFromJobsMenuThenReset() throws Exception
	{
		Job j = job("stop", 20, false);
		run(j, 7);
		select(j);
		menu("TN.JM.Stop").doClick();
		run(j, 18);
		assertTrue(j.GetAccepted() < 20);

		click("TN.TT.ResetJob");
		// Reset puts the accepted count back to 0, and the job then runs all 20 copies.
		assertEquals(0, j.GetAccepted());
		run(j, 8);
		assertEquals(20, j.GetAccepted());
	}

	@Test
	public void pauseOneFromToolbarThenAllAndRestartAll() throws Exception
	{
		Job a = job("a", 30, false);
		Job b = job("b", 30, false);
		run(a, 7);
		run(b, 15);		// queued behind a on the device

		select(b);
		click("TN.TT.Pause");
		run(b, 20);
		// Pausing b alone leaves a running.
		assertEquals(7, a.GetStatus());

		menu("TN.JM.Pause").doClick();
		run(a, 20);
		int iPaused = a.GetAccepted();

		menu("TN.JM.Restart").doClick();
		Vector vSeen = run(a, 8);
		run(b, 8);
		assertTrue(iPaused > 0 && ((Integer) java.util.Collections.min(vSeen)).intValue() >= iPaused);	// counts on from the pause
		assertEquals(30, a.GetAccepted());
		assertEquals(30, b.GetAccepted());
	}

	@Test
	public void reorderAndDeleteJobsWaitingForNetworkMode() throws Exception
	{
		standIn.bNetworkMode = false;
		Job a = job("a", 1, false);
		Job b = job("b", 1, false);
		Job c = job("c", 1, false);
		tn.CheckJobProgress();
		assertEquals(d.NW_MODE_NO, d.isNetworkMode());
		assertEquals(1, a.GetStatus());		// waits to send its image

		select(b);
		click("TN.TT.DecJobPriority");
		assertEquals(c, tn.Jobs.get(1));
		click("TN.TT.IncJobPriority");
		assertEquals(b, tn.Jobs.get(1));
		click("TN.TT.HighestJob");
		assertEquals(b, tn.Jobs.get(0));

		// Delete acts on the row shown selected after the move
		assertEquals(b, tn.Jobs.get(tn.JobTable.getSelectedRow()));
		click("TN.TT.DeleteJob");
		assertEquals(2, tn.Jobs.size());
		assertFalse(tn.Jobs.contains(b));
		assertEquals(0, standIn.vImages.size());
	}

	@Test
	public void machineListShowsTheDevicesOwnQueue() throws Exception
	{
		// Another host's job on the duplicator
		Device other = new Device("other", "127.0.0.1", true);
		// Waits until GetFastIFlag turns false before the new device is used.
		while(other.GetFastIFlag())
		{
			Thread.sleep(10);
		}
		assertTrue(other.SendRQIFile(image.getPath(), "OTHER", other.getDownloadMutex(), new Job("", 0), false));
		// The send returns before the transfer ends; the handle is read only once it has ended.
		while(!other.GetTransferComplete())
		{
			Thread.sleep(10);
		}
		assertTrue(other.CreateDeviceJob(0, 1, other.GetSentFileHandle(), -1, 50, 0, 0, 0, 0) > 0);

		standIn.bNetworkMode = false;
		job("mine", 1, false);	// ours waits for network mode; it is listed after the device's own

		JComboBox machines = (JComboBox) tool(tn.getContentPane(), null);
		// The second entry shows the duplicator's own queue: two rows, with the other host's job
		// first.
		machines.setSelectedIndex(1);
		try
		{
			assertEquals(2, tn.RQJobs.getRowCount());
			assertEquals(System.getProperty("user.name"), tn.RQJobs.getValueAt(0, 1));
			assertEquals("50", tn.RQJobs.getValueAt(0, 4));
			assertEquals("mine", tn.RQJobs.getValueAt(1, 0));

			// Delete on the other host's row leaves ours; on our row it deletes ours
			tn.JobTable.setRowSelectionInterval(0, 0);
			click("TN.TT.DeleteJob");
			assertEquals(1, tn.Jobs.size());
			tn.JobTable.setRowSelectionInterval(1, 1);
			click("TN.TT.DeleteJob");
			assertEquals(0, tn.Jobs.size());
		}
		finally
		{
			// Restored in finally so that select's row-to-index match holds for the tests after
			// this one.
			machines.setSelectedIndex(0);
		}
	}

	@Test
	public void remoteImageSendListGetRenameDelete() throws Exception
	{
		// The send and the get are queued as File > Remote files queues them
		Job s = new Job("", 0);
		s.setJobSource(2);
		s.SetDiscName(image.getName());
		s.SetDiscPath(image.getPath());
		s.SetStatus(1);
		s.SetJobFlags(32768);
		s.setSendDisc();
		s.SetDevice(d);
		tn.Jobs.add(s);
		run(s, 8);

		Vector files = new Vector();
		assertEquals(1, d.GetRemoteFileList(files));
		RemoteFile f = (RemoteFile) files.get(0);
		assertEquals("disc", f.GetFileName());
		assertEquals(4, f.GetFileType());

		File back = new File(dir, "back.rqi");
		Job g = new Job(f.GetFileHandle());
		g.SetDiscHandle(f.GetFileHandle());
		g.SetDiscPath(back.getPath());
		g.SetStatus(23);
		g.setGetDisc();
		g.SetDevice(d);
		tn.Jobs.add(g);
		run(g, 8);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(back.toPath()));

		assertTrue(d.RenameImage(f.GetFileHandle(), "renamed.rqi"));
		files.clear();
		d.GetRemoteFileList(files);
		assertEquals("renamed", ((RemoteFile) files.get(0)).GetFileName());

		assertTrue(d.DeleteImage(f.GetFileHandle()));
		files.clear();
		assertEquals(0, d.GetRemoteFileList(files));
	}

	// File > Remote files acts on the chosen rows only: Delete with none chosen, and again after the
	// refresh that follows a delete, removes nothing; Get Image of two rows whose save dialog is
	// cancelled queues nothing
	@Test(timeout = 30000)
	public void remoteFilesDialogActsOnTheChosenRowsOnly() throws Exception
	{
		for(int i = 1; i <= 4; i++)
		{
			standIn.AddImage(i, 4, "disc" + i, null);
		}
		Vector jobs = new Vector();
		RemoteDialog rd = new RemoteDialog(tn.Devices, jobs, new File(dir, "Settings.dat").getPath());
		JTable t = (JTable) find(rd.getContentPane(), JTable.class);
		rd.DeleteImage_actionPerformed(null);
		t.setRowSelectionInterval(0, 1);
		// Rows 0 and 1 (disc1 and disc2) go. The next Delete comes after the refresh and finds no
		// row chosen.
		rd.DeleteImage_actionPerformed(null);
		rd.DeleteImage_actionPerformed(null);
		assertEquals(2, d.GetRemoteFileList(new Vector()));
		assertEquals("disc3", t.getValueAt(0, 0));

		t.setRowSelectionInterval(0, 1);
		// Started before Get Image, which waits on the save dialog.
		cancelChooser();
		rd.GetImage_actionPerformed(null);
		assertEquals(0, jobs.size());
		rd.dispose();
	}

	// The progress of a send that is cancelled stops polling and shows no success
	@Test(timeout = 30000)
	public void cancelledSendProgressEnds() throws Exception
	{
		int iMutex = d.getDownloadMutex();
		assertTrue(d.SendISOFileDVD(file("big.iso", 5000000, 0).getPath(), "big.iso", iMutex, new Job("", 0), false));
		ProgBarDlg p = new ProgBarDlg(d);
		p.Cancel_actionPerformed(null);
		p.t.join(5000);
		// The send's mutex is let go only after the progress thread has had its five seconds to
		// end.
		d.releaseDownloadMutex(iMutex);
		assertFalse(p.t.isAlive());
		assertFalse(p.getSuccess());
	}

	@Test(timeout = 30000)
	public void eachFirmwareKindIsSentAndStored() throws Exception
	{
		String[] Kind = {"system", "loader", "drive"};

		for(int t = 0; t < 3; t++)
		{
			FWUpdateDialog dialog = new FWUpdateDialog(tn.Devices, t);
			dialog.OKButton_actionPerformed(null);
			assertTrue(dialog.getOKButton());

			Device fd = dialog.getDevice();
			// Lengths 150000, 150001 and 150002 seed different bytes, so firmware stored under the
			// wrong kind would not match.
			File fw = file("fw" + t, 150000 + t, t);
			assertTrue(t == 0 ? fd.SendSystemFirmware(fw.getPath()) : t == 1 ? fd.SendLoaderFirmware(fw.getPath()) : fd.SendDriveFirmware(fw.getPath()));
			assertArrayEquals(Files.readAllBytes(fw.toPath()), Files.readAllBytes(new File(standIn.Folder, "firmware-" + Kind[t] + ".bin").toPath()));
		}
	}

	@Test
	public void unreachableDeviceGetsNoJob() throws Exception
	{
		standIn.stop();
		Device gone = new Device("gone", "127.0.0.1", true);
		while(gone.GetFastIFlag())
		{
			Thread.sleep(10);
		}
		assertFalse(gone.SetDeviceIP("127.0.0.1"));
		// A handle of 0 means no job was made.
		assertEquals(0, gone.CreateDeviceJob(0, 1, 1, -1, 1, 0, 0, 0, 0));
	}

	@Test
	public void nextUploadRunsAfterATinyFileIsRefused() throws Exception
	{
		Job tiny = job("tiny", 1, false);
		tiny.SetDiscPath(file("tiny.rqi", 5, 4).getPath());
		run(tiny, 10);
		tn.Jobs.remove(tiny);
		// The next job running to the end shows the refused upload let go of the device.
		run(job("next", 1, false), 8);
	}

	@Test
	public void rejectedUploadIsSentAgainOnceTheDiskHasRoom() throws Exception
	{
		// 1000 bytes is less than the 200000-byte image, so the upload is rejected.
		standIn.lCapacity = 1000;
		Job j = job("full", 1, false);
		for(int i = 0; i < 20; i++)
		{
			tn.CheckJobProgress();
			Thread.sleep(25);
		}
		// -1 means the image has no handle on the duplicator; status 1 or 2 leaves it to be sent
		// again.
		assertEquals(-1, j.GetDiscHandle());
		assertTrue(j.GetStatus() == 1 || j.GetStatus() == 2);
		assertEquals(0, standIn.vImages.size());

		standIn.lCapacity = Long.MAX_VALUE;
		run(j, 8);
	}

	@Test
	public void nextUploadRunsAfterAFullQueueRefusesAnInstantJob() throws Exception
	{
		// Handles 1 to 127 are all taken, so the instant job cannot get one.
		for(int h = 1; h <= 127; h++)	// every job handle of the duplicator taken
		{
			DuplicatorStandIn.DeviceJob dj = new DuplicatorStandIn.DeviceJob();
			dj.iHandle = h;
			dj.iState = 16;
			standIn.vJobs.add(dj);
		}
		Job instant = job("instant", 1, false);
		instant.setInstantStart(true);
		run(instant, 10);
		tn.Jobs.remove(instant);
		standIn.vJobs.clear();
		run(job("next", 1, false), 8);
	}

	@Test
	public void nextUploadRunsAfterAPrintSendFails() throws Exception
	{
		standIn.DataServer.close();	// its data port refuses the print file
		Job print = job("print", 1, true);
		run(print, 10);
		tn.Jobs.remove(print);
		standIn.stop();
		standIn = new DuplicatorStandIn(new File(dir, "disk" + iDisk++), 100);
		standIn.start();
		run(job("next", 1, false), 8);
	}

	// The duplicator goes while an instant-start image waits to be sent: the aborted send lets go
	// of the device, so the next job runs once the duplicator is back
	@Test
	public void nextUploadRunsAfterTheDuplicatorWentDuringAnInstantSend() throws Exception
	{
		Job j = job("gone", 1, false);
		j.setInstantStart(true);
		synchronized(d)	// the send waits for the device's lock until the duplicator has gone
		{
			j.CheckNextState();
			standIn.stop();
		}
		assertTrue(hurry(d.r));
		standIn = new DuplicatorStandIn(new File(dir, "disk" + iDisk++), 100);
		standIn.start();
		run(j, 10);
		tn.Jobs.remove(j);
		run(job("next", 1, false), 8);
	}

	// With the duplicator gone, a poll of a done or a stopped job whose acknowledge fails, or of a
	// job lost after ten failed polls, ends and leaves the job to the next poll
	@Test
	public void pollsEndWhileTheDuplicatorIsGone() throws Exception
	{
		Job done = job("done", 1, false), stop = job("stop", 20, false), lost = job("lost", 20, false);
		reach(done, 14);
		reach(stop, 7);
		stop.stopJob();
		reach(stop, 17);
		reach(lost, 7);
		standIn.stop();

		assertTrue(poll(done));
		assertTrue(poll(stop));
		// Eleven polls: the ten that fail and one more that leaves the job lost. Each must end on
		// its own thread.
		for(int i = 0; i < 11; i++)
		{
			assertTrue(poll(lost));
		}
		assertEquals(14, done.GetStatus());
		assertEquals(17, stop.GetStatus());
		assertEquals(11, lost.GetStatus());
	}

	// The image shrinks while an instant-start send reads it: the send ends the job in error and
	// closes its connection, so the duplicator drops the part it had received
	@Test
	public void instantSendOfAnImageThatShrinksMidwayLetsGoOfTheDuplicator() throws Exception
	{
		RandomAccessFile f = new RandomAccessFile(new File(dir, "big.rqi"), "rw");
		// 600 << 20 = 629,145,600 bytes. Only the first byte is written (version 4); the rest
		// reads as zeros.
		f.setLength(600L << 20);
		f.write(4);
		Job j = job("big", 1, false);
		j.SetDiscPath(new File(dir, "big.rqi").getPath());
		j.setInstantStart(true);
		j.CheckNextState();
		for(File[] p; (p = standIn.Folder.listFiles((x, n) -> n.endsWith(".part"))).length == 0 || p[0].length() < (8 << 20); )
		{
			Thread.sleep(1);
		}
		f.setLength(1000);
		f.close();
		d.r.join();
		// The job's state is read only after d.r has ended, by one more poll.
		j.CheckNextState();
		assertEquals(10, j.GetStatus());
		for(int i = 0; i < 100 && standIn.Folder.list((x, n) -> n.endsWith(".part")).length > 0; i++)
		{
			Thread.sleep(20);
		}
		assertEquals(0, standIn.Folder.list((x, n) -> n.endsWith(".part")).length);
	}
}
