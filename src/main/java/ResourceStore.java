/*
 * Loads packaged resources and keeps a key-to-bytes table saved in a record store. loadSprites
 * reads consecutive sprite blocks from one resource. recordKeys and recordData are parallel
 * vectors: loadRecords fills them from the store, the get and put methods work on them in memory,
 * and saveRecords writes them back. loadProgress, on a 0 to 256 scale, and stepsDone advance
 * during each load or save, with a repaint requested, so a loading screen can show progress.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class ResourceStore
{
    public static int stepsDone = 0;
    public static int stepCount = 0;
    public static int loadProgress = 0;
    public static String[] splashNames = new String[] {"splash_Limbo", "splash_Kiloo"};
    public static String storeName = "Kiloo.LimboKing";
    public static Vector recordKeys = new Vector();
    public static Vector recordData = new Vector();

    public static DataInputStream openResource(String filename)
    {
        try
        {
            // Looks the file up under /res/ on the class path.
            InputStream is = "".getClass().getResourceAsStream("/res/"+filename);
            return new DataInputStream(is);
        }
        catch(Exception e)
        {
            Main.showError("Res.openResource error: "+e.toString());
        }

        return null;
    }

    /**
     * A null stream throws inside the try and returns false.
     */
    public static boolean closeStream(DataInputStream dis)
    {
        try
        {
            dis.close();
            dis = null;
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Reads until the array is full or the stream ends, returning true either way. false means a
     * read threw.
     */
    public static boolean readFully(DataInputStream dis, byte[] arr)
    {
        try
        {
            int readCounter=0;
            int read;
            do
            {
                read = dis.read(arr, readCounter, arr.length - readCounter);
                readCounter +=read;
            }
            while(read!=-1 && readCounter<arr.length);
            return true;
        }
        catch(Exception e)
        {
            Main.showError("Res.readResource error: "+e.toString());
        }
        return false;
    }

    public static SpriteFrames[] loadSprites(String filename, String[] idNames, boolean hidden)
    {
        int numSprites = idNames.length;
        if (numSprites > 0 && filename != null)
        {
            loadProgress = 0;
            DataInputStream dis = openResource(filename);
            SpriteFrames[] spritesArr = new SpriteFrames[idNames.length];
            byte[] header = new byte[8]; // unused(2), frame count(1), tag(1), two 16-bit values
            for(int i=0; i<numSprites; i++)
            {
                readFully(dis, header);
                // Blocks without this tag byte leave a null entry.
                if ((header[3] & 0xFF) == 0x11)
                {
                    // Byte 2 is the frame count. Bytes 4-5 and 6-7 are big-endian values passed on
                    // as bgColourRGB and animDelay.
                    spritesArr[i] = SpriteFrames.readFromStream(dis, header[2] & 0xFF, ((header[4] & 0xFF) << 8) | (header[5] & 0xFF),
                        ((header[6] & 0xFF) << 8) | (header[7] & 0xFF), hidden);
                }

                // For example, sprite 1 of 4 gives 64.
                loadProgress = (256 * (i+1))/numSprites;
                GameView.requestRepaint();
            }
            closeStream(dis);
            stepsDone++;
            loadProgress = 0;
            return spritesArr;
        }
        return null;
    }

    public static void releaseSprites(SpriteFrames[] arr)
    {
        if (arr != null)
        {
            for (int i = 0; i < arr.length; i++)
            {
                arr[i] = null;
            }
        }
    }

    private static boolean storeExists()
    {
        String records [] = RecordStore.listRecordStores();
        if(records==null) 
            return false;
        for(int i=0; i<records.length; i++)
        {
            if(storeName.equals(records[i])) 
            {
                return true;
            }
        }
        return false;
    }

    public static boolean loadRecords()
    {
        if(!storeExists())
        {
            return false;
        }
        try
        {
            // Records come in pairs, starting at record ID 1: ID 2i+1 holds key bytes and 2i+2
            // holds data. storeExists was checked first, so this open never creates an empty
            // store.
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            int numRecords = rs.getNumRecords();
            int recCounter = 0;
            String keyString = null;
            byte[] dataArr = null;
            int numLoops = numRecords>>1;
            for(int i=0; i<numRecords>>1; i++)
            {
                loadProgress = (256 * (recCounter+1))/numLoops;
                recCounter++;
                GameView.requestRepaint();
                keyString = new String(rs.getRecord((i<<1)+0+1));
                dataArr = rs.getRecord((i<<1)+1+1);
                // Merges by lowercased key, replacing entries already in memory.
                putRecord(keyString, dataArr);
            }
            rs.closeRecordStore();
        } 
        catch (Exception rse)
        {
            return false;
        }
        stepsDone++;
        loadProgress = 0;
        return true;
    }

    /**
     * Overwrites stored pairs in place from the first in-memory entries, then appends the rest.
     * This keeps the layout only if entry i came from pair i and addRecord gives the next IDs in
     * order. If memory holds fewer entries than stored pairs, elementAt throws and the catch ends
     * the save.
     */
    public static void saveRecords()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true);
            int numRecords = rs.getNumRecords();
            int progressCount=0;
            int numLoops = numRecords>>1;
            // Counts overwritten plus appended pairs, so progress reaches 256 at the last one.
            if(recordKeys.size()-(numRecords>>1)>0) numLoops+= (recordKeys.size()-(numRecords>>1));
            for(int i=0; i<(numRecords>>1); i++)
            {
                loadProgress = (256 * (progressCount+1))/numLoops;
                progressCount++;
                GameView.requestRepaint();
                byte[] key = ((String) recordKeys.elementAt(i)).getBytes();
                byte[] data = (byte[]) recordData.elementAt(i);
                rs.setRecord(((i << 1) + 0 + 1), key, 0, key.length);
                rs.setRecord(((i << 1) + 1 + 1), data, 0, data.length);
            }
            // each entry takes two records, key and data
            for(int i=0; i<recordKeys.size()-(numRecords>>1); i++)
            {
                loadProgress = (256 * (progressCount+1))/numLoops;
                progressCount++;
                GameView.requestRepaint();
                byte[] key = ((String) recordKeys.elementAt(i + (numRecords>>1))).getBytes();
                byte[] data = (byte[]) recordData.elementAt(i + (numRecords>>1));

                rs.addRecord(key, 0, key.length);
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch(Exception rse)
        {
            // closes a store left open by the failure; rs is null when opening failed
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception ex)
            {
            }
        }
        stepsDone++;
        loadProgress = 0;
    }

    public static byte[] getRecord(String key)
    {
        // Keys are kept lowercase, so lookups ignore case.
        String k = key.toLowerCase();
        for(int i=0; i<recordKeys.size(); i++)
        {
            String element = (String) recordKeys.elementAt(i);
            if(element.equals(k))
            {
                return (byte[]) recordData.elementAt(i);
            }
        }
        return null;
    }

    public static String getString(String key)
    {
        byte[] data = getRecord(key);
        if(data!=null)
        {
            return new String(data);
        }
        return null;
    }

    public static int getInt(String aKey)
    {
        byte[] data = getRecord(aKey);
        if (data == null)
            return 0;

        int b1 = data[0] < 0 ? data[0] + 256 : data[0];
        int b2 = data[1] < 0 ? data[1] + 256 : data[1];
        int b3 = data[2] < 0 ? data[2] + 256 : data[2];
        int b4 = data[3] < 0 ? data[3] + 256 : data[3];

        // Check byte over the low nibbles. Nibble sums of 0..60 keep it within 66..126, and
        // 0x01020304 gives 14 + 62 + 29 + 11 = 116.
        int verifyLower = (15 - (b1 & 0x0F)) +
            (64 - (b2 & 0x0F)) +
            (32 - (b3 & 0x0F)) +
            (15 - (b4 & 0x0F));

        int verifyByte = data[4] < 0 ? data[4] + 256 : data[4];

        // A missing record or a failed check returns 0. Data shorter than five bytes throws.
        if (verifyByte != verifyLower)
            return 0;

        // With bytes 0..255 the sums act as ORs, and a top byte of 128 or more gives a negative
        // int again.
        return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
    }

    public static void putString(String key, String value)
    {
        // Encodes with the platform default charset, the same one getString decodes with.
        byte[] data = value.getBytes();
        putRecord(key, data);
    }

    public static void putInt(String key, int value)
    {
        int b1 = (value >> 24) & 255;
        int b2 = (value >> 16) & 255;
        int b3 = (value >> 8) & 255;
        int b4 = (value >> 0) & 255;
        int verifyLower = (15 - (b1 & 0x0F)) +
            (64 - (b2 & 0x0F)) +
            (32 - (b3 & 0x0F)) +
            (15 - (b4 & 0x0F));

        // Four big-endian bytes, then the check byte that getInt verifies with the same formula.
        byte[] data = new byte[5];
        data[0] = (byte) b1;
        data[1] = (byte) b2;
        data[2] = (byte) b3;
        data[3] = (byte) b4;
        data[4] = (byte) (verifyLower & 0xFF);

        putRecord(key, data);
    }

    /**
     * Insertion order of new keys sets their record pair positions in saveRecords.
     */
    public static void putRecord(String key, byte[] data)
    {
        String k = key.toLowerCase();
        for (int i = 0; i < recordKeys.size(); i++)
        {
            String element = (String)recordKeys.elementAt(i);
            if(element.equals(k))
            {
                recordData.setElementAt(data, i);
                return;
            }
        }
        recordKeys.addElement(k);
        recordData.addElement(data);
    }
}
