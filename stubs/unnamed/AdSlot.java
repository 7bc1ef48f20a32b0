// Stand-in for the ad SDK's ad slot: FULL fit from 250 x 50, REDUCED when smaller, NONE without room.
package unnamed;

public abstract class AdSlot {
    public enum Fit {
        FULL, REDUCED, NONE
    }

    public abstract AdSlotResult render(int maxWidth, int maxHeight);

    Fit measureFit(int maxWidth, int maxHeight) {
        if (maxWidth >= 250 && maxHeight >= 50) {
            return Fit.FULL;
        }
        return maxWidth > 0 && maxHeight > 0 ? Fit.REDUCED : Fit.NONE;
    }
}
