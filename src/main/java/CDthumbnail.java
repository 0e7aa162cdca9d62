/*
 * Holds a fixed 128 by 128 thumbnail in a 3-byte BGR image, built either from a raw byte array or
 * by scaling down a larger image. The raw bytes read by setImageBytes and returned by
 * getImageBytes use the same blue, green, red order per pixel, so one thumbnail's bytes can
 * rebuild another.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import javax.swing.ImageIcon;

public class CDthumbnail {
   BufferedImage iicon;
   double scale;
   private final static int THUMBNALE_SIZE = 128;
   /**
    * 49152 bytes, three per pixel.
    */
   public final static int THUMBNAIL_BYTES = THUMBNALE_SIZE*THUMBNALE_SIZE*3;

   CDthumbnail(byte[] img) {
      iicon = new BufferedImage(THUMBNALE_SIZE, THUMBNALE_SIZE, BufferedImage.TYPE_3BYTE_BGR);
      setImageBytes(img);
   }

   CDthumbnail(BufferedImage img) {
      if (img.getWidth() > img.getHeight()) {
         // Scales by the longer side, so a 512 by 256 image gets 0.25 and fills 128 by 64, leaving
         // the rest at the new image's initial black.
         scale = (double) THUMBNALE_SIZE / (double) img.getWidth();
      } else {
         scale = (double) THUMBNALE_SIZE / (double) img.getHeight();
      }
      iicon = new BufferedImage(THUMBNALE_SIZE, THUMBNALE_SIZE, BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D ig = iicon.createGraphics();
      ig.scale(scale, scale);
      ig.drawImage(img, 0, 0, null);
   }

   public Image getImage() {
      return iicon;
   }

   public ImageIcon getImageIcon() {
      ImageIcon ii = new ImageIcon(iicon);
      return ii;
   }

   public byte[] getImageBytes() {
      byte[] b = ((DataBufferByte) (iicon.getRaster().getDataBuffer())).getData();
      return b;
   }

   public void setImageBytes(byte[] img) {
      int x, y, i = 0;

     // Input shorter than a full thumbnail gives a plain white image instead.
     if (img.length < THUMBNAIL_BYTES) {
        for (y=0; y<THUMBNALE_SIZE; y++) {
            for (x=0; x<THUMBNALE_SIZE; x++) {
               iicon.setRGB(x, y, 0xFFFFFF);
            }
         }
         return;
      }

      for (y=0; y<THUMBNALE_SIZE; y++) {
         for (x=0; x<THUMBNALE_SIZE; x++) {
            // Java evaluates the increments left to right, so the first byte of each triple lands
            // in the low bits as blue.
            iicon.setRGB(x, y, (img[i++] &0xff) | ((img[i++] &0xff)<<8) | ((img[i++] &0xff)<<16));
         }
      }
   }
}
