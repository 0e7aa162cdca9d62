/**
 * Printer driver for the SignaturePro thermal printer, driven as the Signature4.
 */
public class PrintDeviceSigPro extends PrintDeviceSig4 {

	PrintDeviceSigPro(boolean draft_mode, int ColorMode, String options) {
		// The settings pass through the Signature4 driver to the PowerPro 3 one.
		super(draft_mode, ColorMode, options);
	}
}
