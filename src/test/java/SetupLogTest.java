import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 14: the log file set up in LogFileSetup, kept in Settings.dat and written by LogFile. */
public class SetupLogTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String sOldSettings;
	String sSettings;
	File log;

	@Before public void setUp() throws Exception {
		Globals g = new Globals();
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

		new LogFile("first");
		new LogFile("second");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).matches("\\d{14},second"));

		LogFileSetup again = new LogFileSetup();
		again.setLogFile(s.getProperty("LOG_FILE", ""));
		again.setLogEnabled(s.getProperty("LOG_ENABLED", "NO").equals("YES"));
		assertEquals(log.getPath(), ((JTextField) find(again.getContentPane(), JTextField.class, null)).getText());
		assertTrue(again.getLogEnabled());
	}
}
