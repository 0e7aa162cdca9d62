import static org.junit.Assert.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.event.TableModelEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioBuilderTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	File wav(String sName, int iChannels, int iBits, byte[] data) throws IOException
	{
		AudioFormat fmt = new AudioFormat(44100, iBits, iChannels, true, false);
		File f = tmp.newFile(sName);
		// The frame count is bytes over frame size. At 16-bit stereo that is 4 bytes per frame, so
		// 64000 bytes give 16000 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), fmt, data.length / fmt.getFrameSize()), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	// A stereo 16-bit WAV with an fmt chunk of iFmt bytes and, when iList > 0, a LIST chunk of that
	// many bytes before the data
	File riff(int iFmt, int iList, byte[] pcm) throws IOException
	{
		// 28 is 12 bytes of RIFF/WAVE header plus the 8-byte headers of fmt and data. A LIST chunk
		// adds its own 8-byte header plus iList.
		ByteBuffer b = ByteBuffer.allocate(28 + iFmt + (iList > 0 ? 8 + iList : 0) + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size excludes the 8 bytes taken by "RIFF" and the size field itself.
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(iFmt);
		// These fields fill 16 bytes: PCM, 2 channels, 44100 Hz, 176400 bytes/s (44100 × 4), block
		// align 4, 16 bits.
		b.putShort((short)1).putShort((short)2).putInt(44100).putInt(176400).putShort((short)4).putShort((short)16);
		// This skips to the end of the fmt body. With iFmt 18, the 2 extra bytes stay zero.
		b.position(20 + iFmt);
		if(iList > 0) b.put("LIST".getBytes()).putInt(iList).position(b.position() + iList);
		b.put("data".getBytes()).putInt(pcm.length).put(pcm);
		File f = tmp.newFile();
		Files.write(f.toPath(), b.array());
		return f;
	}

	// Two tracks of 64000 bytes, 28 CD blocks each, built as AddAudioDlg's OK and Build thread do.
	@Test
	public void buildsImageOfTwoTracks() throws Exception
	{
		// 64000 / 2352 is about 27.2, so each track needs 28 CD blocks; 27 full blocks are 63504
		// bytes.
		byte[][] pcm = new byte[2][64000];
		Vector v = new Vector();
		for(int t = 0; t < 2; t++)
		{
			for(int i = 0; i < 64000; i++) pcm[t][i] = (byte)(i * 7 + t * 13);
			v.add(wav("t" + t + ".wav", 2, 16, pcm[t]).getAbsolutePath());
		}
		File out = tmp.newFile("a.rqi");
		final AudioBuilder bb = new AudioBuilder(v);
		int iEstimate = bb.EstimateAudioImage();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(out))
		{
			public void write(byte[] b, int off, int len) throws IOException
			{
				assertTrue("100% before the last byte", bb.getBuildPercent() < 100);
				super.write(b, off, len);
			}
		};
		assertEquals(0, bb.BuildToOutput(bos));
		assertEquals(100, bb.getBuildPercent());
		bos.close();
		// 56 frames are the 2 × 28 blocks, under one second at 75 frames a second.
		assertEquals("0m 0s 56f", bb.getRunningTimeString());

		byte[] img = Files.readAllBytes(out.toPath());
		assertEquals(iEstimate, img.length);
		ByteBuffer bb2 = ByteBuffer.wrap(img).order(ByteOrder.LITTLE_ENDIAN);
		for(int t = 0; t < 2; t++)
		{
			// The record for track t+1 sits at a stride of 1244 bytes.
			int iRec = 60 + 99 * 20 + (t + 1) * 1244;
			assertEquals(t * 28, bb2.getInt(iRec));   // start block on the disc
			assertEquals(28, bb2.getInt(iRec + 4));   // length in CD blocks
			int iData = bb2.getInt(iRec + 8) * 512;   // HD start block
			// Each 64K batch holds 27 blocks (63504 bytes) of the samples, then zero padding.
			assertArrayEquals(Arrays.copyOfRange(pcm[t], 0, 63504), Arrays.copyOfRange(img, iData, iData + 63504));
			// The remaining 496 bytes (64000 − 63504) open the next 64K batch.
			assertArrayEquals(Arrays.copyOfRange(pcm[t], 63504, 64000), Arrays.copyOfRange(img, iData + 65536, iData + 65536 + 496));
			// The OR is zero only when both padding bytes are zero.
			assertEquals(0, img[iData + 63504] | img[iData + 65536 + 496]);
		}
	}

	// Cancel in the progress dialog stops the build at the next 64K batch, which then reports -1.
	@Test
	public void cancelStopsTheBuild() throws Exception
	{
		Vector v = new Vector();
		v.add(wav("t.wav", 2, 16, new byte[256000]).getAbsolutePath());
		final AudioBuilder bb = new AudioBuilder(v);
		bb.EstimateAudioImage();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(out)
		{
			public void write(byte[] b, int off, int len) throws IOException
			{
				// Aborting on the first full batch leaves the 524288-byte header plus that one
				// batch in the output.
				if(len == 65536) bb.abortBuild();
				super.write(b, off, len);
			}
		};
		assertEquals(-1, bb.BuildToOutput(bos));
		bos.flush();
		assertEquals(524288 + 65536, out.size());
		assertEquals(-1, bb.getBuildPercent());
		// Aborting before the build even starts must still make the file build fail.
		AudioBuilder ab = new AudioBuilder(v);	// a build to a file so stopped reports the failure
		ab.abortBuild();
		assertEquals(-1, ab.BuildAudioImageFile(tmp.newFile("a.rqi").getPath()));
		new Globals().Init();
		AudioProgress ip = new AudioProgress(bb);	// its poll thread ends, without success
		// The bounded join keeps a poll thread that never ends from hanging the test.
		ip.t.join(15000);
		assertFalse(ip.t.isAlive() || ip.getSuccess());
	}

	// The samples follow an 18-byte fmt chunk as they follow a 16-byte one; a data chunk that the
	// header read does not reach is refused
	@Test
	public void findsTheDataChunk() throws Exception
	{
		byte[] pcm = new byte[4000];
		for(int i = 0; i < pcm.length; i++) pcm[i] = (byte)(i * 3);
		Vector v = new Vector();
		v.add(riff(18, 0, pcm).getPath());
		AudioBuilder ab = new AudioBuilder(v);
		// 4000 bytes fill 2 blocks, so one 64K batch follows the 524288-byte header.
		assertEquals(524288 + 65536, ab.EstimateAudioImage());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(out);
		assertEquals(0, ab.BuildToOutput(bos));
		bos.flush();
		assertArrayEquals(pcm, Arrays.copyOfRange(out.toByteArray(), 524288, 524288 + 4000));
		// A 70000-byte LIST chunk pushes the data chunk beyond the first 65536 bytes read.
		v.set(0, riff(16, 70000, pcm).getPath());	// data past the 64K that are read is refused
		assertEquals(-1, new AudioBuilder(v).EstimateAudioImage());
	}

	// The estimate refuses what is not 16-bit stereo PCM, with the code AddAudioDlg tests for < 0.
	@Test
	public void refusesMonoAnd8Bit() throws Exception
	{
		Vector v = new Vector();
		v.add(wav("mono.wav", 1, 16, new byte[4000]).getAbsolutePath());
		assertEquals(-3, new AudioBuilder(v).EstimateAudioImage());
		v.set(0, wav("8bit.wav", 2, 8, new byte[4000]).getAbsolutePath());
		assertEquals(-2, new AudioBuilder(v).EstimateAudioImage());
	}

	// The track list tells the table of Tools > Create Audio which row it added or deleted
	@Test
	public void trackListRows() throws Exception
	{
		new Globals().Init();
		TrackTable t = new TrackTable();
		Vector heard = new Vector();
		t.addTableModelListener(e -> heard.add((e.getType() == TableModelEvent.INSERT ? "+" : e.getType() == TableModelEvent.DELETE ? "-" : "?") + e.getFirstRow()));
		for(int i = 0; i < 3; i++) t.addRow("t" + i, "0m 1s 0f", "t" + i + ".wav");
		t.DeleteRow(1);
		// Deleting row 1 reports -1, and "t2" then moves up to row 1.
		assertEquals("[+0, +1, +2, -1]", heard.toString());
		assertEquals("t2", t.getValueAt(1, 0));
	}
}
