// Stand-in for the Java Advanced Imaging library (javax.media.jai.JAI), which no registry here
// serves. It holds only the call CDImage makes, JAI.create("fileload", file), and loads the file
// through javax.imageio; null when the file cannot be read.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class JAI {
	/**
	 * The operation name is ignored here, unlike JAI, which dispatches on it.
	 */
	public static RenderedImage create(String operation, Object file) {
		try {
			return ImageIO.read(new File((String) file));
		} catch (Exception e) {
			return null;
		}
	}
}
