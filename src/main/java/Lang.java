/*
 * Loads a translation table from a UTF-16 little-endian resource and looks strings up in it.
 * loadLanguage appends each key and value to the parallel keys and values vectors. translate
 * returns the value of the first matching key, or its argument unchanged. loadLanguage never
 * empties the vectors, so clearStrings must run before switching languages; otherwise the old
 * entries stay ahead and keep winning.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class Lang
{
    public static Vector keys = new Vector();
    public static Vector values = new Vector();
    public static final String[] langFiles = new String[]
    {
        "langENG.txt",
        "langGER.txt",
    };
    public static int languageIndex;

    public static void loadLanguage(int index)
    {
        DataInputStream dis = null;
        try
        {
            languageIndex = index;

            dis = ResourceStore.openResource(langFiles[index]);

            // The first two bytes, read big-endian, must be FF FE; any other start loads nothing.
            int bom = dis.readUnsignedShort();
            boolean moreLines = true;

            if(bom == 0xFFFE)
            {
                while(moreLines)
                {
                    boolean inLine = true;
                    String lineText = "";
                    Character theChar = null;
                    Character prevChar = null;

                    while(inLine)
                    {
                        try
                        {
                            // Low byte first. A read past the end throws, which ends both the line
                            // and the load, though the partial line is still stored.
                            theChar = new Character((char) (dis.readUnsignedByte() + (dis.readUnsignedByte()<<8)));
                            if(prevChar == null)
                            {
                                prevChar = theChar;
                            }
                            // CR and LF are never kept, and a line ends only at a CR LF pair. A
                            // backslash followed by n becomes a real newline.
                            if(theChar.charValue() != '\n' && theChar.charValue() != '\r')
                            {
                                if (theChar.charValue() == 'n' && lineText.length() > 0 && lineText.charAt(lineText.length() - 1) == '\\')
                                {
                                    lineText = lineText.substring(0, lineText.length() - 1);
                                    lineText = lineText + '\n';
                                }
                                else
                                {
                                    lineText = lineText + theChar;
                                }
                            }
                            if(theChar.charValue() == '\n' && prevChar.charValue() == '\r')
                            {
                                inLine = false;
                            }
                            prevChar = theChar;
                        }
                        catch(Exception ex)
                        {
                            inLine = false;
                            moreLines = false;
                        }
                    }

                    if(lineText != null)
                    {
                        String line = lineText.trim();

                        if(!line.equals(""))
                        {
                            // Splits at the first '='. A line with no '=', or a value shorter than
                            // two characters, throws, and the outer catch stops loading there.
                            int equals = line.indexOf("=");
                            String key = line.substring(0, equals).trim();

                            String value = line.substring(line.indexOf("=")+1, line.length()).trim();

                            // strip the surrounding quotes
                            value = value.substring(1, value.length() - 1);

                            keys.addElement(key);
                            values.addElement(value);
                        }
                        line = null;
                    }
                }
            }
            else
            {
                System.out.println("Not a valid UNICODE file.");
            }
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            ResourceStore.closeStream(dis);
        }
    }

    public static String translate(String original)
    {
        if(original == null)
        {
            return original;
        }

        int stringCount = keys.size();
        for(int i=0; i<stringCount; i++)
        {
            String key = (String) keys.elementAt(i);
            if(key.equals(original))
            {
                return (String) values.elementAt(i);
            }
        }

        return original;
    }

    public static void clearStrings()
    {
        keys.removeAllElements();
        values.removeAllElements();
    }
}
