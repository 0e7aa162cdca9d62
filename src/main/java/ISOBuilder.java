import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds an ISO 9660 level 1 image (upper-case 8.3 names), with a Joliet tree of the long names
 * when asked, from a folder and the merge paths. Estimate scans the folder and lays the image
 * out in 2048-byte sectors; Build writes exactly those sectors to a stream. Layout: 16 empty
 * sectors, the primary (and Joliet) volume descriptor, the terminator, the path tables, the
 * directories of each tree, then each file's data once, shared by both trees.
 */
public class ISOBuilder
{
	static final int SECTOR = 2048;

	String sPublisher, sPreparer, sCopyright, sAbstract, sBiblio, sVolume;
	Vector vMergeSource, vMergeDest;

	String sRoot;
	boolean bJoliet;
	Entry Root;
	/**
	 * Index 0 is the ISO 9660 tree and index 1 is the Joliet tree.
	 */
	Vector vDirs[] = new Vector[2];	// each tree's folders in path table order
	Vector vFiles = new Vector();	// files in the order their data is written
	int iPathTable[] = new int[2];	// path table bytes of each tree
	int iPathLba[] = new int[2];	// sector of the L table; the M table follows it
	int iDataLba;	// first sector of file data
	int iBlocks = 0;
	int iDirCount = 0, iFileCount = 0;
	boolean bTruncated = false;
	long lNow;

	volatile int iPercent = 0;
	volatile boolean bAbort = false;

	/** A file or folder of the image; sId, iLba, iSize and iNumber hold one value per tree. */
	static class Entry
	{
		String sName;
		File f;	// null for a folder made only by a merge path
		boolean bDir;
		long lLength, lTime;
		Entry Parent;
		Vector vChildren = new Vector();
		Vector vSorted[] = new Vector[2];
		String sId[] = new String[2];
		int iLba[] = new int[2];
		int iSize[] = new int[2];
		int iNumber[] = new int[2];

		Entry(String name, File file, long now)
		{
			sName = name;
			f = file;
			bDir = (f == null) || f.isDirectory();
			lLength = bDir ? 0 : f.length();
			lTime = (f == null) ? now : f.lastModified();
		}
	}

	void setPublisherText(String s) { sPublisher = s; }
	void setPreparerText(String s) { sPreparer = s; }
	void setCopyrightText(String s) { sCopyright = s; }
	void setAbstractText(String s) { sAbstract = s; }
	void setBiblioText(String s) { sBiblio = s; }
	void setVolumeText(String s) { sVolume = s; }

	void setMergePath(Vector src, Vector dest)
	{
		vMergeSource = src;
		vMergeDest = dest;
	}

	int getBlockCount() { return iBlocks; }
	String getDirCountText() { return String.valueOf(iDirCount); }
	String getFileCountText() { return String.valueOf(iFileCount); }
	boolean getTruncated() { return bTruncated; }
	int getBuildPercent() { return iPercent; }
	void abortBuild() { bAbort = true; }

	String getMBString()
	{
		// This is the size in hundredths of a MB. For example, 1000 sectors is 2048000 bytes,
		// giving 195 hundredths, shown as "1.95 MB".
		long lHundredths = (long)iBlocks * SECTOR * 100 / 1048576;
		return (lHundredths / 100) + "." + (lHundredths % 100 < 10 ? "0" : "") + (lHundredths % 100) + " MB";
	}

	// Playing time of the image on a CD at 75 sectors a second
	String getTimeString()
	{
		// 4500 sectors is one minute at 75 sectors a second. For example, 10000 sectors gives "2m
		// 13s".
		return (iBlocks / 4500) + "m " + ((iBlocks / 75) % 60) + "s";
	}

