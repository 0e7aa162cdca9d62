import java.io.BufferedOutputStream;
import java.util.Vector;

public class MultiStream {  // Holds a list of output streams.
    /**
     * Raw Vector holding BufferedOutputStream entries.
     */
    Vector Streams=new Vector();   // Output streams added through addStream.
    String sFTPSource;

    public void addStream(BufferedOutputStream bos) {   // Add a new BufferedOutputStream to the list...
            Streams.add(bos);
    }

    public void addFTPSource() {
        
        
    }
   

}
