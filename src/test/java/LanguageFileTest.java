/*
 * Checks the language table. setLanguage switches lookups between English (0) and German (1), and
 * every literal key passed to getString in the main sources must resolve in both. Globals.Init
 * runs before each test and English is set back afterwards.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** language.dat holds every key the program looks up, in English and German. */
public class LanguageFileTest {

	Language l = new Language();

	@Before
	public void startAsTrueNetMainDoes() {
		new Globals().Init();
	}

	@After
	public void backToEnglish() {
		l.setLanguage(0);
	}

	@Test
	public void menuTextIsReadInTheChosenLanguage() {
		l.setLanguage(0);
		assertEquals("Jobs", l.getString("TN.M.Jobs"));
		l.setLanguage(1);
		assertEquals("Auftraege", l.getString("TN.M.Jobs"));
		// "\n" in the file becomes a line break in the message box
		assertEquals("Es ist kein Netzwerk-Duplikator eingerichtet.\nJetzt einen einrichten?", l.getString("NN.NoNetDef"));
	}

	@Test
	public void everyKeyInTheSourcesIsFoundForBothLanguages() throws Exception {
		TreeSet keys = new TreeSet();
		Pattern p = Pattern.compile("getString\\s*\\(\\s*\"([^\"]+)\"");
		// Only files directly inside src/main/java, relative to the working directory, are
		// scanned.
		File[] sources = new File("src/main/java").listFiles();
		for (int i = 0; i < sources.length; i++) {
			if (!sources[i].getName().endsWith(".java")) continue;
			Matcher m = p.matcher(new String(Files.readAllBytes(sources[i].toPath()), "ISO-8859-1"));
			while (m.find()) keys.add(m.group(1));
		}
		// A floor on the number of keys, so the test fails when the pattern finds nothing rather
		// than passing on an empty set.
		assertTrue(keys.size() > 300);
		StringBuffer missing = new StringBuffer();
		for (int iLang = 0; iLang < 2; iLang++) {
			l.setLanguage(iLang);
			for (Object key : keys) {
				String s = l.getString((String) key);
				// A lookup that fails returns text starting with this marker. Misses from both
				// languages are collected so that one failure lists them all.
				if (s.startsWith("STRING NO FOUND")) missing.append(s).append('\n');
			}
		}
		assertEquals("", missing.toString());
	}
}
