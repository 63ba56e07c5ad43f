/*
 * Reads key = "value" lines from a UTF-16 little-endian resource into two parallel vectors, at
 * most one entry per non-empty line. getString finds a value by linear search and falls back to
 * the key itself, and getInt parses that result as a number.
 */
import java.io.DataInputStream;
import java.util.Vector;

public class StringTable {

    public static Vector keys = new Vector();
    public static Vector values = new Vector();

    public static void loadStrings() {
        try {
            String str = "/res/language2.txt";
            DataInputStream dataInputStream = new DataInputStream(str.getClass().getResourceAsStream(str));
            // The first two bytes read big-endian must be 0xFFFE, the byte order mark of UTF-16
            // little-endian; otherwise nothing is loaded.
            int byteOrderMark = dataInputStream.readUnsignedShort();
            if (byteOrderMark != 65534) {
                System.out.println("Not a valid UNICODE file.");
                dataInputStream.close();
                return;
            }
            boolean eof = false;    // end of file
            while (!eof) {
                boolean lineRead = true;

                String line = "";
                Character c = null;
                Character previous = null;
                while (lineRead) {
                    try {
                        // Little-endian: the low byte comes first.
                        c = new Character((char) (dataInputStream.readUnsignedByte() + (dataInputStream.readUnsignedByte() << 8)));

                        if (previous == null) {
                            previous = c;
                        }

                        if (c.charValue() != '\n' && c.charValue() != '\r') {
                            // A backslash followed by n becomes a newline in the value.
                            if (c.charValue() == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\') {
                                line = line.substring(0, line.length() - 1);
                                line = "" + line + "\n";
                            } else {
                                line += c;
                            }
                        }

                        // A line ends only at a CR LF pair; a lone LF is dropped without ending
                        // the line.
                        if (c.charValue() == '\n' && previous.charValue() == '\r') {
                            lineRead = false;
                        }
                        previous = c;
                    } catch (Exception ex) {
                        // it was the end of file
                        lineRead = false;
                        // At end of file the last line is still stored, even without a CR LF.
                        eof = true;
                    }
                }

                if (line != null) {
                    String string = line.trim();
                    if (!string.equals("")) {
                        // check key=value
                        String key = string.substring(0, string.indexOf("=")).trim();
                        String value = string.substring(string.indexOf("=") + 1, string.length()).trim();
                        // take off the quotes
                        value = value.substring(1, value.length() - 1);

                        keys.addElement(key);
                        values.addElement(value);
                    }
                    string = null;
                }
            }
            dataInputStream.close();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * The first matching key wins; a missing key returns the key text itself.
     */
    public static String getString(String key) {
        // look in the database and return the value or the key
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            if (((String) keys.elementAt(i)).equals(key)) {
                if (((String) values.elementAt(i)) == null) {
                    System.out.println("Could not find '" + key + "'");
                }

                return (String) values.elementAt(i);
            }
        }
        System.out.println("Could not find '" + key + "'");
        return key;
    }
    
    public static int getInt(String key) {
        String value = getString(key);
        try {
            // A missing key returns its own text, which fails to parse, so 0 is returned unless
            // the key itself is numeric.
            int intVal = Integer.parseInt(value);
            value = null;
            return intVal;
        } catch (Exception ex) {
            value = null;
            return 0;
        }
    }
}
