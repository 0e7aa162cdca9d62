import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 14: the Setup dialogs keep their values in Settings.dat and the program reads them back. */
public class SetupLogTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String sOldSettings;
	String sSettings;
	File log;

	@Before public void setUp() throws Exception {
		Globals g = new Globals();
		// Settings go to the temporary folder, and tearDown puts the old file back.
		g.Init();
		sOldSettings = g.getSettingsFile();
		sSettings = new File(tmp.getRoot(), "Settings.dat").getPath();
		g.setSettingsFile(sSettings);
		log = new File(tmp.getRoot(), "jobs.log");
	}

	@After public void tearDown() {
		new Globals().setSettingsFile(sOldSettings);
	}

	static Component find(Container c, Class k, String text) {
		for (Component o : c.getComponents()) {
			// Text is compared only when it is given, and such matches are cast to buttons.
			if (k.isInstance(o) && (text == null || text.equals(((AbstractButton) o).getText())))
				return o;
			Component f = o instanceof Container ? find((Container) o, k, text) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** The user types a file, ticks "enable", presses OK; TrueNet stores it; LogFile then appends there. */
	@Test public void logFileSetupIsKeptAndUsed() throws Exception {
		Language l = new Language();
		Settings s = new Settings(sSettings);
		LogFileSetup id = new LogFileSetup();
		id.setLogFile(s.getProperty("LOG_FILE", ""));
		id.setLogEnabled(s.getProperty("LOG_ENABLED", "NO").equals("YES"));
		((JTextField) find(id.getContentPane(), JTextField.class, null)).setText(log.getPath());
		((JCheckBox) find(id.getContentPane(), JCheckBox.class, null)).doClick();
		((AbstractButton) find(id.getContentPane(), AbstractButton.class, l.getString("LF.OK"))).doClick();
		assertTrue(id.isOK());
		// as TrueNet's Setup > Log File handler stores it
		s.setProperty("LOG_FILE", id.getLogFile());
		s.setProperty("LOG_ENABLED", id.getLogEnabled() ? "YES" : "NO");

		// Each LogFile appends one line: 14 digits, a comma, then the text.
		new LogFile("first");
		new LogFile("second");
		String sLog = Files.readString(log.toPath());
		// (?s) lets .* cross line breaks.
		assertTrue(sLog, sLog.matches("(?s).*\\d{14},first\n.*\\d{14},second\n.*"));

		LogFileSetup again = new LogFileSetup();
		again.setLogFile(s.getProperty("LOG_FILE", ""));
		again.setLogEnabled(s.getProperty("LOG_ENABLED", "NO").equals("YES"));
		assertEquals(log.getPath(), ((JTextField) find(again.getContentPane(), JTextField.class, null)).getText());
		assertTrue(again.getLogEnabled());
	}

	/** Setup > API System points the hot folder; a request dropped there becomes a job, and its line goes to the enabled log. */
	@Test(timeout = 60000) public void apiDirJobIsLogged() throws Exception {
		Settings s = new Settings(sSettings);
		s.setProperty("LOG_FILE", log.getPath());
		s.setProperty("LOG_ENABLED", "YES");
		File hot = tmp.newFolder("hot");
		GetApiDir apd = new GetApiDir();
		apd.setDirText(s.getProperty("API_DIR", ""));
		((JTextField) find(apd.getContentPane(), JTextField.class, null)).setText(hot.getPath());
		((AbstractButton) find(apd.getContentPane(), AbstractButton.class, new Language().getString("API.OK"))).doClick();
		// as TrueNet's Setup > API System handler stores and hands it on
		s.setProperty("API_DIR", apd.getDirText());
		Api api = new Api(tmp.getRoot().getPath());
		api.setApiDirectory(apd.getDirText());

		File image = new File(tmp.getRoot(), "disc.rqi");
		byte[] b = new byte[100000];
		b[0] = 4;
		Files.write(image.toPath(), b);
		Files.writeString(new File(hot, "order.job").toPath(), "DEVICE=StandIn\nJOB_TYPE=COPY\nIMAGE_FILE=" + image + "\n");
		DuplicatorStandIn standIn = new DuplicatorStandIn(tmp.newFolder("disk"), 50);
		standIn.start();
		try {
			Device d = new Device("StandIn", "127.0.0.1", true);
			// Polls every 50 ms until GetFastIFlag is false; the test timeout bounds the wait.
			while (d.GetFastIFlag())
				Thread.sleep(50);
			Vector jobs = new Vector(), devices = new Vector();
			devices.add(d);
			api.checkApi(jobs, devices);
			assertEquals(1, jobs.size());
		} finally {
			standIn.stop();
		}
		String sLog = Files.readString(log.toPath());
		assertTrue(sLog, sLog.matches("(?s).*\\d{14},Create Job \\[API\\],\\d+,StandIn,127.0.0.1,[^\n]*order,disc.rqi,.*"));
	}

	/** Settings.dat in a folder with a dot in its name is rewritten there, a user's file beside the folder stays, and a delete takes only its key's line. */
	@Test public void settingsInADottedFolderAreWrittenThere() throws Exception {
		File beside = tmp.newFile("truenet.tmp");
		Files.writeString(beside.toPath(), "kept\n");
		File f = new File(tmp.newFolder("truenet.2"), "Settings.dat");
		// API_DIR_X shares a prefix with API_DIR, so a delete must match the whole key.
		Files.writeString(f.toPath(), "API_DIR=/api\nAPI_DIR_X=5\n");
		Settings s = new Settings(f.getPath());
		s.setProperty("LANGUAGE", "English");
		// The new key is appended, and the existing lines keep their order.
		assertEquals("API_DIR=/api\nAPI_DIR_X=5\nLANGUAGE=English\n", Files.readString(f.toPath()));
		assertEquals("kept\n", Files.readString(beside.toPath()));
		s.deleteProperty("API_DIR");
		assertEquals("API_DIR_X=5\nLANGUAGE=English\n", Files.readString(f.toPath()));
	}

	/** ISO defaults: what is typed is kept after OK or Save (TrueNet then stores the getters), and dropped after Cancel. */
	@Test public void isoDefaultsKeptByOkAndSave() {
		Language l = new Language();
		String[] sButton = { "FD.OK", "FD.Save", "FD.Cancel" };
		for (int i = 0; i < sButton.length; i++) {
			ISOSettingsDialog d = new ISOSettingsDialog();
			d.setPublisherText("Old");
			((JTextField) find(d.getContentPane(), JTextField.class, null)).setText("New");
			((AbstractButton) find(d.getContentPane(), AbstractButton.class, l.getString(sButton[i]))).doClick();
			// OK and Save keep "New"; Cancel leaves "Old".
			assertEquals(sButton[i], i < 2 ? "New" : "Old", d.getPublisherText());
		}
	}
}
