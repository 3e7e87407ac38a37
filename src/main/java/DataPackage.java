/*
 * Parses a whole text resource at load time into a table of named arrays. load reads the stream
 * into one string, then takes a name and a type with next, reads the braced value as nested
 * Vectors with value, and turns them into short or String arrays of the depth the type gives with
 * toArray. next and value share the read position pos, so tokens are used strictly in order; after
 * load, getEntry only looks values up.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named values read from a UTF-8 text resource. Each entry is "name type value", where type is
 * short or String followed by one to four "[]" and value is nested braces, for example
 * skill_tree_0 short[][][] {{{1,2},{3}}}. Strings are quoted with "; a line starting with # is
 * a comment.
 */
public final class DataPackage
{
    /**
     * A repeated name replaces the earlier value, so the last one read wins.
     */
    private final Hashtable entries = new Hashtable();
    private String text;
    /**
     * Read position into text, moved by both next and value.
     */
    private int pos;

    public static final class Entry
    {
        private final Object value;

        Entry(Object value)
        {
            this.value = value;
        }

        public Object getValue()
        {
            return this.value;
        }
    }

    public static DataPackage load(InputStream in) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        char[] chunk = new char[1024];

        for (int n; (n = reader.read(chunk)) > 0; )
        {
            buffer.append(chunk, 0, n);
        }

        reader.close();
        DataPackage data = new DataPackage();
        data.text = buffer.toString();

        for (String name; (name = data.next()) != null; )
        {
            String type = data.next();
            // Counts the "[]" pairs from the first bracket: "short[][][]" has length 11 and its
            // first '[' at 5, giving (11 - 5) / 2 = 3.
            int depth = (type.length() - type.indexOf('[')) / 2;
            data.entries.put(name, new Entry(data.toArray((Vector)data.value(), type.startsWith("String"), depth)));
        }

        return data;
    }

    public Entry getEntry(String name)
    {
        return (Entry)this.entries.get(name);
    }

    // Next word, quoted string or single brace; null at the end of the text
    private String next()
    {
        // Skips blanks, commas and # comments; the pos++ below also steps past the newline that
        // ends a comment.
        while (this.pos < this.text.length())
        {
            char c = this.text.charAt(this.pos);

            if (c == '#')
            {
                while (this.pos < this.text.length() && this.text.charAt(this.pos) != '\n')
                {
                    this.pos++;
                }
            }
            else if (c > ' ' && c != ',')
            {
                break;
            }

            this.pos++;
        }

        if (this.pos >= this.text.length())
        {
            return null;
        }

        int start = this.pos;
        char c = this.text.charAt(this.pos++);

        if (c == '"')
        {
            // A quoted token runs to the next quote and keeps both quotes, which toArray strips.
            this.pos = this.text.indexOf('"', start + 1) + 1;
        }
        else if (c != '{' && c != '}')
        {
            // Any other word stops before a blank, comma, brace or #, so "1,2}" yields "1", then
            // "2", then "}".
            while (this.pos < this.text.length() && " \t\r\n,{}#".indexOf(this.text.charAt(this.pos)) < 0)
            {
                this.pos++;
            }
        }

        return this.text.substring(start, this.pos);
    }

    // A brace list as a Vector of values, or a single word
    private Object value()
    {
        String token = next();

        if (!"{".equals(token))
        {
            return token;
        }

        Vector list = new Vector();

        // Each pass peeks one token to test for the closing brace, then rewinds pos to mark so
        // value() reads that token again, since it may open a nested list.
        for (int mark = this.pos; !"}".equals(next()); mark = this.pos)
        {
            this.pos = mark;
            list.addElement(value());
        }

        return list;
    }

    private Object toArray(Vector list, boolean text, int depth)
    {
        int n = list.size();

        if (depth == 1)
        {
            if (text)
            {
                String[] strings = new String[n];

                for (int i = 0; i < n; ++i)
                {
                    String s = (String)list.elementAt(i);
                    strings[i] = s.substring(1, s.length() - 1);
                }

                return strings;
            }

            short[] values = new short[n];

            for (int i = 0; i < n; ++i)
            {
                // The cast keeps the low 16 bits, so 40000 would be stored as -25536.
                values[i] = (short)Integer.parseInt((String)list.elementAt(i));
            }

            return values;
        }

        // Builds an array of the exact runtime type so callers can cast the result to short[][][]
        // or String[][]; each element is filled by recursion one level down.
        Object[] array = text ? (depth == 2 ? new String[n][] : depth == 3 ? (Object[])new String[n][][] : new String[n][][][])
                : (depth == 2 ? new short[n][] : depth == 3 ? (Object[])new short[n][][] : new short[n][][][]);

        for (int i = 0; i < n; ++i)
        {
            array[i] = toArray((Vector)list.elementAt(i), text, depth - 1);
        }

        return array;
    }
}
