import java.io.IOException;
import java.io.InputStream;

public class MapLoader {
    
    public int grid [][]=new int[10][11];
    
    /**
     * Reads 10 rows of 11 digits, each row 12 bytes including a one-byte line break. Bytes that
     * are not read stay 0 and become -48.
     */
    public MapLoader(String pName)
    {
        InputStream is = getClass().getResourceAsStream(pName);
        byte[] lineb = new byte[120];


        try {
            if (is != null) {
                // a stream may hand over fewer bytes a call, so read until all 120 are in or it ends
                int count = 0, got = 0;
                while (count < 120 && (got = is.read(lineb, count, 120 - count)) > 0) count += got;
                is.close();
            }
        } catch (IOException ioe) {
        }
        
        // each row holds 11 ASCII digits followed by a line break
        
        for(int k=0;k<10;k++) {
            for(int l=0;l<11;l++) {
                
                    // Row 2, column 3 is byte 2*12+3 = 27, and '7' gives 55-48 = 7.
                    grid[k][l]=lineb[k*12+l]-48;
                
            }
        }

        is = null;
    }
    
}
