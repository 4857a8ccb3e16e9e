package dd.solverio.data;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceObjectTest {

    /** A face's description is read from the column that WatchFaceObj reads for a WatchFace. */
    @Test
    public void descriptionIsReadFromItsColumn() {
        ParseObject.registerSubclass(WatchFaceObject.class);
        WatchFaceObject face = new WatchFaceObject();
        face.put("description", "A calm dial");
        assertEquals("A calm dial", face.getDescription());
    }
}