	/** Lays the image out; returns its size in sectors, or -1 when the folder cannot be used. */
	int Estimate(String root, boolean joliet)
	{
		iBlocks = 0;
		iDirCount = 0;
		iFileCount = 0;
		bTruncated = false;
		sRoot = root;
		bJoliet = joliet;
		vFiles = new Vector();
		lNow = System.currentTimeMillis();
		try {
			File f = new File(root);
			if (!f.isDirectory()) return -1;
			Root = new Entry("", f, lNow);
			Scan(Root);
			for (int i = 0; vMergeSource != null && i < vMergeSource.size() && i < vMergeDest.size(); i++) {
				Merge(new File((String)vMergeSource.elementAt(i)), (String)vMergeDest.elementAt(i));
			}
			int iTrees = joliet ? 2 : 1;
			for (int t = 0; t < iTrees; t++) {
				// In Joliet mode only the shortening of the long names is reported
				bTruncated = false;
				vDirs[t] = new Vector();
				vDirs[t].add(Root);
				// vDirs[t] grows while it is walked, so folders are taken breadth first. Every
				// parent is therefore numbered before its children, which the path table requires.
				for (int i = 0; i < vDirs[t].size(); i++) {
					Entry d = (Entry)vDirs[t].elementAt(i);
					// Folder numbers start at 1, and the root is always 1.
					d.iNumber[t] = i + 1;
					Name(d, t);
					for (int j = 0; j < d.vSorted[t].size(); j++) {
						Entry c = (Entry)d.vSorted[t].elementAt(j);
						if (c.bDir) vDirs[t].add(c);
						else if (t == 0) {
							// Sizes go into 32-bit fields, so a larger file makes the whole
							// estimate fail.
							if (c.lLength > 0xFFFFFFFFL) return -1;
							vFiles.add(c);
						}
					}
				}
			}
			// The root is not counted.
			iDirCount = vDirs[0].size() - 1;
			iFileCount = vFiles.size();

			// Sectors 0 to 15 are empty, then come the descriptors and the terminator. With one
			// tree the path tables start at sector 18; with Joliet they start at 19.
			int iLba = 17 + iTrees;
			for (int t = 0; t < iTrees; t++) {
				// This is a measuring pass, because table sizes do not depend on the sector
				// numbers set below.
				iPathTable[t] = PathTable(null, 0, t, false);
				iPathLba[t] = iLba;
				// The L table and the M table each take whole sectors.
				iLba += 2 * Sectors(iPathTable[t]);
			}
			for (int t = 0; t < iTrees; t++) {
				for (int i = 0; i < vDirs[t].size(); i++) {
					Entry d = (Entry)vDirs[t].elementAt(i);
					// Folders are measured before any sector numbers are known, because a record's
					// length depends only on its identifier.
					d.iSize[t] = Dir(null, 0, d, t);
					d.iLba[t] = iLba;
					iLba += d.iSize[t] / SECTOR;
				}
			}
			iDataLba = iLba;
			for (int i = 0; i < vFiles.size(); i++) {
				Entry e = (Entry)vFiles.elementAt(i);
				e.iLba[0] = e.iLba[1] = iLba;
				iLba += Sectors(e.lLength);
			}
			iBlocks = iLba;
		}
		catch (Exception e) {
			// Any failure leaves no layout, so Build estimates again.
			iBlocks = 0;
			return -1;
		}
		return iBlocks;
	}

