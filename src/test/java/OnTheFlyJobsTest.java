import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.sound.sampled.*;
import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

// Jobs whose disc or label is built on the fly (JOBS.md 4): a job definition opened in Jobs > New
// (CreateJob), OK, the Job made as TrueNet.NewJob_actionPerformed makes it, and Job.CheckNextState
// ticked as TNTimer does, against the duplicator stand-in.
public class OnTheFlyJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	DuplicatorStandIn standIn;
	File disk;
	Vector devices = new Vector();
	String userDir;

	@Before public void start() throws Exception {
		new Globals().Init();
		userDir = Globals.sUserDirectory;
		Globals.sUserDirectory = tmp.getRoot().getPath();	// where templates and .prn files are made
		standIn = new DuplicatorStandIn(disk = tmp.newFolder("disk"), 100);
		standIn.start();
		devices.add(new Device("StandIn", "127.0.0.1", true));
	}

	@After public void stop() {
		standIn.stop();
		Globals.sUserDirectory = userDir;
	}

	File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Makes parent folders, so names like "src/Docs/…" work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	// Does the user's step in the next window shown that it gives one for
	void user(java.util.function.Function<Window, Runnable> step) {
		new Thread(() -> {
			// Polls 200 × 50 ms, about 10 s, then gives up without a step. It runs on its own
			// thread because the dialog being answered blocks the caller.
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					Runnable r = w.isShowing() ? step.apply(w) : null;
					if (r != null) {
						// after its shown event, which resets an option pane's answer
						try { Thread.sleep(200); } catch (InterruptedException e) { return; }
						// Swing components are changed only on the event thread.
						SwingUtilities.invokeLater(r);
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	// Answers the next file dialog with f, as the user picks a file
	void choose(File f) {
		user(w -> { JFileChooser c = find(w, JFileChooser.class); return c == null ? null : () -> { c.setSelectedFile(f); c.approveSelection(); }; });
	}

	// Answers the next message with the option
	void answer(Object option) {
		user(w -> { JOptionPane p = find(w, JOptionPane.class); return p == null ? null : () -> p.setValue(option); });
	}

	static <T> T find(Container c, Class<T> k) {
		for (Component x : c.getComponents()) {
			// Depth-first; the first match wins.
			T f = k.isInstance(x) ? k.cast(x) : x instanceof Container ? find((Container) x, k) : null;
			if (f != null) return f;
		}
		return null;
	}

	CreateJob open(File job) {
		CreateJob cj = new CreateJob(devices, "Settings.dat");
		// The answer is queued before the open, whose modal file dialog blocks until it is
		// answered.
		choose(job);
		assertTrue(cj.JobOpenButton_actionPerformed(null));
		return cj;
	}

	static Object field(CreateJob cj, String name) throws Exception {
		Field f = CreateJob.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(cj);
	}

	// What the dialog shows and hands on when OK is pressed
	static String state(CreateJob cj) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String s : new String[] {"CopyCheckBox", "CompareCheckBox", "PrintCheckBox", "InstantCheckBox", "BurnFlag", "ImageSource", "PrintSource", "ImageFileName", "PrintFileName", "QuantityText", "JobName"}) {
			Field f = CreateJob.class.getDeclaredField(s);
			f.setAccessible(true);
			Object c = f.get(cj);
			// Text fields give their text, combo boxes their index, and buttons their selection.
			// Any other kind throws ClassCastException.
			sb.append(c instanceof JTextField ? ((JTextField) c).getText() : c instanceof JComboBox ? "" + ((JComboBox) c).getSelectedIndex() : "" + ((AbstractButton) c).isSelected()).append(',');
		}
		return sb.append(cj.getImageType() + "," + cj.getPrintSource() + "," + cj.getJoliet() + "," + cj.getISOPublisher() + "," + cj.getISOVolume() + "," + cj.getAudioSource() + "," + cj.isFixated()).toString();
	}

	// OK, then the job TrueNet.NewJob_actionPerformed makes from the dialog, run to completion;
	// returns the image the stand-in was sent (it deletes it when the job is acknowledged)
	File run(CreateJob cj) throws Exception {
		cj.OKButton_actionPerformed(null);
		assertTrue(cj.GetOK());
		Job j = new Job(cj.GetJobName(), cj.GetQuantity());
		j.setJobSource(0);
		j.SetDiscHandle(cj.GetDiscHandle());
		j.SetPrintHandle(cj.GetPrintHandle());
		j.setPrintSource(cj.getPrintSource());
		j.SetDiscName(cj.GetDiscName());
		j.SetDiscPath(cj.GetDiscPath());
		j.SetPrintName(cj.GetPrintName());
		j.SetPrintPath(cj.GetPrintPath());
		j.setTemplate(cj.GetPrintPath());
		// Each flag has its own bit, so they combine with |. A handle of -1 adds 8192 for the disc
		// or 16384 for the print.
		j.SetJobFlags((cj.GetCopyFlag() ? 1 : 0) | (cj.GetCompareFlag() ? 2 : 0) | (cj.GetPrintFlag() ? 64 : 0) | (cj.GetBurnFlag() ? 4096 : 0)
			| (cj.GetDiscHandle() == -1 ? 8192 : 0) | (cj.GetPrintHandle() == -1 ? 16384 : 0));
		j.setQuality(cj.getQuality());
		j.setMediaType(cj.getMediaType());
		j.setBrightness(cj.getBrightness());
		j.setInstantStart(cj.getInstantFlag());
		j.SetDevice(cj.GetDevice());
		j.setImageType(cj.getImageType());
		j.setFixate(cj.isFixated());
		j.setAbstract(cj.getISOAbstract());
		j.setBibliography(cj.getISOBiblio());
		j.setCopyright(cj.getISOCopyright());
		j.setPreparer(cj.getISOPrepared());
		j.setPublisher(cj.getISOPublisher());
		j.setVolident(cj.getISOVolume());
		j.setJoliet(cj.getJoliet());
		j.setAudioTracks(cj.getAudioSource());
		File sent = new File(tmp.getRoot(), "sent");
		// At most 400 ticks of about 50 ms. An error status fails the test at once.
		for (int i = 0; i < 400 && j.GetStatus() != j.JOB_COMPLETE; i++) {
			assertNotEquals("job error", j.JOB_ERROR, j.GetStatus());
			j.CheckNextState();
			for (File f : disk.listFiles()) {
				File to = new File(tmp.getRoot(), f.getName());
				// .part files are still being written. Each finished file is copied once, and the
				// last one copied is returned.
				if (!f.getName().endsWith(".part") && !to.exists()) try {
					Files.copy(f.toPath(), to.toPath());
					sent = to;
				} catch (java.nio.file.NoSuchFileException e) { }	// acknowledged and deleted meanwhile
			}
			Thread.sleep(50);
		}
		assertEquals(j.JOB_COMPLETE, j.GetStatus());
		return sent;
	}

	File wav(String name, int seed) throws Exception {
		byte[] pcm = new byte[90000];
		// The seed makes the tracks differ. 90000 bytes / 4 per 16-bit stereo frame = 22500
		// frames.
		for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * seed);
		File f = new File(tmp.getRoot(), name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(44100, 16, 2, true, false), pcm.length / 4), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	// A label as the designer saves it, with an insert string field
	File template() throws Exception {
		BufferedImage b = new BufferedImage(339, 339, BufferedImage.TYPE_3BYTE_BGR);
		CDImage cdi = new CDImage(b, 72, 0, 4.7, 4.7, 1.5, 0, 0, 0, 1, java.awt.Color.white);
		cdi.addTextString(b, 72, "Dialog,1,24,0,0,0,0,0,Disc %1%", new Rectangle2D.Double(1, 1, 2.5, 0.4), 0, cdi.OBJECT_TYPE_TEXT);
		File t = new File(tmp.getRoot(), "label.rpt");
		assertTrue(new TemplateFile(t.getPath()).Save(cdi, null, null));
		return t;
	}

	// The stand-in receives exactly the image ISOBuilder writes for the folder, as a CD (4) or DVD (2)
	@Test public void isoFromFolder() throws Exception {
		// A nested folder and a long name with spaces are built into the image.
		File src = file("src/Docs/A long file name.text", "text").getParentFile().getParentFile();
		// 300000 bytes span many 2048-byte sectors.
		Files.write(new File(src, "data.bin").toPath(), new byte[300000]);
		String[][] kinds = {{"ISO_CD", "YES", "4"}, {"ISO_DVD", "NO", "2"}};
		for (String[] k : kinds) {
			CreateJob cj = open(file(k[0] + ".job", "DESCRIPTION=ISO\nQUANTITY=2\nBURN=YES\nJOB_TYPE=BUILD+COPY\nBUILD_PATH=" + src
				+ "\nBUILD_TYPE=" + k[0] + "\nJOLIET=" + k[1] + "\nPUBLISHER=Pub Co\nVOLUME=My Disc\n"));
			assertTrue("fixated, as an ISO picked in the dialog is", cj.isFixated());
			File sent = run(cj);
			assertEquals(k[2], sent.getName().split("_")[1]);
			ISOBuilder ib = new ISOBuilder();
			ib.setPublisherText("Pub Co");	// as the job definition gives them; the rest blank
			ib.setVolumeText("My Disc");
			ib.setPreparerText(" ");
			ib.setCopyrightText(" ");
			ib.setAbstractText(" ");
			ib.setBiblioText(" ");
			// Estimate counts 2048-byte sectors; 2048L keeps the product in long.
			long length = ib.Estimate(src.getPath(), k[1].equals("YES")) * 2048L;
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			ib.Build(src.getPath(), src.getPath(), k[1].equals("YES"), new DataOutputStream(image));
			byte[] b = image.toByteArray(), s = Files.readAllBytes(sent.toPath());
			assertEquals(length, s.length);
			// Taken from the sent image, since the two images were built at different moments.
			for (int v = 16; v < 18; v++) System.arraycopy(s, v * 2048 + 813, b, v * 2048 + 813, 34);	// the volume's creation and modification times
			assertArrayEquals(b, s);
		}
	}

	// The stand-in receives the image AudioBuilder writes for the two tracks, of its estimated length
	@Test public void audioCdFromTwoWavFiles() throws Exception {
		Vector tracks = new Vector();
		tracks.add(wav("one.wav", 3).getPath());
		tracks.add(wav("two.wav", 7).getPath());
		File sent = run(open(file("audio.job", "DESCRIPTION=Audio\nQUANTITY=1\nBURN=YES\nJOB_TYPE=BUILD+COPY\nBUILD_TYPE=AUDIO_CD\nTRACK_1="
			+ tracks.get(0) + "\nTRACK_2=" + tracks.get(1) + "\n")));
		AudioBuilder ab = new AudioBuilder(tracks);
		int length = ab.EstimateAudioImage();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// The flush writes the buffered tail before the comparison.
		BufferedOutputStream bos = new BufferedOutputStream(image);
		ab.BuildToOutput(bos);
		bos.flush();
		assertEquals(length, sent.length());
		assertArrayEquals(image.toByteArray(), Files.readAllBytes(sent.toPath()));
	}

	// The template is printed for the printer the device reports (FlashJet Pro) and sent as the print
	@Test public void labelTemplatePrint() throws Exception {
		File t = template();
		File sent = run(open(file("label.job", "DESCRIPTION=Label\nQUANTITY=1\nJOB_TYPE=PRINT\nPRINT_TEMPLATE=" + t + "\n")));
		assertEquals("1", sent.getName().split("_")[1]);
		CDprinterSettings s = new CDprinterSettings();
		s.setPrinter("FlashJet Pro");
		s.setPrintQuality(1);
		s.setPrintMedia(2);
		s.setTemplateFileName(t.getPath());
		s.setPrintFile(new File(tmp.getRoot(), "expected.prn").getPath());
		new CDprinterApp(s, CDprinterApp.CD_PRINTER_APP_QUITE_PRINT);
		assertArrayEquals(Files.readAllBytes(new File(s.PrintFile).toPath()), Files.readAllBytes(sent.toPath()));
		// Temporary .prn files made for the job must be gone afterwards.
		assertEquals("the built .prn is removed", 0, tmp.getRoot().list((d, n) -> n.endsWith(".prn") && n.startsWith("temp")).length);
	}

	// A job definition saved from the dialog opens again with the same sources, quantity and options
	// (state: copy, compare, print, instant, write discs; image and print source; the image, print,
	// quantity and name fields; image type, print source, Joliet, publisher, volume, tracks, finalize)
	@Test(timeout = 60000) public void jobDefinitionSaveAndOpen() throws Exception {
		// raw.iso holds only three bytes; the dialog needs just its path.
		File src = file("src/a.txt", "a").getParentFile(), t = template(), one = wav("one.wav", 3), two = wav("two.wav", 7), raw = file("raw.iso", "raw");
		standIn.AddImage(7, 1, "label", null);	// a print file on the duplicator
		String[][] jobs = {
			{"DESCRIPTION=Both\nQUANTITY=3\nBURN=YES\nJOB_TYPE=BUILD+COPY+COMPARE+PRINT\nBUILD_PATH=" + src + "\nBUILD_TYPE=ISO_DVD\nPRINT_TEMPLATE=" + t
				+ "\nJOLIET=YES\nPUBLISHER=Pub Co\nVOLUME=My Disc\n", "true,true,true,false,true,3,2," + src + "," + t + ",3,Both,5,2,true,Pub Co,My Disc,[],true"},
			{"DESCRIPTION=Audio\nQUANTITY=1\nBURN=YES\nJOB_TYPE=BUILD+COPY\nBUILD_TYPE=AUDIO_CD\nTRACK_1=" + one + "\nTRACK_2=" + two + "\n",
				"true,false,false,false,true,4,0,[VIRTUAL AUDIO],,1,Audio,4,0,false, , ,[" + one + ", " + two + "],false"},
			{"DESCRIPTION=Raw\nQUANTITY=1\nBURN=YES\nJOB_TYPE=COPY+PRINT\nIMAGE_FILE=" + raw + "\nIMAGE_TYPE=RAW_CD\nFIXATE=YES\nREMOTE_PRINT=label\n", "true,false,true,false,true,1,3," + raw + ",label          ,1,Raw,1,3,false, , ,[],true"},
			{"DESCRIPTION=Raw\nQUANTITY=1\nBURN=YES\nJOB_TYPE=COPY\nIMAGE_FILE=" + raw + "\nIMAGE_TYPE=RAW_DVD\nFIXATE=NO\n", "true,false,false,false,true,1,0," + raw + ",,1,Raw,2,0,false, , ,[],false"}};
		for (String[] job : jobs) {
			CreateJob cj = open(file("a.job", job[0]));
			// The same state string is expected when the file is opened and again after save and
			// reopen.
			assertEquals(job[1], state(cj));
			File saved = new File(tmp.getRoot(), "saved.job");
			choose(saved);
			cj.JobSaveButton_actionPerformed(null);
			assertEquals(job[1], state(open(saved)));
		}
	}

	// OK hands on the boxes as they are then, after a save that read them before; answered No to
	// comparing discs it does not write, it takes no job
	@Test(timeout = 60000) public void okHandsOnTheBoxesAsTheyAre() throws Exception {
		File raw = file("raw.iso", "raw");
		CreateJob cj = open(file("a.job", "DESCRIPTION=Raw\nQUANTITY=2\nBURN=YES\nJOB_TYPE=COPY+COMPARE\nIMAGE_FILE=" + raw + "\nIMAGE_TYPE=RAW_CD\n"));
		choose(new File(tmp.getRoot(), "saved.job"));
		cj.JobSaveButton_actionPerformed(null);
		((JCheckBox) field(cj, "CompareCheckBox")).setSelected(false);
		cj.OKButton_actionPerformed(null);
		assertTrue(cj.GetOK());
		assertFalse(cj.GetCompareFlag());

		cj = open(file("b.job", "DESCRIPTION=Raw\nQUANTITY=2\nBURN=NO\nJOB_TYPE=COPY+COMPARE\nIMAGE_FILE=" + raw + "\nIMAGE_TYPE=RAW_CD\n"));
		// Queued before OK because OK asks a modal question.
		answer(JOptionPane.NO_OPTION);
		cj.OKButton_actionPerformed(null);
		assertFalse(cj.GetOK());
	}

	// With two duplicators, a job opened while the first is chosen finds its remote image on that
	// one; the remote picker then closed with Cancel keeps it
	@Test(timeout = 30000) public void remoteImageOnTheChosenDuplicator() throws Exception {
		standIn.AddImage(7, 4, "disc", null);
		devices.add(new Device("Other", "127.0.0.2", true));
		CreateJob cj = new CreateJob(devices, "Settings.dat");
		((JComboBox) field(cj, "DeviceCombo")).setSelectedIndex(0);
		choose(file("r.job", "DESCRIPTION=R\nQUANTITY=1\nBURN=YES\nJOB_TYPE=COPY\nREMOTE_IMAGE=disc\n"));
		assertTrue(cj.JobOpenButton_actionPerformed(null));
		assertEquals(7, cj.GetDiscHandle());

		// Selecting image source 2 opens the remote picker, which this answers with Cancel.
		user(w -> w instanceof RemoteDialog ? () -> ((RemoteDialog) w).CancelButton_actionPerformed(null) : null);
		((JComboBox) field(cj, "ImageSource")).setSelectedIndex(2);
		assertEquals(7, cj.GetDiscHandle());
		assertEquals("disc", cj.GetDiscName());
	}
}
