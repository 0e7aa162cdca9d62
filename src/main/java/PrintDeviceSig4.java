/**
 * Printer driver for the Signature4 thermal printer. Nothing in the code tells it apart from
 * the PowerPro 3 driver (one pass per separation, strobe width from the options), so it uses
 * that driver as it stands.
 */
public class PrintDeviceSig4 extends PrintDevicePowerProIII {

	PrintDeviceSig4(boolean draft_mode, int ColorMode, String options) {
		// All three settings go to the PowerPro 3 driver unchanged.
		super(draft_mode, ColorMode, options);
	}
}