	/** Writes the image to os; returns the bytes of the image not written (0 when all went). */
	long Build(String root, String target, boolean joliet, DataOutputStream os)
	{
		// Build lays the image out again when nothing is laid out or the folder or Joliet choice
		// has changed.
		if (iBlocks <= 0 || !root.equals(sRoot) || joliet != bJoliet) {
			if (Estimate(root, joliet) <= 0) {
				iPercent = -1;
				return 0;
			}
		}
		long lTotal = (long)iBlocks * SECTOR;
		long lSent = 0;
		FileInputStream in = null;
		try {
			int iTrees = bJoliet ? 2 : 1;
			// All sectors before the file data are built in memory. The array starts zeroed, so
			// the system area and all padding are zeros.
			byte b[] = new byte[iDataLba * SECTOR];
			for (int t = 0; t < iTrees; t++) {
				Descriptor(b, (16 + t) * SECTOR, t);
				PathTable(b, iPathLba[t] * SECTOR, t, false);
				// The M table starts at the sector after the L table, matching the location
				// written by Descriptor.
				PathTable(b, (iPathLba[t] + Sectors(iPathTable[t])) * SECTOR, t, true);
				for (int i = 0; i < vDirs[t].size(); i++) {
					Entry d = (Entry)vDirs[t].elementAt(i);
					Dir(b, d.iLba[t] * SECTOR, d, t);
				}
			}
			// The set terminator (type 255) follows the last volume descriptor.
			int o = (16 + iTrees) * SECTOR;
			b[o] = (byte)255;
			Text(b, o + 1, 5, "CD001", 0);
			b[o + 6] = 1;
			os.write(b);
			lSent = b.length;

			byte buf[] = new byte[65536];
			for (int i = 0; i < vFiles.size(); i++) {
				Entry e = (Entry)vFiles.elementAt(i);
				long lData = e.lLength;
				// Each file takes whole sectors, and its last sector is padded with zeros.
				long lLeft = (long)Sectors(lData) * SECTOR;
				in = new FileInputStream(e.f);
				while (lLeft > 0) {
					if (bAbort) {
						in.close();
						iPercent = -1;
						return lTotal - lSent;
					}
					int n = (int)Math.min(buf.length, lLeft);
					// No more than the estimated length is read, so a file that grew since the
					// estimate is cut off.
					int iWant = (int)Math.min(n, lData);
					int iGot = 0;
					// A file that shrank since the estimate is padded with zeros
					while (iGot < iWant) {
						int r = in.read(buf, iGot, iWant - iGot);
						if (r < 0) break;
						iGot += r;
					}
					for (int j = iGot; j < n; j++) buf[j] = 0;
					os.write(buf, 0, n);
					lData -= iWant;
					lLeft -= n;
					lSent += n;
					// The percentage is held at 99 until every sector has been written.
					iPercent = (int)Math.min(99, lSent * 100 / lTotal);
				}
				in.close();
				in = null;
			}
			os.flush();
		}
		catch (Exception e) {
			try { if (in != null) in.close(); } catch (Exception x) {}
			iPercent = -1;
			return lTotal - lSent;
		}
		iPercent = 100;
		return 0;
	}

	void Scan(Entry d)
	{
		File list[] = d.f.listFiles();
		// A folder that cannot be listed stays empty in the image.
		if (list == null) return;
		for (int i = 0; i < list.length; i++) {
			Entry e = new Entry(list[i].getName(), list[i], lNow);
			d.vChildren.add(e);
			if (e.bDir) Scan(e);
		}
	}

	/** Puts src (a file or folder) at the image path dest; an empty dest is the root folder. */
	void Merge(File src, String dest)
	{
		if (!src.exists()) return;
		Vector vParts = new Vector();
		// Both '/' and '\' separate parts, and empty parts are dropped, so "a//b" means "a/b".
		StringTokenizer st = new StringTokenizer(dest, "/\\");
		while (st.hasMoreTokens()) vParts.add(st.nextToken());
		Entry d = Root;
		for (int i = 0; i < vParts.size() - 1; i++) {
			// Put returns an existing folder of that name, so merge paths share their parent
			// folders. A file with that name is replaced by a new folder.
			d = Put(d, new Entry((String)vParts.elementAt(i), null, lNow));
		}
		Entry e = new Entry(vParts.size() > 0 ? (String)vParts.lastElement() : src.getName(), src, lNow);
		if (e.bDir) {
			Scan(e);
			// A folder merged to the root path adds its contents, not the folder itself.
			if (vParts.size() == 0) {
				for (int i = 0; i < e.vChildren.size(); i++) Put(Root, (Entry)e.vChildren.elementAt(i));
				return;
			}
		}
		Put(d, e);
	}

	/** Adds e to folder d; a folder of the same name takes e's content, a file is replaced. */
	Entry Put(Entry d, Entry e)
	{
		for (int i = 0; i < d.vChildren.size(); i++) {
			Entry c = (Entry)d.vChildren.elementAt(i);
			// Names match here only when their case is equal. The ISO and Joliet names are made
			// unique later without regard to case.
			if (c.sName.equals(e.sName)) {
				if (c.bDir && e.bDir) {
					for (int j = 0; j < e.vChildren.size(); j++) Put(c, (Entry)e.vChildren.elementAt(j));
					return c;
				}
				d.vChildren.removeElementAt(i);
				break;
			}
		}
		d.vChildren.add(e);
		return e;
	}

