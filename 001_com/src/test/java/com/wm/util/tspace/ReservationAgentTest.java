package com.wm.util.tspace;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;

public class ReservationAgentTest {

    @Test
    public void createResizeGetReclaimAndRefusePastTheQuota() throws Exception {
        File dir = Files.createTempDirectory("tspace").toFile();
        System.setProperty("watt.server.tspace.location", dir.getPath());
        System.setProperty("watt.server.tspace.max", "100");
        ReservationAgent ra = ReservationAgent.current();
        assertTrue(ra.isInitialized());

        Reservation r = ra.createReservation(10);
        OutputStream os = r.getOutputStream();
        os.write("hello".getBytes());
        os.flush();
        ra.resizeReservation(r, 60);
        assertEquals(60, ra.getStorageInUse());
        Reservation again = ra.getReservation(r.getID());
        try (InputStream in = again.getInputStream()) {
            assertEquals("hello", new String(in.readAllBytes()));
        }

        // the data survives a round trip through its IData form
        ReservationData data = ((Reservation_FileImpl) r).getReservationData();
        ReservationData_FileImpl back = new ReservationData_FileImpl();
        back.setIData(data.getIData());
        assertEquals(60, back.getReservationSize());
        assertEquals(data.getLocation(), back.getLocation());

        // past the quota: the released reservation is reclaimed to make room
        r.release();
        again.release();
        os.close();
        Reservation big = ra.createReservation(90);
        assertEquals(90, ra.getStorageInUse());
        assertNull(ra.getReservation(data.getID()));
        assertFalse(new File(dir, "DocRes" + data.getID() + ".dat").exists());
        // shrinking below the bytes in use fails
        ReservationData bigData = ((Reservation_FileImpl) big).getReservationData();
        bigData.inUse = 50;
        try {
            ra.resizeReservation(big, 40);
            fail();
        } catch (InsufficientSpaceException expected) {
        }
        // past the quota with nothing to reclaim: refused (after the code's GC rounds, about 55 s)
        try {
            ra.createReservation(20);
            fail();
        } catch (InsufficientSpaceException expected) {
        }
        big.release();
    }
}
