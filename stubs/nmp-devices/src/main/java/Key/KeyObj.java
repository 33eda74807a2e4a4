package Key;

/**
 * Stand-in for the USB licence dongle's driver (a device that can't be had here). It finds no
 * dongle: UniKey_Find leaves the caller's id untouched and reports none attached.
 */
public class KeyObj {

    /** No dongle is attached; the handle and id stay as the caller set them. */
    public long UniKey_Find(short[] handle, int[] usbId, int[] numberOfDonglesAttached) {
        numberOfDonglesAttached[0] = 0;
        return -1;
    }
}
