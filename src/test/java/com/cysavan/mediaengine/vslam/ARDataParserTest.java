/*
 * Round-trip test of ARDataParser. It builds an ARData with header strings, two circle marks under
 * one user key and one two-point stroke, writes it with arDataToString and reads the text into a
 * fresh ARData with parseARData. It then checks the header fields, the count, order and screen
 * points of the marks, and the colour and world points of the stroke. A second scene with empty
 * header strings and no marks or strokes must read back with both maps empty.
 */
package com.cysavan.mediaengine.vslam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * An AR scene saved as res.json is read back by the AR list with its marks and strokes.
 */
public class ARDataParserTest {

    @Test
    public void savedSceneReadsBackWithMarksAndStrokes() {
        ARData saved = new ARData();
        saved.version = "1.0";
        saved.appVersion = "2.3";
        saved.slamVersion = "1.0.0";
        saved.deviceInfo = "phone";
        saved.createTime = "2026-12-12 10:00:00";
        List<MarkerInfo> marks = new ArrayList<>();
        // Marks 1 and 2 get screen points (100, 50) and (200, 50), so the second mark read back
        // must equal {200, 50}.
        for (int id = 1; id <= 2; id++) {
            MarkerInfo mark = new MarkerInfo();
            mark.markerId = id;
            mark.type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal();
            mark.screenPoints = new float[]{100f * id, 50f};
            marks.add(mark);
        }
        saved.markerMap.put("user1", marks);
        PlaneInfo stroke = new PlaneInfo();
        stroke.planeId = 7;
        stroke.color = 0xFF47B3FF;
        // A count of 2 matches the six floats below, read as two points of three coordinates.
        stroke.pointCount[0] = 2;
        stroke.worldPoints = new float[]{0f, 0f, 1f, 0.1f, 0f, 1f};
        saved.planeMap.put("stroke1", stroke);

        ARData read = new ARData();
        // parseARData fills the object it is given instead of returning one, so a separate read
        // instance is needed.
        ARDataParser.parseARData(ARDataParser.arDataToString(saved), read);

        assertEquals("1.0.0", read.slamVersion);
        assertEquals("2026-12-12 10:00:00", read.createTime);
        List<MarkerInfo> readMarks = read.markerMap.get("user1");
        assertEquals(2, readMarks.size());
        // Index 1 holding id 2 shows the list keeps its saved order.
        assertEquals(2, readMarks.get(1).markerId);
        assertArrayEquals(new float[]{200f, 50f}, readMarks.get(1).screenPoints, 0f);
        assertEquals(0xFF47B3FF, read.planeMap.get("stroke1").color);
        // A tolerance of 0 demands the floats come back exactly.
        assertArrayEquals(stroke.worldPoints, read.planeMap.get("stroke1").worldPoints, 0f);

        // A scene with no marks has no marker section, and reads back empty.
        ARData empty = new ARData();
        // Only the header strings are set; both maps stay as constructed.
        empty.version = empty.appVersion = empty.slamVersion = empty.deviceInfo = empty.createTime = "";
        ARData readEmpty = new ARData();
        ARDataParser.parseARData(ARDataParser.arDataToString(empty), readEmpty);
        // Both maps must be empty after parsing; any entry left over fails.
        assertTrue(readEmpty.markerMap.isEmpty() && readEmpty.planeMap.isEmpty());
    }
}
