import java.util.Vector;

public class MultiDevice {  // Holds a list of devices.
        /**
         * Raw Vector; only Device instances are added through addDevice.
         */
        Vector DeviceList=new Vector();

        void addDevice(Device d) {
            DeviceList.add(d);
        }
}