	/** Gives the children of d their names in tree t (0 ISO 9660, 1 Joliet) and sorts them. */
	void Name(Entry d, final int t)
	{
		Hashtable htUsed = new Hashtable();
		d.vSorted[t] = new Vector();
		for (int i = 0; i < d.vChildren.size(); i++) {
			Entry c = (Entry)d.vChildren.elementAt(i);
			String s = c.sName;
			int iDot = s.lastIndexOf('.');
			c.Parent = d;
			if (t == 0) {
				String sBase = s, sExt = "";
				// Folders get no extension, so a dot in a folder name becomes '_'.
				if (!c.bDir && iDot >= 0) {
					sBase = s.substring(0, iDot);
					sExt = s.substring(iDot + 1);
				}
				// For example, "Long File Name.html" becomes "LONG_FIL.HTM" and marks the names as
				// truncated.
				c.sId[0] = Fit(DChars(sBase, 8), c.bDir ? "" : "." + DChars(sExt, 3), 8, htUsed);
			}
			else {
				StringBuffer sb = new StringBuffer(s);
				for (int j = 0; j < sb.length(); j++) {
					if (sb.charAt(j) < ' ' || "*/:;?\\".indexOf(sb.charAt(j)) >= 0) sb.setCharAt(j, '_');
				}
				s = sb.toString();
				// the extension is kept when a name over 64 characters is cut
				if (c.bDir || iDot < 0 || iDot < s.length() - 16) iDot = s.length();
				c.sId[1] = Fit(s.substring(0, iDot), s.substring(iDot), 64 - (s.length() - iDot), htUsed);
			}
			d.vSorted[t].add(c);
		}
		Collections.sort(d.vSorted[t], new Comparator() {
			public int compare(Object a, Object b) {
				return ((Entry)a).sId[t].compareTo(((Entry)b).sId[t]);
			}
		});
	}

