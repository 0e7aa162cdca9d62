import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.FileWriter;

import javax.swing.JMenuBar;

import org.junit.Test;

/** TrueNet starts through main, as a user starts it, and opens its main window with its menus. */
public class TrueNetStartTest {

	@Test
	public void mainOpensTheMainWindowWithItsMenuBar() throws Exception {
		FileWriter w = new FileWriter("Settings.dat");
		w.write("LANGUAGE=English\nBROADCAST_IP=127.0.0.1\nDEVICE_COUNT=1\nDEVICE_0_NAME=StandIn\nDEVICE_0_IP=127.0.0.1\n");
		w.close();

		TrueNet.main(new String[0]);

		TrueNet tn = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof TrueNet) tn = (TrueNet) frames[i];
		assertNotNull(tn);
		assertTrue(tn.isShowing());
		JMenuBar mb = tn.getJMenuBar();
		assertEquals("File", mb.getMenu(0).getText());
		assertEquals("Jobs", mb.getMenu(1).getText());
		tn.dispose();
	}
}
