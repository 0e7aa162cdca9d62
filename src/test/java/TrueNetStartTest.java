import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * TrueNet starts through main, as a user starts it, opens its main window with its menus, and
 * finds the duplicator stand-in by its discovery broadcast, sent to BROADCAST_IP.
 */
public class TrueNetStartTest {

	@Test(timeout = 60000)
	public void mainOpensTheMainWindowAndFindsTheDuplicatorByDiscovery() throws Exception {
		FileWriter w = new FileWriter("Settings.dat");
		w.write("LANGUAGE=English\nBROADCAST_IP=127.0.0.1\nDEVICE_COUNT=0\n");
		w.close();
		DuplicatorStandIn standIn = new DuplicatorStandIn(Files.createTempDirectory("standin").toFile(), 1000);
		standIn.start();
		try {
			// with no device in Settings.dat, only the discovery reply keeps the start-up prompt away
			TrueNet.main(new String[0]);
		} finally {
			// Stopping joins its threads, which frees ports 23034 to 23036 even when main throws.
			standIn.stop();
		}

		TrueNet tn = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof TrueNet) tn = (TrueNet) frames[i];
		assertTrue(tn.isShowing());
		JMenuBar mb = tn.getJMenuBar();
		assertEquals("File", mb.getMenu(0).getText());
		assertEquals("Jobs", mb.getMenu(1).getText());
		assertEquals(1, tn.Devices.size());
		Device d = (Device) tn.Devices.get(0);
		assertEquals("StandIn", d.GetDeviceName());
		assertFalse(d.GetFixedIP());
		assertEquals(2, ((JComboBox) DuplicatorJobsTest.tool(tn.getContentPane(), null)).getItemCount());	// Local and the stand-in

		// another host that answers later, as a second duplicator does to Refresh's broadcast, is listed too
		DatagramSocket ds = new DatagramSocket();
		byte[] b = "FlashJet,127.0.0.2,Second,(c)".getBytes();
		ds.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 23037));
		ds.close();
		// Polls for up to 2 s (100 × 20 ms), since the reply arrives asynchronously.
		for (int i = 0; i < 100 && tn.Devices.size() < 2; i++)
			Thread.sleep(20);
		assertEquals(2, tn.Devices.size());
		assertEquals("127.0.0.2", ((Device) tn.Devices.get(1)).GetDeviceIP());
		tn.dispose();
	}
}