	/** Upper case, letters, digits and '_' only, cut to iMax characters. */
	String DChars(String s, int iMax)
	{
		StringBuffer sb = new StringBuffer(s.toUpperCase());
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if ((c < 'A' || c > 'Z') && (c < '0' || c > '9')) sb.setCharAt(i, '_');
		}
		if (sb.length() > iMax) {
			sb.setLength(iMax);
			bTruncated = true;
		}
		return sb.toString();
	}

	/** Cuts sBase to iMax characters and numbers it until sBase + sExt is unique in the folder. */
	String Fit(String sBase, String sExt, int iMax, Hashtable htUsed)
	{
		if (sBase.length() > iMax) {
			sBase = sBase.substring(0, iMax);
			bTruncated = true;
		}
		String s = sBase + sExt;
		// Names are compared in upper case, and the number replaces the end of the base. For
		// example, "LONG_FIL" becomes "LONG_FI1", and the tenth clash gives "LONG_F10".
		for (int n = 1; htUsed.get(s.toUpperCase()) != null; n++) {
			String sN = String.valueOf(n);
			s = sBase.substring(0, Math.min(sBase.length(), iMax - sN.length())) + sN + sExt;
		}
		htUsed.put(s.toUpperCase(), s);
		return s;
	}

	byte[] Id(Entry e, int t)
	{
		// Files carry version ";1"; folders do not.
		String s = e.sId[t] + (e.bDir ? "" : ";1");
		// Joliet identifiers are UCS-2 big-endian, two bytes per character.
		byte b[] = new byte[t == 0 ? s.length() : 2 * s.length()];
		for (int i = 0; i < s.length(); i++) {
			if (t == 0) b[i] = (byte)s.charAt(i);
			else {
				b[2 * i] = (byte)(s.charAt(i) >> 8);
				b[2 * i + 1] = (byte)s.charAt(i);
			}
		}
		return b;
	}

	static int Sectors(long l)
	{
		// The result rounds up, so 2049 bytes take 2 sectors. An empty file takes 0 sectors and
		// shares its start sector with the next file.
		return (int)((l + SECTOR - 1) / SECTOR);
	}

	/** Writes a directory record at b[o] (only measures it when b is null); returns its length. */
	int Record(byte b[], int o, byte id[], int iLba, long lLen, long lTime, boolean bDir)
	{
		// A record is a 33-byte fixed part plus the identifier, padded to an even length. For
		// example, "README.TXT;1" (12 bytes) gives 46.
		int iLen = 33 + id.length + (id.length % 2 == 0 ? 1 : 0);
		if (b == null) return iLen;
		b[o] = (byte)iLen;
		Both32(b, o + 2, iLba);
		Both32(b, o + 10, (int)lLen);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lTime);
		// The record time is local time, with the year counted from 1900.
		b[o + 18] = (byte)(c.get(Calendar.YEAR) - 1900);
		b[o + 19] = (byte)(c.get(Calendar.MONTH) + 1);
		b[o + 20] = (byte)c.get(Calendar.DAY_OF_MONTH);
		b[o + 21] = (byte)c.get(Calendar.HOUR_OF_DAY);
		b[o + 22] = (byte)c.get(Calendar.MINUTE);
		b[o + 23] = (byte)c.get(Calendar.SECOND);
		// The zone offset is counted in 15-minute steps (900000 ms).
		b[o + 24] = (byte)((c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 900000);
		b[o + 25] = (byte)(bDir ? 2 : 0);
		Both16(b, o + 28, 1);
		b[o + 32] = (byte)id.length;
		System.arraycopy(id, 0, b, o + 33, id.length);
		return iLen;
	}

	/** Writes folder d of tree t at b[o] (only measures it when b is null); returns its size in bytes. */
	int Dir(byte b[], int o, Entry d, int t)
	{
		Entry p = (d.Parent == null) ? d : d.Parent;
		// The "." record has identifier byte 0 and the ".." record has identifier byte 1. The root
		// is its own parent.
		int iPos = Record(b, o, new byte[] {0}, d.iLba[t], d.iSize[t], d.lTime, true);
		iPos += Record(b, o + iPos, new byte[] {1}, p.iLba[t], p.iSize[t], p.lTime, true);
		for (int i = 0; i < d.vSorted[t].size(); i++) {
			Entry c = (Entry)d.vSorted[t].elementAt(i);
			byte id[] = Id(c, t);
			// a record may not cross a sector boundary
			if (iPos % SECTOR + Record(null, 0, id, 0, 0, 0, false) > SECTOR) iPos += SECTOR - iPos % SECTOR;
			iPos += Record(b, o + iPos, id, c.iLba[t], c.bDir ? c.iSize[t] : c.lLength, c.lTime, c.bDir);
		}
		// The size is rounded to whole sectors, so the sector numbers in Estimate advance by whole
		// sectors.
		return Sectors(iPos) * SECTOR;
	}

	/** Writes the L (or M, bMsb) path table of tree t at b[o] (only measures it when b is null). */
	int PathTable(byte b[], int o, int t, boolean bMsb)
	{
		int iPos = 0;
		for (int i = 0; i < vDirs[t].size(); i++) {
			Entry d = (Entry)vDirs[t].elementAt(i);
			byte id[] = (d == Root) ? new byte[] {0} : Id(d, t);
			if (b != null) {
				b[o + iPos] = (byte)id.length;
				Put32(b, o + iPos + 2, d.iLba[t], bMsb);
				// The root names itself as parent (number 1). Parent numbers are set in Estimate
				// before any table is written.
				Put16(b, o + iPos + 6, (d == Root) ? 1 : d.Parent.iNumber[t], bMsb);
				System.arraycopy(id, 0, b, o + iPos + 8, id.length);
			}
			// An entry is 8 bytes plus the identifier, padded to an even length.
			iPos += 8 + id.length + id.length % 2;
		}
		return iPos;
	}

	/** Writes the primary (t 0) or Joliet (t 1) volume descriptor at b[o]. */
	void Descriptor(byte b[], int o, int t)
	{
		// Type 1 is the primary volume descriptor and type 2 is the supplementary (Joliet)
		// descriptor.
		b[o] = (byte)(t + 1);
		Text(b, o + 1, 5, "CD001", 0);
		b[o + 6] = 1;
		Text(b, o + 8, 32, null, t);
		Text(b, o + 40, 32, sVolume, t);
		Both32(b, o + 80, iBlocks);
		// This escape sequence marks the descriptor as Joliet.
		if (t == 1) Text(b, o + 88, 3, "%/E", 0);
		Both16(b, o + 120, 1);
		Both16(b, o + 124, 1);
		Both16(b, o + 128, SECTOR);
		Both32(b, o + 132, iPathTable[t]);
		Put32(b, o + 140, iPathLba[t], false);
		Put32(b, o + 148, iPathLba[t] + Sectors(iPathTable[t]), true);
		Record(b, o + 156, new byte[] {0}, Root.iLba[t], Root.iSize[t], Root.lTime, true);
		Text(b, o + 190, 128, null, t);
		Text(b, o + 318, 128, sPublisher, t);
		Text(b, o + 446, 128, sPreparer, t);
		Text(b, o + 574, 128, null, t);
		Text(b, o + 702, 37, sCopyright, t);
		Text(b, o + 739, 37, sAbstract, t);
		Text(b, o + 776, 37, sBiblio, t);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lNow);
		// The date is 16 digits: year, month, day, hour, minute, second and hundredths. Adding
		// 1000000 keeps leading zeros in the time, so 9:05:03 becomes "090503".
		String sDate = String.valueOf(c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH))
			+ String.valueOf(1000000 + c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND)).substring(1) + "00";
		for (int i = 0; i < 4; i++) {
			// creation and modification now; expiration and effective not specified
			Text(b, o + 813 + 17 * i, 16, i < 2 ? sDate : "0000000000000000", 0);
			if (i < 2) b[o + 829 + 17 * i] = (byte)((c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 900000);
		}
		b[o + 881] = 1;
	}

	/**
	 * Puts s into an iLen byte field padded with spaces: upper-case a-characters in the primary
	 * descriptor (t 0), UCS-2 big-endian in the Joliet one (t 1). Null or blank is "not set".
	 */
	void Text(byte b[], int o, int iLen, String s, int t)
	{
		if (s == null) s = "";
		if (t == 0) s = s.toUpperCase();
		// Joliet fields are filled with UCS-2 spaces (0x00 0x20). An odd-length field ends with a
		// 0 byte.
		for (int i = 0; i < iLen; i++) b[o + i] = (t == 1 && i % 2 == 0) ? 0 : (byte)' ';
		if (t == 1 && iLen % 2 == 1) b[o + iLen - 1] = 0;
		// Characters stop at the first one that would overrun the field: iLen characters for the
		// primary descriptor, iLen / 2 for Joliet.
		for (int i = 0; i < s.length() && (t + 1) * (i + 1) <= iLen; i++) {
			char c = s.charAt(i);
			if (t == 1) {
				b[o + 2 * i] = (byte)(c >> 8);
				b[o + 2 * i + 1] = (byte)c;
			}
			else {
				if ((c < 'A' || c > 'Z') && (c < '0' || c > '9') && " !\"%&'()*+,-./:;<=>?_".indexOf(c) < 0) c = '_';
				b[o + i] = (byte)c;
			}
		}
	}

	static void Put16(byte b[], int o, int v, boolean bMsb)
	{
		b[o + (bMsb ? 1 : 0)] = (byte)v;
		b[o + (bMsb ? 0 : 1)] = (byte)(v >> 8);
	}

	static void Put32(byte b[], int o, int v, boolean bMsb)
	{
		for (int i = 0; i < 4; i++) b[o + (bMsb ? 3 - i : i)] = (byte)(v >> (8 * i));
	}

	static void Both16(byte b[], int o, int v)
	{
		// Both-byte-order fields hold the little-endian value first, then the big-endian value.
		Put16(b, o, v, false);
		Put16(b, o + 2, v, true);
	}

	static void Both32(byte b[], int o, int v)
	{
		Put32(b, o, v, false);
		Put32(b, o + 4, v, true);
	}
}
