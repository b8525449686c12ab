/*
 * Checks that JsonObject reads return defaults instead of throwing for absent keys, unparsable
 * text and null input. It also checks that the same class handles arrays and nested objects.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Missing keys, bad text and arrays: callers chain reads without checks. */
@RunWith(RobolectricTestRunner.class)
public class JsonObjectTest {
    @Test
    public void missingKeysAndBadTextNeverThrow() {
        JsonObject json = new JsonObject("{\"a\":\"x\",\"n\":\"7\",\"o\":{\"k\":1}}");
        assertEquals("", json.getString("missing"));
        assertEquals("dflt", json.getString("missing", "dflt"));
        assertEquals(0, json.getInt("missing"));
        // A numeric string value is read as an int.
        assertEquals(7, json.getInt("n"));
        assertNull(json.getObject("missing"));
        assertFalse(json.getBoolean("missing"));
        assertEquals(1, json.getObject("o").getInt("k"));

        JsonObject bad = new JsonObject("not json");
        assertFalse(bad.isArray());
        assertEquals(0, bad.length());
        assertEquals("", bad.getString("a"));
        // Null input serialises as an empty object.
        assertEquals("{}", new JsonObject((String) null).toString());
    }

    @Test
    public void arraysReadByIndexAndGrow() {
        JsonObject list = new JsonObject("[{\"id\":1},{\"id\":2}]");
        assertTrue(list.isArray());
        assertEquals(2, list.length());
        assertEquals(2, list.getObjectAt(1).getInt("id"));
        list.add(new JsonObject("{\"id\":3}"));
        // size and length report the same count after add.
        assertEquals(3, list.size());
        assertEquals(3, list.getItem(2).getInt("id"));

        // a nested object is a live view: writing into it changes the parent
        JsonObject parent = new JsonObject("{\"child\":{}}");
        parent.getObject("child").put("v", 5);
        // Parsing the parent's text again shows the write reached the parent rather than a copy.
        assertEquals(5, new JsonObject(parent.toString()).getObject("child").getInt("v"));
    }
}
