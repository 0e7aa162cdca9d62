import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The API hot folder (JOBS.md 13) as TrueNet drives it: APITimer's Api.checkApiRecovery and
// Api.checkApi, then TrueNet.CheckJobProgress, which hands each update to Api.updateApiFile,
// against the duplicator stand-in. The folder's path holds dots, one of them in ".jobs".
public class ApiHotFolderTest
{
	/**
	 * dir is the temp root, api the hot folder inside it, and image a plain 100000-byte file that
	 * COPY requests name.
	 */
	static File dir, api, image;
	/**
	 * Saved so stop can restore user.dir after the tests repoint it.
	 */
	static String sUserDir = System.getProperty("user.dir");
	static TrueNet tn;
	static DuplicatorStandIn standIn;

	@BeforeClass
	public static void start() throws Exception
	{
		dir = Files.createTempDirectory("truenet.api").toFile();
		api = new File(dir, "print.jobs");
		api.mkdir();
		File settings = new File(dir, "Settings.dat");
		// The only configured device is StandIn at loopback, which is why requests say
		// DEVICE=StandIn and a request for Nobody or Gone has no device to match.
		Files.writeString(settings.toPath(), "LANGUAGE=English\nBROADCAST_IP=127.0.0.1\nREMEMBER_POSITIONS=NO\nDEVICE_COUNT=1\nDEVICE_0_NAME=StandIn\nDEVICE_0_IP=127.0.0.1\nAPI_DIR=" + api + "\nAPI_PRINT_DIR=" + dir + "\n");
		System.setProperty("user.dir", dir.getPath());
		Globals g = new Globals();
		g.Init();
		g.setSettingsFile(settings.getPath());
		Globals.bNOGUI = true;
		standIn = new DuplicatorStandIn(new File(dir, "disk"), 50);
		standIn.start();
		tn = new TrueNet();
		// the test drives the timers' steps itself
		tn.Tr.interrupt();
		tn.ApiTimer.interrupt();
		// join blocks until both threads have ended, so from here only the test calls the timers'
		// steps and no step runs alongside it.
		tn.Tr.join();
		tn.ApiTimer.join();

		image = new File(dir, "disc.rqi");
		byte[] b = new byte[100000];
		b[0] = 4;
		Files.write(image.toPath(), b);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		standIn.stop();
		tn.dispose();
		Globals.bNOGUI = false;
		System.setProperty("user.dir", sUserDir);
		// Reverse order puts children before their parent folders, so each folder is already empty
		// when it is deleted.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Before
	public void clearQueue()
	{
		// With an empty queue each test's first parsed job sits at index 0, as
		// copyRequestRunsToDone reads it.
		tn.Jobs.clear();
	}

	static void request(String sName, String sText) throws Exception
	{
		// Every request asks for QUANTITY=2, which is why the .don files are expected to report
		// ACCEPTED=2.
		Files.writeString(new File(api, sName + ".job").toPath(), "QUANTITY=2\n" + sText);
	}

	static String get(String sFile, String sKey)
	{
		// The default is null, so a missing key or file makes the assertion fail rather than
		// match.
		return Api.getProperty(new File(api, sFile).getPath(), sKey, null);
	}

	// Polls as TNTimer does until the request has left .bsy
	static void run(String sName) throws Exception
	{
		// At most 400 rounds of 25 ms, about ten seconds plus the step time; it then returns
		// without failing, and the caller's assertions on .don or .err catch a request still busy.
		for(int i = 0; i < 400 && new File(api, sName + ".bsy").exists(); i++)
		{
			tn.CheckJobProgress();
			Thread.sleep(25);
		}
	}

	@Test(timeout = 30000)
	public void copyRequestRunsToDone() throws Exception
	{
		request("order.1", "DEVICE=StandIn\nJOB_TYPE=COPY\nIMAGE_FILE=" + image + "\n");
		// Parsing renames order.1.job to .bsy and queues one job named after the file without its
		// .job extension.
		tn.api.checkApi(tn.Jobs, tn.Devices);
		assertEquals("PARSED OK", get("order.1.bsy", "STATUS"));
		assertEquals("0", get("order.1.bsy", "JOB_HANDLE"));
		assertEquals("order.1", ((Job) tn.Jobs.get(0)).GetJobName());

		run("order.1");
		assertEquals(new Language().getString("JE.Done"), get("order.1.don", "STATUS"));
		assertEquals("2", get("order.1.don", "ACCEPTED"));
		assertEquals("0", get("order.1.don", "REJECTED"));
		// The handle is 0 while the request is only parsed and is expected to be set once the job
		// has run.
		assertNotEquals("0", get("order.1.don", "JOB_HANDLE"));
		assertTrue(tn.Jobs.isEmpty());
	}

	@Test(timeout = 30000)
	public void rejectedRequestsEndAsErr() throws Exception
	{
		// Nobody is not in Settings.dat, so parsing rejects the request and it goes straight to
		// .err without being queued.
		request("nobody", "DEVICE=Nobody\nJOB_TYPE=COPY\nIMAGE_FILE=" + image + "\n");
		tn.api.checkApi(tn.Jobs, tn.Devices);
		assertEquals("1", get("nobody.err", "ERROR_CODE"));
		assertEquals("DEVICE NOT FOUND", get("nobody.err", "ERROR_TEXT"));

		// a template that can't be read fails after parsing: the job errs and its file goes to .err
		File bad = new File(dir, "bad.rpt");
		Files.writeString(bad.toPath(), "not a template");
		request("badlabel", "DEVICE=StandIn\nJOB_TYPE=PRINT\nPRINT_TEMPLATE=" + bad + "\n");
		tn.api.checkApi(tn.Jobs, tn.Devices);
		run("badlabel");
		assertTrue(new File(api, "badlabel.err").exists());
	}

	@Test(timeout = 30000)
	public void rawCdCopyOfARemoteImageRunsToDone() throws Exception
	{
		// a raw CD image on the duplicator's disk, sent there as File > Remote files sends it
		File raw = new File(dir, "raw.bin");
		Files.write(raw.toPath(), new byte[700 * 1024]);
		Device other = new Device("other", "127.0.0.1", true);
		while(other.GetFastIFlag())
		{
			Thread.sleep(10);
		}
		assertTrue(other.SendRQIFile(raw.getPath(), "RAWCD", other.getDownloadMutex(), new Job("", 0), false));
		// The request must not be parsed until the image has fully arrived on the device.
		while(!other.GetTransferComplete())
		{
			Thread.sleep(10);
		}

		request("raw", "DEVICE=StandIn\nJOB_TYPE=COPY\nREMOTE_IMAGE=RAWCD\nIMAGE_TYPE=RAW_CD\nJOB_NAME=STATUS BOARD\n");
		tn.api.checkApi(tn.Jobs, tn.Devices);
		assertEquals("PARSED OK", get("raw.bsy", "STATUS"));
		run("raw");
		assertEquals("2", get("raw.don", "ACCEPTED"));
		assertEquals("STATUS BOARD", get("raw.don", "JOB_NAME"));	// a name holding STATUS is not taken for that key
	}

	@Test
	public void recoveryPutsUnstartedRequestsBack() throws Exception
	{
		// a started one whose device is not attached now, between two unstarted ones, stays busy
		String[] sName = {"left", "gone", "right"};
		for(int k = 0; k < sName.length; k++)
		{
			// Only k == 1, gone, is a started job and names a device that is not configured; left
			// and right are parsed but unstarted jobs on StandIn.
			Files.writeString(new File(api, sName[k] + ".bsy").toPath(), (k == 1 ? "DEVICE=Gone\nJOB_TYPE=COPY\nSTATUS=Running\nJOB_HANDLE=5\n" : "DEVICE=StandIn\nJOB_TYPE=COPY\nSTATUS=PARSED OK\nJOB_HANDLE=0\n"));
		}
		tn.api.checkApiRecovery(tn.Jobs, tn.Devices);
		// Steps by two so only left and right are checked.
		for(int k = 0; k < sName.length; k += 2)
		{
			assertTrue(sName[k], new File(api, sName[k] + ".job").exists());
			assertFalse(sName[k], new File(api, sName[k] + ".bsy").exists());
			// Removing the restored .job files keeps later checkApi calls in other tests from
			// picking them up.
			new File(api, sName[k] + ".job").delete();
		}
		// Asserts gone.bsy was left in place, then removes it.
		assertTrue(new File(api, "gone.bsy").delete());
	}

	@Test(timeout = 30000)
	public void buildAndTemplateRequestsRunToDone() throws Exception
	{
		File src = new File(dir, "src.d");
		src.mkdir();
		Files.writeString(new File(src, "a.txt").toPath(), "hello");
		File rpt = new File(dir, "label.rpt");
		// Unlike bad.rpt, this template is a zip with a TemplateSettings entry.
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(rpt));
		z.putNextEntry(new ZipEntry("TemplateSettings"));
		z.write(("DisplayUnits=1\nDiscShape=0\nDiscDiameter=4.7\nDiscCardHeight=4.7\nhubSize=1.5\nMargin=0.0\nDiscCenterLineDiameter=0.0\nDiscCenterLineWidth=0.0\n"
			+ "BackGroundImage=\nBackGroundColor=-1\nType_0=116\nName_0=Dialog,0,20,0,0,0,0,0,%1%\nXoff_0=0.9\nYoff_0=0.9\nWidth_0=1.9\nHeight_0=0.3\nScale_0=1.0\nRotate_0=0\n").getBytes());
		z.close();
		request("iso.cd", "DEVICE=StandIn\nJOB_TYPE=BUILD\nBUILD_TYPE=ISO_CD\nBUILD_PATH=" + src + "\n");
		request("label", "DEVICE=StandIn\nJOB_TYPE=PRINT\nPRINT_TEMPLATE=" + rpt + "\nPRINT_ENTRY_1=Hello\n");
		File wav = new File(dir, "t1.wav");
		AudioFormat fmt = new AudioFormat(44100, 16, 2, true, false);
		// 44100 frames of 4 bytes, 16-bit stereo, make 176400 bytes, one second of silence.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[176400]), fmt, 44100), AudioFileFormat.Type.WAVE, wav);
		request("audio", "DEVICE=StandIn\nJOB_TYPE=BUILD\nBUILD_TYPE=AUDIO_CD\nTRACK_1=" + wav + "\n");
		tn.api.checkApi(tn.Jobs, tn.Devices);
		// a BUILD request copies the image it builds
		for(int k = 0; k < tn.Jobs.size(); k++)
		{
			Job j = (Job) tn.Jobs.get(k);
			// Bit 0 of the flags is expected to be 1 for the two BUILD jobs and 0 for the PRINT
			// job.
			assertEquals(j.GetJobName(), j.GetJobName().equals("label") ? 0 : 1, j.GetJobFlags() & 1);
		}
		// Each run polls every queued job, so waiting on iso.cd also advances label and audio.
		run("iso.cd");
		run("label");
		run("audio");
		String[] sDone = {"iso.cd.don", "label.don", "audio.don"};
		for(int k = 0; k < sDone.length; k++)
		{
			assertEquals(new Language().getString("JE.Done"), get(sDone[k], "STATUS"));
			assertEquals("2", get(sDone[k], "ACCEPTED"));
		}
	}
}
